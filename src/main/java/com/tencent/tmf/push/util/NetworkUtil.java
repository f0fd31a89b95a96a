package com.tencent.tmf.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmf.push.impl.GlobalConstants;

/**
 * Network helpers.
 */
public class NetworkUtil {

	/**
	 * Whether an active network exists.
	 */
	public static boolean isNetworkAvailable() {
		return getNetworkInfo() != null;
	}

	/**
	 * The active network info, or null if none or on failure.
	 */
	public static NetworkInfo getNetworkInfo() {
		NetworkInfo info = null;
		// A null sAppContext, a missing service or any other failure all yield null, which
		// isNetworkAvailable reports as no network.
		try {
			Context context = GlobalConstants.sAppContext;
			info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
		} catch (Throwable e) {
		}
		return info;
	}
}
