/*
 * Reads the thumbnail settings saved by ThumbParamsHandler. Each numbered getter returns one
 * semicolon-separated integer from the encrypted string in SettingsManager. The other three
 * getters read integers from PrefStore with the same defaults ThumbData uses.
 */
package com.tencent.gallerymanager.thumbconfig;

import android.text.TextUtils;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.util.Base64Util;

public class ThumbSettingReader {
    public static int getThumbSetting0() {
        return readThumbSetting(0);
    }

    public static int getThumbSetting1() {
        return readThumbSetting(1);
    }

    public static int getThumbSetting2() {
        return readThumbSetting(2);
    }

    public static int getThumbSetting3() {
        return readThumbSetting(3);
    }

    public static int getThumbSetting4() {
        return readThumbSetting(4);
    }

    public static int getThumbSetting5() {
        return readThumbSetting(5);
    }

    public static int getThumbSetting6() {
        return readThumbSetting(6);
    }

    public static int getThumbSetting7() {
        return readThumbSetting(7);
    }

    public static int getThumbSetting8() {
        return readThumbSetting(8);
    }

    public static int getThumbSetting9() {
        return readThumbSetting(9);
    }


    public static int getImageDelay() {
        return PrefStore.getInstance().getInt("C_C_G_S_I_D", 20);
    }

    public static int getOldFilePeriodDays() {
        return PrefStore.getInstance().getInt("C_C_G_S_O_F_P_D", 3);
    }

    public static int getNewFilePeriodDays() {
        return PrefStore.getInstance().getInt("C_C_G_S_N_F_P_D", 3);
    }


    /**
     * 读取云控配置中以分号分隔的第i项，读取失败返回-1
     **/
    private static int readThumbSetting(int i) {
        // With the stored string "5;10;15", index 1 gives 10 and index 3 gives -1. With "5;;7",
        // index 1 is an empty item whose parse fails, which also gives -1.
        int result = -1;
        try {
            String txt = SettingsManager.getInstance().getString("C_C_G_S_TH", "");
            String data = TeaCrypto.decryptToString(Base64Util.decode(txt));
            if (!TextUtils.isEmpty(data)) {
                // String.split drops trailing empty items, so "5;10;" yields length 2 and index 2
                // is out of range.
                String[] strs = data.split(";");
                if (strs != null && strs.length > i && i >= 0) {
                    result = Integer.parseInt(strs[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
