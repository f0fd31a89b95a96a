package com.tencent.gallerymanager.ui.main.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Bridge between a page's "#js_invoke#" / "#js_on#" prompts and the hosting web screen. A call
 * names the listener callback it wants (funcName) and passes its arguments as a JSON object;
 * "login" shows the login prompt (WebLoginTask). Every call is answered through the page's
 * handleMessageFromTcs('onCallback', json) with its session and callback ids, ret 0 when done
 * and an error message otherwise. Events a page listens to are remembered per session.
 */
public class WebJsBridge {

    /** What a page may ask of the hosting screen. */
    public interface WebViewListener {
        void onTitleChanged(String title);

        void onRightTopButtonConfig(boolean btnVisible, String title, String imgUrl, String desc, String url);

        void onTitleBarColorChanged(int color, int titleColor);

        void onPayServiceSuccess(String saveKey, String value);

        void onCouponClicked(String url);

        void onSelectPayService(String title, String url);
    }

    private final Context context;
    Activity activity;
    WebView webView;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebViewListener listener;
    private String url;
    private final Set<String> listenedEvents = new HashSet<>();

    public WebJsBridge(Context context, Activity activity, WebView webView, String url, WebViewListener listener) {
        this.context = context;
        this.activity = activity;
        this.webView = webView;
        this.url = url;
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Remembers that the page of this session listens to eventName. */
    public void checkJsApiAccess(String sessionId, String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            listenedEvents.add(sessionId + ":" + eventName);
        }
    }

    public boolean isListening(String sessionId, String eventName) {
        return listenedEvents.contains(sessionId + ":" + eventName);
    }

    public void invoke(String sessionId, int callbackId, String funcName, String paramStr) {
        if (listener == null || TextUtils.isEmpty(funcName)) {
            respondError(sessionId, callbackId, "unsupported");
            return;
        }
        JSONObject p;
        try {
            p = TextUtils.isEmpty(paramStr) ? new JSONObject() : new JSONObject(paramStr);
        } catch (Exception e) {
            p = new JSONObject();
        }
        switch (funcName) {
            case "onTitleChanged":
                listener.onTitleChanged(p.optString("title"));
                break;
            case "onRightTopButtonConfig":
                listener.onRightTopButtonConfig(p.optBoolean("visible"), p.optString("title"), p.optString("imgUrl"),
                        p.optString("desc"), p.optString("url"));
                break;
            case "onTitleBarColorChanged":
                listener.onTitleBarColorChanged(parseColor(p.optString("color"), Color.WHITE),
                        parseColor(p.optString("titleColor"), Color.BLACK));
                break;
            case "onPayServiceSuccess":
                listener.onPayServiceSuccess(p.optString("saveKey"), p.optString("value"));
                break;
            case "onCouponClicked":
                listener.onCouponClicked(p.optString("url"));
                break;
            case "onSelectPayService":
                listener.onSelectPayService(p.optString("title"), p.optString("url"));
                break;
            case "login":
                // Answered by WebLoginCallback once the prompt ends.
                mainHandler.post(new WebLoginTask(this, sessionId, callbackId, p.optInt("type")));
                return;
            default:
                respondError(sessionId, callbackId, "unsupported");
                return;
        }
        respond(sessionId, callbackId, 0, "ok");
    }

    void respondError(String sessionId, int callbackId, String message) {
        respond(sessionId, callbackId, -1, message);
    }

    private void respond(String sessionId, int callbackId, int ret, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("sessionId", sessionId + "");
            result.put("callbackId", callbackId + "");
            result.put("err_msg", message);
            result.put("ret", ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String js = String.format("javascript:handleMessageFromTcs('onCallback', '%s')", result.toString());
        mainHandler.post(() -> loadJs(js));
    }

    /** Runs a javascript: url in the page; nothing happens once the bridge is released. */
    void loadJs(String js) {
        if (webView != null) {
            webView.loadUrl(js);
        }
    }

    private static int parseColor(String value, int def) {
        try {
            return TextUtils.isEmpty(value) ? def : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        listenedEvents.clear();
        listener = null;
        webView = null;
        activity = null;
    }

    /**
     * Escapes text for a JavaScript string literal: backslash, quotes and line breaks, so a value
     * such as a nickname cannot end the string it is embedded in. Null stays null.
     */
    public static String escapeForJs(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
