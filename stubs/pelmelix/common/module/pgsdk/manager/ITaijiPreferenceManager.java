// Stand-in for the vendor permission-guide SDK's preference interface (pelmelix.common.module.pgsdk.manager.ITaijiPreferenceManager), implemented by the app.
package pelmelix.common.module.pgsdk.manager;

import java.util.Map;

public interface ITaijiPreferenceManager {
    void beginTransaction();

    boolean endTransaction();

    void clear();

    boolean contains(String key);

    Map<String, ?> getAll();

    boolean getBoolean(String key);

    float getFloat(String key);

    int getInt(String key);

    long getLong(String key);

    String getString(String key);

    boolean putBoolean(String key, boolean value);

    boolean putFloat(String key, float value);

    boolean putInt(String key, int value);

    boolean putLong(String key, long value);

    boolean putString(String key, String value);

    boolean remove(String key);

    boolean getBoolean(String key, boolean defValue);

    float getFloat(String key, float defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    String getString(String key, String defValue);
}
