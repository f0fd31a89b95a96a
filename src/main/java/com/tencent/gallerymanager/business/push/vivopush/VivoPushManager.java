package com.tencent.gallerymanager.business.push.vivopush;

import com.tencent.gallerymanager.business.push.PushRegistrar;

/**
 * Takes the registration id the vivo push channel hands to VivoPushReceiver.
 */
public class VivoPushManager {
    private static final VivoPushManager INSTANCE = new VivoPushManager();

    public static VivoPushManager getInstance() {
        return INSTANCE;
    }

    /**
     * resultCode 0 is a successful registration; any other code keeps the last id.
     */
    public void handleRegId(int resultCode, String regId) {
        if (resultCode == 0) {
            PushRegistrar.updateRegId(regId, 4);
        }
    }
}
