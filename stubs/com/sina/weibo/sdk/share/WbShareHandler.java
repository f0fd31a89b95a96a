// Stand-in for the Weibo share SDK's sender (com.sina.weibo.sdk.share.WbShareHandler): no Weibo SDK here, so nothing is sent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private boolean registered;

    public WbShareHandler(Activity activity) {
    }

    public WbShareHandler(Context context) {
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    /** Without the SDK the message goes nowhere; answers whether it was handed on (never). */
    public boolean shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        return false;
    }
}
