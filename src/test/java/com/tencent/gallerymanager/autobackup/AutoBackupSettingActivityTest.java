package com.tencent.gallerymanager.autobackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tencent.gallerymanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoBackupSettingActivityTest {

    /** Opened from the settings screen: the switches show the stored choices and a tap saves the new one. */
    @Test
    public void openedFromSettingsShowsStoredChoicesAndSavesAToggle() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AutoBackupSettingActivity.startFromSettings(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AutoBackupSettingActivity.class.getName(), intent.getComponent().getClassName());

        AutoBackupSettingActivity screen = Robolectric.buildActivity(AutoBackupSettingActivity.class, intent).setup().get();
        View photo = screen.findViewById(R.id.iv_backup_photo_switch);
        boolean stored = AutoBackupManager.isPhotoBackupEnabled();
        assertEquals(stored, photo.isSelected());
        assertEquals(AutoBackupManager.isVideoBackupEnabled(), screen.findViewById(R.id.iv_backup_video_switch).isSelected());

        photo.performClick();
        assertEquals(!stored, photo.isSelected());
        assertEquals(!stored, AutoBackupManager.isPhotoBackupEnabled());
    }
}
