/*
 * Runs on the UI thread, posted by ImageLoadCallback.onLog, to show a progress message in the
 * label of the loader's list item.
 */
package com.tencent.gallerymanager.smartbeauty;

import android.view.View;

class PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback$SetTextOnUiRunnable implements Runnable {
    final PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback callback;
    final String text;

    PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback$SetTextOnUiRunnable(PhotoShareAndProcessActivity$LoadImageRunnable$ImageLoadCallback callback, String text) {
        this.callback = callback;
        this.text = text;
    }

    public void run() {
        // The holder is fetched again here instead of reusing the one onLog checked, so a slot
        // emptied between posting and running is caught by the null check.
        PhotoShareAndProcessActivity.ShareItemHolder holder = (PhotoShareAndProcessActivity.ShareItemHolder) callback.loader.activity.itemHolders.get(callback.loader.position);
        // Status text is shown only while filter 1 (SMART_BEAUTY) is selected, and late messages
        // for other selections are ignored.
        if (holder != null && holder.label != null && callback.loader.activity.filterType == FilterFactory.SMART_BEAUTY) {
            holder.label.setText(text);
            holder.label.setVisibility(View.VISIBLE);
        }
    }
}
