// Stand-in for the billing SDK's APMidasPayAPI (plain: billing is not available here; the H5 hook handles no page alert).
package com.tencent.midas.api;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebView;

public class APMidasPayAPI {
    private static String path;
    private static boolean logEnable;

    public static void setPath(String p) {
        path = p;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void h5PayInit(Activity activity, WebView webView) {
    }

    /** Returns non-zero: the alert is not a payment message, so the page handles it as usual. */
    public static int h5PayHook(Activity activity, WebView webView, String url, String message, JsResult result) {
        return -1;
    }

    public static void H5Release() {
    }
}
