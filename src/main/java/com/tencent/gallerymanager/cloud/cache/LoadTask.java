/*
 * Starts a TransferCache load unless one is running (state 2, onBusy) or done (state 3, cached map
 * with hasCached false); otherwise it sets state 2 and hands a LoadCallback to
 * TransferStationManager.loadAllData.
 */
package com.tencent.gallerymanager.cloud.cache;

import com.tencent.gallerymanager.privacy.sync.TransferStationManager;

class LoadTask implements Runnable {
    final TransferCache cache;
    final TransferCache.LoadListener listener;

    LoadTask(TransferCache _cache, TransferCache.LoadListener _listener) {
        cache = _cache;
        listener = _listener;
    }

    @Override
    public void run() {
        if (cache.state.get() == 2) {
            if (listener != null)
                listener.onBusy();
            return;
        }
        if (cache.state.get() == 3) {
            // 已经有缓存了，直接返回
            if (listener != null)
                listener.onResult(0, cache.getShells(), false);
            return;
        }
        // 开始读缓存
        cache.state.set(2);
        // The callback later moves state to 3 or back to 1.
        TransferStationManager.getInstance().loadAllData(new LoadCallback(this));
    }
}
