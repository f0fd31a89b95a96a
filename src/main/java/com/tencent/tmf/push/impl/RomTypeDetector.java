/*
 * Identifies the device vendor from Build.BRAND, falling back to a MIUI system property for
 * Xiaomi. It returns one of the GlobalConstants channel ids, or 5 when the vendor is unknown. The
 * result is computed on the first request and cached, so later calls return it without reading
 * properties again.
 */
package com.tencent.tmf.push.impl;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 手机系统类型检测服务
 *
 */
public class RomTypeDetector {

    private AtomicInteger romTypeValue = null;
    /**
     * 0 means not yet computed; detectRomType returns only values 1 to 5, so once this is set it
     * is never recomputed.
     */
    private int cachedRomType = 0;

    public static RomTypeDetector getInstance() {
        return SingletonHolder.instance;
    }

    private RomTypeDetector() {
    }

    /**
     * @return 1:华为；2:小米；3:OPPO；4:VIVO；5:无法识别
     */
    private int detectRomType() {
        if (romTypeValue == null) {
            romTypeValue = new AtomicInteger();
            String brand = Build.BRAND;
            // Honor counts as Huawei, and OnePlus and realme count as OPPO, so they get those
            // vendors' clients.
            if ("huawei".equalsIgnoreCase(brand) || "honor".equalsIgnoreCase(brand)) {
                romTypeValue.set(GlobalConstants.TYPE_HUAWEI);
            } else if ("oppo".equalsIgnoreCase(brand) || "oneplus".equalsIgnoreCase(brand) || "realme".equalsIgnoreCase(brand)) {
                romTypeValue.set(GlobalConstants.TYPE_OPPO);
            } else if ("vivo".equalsIgnoreCase(brand)) {
                romTypeValue.set(GlobalConstants.TYPE_VIVO);
            } else if (isMiui()) {
                romTypeValue.set(GlobalConstants.TYPE_XIAOMI);
            } else {
                romTypeValue.set(5);
            }
        }
        return romTypeValue.get();
    }

    public int getRomType() {
        if (cachedRomType == 0) {
            cachedRomType = detectRomType();
        }
        return cachedRomType;
    }

    private static boolean isMiui() {
        String miuiVersionCodeStr = readSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miuiVersionCodeStr);
    }

    private static String readSystemProperty(String key) {
        String value = null;
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method metMethod = properties.getDeclaredMethod("get", String.class);
            // get is static, so invoke ignores the Class object passed as its receiver.
            Object resultObj = metMethod.invoke(properties, key);
            value = (String) resultObj;
            // A null or empty reflective result falls through to the shell command below.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Throwable t) {
        }
        value = null;
        BufferedReader bufferedReader = null;
        try {
            // The fallback runs getprop and takes the first line of its output; isMiui treats null
            // or empty output as not MIUI.
            Process exec = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(
                    new InputStreamReader(exec.getInputStream()), 1024);
            value = bufferedReader.readLine();
        } catch (IOException e) {
            value = null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    /**
     * The holder class defers creating the instance until the first getInstance call.
     */
    private static class SingletonHolder {
        private static RomTypeDetector instance = new RomTypeDetector();
    }
}
