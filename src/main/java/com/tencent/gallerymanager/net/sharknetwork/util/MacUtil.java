package com.tencent.gallerymanager.net.sharknetwork.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.util.DeviceInfo2;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi MAC address for the network layer. Before the privacy agreement, and whenever it cannot be
 * read, the address is the empty string.
 */
public class MacUtil {

    private static volatile String cachedMac;

    public static String getMacAddress(Context context) {
        if (!DeviceInfo2.hasAgreed()) {
            return "";
        }
        if (!TextUtils.isEmpty(cachedMac)) {
            return cachedMac;
        }
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] bytes = ni.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                cachedMac = sb.toString();
                return cachedMac;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "aa:bb:cc:dd:ee:ff" to its six bytes. An empty or malformed address gives null.
     */
    public static byte[] macToBytes(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        String[] parts = mac.split(":");
        byte[] bytes = new byte[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                bytes[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }
}
