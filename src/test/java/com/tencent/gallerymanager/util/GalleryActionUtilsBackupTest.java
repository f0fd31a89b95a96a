package com.tencent.gallerymanager.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCloudPhotoActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryActionUtilsBackupTest {

    /** Backing up from a coupon tip (source 86) opens the picker on the phone's folders with the original-quality switch. */
    @Test
    public void backupPickerOffersOriginalQuality() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActionUtils.startBackupWithType(caller, 86, true, false);
        Intent pick = shadowOf(caller).getNextStartedActivity();
        assertEquals(SelectCloudPhotoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(86, SelectPhotoManager.getInstance().config.fromType);

        SelectCloudPhotoActivity picker = Robolectric.buildActivity(SelectCloudPhotoActivity.class, pick).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bottom_editor_bar_switch_original).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bottom_editor_bar_original_pic_label).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tab_folder).getVisibility());
    }
}
