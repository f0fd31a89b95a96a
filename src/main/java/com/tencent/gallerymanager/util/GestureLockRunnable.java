/*
 * Chooses how a batch of photos reaches the privacy space, depending on whether a gesture password
 * exists. Without one, it opens the gesture setup screen, and GestureSetupCallback continues
 * encryption with the new pattern. With one, it posts GestureVerifyRunnable to the UI thread,
 * which starts the encryption directly. Both helpers read this object's activity, list and
 * callback fields through their owner reference.
 */
package com.tencent.gallerymanager.util;

import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;

import java.util.List;

final class GestureLockRunnable implements Runnable {
    final FragmentActivity activity;
    final GalleryActionUtils.UploadProgressCallback callback;
    final List list;

    GestureLockRunnable(
            FragmentActivity activity,
            List list,
            GalleryActionUtils.UploadProgressCallback callback) {
        this.activity = activity;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!GesturePasswordHelper.isEnabled()) {
            GesturePasswordActivity.SetupBuilder builder =
                    GesturePasswordActivity.newSetupBuilder(activity, 26);
            builder.setShowMain(true);
            builder.setupQuickPass(new GestureSetupCallback(this));
            builder.start();
        } else {
            activity.runOnUiThread(new GestureVerifyRunnable(this));
        }
    }
}
