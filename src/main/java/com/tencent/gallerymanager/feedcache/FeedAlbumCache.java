/*
 * Keeps one account's shared albums in two persistent stores, a cloud album database and a share
 * album DAO, and mirrors them in a concurrent in-memory map keyed by each album's toAlbumIdentity.
 * Each write method runs transact while holding the map's monitor: the cloud database write runs
 * first, then the DAO write only if the first reported true, and the map changes only if both
 * reported true. The map therefore never gains or loses albums that a store refused. Reads
 * (getAlbum, getSortedAlbums) take no lock and see the map as it stands. loadAlbums refills the
 * map from the DAO, and until it or a write runs, the map is empty.
 */
package com.tencent.gallerymanager.feedcache;

import android.content.Context;

import com.tencent.gallerymanager.cache.database.CloudAlbumDatabase;
import com.tencent.gallerymanager.album.db.ShareAlbumDao;
import com.tencent.gallerymanager.album.sort.ShareAlbumComparator;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FeedAlbumCache {
    /**
     * Both stores come from getInstance calls and are null-checked on every use; a null store
     * makes every write report failure and makes loadAlbums see an empty list.
     */
    private final CloudAlbumDatabase localAlbumStore;
    private final ShareAlbumDao feedStore;
    /**
     * Writers synchronize on this map object so that a store write and its matching map change
     * happen together; readers rely only on the map's own thread safety.
     */
    private final ConcurrentHashMap<ShareAlbumKey, ShareAlbum> feedAlbumMap;
    private final String account;
    private final Context context;

    public FeedAlbumCache(Context context, String account) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(account, "account");
        this.context = context;
        this.account = account;
        this.localAlbumStore = CloudAlbumDatabase.getInstance(context, account);
        this.feedStore = ShareAlbumDao.getInstance(this.context, account);
        this.feedAlbumMap = new ConcurrentHashMap();
    }

    // Runs both store writes in order and updates the in-memory map only when both report success.
    private final boolean transact(Function0<Boolean> localFunc, Function0<Boolean> feedFunc, Function0<Unit> m) {
        // A null result, which each store lambda returns when its store is missing, counts as
        // failure, and then the DAO write is never attempted.
        Boolean localResult = localFunc.invoke();
        boolean committed = false;
        if (localResult != null ? localResult.booleanValue() : false) {
            Boolean feedResult = feedFunc.invoke();
            if (feedResult != null ? feedResult.booleanValue() : false) {
                m.invoke();
                committed = true;
            }
        }
        return committed;
    }

    public final List<ShareAlbum> getSortedAlbums() {
        Collection<ShareAlbum> values = this.feedAlbumMap.values();
        Intrinsics.checkNotNullExpressionValue(values, "feedAlbumMap.values");
        // sortedWith copies the values into a new list, so the caller gets a snapshot in
        // ShareAlbumComparator order that later map changes do not alter.
        return CollectionsKt.sortedWith(values, new ShareAlbumComparator());
    }

    public final ShareAlbum getAlbum(ShareAlbumKey shareAlbumKey) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        // Null when the key has been neither loaded nor written through this cache.
        return (ShareAlbum) this.feedAlbumMap.get(shareAlbumKey);
    }

    public final List<ShareAlbum> loadAlbums() {
        List<ShareAlbum> sortedAlbums;
        // The lock makes the clear and refill atomic with respect to the write methods, so no save
        // or remove can land between them.
        synchronized (this.feedAlbumMap) {
            ShareAlbumDao feedStore = this.feedStore;
            List<ShareAlbum> queryAlbums;
            if (feedStore == null || (queryAlbums = feedStore.queryAlbums()) == null) {
                queryAlbums = CollectionsKt.emptyList();
            }
            // An empty or missing DAO result leaves the map untouched, and the method then returns
            // the albums already cached. Example: the map holds A and B; if the DAO returns only
            // C, the result is [C], and if it returns nothing, the result stays A and B in sorted
            // order.
            if (!queryAlbums.isEmpty()) {
                this.feedAlbumMap.clear();
                ConcurrentHashMap concurrentHashMap = this.feedAlbumMap;
                Iterable<ShareAlbum> iterable = queryAlbums;
                Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (ShareAlbum shareAlbum : iterable) {
                    Intrinsics.checkNotNullExpressionValue(shareAlbum, "it");
                    ShareAlbumKey toAlbumIdentity = shareAlbum.toAlbumIdentity();
                    arrayList.add(new Pair(toAlbumIdentity, shareAlbum));
                }
                // Pairs are put in list order, so when two rows share an identity the later row
                // wins.
                MapsKt.putAll(concurrentHashMap, arrayList);
            }
            // Sorting while still holding the lock makes the returned list match exactly what this
            // call stored.
            sortedAlbums = getSortedAlbums();
        }
        return sortedAlbums;
    }

    /**
     * On success every album is put under its identity, replacing any cached entry with the same
     * key. Returns false if either store refused or is missing.
     */
    public final boolean saveAlbums(List<ShareAlbum> list) {
        Intrinsics.checkNotNullParameter(list, "albums");
        boolean transact;
        synchronized (this.feedAlbumMap) {
            transact = transact(new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    CloudAlbumDatabase localAlbumStore = FeedAlbumCache.this.localAlbumStore;
                    // The copy gives the database a list typed as CloudAlbum; the album objects
                    // themselves are shared, not cloned.
                    return localAlbumStore != null ? Boolean.valueOf(localAlbumStore.insertAlbums(new ArrayList<CloudAlbum>(list))) : null;
                }
            }, new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    ShareAlbumDao feedStore = FeedAlbumCache.this.feedStore;
                    return feedStore != null ? Boolean.valueOf(feedStore.insertAlbums(list)) : null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ConcurrentHashMap map = FeedAlbumCache.this.feedAlbumMap;
                    Iterable<ShareAlbum> iterable = list;
                    Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    for (ShareAlbum shareAlbum : iterable) {
                        arrayList.add(new Pair(shareAlbum.toAlbumIdentity(), shareAlbum));
                    }
                    MapsKt.putAll(map, arrayList);
                    return Unit.INSTANCE;
                }
            });
        }
        return transact;
    }

    /**
     * The album is looked up in the map before taking the lock. An album that is not cached is
     * deleted from neither store, and the method returns without any success flag.
     */
    public final void removeAlbum(ShareAlbumKey shareAlbumKey) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        ShareAlbum albumFromMap = getAlbum(shareAlbumKey);
        if (albumFromMap != null) {
            synchronized (this.feedAlbumMap) {
                transact(new Function0<Boolean>() {
                    @Override
                    public Boolean invoke() {
                        CloudAlbumDatabase localAlbumStore = FeedAlbumCache.this.localAlbumStore;
                        return localAlbumStore != null ? Boolean.valueOf(localAlbumStore.deleteAlbum(albumFromMap)) : null;
                    }
                }, new Function0<Boolean>() {
                    @Override
                    public Boolean invoke() {
                        ShareAlbumDao feedStore = FeedAlbumCache.this.feedStore;
                        return feedStore != null ? Boolean.valueOf(feedStore.deleteAlbum(albumFromMap)) : null;
                    }
                }, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Removes by the key the caller passed, the same key that found the album
                        // above.
                        FeedAlbumCache.this.feedAlbumMap.remove(shareAlbumKey);
                        return Unit.INSTANCE;
                    }
                });
            }
            return;
        }
    }

    /**
     * Deletes from both stores, then removes each album's identity from the map; identities not in
     * the map are skipped by remove.
     */
    public final boolean removeAlbums(List<ShareAlbum> list) {
        Intrinsics.checkNotNullParameter(list, "albums");
        boolean transact;
        synchronized (this.feedAlbumMap) {
            transact = transact(new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    CloudAlbumDatabase localAlbumStore = FeedAlbumCache.this.localAlbumStore;
                    return localAlbumStore != null ? Boolean.valueOf(localAlbumStore.deleteAlbums(new ArrayList<CloudAlbum>(list))) : null;
                }
            }, new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    ShareAlbumDao feedStore = FeedAlbumCache.this.feedStore;
                    return feedStore != null ? Boolean.valueOf(feedStore.deleteAlbums(list)) : null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    for (ShareAlbum shareAlbum : list) {
                        // Keys come from each album's toAlbumIdentity, so they must match the keys
                        // under which the albums were stored.
                        FeedAlbumCache.this.feedAlbumMap.remove(shareAlbum.toAlbumIdentity());
                    }
                    return Unit.INSTANCE;
                }
            });
        }
        return transact;
    }

    /**
     * Uses the stores' update calls rather than insert, then puts the album under its identity,
     * which adds it to the map even if it was not cached before.
     */
    public final boolean saveAlbum(ShareAlbum shareAlbum) {
        Intrinsics.checkNotNullParameter(shareAlbum, "album");
        boolean transact;
        synchronized (this.feedAlbumMap) {
            transact = transact(new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    CloudAlbumDatabase localAlbumStore = FeedAlbumCache.this.localAlbumStore;
                    return localAlbumStore != null ? Boolean.valueOf(localAlbumStore.updateAlbum(shareAlbum)) : null;
                }
            }, new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    ShareAlbumDao feedStore = FeedAlbumCache.this.feedStore;
                    return feedStore != null ? Boolean.valueOf(feedStore.updateAlbum(shareAlbum)) : null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    Map map = FeedAlbumCache.this.feedAlbumMap;
                    ShareAlbumKey toAlbumIdentity = shareAlbum.toAlbumIdentity();
                    // A null identity makes this check throw after both store updates have already
                    // run.
                    Intrinsics.checkNotNullExpressionValue(toAlbumIdentity, "album.shareID");
                    map.put(toAlbumIdentity, shareAlbum);
                    return Unit.INSTANCE;
                }
            });
        }
        return transact;
    }

    /**
     * Follows the same path as saveAlbums but calls updateAlbums in both stores. On success the
     * given albums overwrite their map entries, and other cached albums are kept.
     */
    public final boolean mergeAlbums(List<ShareAlbum> list) {
        Intrinsics.checkNotNullParameter(list, "albums");
        boolean transact;
        synchronized (this.feedAlbumMap) {
            transact = transact(new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    CloudAlbumDatabase localAlbumStore = FeedAlbumCache.this.localAlbumStore;
                    // As in saveAlbums, the database gets a CloudAlbum-typed copy of the list,
                    // while the DAO receives the list itself.
                    return localAlbumStore != null ? Boolean.valueOf(localAlbumStore.updateAlbums(new ArrayList<CloudAlbum>(list))) : null;
                }
            }, new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    ShareAlbumDao feedStore = FeedAlbumCache.this.feedStore;
                    return feedStore != null ? Boolean.valueOf(feedStore.updateAlbums(list)) : null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    ConcurrentHashMap map = FeedAlbumCache.this.feedAlbumMap;
                    Iterable<ShareAlbum> iterable = list;
                    Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                    for (ShareAlbum shareAlbum : iterable) {
                        arrayList.add(new Pair(shareAlbum.toAlbumIdentity(), shareAlbum));
                    }
                    MapsKt.putAll(map, arrayList);
                    return Unit.INSTANCE;
                }
            });
        }
        return transact;
    }
}
