/*
 * Seeds guide-display flags in PrefStore, but only when VersionStateHelper reports a version
 * change. The first block runs once ever, guarded by GUIDE_NEED_INIT. It uses the upgrade flag to
 * choose between the cloud guide and the GIF guide. The second block runs once per new version
 * code: it copies the upgrade flag into I_S_A_L_G_B and records the version so it does not run
 * again.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.prefs.VersionStateHelper;
import com.tencent.gallerymanager.util.AppVersionUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * 引导状态初始化类
 */

public class GuideStateHelper {

    public static void initGuideState() {
        if (VersionStateHelper.isVersionChanged()) {
            if (PrefStore.getInstance().getBoolean("GUIDE_NEED_INIT", true)) {
                if (VersionStateHelper.isUpgradeFlagSet()) {
                    PrefStore.getInstance().putBooleanValue("CLOUD_GUIDE_NEED_SHOW", true);
                    PrefStore.getInstance().putBooleanValue("GIF_GUIDE_NEED_SHOW_MORE", false);
                } else {
                    PrefStore.getInstance().putBooleanValue("CLOUD_GUIDE_NEED_SHOW", false);
                    PrefStore.getInstance().putBooleanValue("GIF_GUIDE_NEED_SHOW_MORE", true);
                }
                PrefStore.getInstance().putBooleanValue("GUIDE_NEED_INIT", false);
            }
            int version = AppVersionUtil.getVersionCode(AppContextHolder.context);
            // The stored version defaults to 0, so any positive version code enters on first run;
            // after version 300 is saved, a later call with 300 skips this block.
            if (PrefStore.getInstance().getInt("GUIDE_NEED_INIt_VERSION", 0) < version) {
                if (VersionStateHelper.isUpgradeFlagSet()) {
                    PrefStore.getInstance().putBooleanValue("I_S_A_L_G_B", true);
                } else {
                    PrefStore.getInstance().putBooleanValue("I_S_A_L_G_B", false);
                }
                PrefStore.getInstance().putIntValue("GUIDE_NEED_INIt_VERSION", version);
            }
        }
    }
}
