/*
 * Runnable that answers from the recycle cache's state when loading (onLoading) or loaded (code 0,
 * not from the server), and otherwise asks RecycleDataManager for the list.
 */
package com.tencent.gallerymanager.cloud.cache;

import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;

class RecycleCacheLoadTask implements Runnable {

    final RecycleImageCache cache;
    final RecycleImageCache.RecycleCacheLoadListener listener;


    RecycleCacheLoadTask(RecycleImageCache cache, RecycleImageCache.RecycleCacheLoadListener listener) {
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

        // Set before the request so that tasks run while it is pending see state 2.
        cache.loadState.set(2); // loading
        RecycleDataManager.getInstance().loadRecycleList(new RecycleCacheLoadResultHandler(this));
    }
}
