/*
 * Keeps an in-memory copy of the signed-in account's cloud albums and cloud images, mirrors it
 * into the album and album-image databases, and reconciles both with the cloud service. Data moves
 * from the databases into imageCache and albumCache through loadCacheFromLocal. fetchCloudData
 * then posts that snapshot to listeners, fetches albums and paged photo data from the server,
 * diffs them against the snapshot in syncAlbumsToDb and syncCloudImagesToDb, and posts the results
 * as CloudEvents. Most album edits call the cloud API on a pool thread once a GUID is ready, then
 * update the database and, mostly only after that write succeeds, the caches. The instance also
 * subscribes to CloudEvent to keep cached upload progress and newly uploaded images current.
 * Callers reach it through getInstance, and release discards it along with its caches and database
 * handles.
 */
package com.tencent.gallerymanager.business.imagescanner;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.db.AlbumCacheCleaner;
import com.tencent.gallerymanager.db.AlbumDB;
import com.tencent.gallerymanager.db.AlbumImageDB;
import com.tencent.gallerymanager.db.CloudCacheCleaner;
import com.tencent.gallerymanager.event.CloudEvent;
import com.tencent.gallerymanager.event.ImageEvent;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.datareport.stat.DataReporter;
import com.tencent.gallerymanager.model.AlbumItem;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.net.base.guid.GuidCallback;
import com.tencent.gallerymanager.net.base.guid.GuidFetcher;
import com.tencent.gallerymanager.net.base.util.GuidUtil;
import com.tencent.gallerymanager.photobackup.sdk.api.CloudPhotoApi;
import com.tencent.gallerymanager.photobackup.sdk.api.CloudPhotoApiFactory;
import com.tencent.gallerymanager.photobackup.sdk.api.CloudPhotoFetcher;
import com.tencent.gallerymanager.photobackup.sdk.api.CloudPhotoFetcherFactory;
import com.tencent.gallerymanager.photobackup.sdk.convert.RetCodeMapper;
import com.tencent.gallerymanager.photobackup.sdk.request.callback.AlbumFetchCallback;
import com.tencent.gallerymanager.photobackup.sdk.request.callback.PhotoFetchCallback;
import com.tencent.gallerymanager.photobackup.sdk.object.AlbumInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.CloudAlbumData;
import com.tencent.gallerymanager.photobackup.sdk.object.CloudPhotoData;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.PhotoDetailInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.PhotoInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.StorageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.photobackup.sdk.protocol.CloudPhotoFetchProtocol;
import com.tencent.gallerymanager.transmitcore.TransmitManager;
import com.tencent.gallerymanager.transmitcore.TransmitTaskCenter;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.cloudalbum.manager.CloudAlbumManager;
import com.tencent.gallerymanager.recentdelete.business.RecentDeleteManager;
import com.tencent.gallerymanager.util.MobileInfoUtil;
import com.tencent.gallerymanager.util.StringUtil;
import com.tencent.gallerymanager.util.ThreeKeyCache;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.wscl.wslib.platform.net.NetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述: 云相册管理<br>
 * 主要包含:<br>
 * 1. 云相册图片、相册数据的请求和发送<br>
 * 2. 通过云相册服务的接口删除、移动云相册里的图片、相册<br>
 * 3. 创建云相册<br>
 */

public class CloudPhotoMgr {
    private static final String TAG = CloudPhotoMgr.class.getSimpleName();

    /**
     * Application context taken from AppContextHolder at construction; every database handle here
     * is opened with it and accountId.
     */
    private Context context;
    //云相册请求标志位
    private final AtomicBoolean cloudTaskWorking = new AtomicBoolean(false);
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance; release() sets it back to null.
     */
    private static volatile CloudPhotoMgr instance = null;

    /**
     * Set once loadCacheFromLocal has run, even when the databases were empty, so fetchCloudData
     * reads from disk only the first time; releaseCaches resets it.
     */
    private final AtomicBoolean cacheLoaded = new AtomicBoolean(false);
    /**
     * Cloud images indexed by album id plus a string key. Each image is stored under its unique id
     * and, when present, under its relateSha too, so a lookup by either hash finds it. Code guards
     * it by synchronizing on the cache object itself.
     */
    private final ThreeKeyCache<Integer, String, CloudImageInfo> imageCache;
    /**
     * Albums keyed by id. Multi-step updates also synchronize on the map; where both caches are
     * locked together, imageCache is taken first and albumCache inside it, and new code should
     * keep that order.
     */
    private final ConcurrentHashMap<Integer, AlbumItem> albumCache;
    /**
     * Read once in the constructor. Every AlbumDB and AlbumImageDB handle and the
     * incremental-fetch preference key use it, so picking up another account needs release()
     * followed by a new getInstance().
     */
    private String accountId;

    /**
     * Supplies album lists and paged photo data; only fetchCloudData uses it.
     */
    private CloudPhotoFetcher albumFetcher;
    /**
     * Client for one-shot cloud operations; each caller checks it for null first.
     */
    private CloudPhotoApi cloudApi;

    /**
     * Builds the singleton lazily with double-checked locking. The second null check inside the
     * lock stops two threads that both passed the first check from each creating an instance, and
     * each instance would register with EventBus.
     */
    public static CloudPhotoMgr getInstance() {
        if (instance == null) {
            synchronized (CloudPhotoMgr.class) {
                if (instance == null) {
                    instance = new CloudPhotoMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Captures the context, the account id and the fetcher and API singletons, then registers with
     * EventBus so onEvent receives CloudEvent posts from here on.
     */
    private CloudPhotoMgr() {
        this.context = AppContextHolder.context;
        this.imageCache = new ThreeKeyCache<>();
        this.albumCache = new ConcurrentHashMap<>();
        this.accountId = AccountManager.getInstance().getAccountId();
        this.albumFetcher = CloudPhotoFetcherFactory.getInstance();
        this.cloudApi = CloudPhotoApiFactory.getInstance();
        EventBus.getDefault().register(this);
    }

    /**
     * Static teardown: it empties the caches, releases the database and cache-cleaner singletons,
     * unregisters from EventBus and drops the instance, so the next getInstance builds a fresh one
     * for the current account.
     */
    public static void release() {
        if (instance != null) {
            instance.releaseCaches();
            instance = null;
        }
    }

    /**
     * The caches are emptied and cacheLoaded is reset before the database singletons are released,
     * so a later instance reloads from disk rather than trusting old memory.
     */
    private void releaseCaches() {
        if (imageCache != null) {
            synchronized (imageCache) {
                imageCache.clear();
            }
        }
        if (albumCache != null) {
            synchronized (albumCache) {
                albumCache.clear();
            }
        }
        cacheLoaded.set(false);
        CosDMManager.release();
        AlbumDB.release();
        AlbumImageDB.release();
        AlbumCacheCleaner.release();
        CloudCacheCleaner.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks up the cloud copies by the given image's sha; a null image gives null.
     */
    public ArrayList<CloudImageInfo> getCloudImagesByImage(final ImageInfo album) {
        return album != null ? getCloudImages(album.sha) : null;
    }

    /**
     * Returns every cached image stored under this key in any album, whether the key matched a
     * unique id or a relateSha; an empty or null sha gives null.
     */
    public ArrayList<CloudImageInfo> getCloudImages(String sha) {
        return (imageCache != null && !TextUtils.isEmpty(sha)) ? imageCache.getListBySecondKey(sha) : null;
    }

    /**
     * True when any album holds an image keyed by this hash; an empty or null sha gives false.
     */
    public boolean hasCloudImage(String sha) {
        if (imageCache != null) {
            synchronized (imageCache) {
                return !TextUtils.isEmpty(sha) && imageCache.getBySecondKey(sha) != null;
            }
        }
        return false;
    }

    /**
     * Backfills missing fields on each cached copy of the image. localPath is set only when it is
     * empty, and relateSha only when it is empty and a non-empty value is supplied. A new
     * relateSha also becomes a second cache key, and every copy that changed is written back to
     * AlbumImageDB. Example: a copy that already has a localPath but no relateSha, called with
     * relateSha "r1", gains only relateSha and gets one DB update.
     */
    public void updateCloudImage(String sha, String localPath, String relateSha) {
        ArrayList<CloudImageInfo> cloudImages = getCloudImages(sha);
        if (cloudImages != null) {
            for (CloudImageInfo cloudImageInfo : cloudImages) {
                boolean needUpdate = false;
                if (TextUtils.isEmpty(cloudImageInfo.localPath)) {
                    cloudImageInfo.localPath = localPath;
                    needUpdate = true;
                }
                if (TextUtils.isEmpty(cloudImageInfo.relateSha) && !TextUtils.isEmpty(relateSha)) {
                    cloudImageInfo.relateSha = relateSha;
                    needUpdate = true;
                    synchronized (imageCache) {
                        imageCache.put(cloudImageInfo.albumId, relateSha, cloudImageInfo);
                    }
                }
                if (needUpdate) {
                    AlbumImageDB db = AlbumImageDB.getInstance(context, accountId);
                    db.updateImage(cloudImageInfo);
                }
            }
        }
    }

    /**
     * 通过之前的缓存数据，刷新UI
     */
    public void sendCachedData() {
        // Signed out, nothing runs and no event is posted.
        if (AccountManager.getInstance().isLoggedIn()) {
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    GuidFetcher.getInstance().requestGuid(new GuidCallback() {
                        @Override
                        public void onGuidReady(String guid) {
                            // The guid is not used; the callback only sets when the snapshot is
                            // taken. Images are posted as type 6 before albums as type 4. Each
                            // list is copied under its lock, so later cache changes do not resize
                            // what listeners hold.
                            ArrayList<CloudImageInfo> tempCloudImageInfoList;
                            synchronized (imageCache) {
                                tempCloudImageInfoList = new ArrayList<>(imageCache.getAll());
                            }
                            postEvent(6, 0, tempCloudImageInfoList);
                            List<AlbumItem> albums;
                            synchronized (albumCache) {
                                albums = new ArrayList<>(albumCache.values());
                            }
                            // AlbumItemComparator puts the most recently updated albums first.
                            Collections.sort(albums, new AlbumItemComparator());
                            postEvent(4, 0, albums);
                        }
                    });
                }
            });
        }
    }

    /**
     * 拉取最新云相册数据
     */
    public void syncCloudData() {
        if (AccountManager.getInstance().isLoggedIn()) {
            fetchCloudDataAsync();
        }
    }

    /**
     * Runs the fetch on a pool thread, and only when GuidFetcher returns a non-empty guid; with an
     * empty guid nothing is fetched or posted.
     */
    private void fetchCloudDataAsync() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GuidFetcher.getInstance().requestGuid(new GuidCallback() {
                    @Override
                    public void onGuidReady(String guid) {
                        if (!TextUtils.isEmpty(guid)) {
                            fetchCloudData(guid);
                        }
                    }
                });
            }
        });
    }

    /**
     * True from the point fetchCloudData starts its network requests until the photo fetch
     * finishes, fails or reports no update. A second fetch in that window only re-posts the cached
     * data.
     */
    public boolean isCloudTaskWorking() {
        return cloudTaskWorking.get();
    }

    public void loadCloudCache() {
        if (AccountManager.getInstance().isLoggedIn()) {
            loadCacheFromLocal();
        }
    }

    /**
     * Fills both caches from the databases, on the caller's thread. Albums are loaded before
     * images, and each cache is locked only while it is filled.
     */
    private void loadCacheFromLocal() {
        if (!cacheLoaded.get() && imageCache != null && albumCache != null) {
            long time = System.currentTimeMillis();
            synchronized (albumCache) {
                AlbumDB db = AlbumDB.getInstance(context, accountId);
                ArrayList<AlbumItem> items = db.getAllAlbums();
                if (items != null && items.size() > 0) {
                    // The cache is cleared only when the database returned albums; an empty or
                    // null result leaves albumCache as it was.
                    albumCache.clear();
                    for (AlbumItem item : items) {
                        // An album left in a non-uploaded state, with no task running for it in
                        // TransmitTaskCenter, is reset to UPLOADED in memory and in AlbumDB.
                        // Albums whose task is running keep their state.
                        if (item.uploadState != UploadState.UPLOADED.toInt() && !TransmitTaskCenter.getInstance().isTaskRunning(item.id)) {
                            // 不是上传成功状态的标志清除一下，说明重新加载一次
                            item.uploadState = UploadState.UPLOADED.toInt();
                            db.updateAlbum(item);
                        }
                        albumCache.put(item.id, item);
                    }
                }
            }
            synchronized (imageCache) {
                AlbumImageDB db = AlbumImageDB.getInstance(context, accountId);
                ArrayList<CloudImageInfo> allImages = db.getAllImages();
                if (allImages != null && allImages.size() > 0) {
                    imageCache.clear();
                    for (CloudImageInfo info : allImages) {
                        if (info != null) {
                            String sha = info.getUniqueId();
                            String relateSha = info.relateSha;
                            if (sha != null) {
                                // Each image is stored under its unique id and again under
                                // relateSha, the same dual keying that addToImageCache uses.
                                imageCache.put(info.albumId, sha, info);
                            }
                            if (!TextUtils.isEmpty(relateSha)) {
                                imageCache.put(info.albumId, relateSha, info);
                            }
                        }
                    }
                    // ImageMgr refreshes its upload states and type 13 is posted only when images
                    // were actually loaded.
                    ImageMgr.getInstance().refreshUploadStates();
                    postEvent(13, 0);
                }
                LogUtil.i(TAG, "loadCloudImagesFromLocal time = " + (System.currentTimeMillis() - time));
            }
            // Set even when both databases were empty, so fetchCloudData does not retry an empty
            // first load.
            cacheLoaded.set(true);
        }
    }

    /**
     * One-time migration of legacy image rows into CloudAlbumManager, guarded by a boolean
     * preference, on the caller's thread. The flag is written when there is nothing to migrate or
     * when migrate() returns true. On a false return it stays unset and the next call tries again.
     */
    public void migrateCloudAlbumData() {
        if (AccountManager.getInstance().isLoggedIn()) {
            boolean cloudUpdateFlag = PrefStore.getInstance().getBoolean("CLOUD_U_C", false);
            if (!cloudUpdateFlag) {
                AlbumImageDB albumImageDB = AlbumImageDB.getInstance(context, accountId);
                ArrayList<CloudImageInfo> images = albumImageDB.loadLegacyImages();
                if (images == null || images.isEmpty()) {
                    PrefStore.getInstance().putBoolean("CLOUD_U_C", true);
                } else {
                    if (CloudAlbumManager.getInstance().migrate(images)) {
                        // Legacy rows are cleared only after a successful migrate(), and before
                        // the flag is set.
                        AlbumImageDB.getInstance(context, accountId).clearAll();
                        PrefStore.getInstance().putBoolean("CLOUD_U_C", true);
                    }
                }
            }
        }
    }

    /**
     * Stores the image under its unique id and, when that is non-empty, under relateSha as well. A
     * null unique id skips the first key, and null info is ignored.
     */
    private void addToImageCache(CloudImageInfo info) {
        if (null != imageCache) {
            synchronized (imageCache) {
                if (info != null) {
                    String sha = info.getUniqueId();
                    String relateSha = info.relateSha;
                    if (sha != null) {
                        imageCache.put(info.albumId, sha, info);
                    }
                    if (!TextUtils.isEmpty(relateSha)) {
                        imageCache.put(info.albumId, relateSha, info);
                    }
                }
            }
        }
    }

    /**
     * Copies fields into the cached object found by album id and unique id. An image not in the
     * cache is left out rather than added.
     */
    private void updateImageCache(CloudImageInfo info) {
        if (null != imageCache) {
            synchronized (imageCache) {
                if (info != null) {
                    CloudImageInfo origin = imageCache.get(info.albumId, info.getUniqueId());
                    if (origin != null) {
                        origin.updateFrom(info);
                    }
                }
            }
        }
    }

    /**
     * Rekeys one image from its current album to albumId. The object's albumId changes, the image
     * is put under both keys in the new album, and both keys are removed from the old album. If
     * that empties the old album, it is also dropped from albumCache, with albumCache locked
     * inside the imageCache lock.
     */
    private void moveImageToAlbum(CloudImageInfo item, int albumId) {
        if (null != imageCache) {
            synchronized (imageCache) {
                if (item != null) {
                    int oldAlbumId = item.albumId;
                    item.albumId = albumId;
                    String sha = item.getUniqueId();
                    String relateSha = item.relateSha;
                    if (sha != null) {
                        imageCache.put(item.albumId, sha, item);
                    }
                    if (!TextUtils.isEmpty(relateSha)) {
                        imageCache.put(item.albumId, relateSha, item);
                    }
                    // Removal uses the saved oldAlbumId, since item.albumId already holds the new
                    // id.
                    imageCache.remove(oldAlbumId, sha);
                    imageCache.remove(oldAlbumId, relateSha);
                    if (imageCache.getByAlbum(oldAlbumId) == null || imageCache.getByAlbum(oldAlbumId).size() == 0) {
                        synchronized (albumCache) {
                            albumCache.remove(oldAlbumId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the imageCache lock for the whole batch, so other code that synchronizes on imageCache
     * sees all the moves as one step. moveImageToAlbum takes the same monitor again, which Java
     * allows for the owning thread.
     */
    private void moveImagesToAlbum(ArrayList<CloudImageInfo> items, int newAlbumId) {
        if (null != imageCache) {
            synchronized (imageCache) {
                if (items != null && items.size() > 0) {
                    for (CloudImageInfo info : items) {
                        moveImageToAlbum(info, newAlbumId);
                    }
                }
            }
        }
    }

    /**
     * Removes each image under the lock, then tells TransmitManager that the data changed. That
     * notification is sent outside the lock and even for null or empty input.
     */
    private void removeImagesFromCache(ArrayList<CloudImageInfo> items) {
        if (null != imageCache) {
            synchronized (imageCache) {
                if (items != null && items.size() > 0) {
                    for (CloudImageInfo info : items) {
                        removeImageFromCache(info);
                    }
                }
            }
        }

        TransmitManager.getInstance().notifyChanged();
    }

    /**
     * Drops both keys of the image from its album. If the album has no images left in the cache,
     * it is removed from albumCache too. An image with neither a unique id nor a relateSha removes
     * nothing but still triggers the album check.
     */
    private void removeImageFromCache(CloudImageInfo item) {
        if (null != imageCache) {
            synchronized (imageCache) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getUniqueId())) {
                        imageCache.remove(item.albumId, item.getUniqueId());
                    }
                    if (!TextUtils.isEmpty(item.relateSha)) {
                        imageCache.remove(item.albumId, item.relateSha);
                    }
                    if ((imageCache.getByAlbum(item.albumId) == null || imageCache.getByAlbum(item.albumId).size() == 0) && null != albumCache) {
                        synchronized (albumCache) {
                            albumCache.remove(item.albumId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops every image of the album and then the album itself; the two caches are locked one
     * after the other, not nested.
     */
    private void removeAlbumCache(int albumId) {
        if (null != imageCache) {
            synchronized (imageCache) {
                imageCache.removeAlbum(albumId);
            }
        }
        if (null != albumCache) {
            synchronized (albumCache) {
                albumCache.remove(albumId);
            }
        }
    }

    /**
     * Delivered on the main thread. Priority 2 places it ahead of lower-priority main-thread
     * subscribers, since EventBus hands the event to higher priorities first within a thread mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void onEvent(CloudEvent event) {
        if (event != null) {
            switch (event.type) {
                // Types 18 and 19 copy upload progress into the cached album with the same id;
                // albums not in the cache are ignored.
                case 18:
                case 19: {
                    if (null != albumCache) {
                        synchronized (albumCache) {
                            AlbumItem ai = (AlbumItem) event.data;
                            AlbumItem cache = albumCache.get(ai.id);
                            if (ai != null && cache != null) {
                                cache.uploadState = ai.uploadState;
                                cache.uploadedCount = ai.uploadedCount;
                                cache.uploadTotal = ai.uploadTotal;
                            }
                        }
                    }
                    break;
                }
                // Type 20 does the same and also resets count to the number of images that
                // imageCache holds for the album.
                case 20: {
                    if (null != albumCache) {
                        synchronized (albumCache) {
                            AlbumItem ai = (AlbumItem) event.data;
                            AlbumItem cache = albumCache.get(ai.id);
                            if (ai != null && cache != null) {
                                cache.uploadState = ai.uploadState;
                                cache.uploadedCount = ai.uploadedCount;
                                cache.uploadTotal = ai.uploadTotal;
                                cache.count = imageCache.getAlbumSet(cache.id).size();
                            }
                        }
                    }
                    break;
                }
                // Type 0 puts the event's album into the cache, replacing any entry with that id.
                case 0: {
                    if (null != albumCache) {
                        synchronized (albumCache) {
                            AlbumItem item = (AlbumItem) event.data;
                            albumCache.put(item.id, item);
                        }
                    }
                    break;
                }
                // Type 3 saves a successfully uploaded image. It is inserted into AlbumImageDB
                // when either its sha key or its relateSha key is missing from the album, and
                // added to the cache only if the insert returned true. addToImageCache takes the
                // imageCache lock again, which the same thread already holds.
                case 3: {
                    synchronized (imageCache) {
                        CloudImageInfo item = (CloudImageInfo) event.data;
                        boolean bAddToCache = false;
                        if (event.isSuccess()) {
                            CloudImageInfo existItem = imageCache.get(item.albumId, item.sha);
                            CloudImageInfo existItem1 = imageCache.get(item.albumId, item.relateSha);
                            if (existItem == null || existItem1 == null) {
                                bAddToCache = AlbumImageDB.getInstance(context, accountId).insertImage(item);
                                if (bAddToCache) {
                                    addToImageCache(item);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Asks the server to add the images to albumId. Only with retCode 0 are their album ids
     * rewritten in AlbumImageDB, and only if that works are they moved in the cache. Type 10 is
     * posted with the server retCode whether it succeeded or not, carrying an AlbumItem that holds
     * just the target id and a copy of the list. With no cloudApi nothing is posted.
     */
    public void addImagesToAlbum(final int albumId, final ArrayList<CloudImageInfo> list) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GuidFetcher.getInstance().requestGuid(new GuidCallback() {
                    @Override
                    public void onGuidReady(String guid) {
                        if (null != cloudApi) {
                            ArrayList<PhotoInfo> addImages = new ArrayList<>();
                            for (CloudImageInfo imageInfo : list) {
                                PhotoInfo pi = imageInfo.toPhotoInfo();
                                addImages.add(pi);
                            }

                            int retCode = cloudApi.addPhotosToAlbum(albumId, addImages, 9000002, MobileInfoUtil.buildMobileInfo(guid));
                            if (retCode == 0) {
                                boolean ret = AlbumImageDB.getInstance(context, accountId).setImagesAlbum(list, albumId);
                                if (ret) {
                                    moveImagesToAlbum(list, albumId);
                                }
                            }
                            AlbumItem dummyItem = new AlbumItem();
                            dummyItem.id = albumId;
                            dummyItem.images = new ArrayList<>(list);
                            EventBus.getDefault().post(new CloudEvent(10, retCode, dummyItem));
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls the server delete, then removes the album from AlbumDB and albumCache whatever retCode
     * came back. retCode reaches listeners only through the final event: type 7 when the photos
     * were deleted too, otherwise type 8. With no cloudApi, retCode stays 0.
     */
    public void deleteAlbum(final AlbumItem albumItem, final boolean isDelAllPhotos) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GuidFetcher.getInstance().requestGuid(new GuidCallback() {
                    @Override
                    public void onGuidReady(String guid) {
                        AlbumInfo albumInfo = new AlbumInfo();
                        albumInfo.id = albumItem.id;
                        int retCode = 0;
                        if (null != cloudApi) {
                            retCode = cloudApi.deleteAlbum(albumInfo, isDelAllPhotos, MobileInfoUtil.buildMobileInfo(guid));
                        }
                        AlbumItem item = AlbumItem.fromAlbumInfo(albumInfo);
                        AlbumDB.getInstance(context, accountId).deleteAlbum(item);

                        if (null != albumCache) {
                            synchronized (imageCache) {
                                albumCache.remove(item.id);
                            }
                        }

                        if (isDelAllPhotos) {
                            boolean ret = AlbumImageDB.getInstance(context, accountId).deleteImagesOfAlbum(albumItem.id);
                            if (ret) {
                                ArrayList<ImageInfo> imageInfos = new ArrayList<>();
                                // The image list is read from the cache before removeAlbumCache
                                // drops it; swapping the two steps would send an empty list with
                                // the type 6 ImageEvent. Each entry is the local image with the
                                // same hash, looked up through ImageMgr.
                                for (CloudImageInfo cloudImageInfo : imageCache.getValuesByAlbum(albumItem.id)) {
                                    ImageInfo imageInfo = ImageMgr.getInstance().getShaImageWithState(cloudImageInfo.getUniqueId());
                                    imageInfos.add(imageInfo);
                                }
                                removeAlbumCache(albumItem.id);
                                EventBus.getDefault().post(new ImageEvent(6, imageInfos));
                            }
                        } else {
                            // 删除相册，挪album
                            boolean ret = AlbumImageDB.getInstance(context, accountId).setImagesAlbum(albumItem.images, 9000002);
                            // When the photos are kept, the images carried on the passed
                            // AlbumItem, not the cache, are moved to album id 9000002: first in
                            // AlbumImageDB, then in the cache if that write succeeds.
                            if (ret) {
                                moveImagesToAlbum(albumItem.images, 9000002);
                            }
                        }
                        if (isDelAllPhotos) {
                            postEvent(7, retCode, item);
                        } else {
                            postEvent(8, retCode, item);
                        }
                    }
                });
            }
        });
    }

    /**
     * 通过图片列表创建相册
     */
    public boolean createAlbumWithImages(ArrayList<CloudImageInfo> images, int type) {
        // Runs on the caller's thread with a guid generated locally rather than from GuidFetcher.
        // Returns true only when the return code is 0; a null or empty list returns false without
        // posting anything.
        boolean result = false;
        if (images != null && images.size() > 0) {
            ArrayList<PhotoInfo> list = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                PhotoInfo pi = images.get(i).toPhotoInfo();
                list.add(pi);
            }

            // Out-parameter: createAlbum writes the server return code into it, and it starts at
            // 0.
            AtomicInteger retCode = new AtomicInteger();
            AlbumInfo albumInfo = null;
            String guid = GuidUtil.generate();
            if (null != cloudApi) {
                albumInfo = cloudApi.createAlbum(list, type, MobileInfoUtil.buildMobileInfo(guid), retCode);
            }
            if (retCode.intValue() == 0) {
                result = true;
                // On success the images are removed from AlbumImageDB and, if that works, from the
                // cache, so they are no longer listed under their old album; nothing here adds
                // them under the new one.
                boolean ret = AlbumImageDB.getInstance(context, accountId).deleteImages(images);
                if (ret) {
                    removeImagesFromCache(images);
                }
                AlbumItem item = AlbumItem.fromAlbumInfo(albumInfo);
                if (item != null) {
                    item.images = images;
                    // Only an album that AlbumDB already has gets the new cover and count. A new
                    // album is not inserted here, and albumCache is not touched.
                    AlbumItem localItem = AlbumDB.getInstance(context, accountId).getAlbum(item.id);
                    if (localItem != null) {
                        localItem.cover = item.cover;
                        localItem.count = item.count;
                        AlbumDB.getInstance(context, accountId).updateAlbum(localItem);
                    }
                }
                // Type 13 is posted before type 9, which carries the return code and the new
                // AlbumItem, or null when creation failed.
                EventBus.getDefault().post(new CloudEvent(13, 0, null));
                EventBus.getDefault().post(new CloudEvent(9, retCode.intValue(), item));
            } else {
                EventBus.getDefault().post(new CloudEvent(9, retCode.intValue(), null));
            }
        }
        return result;
    }

    /**
     * Local-only removal; nothing is sent to the server. The cache changes only if the DB delete
     * succeeds, but the events are posted and true is returned either way. The type 9 event
     * carries the image's album holding just this image, or null when AlbumDB has no such album.
     */
    public boolean deleteCloudImage(CloudImageInfo info) {
        if (info != null) {
            boolean ret = AlbumImageDB.getInstance(context, accountId).deleteImage(info);
            if (ret) {
                removeImageFromCache(info);
            }
            AlbumItem item = AlbumDB.getInstance(context, accountId).getAlbum(info.albumId);
            if (item != null) {
                ArrayList<CloudImageInfo> list = new ArrayList<>();
                list.add(info);
                item.images = list;
            }
            EventBus.getDefault().post(new CloudEvent(13, 0, null));
            EventBus.getDefault().post(new CloudEvent(9, 0, item));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重命名云相册的相册名
     */
    public void renameAlbum(final int albumId, final String albumName) {
        // Sends the new name for albumId. With retCode 0, the AlbumItem built from it is written
        // through insertAlbum; type 11 is posted with the retCode either way. albumCache is not
        // changed here.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GuidFetcher.getInstance().requestGuid(new GuidCallback() {
                    @Override
                    public void onGuidReady(String guid) {
                        AlbumInfo albumInfo = new AlbumInfo();
                        albumInfo.id = albumId;
                        albumInfo.name = albumName;
                        int retCode = 0;
                        if (null != cloudApi) {
                            retCode = cloudApi.renameAlbum(albumInfo, MobileInfoUtil.buildMobileInfo(guid));
                        }
                        AlbumItem item = AlbumItem.fromAlbumInfo(albumInfo);
                        if (retCode == 0) {
                            AlbumDB.getInstance(context, accountId).insertAlbum(item);
                        }
                        EventBus.getDefault().post(new CloudEvent(11, retCode, item));
                    }
                });
            }
        });
    }

    /**
     * 删除云相册图片
     */
    public boolean deleteImages(ArrayList<CloudImageInfo> items, int albumType) {
        // Sends the images to the recycle bin through RecentDeleteManager. Only when that succeeds
        // are they deleted from AlbumImageDB and the cache, and 13 then 9 posted. Without a
        // context or with an empty accountId, it returns false and makes no request. The return
        // value is the RecentDeleteManager result, whatever the local delete did.
        boolean netRet = false;
        if (context != null && !TextUtils.isEmpty(accountId)) {
            // 调回收站接口
            netRet = RecentDeleteManager.deleteCloudImages(items);
            if (netRet) {
                boolean ret = AlbumImageDB.getInstance(context, accountId).deleteImages(items);
                if (ret) {
                    removeImagesFromCache(items);
                }
                AlbumItem item = new AlbumItem();
                item.images = new ArrayList<>(items);
                EventBus.getDefault().post(new CloudEvent(13, 0, null));
                EventBus.getDefault().post(new CloudEvent(9, 0, item));
            }
        }
        return netRet;
    }

    /**
     * 从后台请求云数据信息
     */
    private void fetchCloudData(final String uid) {
        // Runs on the pool thread once a GUID is available. It loads the caches if needed,
        // snapshots them, and posts the snapshot so listeners can draw before any network work.
        // The snapshot lists then serve as the local side of the album and photo diffs, and are
        // refilled from the caches when a diff changes something.
        LogUtil.i(TAG, "getCloudDataFromNet start!");

        if (!cacheLoaded.get()) {
            LogUtil.i(TAG, "getCloudDataFromNet NEED CACHE");
            loadCacheFromLocal();
            LogUtil.i(TAG, "getCloudDataFromNet  CACHE COMPLETE");
        }

        final ArrayList<CloudImageInfo> cloudImageInfoList;
        synchronized (imageCache) {
            cloudImageInfoList = new ArrayList<>(imageCache.getAll());
        }
        final ArrayList<AlbumItem> albumItemList;
        synchronized (albumCache) {
            albumItemList = new ArrayList<>(albumCache.values());
        }
        LogUtil.i(TAG, "getCloudDataFromNet first get COSDM");
        // getConfig is called once before the snapshot is posted and the fetches start; its result
        // is not kept here.
        CosDMManager.getInstance().getConfig();
        LogUtil.i(TAG, "getCloudDataFromNet first get COSDM COMPLETE");

        if (albumItemList.size() > 0) {
            LogUtil.i(TAG, "PPPPPP getCloudDataFromNet send AlbumCache start");
            Collections.sort(albumItemList, new AlbumItemComparator());
            postEvent(4, 0, albumItemList);
            LogUtil.i(TAG, "PPPPPP getCloudDataFromNet send AlbumCache size:" + albumItemList.size());
        }
        if (cloudImageInfoList.size() > 0) {
            LogUtil.i(TAG, "PPPPPP getCloudDataFromNet send ImageCache start");
            postEvent(6, 0, cloudImageInfoList);
            LogUtil.i(TAG, "PPPPPP getCloudDataFromNet send ImageCache size:" + cloudImageInfoList.size());
        }

        // Without a network, only the cached snapshot is delivered.
        if (!NetUtil.isNetworkAvailable(context)) {
            LogUtil.i(TAG, "getCloudDataFromNet stop, no network");
            return;
        }

        // A fetch already in progress makes this call stop after posting the cache. The photo
        // callbacks clear the flag; the album callback does not.
        if (isCloudTaskWorking()) {
            LogUtil.i(TAG, "getCloudDataFromNet stop, task is working");
            return;
        }
        LogUtil.i(TAG, "getCloudDataFromNet go on set task working");
        cloudTaskWorking.set(true);

        long timeStartAlbum = System.currentTimeMillis();
        albumFetcher.fetchAlbums(MobileInfoUtil.buildMobileInfo(uid), new AlbumFetchCallback() {
            @Override
            public void onAlbumsFetched(int retCode, CloudAlbumData cloudAlbumData) {
                // On success the signing and encryption keys are stored first, so the config
                // passed to saveAlbumData is read after setKeys.
                if (retCode == 0) {
                    if (cloudAlbumData.getAlbumInfos() != null) {
                        CosDMManager.getInstance().setKeys(cloudAlbumData.getCosSignKeyConfig(), cloudAlbumData.getEncryptKey());
                        CosDMConfig cosDMConfig = CosDMManager.getInstance().getConfig();
                        CosDMManager.getInstance().saveAlbumData(cloudAlbumData, cosDMConfig);
                        ArrayList<AlbumInfo> albumsConverted = RetCodeMapper.convertAlbums(cloudAlbumData.getAlbumInfos());
                        // syncAlbumsToDb writes the differences to AlbumDB and albumCache. When it
                        // reports a change, the snapshot list is rebuilt from albumCache and
                        // sorted newest first before posting.
                        boolean changed = syncAlbumsToDb(albumsConverted, albumItemList);
                        if (changed) {
                            albumItemList.clear();
                            synchronized (albumCache) {
                                albumItemList.addAll(albumCache.values());
                            }
                            Collections.sort(albumItemList, new AlbumItemComparator());
                            postEvent(4, retCode, albumItemList);
                        }
                        // Type 4 is then posted with the list, or with null when there are no
                        // albums. A server error or a null album list posts nothing.
                        if (albumItemList.size() > 0) {
                            postEvent(4, retCode, albumItemList);
                        } else {
                            postEvent(4, retCode, null);
                        }
                        long timeUse = System.currentTimeMillis() - timeStartAlbum;
                        LogUtil.i(TAG, "GetNetTotalStatics getCloudDataFromNet getCloudAlbumData use time:" + timeUse);
                    } else {
                        LogUtil.i(TAG, "getCloudDataFromNet getCloudAlbumData getAlbumInfos == null");
                    }
                } else {
                    LogUtil.i(TAG, "getCloudDataFromNet getCloudAlbumData fail error code:" + retCode);
                }
            }
        });

        // Start point for an incremental photo fetch, saved per account after the last completed
        // fetch; -1 when none is stored.
        int fetchStartTime = PrefStore.getInstance().getInt("B_U_T_N_N_N_V2" + accountId, -1);
        if (cloudImageInfoList.size() < 1) {
            fetchStartTime = -1; //如果内存没数据，做一次全拉
        }
        // The callback collects pages in pageDetails, which onStructReady creates. Pages that
        // arrive while it is still null are saved through CosDMManager but are not kept for the
        // diff.
        albumFetcher.fetchPhotos(CloudPhotoFetchProtocol.FetchType.COMMON, fetchStartTime, MobileInfoUtil.buildMobileInfo(uid), new PhotoFetchCallback() {
            final long startTime = System.currentTimeMillis();
            // 从后台请求照片数据，然后保存到本地
            ArrayList<PhotoDetailInfo> pageDetails = null;

            @Override
            public void onStructReady(int totalCount, int updateTime, CloudPhotoData cloudPhotoData) {
                LogUtil.i(TAG, "getCloudDataFromNet onStructReady! updateTime:" + updateTime);
                // Presizes for totalCount * 1000 entries; for example, totalCount 3 gives an
                // initial capacity of 3000.
                pageDetails = new ArrayList<>(totalCount * 1000);
                if (cloudPhotoData != null) {
                    CosDMManager.getInstance().setKeys(cloudPhotoData.getCosSignKeyConfig(), cloudPhotoData.getEncryptKey());
                }
            }

            @Override
            public void onPatchReady(boolean finished, CloudPhotoData cloudPhotoData) {
                if (cloudPhotoData != null) {
                    CosDMConfig cosDMConfig = CosDMManager.getInstance().getConfig();
                    // Each page is saved through CosDMManager with the current config before it is
                    // converted and appended.
                    CosDMManager.getInstance().savePhotoData(cloudPhotoData, cosDMConfig);
                    List<PhotoDetailInfo> photoDetailInfos = RetCodeMapper.convertPhotos(cloudPhotoData);
                    if (photoDetailInfos != null && pageDetails != null) {
                        pageDetails.addAll(photoDetailInfos);
                    }
                    LogUtil.i(TAG, "getCloudDataFromNet getCloudPhotoDataByPage 1-1, add cache useTime:" + String.valueOf(System.currentTimeMillis() - startTime));
                    // On the final page the collected details are diffed against the snapshot. If
                    // anything changed, the snapshot is rebuilt from imageCache and posted as type
                    // 6 after type 13. If nothing was collected, 13 and a null type 6 are posted
                    // instead.
                    if (finished) {
                        if (pageDetails != null && pageDetails.size() > 0) {
                            boolean changed = syncCloudImagesToDb(pageDetails, cloudImageInfoList);
                            if (changed) {
                                cloudImageInfoList.clear();
                                synchronized (imageCache) {
                                    cloudImageInfoList.addAll(imageCache.getAll());
                                }
                                postEvent(13, 0);
                                postEvent(6, 0, cloudImageInfoList);
                                LogUtil.i(TAG, "getCloudDataFromNet getCloudPhotoDataByPage 1-2, deliver");
                            }
                        } else {
                            postEvent(13, 0);
                            postEvent(6, 0, null);
                        }
                        // Finishing reports the counts and duration, stores this page's update
                        // time as the next incremental start for the account, and clears the
                        // working flag.
                        long useTime = System.currentTimeMillis() - startTime;
                        DataReporter.reportLoad(cloudImageInfoList.size(), albumItemList.size(), useTime);
                        PrefStore.getInstance().putInt("B_U_T_N_N_N_V2" + accountId, cloudPhotoData.getUpdateTime());
                        cloudTaskWorking.set(false);
                        LogUtil.i(TAG, "GetNetTotalStatics getCloudDataFromNet getCloudPhotoDataByPage 1-3 use time:" + useTime);
                    }
                }
            }

            @Override
            public void onFetchError(int errorCode) {
                // A fetch error posts type 21 with code 30001 and clears the flag so the next sync
                // can run; the stored start time is left as it was.
                postEvent(21, 30001);
                cloudTaskWorking.set(false);
                LogUtil.i(TAG, "getCloudDataFromNet onFetchError!");
            }

            @Override
            public void onNoUpdate(int updateTime, CloudPhotoData cloudPhotoData) {
                // No update only clears the flag; the cached snapshot posted earlier is all that
                // listeners get.
                cloudTaskWorking.set(false);
                LogUtil.i(TAG, "getCloudDataFromNet onNoUpdate! updateTime:" + updateTime);
            }
        });
    }

    /**
     * Type 0 albums are served from the caches by album id, type 3 albums by matching cloudIds
     * against the album name; any other type posts nothing.
     */
    public void loadAlbumImages(AlbumItem albumItem) {
        if (albumItem == null) {
            return;
        }

        if (albumItem.type == 0) {
            sendLocalAlbumImages(albumItem);
        } else if (albumItem.type == 3) {
            sendCloudAlbumImages(albumItem);
        }
    }

    /**
     * Posts type 5 with the album's cached images, or with null data when it has none. If the
     * album is not in albumCache, nothing is posted.
     */
    private void sendLocalAlbumImages(AlbumItem albumItem) {
        if (albumItem == null || albumItem.type != 0 || albumCache == null) {
            return;
        }
        AlbumItem cache;
        synchronized (albumCache) {
            cache = albumCache.get(albumItem.id);
        }
        if (cache == null) {
            return;
        }

        Set<CloudImageInfo> imageSet;
        synchronized (imageCache) {
            imageSet = imageCache.getAlbumSet(albumItem.id);
        }
        ArrayList<CloudImageInfo> imageList = null;
        if (imageSet != null) {
            imageList = new ArrayList<>(imageSet);
        }

        if (imageList != null && imageList.size() > 0) {
            // 本地相册， 使用本地的相册数据
            EventBus.getDefault().post(new CloudEvent(
                    5, 0, albumItem.type, albumItem.name, albumItem.id, imageList));
        } else {
            EventBus.getDefault().post(new CloudEvent(
                    5, 0, albumItem.type, albumItem.name, albumItem.id, null));
        }
    }

    /**
     * Collects every cached image whose non-empty cloudId occurs anywhere in the album name, by
     * substring match. For example, an album named "x_abc_y" picks up an image with cloudId "abc".
     * The cache is copied under the lock and scanned outside it.
     */
    private void sendCloudAlbumImages(AlbumItem albumItem) {
        if (albumItem == null) {
            return;
        }

        ArrayList<CloudImageInfo> imageList = new ArrayList<>();
        ArrayList<CloudImageInfo> cacheList;
        synchronized (imageCache) {
            cacheList = new ArrayList<>(imageCache.getAll());
        }
        for (CloudImageInfo image : cacheList) {
            if (!TextUtils.isEmpty(image.cloudId)) {
                if (albumItem.name.contains(image.cloudId)) {
                    imageList.add(image);
                }
            }
        }
        if (imageList.size() > 0) {
            // 云相册相册列表
            EventBus.getDefault().post(new CloudEvent(
                    5, 0, albumItem.type, albumItem.name, albumItem.id, imageList));
        } else {
            EventBus.getDefault().post(new CloudEvent(
                    5, 0, albumItem.type, albumItem.name, albumItem.id, null));
        }
    }

    /**
     * Reconciles the server album list with the local one and returns true when any database batch
     * succeeded and was mirrored into albumCache. Deletion candidates come from the
     * localAlbumItems snapshot. Whether to add or update is decided by looking each server album
     * up in AlbumDB.
     */
    private boolean syncAlbumsToDb(List<AlbumInfo> netAlbumInfos, List<AlbumItem> localAlbumItems) {
        boolean changed = false;
        AlbumDB db = AlbumDB.getInstance(context, accountId);
        ArrayList<AlbumItem> addAlbums = new ArrayList<>();
        ArrayList<AlbumItem> delAlbums = new ArrayList<>();
        ArrayList<AlbumItem> updateAlbums = new ArrayList<>();
        ArrayList<AlbumItem> netAlbums = new ArrayList<>();

        if (netAlbumInfos != null) {
            for (AlbumInfo albumInfo : netAlbumInfos) {
                AlbumItem temp = AlbumItem.fromAlbumInfo(albumInfo);
                netAlbums.add(temp);
            }
        }
        LogUtil.i(TAG, "syncAlbum2DB getAllAlbum count = " + netAlbums.size());
        // 先从本地相册中过滤出需要删除的相册

        if (localAlbumItems != null) {
            for (int j = 0; j < localAlbumItems.size(); ++j) {
                boolean isNetExist = false;
                for (int k = 0; k < netAlbums.size(); ++k) {
                    if (localAlbumItems.get(j).id == netAlbums.get(k).id) {
                        isNetExist = true;
                        break;
                    }
                }
                // A local album missing from the server, matched by id, is deleted only if it is
                // UPLOADED; albums in any other upload state are kept.
                if (!isNetExist && localAlbumItems.get(j).uploadState == UploadState.UPLOADED.toInt()) {
                    // 待删除相册
                    delAlbums.add(localAlbumItems.get(j));
                }
            }
        }

        for (int i = 0; i < netAlbums.size(); ++i) {
            AlbumItem netAlbum = netAlbums.get(i);
            AlbumItem localAlbum = db.getAlbum(netAlbum.id);

            if (localAlbum == null) {
                addAlbums.add(netAlbum);
            } else {
                boolean updateNeeded = false;
                // A difference in any of these ten fields marks the album for update, and all ten
                // are then copied from the server value onto the DB row object.
                if (localAlbum.count != netAlbum.count
                        || !StringUtil.isEqual(localAlbum.name, netAlbum.name)
                        || !StringUtil.isEqual(localAlbum.cover, netAlbum.cover)
                        || !StringUtil.isEqual(localAlbum.description, netAlbum.description)
                        || localAlbum.createTime != netAlbum.createTime
                        || localAlbum.updateTime != netAlbum.updateTime
                        || localAlbum.type != netAlbum.type
                        || localAlbum.albumAttr != netAlbum.albumAttr
                        || localAlbum.albumFlags != netAlbum.albumFlags
                        || localAlbum.albumStatus != netAlbum.albumStatus) {
                    updateNeeded = true;
                }
                if (updateNeeded) {
                    localAlbum.count = netAlbum.count;
                    localAlbum.name = netAlbum.name;
                    localAlbum.cover = netAlbum.cover;
                    localAlbum.description = netAlbum.description;
                    localAlbum.createTime = netAlbum.createTime;
                    localAlbum.updateTime = netAlbum.updateTime;
                    localAlbum.type = netAlbum.type;
                    localAlbum.albumAttr = netAlbum.albumAttr;
                    localAlbum.albumFlags = netAlbum.albumFlags;
                    localAlbum.albumStatus = netAlbum.albumStatus;
                    updateAlbums.add(localAlbum);
                }
            }
        }

        boolean ret;
        // 本地相册比网络相册多余的部分，删除
        if (delAlbums.size() > 0) {
            // Each batch touches albumCache and sets changed only when its DB call returns true.
            ret = db.deleteAlbums(delAlbums);
            if (ret && null != albumCache) {
                synchronized (albumCache) {
                    for (AlbumItem ai : delAlbums) {
                        albumCache.remove(ai.id);
                    }
                }
                changed = true;
                LogUtil.i(TAG, "syncAlbum2DB delete size:" + delAlbums.size());
            }
        }

        // 本地相册需要添加的新相册，添加到相册列表中
        if (addAlbums.size() > 0) {
            ret = db.insertAlbums(addAlbums);
            if (ret && null != albumCache) {
                synchronized (albumCache) {
                    for (AlbumItem ai : addAlbums) {
                        albumCache.put(ai.id, ai);
                    }
                }
                changed = true;
                LogUtil.i(TAG, "syncAlbum2DB add size:" + addAlbums.size());
            }
        }

        // 云上相册更新了，本地也更新
        if (updateAlbums.size() > 0) {
            ret = db.updateAlbums(updateAlbums);
            if (ret && null != albumCache) {
                synchronized (albumCache) {
                    for (AlbumItem ai : updateAlbums) {
                        // Cached albums are updated in place, so objects that listeners already
                        // hold show the new values; an album missing from the cache is added.
                        AlbumItem origin = albumCache.get(ai.id);
                        if (origin != null) {
                            origin.name = ai.name;
                            origin.count = ai.count;
                            origin.cover = ai.cover;
                            origin.description = ai.description;
                            origin.createTime = ai.createTime;
                            origin.updateTime = ai.updateTime;
                            origin.type = ai.type;
                            origin.albumAttr = ai.albumAttr;
                            origin.albumFlags = ai.albumFlags;
                            origin.albumStatus = ai.albumStatus;
                        } else {
                            albumCache.put(ai.id, ai);
                        }
                    }
                }
                changed = true;
                LogUtil.i(TAG, "syncAlbum2DB update size:" + updateAlbums.size());
            }
        }
        return changed;
    }

    /**
     * Diffs server photos against the local snapshot by getKey(), then applies inserts, deletes
     * and updates to AlbumImageDB, mirroring each batch into imageCache only when its DB call
     * succeeds. It is synchronized on this instance, which serializes concurrent diffs and is a
     * separate lock from imageCache. Returns true if any batch was applied.
     */
    private synchronized boolean syncCloudImagesToDb(List<PhotoDetailInfo> netImages, List<CloudImageInfo> localImages) {
        long startTime = System.currentTimeMillis();
        boolean changed = false;
        AlbumImageDB db = AlbumImageDB.getInstance(context, accountId);

        HashMap<String, CloudImageInfo> netCloudImages = null;
        HashMap<String, CloudImageInfo> localCloudImages = null;
        ArrayList<CloudImageInfo> addItems = new ArrayList<>();
        ArrayList<CloudImageInfo> deleteItems = new ArrayList<>();
        ArrayList<CloudImageInfo> needUpdateItems = new ArrayList<>();

        if (netImages != null) {
            netCloudImages = new HashMap<>(netImages.size());
            for (PhotoDetailInfo photites : netImages) {
                // Server entries that fromPhotoDetail cannot convert are dropped, and a later
                // entry with the same key replaces an earlier one.
                CloudImageInfo info = CloudImageInfo.fromPhotoDetail(photites);
                if (info != null) {
                    netCloudImages.put(info.getKey(), info);
                }
            }
        }

        if (localImages != null && localImages.size() > 0) {
            localCloudImages = new HashMap<>(localImages.size());
            for (CloudImageInfo temp : localImages) {
                localCloudImages.put(temp.getKey(), temp);

                // Local images are marked for deletion or update only when a server map exists;
                // with netImages null, nothing local changes.
                if (netCloudImages != null) {
                    CloudImageInfo netTemp = netCloudImages.get(temp.getKey());
                    if (netTemp != null) {
                        boolean updateNeeded = false;
                        // A local image is refreshed from the server copy when any of these six
                        // fields differ; updateFrom changes the snapshot object in place before
                        // the DB update.
                        if (!StringUtil.isEqual(netTemp.thumbUrl, temp.thumbUrl)
                                || !StringUtil.isEqual(netTemp.sourceUrl, temp.sourceUrl)
                                || !StringUtil.isEqual(netTemp.cosPath, temp.cosPath)
                                || !StringUtil.isEqual(netTemp.fileName, temp.fileName)
                                || netTemp.status != temp.status
                                || netTemp.uploadType != temp.uploadType) {
                            updateNeeded = true;
                        }
                        if (updateNeeded) {
                            temp.updateFrom(netTemp);
                            needUpdateItems.add(temp);
                            LogUtil.i(TAG, "syncCloudImages2DB add needUpdateItem:" + temp.getKey());
                        }
                    } else {
                        // 删除本地
                        deleteItems.add(temp);
                        LogUtil.i(TAG, "syncCloudImages2DB add deleteItem:" + temp.getKey());
                    }
                }
            }
        }

        if (netCloudImages != null && netCloudImages.size() > 0) {
            // With local images present, only keys missing locally are added. localCloudImages is
            // non-null here because it was built from the same non-empty list. With no local
            // images, every server image is added. Example: local keys {a,b} and server keys {b,c}
            // mean c is added, a deleted, and b updated only if a field differs.
            if (localImages != null && localImages.size() > 0) {
                for (Map.Entry<String, CloudImageInfo> entry : netCloudImages.entrySet()) {
                    if (localCloudImages.get(entry.getKey()) == null) {
                        addItems.add(entry.getValue());
                        LogUtil.i(TAG, "syncCloudImages2DB add addItem :" + entry.getValue().getKey());
                    }
                }
            } else {
                addItems.addAll(netCloudImages.values());
                LogUtil.i(TAG, "syncCloudImages2DB add add all!");
            }
        }

        boolean ret;
        // Batches run in the order insert, delete, update.
        if (addItems.size() > 0) {
            LogUtil.i(TAG, "syncCloudImages2DB needAddItems size:" + addItems.size());
            ret = db.insertImages(addItems);
            if (ret) {
                for (CloudImageInfo addItem : addItems) {
                    addToImageCache(addItem);
                }
                changed = true;
            }
        }

        if (deleteItems.size() > 0) {
            LogUtil.i(TAG, "syncCloudImages2DB needDeleteItems size:" + deleteItems.size());
            ret = db.deleteImages(deleteItems);
            if (ret) {
                for (CloudImageInfo deleteItem : deleteItems) {
                    removeImageFromCache(deleteItem);
                }
                changed = true;
            }
        }

        if (needUpdateItems.size() > 0) {
            LogUtil.i(TAG, "syncCloudImages2DB needUpdateItems size:" + needUpdateItems.size());
            ret = db.updateImages(needUpdateItems);
            if (ret) {
                for (CloudImageInfo updateItem : needUpdateItems) {
                    updateImageCache(updateItem);
                }
                changed = true;
            }
        }

        LogUtil.i(TAG, "GetNetTotalStatics total SYNC DB Time:" + (System.currentTimeMillis() - startTime));
        return changed;
    }

    /**
     * Posts a CloudEvent on the default EventBus; the two-argument form below carries no data.
     */
    private void postEvent(int type, int retCode, Object data) {
        EventBus.getDefault().post(new CloudEvent(type, retCode, data));
    }

    private void postEvent(int type, int retCode) {
        EventBus.getDefault().post(new CloudEvent(type, retCode));
    }


    /**
     * Static, so it outlives release(); compareAndSet below keeps one storage request in flight at
     * a time across instances.
     */
    private static AtomicBoolean storageInfoRunning = new AtomicBoolean(false);

    public void fetchStorageInfo() {
        // Only the caller that flips the flag from false starts a request; others log and return.
        // The flag is cleared at the end of the guid callback, whether or not a request was made.
        if (storageInfoRunning.compareAndSet(false, true)) {
            LogUtil.i(TAG, "getStorageInfo enter");
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    GuidFetcher.getInstance().requestGuid(new GuidCallback() {
                        @Override
                        public void onGuidReady(String guid) {
                            LogUtil.i(TAG, "getStorageInfo run thread");
                            AtomicInteger retCode = new AtomicInteger();
                            if (null != cloudApi && AccountManager.getInstance().isLoggedIn()) {
                                PMobileInfo pi = MobileInfoUtil.buildMobileInfo(guid);
                                // The result is posted as type 12 only if the user is still logged
                                // in and the loginKey sent in the request equals the current one,
                                // so a response for an account that logged out or changed in the
                                // meantime is dropped.
                                StorageInfo storageInfo = cloudApi.getStorageInfo(pi, retCode);
                                // 增加验证登录态校验
                                // 在子线程中做loginkey比较
                                if (!AccountManager.getInstance().isLoggedIn() || TextUtils.isEmpty(pi.loginKey) || !pi.loginKey.equals(AccountManager.getInstance().getLoginKey())) {
                                    LogUtil.w(TAG, "getStorageInfo run not same account loginKey");
                                } else {
                                    EventBus.getDefault().post(new CloudEvent(12, retCode.intValue(), storageInfo));
                                }
                            }
                            storageInfoRunning.set(false);
                            LogUtil.i(TAG, "getStorageInfo run thread end");
                        }
                    });
                }
            });
        } else {
            LogUtil.i(TAG, "getStorageInfo give up");
        }
    }

    /**
     * Server-side delete only; neither AlbumImageDB nor the caches change. Type 16 is posted with
     * the server retCode, or with 1001 when cloudApi is null.
     */
    public void deleteCloudPhotos(final ArrayList<CloudImageInfo> cloudImageInfos) {
        LogUtil.i(TAG, "getStorageInfo enter");
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GuidFetcher.getInstance().requestGuid(new GuidCallback() {
                    @Override
                    public void onGuidReady(String guid) {
                        if (null != cloudApi) {
                            ArrayList<PhotoInfo> photoInfos = new ArrayList<>();
                            for (int i = 0; i < cloudImageInfos.size(); i++) {
                                PhotoInfo photoInfo = cloudImageInfos.get(i).toPhotoInfo();
                                photoInfos.add(photoInfo);
                            }
                            int retCode = cloudApi.deletePhotos(photoInfos, MobileInfoUtil.buildMobileInfo(guid));
                            EventBus.getDefault().post(new CloudEvent(16, retCode, null));
                        } else {
                            EventBus.getDefault().post(new CloudEvent(16, 1001, null));
                        }
                    }
                });
            }
        });
    }

    /**
     * True when any cached album has type 3. It reflects only albumCache, so it is false before
     * the cache has been loaded.
     */
    public boolean hasCloudAlbum() {
        if (albumCache != null) {
            synchronized (albumCache) {
                for (AlbumItem albumItem : albumCache.values()) {
                    if (albumItem.type == 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sorts albums by updateTime, newest first. The long difference is reduced to its sign rather
     * than cast to int, so large gaps cannot wrap. Example: lhs 100 and rhs 200 give 100, which
     * returns 1 and places lhs after rhs.
     */
    public static class AlbumItemComparator implements Serializable, Comparator<AlbumItem> {
        @Override
        public int compare(AlbumItem lhs, AlbumItem rhs) {
            long ret = rhs.updateTime - lhs.updateTime;
            return ret > 0 ? 1 : (ret < 0 ? -1 : 0);
        }
    }
}
