/*
 * Receives the transfer-station listing requested by LoadTask, merges it into the owning
 * TransferCache, updates the cache state and notifies the task's listener.
 */
package com.tencent.gallerymanager.cloud.cache;

import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.item.CloudTransferItem;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

class LoadCallback implements ShellListCallback<CloudTransferItem> {
    final LoadTask loadTask;

    LoadCallback(LoadTask _task) {
        this.loadTask = _task;
    }

    @Override
    public void onResult(int retCode, ArrayList<CloudTransferItem> cloudPhotoShells) {
        if (retCode == 0) {
            if (cloudPhotoShells != null) {
                // Entries are keyed by getUrl and merged over what the map already holds; nothing
                // is removed first.
                if (loadTask.cache.shells == null) {
                    loadTask.cache.shells = new ConcurrentHashMap<>();
                }
                for (CloudTransferItem shell : cloudPhotoShells) {
                    loadTask.cache.shells.put(shell.getUrl(), shell);
                }
            }
            // Set to 3 even when the list was null, so a null success still counts as loaded.
            loadTask.cache.state.set(3);
            if (loadTask.listener != null) {
                loadTask.listener.onResult(retCode, loadTask.cache.getShells(), true);
            }
        } else {
            // 失败了
            loadTask.cache.state.set(1); // 缓存未加载

            if (loadTask.listener != null) {
                loadTask.listener.onResult(retCode, loadTask.cache.getShells(), true);
            }
        }
    }
}
