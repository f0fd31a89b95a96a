/*
 * Answers connectivity questions through the application context in AppContextHolder. It reports
 * the network kind (none, Wi-Fi, or mobile with or without a proxy), the Wi-Fi or access point
 * name, the proxy host and port, and whether the device or the app's target SDK is old. Proxy
 * settings come from the http.proxy system properties from Ice Cream Sandwich on, and from
 * android.net.Proxy on older devices.
 */
package network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;

import app.storage.DeviceInfo2;
import common.foundation.platform.app.base.context.AppContextHolder;
import network.model.NetworkType2;

public class NetworkUtils {
	
	/**
	 * Holds the app's targetSdkVersion once it is read; 0 means it has not been read yet.
	 */
	private static int cachedTargetSdk = 0;

	public static boolean isLegacyApi() {

        // A device below API 11 is always legacy; otherwise the app's target decides, e.g. target
        // 9 gives true and target 21 gives false.
        if (DeviceInfo2.getSdkVersion() < 11) {
            return true; //3.0以下肯定返回true
        } else {
        	if(cachedTargetSdk < 1){
        		cachedTargetSdk = AppContextHolder.context.getApplicationInfo().targetSdkVersion;
        	}
        	if(cachedTargetSdk < 10)
        	{
        		return true;
        	}
        }
        
        return false;
    }
	
	public static String getApnExtraInfo() 
	{
		NetworkInfo localNetworkInfo;
		try {
			// Only a NullPointerException is caught here; other exceptions propagate to the
			// caller.
			localNetworkInfo = ((ConnectivityManager)AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		} catch (NullPointerException npe) {
			String str = (" getActiveNetworkInfo NullPointerException--- \n" + npe.getMessage());
			localNetworkInfo = null;
		}
		String 	targetName="";

		if (localNetworkInfo != null) 
		{
			if (localNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
			{
				// On Wi-Fi the SSID is used; on other networks the NetworkInfo extra info string
				// is used.
				targetName = WifiUtils.getWifiSsid();
			} else 
			{
				targetName = localNetworkInfo.getExtraInfo();
			}
			// A null name becomes "", which is also the result when there is no active network.
			if (targetName == null) {
				targetName = "";
			}
		}
		return targetName;
	}
	
	/**
	 * 获取当前网络连接类型（WIFI及手机网络）, 及代理
	 * 
	 * @return
	 */
	public static NetworkType2 getNetworkType() 
	{	
		ConnectivityManager cm;
		NetworkInfo info = null;
		boolean available;
		try 
		{
			cm = (ConnectivityManager) AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cm.getActiveNetworkInfo();
			// Only a connected active network counts; any exception during the lookup also returns
			// CT_NONE.
			available = (info != null && info.isConnected()); // 是否有网络
			if(!available)
			{
				return NetworkType2.CT_NONE;
			}	
		} catch (Exception e) 
		{		
			e.printStackTrace();
			return NetworkType2.CT_NONE;
		}
		if(info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return NetworkType2.CT_WIFI;	
		}
		if(info.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			
			String host = getProxyHost();
			// A mobile network counts as WAP only when both the proxy host and the proxy port are
			// set; e.g. a host with port -1 gives CT_GPRS_NET.
			if(host!=null && host.length()>0 && getProxyPort()>0)
			{
				return NetworkType2.CT_GPRS_WAP;
			}else
			{
				return NetworkType2.CT_GPRS_NET;
			}			
		}
		// Connected networks that are neither Wi-Fi nor mobile are also reported as CT_GPRS_NET.
		return NetworkType2.CT_GPRS_NET;	
	}
	
	public static  String getProxyHost()
	{
		if(isIcsOrLater())
		{												
			return System.getProperty("http.proxyHost");
		}else
		{
			return Proxy.getHost(AppContextHolder.context);
		}
	}
	
	public static  int getProxyPort()
	{
		if(isIcsOrLater())
		{					
			try {
				// A missing property makes parseInt(null) throw NumberFormatException, so having
				// no proxy gives -1.
				return  Integer.parseInt(System.getProperty("http.proxyPort"));
			} catch (NumberFormatException e) {
				return  -1;
			}						
		}else
		{
			return Proxy.getPort(AppContextHolder.context);	
		}
	}
	
	public static boolean isIcsOrLater()
	{
		// Reads SDK_INT directly, unlike DeviceInfo2.isIcsOrLater, which parses the string SDK
		// field.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
