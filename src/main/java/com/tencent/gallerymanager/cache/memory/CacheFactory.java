/*
 * Supplies the memory cache, which is a NullCache that stores nothing.
 */
package com.tencent.gallerymanager.cache.memory;

public class CacheFactory {

    public static Cache create() {
        return new NullCache();
    }
}
