/*
 * Estimates the most recently used app from UsageStatsManager and keeps a five-minute static cache
 * of the last package found. getTopTaskInfo normally queries a five-second window. It widens that
 * window to about three hours when the cache is over five minutes old or the clock went backwards,
 * and it falls back to the cached package when a query finds nothing. queryUsageStats2 wraps the
 * system query and returns null on failure, and hasRecentUsage uses it to test whether any stats
 * come back for the past year.
 */
package com.tencent.gallerymanager.notification.desktop.topapp;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.Calendar;
import java.util.List;

public class UsageStatsHelper {
    /**使用usagestats方式获取topapp的缓存*/
    private static long lastCheckTime;//上次查询时间
    /**
     * Holds the package from the last successful query. It is cleared whenever the window is
     * widened, and it expires five minutes after lastCheckTime.
     */
    private static String cachedPackage;//上次查询的package

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public static ActivityManager.RunningTaskInfo getTopTaskInfo(Context context) {
        Calendar c = Calendar.getInstance();
        long end = c.getTimeInMillis();
        // The query window normally starts 5 s before end.
        c.add(Calendar.SECOND, -5);

        long now = System.currentTimeMillis();
        // A negative difference means the wall clock moved backwards. In either case the start
        // moves back to 3 h 5 s before end and the cache is dropped. For example, a last check 6
        // minutes ago gives 360000 ms, which is at least 300000, so the window widens.
        if (now - lastCheckTime < 0 || now - lastCheckTime >= 5 * 60 * 1000) {
            //lastcheck为5分钟前，改为查询3个小时内的
            c.add(Calendar.HOUR, -3);
            //重置缓存
            lastCheckTime = now;
            cachedPackage = null;
        }

        List<UsageStats> results = queryUsageStats2(UsageStatsManager.INTERVAL_DAILY,
                c.getTimeInMillis(), end);

        long recentTime = 0;
        String recentPkg = null;
        if (results != null && results.size() > 0) {
            // Keeps the entry with the largest getLastTimeUsed. Entries with time 0 are never
            // chosen, and ties keep the earlier entry.
            for (UsageStats usableStats : results) {
                String packageName = usableStats.getPackageName();
                long time = usableStats.getLastTimeUsed();
                if (time > recentTime) {
                    recentTime = time;
                    recentPkg = packageName;
                }
            }
        }

        if (recentPkg != null) {
            ComponentName cn = new ComponentName(recentPkg, "");
            ActivityManager.RunningTaskInfo topInfo = new ActivityManager.RunningTaskInfo();
            topInfo.baseActivity = cn;
            topInfo.topActivity = cn;

            //查询成功了，update查询截至时间
            lastCheckTime = now;
            cachedPackage = recentPkg;
            return topInfo;
        }

        //没查询到结果，有缓存返回缓存
        if (now - lastCheckTime < 5 * 60 * 1000 && !TextUtils.isEmpty(cachedPackage)) {
            ComponentName cn = new ComponentName(cachedPackage, "");
            ActivityManager.RunningTaskInfo topInfo = new ActivityManager.RunningTaskInfo();
            topInfo.baseActivity = cn;
            topInfo.topActivity = cn;
            return topInfo;
        }
        return null;
    }

    public static List<UsageStats> queryUsageStats2(int intervalType, long beginTime, long endTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Any exception here, including one caused by a null manager, makes the method
                // return null.
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) AppContextHolder.getSystemService("usagestats");
                return mUsageStatsManager.queryUsageStats(intervalType, beginTime, endTime);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return null;
    }

    public static boolean hasRecentUsage() {
        Calendar endTime = Calendar.getInstance();
        long end = endTime.getTimeInMillis();//现在
        // The one-year query uses the yearly interval, and any non-empty result makes the method
        // return true.
        endTime.add(Calendar.YEAR, -1);//一年前

        List<UsageStats> usageStatses = queryUsageStats2(UsageStatsManager.INTERVAL_YEARLY,
                endTime.getTimeInMillis(), end);
        if (usageStatses != null && usageStatses.size() > 0) {
            return true;
        }

        return false;
    }
}
