/*
 * Runs on a pool thread. It reads getPasswordMd5, posts PrivacyLockPostRunnable to dismiss the
 * loading dialog, then picks gesture verification for a non-empty value or password setup for an
 * empty one. Both targets post their own work to the owner's handler.
 */
package com.tencent.gallerymanager.jump3;

import android.text.TextUtils;

import com.tencent.gallerymanager.accountsecurity.GesturePasswordHelper;

class PrivacyLockCheckRunnable implements Runnable {

    final PrivacyLockCallback callback;

    PrivacyLockCheckRunnable(PrivacyLockCallback outer) {
        this.callback = outer;
    }

    public void run() {
        final boolean empty = TextUtils.isEmpty(GesturePasswordHelper.getPasswordMd5());
        callback.owner.handler.post(new PrivacyLockPostRunnable(this));
        if (!empty) {
            callback.owner.startPrivacyGestureVerify(callback.albumPath);
        } else {
            callback.owner.startPrivacyPasswordSetup(callback.albumPath);
        }
    }
}
