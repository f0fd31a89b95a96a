/*
 * Opens the Huawei system manager's startup settings for a result, with a fallback screen, then
 * shows guidance. The target activity depends on the SDK level. On O and later the guidance is a
 * plain Toast. Below O it is a guide overlay whose animation depends on the system manager's major
 * version. Each successful launch writes 1 or 0 to the "H_P_P_O_N_1" preference, depending on
 * which screen and SDK path was used. shouldShowGuide reads two other stored values, which the
 * result reporter uses to choose what to report.
 */
package com.tencent.gallerymanager.autostart2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import common.foundation.platform.app.base.context.AppContextHolder;

public class HuaweiAutoStart {
    /**
     * 打开自启动设置页，失败时尝试备用页面，并展示引导
     */
    public static void openAutoStartPage(Activity activity, int request_code) {

        int sdk = Build.VERSION.SDK_INT;

        boolean isNewDoze = false;
        int major = 0;
        String romVersion = getRomVersionName();
        // Parses the major number of the system manager versionName. For example, "5.1.0" gives 5,
        // which is above 4, so the hw_guanlian animation is chosen. An empty version gives [""],
        // the parse throws and is caught, suc stays false, and the new animation is not used.
        String[] split = romVersion.split("\\.");
        boolean suc = false;
        try {
            major = Integer.valueOf(split[0]);
            suc = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (suc && major > 4) {
            isNewDoze = true;
        } else {
            isNewDoze = false;
        }

        // From M upward, the primary screen records 1 and the fallback records 0. Below M the
        // values are swapped: 0 for the primary and 1 for the fallback.
        if (sdk >= Build.VERSION_CODES.M) {
            try {
                Intent i = new Intent();
                i.setComponent(getStartupComponent());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(i, request_code);
                // Written only after startActivityForResult returns without throwing, so a failed
                // launch leaves the stored value unchanged.
                PrefStore.getInstance().putIntValue("H_P_P_O_N_1", 1);

                if (sdk >= Build.VERSION_CODES.O) {
                    Toast.makeText(activity, "请允许相册管家自启动", Toast.LENGTH_LONG).show();
                } else {
                    Bundle b = new Bundle();
                    if (isNewDoze) {
                        b.putInt("RAW_ID", R.raw.hw_guanlian);
                    } else {
                        b.putInt("RAW_ID", R.raw.hw_new_autostartup);
                    }
                    b.putString("TITLE", AppContextHolder.context.getString(R.string.vivo_open_auto_startup_title));
                    GuideOverlayToast.show(AppContextHolder.context, b).showWithDelay();
                }
            } catch (Throwable t) {
                // Any Throwable from the first launch, such as the activity not being found, leads
                // to this second component. If that also fails, nothing is shown.
                try {
                    Intent i = new Intent();
                    i.setComponent(getFallbackComponent());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(i, request_code);
                    PrefStore.getInstance().putIntValue("H_P_P_O_N_1", 0);

                    if (sdk >= Build.VERSION_CODES.O) {
                        Toast.makeText(activity, "请允许相册管家自启动", Toast.LENGTH_LONG).show();
                    } else {
                        Bundle b = new Bundle();
                        b.putInt("RAW_ID", R.raw.hw_old_autostartup);
                        b.putString("TITLE", AppContextHolder.context.getString(R.string.vivo_open_auto_startup_title));
                        GuideOverlayToast.show(AppContextHolder.context, b).showWithDelay();
                    }
                } catch (Throwable tt) {
                    tt.printStackTrace();
                }
            }
        } else {
            // Below M the primary launch always shows the old animation, and only the fallback can
            // use the new or hw_guanlian one.
            try { // 尝试新位置
                Intent i = new Intent();
                i.setComponent(getStartupComponent());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(i, request_code);
                PrefStore.getInstance().putIntValue("H_P_P_O_N_1", 0);
                Bundle b = new Bundle();
                b.putInt("RAW_ID", R.raw.hw_old_autostartup);
                b.putString("TITLE", AppContextHolder.context.getString(R.string.vivo_open_auto_startup_title));
                GuideOverlayToast.show(AppContextHolder.context, b).showWithDelay();
            } catch (Throwable t) {
                try {
                    Intent i = new Intent();
                    i.setComponent(getFallbackComponent());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(i, request_code);
                    PrefStore.getInstance().putIntValue("H_P_P_O_N_1", 1);
                    Bundle b = new Bundle();
                    if (isNewDoze) {
                        b.putInt("RAW_ID", R.raw.hw_guanlian);
                    } else {
                        b.putInt("RAW_ID", R.raw.hw_new_autostartup);
                    }
                    b.putString("TITLE", AppContextHolder.context.getString(R.string.vivo_open_auto_startup_title));
                    GuideOverlayToast.show(AppContextHolder.context, b).showWithDelay();
                } catch (Throwable t2) {
                    t2.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the startup screen by SDK level: StartupAppControlActivity from O,
     * StartupNormalAppListActivity from M, and BootStartActivity below M.
     */
    private static ComponentName getStartupComponent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        }
        return new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
    }

    private static ComponentName getFallbackComponent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        }
        return new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
    }

    private static String getRomVersionName() {
        try {
            PackageInfo pi = AppContextHolder.context.getPackageManager().getPackageInfo("com.huawei.systemmanager", 0);
            String romVersion = pi.versionName;
            return romVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 是否显示弹窗
     */
    public static boolean shouldShowGuide() {
        // True if the stored "L_T_G_S_S_T" value is above 1, or if "L_T_G_A_S" is at most 3 * 60 *
        // 1000 = 180000. When "L_T_G_A_S" is missing, the current elapsedRealtime is used as the
        // default, so the second test passes only within the first three minutes after boot.
        boolean backgound = PrefStore.getInstance().readLong("L_T_G_S_S_T", 0) > 1 ? true : false;
        long realTime = SystemClock.elapsedRealtime();
        boolean bStatus = PrefStore.getInstance().readLong("L_T_G_A_S", realTime) <= 3 * 60 * 1000;
        return bStatus || backgound;
    }

    public static int getDefaultStatus() {
        return 2;
    }

}
