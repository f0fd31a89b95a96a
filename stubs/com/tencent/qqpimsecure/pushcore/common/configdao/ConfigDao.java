// Stand-in for the push core's settings store (com.tencent.qqpimsecure.pushcore.common.configdao.ConfigDao): one
// SharedPreferences file of the push core.
package com.tencent.qqpimsecure.pushcore.common.configdao;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

public class ConfigDao {
    private static final ConfigDao INSTANCE = new ConfigDao();

    public static ConfigDao getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ObviLixProxy.getApplicationContext().getSharedPreferences("obvilix_config", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
