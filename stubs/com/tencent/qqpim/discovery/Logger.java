// Stand-in for the discovery ad SDK's host facade (com.tencent.qqpim.discovery.Logger): ads off, not a VIP, no reports.
package com.tencent.qqpim.discovery;

import android.content.Context;

import com.tencent.qqpim.discovery.internal.protocol.GDTSDKReportItem;

import common.foundation.platform.app.base.context.AppContextHolder;

public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return AppContextHolder.context;
    }

    public boolean isAdEnabled() {
        return false;
    }

    public boolean isVipUser() {
        return false;
    }

    public void report(GDTSDKReportItem item) {
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
