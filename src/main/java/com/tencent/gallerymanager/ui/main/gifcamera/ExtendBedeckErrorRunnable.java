/*
 * Shows the retry toast for a failed bedeck load and stops playback in the draw view;
 * ExtendBedeckCallback posts it to the UI thread.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.ToastUtils;

class ExtendBedeckErrorRunnable implements Runnable {
    final ExtendBedeckCallback callback;

    ExtendBedeckErrorRunnable(ExtendBedeckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtils.showCustomToast(callback.activity.getString(R.string.retry_gif_effect), Toast.LENGTH_SHORT);
        callback.activity.drawManView.setCurrentPlayPath(null);
    }
}
