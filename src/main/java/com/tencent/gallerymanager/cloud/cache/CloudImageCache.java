/*
 * Holds the client-side view of privacy cloud photos in two maps: a two-key map keyed by an
 * integer group and a string, and a name map keyed by a second name. loadState is shared with
 * CacheLoadTask and CacheLoadResultHandler, which fill the maps from the server; its values 1, 2
 * and 3 mean initial or failed, loading, and loaded. addOrUpdate, update and remove keep both maps
 * in step for one image. getShell and hasShell read the two-key map first and fall back to the
 * name map.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.util.TwoKeyMap;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudImageCache {

    static final String TAG = "c0";
    /**
     * Starts at 1, so isBusy reports true until a load finishes with code 0.
     */
    AtomicInteger loadState = new AtomicInteger(1);
    TwoKeyMap<Integer, String, CloudImageItem> multiKeyCache;
    ConcurrentHashMap<String, CloudImageItem> infoMap = null;

    public CloudImageCache() {
        if (infoMap == null) {
            infoMap = new ConcurrentHashMap<>();
        }
        if (multiKeyCache == null) {
            multiKeyCache = new TwoKeyMap<>();
        }
    }

    /**
     * A null or empty name returns null without touching the map.
     */
    private CloudImageItem findInCache(int type, String displayName) {
        if (multiKeyCache != null && !TextUtils.isEmpty(displayName)) {
            CloudImageItem item = multiKeyCache.get(type, displayName);
            return item;
        }
        return null;
    }

    /**
     * 增加/更新云端图片缓存
     *
     * @return 如果缓存中已有，更新数据，返回空；否则返回新增的 Shell
     */
    public CloudImageItem addOrUpdate(CloudImageInfo image) {
        if (image == null) {
            return null;
        }
        // Looked up by albumType and displayName but stored below under the new shell's group id
        // and url, so a later call finds it only when those pairs match.
        final CloudImageItem oldShell = findInCache(image.albumType, image.displayName);
        if (oldShell == null) {
            final CloudImageItem newShell = new CloudImageItem(image);
            multiKeyCache.put(newShell.getGroupId(), newShell.getUrl(), newShell);
            // The name map is a ConcurrentHashMap, which rejects null keys, so a null or empty
            // displayName2 skips it.
            if (!TextUtils.isEmpty(image.displayName2)) {
                infoMap.put(image.displayName2, newShell);
            }
            return newShell;
        }
        oldShell.updateFrom(image);
        return null;
    }

    public boolean update(CloudImageInfo image) {
        if (image == null) {
            return false;
        }
        if (multiKeyCache != null) {
            final CloudImageItem oldShell = findInCache(image.albumType, image.displayName);
            if (oldShell != null) {
                oldShell.updateFrom(image);
                return true;
            }
        }
        return false;
    }

    public boolean remove(CloudImageInfo image) {
        if (image == null) {
            return false;
        }
        final int albumType = image.albumType;
        final String fileKey = image.displayName;
        final String fileKey2 = image.displayName2;
        if (multiKeyCache != null) {
            CloudImageItem oldShell = findInCache(albumType, fileKey);
            if (oldShell != null) {
                multiKeyCache.remove(oldShell.getGroupId(), oldShell.getUrl());
                if (!TextUtils.isEmpty(fileKey2) && infoMap.containsKey(fileKey2)) {
                    infoMap.remove(fileKey2);
                }
                return true;
            }
        }
        return false;
    }

    public void loadAll(CacheLoadListener listener) {
        ThreadPoolManager.getInstance().getCloudExecutor(PhotoStatus.PRIVACY).submit(new CacheLoadTask(this, listener));
    }

    public boolean clearCache() {
        // Clears only in state 3, because isBusy counts both the initial and loading states. The
        // state stays 3 and the name map keeps its entries, so a later loadAll answers with the
        // emptied two-key map instead of fetching again.
        if (!isBusy() && multiKeyCache != null) {
            multiKeyCache.clearAll();
            return true;
        }
        return false;
    }

    public int getLoadState() {
        return loadState.get();
    }

    public CloudImageItem getShell(int albumType, String fileKey) {
        if (getCacheMap() != null) {
            CloudImageItem item = getCacheMap().get(albumType, fileKey);
            // Falls back to the name map with the same key, which finds shells stored there under
            // displayName2 or, after a load, under their name.
            if (item == null && infoMap != null) {
                item = infoMap.get(fileKey);
            }
            return item;
        }
        return null;
    }

    public TwoKeyMap<Integer, String, CloudImageItem> getCacheMap() {
        return multiKeyCache;
    }

    public boolean isBusy() {
        return loadState.get() == 2 || loadState.get() == 1;
    }

    public boolean hasShell(String fileKey) {
        if (TextUtils.isEmpty(fileKey)) {
            return false;
        }
        boolean ret = false;
        if (multiKeyCache != null) {
            CloudImageItem shell = multiKeyCache.findAny(fileKey);
            // A shell with id 0 counts as absent, and the name map is read only when the two-key
            // search gives no shell with a nonzero id.
            ret = shell != null && shell.getId() != 0;
        }
        if (infoMap != null && !ret) {
            CloudImageItem shell = infoMap.get(fileKey);
            ret = shell != null && shell.getId() != 0;
        }
        return ret;
    }

    public interface CacheLoadListener {
        void onLoading();
        void onResult(int retCode, TwoKeyMap<Integer, String, CloudImageItem> cache, boolean loadFromServer);
    }
}
