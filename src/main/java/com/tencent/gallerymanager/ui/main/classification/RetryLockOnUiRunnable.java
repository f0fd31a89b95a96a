/*
 * Opens the photo selector with a PhoneVerifyCallback's images on its activity. It is posted to
 * the UI thread when phone-number entry is cancelled.
 */
package com.tencent.gallerymanager.ui.main.classification;

class RetryLockOnUiRunnable implements Runnable {
    final PhoneVerifyCallback callback;

    RetryLockOnUiRunnable(PhoneVerifyCallback phoneVerifyCallback) {
        this.callback = phoneVerifyCallback;
    }

    public void run() {
        PhoneVerifyCallback phoneVerifyCallback = this.callback;
        IdPhotoLockHelper.openPhotoSelector(phoneVerifyCallback.imageInfos, phoneVerifyCallback.activity);
    }
}
