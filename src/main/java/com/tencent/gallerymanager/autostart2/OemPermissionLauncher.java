/*
 * Opens the autostart or floating-window permission page of whichever known security-center
 * package is installed, testing packages in a fixed order. For some packages it starts
 * PimPermissionGuideActivity with extras naming the target page and a guide animation; for others
 * it starts the page directly, and for autostart it also shows GuideOverlayToast on top. Each
 * opener returns the class name it aimed at, "" when the package exists but none of its pages
 * resolve, null when no package matches, and "ex:" plus the started target when anything throws.
 * shouldShowGuide and getRequestCode are small helpers for callers.
 */
package com.tencent.gallerymanager.autostart2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.LinearLayout;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.permission.pim.ui.PimPermissionGuideActivity;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.business.syncaccount.SyncAccountSwitch;
import common.foundation.platform.app.base.context.AppContextHolder;

public class OemPermissionLauncher {
    public static String openAutoStartPermission(Activity activity, int requestCode) {
        // Target reported with the "ex:" prefix when starting the settings page fails
        String startedTarget = null;
        // Default result: the first page checked in the first branch keeps this value without
        // reassigning it.
        String target = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.pim_permission_proxy_root);
        try {
            Intent intent = new Intent();
            // Routes through the app's own guide activity, passing lowercase extras (title, rawid,
            // package, classname) rather than the RAW_ID and TITLE keys that GuideOverlayToast
            // reads.
            if (isPackageInstalled("com.coloros.safecenter")) {
                intent.setClass(AppContextHolder.context, PimPermissionGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("title", AppContextHolder.context.getString(R.string.vivo_open_auto_startup_title));
                // Page variants are probed in order and the first one that resolves wins; the
                // rawid chosen matches that variant.
                if (isActivityResolvable("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")) {
                    bundle.putInt("rawid", R.raw.oppo3);
                    bundle.putString("package", "com.coloros.safecenter");
                    bundle.putString("classname", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                } else if (isActivityResolvable("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")) {
                    bundle.putInt("rawid", R.raw.oppo4);
                    bundle.putString("package", "com.coloros.safecenter");
                    bundle.putString("classname", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                    target = "com.coloros.safecenter.startupapp.StartupAppListActivity";
                } else if (isActivityResolvable("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity")) {
                    bundle.putInt("rawid", R.raw.oppo5);
                    bundle.putString("package", "com.coloros.safecenter");
                    bundle.putString("classname", "com.coloros.privacypermissionsentry.PermissionTopActivity");
                    target = "com.coloros.privacypermissionsentry.PermissionTopActivity";
                } else {
                    // An empty string tells the caller the package is installed but exposes none
                    // of the known pages.
                    return "";
                }
                // Set just before starting, so a failure from startActivityForResult reports "ex:"
                // with this class name.
                startedTarget = target;
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, requestCode);
            } else if (isPackageInstalled("com.oppo.safe")) {
                intent.setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The settings page is started directly, and the overlay is shown from the
                // application context so it can appear over that page after the 800 ms delay.
                activity.startActivityForResult(intent, requestCode);
                Bundle bundle3 = new Bundle();
                bundle3.putInt("RAW_ID", R.raw.oppo2);
                bundle3.putString("TITLE", AppContextHolder.context.getString(R.string.vivo_open_auto_startup_title));
                GuideOverlayToast.show(AppContextHolder.context, bundle3).showWithDelay();
                // Assigned only after the start, so if starting throws the result is "ex:null".
                target = "com.oppo.safe.permission.startup.StartupAppListActivity";
            } else if (isPackageInstalled("com.color.safecenter")) {
                intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, requestCode);
                Bundle bundle3 = new Bundle();
                bundle3.putInt("RAW_ID", R.raw.oppo1);
                bundle3.putString("TITLE", AppContextHolder.context.getString(R.string.vivo_open_auto_startup_title));
                GuideOverlayToast.show(AppContextHolder.context, bundle3).showWithDelay();
                target = "com.color.safecenter.permission.startup.StartupAppListActivity";
            } else if (isPackageInstalled("com.oplus.safecenter")) {
                intent.setClass(AppContextHolder.context, PimPermissionGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle2 = new Bundle();
                bundle2.putString("title", AppContextHolder.context.getString(R.string.vivo_open_auto_startup_title));
                if (isActivityResolvable("com.oplus.safecenter", "com.oplus.safecenter.permission.startup.StartupAppListActivity")) {
                    bundle2.putInt("rawid", R.raw.oppo3);
                    bundle2.putString("package", "com.oplus.safecenter");
                    bundle2.putString("classname", "com.oplus.safecenter.permission.startup.StartupAppListActivity");
                    target = "com.oplus.safecenter.permission.startup.StartupAppListActivity";
                } else if (isActivityResolvable("com.oplus.safecenter", "com.oplus.safecenter.startupapp.StartupAppListActivity")) {
                    bundle2.putInt("rawid", R.raw.oppo4);
                    bundle2.putString("package", "com.oplus.safecenter");
                    bundle2.putString("classname", "com.oplus.safecenter.startupapp.StartupAppListActivity");
                    target = "com.oplus.safecenter.startupapp.StartupAppListActivity";
                } else if (isActivityResolvable("com.oplus.safecenter", "com.oplus.privacypermissionsentry.PermissionTopActivity")) {
                    bundle2.putInt("rawid", R.raw.oppo5);
                    bundle2.putString("package", "com.oplus.safecenter");
                    bundle2.putString("classname", "com.oplus.privacypermissionsentry.PermissionTopActivity");
                    target = "com.coloros.privacypermissionsentry.PermissionTopActivity";
                } else {
                    return "";
                }
                startedTarget = target;
                intent.putExtras(bundle2);
                activity.startActivityForResult(intent, requestCode);
            } else {
                // null means no known security-center package is installed.
                target = null;
            }
            return target;
        } catch (Throwable e) {
            e.printStackTrace();
            return "ex:" + startedTarget;
        }
    }

    public static String openFloatWindowPermission(Activity activity, int requestCode) {
        // Target reported with the "ex:" prefix when starting the settings page fails
        String startedTarget = null;
        // Default result, kept when the first page variant in the first branch resolves.
        String target = "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity";
        try {
            Intent intent = new Intent();
            if (isPackageInstalled("com.coloros.safecenter")) {
                intent.setClass(AppContextHolder.context, PimPermissionGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("title", AppContextHolder.context.getString(R.string.vivo_open_auto_startup_title));
                if (isActivityResolvable("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity")) {
                    bundle.putInt("rawid", R.raw.oppo3);
                    bundle.putString("package", "com.coloros.safecenter");
                    bundle.putString("classname", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity");
                } else if (isActivityResolvable("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity")) {
                    bundle.putString("package", "com.coloros.safecenter");
                    bundle.putString("classname", "com.coloros.privacypermissionsentry.PermissionTopActivity");
                    target = "com.coloros.privacypermissionsentry.PermissionTopActivity";
                } else {
                    return "";
                }
                startedTarget = target;
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, requestCode);
            } else if (isPackageInstalled("com.oppo.safe")) {
                intent.setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.PermissionTopActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                target = "com.oppo.safe.permission.PermissionTopActivity";
                // Set before the start call, unlike the autostart opener, so a failed start
                // reports this class name.
                startedTarget = target;
                activity.startActivityForResult(intent, requestCode);
            } else if (isPackageInstalled("com.color.safecenter")) {
                intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.floatwindow.FloatWindowListActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                target = "com.color.safecenter.permission.floatwindow.FloatWindowListActivity";
                startedTarget = target;
                activity.startActivityForResult(intent, requestCode);
            } else if (isPackageInstalled("com.oplus.safecenter")) {
                intent.setComponent(new ComponentName("com.oplus.safecenter", "com.oplus.safecenter.permission.floatwindow.FloatWindowListActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                target = "com.oplus.safecenter.permission.floatwindow.FloatWindowListActivity";
                startedTarget = target;
                activity.startActivityForResult(intent, requestCode);
            } else {
                target = null;
            }
            return target;
        } catch (Throwable e) {
            e.printStackTrace();
            return "ex:" + startedTarget;
        }
    }

    /**
     * Resolves an explicit component without starting it, so callers can find out which page
     * variant the installed package offers.
     */
    private static boolean isActivityResolvable(String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        return AppContextHolder.context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * getPackageInfo throws when the package is absent; that exception is caught and printed, and
     * the method returns false.
     */
    private static boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = AppContextHolder.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * True if sync is on, or the stored value is at most 180000 ms (3 minutes). When the key is
     * absent the default is the current elapsedRealtime, so the result is true only within 3
     * minutes of boot. Example: uptime 600000 and no key gives false unless sync is enabled.
     */
    public static boolean shouldShowGuide() {
        boolean isSyncEnabled = SyncAccountSwitch.isSyncEnabled();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        return PrefStore.getInstance().getLong("L_T_G_A_S", elapsedRealtime) <= 180000L || isSyncEnabled;
    }

    /**
     * Fixed request code 2 that callers can pass to the open methods and match in
     * onActivityResult.
     */
    public static int getRequestCode() {
        return 2;
    }
}
