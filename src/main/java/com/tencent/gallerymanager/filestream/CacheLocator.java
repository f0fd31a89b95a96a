/*
 * Bundles a cache directory with the key generator, evict listener, cache and params provider used
 * around it, and maps keys to files in that directory.
 */
package com.tencent.gallerymanager.filestream;

import com.tencent.gallerymanager.cache.disk.FileEvictListener;
import com.tencent.gallerymanager.cache.disk.KeyGenerator;
import com.tencent.gallerymanager.cache.memory.Cache;
import com.tencent.gallerymanager.cache.meta.ParamsProvider;

import java.io.File;

class CacheLocator {
    public final File dir;
    public final KeyGenerator keyMapper;
    public final FileEvictListener evictionPolicy;
    public final Cache writer;
    public final ParamsProvider reader;

    CacheLocator(final File dir, KeyGenerator keyMapper, FileEvictListener evictionPolicy, Cache writer,
                 ParamsProvider reader) {
        this.dir = dir;
        this.keyMapper = keyMapper;
        this.evictionPolicy = evictionPolicy;
        this.writer = writer;
        this.reader = reader;
    }

    /**
     * Joins dir with generateKey's output rather than the raw key; nothing is created or checked
     * on disk, so the returned file may not exist.
     */
    File resolve(String key) {
        final String s;
        s = keyMapper.generateKey(key);
        return new File(dir, s);
    }
}
