/*
 * Reads the current Wi-Fi signal and returns it as a level from 0 to 99, or -1 when no connection
 * details can be read. A lazily created singleton exposes getSignalStrength, which calls
 * readSignalStrength. That method asks WifiManager for the connection info and passes the RSSI to
 * scaleRssi.
 */
package com.tencent.gallerymanager.transmitcore.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wifi协助类
 */

public class WifiSignalHelper {

    /**
     * volatile lets the double-checked creation in getInstance hand a fully built instance to
     * other threads.
     */
    private static volatile WifiSignalHelper instance;

    /**
     * 单例模式
     */
    public static WifiSignalHelper getInstance() {
        if (instance == null) {
            synchronized (WifiSignalHelper.class) {
                if (instance == null) {
                    instance = new WifiSignalHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 读取Wifi信号强度
     *
     * @param context 上下文
     * @return 信号等级，失败时为 -1
     */
    private int readSignalStrength(Context context) {

        int strength = -1;

        try {

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (null == wifiInfo) {
                    return strength;
                }

                String bss = wifiInfo.getBSSID();
                // A null BSSID means no network is associated, so -1 is returned instead of
                // scaling the RSSI.
                if (null == bss) {
                    return strength;
                }

                strength = scaleRssi(wifiInfo.getRssi(), 100);

                String sMsg = " strength = " + strength;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strength;

    }

    /**
     * 获取当前wifi信号强度
     *
     * @param context 上下文
     * @return 信号等级，失败时为 -1
     */
    public int getSignalStrength(Context context) {
        int value = readSignalStrength(context);
        if (value != -1) {
            return value;
        }
        return -1;
    }

    // 将 RSSI 线性映射到 0 ~ maxLevel-1
    private int scaleRssi(int rssi, int maxLevel) {

        int result = 0;
        if (rssi <= -100) {
            result = 0;
        } else if (rssi >= -55) {
            result = maxLevel - 1;
        } else {
            float fLevel;
            float fMinRssi = -100;
            float fMaxRssi = -55;

            // Maps -100 to -55 dBm linearly onto 0 to maxLevel-1, and the cast truncates. For
            // example, RSSI -77 with maxLevel 100 gives 23 * 99 / 45 = 50.6, so the level is 50.
            fLevel = (rssi - fMinRssi) * (maxLevel - 1) / (fMaxRssi - fMinRssi);
            result = (int) fLevel;

        }

        return result;

    }


}
