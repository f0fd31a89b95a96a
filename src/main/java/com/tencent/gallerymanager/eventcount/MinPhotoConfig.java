/*
 * Reads per-category minimum photo counts, a minimum capacity and an interval from the shared
 * PrefStore. Each getter uses the same key that MinPhotoConfigHandler.saveCountParams writes.
 * Until the handler has stored a value, a getter returns its hard-coded default: 10 for most
 * categories and 30 for the backup-related ones.
 */
package com.tencent.gallerymanager.eventcount;

import com.tencent.gallerymanager.prefs.PrefStore;

public final class MinPhotoConfig {

    public static int getBabyMinPhotoCount() {
        return PrefStore.getInstance().getInt("C_M_M_C_BY", 10);
    }

    public static int getBackupMinPhotoCount() {
        return PrefStore.getInstance().getInt("C_M_M_C_B", 30);
    }

    public static int getCallGalroDorInterval() {
        return PrefStore.getInstance().getInt("C_M_C_C_C_I", 1);
    }

    public static int getFestivalMinPhotoCount() {
        return PrefStore.getInstance().getInt("C_M_M_C_F", 10);
    }

    public static int getGroupMinPhotoCount() {
        return PrefStore.getInstance().getInt("C_M_M_C_G", 10);
    }

    public static int getLocalBackupMinPhotoCount() {
        return PrefStore.getInstance().getInt("C_M_M_C_L_U_B", 30);
    }

    public static int getMinCapacity() {
        // The default of 1024 applies until a pushed config has saved the ninth parameter under
        // this key.
        return PrefStore.getInstance().getInt("C_M_M_CP", 1024);
    }

    public static int getPlaceMinPhotoCount() {
        return PrefStore.getInstance().getInt("C_M_M_C_P", 10);
    }

    public static int getSceneryMinPhotoCount() {
        return PrefStore.getInstance().getInt("C_M_M_C_S", 10);
    }

    public static int getUnBackupMinPhotoCount() {
        return PrefStore.getInstance().getInt("C_M_M_C_U_B", 30);
    }
}
