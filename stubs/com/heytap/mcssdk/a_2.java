// Stand-in for the OPPO (HeyTap) push SDK's manager, shipped shrunk name (vendor push, not available here): plain, the device never supports OPPO push.
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.c.b_2;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public static boolean d(Context context) {
        return false;
    }

    public void a(Context context, String appKey, String appSecret, b_2 callback) {
        if (callback != null) {
            callback.a(-1, "OPPO push is not available");
        }
    }

    public void h() {
    }

    public void i() {
    }

    public void j() {
    }

    public void k() {
    }
}
