/*
 * Applies the recycle-bin list loaded by RecycleCacheLoadTask to its RecycleImageCache. On code 0
 * each item goes into the two-key map under its album type and url, and the state becomes loaded.
 * Any other code resets the state to initial. The listener, when set, gets the code and the map in
 * both cases, marked as loaded from the server.
 */
package com.tencent.gallerymanager.cloud.cache;

import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.item.CloudRecycleItem;
import com.tencent.gallerymanager.util.TwoKeyMap;

import java.util.ArrayList;

class RecycleCacheLoadResultHandler implements ShellListCallback<CloudRecycleItem> {

    final RecycleCacheLoadTask task;

    RecycleCacheLoadResultHandler(RecycleCacheLoadTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int retCode, ArrayList<CloudRecycleItem> recycleShells) {
        new StringBuilder().append("cache start cache onResult retCode=").append(retCode).append(" cloudPhotoShells:")
                .append(recycleShells == null ? 0 : recycleShells.size()).toString();
        if (retCode == 0) {
            if (recycleShells != null) {
                // This map exists only after a load like this one, unlike the privacy cache, which
                // builds its maps in its constructor.
                if (task.cache.cache == null) {
                    task.cache.cache = new TwoKeyMap<>();
                }
                for (CloudRecycleItem cacheItem : recycleShells) {
                    task.cache.cache.put(cacheItem.getAlbumType(), cacheItem.getUrl(), cacheItem);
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
