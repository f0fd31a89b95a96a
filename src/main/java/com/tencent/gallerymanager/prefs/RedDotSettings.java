/*
 * Reads and writes red-dot and tip flags, most of them in PrefStore and the share-space ones in
 * AccountPrefs. Some setters chain: setBackupRedDot also drives the moment tip, and
 * migrateRedDotState sets the backup dot at most once. The clean-entry integer only moves forward,
 * from 0 to 1 and from 1 to -1.
 */
package com.tencent.gallerymanager.prefs;

public class RedDotSettings {

    // 仅首次执行时按传入状态设置备份红点
    public static void migrateRedDotState(boolean isBackupOpen) {
        // Skips when "R_D_B_H_C" is already true or the upgrade flag is set; "R_D_B_F_T" defaults
        // to true and is cleared before isBackupOpen is checked, so a later call never sets the
        // dot, even if backup is open by then.
        if (PrefStore.getInstance().getBoolean("R_D_B_H_C", false)) {
            return;
        }
        if (VersionStateHelper.isUpgradeFlagSet()) {
            return;
        }
        if (PrefStore.getInstance().getBoolean("R_D_B_F_T", true)) {
            PrefStore.getInstance().putBooleanValue("R_D_B_F_T", false);
            if (isBackupOpen) {
                setBackupRedDot(true);
            }
        }
    }

    public static synchronized boolean isCleanRedDotShown() { //"R_D_C_S_R"
        return PrefStore.getInstance().getBoolean("R_D_C_S_R", false);
    }

    public static boolean isInfoMomentEnabled() {// "R_D_I_M"
        return PrefStore.getInstance().getBoolean("R_D_I_M", true);
    }

    //  "is_click_share_space_info"
    public static boolean isShareSpaceInfoClicked() {
        return AccountPrefs.getInstance().getBoolean("is_click_share_space_info", true);
    }

    public static boolean isShareSpaceClicked() {
        return AccountPrefs.getInstance().getBoolean("is_click_share_space", true);
    }

    public static void resetCleanEntry() {
        // Only 1 moves to -1; 0 and -1 stay as they are, and once the value is -1 showCleanEntry
        // can no longer turn it into 1.
        if (PrefStore.getInstance().getInt("R_D_CLEAN_ENTRY_2", 0) == 1) {
            PrefStore.getInstance().putIntValue("R_D_CLEAN_ENTRY_2", -1);
        }
    }

    // "R_D_R_D"
    public static void clearRecentDeleteDot() {
        PrefStore.getInstance().putBooleanValue("R_D_R_D", false);
    }

    // "R_D_B_R"
    public static synchronized void setBackupRedDot(boolean visible) {
        PrefStore.getInstance().putBooleanValue("R_D_B_R", visible);
        // Showing the backup dot always shows the moment tip; hiding it clears the tip only while
        // the clean-dot flag is false, so backup off with the clean dot on leaves the tip showing.
        if (visible) {
            setMomentTip(visible);
        } else {
            boolean showClean = isCleanRedDotShown();
            if (!showClean) {
                setMomentTip(false);
            }
        }
    }

    public static void showCleanEntry() {
        // Only 0, which is also the value read when the key is unset, becomes 1.
        if (PrefStore.getInstance().getInt("R_D_CLEAN_ENTRY_2", 0) == 0) {
            PrefStore.getInstance().putIntValue("R_D_CLEAN_ENTRY_2", 1);
        }
    }

    // "R_D_I_M"
    public static void setInfoMomentEnabled(boolean visible) {
        PrefStore.getInstance().putBooleanValue("R_D_I_M", visible);
    }

    // "R_D_M_T"
    public static synchronized void setMomentTip(boolean visible) {
        PrefStore.getInstance().putBooleanValue("R_D_M_T", visible);
    }

    /**
     * Both share-space flags read as true when unset, so each hide method writes false on its
     * first call and does nothing after that.
     */
    public static void hideShareSpaceInfoClick() {
        if (isShareSpaceInfoClicked()) {
            AccountPrefs.getInstance().putBooleanValue("is_click_share_space_info", false);
        }
    }

    public static void hideShareSpaceClick() {
        if (isShareSpaceClicked()) {
            setShareSpaceClicked(false);
        }
    }

    public static void setShareSpaceClicked(boolean clicked) {
        AccountPrefs.getInstance().putBooleanValue("is_click_share_space", clicked);
    }

    public static void markMomentEnter() {
        PrefStore.getInstance().putBooleanValue("R_D_MORE_ENTER", true);
    }

}
