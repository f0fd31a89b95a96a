// Stand-in for the vivo push SDK's client (vendor push, not available here): plain, the device never supports vivo push.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

public class PushClient {
    private static PushClient sInstance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient();
        }
        return sInstance;
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() throws VivoPushException {
        throw new VivoPushException("vivo push is not available");
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(101);
        }
    }

    public String getRegId() {
        return null;
    }
}
