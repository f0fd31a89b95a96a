// Stand-in for the push SDK's logger (app.framework.core.common.util.PushLogger): writes to android.util.Log.
package app.framework.core.common.util;

import android.util.Log;

public class PushLogger {
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void log(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, Throwable e) {
        if (sDebug) {
            Log.d(tag, String.valueOf(e), e);
        }
    }

    public static String stackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
