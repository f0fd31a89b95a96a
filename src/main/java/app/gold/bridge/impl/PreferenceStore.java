/*
 * Maps the service-side PreferenceStore interface onto the app's PrefStore singleton, fetching it
 * afresh on each access; the interface is named in full because it shares this class's simple
 * name.
 */
package app.gold.bridge.impl;

import com.tencent.gallerymanager.prefs.PrefStore;

public class PreferenceStore implements app.service2.PreferenceStore {

    @Override
    public int getInt(String key, int defaultValue) {
        return PrefStore.getInstance().getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return PrefStore.getInstance().getLong(key, defaultValue);
    }

    @Override
    public String getString(String key) {
        // The one-argument getters fall back to "", false, 0 and 0L, so a missing key can't be
        // told apart from a stored default.
        return PrefStore.getInstance().getString(key, "");
    }

    @Override
    public boolean getBoolean(String key) {
        return PrefStore.getInstance().getBoolean(key, false);
    }

    @Override
    public int getInt(String key) {
        return PrefStore.getInstance().getInt(key, 0);
    }

    @Override
    public long getLong(String key) {
        return PrefStore.getInstance().getLong(key, 0L);
    }

    @Override
    public boolean putInt(String key, int value) {
        PrefStore.getInstance().putInt(key, value);
        // Every put returns true without checking whether the write took effect.
        return true;
    }

    @Override
    public boolean putLong(String key, long value) {
        PrefStore.getInstance().putLong(key, value);
        return true;
    }

    @Override
    public boolean putString(String key, String value) {
        PrefStore.getInstance().putString(key, value);
        return true;
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        PrefStore.getInstance().putBoolean(key, value);
        return true;
    }
}
