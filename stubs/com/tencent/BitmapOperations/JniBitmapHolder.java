// Stand-in for the native bitmap-holder library (com.tencent.BitmapOperations): keeps the copy on the Java heap.
package com.tencent.BitmapOperations;

import android.graphics.Bitmap;

public class JniBitmapHolder {

    private Bitmap stored;

    public void storeBitmap(Bitmap bitmap) {
        release();
        if (bitmap != null && !bitmap.isRecycled()) {
            stored = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
    }

    public boolean hasBitmap() {
        return stored != null && !stored.isRecycled();
    }

    /**
     * A fresh copy of the stored picture, or null when nothing is stored.
     */
    public Bitmap getBitmap() {
        if (!hasBitmap()) {
            return null;
        }
        return stored.copy(stored.getConfig() != null ? stored.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    public void release() {
        if (stored != null && !stored.isRecycled()) {
            stored.recycle();
        }
        stored = null;
    }
}
