package com.tencent.gallerymanager.ui.view.gifview;

import android.graphics.Bitmap;

/**
 * One picture of an animation and how long it stays, in milliseconds.
 */
public class GifFrame {
    public Bitmap bitmap;
    public long delay;

    public GifFrame(Bitmap bitmap, long delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }
}
