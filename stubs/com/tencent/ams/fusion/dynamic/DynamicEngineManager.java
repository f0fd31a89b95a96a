// Stand-in for the AMS fusion splash SDK's engine manager (com.tencent.ams.fusion.dynamic.DynamicEngineManager): the dynamic engine is not shipped, so every init fails with -6.
package com.tencent.ams.fusion.dynamic;

import android.content.Context;

import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;

class DynamicEngineManager {
    private static final DynamicEngineManager INSTANCE = new DynamicEngineManager();

    interface EngineInitCallback {
        void onInitSuccess(DKMosaicEngine engine);

        void onInitFailed(int errorCode);
    }

    static DynamicEngineManager getInstance() {
        return INSTANCE;
    }

    void init(Context context, EngineInitCallback callback) {
        if (callback != null) {
            callback.onInitFailed(-6);
        }
    }
}
