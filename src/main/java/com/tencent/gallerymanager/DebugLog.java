/*
 * A tagged logger with a static debug switch that each method checks first; LogFactory.create
 * builds one instance per tag.
 */
package com.tencent.gallerymanager;

import java.io.IOException;

public class DebugLog {
    /**
     * Public and static, so one assignment switches every instance at once; it starts as true.
     */
    public static boolean debug = true;
    /**
     * The only constructor overwrites this default, so it never survives construction.
     */
    private String tag = "videoplayer";

    public DebugLog(String tag) {
        this.tag = tag;
    }

    public static void logDebug(String tag, String message) {
        if (debug) {
        }
    }

    public static void logIoError(String tag, String text, IOException iOException) {
        if (!debug) {
            return;
        }
        String message = text + "\n" + iOException.getMessage();
    }

    public void logWarn(String message) {
        if (debug) {
        }
    }

    public void logError(String message) {
        if (debug) {
        }
    }

    public void logThrowable(String text, Throwable th) {
        if (!debug) {
            return;
        }
        String message = text + "\n" + th.getMessage();
    }

    public void logInfo(String message) {
        if (debug) {
        }
    }

    public void logTrace(String message) {
        if (debug) {
        }
    }

    public static class LogFactory {
        public static DebugLog create(String tag) {
            return new DebugLog(tag);
        }
    }
}
