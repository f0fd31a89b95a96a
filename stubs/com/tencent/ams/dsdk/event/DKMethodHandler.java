// Stand-in for the AMS dynamic-ad engine's script method handler (com.tencent.ams.dsdk.event.DKMethodHandler): one module's methods called from the template script.
package com.tencent.ams.dsdk.event;

import com.tencent.ams.dsdk.core.DKEngine;

import org.json.JSONObject;

public interface DKMethodHandler {
    interface Callback {
        void onResult(Object result);

        void onFailure(int errorCode, String message);
    }

    String getModuleId();

    boolean invoke(DKEngine engine, String methodName, JSONObject params, Callback callback);
}
