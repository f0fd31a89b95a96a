/*
 * Process-wide memory cache of bitmaps keyed by string, limited by total byte size and evicting
 * the least recently used entry first. The single instance is built lazily by the holder class on
 * the first getInstance call.
 */
package com.tencent.gallerymanager.taiji.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * 图片缓存管理器
 */
public class BitmapCache {
    private LruCache<String, Bitmap> bitmapCache;

    private static final class InstanceHolder {
        private static final BitmapCache INSTANCE = new BitmapCache();
    }

    public static BitmapCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private BitmapCache() {
        // The limit counts bytes because sizeOf returns row bytes times height. For example, a
        // 1000x1000 ARGB_8888 bitmap counts 4,000,000, so two fit in 8,388,608 before the oldest
        // is evicted.
        bitmapCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }

        };
    }

    public Bitmap getBitmap(String key) {
        return TextUtils.isEmpty(key) ? null : bitmapCache.get(key);
    }

    public void putBitmap(String key, Bitmap value) {
        // Null or empty keys and null bitmaps are dropped quietly, since LruCache.put throws on
        // null arguments.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        bitmapCache.put(key, value);
    }
}
