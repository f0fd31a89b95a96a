/*
 * Finds an installed non-system app whose package name is a key of PushDataHelper's promo map and
 * returns that name, or an empty string. It is the initialiser of a Kotlin lazy value in
 * PushDataHelper, so it runs once per process.
 */
package com.tencent.push.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.PackageQuery;
import common.foundation.platform.app.base.context.AppContextHolder;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

final class InstalledPromoAppProvider extends Lambda<String> implements Function0<String> {
    public static final InstalledPromoAppProvider INSTANCE = new InstalledPromoAppProvider();

    InstalledPromoAppProvider() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final String invoke() {
        // Without agreement no packages are queried and the result stays empty.
        boolean agreed = DeviceInfo2.hasAgreed();
        String result = "";
        if (agreed) {
            try {
                Iterable installed = PackageQuery.getInstalledPackages(AppContextHolder.appContext, 0);
                if (installed != null) {
                    ArrayList userApps = new ArrayList();
                    for (Object app : installed) {
                        PackageInfo packageInfo = (PackageInfo) app;
                        // keep non-system apps with a package name
                        boolean keep = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && packageInfo.packageName.length() > 0;
                        if (keep) {
                            userApps.add(app);
                        }
                    }
                    // Maps the kept apps to their package names in the same order.
                    Collection packageNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(userApps, 10));
                    Iterator iterator = userApps.iterator();
                    while (iterator.hasNext()) {
                        packageNames.add(((PackageInfo) iterator.next()).packageName);
                    }
                    // Kotlin's intersect keeps the order of the first collection, so with several
                    // promo apps installed, the one listed first by the package query wins.
                    Set set = CollectionsKt.intersect(packageNames, PushDataHelper.INSTANCE.getPromoAppMap().keySet());
                    if (set != null) {
                        String first = (String) CollectionsKt.firstOrNull(set);
                        if (first != null) {
                            result = first;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Also empty when the package list is null, nothing matches, or any step throws.
        return result;
    }
}
