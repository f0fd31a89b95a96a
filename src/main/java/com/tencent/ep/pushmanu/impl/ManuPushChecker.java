/*
 * Works out which vendor push service fits the device, from Build.BRAND or, when no listed brand
 * matches, from a system property. getPushManu is the entry point. It computes the type once
 * through checkManuEnable and caches it in the single instance that Holder keeps.
 */
package com.tencent.ep.pushmanu.impl;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class ManuPushChecker {

    private static final String TAG = "PushManu_Checker";

    public static final int PUSH_NONE = 0;
    public static final int PUSH_HW = 1;
    public static final int PUSH_MI = 2;
    public static final int PUSH_OPPO = 3;
    public static final int PUSH_VIVO = 4;
    public static final int PUSH_OTHER = 5;

    private AtomicInteger mManuType = null;
    private int pushManu;

    /**
     * Brands are compared ignoring case. Two names map to PUSH_HW, three to PUSH_OPPO and one to
     * PUSH_VIVO. Any other brand becomes PUSH_MI if isMiui finds a non-empty property, and
     * PUSH_OTHER if not. The result is stored once in mManuType and reused after that.
     */
    private int checkManuEnable() {
        if (mManuType == null) {
            mManuType = new AtomicInteger();
            String brand = Build.BRAND;
            if ("huawei".equalsIgnoreCase(brand) || "honor".equalsIgnoreCase(brand)) {
                mManuType.set(PUSH_HW);
            } else if ("oppo".equalsIgnoreCase(brand) || "oneplus".equalsIgnoreCase(brand)
                    || "realme".equalsIgnoreCase(brand)) {
                mManuType.set(PUSH_OPPO);
            } else if ("vivo".equalsIgnoreCase(brand)) {
                mManuType.set(PUSH_VIVO);
            } else {
                mManuType.set(isMiui() ? PUSH_MI : PUSH_OTHER);
            }
        }

        return mManuType.get();
    }

    public static ManuPushChecker getInstance() {
        return Holder.INSTANCE;
    }

    private static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * First calls the hidden SystemProperties.get through reflection; it is static, so the
     * receiver passed to invoke is ignored. Any Throwable or an empty value falls through to
     * running getprop and returning its first output line. An IOException there gives null, and
     * the reader is closed in every case.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            line = (String) get.invoke(c, propName);
            if (!TextUtils.isEmpty(line)) {
                return line;
            }
        } catch (Throwable ex) {
        }
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            return line;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * checkManuEnable never returns PUSH_NONE, so the value is computed only on the first call.
     */
    public int getPushManu() {
        if (pushManu == PUSH_NONE) {
            pushManu = checkManuEnable();
        }
        return pushManu;
    }

    private ManuPushChecker() {
    }

    private static class Holder {

        private static ManuPushChecker INSTANCE = new ManuPushChecker();
    }

}
