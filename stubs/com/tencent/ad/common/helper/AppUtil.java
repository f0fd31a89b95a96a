// Stand-in for the ad SDK's com.tencent.ad.common.helper.AppUtil.
package com.tencent.ad.common.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtil {
    private AppUtil() {}

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The stand-in opens no deep links; the caller's click handler takes the click. */
    public static boolean tryOpenDeepLink(String deepLink, com.tencent.qqpim.discovery.AdEventHandler handler,
            com.tencent.qqpim.discovery.AdDisplayModel model) {
        return false;
    }
}
