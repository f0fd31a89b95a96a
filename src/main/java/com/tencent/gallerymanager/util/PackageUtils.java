/*
 * Helpers for other installed or downloaded apps: locating a saved APK by package and version,
 * reading a version name, checking installation, and opening an app's launcher activity. Each
 * PackageManager lookup swallows its exception and falls back to null, false or doing nothing.
 */
package com.tencent.gallerymanager.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;

public class PackageUtils {

    public static String getApkPath(String packageName, int versionCode) {
        String path = null;
        // APKs sit in mqqgallery/apks under the external storage path, or directly in the app's
        // files dir when that path is null. For example, packageName p with versionCode 12 looks
        // for p.12.apk.
        String basePath = FileUtils.getExternalStoragePath();
        if (basePath == null) {
            path = AppContextHolder.appContext.getFilesDir().getAbsolutePath() + File.separator;
        } else {
            path = basePath + File.separator//
                    + "mqqgallery/apks" + File.separator;
        }
        String apkName = packageName + "." + versionCode + ".apk";
        if (new File(path + apkName).exists()) {
            return path + apkName;
        }

        // Null means no such file exists at the chosen location; the other location is not
        // checked.
        return null;
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            // A missing package makes getPackageInfo throw NameNotFoundException, which lands in
            // the catch and gives false.
            installed = (pi != null);
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public static void launchApp(Context context, String packageName) {
        try {
            PackageInfo pckInfo = null;
            PackageManager pmManager = context.getPackageManager();
            pckInfo = pmManager.getPackageInfo(packageName, 0);
            if (pckInfo == null) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(pckInfo.packageName);
            if (DeviceInfo2.hasAgreed()) {
                // Only the first matching launcher activity is used. An empty result makes next()
                // throw, and the outer catch swallows it, so nothing starts.
                ResolveInfo ri = (ResolveInfo) PackageQuery.queryActivities(context, intent, 0).iterator().next();
                if (ri != null) {
                    String pckName = ri.activityInfo.packageName;
                    String actName = ri.activityInfo.name;

                    Intent startIntent = new Intent("android.intent.action.MAIN");
                    startIntent.addCategory("android.intent.category.LAUNCHER");
                    // NEW_TASK lets the activity start from a non-Activity context such as the
                    // application context.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.setComponent(new ComponentName(pckName, actName));
                    context.startActivity(startIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
