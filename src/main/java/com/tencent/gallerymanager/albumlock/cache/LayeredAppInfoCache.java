/*
 * Combines a weak-reference memory cache with the file cache. put writes to both, and get checks
 * memory first and then the file. A file hit is copied into memory so later lookups avoid the
 * disk.
 */
package com.tencent.gallerymanager.albumlock.cache;

import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;

/**
 * 多层缓存<br/>
 * 优先使用内存缓存，其次使用文件缓存
 *
 */
public class LayeredAppInfoCache implements AppInfoCache2 {

    private AppInfoCache2 memoryCache = new MemoryAppInfoCache();
    private AppInfoCache2 fileCache = new FileAppInfoCache();

    @Override
    public void put(AppInfo appInfo) {
        memoryCache.put(appInfo);
        fileCache.put(appInfo);
    }

    @Override
    public AppInfo get(String packageName) {
        AppInfo temp = memoryCache.get(packageName);
        if (temp != null) {
            return temp;
        }
        temp = fileCache.get(packageName);
        // A file miss is null, which MemoryAppInfoCache.put ignores.
        memoryCache.put(temp);
        return temp;
    }
}
