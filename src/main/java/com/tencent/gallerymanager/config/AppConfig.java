/*
 * Static facade over one key-value store named "app_config", built once when the class loads and
 * shared by every caller. Getters hand their key and default straight to the store; setters write
 * the value and then report true.
 */
package com.tencent.gallerymanager.config;

import android.content.Context;

import com.tencent.gallerymanager.storage.MmkvPreferences;

public class AppConfig {
    private static final MmkvPreferences store;

    static {
        store = new MmkvPreferences("app_config");
    }

    public static int getInt(Context ctx, String key, int def) {
        return store.readInt(key, def);
    }

    /**
     * Reports true in every case, as do the other put methods.
     */
    public static boolean putInt(Context ctx, String key, int value) {
        store.putIntValue(key, value);
        return true;
    }

    public static boolean putBoolean(Context ctx, String key, boolean value) {
        store.putBoolean(key, value);
        return true;
    }

    public static boolean putString(Context ctx, String key, String value) {
        store.putString(key, value);
        return true;
    }

    /**
     * The default is boxed, so callers may pass null; it is handed to the store unchanged.
     */
    public static Long getLong(Context ctx, String key, Long def) {
        return store.readLong(key, def);
    }

    public static String getString(Context ctx, String key, String def) {
        return store.readString(key, def);
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        return store.getBoolean(key, def);
    }

    public static boolean putLong(Context ctx, String key, Long value) {
        store.putLong(key, value);
        return true;
    }
}
