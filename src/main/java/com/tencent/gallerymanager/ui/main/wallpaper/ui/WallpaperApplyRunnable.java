/*
 * Posted to the UI thread by the last WallpaperSetTask to finish. It sets the system wallpaper
 * from the first list entry's thumbnailPath and reports the result through a WallpaperSetCallback.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import com.tencent.gallerymanager.ui.main.lockscreen.WallpaperSetter;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperViewState;

class WallpaperApplyRunnable implements Runnable {

    final WallpaperSetTask task;

    WallpaperApplyRunnable(WallpaperSetTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        WallpaperSetter.setWallpaper(task.activity, ((WallpaperViewState) task.wallpapers.get(0)).item.thumbnailPath,
                new WallpaperSetCallback(this));
    }
}
