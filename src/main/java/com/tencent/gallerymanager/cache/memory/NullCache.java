/*
 * Cache that discards every put and returns null on every get, so every lookup misses.
 */
package com.tencent.gallerymanager.cache.memory;

import com.tencent.gallerymanager.filestream.CacheValue;

/**
 * 空实现
 */
public class NullCache implements Cache {

    @Override
    public CacheValue get(String key) {
        return null;
    }

    @Override
    public void put(String key, CacheValue value) {

    }
}
