/*
 * Runnable that shows a non-cancelable login prompt over the bridge's activity. WebLoginCallback
 * uses this task's bridge, sessionId and callbackId to send the result back to the page.
 */
package com.tencent.gallerymanager.ui.main.webview;

import android.text.Html;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;

class WebLoginTask implements Runnable {

    final WebJsBridge bridge;
    final String sessionId;
    final int callbackId;
    final int promptType;

    WebLoginTask(WebJsBridge bridge, String sessionId, int callbackId, int promptType) {
        this.bridge = bridge;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
        this.promptType = promptType;
    }

    @Override
    public void run() {
        LoginPrompt _loginPrompt = LoginPrompt.fromActivity(bridge.activity);
        // The title string resource is parsed as HTML before display.
        _loginPrompt.setTitle(Html.fromHtml(bridge.activity.getString(R.string.dialog_login_msg)));
        _loginPrompt.setCancelable(false);
        _loginPrompt.showIfNeeded(new WebLoginCallback(this), promptType);
    }

}
