package com.tencent.gallerymanager.prefs;

import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

/**
 * Cloud space figures of the account as last stored in AccountInfoManager (getLastSpaceTime is the
 * total quota, as its other readers take it).
 */
public class CloudSpacePrefs {

    /**
     * A quota is known: the stored total is above 0.
     */
    public static boolean isAvailable() {
        return AccountInfoManager.getInstance().getLastSpaceTime() > 0;
    }

    /**
     * Free cloud space in MB, the stored total minus the used space.
     */
    public static long getFreeSpace() {
        return (AccountInfoManager.getInstance().getLastSpaceTime() - AccountInfoManager.getInstance().getSpaceUsed()) / (1024 * 1024);
    }
}
