/*
 * Finds the app in the foreground as a RunningTaskInfo, choosing the source by API level. Before
 * Lollipop it reads the real top task from getRunningTasks. From Lollipop on it builds a
 * RunningTaskInfo whose top and base activity carry only a package name, taken first from the
 * first foreground process and otherwise from UsageStatsHelper. canGetTopTask tells callers in
 * advance whether any of these sources is expected to respond.
 */
package com.tencent.gallerymanager.notification.desktop.topapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import shared.foundation.device.info.model.DeviceType;

import java.util.List;

public class RunningTaskUtil {
    public static ActivityManager.RunningTaskInfo getTopTask(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //小于21，使用旧API获取topApp
            List<ActivityManager.RunningTaskInfo> tasks = null;
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the single most recent task is requested. Any failure leaves tasks null,
                // and the method then returns null.
                tasks = am.getRunningTasks(1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (tasks != null && tasks.size() > 0) {
                return tasks.get(0);
            } else {
                return null;
            }
        } else {
            //大于等于21，按照优先级计算topApp
            ActivityManager.RunningTaskInfo topTaskFromProcesses = getTopTaskFromProcesses(context);
            if (topTaskFromProcesses != null) {
                Integer.toString(DeviceType.getType());
                return topTaskFromProcesses;
            }

            return UsageStatsHelper.getTopTaskInfo(context);
        }
    }

    /**
     * 从第一个前台进程获取topApp
     */
    private static ActivityManager.RunningTaskInfo getTopTaskFromProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();

        ActivityManager.RunningTaskInfo topInfo = null;

        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcesses) {
                // Only the first process with IMPORTANCE_FOREGROUND is used; later foreground
                // processes are ignored.
                if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    continue;
                }

                // A foreground process with no packages stops the search instead of moving on, so
                // null is returned and getTopTask falls back to usage stats.
                if (appProcessInfo.pkgList == null || appProcessInfo.pkgList.length == 0) {
                    break;
                }
                // The class name is empty, so only the package identifies the top app.
                ComponentName cn = new ComponentName(appProcessInfo.pkgList[0], "");
                topInfo = new ActivityManager.RunningTaskInfo();
                topInfo.baseActivity = cn;
                topInfo.topActivity = cn;

                break;
            }
        }

        return topInfo;
    }


    /**
     * Before Lollipop this is always true. Otherwise it is true when a process outside this app is
     * visible or when any usage stats exist for the past year.
     */
    public static boolean canGetTopTask(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        if (hasForeignProcess(context)) {
            return true;
        }

        if (UsageStatsHelper.hasRecentUsage()) {
            return true;
        }

        return false;
    }

    public static boolean hasForeignProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = null;
        if (am != null) {
            // If getRunningAppProcesses throws, the method reports no foreign process; a null
            // ActivityManager leaves processes null with the same result.
            try {
                processes = am.getRunningAppProcesses();
            } catch (Throwable e) {
                return false;
            }
        }

        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                try {
                    // A process counts as foreign when its first package name does not contain
                    // this app's package name. A null or empty pkgList throws, and that process is
                    // skipped.
                    if (!process.pkgList[0].contains("com.tencent.gallerymanager")) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }

        return false;
    }
}
