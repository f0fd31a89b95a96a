/*
 * Holds a process-wide map from integer keys to non-empty strings, guarded by one lock object so
 * threads never interleave reads and writes. Keys are grouped by their value divided by 100000:
 * getCachedParam dumps one group as text, while getParamCache returns a copy of everything.
 */
package com.tencent.qqpimsecure.pushcore.connect.request;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class PushParamCacheManager {

    /**
     * @hide
     */
    private interface PushParamCacheManagerHolder {
        PushParamCacheManager INSTANCE = new PushParamCacheManager();
    }

    public static PushParamCacheManager getInstance() {
        return PushParamCacheManagerHolder.INSTANCE;
    }

    private final SparseArray<String> mParamCaches = new SparseArray<String>();
    private final Object mParamCachesObj = new Object();

    /**
     * Integer division picks the group: key 300012 gives 300012 / 100000 = 3, so it appears for
     * typeKey 3 as "300012 : value ; ". Returns null for a non-positive typeKey or an empty cache,
     * but an empty string when entries exist and none match.
     */
    public String getCachedParam(int typeKey) {
        if (typeKey <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        synchronized (mParamCachesObj) {
            int count = mParamCaches.size();
            if (count == 0) {
                return null;
            }

            for (int i = 0; i < count; i++) {
                int key = mParamCaches.keyAt(i);
                int curTypeKey = (int) (key / 100000);
                if (curTypeKey == typeKey) {
                    sb.append(key);
                    sb.append(" : ");
                    sb.append(mParamCaches.get(key));
                    sb.append(" ; ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns a new HashMap snapshot; changing it does not touch the cache.
     */
    public Map<Integer, String> getParamCache() {
        Map<Integer, String> result = new HashMap<Integer, String>();
        synchronized (mParamCachesObj) {
            int count = mParamCaches.size();
            for (int i = 0; i < count; i++) {
                int key = mParamCaches.keyAt(i);
                String value = mParamCaches.valueAt(i);
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Null or empty values are skipped and existing keys are overwritten. Unlike the single-entry
     * overload, keys here are not checked for being positive.
     */
    public void updateParamCache(Map<Integer, String> cache) {
        if (cache == null || cache.size() <= 0) {
            return;
        }
        synchronized (mParamCachesObj) {
            for (int key : cache.keySet()) {
                String value = cache.get(key);
                if (!TextUtils.isEmpty(value)) {
                    mParamCaches.put(key, value);
                }
            }
        }
    }

    public void updateParamCache(Integer key, String value) {
        // Both the key and the value must pass these checks; otherwise the call is silently
        // dropped.
        if (key > 0 && !TextUtils.isEmpty(value)) {
            synchronized (mParamCachesObj) {
                mParamCaches.put(key, value);
            }
        }
    }

}
