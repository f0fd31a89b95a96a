/*
 * Typed key-value store: puts report success as a boolean, and only the int and long reads have
 * overloads taking a default.
 */
package app.service2;

public interface PreferenceStore {
    int getInt(String key);

    long getLong(String key);

    String getString(String key);

    boolean getBoolean(String key);

    boolean putInt(String key, int value);

    boolean putLong(String key, long value);

    boolean putString(String key, String value);

    boolean putBoolean(String key, boolean value);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);
}
