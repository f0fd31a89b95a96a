/*
 * Closes the PhoneNumberActivity that just confirmed, then opens the photo selector with the
 * callback's images on the callback's own activity. PhoneVerifyCallback.onConfirm posts it to the
 * UI thread.
 */
package com.tencent.gallerymanager.ui.main.classification;

import android.app.Activity;

class FinishRetryRunnable implements Runnable {
    final Activity phoneActivity;
    final PhoneVerifyCallback callback;

    FinishRetryRunnable(PhoneVerifyCallback phoneVerifyCallback, Activity activity) {
        this.callback = phoneVerifyCallback;
        this.phoneActivity = activity;
    }

    public void run() {
        this.phoneActivity.finish();
        PhoneVerifyCallback phoneVerifyCallback = this.callback;
        IdPhotoLockHelper.openPhotoSelector(phoneVerifyCallback.imageInfos, phoneVerifyCallback.activity);
    }
}
