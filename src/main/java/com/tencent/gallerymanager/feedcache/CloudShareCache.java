/*
 * Keeps the images of shared cloud albums in an account-specific database and in an in-memory map
 * keyed by album and by a per-image string. Writes go through ActionRunner.run with a database
 * step and a cache step. loadImages rebuilds one album's map entries from the database, while
 * reads of one image or of all cached images come from memory only. The mutating methods
 * synchronize on the memory map, so it also serves as the lock that keeps database writes and
 * cache edits together.
 */
package com.tencent.gallerymanager.feedcache;

import android.content.Context;

import com.tencent.gallerymanager.cache.database.CloudShareImageDao;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.util.ActionRunner;
import com.tencent.gallerymanager.util.TwoKeyMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CloudShareCache {
    /**
     * Set from CloudShareImageDao.getInstance for the account. Every use checks it for null, so
     * without a DAO the write actions yield null and loads yield an empty list.
     */
    private final CloudShareImageDao cloudDb;
    /**
     * The first key is the album identity and the second is the image's displayName, so removeKey1
     * drops a whole album at once.
     */
    private final TwoKeyMap<ShareAlbumKey, String, CloudShareImageInfo> memoryCache;

    public CloudShareCache(Context context, String account) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(account, "account");
        this.cloudDb = CloudShareImageDao.getInstance(context, account);
        this.memoryCache = new TwoKeyMap<ShareAlbumKey, String, CloudShareImageInfo> ();
    }

    public final boolean addImages(final List<? extends CloudShareImageInfo> imgList) {
        Intrinsics.checkNotNullParameter(imgList, "imgList");
        synchronized (memoryCache) {
            // The database insert and the cache fill are passed as two separate actions, and the
            // boolean returned is whatever ActionRunner.run reports for them.
            return ActionRunner.run(new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    // A copy of imgList is inserted, and without a DAO the action yields null
                    // instead of a Boolean.
                    return cloudDb != null ? cloudDb.insertAll((new ArrayList(imgList))) : null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    runCache();
                    return Unit.INSTANCE;
                }

                public void runCache() {
                    Iterator itr = imgList.iterator();
                    while(itr.hasNext()) {
                        CloudShareImageInfo img = (CloudShareImageInfo) itr.next();
                        // An image already stored under the same album and displayName is
                        // replaced.
                        memoryCache.put(img.toAlbumIdentity(), img.displayName, img);
                    }
                }
            });
        }
    }

    public final CloudShareImageInfo getImage(ShareAlbumKey shareID, String sha) {
        Intrinsics.checkNotNullParameter(shareID, "shareID");
        Intrinsics.checkNotNullParameter(sha, "sha");
        // Memory-only lookup with no database fallback and no lock, so it finds only images that
        // were added or loaded earlier.
        return memoryCache.get(shareID, sha);
    }

    public final List<CloudShareImageInfo> loadImages(ShareAlbumKey shareID) {
        Intrinsics.checkNotNullParameter(shareID, "shareID");
        synchronized (memoryCache) {
            Iterable images;
            {
                CloudShareImageDao dao = cloudDb;
                // A missing DAO and a null query result both leave the album empty.
                if (dao == null || (images = dao.queryByAlbum(shareID)) == null) {
                    images = CollectionsKt.emptyList();
                }
            }

            // The album's old entries are cleared first so that images gone from the database do
            // not linger. An empty result just empties the album in memory.
            memoryCache.removeKey1(shareID);
            Iterator cachedImgList = images.iterator();
            while(cachedImgList.hasNext()) {
                CloudShareImageInfo img = (CloudShareImageInfo) cachedImgList.next();
                memoryCache.put(img.toAlbumIdentity(), img.displayName, img);
            }
            // Returns only the images of shareID.
            return CollectionsKt.toList(images);
        }
    }

    public final List<CloudShareImageInfo> getCachedImages() {
        // Reads every album's entries without taking the lock, and a null collection gives an
        // empty list.
        Collection cachedImgList = memoryCache.allValues();
        List list;
        if (cachedImgList != null) {
            list = CollectionsKt.toList(cachedImgList);
            if (list != null) {
                return list;
            }
        }

        return CollectionsKt.emptyList();
    }

    public final boolean removeAlbum(final ShareAlbumKey shareID) {
        Intrinsics.checkNotNullParameter(shareID, "shareID");
        synchronized (memoryCache) {
            return ActionRunner.run(new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    return cloudDb != null ? cloudDb.deleteByAlbum(shareID) : null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    runCache();
                    return Unit.INSTANCE;
                }

                public void runCache() {
                    memoryCache.removeKey1(shareID);
                }
            });
        }
    }
}
