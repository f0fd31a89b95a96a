/*
 * Writes four fixed default values into the shared PrefStore; every call overwrites whatever those
 * keys already held, and the context argument is not used.
 */
package com.tencent.gallerymanager.prefs;

import android.content.Context;

public class ConfigDefaults {

    // 写入自动备份时间段等默认配置
    public static void initDefaultConfig(Context context) {
        PrefStore.getInstance().putIntValue("C_C_A_E_T_S_H", 21);
        PrefStore.getInstance().putIntValue("C_C_A_E_T_E_H", 22);
        PrefStore.getInstance().putIntValue("C_C_A_E_N_S_I", 3);
        PrefStore.getInstance().putBooleanValue("C_C_A_E_T_I_W", true);
    }
}
