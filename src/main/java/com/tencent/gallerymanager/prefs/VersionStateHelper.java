package com.tencent.gallerymanager.prefs;

import com.tencent.gallerymanager.util.AppVersionUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * What this start is: a first install, the first start after an upgrade, or a plain start.
 * checkVersion runs once at start-up; it keeps the version code seen before this one and stores
 * the running one.
 */
public final class VersionStateHelper {
    private static final String KEY_VERSION = "V_S_H_V_C";
    private static final String KEY_FIRST_SEEN = "V_S_H_F_T";
    private static final String KEY_WELCOME = "V_S_H_W";
    /** A version counts as recent for a week after its first start. */
    private static final long RECENT = 7L * 24 * 60 * 60 * 1000;

    private static boolean checked;
    private static int lastVersionCode;
    private static int currentVersionCode;

    private VersionStateHelper() {
    }

    public static synchronized void checkVersion() {
        if (checked) {
            return;
        }
        checked = true;
        PrefStore store = PrefStore.getInstance();
        lastVersionCode = store.getInt(KEY_VERSION, 0);
        currentVersionCode = AppVersionUtil.getVersionCode(AppContextHolder.context);
        if (lastVersionCode != currentVersionCode) {
            store.putInt(KEY_VERSION, currentVersionCode);
            store.putLong(KEY_FIRST_SEEN, System.currentTimeMillis());
            store.putBoolean(KEY_WELCOME + currentVersionCode, store.getBoolean(KEY_WELCOME + currentVersionCode, true));
        }
    }

    /** The version code stored before this start; 0 on a first install. */
    public static int getLastVersionCode() {
        checkVersion();
        return lastVersionCode;
    }

    public static boolean isNewInstall() {
        checkVersion();
        return lastVersionCode == 0;
    }

    public static boolean isVersionChanged() {
        checkVersion();
        return lastVersionCode != currentVersionCode;
    }

    /** True on the first start after an upgrade from an older version. */
    public static boolean isUpgradeFlagSet() {
        checkVersion();
        return lastVersionCode != 0 && lastVersionCode < currentVersionCode;
    }

    /** True while this version (or this install) was first started less than a week ago. */
    public static boolean isRecentUpdate() {
        checkVersion();
        long first = PrefStore.getInstance().getLong(KEY_FIRST_SEEN, 0L);
        long age = System.currentTimeMillis() - first;
        return first > 0 && age >= 0 && age < RECENT;
    }

    /** The welcome guide shows on a first install or after an upgrade until it has been passed. */
    public static boolean shouldShowWelcome() {
        checkVersion();
        return PrefStore.getInstance().getBoolean(KEY_WELCOME + currentVersionCode, isNewInstall() || isVersionChanged());
    }

    public static void setWelcomeShown(boolean show) {
        checkVersion();
        PrefStore.getInstance().putBoolean(KEY_WELCOME + currentVersionCode, show);
    }

    /** Forgets the state read at this start; the next call reads it again. */
    public static synchronized void reset() {
        checked = false;
    }
}
