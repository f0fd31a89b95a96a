/*
 * Package helpers: finding a cached APK file for a package and version code, telling whether a
 * package is installed, and reading its version name through the package manager.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;

public class SoftwareUtil {
    public enum INSTALL_TYPE {NOT_EXIST, NOT_INSTALL, INSTALLED, INSTALLED_VERSION_GREATER_THAN_NET}

    public static String getApkPath(String pkgname, int vercode) {
        String _apkStoreDir = FileUtils.getExternalStoragePath();
        // Without external storage, the APK is looked for directly in the app's internal files
        // directory; otherwise it is looked for in the mqqgallery/apks folder under external
        // storage.
        if (_apkStoreDir == null) {
            _apkStoreDir = AppContextHolder.context.getFilesDir().getAbsolutePath() + File.separator;
        } else {
            _apkStoreDir = _apkStoreDir + File.separator + "mqqgallery/apks" + File.separator;
        }

        // Example: package a.b with version code 42 gives a.b.42.apk. The full path is returned
        // only if that file exists, otherwise null.
        String apkname = pkgname + "." + vercode + ".apk";
        boolean isapkexsit = new File(_apkStoreDir + apkname).exists();
        if (isapkexsit) {
            return _apkStoreDir + apkname;
        }

        return null;
    }

    // 查询应用程序是否已安装
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed;
        try {
            // getPackageInfo throws for a package that is not installed, which lands in the catch
            // as false.
            installed = context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            installed = false;
        }

        return installed;
    }

    public static String getVersionName(Context context, String packageName) {
        String versionName = null;
        try {
            // Any lookup failure is printed and leaves versionName null, as does a package that
            // declares no version name.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
