package com.tencent.gallerymanager.storage;

import android.content.Context;
import android.content.SharedPreferences;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.Map;

/**
 * A named key/value store kept in the app's SharedPreferences file of the same name. The several
 * names of each getter and setter are the ones the callers use; they read and write the same
 * value.
 */
public class MmkvPreferences {
    private static Context sContext;

    private final String name;
    private SharedPreferences sp;

    /** Called once at start-up, before any store is read. */
    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public MmkvPreferences(String name) {
        this.name = name;
    }

    /** mode is the multi-process flag of the store; one process file serves all here. */
    public MmkvPreferences(String name, int mode) {
        this(name);
    }

    protected synchronized SharedPreferences prefs() {
        if (sp == null) {
            Context ctx = sContext != null ? sContext : AppContextHolder.context;
            sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * The value under key as it was written. MMKV keeps bytes, not types: a value written as one
     * type reads back as another without failing, so the getters convert instead of throwing.
     */
    private Object stored(String key) {
        return prefs().getAll().get(key);
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public Map<String, ?> getAll() {
        return prefs().getAll();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void clearAll() {
        prefs().edit().clear().apply();
    }

    // boolean
    public boolean getBoolean(String key, boolean def) {
        Object v = stored(key);
        return v instanceof Boolean ? (Boolean) v : v instanceof Number ? ((Number) v).longValue() != 0 : def;
    }

    public boolean readBoolean(String key, boolean def) {
        return getBoolean(key, def);
    }

    public boolean getBooleanValue(String key, boolean def) {
        return getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putBooleanValue(String key, boolean value) {
        putBoolean(key, value);
    }

    public void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setBooleanValue(String key, boolean value) {
        putBoolean(key, value);
    }

    // int
    public int getInt(String key, int def) {
        Object v = stored(key);
        return v instanceof Number ? ((Number) v).intValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : def;
    }

    public int readInt(String key, int def) {
        return getInt(key, def);
    }

    public int getIntValue(String key, int def) {
        return getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putIntValue(String key, int value) {
        putInt(key, value);
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public void setIntValue(String key, int value) {
        putInt(key, value);
    }

    // long
    public long getLong(String key, long def) {
        Object v = stored(key);
        return v instanceof Number ? ((Number) v).longValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : def;
    }

    public long readLong(String key, long def) {
        return getLong(key, def);
    }

    public long getLongValue(String key, long def) {
        return getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putLongValue(String key, long value) {
        putLong(key, value);
    }

    public void writeLong(String key, long value) {
        putLong(key, value);
    }

    public void setLong(String key, long value) {
        putLong(key, value);
    }

    public void setLongValue(String key, long value) {
        putLong(key, value);
    }

    // float
    public float getFloat(String key, float def) {
        Object v = stored(key);
        return v instanceof Number ? ((Number) v).floatValue() : def;
    }

    public void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    // String
    public String getString(String key, String def) {
        Object v = stored(key);
        return v instanceof String ? (String) v : def;
    }

    public String readString(String key, String def) {
        return getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putStringValue(String key, String value) {
        putString(key, value);
    }

    public void saveString(String key, String value) {
        putString(key, value);
    }

    public void setString(String key, String value) {
        putString(key, value);
    }
}
