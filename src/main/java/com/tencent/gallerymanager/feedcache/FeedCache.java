/*
 * Stores shared-album feeds in an account-specific FeedInfoDao and mirrors them in a memory map
 * keyed by album and feed id. Every write runs its database action through runCached, which
 * touches the memory map only after the database reports success. Each write holds the memory
 * map's lock for both steps. loadFeeds refreshes one album's entries from the database and returns
 * them through getSortedFeeds, newest first. getVisibleFeeds skips memory and reads all feeds
 * straight from the database.
 */
package com.tencent.gallerymanager.feedcache;

import android.content.Context;

import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo;
import com.tencent.gallerymanager.album.db.FeedInfoDao;
import com.tencent.gallerymanager.util.TwoKeyMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 共享相册feed的数据库与内存缓存
 */
public final class FeedCache {
    private final FeedInfoDao feedDb;
    /**
     * The first key is the album and the second is the feed id, so a put with an existing pair
     * replaces that feed.
     */
    private final TwoKeyMap<ShareAlbumKey, Integer, ShareFeedInfo> memoryCache;

    public FeedCache(Context context, String account) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(account, "account");
        this.feedDb = FeedInfoDao.getInstance(context, account);
        this.memoryCache = new TwoKeyMap<ShareAlbumKey, Integer, ShareFeedInfo>();
    }

    // 数据库操作成功后才更新内存缓存
    private final boolean runCached(Function0<Boolean> dbAction, Function0<Unit> cacheAction) {
        // A null result, which the actions return when there is no DAO, counts as failure in the
        // same way as false.
        Boolean res = dbAction.invoke();
        // For example, a false insert leaves memory unchanged and the caller gets false, so memory
        // does not gain a feed the database rejected.
        if (res != null && res) {
            cacheAction.invoke();
            return true;
        }
        return false;
    }

    // updateCache 缺省时为 true
    public static void updateFeed$default(FeedCache cache, ShareFeedInfo feedInfo, boolean updateCache, int mask, Object marker) {
        // Bit 2 of mask marks updateCache as omitted. A mask of 2 forces true whatever was passed,
        // and a mask of 0 keeps the given value.
        cache.updateFeed(feedInfo, (mask & 2) != 0 ? true : updateCache);
    }

    public final boolean addFeed(final ShareFeedInfo feedInfo, final boolean addCache) {
        Intrinsics.checkNotNullParameter(feedInfo, "feedInfo");
        synchronized (memoryCache) {
            return runCached(new Function0<Boolean>(){
                @Override
                public Boolean invoke() {
                    return feedDb != null ? feedDb.insertFeed(feedInfo) : null;
                }
            }, new Function0<Unit>(){
                @Override
                public Unit invoke() {
                    runCache();
                    return Unit.INSTANCE;
                }

                public void runCache() {
                    // With addCache false the feed is only written to the database, and memory
                    // stays as it was even when the insert succeeds.
                    if (addCache) {
                        memoryCache.put(feedInfo.getAlbumKey(), feedInfo.getFeedId(), feedInfo);
                    }
                }
            });
        }

    }

    public final boolean addFeeds(final List<ShareFeedInfo> feedList) {
        Intrinsics.checkNotNullParameter(feedList, "feedList");
        synchronized (memoryCache) {
            return runCached(new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    // The whole list is inserted in one DAO call, so memory is filled only if that
                    // single call succeeds.
                    return feedDb != null ? feedDb.insertFeeds(feedList) : null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    runCache();
                    return Unit.INSTANCE;
                }

                public void runCache() {
                    Iterator<ShareFeedInfo> iterator = feedList.iterator();
                    while (iterator.hasNext()) {
                        ShareFeedInfo feed = iterator.next();
                        memoryCache.put(feed.getAlbumKey(), feed.getFeedId(), feed);
                    }
                }
            });
        }
    }

    // 从数据库重新加载相册的feed并刷新内存缓存
    public final List<ShareFeedInfo> loadFeeds(ShareAlbumKey shareID) {
        Intrinsics.checkNotNullParameter(shareID, "shareID");
        synchronized (memoryCache) {
            Iterable feeds;
            Collection filtered;
            Iterator iterator;
            Object element;
            FeedInfoDao dao = this.feedDb;
            // A missing DAO or a null query result leaves an empty list, which below clears the
            // album from memory.
            if (dao != null && (feeds = dao.queryFeedsByAlbum(shareID)) != null) {
                filtered = new ArrayList();
                iterator = feeds.iterator();

                while (iterator.hasNext()) {
                    element = iterator.next();
                    ShareFeedInfo feed = (ShareFeedInfo) element;
                    // Only feeds with sort type 4 and feed status 0 are kept and cached, and every
                    // other row from the query stays out of memory.
                    if (feed.getSortType() == 4 && feed.getFeedStatus() == 0) {
                        filtered.add(element);
                    }
                }

                feeds = filtered;
            } else {
                feeds = CollectionsKt.emptyList();
            }

            // Stale entries of the album are removed before the reload, so feeds that were deleted
            // or filtered out do not remain.
            memoryCache.removeKey1(shareID);
            iterator = feeds.iterator();

            while (iterator.hasNext()) {
                ShareFeedInfo feed = (ShareFeedInfo) iterator.next();
                memoryCache.put(feed.getAlbumKey(), feed.getFeedId(), feed);
            }
            // The result comes from the rebuilt memory map rather than from the filtered list, and
            // it is ordered by FeedTimeComparator.
            return getSortedFeeds(shareID);
        }
    }

    public final List<ShareFeedInfo> getSortedFeeds(ShareAlbumKey shareID) {
        Intrinsics.checkNotNullParameter(shareID, "shareID");
        // Sorting works on a new list, so the map's own values keep their order. When the map
        // returns null for the album, the result is an empty list.
        ArrayList valList = memoryCache.getValues(shareID);
        if(valList!=null) {
            List list = CollectionsKt.sortedWith(valList, new FeedTimeComparator());
            if (list != null) {
                return list;
            }
        }

        return CollectionsKt.emptyList();
    }

    public final List<ShareFeedInfo> getVisibleFeeds() {
        FeedInfoDao feedDB = feedDb;
        List list;
        if(feedDB != null) {
            // Reads the database without the lock and without filling memory. It keeps the feeds
            // whose sort type is not 4, which is the opposite of what loadFeeds caches.
            Iterable mDBAlllist = feedDB.queryAllFeeds();
            if(mDBAlllist != null){
                Collection visible = new ArrayList();

                Iterator iterator = mDBAlllist.iterator();

                while(iterator.hasNext()) {
                    Object element = iterator.next();
                    ShareFeedInfo it = (ShareFeedInfo)element;
                    if (it.getSortType() != 4) {
                        visible.add(element);
                    }
                }

                list = (List) visible;
                return list;
            }
        }
        list = CollectionsKt.emptyList();
        return list;
    }

    public final void removeFeed(final ShareFeedInfo feed) {
        Intrinsics.checkNotNullParameter(feed, "feed");
        synchronized (memoryCache) {
            // The result of runCached is dropped, so callers cannot tell whether the delete
            // happened.
            runCached(new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    // Deletes by the feed's album key and id, the same pair that forms the memory
                    // key.
                    return feedDb != null ? feedDb.deleteFeed(feed.getAlbumKey(), feed.getFeedId()) : null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    runCache();
                    return Unit.INSTANCE;
                }

                public void runCache() {
                    memoryCache.remove(feed.getAlbumKey(), feed.getFeedId());
                }
            });
        }

    }

    public final boolean removeAlbumFeeds(final ShareAlbumKey shareID) {
        Intrinsics.checkNotNullParameter(shareID, "shareID");
        synchronized (memoryCache) {
            return runCached(new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    // Only the album's feeds with upload status 4 are deleted from the database,
                    // yet on success the whole album is dropped from memory.
                    return feedDb != null ? feedDb.deleteFeedsByUploadStatus(shareID, 4) : null;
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

    public final boolean removeFeeds(final List<ShareFeedInfo> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        synchronized (memoryCache) {
            return runCached(new Function0<Boolean>() {
                @Override
                public Boolean invoke() {
                    // One DAO call deletes the whole list, and memory entries are removed one by
                    // one only after it succeeds.
                    return feedDb != null ? feedDb.deleteFeeds(list) : null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    runCache();
                    return Unit.INSTANCE;
                }

                public void runCache() {
                    Iterator iterator = list.iterator();

                    while (iterator.hasNext()) {
                        ShareFeedInfo feedInfo = (ShareFeedInfo) iterator.next();
                        memoryCache.remove(feedInfo.getAlbumKey(), feedInfo.getFeedId());
                    }
                }
            });
        }
    }

    public final void updateFeed(final ShareFeedInfo feedInfo, final boolean updateCache) {
        Intrinsics.checkNotNullParameter(feedInfo, "feedInfo");
        synchronized (memoryCache) {
        runCached(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return feedDb != null ? feedDb.updateFeed(feedInfo) : null;
            }
        }, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                runCache();
                return Unit.INSTANCE;
            }

            public void runCache() {
                // With updateCache false the database changes, but memory keeps the old copy until
                // the album is reloaded.
                if (updateCache) {
                    memoryCache.put(feedInfo.getAlbumKey(), feedInfo.getFeedId(), feedInfo);
                }
            }
        });
        }
    }
}
