/*
 * Android LruCache keyed by Integer; since sizeOf is not overridden, it holds at most 3000
 * entries.
 */
package com.tencent.gallerymanager.cache;

import android.util.LruCache;

public class IntLruCache<T> extends LruCache<Integer, T> {

    public IntLruCache() {
        super(3000);
    }
}
