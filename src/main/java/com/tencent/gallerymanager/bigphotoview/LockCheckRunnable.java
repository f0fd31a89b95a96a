/*
 * Runs on a pool thread, submitted by LockStateCallback after login. If no gesture password is
 * enabled, it starts gesture setup with quick-pass wired to GestureResultCallback, which holds
 * this object to reach the image. Otherwise it posts RefreshAfterLockRunnable to the UI thread to
 * open the image and record the report.
 */
package com.tencent.gallerymanager.bigphotoview;

import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;

class LockCheckRunnable implements Runnable {

    final LockStateCallback lockState;

    LockCheckRunnable(LockStateCallback lockState) {
        this.lockState = lockState;
    }

    @Override
    public void run() {
        if (!GesturePasswordHelper.isEnabled()) {
            GesturePasswordActivity.SetupBuilder setupBuilder =
                    GesturePasswordActivity.newSetupBuilder(lockState.activity, 26);
            // The setup is built from the activity held by the login callback, and it passes the
            // fixed value 26 and asks to show main.
            setupBuilder.setShowMain(true);
            setupBuilder.setupQuickPass(new GestureResultCallback(this));
            setupBuilder.start();
        } else {
            lockState.activity.runOnUiThread(new RefreshAfterLockRunnable(this));
        }
    }
}
