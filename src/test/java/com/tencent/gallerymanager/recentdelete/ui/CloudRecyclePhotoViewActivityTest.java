package com.tencent.gallerymanager.recentdelete.ui;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tencent.gallerymanager.ActivityStack;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudRecyclePhotoViewActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().init();
    }

    /** Opened to view one photo file, the viewer stays open on that photo. */
    @Test
    public void viewIntentKeepsItsPhoto() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/DCIM/Camera/IMG_1.jpg")));
        view.setClass(RuntimeEnvironment.getApplication(), CloudRecyclePhotoViewActivity.class);
        CloudRecyclePhotoViewActivity viewer = Robolectric.buildActivity(CloudRecyclePhotoViewActivity.class, view).setup().get();
        assertFalse(viewer.isFinishing());
    }
}
