package com.tencent.gallerymanager.ui.main.cleanup.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.push.data.PushDataHelper;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The cleanable size the scan of the phone's photos hands on to the push messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanupManagerTest {

    @Test
    public void aRescanHandsOnTheScreenshotsSizeOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        DeviceMediaStore.install();
        File file = DeviceMediaStore.putPhoto(app, "Pictures/Screenshots", "Screenshot_1.jpg",
                1715000000000L, 0xff202020, 480, 640);
        ImageInfo shot = new ImageInfo();
        shot.path = file.getAbsolutePath();
        shot.fileName = "Screenshot_1.jpg";
        shot.size = file.length();
        ImageManager.getInstance().addOrUpdateImage(shot);
        int[] scans = {0};
        PhotoCleanupManager cleanup = new PhotoCleanupManager(new CleanupObserver() {
            @Override public void onCountUpdated(int type, long count) { }
            @Override public void onSizeUpdated(int type, long size) { }
            @Override public void onSelectionChanged(int type, boolean selected) { }
            @Override public void onItemRemoved(int type, long size) { }
            @Override public void onDataChanged() { scans[0]++; }
        }, new ArrayList<>(Arrays.asList(2)));

        cleanup.refresh();
        assertTrue(waitForScans(scans, 1));
        assertEquals(file.length(), PushDataHelper.INSTANCE.getCleanContentSize());
        cleanup.refresh();
        assertTrue(waitForScans(scans, 2));

        assertEquals(file.length(), PushDataHelper.INSTANCE.getCleanContentSize());
        cleanup.stop();
    }

    private static boolean waitForScans(int[] scans, int count) throws Exception {
        for (int i = 0; i < 100 && scans[0] < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return scans[0] >= count;
    }
}
