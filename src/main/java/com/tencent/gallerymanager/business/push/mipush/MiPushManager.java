package com.tencent.gallerymanager.business.push.mipush;

import com.tencent.gallerymanager.business.push.PushRegistrar;

/**
 * Takes the registration id the Xiaomi push channel hands to MiPushMessageReceiver.
 */
public class MiPushManager {
    private static final MiPushManager INSTANCE = new MiPushManager();

    public static MiPushManager getInstance() {
        return INSTANCE;
    }

    /**
     * resultCode 0 is a successful registration; any other code keeps the last id.
     */
    public void reportToken(int resultCode, String regId) {
        if (resultCode == 0) {
            PushRegistrar.updateRegId(regId, 2);
        }
    }
}
