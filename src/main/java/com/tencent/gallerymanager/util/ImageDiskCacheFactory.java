/*
 * Gives Glide's DiskLruCacheFactory a cache directory on the app's storage, using a subfolder
 * named image_manager_disk_cache unless another name is given. The directory is worked out inside
 * the getter each time it is called, not in the constructor.
 */
package com.tencent.gallerymanager.util;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

public class ImageDiskCacheFactory extends DiskLruCacheFactory {

    public ImageDiskCacheFactory(final Context context, int diskCacheSize) {
        this(context, "image_manager_disk_cache", diskCacheSize);
    }

    public ImageDiskCacheFactory(final Context context, final String diskCacheName, int diskCacheSize) {
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {

            @Override
            public File getCacheDirectory() {
                File cacheDir = resolveCacheDir(context);
                // A null name puts the cache directly in the resolved cache directory.
                if (diskCacheName != null) {
                    return new File(cacheDir, diskCacheName);
                } else {
                    return cacheDir;
                }
            }

            public File resolveCacheDir(Context context) {
                File cacheDir = null;
                // The internal cache is used only when external storage is both not mounted and
                // removable. Otherwise the external cache dir is tried, and if it is null or
                // throws, a path is built under the external storage root.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
                    cacheDir = context.getCacheDir();
                } else {
                    try {
                        cacheDir = context.getExternalCacheDir();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    if (cacheDir == null) {
                        String cacheDirPath = "/android/data/" + context.getPackageName() + "/cache/";
                        cacheDir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
                    }
                }
                return cacheDir;
            }
        }, diskCacheSize);
    }
}
