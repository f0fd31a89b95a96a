package com.tencent.gallerymanager.ui.main.postcard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.postcard.PostCardPrefs;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PostCardSettingActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** Opened from the detail screen: titled, the switch shows the stored choice and a tap turns popups off. */
    @Test
    public void openedFromDetailShowsSwitchAndSavesToggle() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PostCardSettingActivity.start(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PostCardSettingActivity.class.getName(), intent.getComponent().getClassName());

        PostCardSettingActivity screen = Robolectric.buildActivity(PostCardSettingActivity.class, intent).setup().get();
        assertEquals("今日精选明信片", ((TextView) screen.findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_title_share).getVisibility());
        View sw = screen.findViewById(R.id.iv_accept_switch);
        assertTrue(sw.isSelected());

        sw.performClick();
        assertFalse(sw.isSelected());
        assertFalse(PostCardPrefs.isCardPopupEnabled());
        screen.findViewById(R.id.iv_title_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** Opened from the floating window: back leads to the postcard detail screen. */
    @Test
    public void openedFromWindowGoesBackToDetail() {
        PostCardSettingActivity.startFromWindow(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("from_window", false));

        PostCardSettingActivity screen = Robolectric.buildActivity(PostCardSettingActivity.class, intent).setup().get();
        screen.onBackPressed();
        assertEquals(PostCardDetailActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
