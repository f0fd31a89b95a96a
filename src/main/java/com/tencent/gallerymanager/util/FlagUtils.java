/*
 * Builds key bytes from the device IMEI followed by a fixed suffix. It also reads and sets a
 * boolean in PrefStore that setFlag can only turn on.
 */
package com.tencent.gallerymanager.util;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.prefs.PrefStore;

import java.io.UnsupportedEncodingException;

public class FlagUtils {
    public static byte[] getKeyBytes() {
        String imei = DeviceInfo2.getImei(AppContextHolder.appContext);
        byte[] keyBytes = null;
        try {
            // A null IMEI is concatenated as the text null, and UTF-8 is always supported, so the
            // returned bytes are not null in practice.
            keyBytes = (imei + "h^J9o`").getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
        return keyBytes;
    }

    public static boolean getFlag() {
        return PrefStore.getInstance().getBoolean("L_K_N_E", false);
    }

    public static void setFlag() {
        PrefStore.getInstance().putBooleanValue("L_K_N_E", true);
    }
}
