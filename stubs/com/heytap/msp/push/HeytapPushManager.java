// Stand-in for the OPPO (HeyTap) push SDK's manager (vendor push, not available here): plain, the device never supports OPPO push.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public final class HeytapPushManager {
    private HeytapPushManager() {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(-1, "OPPO push is not available");
        }
    }

    public static String getRegister() {
        return null;
    }
}
