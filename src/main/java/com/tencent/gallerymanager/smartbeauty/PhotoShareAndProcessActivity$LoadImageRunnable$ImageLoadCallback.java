/*
 * Receives progress messages and results from AsyncBeautyProcessor for one LoadImageRunnable and
 * forwards them to the UI thread by posting to the item's views. Each method first checks the
 * holder and the target view, since posting needs a view. The posted runnables repeat the lookup
 * when they run and apply the selection checks.
 */
package com.tencent.gallerymanager.smartbeauty;

import android.graphics.Bitmap;
import android.text.TextUtils;

class PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback implements AsyncBeautyProcessor.ProcessCallback {
    final PhotoShareAndProcessActivity$LoadImageRunnable loader;

    PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback(PhotoShareAndProcessActivity$LoadImageRunnable loader) {
        this.loader = loader;
    }

    public void onLog(final String msg) {
        // Null and empty messages are dropped before any lookup.
        if (!TextUtils.isEmpty(msg)) {
            PhotoShareAndProcessActivity.ShareItemHolder holder = (PhotoShareAndProcessActivity.ShareItemHolder) loader.activity.itemHolders.get(loader.position);
            if (holder != null && holder.label != null) {
                holder.label.post(new PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback$SetTextOnUiRunnable(this, msg));
            }
        }
    }

    public void onResult(final Bitmap result, boolean fullSize) {
        PhotoShareAndProcessActivity.ShareItemHolder holder = (PhotoShareAndProcessActivity.ShareItemHolder) loader.activity.itemHolders.get(loader.position);
        if (holder != null && holder.image != null) {
            holder.image.post(new PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback$SetBitmapOnUiRunnable(this, result));
        }
    }
}
