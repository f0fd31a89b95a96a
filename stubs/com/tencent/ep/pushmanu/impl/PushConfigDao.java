// Stand-in for the vendor-push SDK's settings (com.tencent.ep.pushmanu.impl.PushConfigDao): the last vendor token.
package com.tencent.ep.pushmanu.impl;

import android.content.Context;
import android.content.SharedPreferences;

public class PushConfigDao {
    private static final PushConfigDao INSTANCE = new PushConfigDao();

    public static PushConfigDao getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return GlobalConstants.sAppContext.getSharedPreferences("push_manu_config", Context.MODE_PRIVATE);
    }

    public String getPushToken() {
        return prefs().getString("push_token", "");
    }

    public void setPushToken(String token) {
        prefs().edit().putString("push_token", token).apply();
    }
}
