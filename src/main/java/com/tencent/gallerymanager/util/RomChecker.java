/*
 * Static checks that identify the running device and its system build from system properties via
 * DeviceInfoUtil, Build fields, the model or brand from DeviceInfo2, or a settings value. Each
 * method reads its own source and keeps no state, so calls can be made in any order.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.lang.reflect.Method;

public class RomChecker {

    /**
     * Takes the text after the last underscore and parses it as a float, e.g. "X_3.1" gives 3.1;
     * with no underscore lastIndexOf gives -1, so the whole string is parsed. An empty property or
     * non-numeric text leaves 0.0.
     */
    public static float getEmuiVersion() {
        String property = DeviceInfoUtil.getSystemProperty("ro.build.version.emui");
        float version = 0.0F;
        if (!TextUtils.isEmpty(property)) {
            try {
                version = Float.valueOf(property.substring(property.lastIndexOf('_') + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Looks up a public no-argument method named hasSmartBar on Build by reflection and invokes it
     * with a null receiver; if the method is absent, not static or throws, the exception is
     * swallowed and false is returned.
     */
    public static boolean hasSmartBar() {
        try {
            Method m = Build.class.getMethod("hasSmartBar");
            return ((Boolean) m.invoke(null)).booleanValue();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True only when Build.MANUFACTURER equals the fixed name ignoring case; a value that merely
     * contains it does not match.
     */
    public static boolean isHuawei2() {
        String info = Build.MANUFACTURER;
        if (info == null) {
            return false;
        }

        String strInfo = "isHuawei() " + info;
        if (info.equalsIgnoreCase("huawei")) {
            return true;
        }
        return false;
    }

    /**
     * Reads navigationbar_is_min from the global settings table on API 21 and later, and from the
     * system table before that. A missing setting defaults to 0, so the bar is reported as shown;
     * any non-zero value reports it as hidden.
     */
    public static boolean isNavigationBarShown(Context context) {
        boolean isSmallNavigationBar = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            isSmallNavigationBar = (0 != (Settings.Global.getInt(context.getContentResolver(),
                    "navigationbar_is_min", 0)));
        else
            isSmallNavigationBar = (0 != (Settings.System.getInt(context.getContentResolver(),
                    "navigationbar_is_min", 0)));

        return !isSmallNavigationBar;
    }

    /**
     * Both the model and Build.FINGERPRINT must contain their fixed strings, compared by
     * lowercasing each side; a null model or fingerprint gives false.
     */
    public static boolean isHuaweiMT7() {
        String model = com.tencent.gallerymanager.util.DeviceInfo2.getModel();
        if (model == null) {
            return false;
        }
        if (model.toLowerCase().contains("HUAWEI MT7".toLowerCase())
                && Build.FINGERPRINT != null
                && Build.FINGERPRINT.toLowerCase().contains("Huawei/MT7".toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Substring match on the lowercased model, so extra text before or after the fixed string
     * still matches.
     */
    public static boolean isLonAl00Model() {
        String model = com.tencent.gallerymanager.util.DeviceInfo2.getModel();
        if (model == null) {
            return false;
        }
        if (model.toLowerCase().contains("LON-AL00".toLowerCase())) {
            return true;
        }
        return false;
    }

    public static boolean isMediaPadX1() {
        String model = com.tencent.gallerymanager.util.DeviceInfo2.getModel();
        if (model == null) {
            return false;
        }
        if (model.toLowerCase().contains("MediaPad X1".toLowerCase())) {
            return true;
        }
        return false;
    }

    public static boolean isVtrAl00() {
        String model = com.tencent.gallerymanager.util.DeviceInfo2.getModel();
        if (model == null) {
            return false;
        }
        if (model.toLowerCase().contains("VTR-AL00".toLowerCase())) {
            return true;
        }
        return false;
    }

    public static boolean isHuaweiP7() {
        String model = com.tencent.gallerymanager.util.DeviceInfo2.getModel();
        if (model == null) {
            return false;
        }
        if (model.toLowerCase().contains("HUAWEI P7".toLowerCase())
                && Build.FINGERPRINT != null
                && Build.FINGERPRINT.toLowerCase().contains("Huawei/P7".toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * True when any of the three properties is non-empty; reading stops at the first non-empty
     * one.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(DeviceInfoUtil.getSystemProperty("ro.miui.ui.version.code"))
                || !TextUtils.isEmpty(DeviceInfoUtil.getSystemProperty("ro.miui.ui.version.name"))
                || !TextUtils.isEmpty(DeviceInfoUtil.getSystemProperty("ro.miui.internal.storage"));
    }

    /**
     * Exact match ignoring case, so "V5" matches but "V5.1" does not; a null property gives false.
     */
    public static boolean isMiuiV5() {
        String uiVer = DeviceInfoUtil.getSystemProperty("ro.miui.ui.version.name");
        return uiVer != null && uiVer.equalsIgnoreCase("v5");
    }

    public static boolean isMiuiV6() {
        String uiVer = DeviceInfoUtil.getSystemProperty("ro.miui.ui.version.name");
        return uiVer != null && uiVer.equalsIgnoreCase("v6");
    }

    public static boolean isMiuiV7() {
        String uiVer = DeviceInfoUtil.getSystemProperty("ro.miui.ui.version.name");
        return uiVer != null && uiVer.equalsIgnoreCase("v7");
    }

    /**
     * Substring match on the lowercased brand, so any brand containing the fixed word matches.
     */
    public static boolean isMeizu() {
        String brand = com.tencent.gallerymanager.util.DeviceInfo2.getBrand();
        if (brand.toLowerCase().contains("meizu")) {
            return true;
        }
        return false;
    }

    public static boolean isOppo2() {
        String info = Build.MANUFACTURER;
        if (info == null) {
            return false;
        }

        String strInfo = "isOppo() " + info;
        if (info.equalsIgnoreCase("oppo")) {
            return true;
        }
        return false;
    }

    /**
     * Exact case-insensitive match on the brand rather than Build.MANUFACTURER; a null brand gives
     * false.
     */
    public static boolean isVivo() {
        String manufacturer = com.tencent.gallerymanager.util.DeviceInfo2.getBrand();
        return manufacturer != null && manufacturer.equalsIgnoreCase("vivo");
    }
}
