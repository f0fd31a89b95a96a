// Stand-in for the discovery ad SDK's internal logger (com.tencent.qqpim.discovery.internal.adrequest.Logger): writes to android.util.Log.
package com.tencent.qqpim.discovery.internal.adrequest;

import android.util.Log;

class Logger {
    private static final String TAG = "Discovery";

    static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
