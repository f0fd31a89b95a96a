/*
 * Wi-Fi queries through the application context: connection state, SSID, and a signal level
 * bucketed from RSSI. getWifiSignalLevel checks isWifiConnected before it reads any signal data.
 */
package network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import common.foundation.platform.app.base.context.AppContextHolder;

public class WifiUtils {

	public static int getWifiSignalLevel(int levels) {

		// -1 means Wi-Fi is not connected; level 0 also covers a missing WifiManager or missing
		// connection info.
		if(!WifiUtils.isWifiConnected())
			return -1;

		WifiManager wifiManager=(WifiManager)AppContextHolder.context.getSystemService("wifi");
		int level=0;
		if( wifiManager != null) {

			// calculateSignalLevel maps RSSI into 0..levels-1; e.g. with levels 5, the strongest
			// signal gives 4.
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			if(wifiinfo != null)
				level=WifiManager.calculateSignalLevel(wifiinfo.getRssi(),levels);
		}
		return level;		
	}

	public static String getWifiSsid() {

		WifiManager wifiManager=(WifiManager)AppContextHolder.context.getSystemService("wifi");
		// Gives "" when the manager or the connection info is missing.
		String ssid="";
		if( wifiManager != null) {

			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			if(wifiinfo != null)
				ssid=wifiinfo.getSSID();
		}
		return ssid;	
	}

	/**
	 * 是否有WIFI网络信息
	 */
	public static boolean isWifiConnected() {

		NetworkInfo info = null;
		try {
			// Asks for the Wi-Fi network specifically rather than the active one, so Wi-Fi can
			// count as connected while another network is active.
			info = ((ConnectivityManager)AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		} catch (NullPointerException npe) {
			String str = (" getActiveNetworkInfo NullPointerException--- \n" + npe.getMessage());
			info = null;
		}

		// Requires Wi-Fi network info to exist with the Wi-Fi type and be connected; an NPE during lookup
		// gives false.
		if((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI) && info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
}
