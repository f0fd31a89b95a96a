/*
 * Posted to the owner's handler by PrivacyLockCheckRunnable to dismiss the loading dialog that
 * PrivacyLockCallback showed.
 */
package com.tencent.gallerymanager.jump3;

class PrivacyLockPostRunnable implements Runnable {

    final PrivacyLockCheckRunnable checkRunnable;

    PrivacyLockPostRunnable(PrivacyLockCheckRunnable checkRunnable) {
        this.checkRunnable = checkRunnable;
    }

    public void run() {
        checkRunnable.callback.owner.activity.dismissLoadingDialog();
    }
}
