package app.sdk.core.common.service.contract.storage;

/**
 * A named key/value store; each put returns whether it was written.
 */
public interface Preferences {

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    String getString(String key);

    boolean putBoolean(String key, boolean value);

    boolean putInt(String key, int value);

    boolean putString(String key, String value);
}
