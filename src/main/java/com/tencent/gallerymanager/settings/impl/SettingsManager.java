package com.tencent.gallerymanager.settings.impl;

import com.tencent.gallerymanager.storage.MmkvPreferences;

/**
 * Store of the app's own settings and the values the config readers keep (thumbnail settings,
 * encrypted account fields, page flags).
 */
public class SettingsManager extends MmkvPreferences {
    private static volatile SettingsManager instance;

    private SettingsManager() {
        super("settings");
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    /** Whether requests may go to a server set by hand instead of the configured one. */
    public void setIsUseCustomServer(boolean use) {
        putBoolean("is_use_custom_server", use);
    }

    /** Media id of the WeChat story shown last; 0 before any. */
    public int getLastStoryId() {
        return getInt("last_story_id", 0);
    }

    public void setLastStoryId(int id) {
        putInt("last_story_id", id);
    }
}
