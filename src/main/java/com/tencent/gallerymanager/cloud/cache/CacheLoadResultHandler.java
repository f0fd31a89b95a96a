/*
 * Receives the result of the privacy-photo fetch started by CacheLoadTask and fills that task's
 * CloudImageCache. On code 0 each returned item goes into the two-key map under its group id and
 * url and into the name map under its name, and the state becomes loaded. Any other code resets
 * the state to initial so a later load can try again. Either way the listener, if set, gets the
 * code and the current map, marked as coming from the server.
 */
package com.tencent.gallerymanager.cloud.cache;

import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.util.TwoKeyMap;

import java.util.ArrayList;

class CacheLoadResultHandler implements ShellListCallback<CloudImageItem> {

    final CacheLoadTask task;

    CacheLoadResultHandler(CacheLoadTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int retCode, ArrayList<CloudImageItem> cloudPhotoShells) {
        new StringBuilder().append("cache start cache onResult retCode=").append(retCode).append(" cloudPhotoShells:")
                .append(cloudPhotoShells == null ? 0 : cloudPhotoShells.size()).toString();
        if (retCode == 0) {
            if (cloudPhotoShells != null) {
                // The map is recreated if missing; a null list with code 0 leaves the maps as they
                // were but still marks the cache loaded.
                if (task.cache.multiKeyCache == null) {
                    task.cache.multiKeyCache = new TwoKeyMap<>();
                }
                for (CloudImageItem cacheItem : cloudPhotoShells) {
                    task.cache.multiKeyCache.put(cacheItem.getGroupId(), cacheItem.getUrl(), cacheItem);
                    if (task.cache.infoMap != null) {
                        task.cache.infoMap.put(cacheItem.getName(), cacheItem);
                    }
                }
            }
            task.cache.loadState.set(3);    // loaded
            if (task.listener != null) {
                task.listener.onResult(retCode, task.cache.getCacheMap(), true);
            }
        } else {
            task.cache.loadState.set(1); // error, back to initial state
            if (task.listener != null) {
                task.listener.onResult(retCode, task.cache.getCacheMap(), true);
            }
        }
    }
}
