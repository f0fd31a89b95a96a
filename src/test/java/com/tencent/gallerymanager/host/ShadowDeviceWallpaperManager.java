package com.tencent.gallerymanager.host;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part: the device's wallpaper service. Robolectric's ShadowWallpaperManager keeps
 * android.app.wallpaper.WallpaperDescription, a class the SDK 35 jar lacks, so setting a wallpaper
 * fails with NoClassDefFoundError; this shadow (named in robolectric.properties) does what the
 * device does for the members the app calls: it takes the size the app suggests, keeps the picture
 * set and tells the apps so (ACTION_WALLPAPER_CHANGED).
 */
@Implements(WallpaperManager.class)
public class ShadowDeviceWallpaperManager {
    private static Bitmap wallpaper;
    private static int wallpaperId;

    @Implementation
    protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
    }

    @Implementation
    protected int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
        Bitmap picture = BitmapFactory.decodeStream(bitmapData);
        if (picture == null) {
            throw new IOException("not a picture");
        }
        wallpaper = picture;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        return ++wallpaperId;
    }
}
