// Stand-in for the push core's display gate (com.tencent.qqpimsecure.pushcore.common.PushGateLimit): screen and lock state.
package com.tencent.qqpimsecure.pushcore.common;

import android.content.Context;
import android.content.res.Configuration;

public class PushGateLimit {
    private static final PushGateLimit INSTANCE = new PushGateLimit();

    public static PushGateLimit getInstance() {
        return INSTANCE;
    }

    public boolean isScreenOn() {
        return ObviLixProxy.isScreenOn();
    }

    public boolean isUserPresent() {
        return ObviLixProxy.isUserPresent();
    }

    public boolean isScreenLandscape() {
        Context context = ObviLixProxy.getApplicationContext();
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
