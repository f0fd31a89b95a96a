package com.tencent.ep.storage.api;

import java.util.Map;

/**
 * Key-value store returned by StorageManager.getPreferences. StorageCore keeps one shared
 * instance per store name. Each getter has a key-only form and a form with a second value
 * argument.
 */
public interface PreferenceStore
{

    public abstract void beginTransaction();

    public abstract void clear();

    public abstract boolean contains(String s);

    public abstract boolean endTransaction();

    public abstract Map<String, ?> getAll();

    public abstract boolean getBoolean(String s);

    public abstract boolean getBoolean(String s, boolean flag);

    public abstract float getFloat(String s);

    public abstract float getFloat(String s, float f);

    public abstract int getInt(String s);

    public abstract int getInt(String s, int i);

    public abstract long getLong(String s);

    public abstract long getLong(String s, long l);

    public abstract String getString(String s);

    public abstract String getString(String s, String s1);

    public abstract boolean putBoolean(String s, boolean flag);

    public abstract boolean putFloat(String s, float f);

    public abstract boolean putInt(String s, int i);

    public abstract boolean putLong(String s, long l);

    public abstract boolean putString(String s, String s1);

    public abstract boolean remove(String s);
}
