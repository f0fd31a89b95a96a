package com.tencent.gallerymanager.notification.desktop.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Tells whether this app holds usage access (PACKAGE_USAGE_STATS, granted by the user in system
 * settings). Before API 21 there is no such permission, so it counts as granted.
 */
public class UsageAccessChecker {

    public static boolean isUsageAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
