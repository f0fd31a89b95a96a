package com.tencent.gallerymanager.ui.main.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.storage.MmkvPreferences;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lock screen picture list: choosing replaces or appends, deleting from the viewer removes by path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockScreenConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        MmkvPreferences.init(app);
    }

    private static List<AbsImageInfo> images(String... paths) {
        List<AbsImageInfo> list = new ArrayList<>();
        for (String path : paths) {
            ImageInfo info = new ImageInfo();
            info.path = path;
            list.add(info);
        }
        return list;
    }

    @Test
    public void chosenPicturesAreKeptOnceAndRemovedByPath() {
        LockScreenConfig.setLockScreenImages(app, images("/a/1.jpg", "/a/2.jpg"), false, 56);
        LockScreenConfig.setLockScreenImages(app, images("/a/2.jpg", "/b/3.jpg"), true, 55);
        assertEquals(Arrays.asList("/a/1.jpg", "/a/2.jpg", "/b/3.jpg"), LockScreenConfig.loadWallpaperEntries());

        assertTrue(LockScreenConfig.removeLinesContaining("/a/2.jpg"));
        assertFalse(LockScreenConfig.removeLinesContaining("/c/none.jpg"));
        assertEquals(Arrays.asList("/a/1.jpg", "/b/3.jpg"), LockScreenConfig.loadWallpaperEntries());

        LockScreenConfig.setLockScreenImages(app, images("/d/4.jpg"), false, 56);
        assertEquals(Arrays.asList("/d/4.jpg"), LockScreenConfig.loadWallpaperEntries());
    }
}
