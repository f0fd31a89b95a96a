/*
 * Classifies the current connection as a small integer: 0 for no network or an unknown type, and 1
 * for Wi-Fi. Other networks are classified by their telephony network type, where the mapping
 * marks 2, 3 and 5 as 2g, 3g and 4g.
 */
package app.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkTypeUtil {

	public static int getNetworkClass(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives 0, the same as having no network.
		if (cm == null) return 0;
		
		NetworkInfo info;
		try {
			// Any exception from the lookup is treated as no network.
			info = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			info = null;
		}
		
		if (info == null) return 0;
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		
		// Every active network that is not Wi-Fi is classified by the telephony type, not only
		// mobile ones.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) return 0;
		
		int networkType = tm.getNetworkType();
		return mapNetworkType(networkType);
	}
	
	private static int mapNetworkType(int networktype) {
		// For example, LTE gives 5, HSPA gives 3 and EDGE gives 2; types not listed here fall to
		// the default 0, the same value as no network.
		switch (networktype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return 2; // 2g
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return 3; // 3g
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return 3; // 3g
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return 2; // 2g
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return 3; // 3g
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 5; //4g
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return 3; 
		default:
			return 0; // 没网路
		}
	}
}
