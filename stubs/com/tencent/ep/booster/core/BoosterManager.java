// Stand-in for the carrier-card booster SDK: plain, it keeps the callback and starts nothing.
package com.tencent.ep.booster.core;

import android.app.Application;

public class BoosterManager {
    public interface BoosterCallback {
    }

    private static final BoosterManager INSTANCE = new BoosterManager();

    public static BoosterManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
    }

    public void init(Application application, BoosterCallback callback) {
    }
}
