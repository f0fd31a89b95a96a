/*
 * Maps package names to weak references of AppInfo objects, so cached entries can vanish once the
 * garbage collector reclaims them. A put stores a reference only when the package has no entry
 * yet.
 */
package com.tencent.gallerymanager.albumlock.cache;

import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存<br/>
 * 使用WeakReference
 *
 */
public class MemoryAppInfoCache implements AppInfoCache2 {

    private Map<String, WeakReference> map = new HashMap<>();

    @Override
    public void put(AppInfo appInfo) {
        if (map == null) {
            return;
        }
        if (appInfo == null) {
            return;
        }
        String packageName = appInfo.getPackageName();
        // The first put for a package wins. A later put is ignored even after the earlier referent
        // has been collected, so get keeps returning null for that package.
        if (!map.containsKey(packageName)) {
            WeakReference<AppInfo> ref = new WeakReference<>(appInfo);
            map.put(packageName, ref);
        }
    }

    @Override
    public AppInfo get(String packageName) {
        if (map == null) {
            return null;
        }
        if (packageName == null) {
            return null;
        }
        if (map.containsKey(packageName)) {
            // Null once the garbage collector has cleared the referent.
            return (AppInfo) map.get(packageName).get();
        }
        return null;
    }
}
