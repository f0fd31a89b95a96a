// Stand-in for the Turing device-id SDK's query entry (shrunk name y3): no id service here, so every query fails.
package com.tencent.turingfd.sdk.qps;

import android.content.Context;

public class y3 {
    /** Error code returned when the SDK has no id service (no OAID, no ticket). */
    public static final int ERR_UNAVAILABLE = -1;

    public static o1 a(Context context) {
        return new o1(ERR_UNAVAILABLE, "", "");
    }
}
