// Stand-in for the splash SDK's network helper (com.tencent.ep.splashAD.inner.WifiUtil).
package com.tencent.ep.splashAD.inner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

public class WifiUtil {
    public static boolean isWifiNetwork() {
        Context context = AppContextHolder.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
