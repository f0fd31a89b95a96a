package com.tencent.gallerymanager.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import com.tencent.gallerymanager.prefs.PrefStore;

import java.io.IOException;

/**
 * AI switches kept in PrefStore (the AI smart-classification switch, face-upload consent and
 * whether an AI portrait was ever started), and the privacy-gated device reads ReplaceConfig
 * routes sensitive system calls to. Device identifiers come from DeviceInfo2, which returns
 * placeholders until the user has agreed to the privacy policy; the network and package reads
 * are likewise empty or refused before that agreement.
 */
public class PicAiConfig {

    private static final String KEY_ENABLED = "PIC_AI_ENABLED";
    private static final String KEY_FACE_AGREED = "PIC_AI_FACE_AGREED";
    private static final String KEY_CREATE_STARTED = "PIC_AI_CREATE_STARTED";

    /**
     * The AI smart-classification switch on the permission settings page; on by default.
     */
    public static boolean isEnabled() {
        return PrefStore.getInstance().getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        PrefStore.getInstance().putBoolean(KEY_ENABLED, enabled);
    }

    /**
     * Whether the user agreed to have face photos recognised and uploaded for AI portraits.
     */
    public static boolean isFaceAgreed() {
        return PrefStore.getInstance().getBoolean(KEY_FACE_AGREED, false);
    }

    public static void setFaceAgreed(boolean agreed) {
        PrefStore.getInstance().putBoolean(KEY_FACE_AGREED, agreed);
    }

    public static void setCreateStarted(boolean started) {
        PrefStore.getInstance().putBoolean(KEY_CREATE_STARTED, started);
    }

    public static String getModel() {
        return DeviceInfo2.getModel();
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo2.getImei(context);
    }

    public static String getImsi(Context context) {
        return DeviceInfo2.getImsi(context);
    }

    public static String getPhoneNumber(Context context) {
        return DeviceInfo2.getPhoneNumber(context);
    }

    public static String getBssid(WifiInfo wifiInfo) {
        if (wifiInfo == null || !DeviceInfo2.hasAgreed()) {
            return "";
        }
        return wifiInfo.getBSSID();
    }

    public static String getSsid(WifiInfo wifiInfo) {
        if (wifiInfo == null || !DeviceInfo2.hasAgreed()) {
            return "";
        }
        return wifiInfo.getSSID();
    }

    public static String getExtraInfo(NetworkInfo networkInfo) {
        if (networkInfo == null || !DeviceInfo2.hasAgreed()) {
            return "";
        }
        return networkInfo.getExtraInfo();
    }

    public static Process exec(Runtime runtime, String[] cmd) throws IOException {
        return runtime.exec(cmd);
    }

    /**
     * Looking up other apps' package info is allowed only after the privacy agreement.
     */
    public static boolean isPackageInfoAllowed() {
        return DeviceInfo2.hasAgreed();
    }
}
