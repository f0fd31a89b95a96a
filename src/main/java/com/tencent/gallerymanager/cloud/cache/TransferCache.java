/*
 * Holds transfer-station items in memory, shared with LoadTask and LoadCallback, which fill the
 * map asynchronously and move state through 1, 2 and 3. Callers start a load with loadAsync, then
 * add, update or remove entries as single beans change; clear works only once loaded. findShell
 * looks up a bean's displayName, while entries are stored under CloudTransferItem.getUrl.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.item.CloudTransferItem;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferCache {
    static final String TAG = "n0";

    /**
     * 当前缓存状态，1 - 未加载，2 - 加载中，3 - 已加载可用
     */
    AtomicInteger state = new AtomicInteger(1);

    ConcurrentHashMap<String, CloudTransferItem> shells;

    /**
     * shells is always null at this point, so every instance starts with an empty map for the load
     * to merge into.
     */
    public TransferCache() {
        if (this.shells == null) {
            this.shells = new ConcurrentHashMap<>();
        }
    }

    // region query

    private CloudTransferItem findShell(String id) {
        if (this.shells == null || TextUtils.isEmpty(id)) {
            return null;
        }
        return this.shells.get(id);
    }

    // endregion

    public interface LoadListener {
        /**
         * 缓存加载完成
         */
        void onResult(int retCode, ConcurrentHashMap<String, CloudTransferItem> shells, boolean hasCached);

        void onBusy();
    }

    public void loadAsync(LoadListener listener) {
        ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.TRANSFER_STATION).submit(new LoadTask(this, listener));
    }

    /**
     * Returns the new item when none exists under displayName, or null after updating the existing
     * item in place, so null is also returned on success.
     */
    public CloudTransferItem addShell(CloudTransferStationImageInfo shell) {
        if (shell == null) return null;
        CloudTransferItem find = findShell(shell.displayName);
        if (find == null) {
            CloudTransferItem model = new CloudTransferItem(shell);
            this.shells.put(model.getUrl(), model);
            return model;
        }
        find.updateFrom(shell);
        return null;
    }

    /**
     * Returns true only when an entry was found under displayName and removed by its own url key.
     */
    public boolean removeShell(CloudTransferStationImageInfo shell) {
        if (shell == null) {
            return false;
        }

        if (this.shells != null) {
            final String sha = shell.displayName;
            final String name = shell.displayName2;
            CloudTransferItem find = findShell(sha);
            if (find != null) {
                this.shells.remove(find.getUrl());
                return true;
            }
        }
        return false;
    }

    public boolean updateShell(final CloudTransferStationImageInfo info) {
        if (info == null) return false;

        if (this.shells != null) {
            CloudTransferItem find = findShell(info.displayName);
            if (find != null) {
                find.updateFrom(info);
                return true;
            }
        }
        return false;
    }

    public boolean clear() {
        // isLoading is true for both state 1 and state 2, so clear refuses until a load has
        // completed with state 3.
        if (isLoading()) {
            return false;
        }
        if (this.shells != null) {
            this.shells.clear();
            return true;
        }
        return false;
    }

    /**
     * Returns the live map itself, so callers see later changes and can modify it.
     */
    public ConcurrentHashMap<String, CloudTransferItem> getShells() {
        return shells;
    }

    public boolean isLoading() {
        return state.get() == 2 || state.get() == 1;
    }

    public int getState() {
        return state.get();
    }

    public CloudTransferItem getShell(String shaFile) {
        if (getShells() != null) {
            return getShells().get(shaFile) == null ? null : getShells().get(shaFile);
        }
        return null;
    }
}
