// Stand-in for the carrier-card booster SDK's logger.
package com.tencent.ep.booster.core;

import android.util.Log;

public final class BoosterLog {
    private BoosterLog() {
    }

    public static void log(Throwable e) {
        Log.w("Booster", e);
    }
}
