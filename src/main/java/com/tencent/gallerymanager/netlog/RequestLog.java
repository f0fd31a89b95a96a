package com.tencent.gallerymanager.netlog;

import android.util.Log;

/**
 * Log of cloud photo requests (thumbnail loads, downloads, sign retries): one line per request
 * with its kind, result code, photo sha, url, the sign it carried, the source (1 image loader,
 * 2 download) and the sign type.
 */
public final class RequestLog {
    private static final String TAG = "RequestLog";

    private RequestLog() {
    }

    public static void logRequest(int kind, int retCode, String sha, String url, String sign, int source, String signType) {
        Log.i(TAG, "kind=" + kind + " ret=" + retCode + " sha=" + sha + " source=" + source
                + " signType=" + signType + " signed=" + (sign != null && !sign.isEmpty()) + " url=" + url);
    }

    public static void logRequestError(int retCode, String sha, String url, String detail, int source, String signType) {
        Log.w(TAG, "error ret=" + retCode + " sha=" + sha + " source=" + source + " signType=" + signType
                + " url=" + url + " detail=" + detail);
    }
}
