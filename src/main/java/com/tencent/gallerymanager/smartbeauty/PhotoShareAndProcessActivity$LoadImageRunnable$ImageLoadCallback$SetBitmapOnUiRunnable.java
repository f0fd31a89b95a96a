/*
 * Runs on the UI thread to place a processed bitmap into the list item at the loader's position,
 * looking the holder up when it runs. The image is replaced only if the loader's filter still
 * matches the activity's current filterType, so results from an earlier selection are dropped;
 * imageFilterType records where the shown bitmap came from.
 */
package com.tencent.gallerymanager.smartbeauty;

import android.graphics.Bitmap;
import android.view.View;

class PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback$SetBitmapOnUiRunnable implements Runnable {
    final PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback callback;
    final Bitmap bitmap;

    PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback$SetBitmapOnUiRunnable(PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    public void run() {
        PhotoShareAndProcessActivity.ShareItemHolder holder = (PhotoShareAndProcessActivity.ShareItemHolder) callback.loader.activity.itemHolders.get(callback.loader.position);
        if (bitmap == null || holder == null) {
            return;
        }
        if (!(holder.image == null || callback.loader.filterType != callback.loader.activity.filterType)) {
            holder.image.setImageBitmap(bitmap);
            holder.imageFilterType = callback.loader.filterType;
        }
        // The label is hidden whenever the current selection is not SMART_BEAUTY, even if the
        // bitmap above was dropped as stale.
        if (holder.label != null && callback.loader.activity.filterType != FilterFactory.SMART_BEAUTY) {
            holder.label.setVisibility(View.INVISIBLE);
        }
    }
}
