package com.tencent.gallerymanager.albumlock.cache;

import com.tencent.gallerymanager.monitor.albumlock.model.AppInfo;

/**
 * 应用信息缓存接口
 *
 */
public interface AppInfoCache2 {
    /**
     * 保存
     */
    void put(AppInfo appInfo);

    /**
     * 读取缓存
     */
    AppInfo get(String packageName);
}
