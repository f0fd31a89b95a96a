/*
 * Answers connectivity questions from the system ConnectivityManager and TelephonyManager. It
 * reports whether any network is connected, whether that network is Wi-Fi, its subtype name, a
 * numeric code for that subtype and a coarse mobile generation. isNetConnected is the one check
 * behind the isNetworkAvailable, isNetworkConnected and isConnected aliases, and isWifiConnected
 * goes through getNetType. Each call queries the system again; nothing is cached.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import common.foundation.platform.app.base.context.AppContextHolder;

public class NetworkUtils {
    public enum NetworkType2 {
        NONE,
        WIFI,
        MOBILE,
    }

    /**
     * Wi-Fi gives 1. Otherwise the active connection's subtype name is matched case-insensitively
     * against a fixed list, so "lte" gives 13. With no connection the subtype name is NONE, and
     * NONE or any unlisted name gives 0. Matches are exact, so checking LTE_CA before LTE does not
     * change the result.
     */
    public static int getNetworkTypeCode(Context context) {
        if (NetworkType2.WIFI == getNetType(context)) {
            return 1;
        }
        String typeName = getSubTypeName(context);
        if (typeName.equalsIgnoreCase("CDMA - eHRPD")) {
            return 4;
        }
        if (typeName.equalsIgnoreCase("CDMA - EvDo rev. A")) {
            return 6;
        }
        if (typeName.equalsIgnoreCase("CDMA - EvDo rev. B")) {
            return 5;
        }
        if (typeName.equalsIgnoreCase("GPRS")) {
            return 7;
        }
        if (typeName.equalsIgnoreCase("GSM")) {
            return 8;
        }
        if (typeName.equalsIgnoreCase("EDGE")) {
            return 9;
        }
        if (typeName.equalsIgnoreCase("HSPA")) {
            return 10;
        }
        if (typeName.equalsIgnoreCase("HSDPA")) {
            return 11;
        }
        if (typeName.equalsIgnoreCase("LTE_CA")) {
            return 12;
        }
        if (typeName.equalsIgnoreCase("LTE")) {
            return 13;
        }
        if (!typeName.equalsIgnoreCase("UNKNOWN")) {
        }
        return 0;
    }

    /**
     * TYPE_WIFI counts as WIFI. Any other connected type counts as MOBILE, and no
     * active connection counts as NONE.
     */
    public static NetworkType2 getNetType(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkType2 mNetType = NetworkType2.NONE;
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A network that exists but is not connected yet counts as NONE.
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                mNetType = NetworkType2.WIFI;
            } else {
                mNetType = NetworkType2.MOBILE;
            }
        }
        return mNetType;
    }

    public final static int getMobileNetworkGeneration() {
        // The ConnectivityManager is only checked for null; the generation comes entirely from
        // TelephonyManager.
        ConnectivityManager cm =
                (ConnectivityManager) AppContextHolder.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        TelephonyManager tm = (TelephonyManager) AppContextHolder.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return 0;
        }
        // Reads the cellular radio type whether or not mobile data is the active connection, so it
        // can report a generation while on Wi-Fi. It returns 1 for 2G-era types, 2 for 3G-era
        // types, 3 for LTE and IWLAN, -1 for unknown or unlisted types and 0 when a service is
        // unavailable.
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 2;

            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
                return 3;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return -1;
            default:
                return -1;
        }
    }

    public static String getSubTypeName(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Concatenating the enum gives its name, so a disconnected device reports NONE rather than
        // null.
        String subType = NetworkType2.NONE + "";
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            subType = mNetworkInfo.getSubtypeName();
        }
        return subType;
    }

    public static boolean isNetConnected(Context context) {
        // A null context is treated as offline instead of throwing; getNetType and getSubTypeName
        // have no such check.
        if (context == null) {
            return false;
        }
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean isNetConnected = false;
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            isNetConnected = true;
        }
        return isNetConnected;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetConnected(context);
    }

    public static boolean isNetworkAvailable() {
        // Uses the app-wide context held by AppContextHolder, for callers that have no context of
        // their own.
        return isNetConnected(AppContextHolder.appContext);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isNetConnected(context);
    }

    public static boolean isWifi(Context context) {
        // True only for TYPE_WIFI. Other non-mobile types such as Ethernet count as MOBILE in
        // getNetType and so give false here.
        return getNetType(context) == NetworkType2.WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

}
