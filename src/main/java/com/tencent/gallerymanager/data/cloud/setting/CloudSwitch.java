package com.tencent.gallerymanager.data.cloud.setting;

import com.tencent.gallerymanager.prefs.PrefStore;

/**
 * The user's cloud switches, read from the settings the more-settings screen writes.
 */
public class CloudSwitch {

    /** The "only over Wi-Fi" switch for cloud work; on unless the user turned it off. */
    public static boolean isWifiOnly() {
        return PrefStore.getInstance().getBoolean("IS_WIFI_ONLY", true);
    }
}
