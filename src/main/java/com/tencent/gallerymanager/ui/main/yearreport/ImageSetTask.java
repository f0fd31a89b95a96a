/*
 * Runs on the UI thread after a background load and starts the fade and swap of the loaded bitmap
 * in the load task's target view, after its delay.
 */
package com.tencent.gallerymanager.ui.main.yearreport;

import android.graphics.Bitmap;

class ImageSetTask implements Runnable {
    final ImageLoadTask loadTask;
    final Bitmap bitmap;

    ImageSetTask(ImageLoadTask loadTask, Bitmap bitmap) {
        this.loadTask = loadTask;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loadTask.pageView.fadeInBitmap(loadTask.target, bitmap, loadTask.delay);
    }
}
