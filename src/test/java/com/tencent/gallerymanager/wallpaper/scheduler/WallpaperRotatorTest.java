package com.tencent.gallerymanager.wallpaper.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.storage.MmkvPreferences;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperDBItem;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WallpaperRotatorTest {

    /** The store keeps the 18 newest wallpapers, and each due rotation steps to the next one, wrapping to the first. */
    @Test
    public void keepsNewestEighteenAndRotatesInOrderWhenDue() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        MmkvPreferences.init(app);
        WallpaperRotator rotator = new WallpaperRotator(app);
        List<WallpaperDBItem> items = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            WallpaperDBItem item = new WallpaperDBItem();
            item.imageUrl = "u" + i;
            item.timestamp = i;
            items.add(item);
        }
        rotator.saveWallpapers(items);

        List<WallpaperDBItem> kept = rotator.getWallpapers();
        assertEquals(18, kept.size());
        assertEquals("u20", kept.get(0).imageUrl);
        assertNull(rotator.findWallpaper("u1"));
        assertEquals("u3", rotator.findWallpaper("u3").imageUrl);

        AppConfig.putInt(app, "W_P_I", 17);
        AppConfig.putLong(app, "W_PL_CT", 0L);
        rotator.rotateWallpaper();
        assertEquals(0, AppConfig.getInt(app, "W_P_I", -1));

        rotator.rotateWallpaper(); // not due yet: the day has not passed
        assertEquals(0, AppConfig.getInt(app, "W_P_I", -1));

        AppConfig.putLong(app, "W_PL_CT", 0L);
        rotator.rotateWallpaper();
        assertEquals(1, AppConfig.getInt(app, "W_P_I", -1));
    }
}
