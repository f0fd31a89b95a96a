// Stand-in for the billing SDK's APMidasPayAPI (plain: billing is not available here, so a purchase always answers not paid; the H5 hook handles no page alert).
package com.tencent.midas.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

public class APMidasPayAPI {
    /** A purchase's answer when nothing was paid. */
    public static final int RESULT_NOT_PAID = -1;
    /** The pay state of a purchase that was not paid (0 would be paid). */
    public static final int PAY_STATE_NOT_PAID = 2;

    /** Hears how a purchase ended. */
    public interface PayCallback {
        void onPayResult(int resultCode, int payState, String message);
    }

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

    /** Starts a purchase. No billing service is here: the callback hears, on the main thread, that nothing was paid. */
    public static void launchPay(Activity activity, com.tencent.midas.api.request.APMidasSubscribeRequest request,
                                 final PayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(RESULT_NOT_PAID, PAY_STATE_NOT_PAID, "billing is not available");
            }
        });
    }
}
