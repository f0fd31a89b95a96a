/*
 * Looks up the KeyguardManager from a context and returns null if the service lookup throws. The
 * constructor performs that lookup but keeps no result, and release does nothing.
 */
package com.tencent.gallerymanager.biometric;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardHelper {

    public KeyguardHelper(Context context) {
        getKeyguardManager(context);
    }

    public static KeyguardManager getKeyguardManager(Context context) {
        KeyguardManager keyguardManager = null;
        try {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        } catch (Throwable ignore) {
        }
        return keyguardManager;
    }

    public void release() {
    }
}
