/*
 * Reads the Wi-Fi IPv4 address as dotted text and maps the app's network class to a small type
 * code, both through the application context held in AppContextHolder.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.storage.NetworkTypeUtil;

public class NetworkInfo2 {
  public static String getWifiIpAddress() {
    WifiManager wifiManager =
        (WifiManager) AppContextHolder.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wifiManager != null && wifiManager.isWifiEnabled()) {
      WifiInfo wifiInf = null;
      try {
        wifiInf = wifiManager.getConnectionInfo();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // An empty string means Wi-Fi is off or unavailable; null means the connection info could
      // not be read.
      return wifiInf == null ? null : formatIpv4(wifiInf.getIpAddress());
    }
    return "";
  }

  public static String formatIpv4(int ipInt) {
    StringBuilder sb = new StringBuilder();
    sb.append(ipInt & 0xFF)
        .append(".")
        .append((ipInt >> 8) & 0xFF)
        .append(".")
        .append((ipInt >> 16) & 0xFF)
        .append(".")
        .append((ipInt >> 24) & 0xFF);
    return sb.toString();
  }

  public static int getNetworkType() {
    // Class 1 maps to 2, classes 2 and 3 map to 5, and anything else maps to 0.
    switch (NetworkTypeUtil.getNetworkClass(AppContextHolder.context)) {
      case 1:
        return 2;
      case 2:
      case 3:
        return 5;
    }
    return 0;
  }
}
