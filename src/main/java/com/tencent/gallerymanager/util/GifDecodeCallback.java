/*
 * Receives the result of decoding a GIF for the GIF maker. A successful decode with result code -1
 * copies every frame into the shared BitmapCache, then posts GifMakerLaunchRunnable to dismiss the
 * loading dialog and open the maker. A failed decode dismisses the dialog and shows an error tip
 * on the UI thread.
 */
package com.tencent.gallerymanager.util;

import android.app.Activity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.gifcamera.capture.BitmapCache;
import com.tencent.gallerymanager.ui.view.gifview.GifDecodeListener;
import com.tencent.gallerymanager.ui.view.gifview.GifDecoder;

final class GifDecodeCallback
        implements GifDecodeListener {
    final Activity activity;
    final boolean flag1;
    final boolean flag2;
    final int index;
    final LoadingDialog dialog;
    final GifDecoder decoder;

    /**
     * The fourth argument is stored in flag1 and the fifth in flag2, and GifMakerLaunchRunnable
     * passes them to the maker in that order.
     */
    GifDecodeCallback(
            GifDecoder gifdecoder,
            Activity hostActivity,
            LoadingDialog loadingdialog,
            boolean flag,
            boolean flag1,
            int i) {
        decoder = gifdecoder;
        activity = hostActivity;
        dialog = loadingdialog;
        this.flag1 = flag;
        this.flag2 = flag1;
        index = i;
    }

    @Override
    public void onDecoded(boolean success, int resultCode) {
        if (success && resultCode == -1) {
            int frameCount = decoder.getFrameCount();
            for (int i = 0; i < frameCount; i++) {
                BitmapCache.getInstance().addFrame(decoder.getFrame(i));
            }

            activity.runOnUiThread(new GifMakerLaunchRunnable(this));
        }
        // A success with any result code other than -1 matches neither branch, so neither the
        // maker nor the error tip appears and the dialog is left untouched.
        if (!success) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dialog.dismiss();
                    ToastUtils.showBottomTip(
                            activity.getString(R.string.decode_gif_error),
                            ToastUtils.TipType.TYPE_ORANGE);
                }
            });
        }
    }
}
