package com.tencent.gallerymanager.ui.main.sharespace.introduce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.TitledCodeEvent;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareSpaceIntroActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** Opened from the share-space entry by a non-owner: offers "Join"; an owner event turns it into "Invite family"; pages auto-advance. */
    @Test
    public void nonOwnerSeesJoinAndOwnerEventSwitchesToInvite() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareSpaceIntroActivity.Launcher.start(caller, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(ShareSpaceIntroActivity.class.getName(), intent.getComponent().getClassName());

        ShareSpaceIntroActivity screen = Robolectric.buildActivity(ShareSpaceIntroActivity.class, intent).setup().get();
        Button blue = screen.findViewById(R.id.btn_sp_intro_blue);
        Button black = screen.findViewById(R.id.btn_sp_intro_black);
        assertEquals(screen.getString(R.string.share_space_intro_join), blue.getText().toString());
        assertEquals(View.VISIBLE, black.getVisibility());
        ViewPager pager = screen.findViewById(R.id.vp_imgs);
        assertEquals(0, pager.getCurrentItem());

        EventBus.getDefault().post(new TitledCodeEvent(4, ""));
        assertEquals(screen.getString(R.string.share_space_intro_invite), blue.getText().toString());
        assertEquals(View.GONE, black.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
    }

    /** After the screen is made again (the phone turned), the pictures still move on one page every 3 s. */
    @Test
    public void recreatedScreenStillAdvancesOnePageAtATime() {
        ActivityController<ShareSpaceIntroActivity> controller = Robolectric.buildActivity(ShareSpaceIntroActivity.class).setup();
        controller.recreate();
        ViewPager pager = controller.get().findViewById(R.id.vp_imgs);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
    }
}
