package com.tencent.gallerymanager.business.push.huaweipush;

import com.tencent.gallerymanager.business.push.PushRegistrar;

/**
 * Takes the token the Huawei push channel hands to HuaweiPushMessageReceiver.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * resultCode 0 is a successful registration; any other code keeps the last token.
     */
    public void reportToken(int resultCode, String token) {
        if (resultCode == 0) {
            PushRegistrar.updateRegId(token, 1);
        }
    }
}
