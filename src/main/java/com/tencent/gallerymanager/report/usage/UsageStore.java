package com.tencent.gallerymanager.report.usage;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;

/**
 * Counts how often the app is used and how often the cache clean is opened from its shortcut,
 * between two reports. reportAndClear sends both counts and starts again from zero.
 */
public class UsageStore {
    private static final String KEY_USAGE = "U_S_USAGE_COUNT";
    private static final String KEY_CLEAN_UP = "U_S_CLEAN_UP_COUNT";

    public static synchronized void recordUsage() {
        increment(KEY_USAGE);
    }

    public static synchronized void recordCleanUp() {
        increment(KEY_CLEAN_UP);
    }

    /** Reports the counts gathered since the last call (none when both are 0) and clears them. */
    public static synchronized void reportAndClear() {
        int usage = PrefStore.getInstance().getInt(KEY_USAGE, 0);
        int cleanUp = PrefStore.getInstance().getInt(KEY_CLEAN_UP, 0);
        if (usage > 0) {
            BeaconReporter.reportCount("Usage_Count", usage);
        }
        if (cleanUp > 0) {
            BeaconReporter.reportCount("Usage_CleanUp_Count", cleanUp);
        }
        PrefStore.getInstance().putInt(KEY_USAGE, 0);
        PrefStore.getInstance().putInt(KEY_CLEAN_UP, 0);
    }

    private static void increment(String key) {
        PrefStore.getInstance().putInt(key, PrefStore.getInstance().getInt(key, 0) + 1);
    }
}
