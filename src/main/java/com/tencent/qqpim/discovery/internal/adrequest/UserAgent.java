/*
 * Caches a printable user agent string for ad requests. initUserAgent builds it once, and
 * getUserAgent returns null until that has happened. buildUserAgent prefers the WebView default on
 * API 17 and later and otherwise uses the http.agent system property. It escapes control and
 * non-ASCII characters, and returns an empty string if anything throws.
 */
package com.tencent.qqpim.discovery.internal.adrequest;

import android.os.Build;
import android.webkit.WebSettings;

import com.tencent.qqpim.discovery.DiscoverySdk;
import com.tencent.qqpim.discovery.Logger;

public class UserAgent {


	private static String userAgent = null;

	public static String getUserAgent() {
		return userAgent;

	}

	private static String buildUserAgent() {
		try {
			String userAgent = "";

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				try {
					userAgent = WebSettings.getDefaultUserAgent(DiscoverySdk.getInstance()
							.getContext());
				} catch (Exception e) {
					userAgent = System.getProperty("http.agent");
				}
			} else {
				userAgent = System.getProperty("http.agent");
			}

			// 将不可打印字符转义为\\uXXXX形式
			StringBuffer finalUserAgent = new StringBuffer();

			// A null http.agent value makes this call throw, and the outer catch turns that into
			// an empty result.
			int length = userAgent.length();
			for (int i = 0; i < length; i++) {
				char c = userAgent.charAt(i);
				if (c <= '\u001f' || c >= '\u007f') {
					finalUserAgent.append(String.format("\\u%04x", (int) c));
				} else {
					finalUserAgent.append(c);
				}
			}
			Logger.debug("ads_SDK",
					"getUserDefaultAgent : " + finalUserAgent.toString());

			return finalUserAgent.toString();
		} catch (Throwable e) {
			Logger.error("ads_SDK", "getUserAgent (Throwable)" + e.getMessage());
		}
		return "";
	}

	public static void initUserAgent() {
		if (null == userAgent) {
			userAgent = buildUserAgent();

			if (null == userAgent) {
				userAgent = "";
			}
		}
		Logger.debug("ads_SDK", "setDefaultUA : " + getUserAgent());
	}
}
