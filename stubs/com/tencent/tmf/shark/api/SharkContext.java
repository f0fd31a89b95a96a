// Stand-in for the Shark SDK's context holder (com.tencent.tmf.shark.api.SharkContext): the application context and the permission guarding its broadcasts.
package com.tencent.tmf.shark.api;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;

public class SharkContext {
    /** The application context the app set at start-up. */
    public static Context getContext() {
        return AppContextHolder.appContext;
    }

    /** The alarms broadcast to the app's own package; no extra permission guards them here. */
    public static String getBroadcastPermission() {
        return null;
    }
}
