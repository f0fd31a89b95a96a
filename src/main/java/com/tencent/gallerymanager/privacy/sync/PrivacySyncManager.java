/*
 * Holds the privacy-space cloud state for the current login account and drives its sync.
 * syncPrivacyData2 first loads the local database cache through CloudImageCache and shows it to
 * the listener. It then fetches a guid and runs CloudImageDownloader, recording each received page
 * in the AlbumIndex and turning progress into onStatus calls. Listener calls happen on the main
 * thread, either inline or posted to the main-looper handler, and the listener is read under
 * listenerLock each time. Index and key lookups go through a lazily built ImageCacheManager, and
 * EventBus events 27, 28 and 30 can start a new sync.
 */
package com.tencent.gallerymanager.privacy.sync;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.UploadTask;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.event2.ImageCountEvent;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.cache.database.PrivacyClassifyDao;
import com.tencent.gallerymanager.cache.database.PrivacyImageDao;
import com.tencent.gallerymanager.cloud.cache.AlbumIndex;
import com.tencent.gallerymanager.cloud.cache.BaseCloudPhotoSync;
import com.tencent.gallerymanager.cloud.cache.CloudAlbumUploader;
import com.tencent.gallerymanager.cloud.cache.CloudImageCache;
import com.tencent.gallerymanager.cloud.cache.CloudImageDownloader;
import com.tencent.gallerymanager.cloud.cache.PrivacyDeleteHelper;
import com.tencent.gallerymanager.cloud.cache.PrivateAlbumLoader;
import com.tencent.gallerymanager.cloud.core.cache.callback.ProgressCallback;
import com.tencent.gallerymanager.cloud.core.cache.callback.ItemListener;
import com.tencent.gallerymanager.cloud.core.cache.callback.ListResultCallback;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.imagecache.AccountBindQuery;
import com.tencent.gallerymanager.imagecache.ImageCacheManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.TwoKeyMap;

import app.colorlog.ColorLogKt;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton that loads the local privacy cache, runs the cloud sync and reports progress to a
 * single ItemListener. The syncing flag is set only right before sync starts, and every result
 * path clears it again.
 */
public class PrivacySyncManager {
    private static final String LOG_TAG = "y";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance;
     * release sets it back to null so the next getInstance builds a fresh one.
     */
    private static volatile PrivacySyncManager instance;
    /**
     * Keeps two cloud downloads from running at once; written only through the synchronized
     * setSyncing and read through isSyncing.
     */
    private volatile boolean syncing = false;
    /**
     * Per-account upload-task map filled page by page during sync; because release sets it to
     * null, each method that uses it recreates it when it finds null.
     */
    private AlbumIndex dataStore = new AlbumIndex();
    private Handler handler;
    /**
     * Guards only the listener; callbacks re-read the listener each time instead of capturing it,
     * so a replaced or cleared listener takes effect at once.
     */
    private final Object listenerLock = new Object();
    private ItemListener<CloudImageItem> listener;
    /**
     * Created on first index or key lookup with privacy status and the login account of that
     * moment.
     */
    private ImageCacheManager<CloudImageInfo> cloudCache;
    /**
     * Local database cache of CloudImageItem under two keys; its load state gates
     * syncPrivacyData2, and most readers below return null while it is busy.
     */
    private CloudImageCache localCache;
    private PrivacyDeleteHelper localDataHelper;

    public PrivacySyncManager() {
        // The isRegistered guard avoids registering the same subscriber twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (localCache == null) {
            localCache = new CloudImageCache();
        }
        if (localDataHelper == null) {
            localDataHelper = new PrivacyDeleteHelper();
        }
        // Bound to the main looper, so every runnable posted below runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public static PrivacySyncManager getInstance() {
        // The unsynchronized read keeps the common path lock-free; the second read inside the
        // class lock stops two threads from both constructing, and so both registering, an
        // instance.
        if (instance == null) {
            synchronized (PrivacySyncManager.class) {
                if (instance == null) {
                    instance = new PrivacySyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * 显示加载进度
     *
     * @param show      是否显示
     * @param stringRes 文字提示
     * @param total     总数
     * @param current   当前
     */
    private void showLoading(final boolean show, final int stringRes, final int current, final int total) {
        // Calls the listener inline on the main thread and posts otherwise, so onStatus always
        // runs on the main thread; the listener is read again inside the runnable because it may
        // be cleared before the post runs.
        if (AppManager.getInstance().isMainThread()) {
            if (getListener() != null) {
                getListener().onStatus(show, stringRes, current, total);
            }
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getListener() != null) {
                        getListener().onStatus(show, stringRes, current, total);
                    }
                }
            });
        }
    }

    /**
     * Wraps CloudImageCache.loadAll and relays onLoading and onResult to the caller's listener,
     * which may be null.
     */
    private void loadCacheData(final CloudImageCache.CacheLoadListener listener) {
        localCache.loadAll(new CloudImageCache.CacheLoadListener() {
            @Override
            public void onLoading() {
                if (listener != null) {
                    listener.onLoading();
                }
            }

            @Override
            public void onResult(int retCode, TwoKeyMap<Integer, String, CloudImageItem> dbCache, boolean isNewCache) {
                if (listener != null) {
                    listener.onResult(retCode, dbCache, isNewCache);
                }
                // Only a freshly loaded cache posts event 22 with the load code, and this happens
                // after the caller's listener has run; a cache reported with isNewCache false
                // posts nothing.
                if (isNewCache) {
                    ImageCountEvent.postEvent(22, retCode);
                }
            }
        });
    }


    /**
     * Tears the singleton down: it unregisters from EventBus, clears and drops the album index and
     * local cache, cancels pending handler posts so queued listener calls never run, resets both
     * privacy DAO singletons and nulls the instance.
     */
    public static void release() {
        if (EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().unregister(instance);
        }
        if (instance != null) {
            if (instance.dataStore != null) {
                instance.dataStore.clear();
                instance.dataStore = null;
            }
            if (instance.localCache != null) {
                instance.localCache.clearCache();
                instance.localCache = null;
            }
            if (instance.handler != null) {
                instance.handler.removeCallbacksAndMessages(null);
            }
        }
        PrivacyClassifyDao.clearInstance();
        PrivacyImageDao.clearInstance();
        instance = null;
    }

    private int getCacheState() {
        return localCache.getLoadState();
    }

    /**
     * Synchronized to match setSyncing, so the flag is read under the same monitor that writes it.
     */
    public synchronized boolean isSyncing() {
        return syncing;
    }

    public void clearLocalData() {
        // Delegates entirely to a new AccountBindQuery's requestBindQq.
        new AccountBindQuery().requestBindQq();
    }

    public boolean containsPhoto(CloudImageInfo photo) {
        // Returns what localCache.remove(photo) reports, or false once release has nulled the
        // cache.
        if (localCache != null) {
            return localCache.remove(photo);
        }
        return false;
    }

    public void uploadData(String account, PrivateAlbumLoader.LocalImageCallback listener) {
        // Recreated if release dropped it, because the loader needs the current account's
        // upload-task map.
        if (dataStore == null) {
            dataStore = new AlbumIndex();
        }
        Application context = AppManager.getInstance().application;
        String uid = AccountInfoManager.getInstance().getLoginAccount();
        // Loads the privacy album's local images through PrivateAlbumLoader with the login uid and
        // that map; the account argument is passed along separately.
        new PrivateAlbumLoader(listener).loadImagesAsync(context, uid, dataStore.getMap(context, uid), account);
    }

    public void setListener(ItemListener<CloudImageItem> listener) {
        // Only one listener is kept; passing null detaches the UI, after which each listener call
        // in a running sync is skipped.
        synchronized (listenerLock) {
            if (this.listener != null) {
                this.listener = null;
            }
            this.listener = listener;
        }
    }

    public synchronized void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public void showSyncNotice() {
        // Shows PrivacyDeleteHelper's delete confirmation on the current top activity; it does
        // nothing when no activity is current.
        BaseFragmentActivity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) {
            localDataHelper.showDeleteConfirm(activity);
        }
    }


    /**
     * 同步隐私空间数据
     */
    public void syncPrivacyData2() {
        // Sync runs only for a logged-in account; otherwise it returns without telling the
        // listener.
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            return;
        }
        // Millisecond timestamp used only to tie together the log lines of one run.
        final long seqID = System.currentTimeMillis();
        String TAG_SYNC_DATA_1 = LOG_TAG;
        ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() ==start== seqID:" + seqID);
        // This early check is not enough on its own. The flag is set only at the second check
        // before sync, so a call arriving while another run is still loading the cache or
        // fetching the guid passes here and is stopped there.
        if (isSyncing()) {
            showLoading(true, R.string.sync_data_wait, 0, 0);
            ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() is syncing data ==end== seqID:" + seqID);
            return;
        }

        // Preference that defaults to true. When it is set, the run skips the cache-state gate
        // below and does not show the cached list before the cloud download.
        final boolean hachimeSyncing = PrefStore.getInstance().getBoolean("C_PRI_HCSF_F",true);
        if(hachimeSyncing){
            showLoading(true, R.string.sync_data_wait, 0, 0);
            ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() is hachime syncing data, show loading seqID:" + seqID);
        } else{
            // State 1 shows the wait notice and goes on, state 2 shows it and ends this run, and
            // any other state goes on without a notice.
            if (getCacheState() == 1) {
                showLoading(true, R.string.sync_data_wait, 0, 0);
                ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() ready to cache show loading seqID:" + seqID);
            } else if (getCacheState() == 2) {
                showLoading(true, R.string.sync_data_wait, 0, 0);
                ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() is caching show loading and =end= seqID:" + seqID);
                return;
            }
        }

        ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() start cache db data seq:" + seqID);
        // Everything after this point happens in the callback: show the cached items, check the
        // network, then fetch the guid and download.
        loadCacheData(new CloudImageCache.CacheLoadListener() {
            @Override
            public void onLoading() {
                ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() onSkip caching db data =end= seq:" + seqID);
            }

            @Override
            public void onResult(int retCode, TwoKeyMap<Integer, String, CloudImageItem> dbCache, boolean isNewCache) {
                // The cached list is shown only when the preference is off and the load returned
                // 0; the values are copied into a new list before posting, so the runnable works
                // on its own list and not on the live map.
                if (dbCache != null && !hachimeSyncing) {
                    ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() cache db data done, retCode:" + retCode + " cache_size:" + dbCache.size() + " isNewCache:" + isNewCache + " seq:" + seqID);

                    if (retCode == 0) {
                        if (getListener() != null) {
                            // 先显示本地缓存
                            final ArrayList<CloudImageItem> list = new ArrayList<>(dbCache.allValues());
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getListener() != null) {
                                        getListener().onStatus(false, 0, 0, 0);
                                        getListener().filter(list);
                                        ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() onDisplayData after cache db data seq:" + seqID);
                                    }
                                }
                            });
                        }
                    }
                }
                // Without a network the run ends after posting step 1010; this run has not set the
                // syncing flag at this point, so nothing needs clearing.
                if (!NetworkUtils.isNetworkAvailable(AppManager.getInstance().application)) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getListener() != null) {
                                getListener().onStep(1010);
                            }
                        }
                    });
                    ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() onSyncResult: no network =end= seq:" + seqID);
                    return;
                }
                // Only a cache load that returned 0 goes on to the cloud; any other code clears
                // the flag and reports that code through onStep on the main thread.
                if (retCode == 0) {
                    // 获取guid
                    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
                        @Override
                        public void onGuid(String guid) {
                            final Context context = AppManager.getInstance().application;
                            final String account = AccountInfoManager.getInstance().getLoginAccount();
                            // Download callback: onProgress and onItems drive the progress notice,
                            // onItems also records pages in the album index, onFinish switches to
                            // the processing notice and onResult ends the run.
                            ProgressCallback<CloudImageInfo> callback = new ProgressCallback<CloudImageInfo>() {
                                @Override
                                public void onItems(final ArrayList<CloudImageInfo> photos, final int advance, final int total) {
                                    long beforeCombineList = System.currentTimeMillis();
                                    ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnProcessData account:" + account + " photos.size:" + photos.size() + " doneCount:" + advance + " totalCount:" + total + " seq:" + seqID);
                                    // Recreated if release nulled it while the download was
                                    // running, so later pages are still recorded.
                                    if (dataStore == null) {
                                        dataStore = new AlbumIndex();
                                    }
                                    dataStore.addPhotos(context, account, photos);
                                    if (getListener() != null) {
                                        // A total above 2 selects the big-data text. For example,
                                        // advance 3 of total 10 shows sync_big_data_wait at 3/10,
                                        // while a total of 2 shows sync_small_data_wait.
                                        if (total > 2) {
                                            showLoading(true, R.string.sync_big_data_wait, advance, total);
                                        } else {
                                            showLoading(true, R.string.sync_small_data_wait, advance, total);
                                        }
                                        ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnProcessData show loading account:" + account + " photos.size:" + photos.size() + " doneCount:" + advance + " totalCount:" + total + " seq:" + seqID);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // Posted to the main thread, where showLoading then calls
                                    // onStatus inline instead of posting a second time.
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getListener() != null) {
                                                showLoading(true, R.string.processing_data, 0, 0);
                                            }
                                        }
                                    });
                                    ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnRefreshData dismiss loading =end= seqID:" + seqID);
                                }

                                @Override
                                public void onProgress(int totalPage, long... args) {
                                    ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnStart totalPage:" + totalPage + " seq:" + seqID);
                                    if (getListener() != null) {
                                        // Only a page count above 2 shows a progress notice at the
                                        // start; smaller syncs keep whatever notice is already
                                        // showing.
                                        if (totalPage > 2) {
                                            showLoading(true, R.string.sync_big_data_wait, 0, totalPage);
                                            ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnStart totalPage > 2 show loading percent seq:" + seqID);
                                        }
                                    }

                                }

                                @Override
                                public void onResult(int retCode) {
                                    // Read before posting; getCacheList returns null while the
                                    // local cache is busy, so filter may receive null.
                                    final ArrayList<CloudImageItem> list = getCacheList();
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Code 0 reports step 0, shows the list and posts
                                            // event 31. Code -3 shows the list with no step and no
                                            // event. Any other code reports the code through
                                            // onStep without a list.
                                            if (0 == retCode) {
                                                setSyncing(false);
                                                if (getListener() != null) {
                                                    getListener().onStatus(false, 0, 0, 0);
                                                    ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnResult dismiss loading seqID:" + seqID);
                                                    getListener().onStep(retCode);
                                                    ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnResult dismiss loading seqID:" + seqID);
                                                    getListener().filter(list);
                                                    ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnResult onDisplayData shells seqID:" + seqID);
                                                }
                                                ImageCountEvent.postEvent(31, retCode);
                                                ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnResult SEND_REFRESH_EVENT =end= seqID:" + seqID);

                                            } else if (-3 == retCode) {
                                                setSyncing(false);
                                                if (getListener() != null) {
                                                    getListener().onStatus(false, 0, 0, 0);
                                                    getListener().filter(list);
                                                }
                                                ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnResult RET_NO_UPDATE dismiss loading =end= seqID:" + seqID);

                                            } else { //避免异常时页面停留loading
                                                setSyncing(false);
                                                if (getListener() != null) {
                                                    getListener().onStatus(false, 0, 0, 0);
                                                    getListener().onStep(retCode);
                                                }
                                                ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnResult dismiss loading Other error " + retCode + "=end= seqID:" + seqID);
                                            }
                                        }
                                    });
                                }
                            };
                            BaseCloudPhotoSync<CloudImageInfo, CloudImageItem> syncer = new CloudImageDownloader(callback);

                            // Second check, made after the guid arrives. Only the run that reaches
                            // here first sets the flag and starts sync.
                            if (!isSyncing()) {
                                ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() onResult: success start Sync data seq:" + seqID);
                                setSyncing(true);
                                // Event 21 is posted with code 0 as the download starts; event 31
                                // follows only when the result is 0.
                                ImageCountEvent.postEvent(21, 0);
                                syncer.sync(context, account, guid);
                            } else {
                                ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() onResult: is syncing after db cache complete =end= seq:" + seqID);
                            }
                        }
                    });
                } else {
                    ColorLogKt.debug(TAG_SYNC_DATA_1, "syncPrivacyData() syncOnResult dismiss loading Other error =end=" + retCode + "=end= seqID:" + seqID);
                    setSyncing(false);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getListener() != null) {
                                getListener().onStatus(false, 0, 0, 0);
                                getListener().onStep(retCode);
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean isPrivateImage(CloudImageInfo photo) {
        // Returns what localCache.update(photo) reports, or false once the cache has been
        // released.
        if (localCache != null) {
            return localCache.update(photo) ? true : false;
        }
        return false;
    }

    public void addCloudImage(CloudImageInfo photo) {
        // Null photos are ignored; other photos go into the temp cache of the lazily built
        // ImageCacheManager, where getImageByKey looks them up.
        if (photo == null) {
            return;
        }
        if (cloudCache == null) {
            cloudCache = new ImageCacheManager<>(PhotoStatus.PRIVACY, AppManager.getInstance().application, AccountInfoManager.getInstance().getLoginAccount());
        }
        cloudCache.addToTempCache(photo);
    }

    public CloudImageItem getCloudImageInfo(CloudImageInfo key) {
        // Returns what localCache.addOrUpdate gives for the key, or null after release.
        if (localCache != null) {
            return localCache.addOrUpdate(key);
        }
        return null;
    }

    public void releaseDataStore() {
        // Unlike release, this keeps the singleton, the EventBus registration and the local cache.
        // It empties the album index and drops pending main-thread posts, so queued listener
        // updates from a running sync are lost.
        if (dataStore != null) {
            dataStore.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void clearCache() {
        // Empties the local cache but keeps the object, so later reads find an empty cache instead
        // of null.
        if (localCache != null) {
            localCache.clearCache();
        }
    }

    public void uploadList(ArrayList<CloudImageInfo> list, ListResultCallback<CloudImageInfo> listener) {
        // Null lists are ignored. Otherwise it fetches a guid and hands the list to
        // PrivacyUploadCallback, which runs PhotoDeleter.delete on the images and may start a new
        // sync through event 30.
        if (list != null) {
            SharkNetworkManager.getInstance().fetchGuid(new PrivacyUploadCallback(this, list, listener));
        }
    }

    public void downloadFromCloud(final ArrayList<AbsImageInfo> images, final CloudAlbumUploader.UploadCallback callback) {
        // After a guid arrives, backs up the given images with CloudAlbumUploader.backupPhotos and
        // relays each result to the caller.
        SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                final Application application = AppManager.getInstance().application;
                final String account = AccountInfoManager.getInstance().getLoginAccount();
                // Taken before the backup starts, so event 29 carries the number of images
                // requested.
                final int size = images.size();
                new CloudAlbumUploader().backupPhotos(application, account, guid, images, new CloudAlbumUploader.UploadCallback() {
                    @Override
                    public void onResult(int retCode, boolean finish, ArrayList<CloudImageInfo> out, ArrayList<ImageInfo> errors) {
                        if (callback != null) {
                            callback.onResult(retCode, finish, out, errors);
                        }
                        // Results can arrive more than once; only the one with finish true starts
                        // syncPrivacyData2 and posts event 29 with the count and code.
                        if (finish) {
                            syncPrivacyData2();
                            ImageCountEvent.postEventWithCount(29, size, retCode);
                        }
                    }

                });
            }
        });
    }

    public void fetchAllData(final ShellListCallback<CloudImageItem> cb) {
        // Passes the callback to PrivacyDownloadCallback, which queries all privacy-status data
        // once the guid is fetched.
        SharkNetworkManager.getInstance().fetchGuid(new PrivacyDownloadCallback(this, cb));
    }

    public HashMap<String, UploadTask> getAccountCache() {
        // Returns the current login account's map from the album index, creating the index if
        // release dropped it.
        if (dataStore == null) {
            dataStore = new AlbumIndex();
        }
        Application context = AppManager.getInstance().application;
        String uid = AccountInfoManager.getInstance().getLoginAccount();
        return dataStore.getMap(context, uid);
    }

    public TwoKeyMap<Integer, String, CloudImageItem> getCacheResult() {
        // Null while the local cache is busy or released, so callers must treat null as not ready
        // rather than as empty.
        if (localCache != null && !localCache.isBusy()) {
            return localCache.getCacheMap();
        }
        return null;
    }

    /**
     * Runs on the main thread. Event 27 shows the sync notice and then falls through to the 28/30
     * case, so it also starts a sync when imageType is 0; other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageCountEvent event) {
        switch (event.eventId) {
            case 27:
                showSyncNotice();
            case 28:
            case 30:
                if (event.imageType == 0) {
                    syncPrivacyData2();
                }
                break;
        }
    }

    public ArrayList<CloudImageItem> getCacheList() {
        // Copies the cache values into a new list, or returns null while the cache is busy or
        // released.
        if (localCache != null && !localCache.isBusy()) {
            return new ArrayList<>(localCache.getCacheMap().allValues());
        }
        return null;
    }

    /**
     * 通过index从缓存中获取某张图片
     */
    public CloudImageInfo getImage(int index) {
        // Checks the data cache first and falls back to getData when it returns null for the
        // index; both come from the same ImageCacheManager.
        if (cloudCache == null) {
            cloudCache = new ImageCacheManager<>(PhotoStatus.PRIVACY, AppManager.getInstance().application, AccountInfoManager.getInstance().getLoginAccount());
        }
        CloudImageInfo photo = cloudCache.getFromDataCache(index);
        if (photo == null) {
            photo = getImageFromCache(index);
            return photo;
        }
        return photo;
    }

    public void queryImages(int startIndex, int length, ImageCacheManager.OnDataLoadedListener<CloudImageInfo> listener) {
        if (cloudCache == null) {
            cloudCache = new ImageCacheManager<>(PhotoStatus.PRIVACY,AppManager.getInstance().application, AccountInfoManager.getInstance().getLoginAccount());
        }
        // Forwards the range of length items starting at startIndex to requestData; results go to
        // the listener.
        cloudCache.requestData(startIndex, length, listener);
    }

    public CloudImageInfo getImageFromDb(int index) {
        if (cloudCache == null) {
            cloudCache = new ImageCacheManager<>(PhotoStatus.PRIVACY,AppManager.getInstance().application, AccountInfoManager.getInstance().getLoginAccount());
        }
        // Reads only the data cache, with no getData fallback, so it can return null where
        // getImage would not.
        return cloudCache.getFromDataCache(index);
    }

    public CloudImageInfo getImageFromCache(int index) {
        if (cloudCache == null) {
            cloudCache = new ImageCacheManager<>(PhotoStatus.PRIVACY,AppManager.getInstance().application, AccountInfoManager.getInstance().getLoginAccount());
        }

        return cloudCache.getData(index);
    }
    /**
     * 通过key从缓存中获取某张图片
     */
    public CloudImageInfo getImageByKey(ItemInfo key) {
        // Reads the temp cache that addCloudImage fills; a null key returns null without creating
        // the cache manager.
        if (key != null) {

            if (cloudCache == null) {
                cloudCache = new ImageCacheManager<>(PhotoStatus.PRIVACY,AppManager.getInstance().application, AccountInfoManager.getInstance().getLoginAccount());
            }
            return cloudCache.getFromTempCache(key);
        }
        return null;
    }

    public ItemListener<CloudImageItem> getListener() {
        synchronized (listenerLock) {
            return listener;
        }
    }

    public CloudImageItem getPhotoByKey(int localType, String keyValue) {
        // Looks the item up by type and key value; returns null while the cache is busy or
        // released.
        if (localCache != null && !localCache.isBusy()) {
            return localCache.getShell(localType, keyValue);
        }
        return null;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean containsPath(String path) {
        // Null or empty paths return false without touching the cache.
        if (!TextUtils.isEmpty(path)) {
            return localCache.hasShell(path);
        }
        return false;
    }
}
