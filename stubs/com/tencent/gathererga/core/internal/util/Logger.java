// Stand-in for the device-info gatherer SDK's logger.
package com.tencent.gathererga.core.internal.util;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void error(String message) {
        Log.e("Gatherer", String.valueOf(message));
    }
}
