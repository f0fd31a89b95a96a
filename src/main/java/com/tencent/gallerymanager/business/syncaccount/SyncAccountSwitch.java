/*
 * Reports sync as disabled, since isSyncEnabled returns false on every call.
 */
package com.tencent.gallerymanager.business.syncaccount;

public class SyncAccountSwitch {

    public static boolean isSyncEnabled() {
        return false;
    }

}
