/*
 * One pool job per wallpaper entry. Each job prepares its entry on a worker thread and then bumps
 * a counter shared by every task in the batch. The job that brings the count up to the list size
 * posts a WallpaperApplyRunnable to the UI thread.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.ui;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.tencent.gallerymanager.ui.main.lockscreen.WallpaperSetter;
import com.tencent.gallerymanager.ui.main.wallpaper.object.WallpaperViewState;

class WallpaperSetTask implements Runnable {
    final WallPaperCutActivity activity;
    final WallpaperViewState state;
    final AtomicInteger counter;
    final ArrayList wallpapers;

    WallpaperSetTask(WallPaperCutActivity activity, WallpaperViewState state, AtomicInteger counter,
                     ArrayList list) {
        this.activity = activity;
        this.state = state;
        this.counter = counter;
        this.wallpapers = list;
    }

    @Override
    public void run() {
        WallpaperSetter.prepareWallpaper(activity, state);
        // incrementAndGet gives each task a distinct count, so at most one task reaches the total.
        // For example, with 3 entries the counts are 1, 2 and 3 in finishing order, and the task
        // that gets 3 posts the apply.
        int done = counter.incrementAndGet();
        //如果全部处理完毕, 则设置壁纸
        if (done == wallpapers.size()) {
            activity.runOnUiThread(new WallpaperApplyRunnable(this));
        }
    }
}
