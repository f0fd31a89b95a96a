// Stand-in for the RDelivery SDK's request callback (com.tencent.delivery.listener.RDeliveryCallback).
package com.tencent.delivery.listener;

import org.json.JSONObject;

public interface RDeliveryCallback {
    void onSuccess(JSONObject response);

    void onFail(String info);
}
