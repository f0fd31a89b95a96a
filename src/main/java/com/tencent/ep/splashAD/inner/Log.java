package com.tencent.ep.splashAD.inner;

/**
 * Output is discarded whether or not LOG_ENABLE is set.
 */
public class Log {
    public static boolean LOG_ENABLE;

    public static void d(String TAG, String msg) {
        if (LOG_ENABLE) {
            // messages are not printed
        }
    }

    public static void e(String TAG, String msg) {
        if (LOG_ENABLE) {
            // messages are not printed
        }
    }
}
