package com.tencent.gallerymanager.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Logcat output under the names the callers use. The parts after the tag make the message: a
 * first part with format specifiers is formatted with the rest, otherwise the parts are joined;
 * a Throwable part is logged with its stack trace.
 */
public final class LogUtil {
    private LogUtil() {
    }

    private static Throwable throwableOf(Object[] parts) {
        for (Object p : parts) {
            if (p instanceof Throwable) {
                return (Throwable) p;
            }
        }
        return null;
    }

    static String message(Object... parts) {
        if (parts == null || parts.length == 0) {
            return "";
        }
        if (parts.length > 1 && parts[0] instanceof String && ((String) parts[0]).contains("%")) {
            Object[] args = new Object[parts.length - 1];
            System.arraycopy(parts, 1, args, 0, args.length);
            try {
                return String.format((String) parts[0], args);
            } catch (IllegalFormatException ignored) {
                // joined below
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(p);
        }
        return sb.toString();
    }

    private static void print(int priority, String tag, Object... parts) {
        Throwable t = throwableOf(parts);
        String msg = message(parts);
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag == null ? "LogUtil" : tag, msg);
    }

    public static void d(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void logDebug(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void log(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void logFormat(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void logInfo(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void logException(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void info(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void error(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void logError(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void loge(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }
}
