/*
 * Wraps three PackageManager queries behind PackageInfoCache, so each flag or intent/flag pair is
 * asked of the system once until the cache is cleared. Each method returns the cached list if its
 * key is present. Otherwise it queries only when consent has been given and a context exists,
 * stores the result, and replaces a null with a new empty list.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 为应对权限限制 因此使用缓存策略
 */
public class PackageQuery {
    /**
     * Before consent nothing is cached and an empty list is returned, so the real query runs on
     * the first call after consent. If the query throws, null is cached, and later calls return
     * empty lists without asking again until an ErrorMessageEvent clears the cache. A non-null
     * result is the cached list itself, so changes to it are seen by later callers.
     */
    public static List<ApplicationInfo> getInstalledApplications(Context context, int flag) {
        List<ApplicationInfo> installedApplications = PackageInfoCache
                .getInstance().getApplications(flag);
        if (!PackageInfoCache.getInstance().hasApplications(flag)
                && DeviceInfo2.hasAgreed() && context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                installedApplications = packageManager
                        .getInstalledApplications(flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PackageInfoCache.getInstance().putApplications(flag,
                    installedApplications);
        }
        if (installedApplications == null) {
            installedApplications = new ArrayList<>();
        }
        return installedApplications;
    }


    /**
     * Follows the same caching rules as getInstalledApplications, keyed by flag in the package
     * map.
     */
    public static List<PackageInfo> getInstalledPackages(Context context, int flag) {
        List<PackageInfo> installedPackages = PackageInfoCache.getInstance()
                .getPackages(flag);
        if (!PackageInfoCache.getInstance().hasPackages(flag)
                && DeviceInfo2.hasAgreed() && context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                installedPackages = packageManager
                        .getInstalledPackages(flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PackageInfoCache.getInstance().putPackages(flag, installedPackages);
        }

        if (installedPackages == null) {
            installedPackages = new ArrayList<>();
        }
        return installedPackages;
    }

    /**
     * intent must be non-null, since toString is called on it first; the cache key combines intent
     * and flag through IntentKey.
     */
    public static List<ResolveInfo> queryActivities(Context context, Intent intent, int flag) {
        String message = "queryIntentActivities intent " + intent.toString() + ",flag = " + flag;
        IntentKey key = new IntentKey(intent, flag);
        List<ResolveInfo> infoList = PackageInfoCache.getInstance().getResolveInfo(key);
        if (!PackageInfoCache.getInstance().hasResolveInfos(key)
                && DeviceInfo2.hasAgreed() && context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                infoList = packageManager.queryIntentActivities(intent, flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PackageInfoCache.getInstance().putResolveInfo(key, infoList);
        }
        if (infoList == null) {
            infoList = new ArrayList<>();
        }
        return infoList;

    }


}
