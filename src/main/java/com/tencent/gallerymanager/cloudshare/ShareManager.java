/*
 * Gives the app one shared entry point to shared-album data for the logged-in account, holding
 * three per-account caches for albums, feeds and cloud share images. The instance is created
 * lazily with double-checked locking on the companion, and the account is read once at creation.
 * It stays bound to that account until release (clearAll) nulls it and calls clearInstance on the
 * three DAOs, after which the next access builds everything again for whoever is then logged in.
 * Most instance methods check their arguments for null and pass them straight to one cache, so
 * persistence, ordering and locking rules live in those caches.
 */
package com.tencent.gallerymanager.cloudshare;

import android.app.Application;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.cache.database.CloudShareImageDao;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.album.db.FeedInfoDao;
import com.tencent.gallerymanager.album.db.ShareAlbumDao;
import com.tencent.gallerymanager.feedcache.CloudShareCache;
import com.tencent.gallerymanager.feedcache.FeedAlbumCache;
import com.tencent.gallerymanager.feedcache.FeedCache;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ShareManager {
    /**
     * Volatile so a thread on the unlocked fast path of getOrCreateInstance sees a fully built
     * manager, and so a null written by release or setInstance is seen by other threads.
     */
    private static volatile ShareManager instance;
    public static final Companion Companion = new Companion(null);
    /**
     * Each cache is built for the account given to the constructor: albumCache serves every album
     * read and write, feedCache the feed methods, imageCache the image methods.
     */
    private FeedAlbumCache albumCache;
    private FeedCache feedCache;
    private final CloudShareCache imageCache;

    static {
        // Resolves the Kotlin class reference; the result is not kept.
        Reflection.getOrCreateKotlinClass(ShareManager.class).getSimpleName();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Nulls the shared instance first, then calls clearInstance on the album, feed and image
         * DAOs, so the next getOrCreateInstance constructs new caches for the account logged in at
         * that time.
         */
        public final void clearAll() {
            ShareManager.setInstance(null);
            ShareAlbumDao.clearInstance();
            FeedInfoDao.clearInstance();
            CloudShareImageDao.clearInstance();
        }

        public final ShareManager getOrCreateInstance() {
            // Fast path without the lock; it returns the existing manager even if a different
            // account is now logged in.
            ShareManager shareManager = ShareManager.instance;
            if (shareManager != null) {
                return shareManager;
            }
            ShareManager shareManager2;
            synchronized (this) {
                // Read again under the lock because another thread may have built the manager
                // between the first check and entering the monitor; without this, two managers
                // could be created.
                shareManager2 = ShareManager.instance;
                if (shareManager2 == null) {
                    Application application = AppManager.getInstance().application;
                    AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
                    Intrinsics.checkNotNullExpressionValue(accountInfoManager, "AccountInfo.getSingleInstance()");
                    // The account is read only here, so a later login change is not picked up
                    // until release clears the instance.
                    String loginAccount = accountInfoManager.getLoginAccount();
                    // These checks throw if the application or account is null, in which case no
                    // manager is stored and the next call tries again.
                    Intrinsics.checkNotNullExpressionValue(application, "context");
                    Intrinsics.checkNotNullExpressionValue(loginAccount, "account");
                    shareManager2 = new ShareManager(application, loginAccount);
                    ShareManager.setInstance(shareManager2);
                }
            }
            return shareManager2;
        }
    }

    /**
     * All three caches are built at once for the given account; the album cache starts with an
     * empty map until loadAlbums or an album write fills it.
     */
    public ShareManager(Application application, String account) {
        Intrinsics.checkNotNullParameter(application, "context");
        Intrinsics.checkNotNullParameter(account, "account");
        this.albumCache = new FeedAlbumCache(application, account);
        this.feedCache = new FeedCache(application, account);
        this.imageCache = new CloudShareCache(application, account);
    }

    /** The callers use the manager at once: it is made for the logged-in account on first use. */
    public final static ShareManager getInstance() {
        return Companion.getOrCreateInstance();
    }

    /**
     * Public and unguarded, so any caller can swap in or clear the instance, and the next
     * getInstance returns whatever was set.
     */
    public final static void setInstance(ShareManager shareManager) {
        instance = shareManager;
    }

    /** A feed's new state is written into its own row (by index), which FeedsUploadMgr added. */
    public final void insertFeed(ShareFeedInfo shareFeedInfo) {
        Intrinsics.checkNotNullParameter(shareFeedInfo, "feed");
        // Passes false explicitly as updateFeed's second argument, unlike deleteFeed, which leaves
        // that argument to its declared default.
        this.feedCache.updateFeed(shareFeedInfo, false);
    }

    /**
     * Returns the feed cache's success flag unchanged.
     */
    public final boolean addFeeds(List<ShareFeedInfo> list) {
        Intrinsics.checkNotNullParameter(list, "feedList");
        return this.feedCache.addFeeds(list);
    }

    public final boolean addFeed(ShareFeedInfo shareFeedInfo) {
        Intrinsics.checkNotNullParameter(shareFeedInfo, "feed");
        return this.feedCache.addFeed(shareFeedInfo, false);
    }

    /**
     * Reads only the album cache's in-memory map, so it returns null for an album that is in
     * storage but has not yet been loaded by getAlbums or written through this manager.
     */
    public final ShareAlbum getAlbum(ShareAlbumKey shareAlbumKey) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        return this.albumCache.getAlbum(shareAlbumKey);
    }

    // Filter: 0 and 1 match the baby status, 101 keeps albums added to shared, any other value keeps all.
    public final List<ShareAlbum> getAlbums(int i) {
        // loadAlbums first refreshes the map from the album store when that store has rows, so
        // this variant reflects storage, while getCachedAlbums does not touch it; both return a
        // new list in ShareAlbumComparator order.
        Iterable<ShareAlbum> loadAlbums = this.albumCache.loadAlbums();
        Collection arrayList = new ArrayList();
        for (ShareAlbum shareAlbum : loadAlbums) {
            boolean matches;
            // Example: with albums of baby status 0, 1 and 1, i = 1 returns the two with status 1,
            // while i = 5 falls to the default and returns all three.
            switch (i) {
                case 0:
                    matches = shareAlbum.getBabyStatus() == 0;
                    break;
                case 1:
                    matches = shareAlbum.getBabyStatus() == 1;
                    break;
                case 101:
                    matches = shareAlbum.getAddToShared();
                    break;
                default:
                    matches = true;
                    break;
            }
            if (matches) {
                arrayList.add(shareAlbum);
            }
        }
        return (List) arrayList;
    }

    // Same filter as getAlbums, applied to the in-memory albums without reloading.
    public final List<ShareAlbum> getCachedAlbums(int i) {
        Iterable<ShareAlbum> sortedAlbums = this.albumCache.getSortedAlbums();
        Collection arrayList = new ArrayList();
        for (ShareAlbum shareAlbum : sortedAlbums) {
            boolean matches;
            switch (i) {
                case 0:
                    matches = shareAlbum.getBabyStatus() == 0;
                    break;
                case 1:
                    matches = shareAlbum.getBabyStatus() == 1;
                    break;
                case 101:
                    matches = shareAlbum.getAddToShared();
                    break;
                default:
                    matches = true;
                    break;
            }
            if (matches) {
                arrayList.add(shareAlbum);
            }
        }
        return (List) arrayList;
    }

    public final List<ShareFeedInfo> getFeedList(ShareAlbumKey shareAlbumKey) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        return this.feedCache.loadFeeds(shareAlbumKey);
    }

    public final List<ShareFeedInfo> getFeedsOf(ShareAlbumKey shareAlbumKey) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        return this.feedCache.getSortedFeeds(shareAlbumKey);
    }

    public final CloudShareImageInfo getImage(ShareAlbumKey shareAlbumKey, String sha) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        Intrinsics.checkNotNullParameter(sha, "sha");
        return this.imageCache.getImage(shareAlbumKey, sha);
    }

    public final List<CloudShareImageInfo> getImages(ShareAlbumKey shareAlbumKey) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        return this.imageCache.loadImages(shareAlbumKey);
    }

    public final List<ShareFeedInfo> getAllFeeds() {
        return this.feedCache.getVisibleFeeds();
    }

    public final boolean hasImage(ShareAlbumKey shareAlbumKey, String sha) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        Intrinsics.checkNotNullParameter(sha, "sha");
        // True exactly when getImage finds a record for this album key and sha.
        return this.imageCache.getImage(shareAlbumKey, sha) != null;
    }

    public final boolean saveAlbums(List<ShareAlbum> list) {
        Intrinsics.checkNotNullParameter(list, "albums");
        return this.albumCache.saveAlbums(list);
    }

    public final void saveImages(List<? extends CloudShareImageInfo> list) {
        Intrinsics.checkNotNullParameter(list, "imgList");
        this.imageCache.addImages(list);
    }

    public final void removeAlbum(ShareAlbumKey shareAlbumKey) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        // Returns nothing, so callers cannot tell whether the album was found in the map and
        // removed.
        this.albumCache.removeAlbum(shareAlbumKey);
    }

    /**
     * True only if both album stores accepted the delete, as decided by FeedAlbumCache.transact.
     */
    public final boolean removeAlbums(List<ShareAlbum> list) {
        Intrinsics.checkNotNullParameter(list, "albums");
        return this.albumCache.removeAlbums(list);
    }

    public final void removeFeed(ShareFeedInfo shareFeedInfo) {
        Intrinsics.checkNotNullParameter(shareFeedInfo, "feed");
        this.feedCache.removeFeed(shareFeedInfo);
    }

    public final void removeFeeds(List<ShareFeedInfo> list) {
        Intrinsics.checkNotNullParameter(list, "feedList");
        this.feedCache.removeFeeds(list);
    }

    public final boolean hasFeedsOf(ShareAlbumKey shareAlbumKey) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        // Calls removeAlbumFeeds on the feed cache for this key and passes back that call's
        // boolean result.
        return this.feedCache.removeAlbumFeeds(shareAlbumKey);
    }

    public final void clearImages(ShareAlbumKey shareAlbumKey) {
        Intrinsics.checkNotNullParameter(shareAlbumKey, "shareID");
        // Only the image cache is touched; album and feed entries for the same key stay until
        // removed through their own methods.
        this.imageCache.removeAlbum(shareAlbumKey);
    }

    public final void updateAlbum(ShareAlbum shareAlbum) {
        Intrinsics.checkNotNullParameter(shareAlbum, "album");
        // Goes through the album cache's saveAlbum, which updates both stores and then the map;
        // its success flag is dropped here.
        this.albumCache.saveAlbum(shareAlbum);
    }

    public final boolean mergeAlbums(List<ShareAlbum> list) {
        Intrinsics.checkNotNullParameter(list, "albums");
        return this.albumCache.mergeAlbums(list);
    }

    public final void deleteFeed(ShareFeedInfo shareFeedInfo) {
        Intrinsics.checkNotNullParameter(shareFeedInfo, "feed");
        // Bit 2 of the mask marks updateFeed's second parameter, so the generated default helper
        // replaces the false passed here with that parameter's declared default.
        FeedCache.updateFeed$default(this.feedCache, shareFeedInfo, false, 2, null);
    }

    public final static void release() {
        // After this, the next getInstance or obtainInstance call builds a new manager.
        Companion.clearAll();
    }

    public final static ShareManager obtainInstance() {
        // Returns the same lazily created instance as getInstance.
        return Companion.getOrCreateInstance();
    }
}
