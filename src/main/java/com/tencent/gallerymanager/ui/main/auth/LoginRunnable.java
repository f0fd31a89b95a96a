/*
 * Shows a titled login prompt over the bridge's activity when run on the main thread, handing
 * itself to LoginCallback so the page's sessionId and callbackId reach GMAuthActivity.
 */
package com.tencent.gallerymanager.ui.main.auth;

import com.tencent.gallerymanager.ui.main.account.LoginPrompt;

class LoginRunnable implements Runnable {
    final JsBridge bridge;
    final String sessionId;
    final int callbackId;

    LoginRunnable(JsBridge bridge, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        LoginPrompt prompt = LoginPrompt.fromActivity(bridge.activity);
        prompt.setTitle("请先登录");
        prompt.show(new LoginCallback(this));
    }
}
