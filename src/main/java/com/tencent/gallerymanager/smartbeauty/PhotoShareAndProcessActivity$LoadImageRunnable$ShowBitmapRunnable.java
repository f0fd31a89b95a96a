/*
 * Runs on the UI thread, posted by LoadImageRunnable for ORIG, to show the unfiltered source
 * bitmap in the loader's list item and hide its label.
 */
package com.tencent.gallerymanager.smartbeauty;

import android.graphics.Bitmap;
import android.view.View;

import java.lang.ref.SoftReference;

class PhotoShareAndProcessActivity$LoadImageRunnable$ShowBitmapRunnable implements Runnable {
    final PhotoShareAndProcessActivity$LoadImageRunnable loader;
    final SoftReference reference;

    PhotoShareAndProcessActivity$LoadImageRunnable$ShowBitmapRunnable(PhotoShareAndProcessActivity$LoadImageRunnable loader, SoftReference reference) {
        this.loader = loader;
        this.reference = reference;
    }

    public void run() {
        // The bitmap is held only through a SoftReference, so it may be reclaimed before this
        // runs; then nothing is shown.
        Bitmap bm = (Bitmap) reference.get();
        if (bm == null) {
            return;
        }
        // The slot may have no holder. INVISIBLE hides the label but
        // keeps its space.
        if (((PhotoShareAndProcessActivity.ShareItemHolder) loader.activity.itemHolders.get(loader.position)) == null) {
            return;
        }
        ((PhotoShareAndProcessActivity.ShareItemHolder) loader.activity.itemHolders.get(loader.position)).image.setImageBitmap(bm);
        ((PhotoShareAndProcessActivity.ShareItemHolder) loader.activity.itemHolders.get(loader.position)).label.setVisibility(View.INVISIBLE);
    }
}
