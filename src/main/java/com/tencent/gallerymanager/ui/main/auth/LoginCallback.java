/*
 * Opens GMAuthActivity with the page's sessionId and callbackId once the login prompt finishes,
 * whether or not login succeeded.
 */
package com.tencent.gallerymanager.ui.main.auth;

import android.app.Activity;


class LoginCallback extends com.tencent.gallerymanager.ui.main.account.LoginCallback {
    final LoginRunnable runnable;

    LoginCallback(LoginRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onLoginResult(boolean succ) {
        Activity activity = runnable.bridge.activity;
        GMAuthActivity.start(activity, runnable.sessionId, runnable.callbackId);
    }
}
