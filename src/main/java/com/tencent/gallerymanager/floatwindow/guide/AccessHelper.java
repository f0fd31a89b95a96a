/*
 * Works out whether the app may draw a floating window as a three-way result, and reduces it to a
 * yes/no for callers. From KitKat on it asks the app-ops service by reflection. Below KitKat only
 * MIUI is checked, through a bit in the app's ApplicationInfo flags, and any other older system
 * gives -1.
 */
package com.tencent.gallerymanager.floatwindow.guide;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.util.RomChecker;
import com.tencent.gallerymanager.util.LogUtil;

public class AccessHelper {
    /**
     * Returns 1 if the floating window is allowed, 0 if it is denied and -1 if the state could not be read.
     */
    public static int getFloatWindowState2() {
        final int intValue;
        int state = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reset to -1 so that any exception in the reflective call leaves the state unknown
            // rather than allowed.
            state = -1;
            try {
                final Context context = AppContextHolder.context;
                Object appOpsManager = context.getApplicationContext().getSystemService("appops");
                // Op 24 is OP_SYSTEM_ALERT_WINDOW; mode 3 (default) falls back to the permission check
                intValue = ((Integer) appOpsManager.getClass().getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class).invoke(appOpsManager, 24, Integer.valueOf(Binder.getCallingUid()), context.getPackageName())).intValue();
                // With the default mode the answer comes from the permission check instead.
                // Granted returns 1 straight away, skipping the logs below, while not granted
                // falls through to 0.
                if (intValue == AppOpsManager.MODE_DEFAULT) {
                    if (context.checkCallingOrSelfPermission("android.permission.SYSTEM_ALERT_WINDOW") == PackageManager.PERMISSION_GRANTED) {
                        return 1;
                    }
                }
                // Only the allowed mode gives 1; ignored, errored or an ungranted default all give
                // 0.
                state = intValue == AppOpsManager.MODE_ALLOWED ? 1 : 0;
                LogUtil.i("AccessHelper", "getFloatWindowState(), over Os44, switch state: ".concat(String.valueOf(state)));
            } catch (Throwable e) {
                LogUtil.e("AccessHelper", "getFloatWindowState(), over Os44, get the result failed", e);
            }
        } else if (RomChecker.isMiui()) {
            final Context context = AppContextHolder.context;
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            } catch (Throwable e) {
                LogUtil.e("AccessHelper", "getFloatWindowState(), get app info failed", e);
            }
            if (applicationInfo == null) {
                LogUtil.i("AccessHelper", "getFloatWindowState(), miui below Os43, get app info failed");
                state = -1;
            } else {
                // The state stays at its initial 1 only when this bit is set; a clear bit means
                // denied.
                if ((applicationInfo.flags & 134217728) == 0) {
                    state = 0;
                }
                LogUtil.i("AccessHelper", "getFloatWindowState(), miui below Os43, switch state: ".concat(String.valueOf(state)));
            }
        } else {
            state = -1;
        }
        LogUtil.i("AccessHelper", "getFloatWindowState(), switch state: ".concat(String.valueOf(state)));
        return state;
    }

    public static boolean isFloatWindowEnabled() {
        // Both 1 and -1 count as enabled, so an unreadable state is treated as allowed and only a
        // definite 0 returns false.
        return getFloatWindowState2() != 0;
    }
}
