/*
 * Reads version and build information for this app or another installed package and turns it into
 * numbers and strings. The build number comes from the channel manager and is raised by the
 * hot-patch version once a patch reports loaded. Version names and codes come from the package
 * manager's PackageInfo. Every lookup falls back to 0, null or false on missing input or a failed
 * call, printing any exception it catches.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import common.framework.kit.patch.info.HotPatchInfo;

import sdk.ext.hotfix.tinker.install.FeatureSwitchHelper;

import com.tencent.gallerymanager.prefs.ChannelManager;

public class AppVersionUtil {
    public static int getBuildNumber() {
        int i;
        try {
            // A build number that is not a plain integer, including null, falls back to 0 rather
            // than failing the caller.
            i = Integer.parseInt(ChannelManager.getInstance().getBuildNumber());
        } catch (NumberFormatException e2) {
            i = 0;
        }
        // When the hot-patch helper reports loaded, the patch version is added, so build 120 with
        // patch version 3 yields 123.
        if (FeatureSwitchHelper.getInstance(AppContextHolder.appContext).isLoaded()) {
            i += HotPatchInfo.getVersion();
        }
        return i;
    }

    public static String getBuildNumberPadded() {
        String buildNumber = "" + getBuildNumber();
        if (TextUtils.isEmpty(buildNumber)) {
            buildNumber = "0000";
        } else if (buildNumber.length() < 4) {
            buildNumber = "0" + buildNumber;
        }
        return buildNumber;
    }

    public static String getFullVersionName() {
        // Joins the installed version name and the build number with a dot; a null version name
        // appears as the text null.
        return getVersionName(AppContextHolder.appContext) + "." + getBuildNumber();
    }

    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        int i = 0;
        try {
            // A failed package lookup leaves the code at 0.
            i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return i;
        } catch (Exception e2) {
            e2.printStackTrace();
            return i;
        }
    }

    public static int getVersionCodeOf(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        int i = 0;
        try {
            i = AppContextHolder.appContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            return i;
        } catch (Exception e2) {
            e2.printStackTrace();
            return i;
        }
    }

    public static String getVersionString(Context context) {
        StringBuilder sb;
        StringBuilder sb2;
        String versionName = getVersionName(context);
        // A missing version name is written as 0, so the result is 0 followed by a dot and the
        // version code, and a null context gives 0.0.
        if (versionName == null) {
            sb = new StringBuilder();
            sb2 = new StringBuilder();
            versionName = "0";
        } else {
            sb = new StringBuilder();
            sb2 = new StringBuilder();
        }
        sb2.append(versionName);
        sb2.append(".");
        sb.append(sb2.toString());
        sb.append(getVersionCode(context));
        return sb.toString();
    }

    public static boolean verifyPackageSignature(String str, String str2) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2)) {
            try {
                String packageSignatureHash = SignatureUtils.getPackageSignatureHash(AppContextHolder.appContext, str);
                // The expected hash must match case-insensitively; an empty computed hash or any
                // exception yields false.
                return !TextUtils.isEmpty(packageSignatureHash) && str2.equalsIgnoreCase(packageSignatureHash);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return null;
        }
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName;
        } catch (Exception e2) {
            e2.printStackTrace();
            return versionName;
        }
    }

    public static String getVersionNameOf(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String versionName = null;
        try {
            versionName = AppContextHolder.appContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
            return versionName;
        } catch (Exception e2) {
            e2.printStackTrace();
            return versionName;
        }
    }

    public static int[] getVersionParts(Context context) {
        int[] iArr = new int[3];
        String versionName = getVersionName(context);
        if (!TextUtils.isEmpty(versionName)) {
            // Each part is read as a single character at a fixed position, so 8.1.0 gives {8, 1,
            // 0}. A three-character name such as 8.1 leaves the last part 0, and an empty or null
            // name returns {0, 0, 0}.
            iArr[0] = Integer.valueOf(versionName.charAt(0) - '0');
            iArr[1] = Integer.valueOf(versionName.charAt(2) - '0');
            if (versionName.length() == 5) {
                iArr[2] = Integer.valueOf(versionName.charAt(4) - '0');
            }
        }
        return iArr;
    }
}
