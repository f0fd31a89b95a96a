package com.tencent.ep.transferui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsActivityTest {

    /** Opened from the data-backup page's settings button: it shows the phone's name as set for the PC. */
    @Test
    public void showsTheNameThePhoneGoesByOnThePc() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getSharedPreferences("transferui_setup", Context.MODE_PRIVATE).edit()
                .putString("transferui_custom_device_name", "客厅手机").commit();
        SettingsActivity.Companion.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        assertEquals("客厅手机", ((TextView) activity.findViewById(R.id.settings_tv_device_name)).getText().toString());
    }
}
