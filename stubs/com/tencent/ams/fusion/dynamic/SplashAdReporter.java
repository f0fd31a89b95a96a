// Stand-in for the AMS fusion splash SDK's reporter (com.tencent.ams.fusion.dynamic.SplashAdReporter): no report server here; events go to the log.
package com.tencent.ams.fusion.dynamic;

import android.util.Log;

import com.tencent.ams.fusion.service.splash.model.SplashOrder;

class SplashAdReporter {
    private static final String TAG = "SplashAdReporter";

    static void reportError(SplashOrder order, int code) {
        Log.d(TAG, "error " + code);
    }

    static void reportSkip(SplashOrder order, boolean isUserSkip) {
        Log.d(TAG, "skip " + isUserSkip);
    }

    static void reportClick(SplashOrder order, int gestureType) {
        Log.d(TAG, "click " + gestureType);
    }

    static void reportRenderFinish(SplashOrder order, int cost) {
        Log.d(TAG, "render finish " + cost);
    }

    static void reportViewCreateStart(SplashOrder order) {
        Log.d(TAG, "view create start");
    }

    static void reportViewCreateFailed(SplashOrder order, int code, long cost) {
        Log.d(TAG, "view create failed " + code + " " + cost);
    }

    static void reportViewInitialized(SplashOrder order, long cost) {
        Log.d(TAG, "view initialized " + cost);
    }
}
