package com.tencent.gallerymanager.ui.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.event2.NumberEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.LoginDialog;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings page opened from the more tab, for a signed-out user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoreSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContextHolder.init(app);
        ActivityStack.getInstance().init(); // as the app does at start
    }

    /** The wifi-only switch shows and saves its choice; the points reminder asks to sign in; the version row opens About, flagged once a new version is known. */
    @Test
    public void savesWifiOnlyAsksToSignInForPointsAndOpensAbout() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MoreSettingActivity.launch(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MoreSettingActivity a = Robolectric.buildActivity(MoreSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View wifi = a.findViewById(R.id.wifi_only_switch);
        boolean stored = PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true);
        assertEquals(stored, wifi.isSelected());
        wifi.performClick();
        assertEquals(!stored, wifi.isSelected());
        assertEquals(!stored, PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true));
        // Not a VIP: the auto-backup row keeps its switch rather than an arrow.
        assertEquals(View.VISIBLE, a.findViewById(R.id.auto_backup_switch_iv).getVisibility());

        a.findViewById(R.id.list_item_jifen_notify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginDialog.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.btn_version).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertFalse(about.hasExtra("extra_new_version"));

        EventBus.getDefault().post(new NumberEvent(1)); // the update check found a new version
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.more_version_new).getVisibility());
        a.findViewById(R.id.btn_version).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("extra_new_version", 0));
    }
}
