package com.tencent.gallerymanager.cache.memory;

import com.tencent.gallerymanager.filestream.CacheValue;

/**
 * 缓存
 */
public interface Cache {

    /**
     * 获得缓存
     */
    CacheValue get(String key);

    /**
     * 插入缓存
     */
    void put(String key, CacheValue value);
}
