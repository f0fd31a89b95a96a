/*
 * Opens the photo selector with the images and activity of the LoginLockCallback reached through a
 * GestureVerifyRunnable. It is posted to the UI thread when a gesture password is already enabled.
 */
package com.tencent.gallerymanager.ui.main.classification;

class RetryLockRunnable implements Runnable {
    final GestureVerifyRunnable verifyRunnable;

    RetryLockRunnable(GestureVerifyRunnable gestureVerifyRunnable) {
        this.verifyRunnable = gestureVerifyRunnable;
    }

    public void run() {
        LoginLockCallback loginLockCallback = this.verifyRunnable.callback;
        IdPhotoLockHelper.openPhotoSelector(loginLockCallback.imageInfos, loginLockCallback.activity);
    }
}
