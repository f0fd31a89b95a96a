/*
 * Gives device identifiers (IMEI, IMSI, phone number, model, brand) only after the user has
 * accepted the privacy dialog, and returns fixed placeholder strings or empty values before that
 * or without permission 1. IMEI, IMSI, phone number and model each use two cache layers: a
 * volatile static field for the process, and a value plus read-time pair in PrefStore. The
 * telephony service is normally read again only when isTimeOut finds the stored read time more
 * than 24 hours old. hasAgreed latches consent in an AtomicBoolean that setAgreed also writes, and
 * setAgreed then pushes IMEI and model to CrashReporter.
 */
package com.tencent.gallerymanager.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.lib.crash.report.CrashReporter;
import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.permission.PermissionManager;
import com.tencent.gallerymanager.prefs.PrefStore;

import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceInfo2 {

    /**
     * Process-level IMEI copy. imeiTimestamp holds the time it was read or loaded, and together
     * they let obtainImei reuse a placeholder result for 24 hours instead of reading again.
     */
    private volatile static String cachedImei = "";
    private volatile static long imeiTimestamp;

    private volatile static String cachedModel = "";

    /**
     * Consent latch: once set true by hasAgreed or setAgreed it short-circuits hasAgreed, and only
     * setAgreed(false) clears it.
     */
    private volatile static AtomicBoolean privacyAgreed = new AtomicBoolean(false);
    private volatile static String brand = "";

    private volatile static String imsi = "";
    private volatile static String phoneNumber = "";

    /**
     * Memoizes Build.BRAND without any consent check; if BRAND is empty the field stays empty and
     * Build is read again on each call.
     */
    public static String getBrand() {
        if (!TextUtils.isEmpty(brand)) {
            return brand;
        }
        brand = android.os.Build.BRAND;
        return brand;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /** The name shown for this phone: its model. */
    public static String getDeviceName() {
        return getModel();
    }

    /**
     * Without consent the all-zero 14-digit placeholder comes back, and without permission 1 the
     * one ending in 2, before any cache or telephony access.
     */
    @SuppressLint("HardwareIds")
    public static String getImei(Context context) {
        if (!hasAgreed()) {
            return "00000000000000";
        }
        if (!PermissionManager.hasPermission(context, 1)) {
            return "00000000000002";
        }
        return obtainImei(context);

    }

    /**
     * Resolution order: a valid in-memory IMEI; then a placeholder (ending 1 or 2) read less than
     * 24 hours ago; then the PrefStore copy if it is not empty-like and its read time is fresh;
     * otherwise a new TelephonyManager read. The starting field value "" is neither valid nor a
     * placeholder, so the first call always reaches PrefStore.
     */
    private static String obtainImei(Context context) {
        if (isValidImei(cachedImei)) {
            return cachedImei;
        }

        long currentTime = System.currentTimeMillis();
        // Reusing a placeholder for a day keeps a failed or refused read from being retried on
        // every call.
        if (isPlaceholderImei(cachedImei) && !isTimeOut(currentTime, imeiTimestamp)) {
            return cachedImei;
        }

        try {
            String cacheImei = PrefStore.getInstance().getString("OT_I_M_V2", "");
            long lastObtainTime = PrefStore.getInstance().getLong("OT_I_L_T2", 0);
            // On first run the stored time defaults to 0, so currentTime - 0 exceeds 86,400,000 ms
            // and a fresh read is made.
            if (isEmptyImei(cacheImei) || isTimeOut(currentTime, lastObtainTime)) {
                String realImei = readImei(context);
                cachedImei = realImei;
                imeiTimestamp = currentTime;

                // Every valid IMEI is also non-empty here, so the new value is persisted when it
                // differs from the stored one and is not one of isEmptyImei's forms; a 14-digit
                // placeholder can therefore be stored.
                if (!TextUtils.equals(realImei, cacheImei) && (isValidImei(realImei) || !isEmptyImei(realImei))) {
                    PrefStore.getInstance().putStringValue("OT_I_M_V2", realImei);
                }

                // The read time is stamped even when the value was not written, so an unchanged or
                // empty result is not re-read for 24 hours.
                PrefStore.getInstance().putLongValue("OT_I_L_T2", currentTime);
            } else {
                cachedImei = cacheImei;
                imeiTimestamp = lastObtainTime;
            }
        } catch (Throwable e) {
            e.getMessage();
            // If PrefStore throws, the telephony service is read directly unless memory already
            // holds a valid IMEI.
            if (!isValidImei(cachedImei)) {
                cachedImei = readImei(context);
                imeiTimestamp = currentTime;
            }
        }

        return cachedImei;
    }

    /**
     * Uses the same consent and permission gates as getImei, then returns a non-empty in-memory
     * value if there is one. Within 24 hours of the last read a stored non-empty IMSI is adopted;
     * if the stored one is empty, the field, already empty at that point, is returned as "".
     */
    public static String getImsi(Context context) {
        if (!hasAgreed()) {
            return "00000000000000";
        }
        if (!PermissionManager.hasPermission(context, 1)) {
            return "00000000000002";
        }

        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        String cacheImsi = PrefStore.getInstance().getString("OT_IS_V", "");
        long lastObtainTime = PrefStore.getInstance().getLong("OT_IS_L_T", 0);
        long currentTime = System.currentTimeMillis();
        // After the window, a fresh read replaces memory and is persisted only if it is non-empty
        // and changed; the read time is always stamped.
        if (isTimeOut(currentTime, lastObtainTime)) {
            String realImsi = readImsi(context);
            imsi = realImsi;
            if (!TextUtils.isEmpty(realImsi) && !TextUtils.equals(realImsi, cacheImsi)) {
                PrefStore.getInstance().putStringValue("OT_IS_V", realImsi);
            }
            PrefStore.getInstance().putLongValue("OT_IS_L_T", currentTime);
        } else {
            if (!TextUtils.isEmpty(cacheImsi)) {
                imsi = cacheImsi;
            }
            return imsi;
        }

        return imsi;
    }

    /**
     * Before consent it returns "UNKNOWN" and caches nothing, so the real model appears once
     * hasAgreed turns true. Build.MODEL is re-read when the stored read time is older than 24
     * hours or the stored model is empty; otherwise the stored model fills the field for the rest
     * of the process.
     */
    public static String getModel() {
        if (!hasAgreed()) {
            return "UNKNOWN";
        }

        if (!TextUtils.isEmpty(cachedModel)) {
            return cachedModel;
        }

        long lastObtainTime = PrefStore.getInstance().getLong("OT_ME_L_T", 0);
        long currentTime = System.currentTimeMillis();
        String modelSp = PrefStore.getInstance().getString("OT_ME_V", "");
        if (isTimeOut(currentTime, lastObtainTime) || TextUtils.isEmpty(modelSp)) {
            String model = android.os.Build.MODEL;
            cachedModel = model;
            if (!TextUtils.isEmpty(model) && !TextUtils.equals(model, modelSp)) {
                PrefStore.getInstance().putStringValue("OT_ME_V", model);
            }
            PrefStore.getInstance().putLongValue("OT_ME_L_T", currentTime);
        } else {
            cachedModel = modelSp;
            return cachedModel;
        }

        return cachedModel;
    }

    /**
     * Failing consent or permission 1 returns whatever the field holds, which is "" until a read
     * has succeeded; otherwise it follows the getImsi pattern with its own PrefStore keys.
     */
    public static String getPhoneNumber(Context context) {
        if (!hasAgreed()) {
            return phoneNumber;
        }
        if (!PermissionManager.hasPermission(context, 1)) {
            return phoneNumber;
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }

        String cachePhoneNumber = PrefStore.getInstance().getString("OT_P_N_V", "");
        long lastObtainTime = PrefStore.getInstance().getLong("OT_P_N_L_T", 0);
        long currentTime = System.currentTimeMillis();
        if (isTimeOut(currentTime, lastObtainTime)) {
            String realPhoneNumber = readPhoneNumber(context);
            phoneNumber = realPhoneNumber;
            if (!TextUtils.isEmpty(realPhoneNumber) && !TextUtils.equals(realPhoneNumber, cachePhoneNumber)) {
                PrefStore.getInstance().putStringValue("OT_P_N_V", realPhoneNumber);
            }
            PrefStore.getInstance().putLongValue("OT_P_N_L_T", currentTime);
        } else {
            if (!TextUtils.isEmpty(cachePhoneNumber)) {
                phoneNumber = cachePhoneNumber;
            }
            return phoneNumber;
        }

        return phoneNumber;
    }

    /**
     * Three fallbacks: the initial 14-digit value ending 1 survives a non-security exception, a
     * SecurityException gives the one ending 2, and a null subscriber id gives all zeros.
     */
    private static String readImsi(Context context) {
        String imsi = "00000000000001";
        try {
            TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = mTm.getSubscriberId();
        } catch (SecurityException e) {
            imsi = "00000000000002";
        } catch (Exception e) {
        }

        return imsi != null ? imsi : "00000000000000";
    }

    /**
     * Mirrors readImsi using getDeviceId, but after SecurityException it catches any Throwable.
     */
    private static String readImei(Context context) {
        String imei = "00000000000001";
        try {
            TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = mTm.getDeviceId();
        } catch (SecurityException e) {
            imei = "00000000000002";
        } catch (Throwable e) {
        }
        return imei != null ? imei : "00000000000000";
    }

    /**
     * Ignores the passed context and uses the application context from AppContextHolder; any
     * Throwable yields "", while a null line number is returned as null.
     */
    private static String readPhoneNumber(Context context) {
        try {
            TelephonyManager phoneMgr = (TelephonyManager)
                    AppContextHolder.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            return phoneMgr.getLine1Number();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Matches only the two 14-digit read-failure values, which obtainImei keeps for 24 hours
     * rather than re-reading.
     */
    private static boolean isPlaceholderImei(String imei) {
        return TextUtils.equals(imei, "00000000000001")
                || TextUtils.equals(imei, "00000000000002");
    }

    /**
     * Rejects empty input, the three 14-digit placeholders and four 15-digit zero-led values;
     * anything else, of any length, counts as valid.
     */
    public static boolean isValidImei(String imei) {
        return !TextUtils.isEmpty(imei)
                && !TextUtils.equals(imei, "00000000000000")
                && !TextUtils.equals(imei, "00000000000001")
                && !TextUtils.equals(imei, "00000000000002")
                && !TextUtils.equals(imei, "000000000000000")
                && !TextUtils.equals(imei, "000000000000001")
                && !TextUtils.equals(imei, "000000000000002")
                && !TextUtils.equals(imei, "000000000000003");
    }

    /**
     * Narrower than the negation of isValidImei: the 14-digit placeholders are not empty here, so
     * a stored placeholder is reused from PrefStore until it times out.
     */
    private static boolean isEmptyImei(String imei) {
        return TextUtils.isEmpty(imei)
                || TextUtils.equals(imei, "000000000000000")
                || TextUtils.equals(imei, "000000000000001")
                || TextUtils.equals(imei, "000000000000002")
                || TextUtils.equals(imei, "000000000000003");
    }

    /**
     * 24小时
     */
    public static boolean isTimeOut(long currentTime, long lastSaveTime) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening.
        long timeoutDistance = 24 * 60 * 60 * 1000;
        long subTime = currentTime - lastSaveTime;
        // A negative gap, as when the clock moves back, also counts as timed out so the value is
        // refreshed; a gap of exactly 86,400,000 ms is still fresh.
        if (subTime < 0 || subTime > timeoutDistance) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 首屏是否展示过隐私弹窗
     */
    public static final boolean hasAgreed() {
        // Consent counts if any of three PrefStore flags allows it: the agree flag, the
        // dialog-shown flag, or the older need-show flag being false. While the latch is false the
        // flags are re-read on every call, and a PrefStore failure leaves the latch false.
        if (privacyAgreed.get()) {
            return true;
        }
        boolean agree = false;
        boolean hasShow = false;
        boolean oldNeedShow = true;
        try {
            agree = PrefStore.getInstance().getBoolean("U_P_D_C_Y", false);
            hasShow = PrefStore.getInstance().getBoolean("U_P_D_H_S", false);
            oldNeedShow = PrefStore.getInstance().getBoolean("P_N_S", true);
            if (agree || hasShow || !oldNeedShow) {
                privacyAgreed.set(true);
            }
        } catch (Throwable e) {
            e.getMessage();
        }

        return privacyAgreed.get();
    }


    /**
     * Writes the agree flag and the latch, setting the latch before getImei and getModel so their
     * consent checks pass. setAgreed(false) clears the latch, but hasAgreed can set it again if
     * the dialog-shown flag is true or the need-show flag is false. CrashReporter failures are
     * printed and ignored.
     */
    public static void setAgreed(boolean agree) {
        PrefStore.getInstance().putBooleanValue("U_P_D_C_Y", agree);
        privacyAgreed.set(agree);
        if (privacyAgreed.get()) {
            try {
                CrashReporter.setImei(AppManager.getInstance().application, getImei(AppManager.getInstance().application));
                CrashReporter.setModel(AppManager.getInstance().application, getModel());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
