// Stand-in for the carrier-card booster SDK's core: plain, no host app hands it a context or an OEM callback.
package com.tencent.ep.booster.core;

import android.content.Context;

public class Booster {
    private static final Booster INSTANCE = new Booster();

    public static Booster getInstance() {
        return INSTANCE;
    }

    /** The host context; none here, so the booster paths return early. */
    public Context getContext() {
        return null;
    }

    /** The OEM callback; none here. */
    public BoosterCallback getCallback() {
        return null;
    }
}
