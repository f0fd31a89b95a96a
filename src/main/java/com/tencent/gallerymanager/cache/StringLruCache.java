/*
 * Android LruCache keyed by String; since sizeOf is not overridden, it holds at most 500 entries.
 */
package com.tencent.gallerymanager.cache;

import android.util.LruCache;

public class StringLruCache<T> extends LruCache<String, T> {
    public StringLruCache() {
        super(500);
    }

}
