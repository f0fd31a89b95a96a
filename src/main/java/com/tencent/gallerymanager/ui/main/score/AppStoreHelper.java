/*
 * Finds an installed app store and opens this app's details page in it. Both public methods check
 * candidates in the same order: first the package list from ThumbListReader, then one hard-coded
 * fallback package. Because of that, openAppStore opens the same store that hasAppStoreInstalled
 * found. Lookups and launches swallow their exceptions, so a caller sees only false, or nothing
 * happening.
 */
package com.tencent.gallerymanager.ui.main.score;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.gallerymanager.thumbconfig.ThumbListReader;

import common.foundation.platform.app.base.context.AppContextHolder;

public class AppStoreHelper {
    public static boolean hasAppStoreInstalled() {
        String[] pkgArray = ThumbListReader.readThumbList();
        if (pkgArray != null) {
            for (String pkg : pkgArray) {
                // The first installed candidate wins; a null list goes straight to the fallback
                // package.
                if (isPackageInstalled(pkg)) {
                    return true;
                }
            }
        }
        if (isPackageInstalled("com.tencent.android.qqdownloader")) {
            return true;
        }
        return false;
    }

    private static boolean isPackageInstalled(String pkgName) {
        PackageInfo pi = null;
        try {
            // Any lookup failure, such as an unknown package name, leaves pi null, which is
            // reported as not installed.
            pi = AppContextHolder.appContext.getPackageManager().getPackageInfo(pkgName, 16384);
        } catch (Exception e) {

        }
        return pi != null;
    }

    private static void openMarket(String packageName, String targetPackageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(targetPackageName)) {
                intent.setPackage(targetPackageName);
            }
            // Needed because the activity is started from the application context rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAppStore() {
        try {
            String[] pkgArray = ThumbListReader.readThumbList();
            if (pkgArray != null) {
                for (String pkg : pkgArray) {
                    if (isPackageInstalled(pkg)) {
                        // Uses this app's own package as the details id and the found store as the
                        // intent's target package.
                        openMarket(AppContextHolder.appContext.getPackageName(), pkg);
                        return;
                    }
                }
            }
            if (isPackageInstalled("com.tencent.android.qqdownloader")) {
                openMarket(AppContextHolder.appContext.getPackageName(), "com.tencent.android.qqdownloader");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
