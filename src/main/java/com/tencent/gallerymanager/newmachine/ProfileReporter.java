package com.tencent.gallerymanager.newmachine;

import com.tencent.gallerymanager.prefs.PrefStore;

/**
 * 新机 / 用户画像上报的节奏：新机每次安装只报一次，画像每天最多一次（"P_R_L_T" 记上次时间）。
 * The profile upload service is not part of this build, so only the schedule is kept here.
 */
public class ProfileReporter {

    public static void reportNewMachine() {
        if (PrefStore.getInstance().getBoolean("N_M_R_D", false)) {
            return;
        }
        PrefStore.getInstance().putBoolean("N_M_R_D", true);
        reportPhotoProfile();
    }

    public static void reportPhotoProfile() {
        long now = System.currentTimeMillis();
        long last = PrefStore.getInstance().getLong("P_R_L_T", 0L);
        if (now - last < 24L * 60 * 60 * 1000) {
            return;
        }
        PrefStore.getInstance().putLong("P_R_L_T", now);
    }
}
