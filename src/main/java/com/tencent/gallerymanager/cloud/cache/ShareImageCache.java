/*
 * Holds shared-album image items in a two-key cache, with a second map consulted by database id
 * when a lookup misses. addOrUpdate, updateImage and removeImage find entries by album key plus
 * display name. clearCache empties the cache only when isBusy does not report state 1 or 2.
 */
package com.tencent.gallerymanager.cloud.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.item.CloudShareItem;
import com.tencent.gallerymanager.util.TwoKeyMap;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ShareImageCache {
    private ConcurrentHashMap<String, CloudShareItem> imageMap;
    /**
     * Primary store; each entry is addressed by an album key and a second string key.
     */
    private TwoKeyMap<String, String, CloudShareItem> cache;
    private AtomicInteger state = new AtomicInteger(3);

    public ShareImageCache() {
        if (imageMap == null) {
            imageMap = new ConcurrentHashMap<>();
        }
        if (cache == null) {
            cache = new TwoKeyMap<>();
        }
    }

    /**
     * Returns null without any lookup when key is null or empty.
     */
    private CloudShareItem getFromCache(String albumKey, String key) {
        CloudShareItem item = null;
        if (cache != null && !TextUtils.isEmpty(key)) {
            item = cache.get(albumKey, key);
        }
        return item;
    }

    /**
     * Returns the item only when it is newly created and inserted. An existing entry is updated in
     * place and null is returned, so null does not mean failure here. A new item is stored under
     * its own getAlbumKey and getUrl.
     */
    public CloudShareItem addOrUpdate(CloudShareImageInfo info) {
        if (info == null) {
            return null;
        }
        CloudShareItem cacheItem = getFromCache(info.albumKey(), info.displayName);

        if (cacheItem == null) {
            CloudShareItem item = new CloudShareItem(info);
            cache.put(item.getAlbumKey(), item.getUrl(), item);
            return item;
        } else {
            cacheItem.updateFrom(info);
            return null;
        }
    }

    /**
     * While busy this returns false and leaves the cache untouched.
     */
    public boolean clearCache() {
        if (!isBusy()) {
            if (cache != null) {
                cache.clearAll();
                return true;
            }
        }
        return false;
    }

    /**
     * 取item
     */
    public CloudShareItem getImage(String cloudId, String dbId) {
        // Looks up cloudId and dbId in the two-key cache first. On a miss it falls back to
        // imageMap using dbId alone.
        CloudShareItem item = null;

        if (getCache() != null) {
            item = getCache().get(cloudId, dbId);

            if (item == null) {

                ConcurrentHashMap<String, CloudShareItem> imageMap = this.imageMap;
                if (imageMap != null) {
                    item = imageMap.get(dbId);
                }
            }
        }

        return item;
    }

    public TwoKeyMap<String, String, CloudShareItem> getCache() {
        return cache;
    }

    public boolean isBusy() {
        // States 1 and 2 both count as busy. Nothing loads this cache, so the state stays at 3.
        if (state.get() == 2 || state.get() == 1) {
            return true;
        }
        return false;
    }

    public boolean removeImage(CloudShareImageInfo image) {
        if (image == null) {
            return false;
        }
        if (cache != null) {
            CloudShareItem cacheItem = getFromCache(image.albumKey(), image.displayName);
            if (cacheItem != null) {
                // Removal uses the stored item's own keys rather than the lookup keys.
                cache.remove(cacheItem.getAlbumKey(), cacheItem.getUrl());
                return true;
            }
        }
        return false;
    }

    public boolean updateImage(CloudShareImageInfo image) {
        if (image == null) {
            return false;
        }
        if (cache != null) {
            CloudShareItem cacheItem = getFromCache(image.albumKey(), image.displayName);
            if (cacheItem != null) {
                cacheItem.updateFrom(image);
                return true;
            }
        }
        return false;
    }
}
