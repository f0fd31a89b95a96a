package com.tencent.gallerymanager.filestream;

/**
 * A value kept under a key in a memory cache (cache.memory.Cache).
 */
public class CacheValue {
}
