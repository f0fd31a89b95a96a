/*
 * Implements the app's Preferences contract over a named store fetched from the component
 * registry, forwarding each get and put. StorageManager2.getPreferences builds a new adapter on
 * each call.
 */
package app.bootstrap;

import app.sdk.core.common.service.contract.storage.Preferences;
import app.config.ComponentManager;
import com.tencent.ep.storage.api.PreferenceStore;

public class PreferenceAdapter implements Preferences {

    private PreferenceStore preferences;

    /**
     * Looks up the storage component and the named store once, at construction; every later call
     * goes to that store.
     */
    public PreferenceAdapter(String name) {
        preferences = ComponentManager.getService(com.tencent.ep.storage.api.StorageManager.class).getPreferences(name);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key) {
        // A missing key reads as an empty string here rather than null, because that is the
        // default passed down.
        return preferences.getString(key, "");
    }

    @Override
    public boolean putBoolean(String key, boolean defaultValue) {
        // The second argument is the value written under key; the boolean returned is the store's
        // own result.
        return preferences.putBoolean(key, defaultValue);
    }

    @Override
    public boolean putInt(String key, int defaultValue) {
        return preferences.putInt(key, defaultValue);
    }

    @Override
    public boolean putString(String key, String defaultValue) {
        return preferences.putString(key, defaultValue);
    }
}
