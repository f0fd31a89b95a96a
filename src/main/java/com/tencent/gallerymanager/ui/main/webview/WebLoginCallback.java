/*
 * Reports the outcome of a login started from a web page back to the page's JavaScript, using the
 * session and callback ids held by its WebLoginTask. A skipped or cancelled login answers with an
 * error. A finished login posts a success message, built from the current account, onto the main
 * thread.
 */
package com.tencent.gallerymanager.ui.main.webview;

import android.webkit.WebView;

import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

class WebLoginCallback extends LoginCallback {

    final WebLoginTask loginTask;

    WebLoginCallback(WebLoginTask current) {
        this.loginTask = current;
    }

    @Override
    public void onLoginSkipped() {
        super.onLoginSkipped();
        // Skip and cancel send the same "login cancel" error to the page's callback.
        loginTask.bridge.respondError(loginTask.sessionId, loginTask.callbackId, "login cancel");
    }

    @Override
    public void onLoginCancelled() {
        super.onLoginCancelled();
        loginTask.bridge.respondError(loginTask.sessionId, loginTask.callbackId, "login cancel");
    }

    @Override
    public void onLoginResult(boolean success) {
        WebView _webView = loginTask.bridge.webView;
        // No reply is sent if the web view is gone or detached from its window.
        if (_webView == null) {
            return;
        }
        if (!_webView.isAttachedToWindow()) {
            return;
        }
        final String _sessionId = loginTask.sessionId;
        final int      _requestId   = loginTask.callbackId;
        // The ids are copied first; the JSON is built and sent later on the bridge's main handler.
        loginTask.bridge.mainHandler.post(() -> sendLoginResult(_sessionId, _requestId));
    }

    private void sendLoginResult(String sessionId, int callbackId) {
        JSONObject _resultJSON = new JSONObject();
        try {
            _resultJSON.put("sessionId", sessionId + "");
            _resultJSON.put("callbackId", callbackId + "");
            _resultJSON.put("err_msg", "ok");
            _resultJSON.put("ret", 0);
            _resultJSON.put("uin", AccountInfoManager.getInstance().getLoginAccount());
            // open_id comes from the QQ account when QQ is logged in, otherwise from
            // getWxOpenId().
            if (AccountInfoManager.getInstance().isQqLoggedIn()) {
                _resultJSON.put("open_id", AccountInfoManager.getInstance().getOpenId());
            } else {
                _resultJSON.put("open_id", AccountInfoManager.getInstance().getWxOpenId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (loginTask.bridge.webView != null) {
            // The JSON text is placed inside single quotes in the javascript: call to
            // handleMessageFromTcs.
            loginTask.bridge.loadJs(String.format("javascript:handleMessageFromTcs('onCallback', '%s')", _resultJSON.toString()));
        }
    }
}
