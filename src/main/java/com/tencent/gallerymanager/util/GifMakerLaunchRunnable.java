/*
 * Runs on the UI thread after the frames are cached: dismisses the loading dialog, then starts
 * ExcitingGifMakerActivity with the two flags and the index held by GifDecodeCallback.
 */
package com.tencent.gallerymanager.util;

import com.tencent.gallerymanager.ui.main.gifcamera.ExcitingGifMakerActivity;

class GifMakerLaunchRunnable implements Runnable {
    final GifDecodeCallback owner;

    GifMakerLaunchRunnable(GifDecodeCallback gifdecodecallback) {
        owner = gifdecodecallback;
    }

    @Override
    public void run() {
        owner.dialog.dismiss();
        ExcitingGifMakerActivity.start(owner.activity, owner.flag1, owner.flag2, owner.index);
    }
}
