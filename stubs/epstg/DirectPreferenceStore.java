// Stand-in for the EP storage SDK's in-process preference store (epstg.DirectPreferenceStore): one SharedPreferences
// file; between beginTransaction and endTransaction writes are collected and applied together.
package epstg;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ep.storage.api.PreferenceStore;

import java.util.Map;

public class DirectPreferenceStore implements PreferenceStore {
    private final SharedPreferences prefs;
    private SharedPreferences.Editor pending;

    public DirectPreferenceStore(Context context, String name, boolean multiProcess) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private synchronized SharedPreferences.Editor editor() {
        return pending != null ? pending : prefs.edit();
    }

    private synchronized boolean commit(SharedPreferences.Editor editor) {
        return editor == pending || editor.commit();
    }

    @Override
    public synchronized void beginTransaction() {
        if (pending == null) {
            pending = prefs.edit();
        }
    }

    @Override
    public synchronized boolean endTransaction() {
        if (pending == null) {
            return false;
        }
        boolean ok = pending.commit();
        pending = null;
        return ok;
    }

    @Override
    public void clear() {
        commit(editor().clear());
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    @Override
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    @Override
    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    @Override
    public float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }

    @Override
    public int getInt(String key) {
        return getInt(key, 0);
    }

    @Override
    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    @Override
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    @Override
    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    @Override
    public String getString(String key) {
        return getString(key, null);
    }

    @Override
    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        return commit(editor().putBoolean(key, value));
    }

    @Override
    public boolean putFloat(String key, float value) {
        return commit(editor().putFloat(key, value));
    }

    @Override
    public boolean putInt(String key, int value) {
        return commit(editor().putInt(key, value));
    }

    @Override
    public boolean putLong(String key, long value) {
        return commit(editor().putLong(key, value));
    }

    @Override
    public boolean putString(String key, String value) {
        return commit(editor().putString(key, value));
    }

    @Override
    public boolean remove(String key) {
        return commit(editor().remove(key));
    }
}
