/*
 * Decides whether the current top task is a home-screen launcher. It asks RunningTaskUtil for the
 * top task and compares it against the activities that resolve a MAIN intent with the HOME
 * category. The home list is queried again on every check and stored in resolveInfos. If the query
 * throws, the previous list is kept.
 */
package com.tencent.gallerymanager.notification.desktop.topapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.tencent.gallerymanager.util.PackageQuery;

import java.util.ArrayList;
import java.util.List;

public class ForegroundChecker {
    /**
     * Intent.ACTION_MAIN with category Intent.CATEGORY_HOME
     */
    Intent homeIntent;

    /**
     * The list of Home resolve infos.
     */
    List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();

    private void loadHomeResolveInfos(Context context) {
        if (homeIntent == null) {
            homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
        }

        try {
            resolveInfos = PackageQuery.queryActivities(context, homeIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
        } catch (RuntimeException ignored) {
        }
    }

    public boolean isTopActivityHome(Context context) {
        // The check returns false early when no top-task source is usable or when no top task is
        // found.
        if (!RunningTaskUtil.canGetTopTask(context)) {
            return false;
        }

        ActivityManager.RunningTaskInfo topTaskInfo = RunningTaskUtil.getTopTask(context);
        if (topTaskInfo == null) {
            return false;
        }

        ComponentName topActivity = topTaskInfo.topActivity;

        loadHomeResolveInfos(context);

        if (resolveInfos == null || resolveInfos == null) {
            return false;
        }

        // Any entry missing its package or class name ends the whole check with false instead of
        // being skipped.
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo == null
                    || resolveInfo.activityInfo == null
                    || resolveInfo.activityInfo.packageName == null
                    || resolveInfo.activityInfo.name == null) {
                return false;
            }

            // From Lollipop on, only package names are compared, because RunningTaskUtil builds
            // the top activity there with an empty class name. Before Lollipop, the class name
            // must also match.
            boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

            if (resolveInfo.activityInfo.packageName
                    .equals(topActivity.getPackageName())
                    && (isLollipopOrLater || resolveInfo.activityInfo.name
                    .equals(topActivity.getClassName()))) {
                return true;
            }
        }

        return false;
    }
}
