/*
 * Produces an MD5 hash of the device MAC address, taken from the plugin's remote device info or
 * read locally, with the local method chosen by API level. getEncodedId gets the raw value from
 * the base class's readRawId, which calls loadRawId. Before hashing, colons are stripped and
 * letters uppercased, so "aa:bb" and "AABB" hash alike.
 */
package com.qq.e.comm.plugin.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.qq.e.comm.plugin.PluginHolder;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.Md5Util;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MacAddressReader extends DeviceInfoReader {

    @Override
    protected String loadRawId(Context context) {
        String macAddress = null;
        // An exception from either source is logged and leaves macAddress null, so getEncodedId
        // returns null.
        try {
            if (useRemoteData()) {
                macAddress = PluginHolder.getInstance().getDeviceInfo().optString("macAddress");
            } else {
                macAddress = readMacAddress(context);
            }
        } catch (Exception e) {
            GDTLogger.d("MACReader Exception:" + e.getMessage());
        }

        return macAddress;
    }

    private String readMacAddress(Context context) {
        // From API 29 an empty string is returned, which getEncodedId maps to null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // API 23以前
            return readWifiMac(context);
        } else { // API 23以上
            return readHardwareMac();
        }
    }

    private String readWifiMac(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        // A missing WifiManager or connection info gives the fixed fallback address rather than
        // null, so a value is still hashed.
        String macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : "02:00:00:00:00:00";
        GDTLogger.d("macAddress: from wifi ==" + macAddress);
        return macAddress;
    }

    private static String readHardwareMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is used; if there is none, the loop ends and the
                // fallback is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "02:00:00:00:00:00";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon; a negative byte
                    // prints unsigned, so -1 gives "FF:".
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    // Drops the trailing colon; an empty address array skips this and returns "",
                    // which later encodes to null.
                    res1.deleteCharAt(res1.length() - 1);
                }
                GDTLogger.d("macAddress: from hardware ==" + res1.toString());
                return res1.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    @Override
    public String getEncodedId(Context context) {
        String rawMac = readRawId(context);
        // The fallback address is not empty, so it is hashed like a real address.
        return TextUtils.isEmpty(rawMac) ? null : Md5Util.encode(rawMac.replaceAll(":", "").toUpperCase());
    }
}
