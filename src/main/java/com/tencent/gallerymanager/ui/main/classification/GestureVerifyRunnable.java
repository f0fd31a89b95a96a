/*
 * Runs the step after login; LoginLockCallback submits it to ThreadPoolManager. If no gesture
 * password is enabled, it starts gesture setup with GestureCallback as the listener. Otherwise it
 * moves to the UI thread through RetryLockRunnable, which opens the photo selector with the images
 * the callback holds.
 */
package com.tencent.gallerymanager.ui.main.classification;

import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;

class GestureVerifyRunnable implements Runnable {
    final LoginLockCallback callback;

    GestureVerifyRunnable(LoginLockCallback loginLockCallback) {
        this.callback = loginLockCallback;
    }

    public void run() {
        if (!GesturePasswordHelper.isEnabled()) {
            GesturePasswordActivity.SetupBuilder setupBuilder = GesturePasswordActivity.newSetupBuilder(this.callback.activity, 26);
            setupBuilder.setShowMain(true);
            setupBuilder.setupQuickPass(new GestureCallback(this));
            setupBuilder.start();
            return;
        }
        this.callback.activity.runOnUiThread(new RetryLockRunnable(this));
    }
}
