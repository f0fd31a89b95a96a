// Stand-in for the Xiaomi push SDK's client under its shipped shrunk name (vendor push, not available here): plain, registers nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class p {
    private p() {
    }

    /** no vendor push channel here, so no register result follows */
    public static void d(Context context, String appId, String appKey) {
    }
}
