// Stand-in for the RDelivery SDK's client (com.tencent.delivery.RDeliveryClient): there is no remote-config server here, so every request fails at once.
package com.tencent.delivery;

import android.content.Context;

import com.tencent.delivery.listener.RDeliveryCallback;

public class RDeliveryClient {
    public void requestRemoteConfig(String appVersion, RDeliveryCallback callback, Context context, int timeoutSeconds) {
        if (callback != null) {
            callback.onFail("no RDelivery server");
        }
    }
}
