/*
 * Exposes the quiet-hours settings for the morning, noon and evening windows, each with an enable
 * flag and begin and end times, plus push limits. Flags and counts are read from PrefStore with
 * built-in defaults. Times go through SettingsManager encrypted with TeaCrypto and Base64-encoded:
 * saveTime writes them and readTime reads them back. The enable checks report false during the
 * first day after the "N_I_T" timestamp, whatever the stored flag says.
 */
package com.tencent.gallerymanager.cloudconfig.quiethours;

import android.text.TextUtils;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.TimeUtils;

public class QuietHoursConfig {
    public static boolean isEveningEnabled() {
        return !isWithinFirstDay() && PrefStore.getInstance().getBoolean("C_D_N_B_S", true);
    }

    public static String getMorningEndTime() {
        return readTime("C_D_N_N_S_T_N", "10:00");
    }

    public static String getEveningEndTime() {
        return readTime("C_D_N_B_S_T_N", "23:00");
    }

    public static String getEveningBeginTime() {
        return readTime("C_D_N_B_B_T_N", "17:00");
    }

    public static boolean isNoonEnabled() {
        return !isWithinFirstDay() && PrefStore.getInstance().getBoolean("C_D_N_C_S", true);
    }

    public static int getNoonPushIntervalDays() {
        return PrefStore.getInstance().getInt("C_D_N_C_P_I_D", 7);
    }

    public static String getNoonEndTime() {
        return readTime("C_D_N_C_S_T_N", "14:00");
    }

    public static String getNoonBeginTime() {
        return readTime("C_D_N_C_B_T_N", "11:00");
    }

    public static boolean isMorningEnabled() {
        return !isWithinFirstDay() && PrefStore.getInstance().getBoolean("C_D_N_N_S_S", true);
    }

    public static int getNoonMinValue() {
        return PrefStore.getInstance().getInt("C_D_N_C_M_V", 200);
    }

    public static int getPushCountLimit() {
        return PrefStore.getInstance().getInt("C_D_N_L_B_P_C", 5);
    }

    public static int getPushIntervalDays() {
        return PrefStore.getInstance().getInt("C_D_N_P_I_D", 2);
    }

    // Stored values are encrypted and Base64-encoded; falls back to the default when nothing is stored.
    private static String readTime(String key, String defaultValue) {
        String empty = "";
        String value = SettingsManager.getInstance().getString(key, empty);
        // Only a non-empty stored string is decoded. If decryption gives an empty result the
        // default is used, and a null default becomes the empty string.
        if (value.length() > empty.length()) {
            value = TeaCrypto.decryptToString(Base64Util.decode(value));
        }
        return TextUtils.isEmpty(value) ? defaultValue == null ? empty : defaultValue : value;
    }

    // True for the first 24 hours after the "N_I_T" timestamp.
    private static boolean isWithinFirstDay() {
        // With no stored timestamp the subtraction starts from 0, so the difference is far above
        // 86400000 ms (24 hours) and the first day counts as over.
        return System.currentTimeMillis() - PrefStore.getInstance().getLong("N_I_T", 0L) < 86400000L;
    }

    public static boolean isInEveningRange() {
        return isNowInRange("C_D_N_B_R_T_N", "17:00", "C_D_N_B_S_T_N", "23:00");
    }

    public static boolean isInNoonRange() {
        return isNowInRange("C_D_N_C_R_T_N", "11:00", "C_D_N_C_S_T_N", "14:00");
    }

    public static String getMorningBeginTime() {
        return readTime("C_D_N_N_B_T_N", "07:30");
    }

    public static boolean isInMorningRange() {
        return isNowInRange("C_D_N_N_R_T_N", "07:30", "C_D_N_N_S_T_N", "10:00");
    }

    public static void saveTime(String key, String value) {
        String encoded = Base64Util.encode(TeaCrypto.encryptString(value));
        SettingsManager settings = SettingsManager.getInstance();
        // A null encoding is stored as the empty string, which readTime then treats as missing and
        // answers with the default.
        if (encoded == null) {
            encoded = "";
        }
        settings.putString(key, encoded);
    }

    // Compares the current "HH:mm" time against the stored begin and end times, both inclusive.
    private static boolean isNowInRange(String beginKey, String defaultBegin, String endKey, String defaultEnd) {
        if (!TextUtils.isEmpty(beginKey) && !TextUtils.isEmpty(endKey)) {
            String begin = readTime(beginKey, defaultBegin);
            String end = readTime(endKey, defaultEnd);
            String now = TimeUtils.formatTime(System.currentTimeMillis(), "HH:mm");
            // Plain string comparison works because "HH:mm" is zero-padded. At 12:30 with a window
            // of 11:00 to 14:00, "12:30" is at least "11:00" and at most "14:00", so it matches. A
            // window whose begin is later than its end, such as 22:00 to 06:00, matches no time.
            if (!TextUtils.isEmpty(begin) && !TextUtils.isEmpty(end) && !TextUtils.isEmpty(now) && now.compareTo(begin) >= 0 && now.compareTo(end) <= 0) {
                return true;
            }
        }
        return false;
    }
}
