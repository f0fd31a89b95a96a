/*
 * Runnable that answers from the cache's state when a load is running or finished, and otherwise
 * starts a privacy-photo fetch whose result CacheLoadResultHandler applies to the same cache.
 */
package com.tencent.gallerymanager.cloud.cache;

import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;

class CacheLoadTask implements Runnable {
    final CloudImageCache cache;
    final CloudImageCache.CacheLoadListener listener;

    CacheLoadTask(CloudImageCache cache, CloudImageCache.CacheLoadListener listener) {
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (cache.loadState.get() == 2) {
            if (listener != null) {
                listener.onLoading();
            }
            return;
        }
        if (cache.loadState.get() == 3) {
            if (listener != null) {
                listener.onResult(0, cache.getCacheMap(), false);
            }
            return;
        }
        // Set before the fetch so that tasks run while it is pending only get onLoading.
        cache.loadState.set(2); // loading
        PrivacySyncManager.getInstance().fetchAllData(new CacheLoadResultHandler(this));
    }
}
