package com.tencent.gallerymanager.ui.main.cleanup.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.storage.MmkvPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The size the cleanup tip offers to free: the backed-up photos' sizes added up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanupTipsHelperTest {
    @Test
    public void backedUpPhotosPastTwoGigabytesAddUp() {
        MmkvPreferences.init(RuntimeEnvironment.getApplication());
        ArrayList<ImageInfo> backedUp = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageInfo video = new ImageInfo();
            video.size = 1000000000L;
            backedUp.add(video);
        }
        assertEquals(3000000000L, CleanupTipsHelper.sumSize(backedUp));
    }
}
