/*
 * Client-side cache of recycle-bin photos in one two-key map keyed by album type and url, with a
 * load state shared with RecycleCacheLoadTask and its result handler. States 1, 2 and 3 mean
 * initial or failed, loading, and loaded, and the map stays null until a successful load brings a
 * non-null list. addOrUpdate, update and remove find an item by album type and display name and
 * then change it in place or in the map.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.item.CloudRecycleItem;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.util.TwoKeyMap;

import java.util.concurrent.atomic.AtomicInteger;

public class RecycleImageCache {

    static final String TAG = "g0";
    /**
     * Starts at 1, so isBusy reports true until a load finishes with code 0.
     */
    AtomicInteger loadState = new AtomicInteger(1);
    TwoKeyMap<Integer, String, CloudRecycleItem> cache;

    private CloudRecycleItem findInCache(int type, String fileKey) {
        if (cache != null && !TextUtils.isEmpty(fileKey)) {
            CloudRecycleItem item = cache.get(type, fileKey);
            return item;
        }
        return null;
    }

    /**
     * 增加/更新云端图片缓存
     *
     * @return 如果缓存中已有，更新数据，返回空；否则返回新增的 Shell
     */
    public CloudRecycleItem addOrUpdate(CloudRecycleImageInfo image) {
        if (image == null) {
            return null;
        }
        // The lookup uses displayName while storage uses the shell's url, so a stored shell is
        // found again only when the two match.
        final CloudRecycleItem oldShell = findInCache(image.albumType, image.displayName);
        if (oldShell == null) {
            final CloudRecycleItem newShell = new CloudRecycleItem(image);
            // The map exists only after a successful load; before that the shell is returned
            // without being stored.
            if (cache != null) {
                cache.put(newShell.getAlbumType(), newShell.getUrl(), newShell);
            }
            return newShell;
        }
        oldShell.updateFrom(image);
        return null;
    }

    public boolean update(CloudRecycleImageInfo image) {
        if (image == null) {
            return false;
        }
        if (cache != null) {
            final CloudRecycleItem oldShell = findInCache(image.albumType, image.displayName);
            if (oldShell != null) {
                oldShell.updateFrom(image);
                return true;
            }
        }
        return false;
    }

    public boolean remove(CloudRecycleImageInfo image) {
        if (image == null) {
            return false;
        }
        if (cache != null) {
            CloudRecycleItem oldShell = findInCache(image.albumType, image.displayName);
            if (oldShell != null) {
                cache.remove(oldShell.getAlbumType(), oldShell.getUrl());
                return true;
            }
        }
        return false;
    }

    public void loadAll(RecycleCacheLoadListener listener) {
        ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.RECYCLE).submit(new RecycleCacheLoadTask(this, listener));
    }

    public boolean clearCache() {
        // Clears only in state 3, because isBusy counts both the initial and loading states. The
        // state stays 3, so a later loadAll answers with the emptied map instead of fetching.
        if (!isBusy() && cache != null) {
            cache.clearAll();
            return true;
        }
        return false;
    }

    public int getLoadState() {
        return loadState.get();
    }

    /**
     * Null until the result handler creates the map on a successful load with a non-null list.
     */
    public TwoKeyMap<Integer, String, CloudRecycleItem> getCacheMap() {
        return cache;
    }

    public boolean isBusy() {
        return loadState.get() == 2 || loadState.get() == 1;
    }

    public interface RecycleCacheLoadListener {
        void onLoading();

        void onResult(int retCode, TwoKeyMap<Integer, String, CloudRecycleItem> cache, boolean loadFromServer);
    }
}
