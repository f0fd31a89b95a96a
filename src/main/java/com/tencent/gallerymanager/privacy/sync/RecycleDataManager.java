/*
 * Keeps the recycle-bin state behind a lazily created shared instance: a RecycleImageCache of
 * items, a page loader built on first use, a sync-time record and a syncing flag. Progress and
 * results go to a single ItemListener, always delivered on the main thread through mainHandler.
 * Each cloud operation (list, move to recycle, delete, restore) first waits for a guid from
 * SharkNetworkManager and runs in a task class. The task's result callback posts an IntPairEvent,
 * and onEvent answers codes 29 to 31 with a zero value by running syncRecycleData2 again.
 * syncRecycleData2 shows the cached items first and then pulls the bin from the cloud with
 * RecycleImageDownloader.
 */
package com.tencent.gallerymanager.privacy.sync;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.clouddata.bean.SyncTimeRecord;
import com.tencent.gallerymanager.event.IntPairEvent;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.item.CloudRecycleItem;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.cache.database.CloudRecycleDatabase;
import com.tencent.gallerymanager.cloud.cache.BaseCloudPhotoSync;
import com.tencent.gallerymanager.cloud.cache.CloudDataRouter;
import com.tencent.gallerymanager.cloud.cache.CloudDataRouter.ResultListener;
import com.tencent.gallerymanager.cloud.cache.CloudPhotoOperator;
import com.tencent.gallerymanager.cloud.cache.RecycleImageCache;
import com.tencent.gallerymanager.cloud.cache.RecycleImageCache.RecycleCacheLoadListener;
import com.tencent.gallerymanager.cloud.cache.RecycleImageDownloader;
import com.tencent.gallerymanager.cloud.core.cache.callback.IntResultCallback;
import com.tencent.gallerymanager.cloud.core.cache.callback.ItemListener;
import com.tencent.gallerymanager.cloud.core.cache.callback.ProgressCallback;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.imagecache.ImageCacheManager;
import com.tencent.gallerymanager.imagecache.ImageCacheManager.OnDataLoadedListener;
import com.tencent.gallerymanager.error.ErrorMessages;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.util.TwoKeyMap;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.tencent.gallerymanager.util.NetworkUtils;

import static app.colorlog.ColorLogKt.debug;

/**
 * Each new manager registers itself with EventBus, so it keeps receiving IntPairEvents until
 * release unregisters the shared instance.
 */
public class RecycleDataManager {

    private static final String TAG = "z";

    /**
     * The only receiver of onStatus, onStep and filter calls. setListener replaces it and never
     * chains it, and it is read under listenerLock.
     */
    private ItemListener<CloudRecycleItem> listener;
    private final Object listenerLock = new Object();
    /**
     * Handler bound to the main looper. Every listener call from a background callback is posted
     * here, and release clears whatever is still queued.
     */
    private Handler mainHandler;
    private RecycleImageCache dataSource;
    /**
     * Receives the first two times reported by the downloader. release sets it to null, and
     * onProgress checks for null before it writes.
     */
    private SyncTimeRecord recycleInfo;
    /**
     * Built on first use by loadPage, getPhoto, getPhotoAt or findItem, with the account that is
     * logged in at that moment.
     */
    private ImageCacheManager<CloudRecycleImageInfo> pageLoader;
    /**
     * Set true just before the cloud download starts. It is set false in the posted onResult
     * runnable, or at once when the cache load fails, and it stops a second run from starting a
     * download.
     */
    private volatile boolean syncing = false;

    /**
     * Volatile so that the unsynchronised first check in getInstance sees a fully built manager.
     */
    private static volatile RecycleDataManager sInstance;

    public RecycleDataManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (dataSource == null) {
            dataSource = new RecycleImageCache();
        }
        // The sync-time record is bound to the RECYCLE photo status.
        recycleInfo = new SyncTimeRecord(PhotoStatus.RECYCLE);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 设置数据传递的监听器
     */
    public void setListener(ItemListener<CloudRecycleItem> listener) {
        // Under the lock, the new listener replaces any old one, and passing null clears it.
        synchronized (listenerLock) {
            if (this.listener != null)
                this.listener = null;

            this.listener = listener;
        }

    }

    /**
     * 获取当前监听器
     */
    public ItemListener<CloudRecycleItem> getListener() {
        synchronized (listenerLock) {
            return listener;
        }
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public SyncTimeRecord getRecycleInfo() {
        return recycleInfo;
    }

    /**
     * Calls onStatus directly when already on the main thread, otherwise posts it to mainHandler.
     * Inside the runnable the listener is read again, because it may be replaced or cleared before
     * the runnable runs.
     */
    private void showLoading(boolean isCancelable, int resId, int progress, int max) {
        if (AppManager.getInstance().isMainThread()) {
            if (getListener() != null) {
                getListener().onStatus(isCancelable, resId, progress, max);
            }
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getListener() != null) {
                        getListener().onStatus(isCancelable, resId, progress, max);
                    }
                }
            });
        }
    }

    /**
     * Tears down the shared instance: unregisters it from EventBus, clears its cache and pending
     * handler work, drops its sync-time record and clears the recycle database instance. Nulling
     * sInstance makes the next getInstance build a new manager, which registers again.
     */
    public static void release() {
        // 取消事件订阅
        if (EventBus.getDefault().isRegistered(sInstance)) {
            EventBus.getDefault().unregister(sInstance);
        }

        if (sInstance != null) {
            if (sInstance.dataSource != null) {
                sInstance.dataSource.clearCache();
            }

            if (sInstance.mainHandler != null) {
                // A null token removes every pending runnable and message, so listener callbacks
                // already posted by a running sync will not run.
                sInstance.mainHandler.removeCallbacksAndMessages(null);
            }

            if (sInstance.recycleInfo != null) {
                sInstance.recycleInfo = null;
            }
        }
        CloudRecycleDatabase.clearInstance();

        sInstance = null;
    }

    /* 加载回收站缓存 */
    private void fetchCache(RecycleCacheLoadListener loadListener) {
        // Wraps the caller's listener and forwards both callbacks to it. When the load produced a
        // new cache, it also posts event 27 with the result code.
        dataSource.loadAll(new RecycleCacheLoadListener() {
            @Override
            public void onLoading() {
                if (loadListener != null) {
                    loadListener.onLoading();
                }
            }

            @Override
            public void onResult(int ret, final TwoKeyMap<Integer, String, CloudRecycleItem> datas, boolean isNewCache) {
                if (loadListener != null) {
                    loadListener.onResult(ret, datas, isNewCache);
                }
                if (isNewCache) {
                    IntPairEvent.post(27, ret);
                }
            }
        });
    }

    /* 获取当前回收站缓存状态码 */
    private int getCacheStatus() {
        return dataSource.getLoadState();
    }

    /**
     * Double-checked locking: the inner check stops two threads that both saw null from each
     * building a manager.
     */
    public static RecycleDataManager getInstance() {
        if (null == sInstance) {
            synchronized (RecycleDataManager.class) {
                if (null == sInstance) {
                    sInstance = new RecycleDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取回收站列表
     */
    public void loadRecycleList(ShellListCallback<CloudRecycleItem> callback) {
        // 请求guid
        GuidCallback task = new RecycleListLoadTask(this, callback);//设置任务监听器
        // The list query starts only after the guid arrives. RecycleListLoadTask runs the query
        // and RecycleListResultCallback hands the ArrayList to callback.
        SharkNetworkManager.getInstance().fetchGuid(task);
    }

    /**
     * Full recycle sync: show the cached items first, then pull from the cloud. It returns early
     * when logged out, when a sync is running, or when the cache is in state 2. The syncing flag
     * is set only after the guid arrives, so the same check is repeated before sync.
     */
    public void syncRecycleData2() {
        // 未登录时不同步
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            return;
        }
        // This timestamp only tags the debug lines of this run, so the lines of overlapping runs
        // can be told apart.
        final long seqId = System.currentTimeMillis();
        final String TAG = RecycleDataManager.TAG;
        debug(TAG, "syncRecycleData() ==start== seqID:" + seqId);

        // While a download is running, this call only shows a cancelable wait and returns.
        if (isSyncing()) {
            showLoading(true, R.string.sync_data_wait, 0, 0);
            debug(TAG, "syncRecycleData() is syncing data ==end== seqID:" + seqId);
            return;
        }

        // A preference flag that is true unless it was stored as false. When true, the cached
        // items are not displayed in onResult below, but the cloud pull still goes ahead.
        boolean hachimeSyncing = PrefStore.getInstance().getBoolean("C_REC_HCSF_F", true);
        // The flag is checked before the cache state. With the flag set, a cache in state 2 does
        // not cause the early return below.
        if (hachimeSyncing) {
            showLoading(true, R.string.sync_data_wait, 0, 0); // 显示进度
            debug(TAG, "syncRecycleData() is hachime syncing data, show loading seqID:" + seqId);
        } else if (getCacheStatus() == 1) {
            //同步数据前先显示loading
            showLoading(true, R.string.sync_data_wait, 0, 0); // 显示进度
            debug(TAG, "syncRecycleData() ready to cache show loading seqID:" + seqId);
        } else if (getCacheStatus() == 2) {
            //同步数据前先显示loading
            showLoading(true, R.string.sync_data_wait, 0, 0); // 显示进度
            debug(TAG, "syncRecycleData() is caching show loading and =end= seqID:" + seqId);
            return;
        }

        debug(TAG, "syncRecycleData() start cache db data seq:" + seqId);
        // onLoading here only logs; all later work, including the cloud pull, happens in onResult.
        fetchCache(new RecycleCacheLoadListener() {
            @Override
            public void onLoading() {
                debug(TAG, "syncRecycleData() onSkip caching db data =end= seq:" + seqId);
            }

            @Override
            public void onResult(final int ret, TwoKeyMap<Integer, String, CloudRecycleItem> datas, boolean isNewCache) {
                if (datas != null && !hachimeSyncing) {
                    debug(TAG, "syncRecycleData() cache db data done, retCode:" + ret + " cache_size:" + datas.size() + " isNewCache:" + isNewCache + " seq:" + seqId);
                    // Cached items are shown only when ret is 0 and a listener is set. The list is
                    // taken before posting, and getCacheList returns null while the cache is busy,
                    // so filter can receive null.
                    if (ret == 0 && getListener() != null) {
                        final ArrayList<CloudRecycleItem> cacheItems = getCacheList();
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (getListener() != null) {
                                    getListener().onStatus(false, 0, 0, 0);
                                    getListener().filter(cacheItems);
                                    debug(TAG, "syncRecycleData() onDisplayData after cache db data seq:" + seqId);
                                }
                            }
                        });
                    }
                }
                // Without a network the run ends here, after any cached display, and the listener
                // gets step 1010. syncing was never set, so nothing needs to be reset.
                if (!NetworkUtils.isNetworkAvailable(AppManager.getInstance().application)) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getListener() != null) {
                                getListener().onStep(1010);
                            }
                        }
                    });

                    debug(TAG, "syncRecycleData() onSyncResult: no network =end= seq:" + seqId);
                    return;
                }
                // Only a successful cache load leads to the cloud pull. Any other ret goes to the
                // else branch, which hides the loading and reports ret as a step.
                if (ret == 0) {
                    // 请求guid
                    SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
                        @Override
                        public void onGuid(String guid) {
                            Application app = AppManager.getInstance().application;
                            String account = AccountInfoManager.getInstance().getLoginAccount();
                            // The downloader calls onProgress with the page count at the start,
                            // onItems for each page, then onFinish and onResult.
                            final BaseCloudPhotoSync<CloudRecycleImageInfo, CloudImageItem> sync = new RecycleImageDownloader(new ProgressCallback<CloudRecycleImageInfo>() {
                                @Override
                                public void onProgress(int total, long... times) {
                                    debug(TAG, "syncRecycleData() syncOnStart totalPage:" + total + " seq:" + seqId);
                                    final SyncTimeRecord info = recycleInfo;
                                    // The times are stored only when at least two are given and
                                    // the record has not been released; the first two go to
                                    // updateTimes.
                                    if (times != null && times.length > 1 && info != null) {
                                        info.updateTimes(times[0], times[1]);
                                    }
                                    // A progress bar is shown only for more than two pages. For
                                    // example, total 5 shows sync_big_data_wait with max 5, while
                                    // one or two pages keep the earlier spinner.
                                    if (getListener() != null && total > 2) {
                                        showLoading(true, R.string.sync_big_data_wait, 0, total); // 显示进度
                                        debug(TAG, "syncRecycleData() syncOnStart totalPage > 2 show loading percent seq:" + seqId);
                                    }
                                }

                                @Override
                                public void onItems(ArrayList<CloudRecycleImageInfo> photos, int totalCount, int pageCount) {
                                    debug(TAG, "syncRecycleData() syncOnProcessData account:" + account + " photos.size:" + photos.size() + " doneCount:" + totalCount + " totalCount:" + pageCount + " seq:" + seqId);
                                    if (getListener() != null) {
                                        // More than two pages selects the big-data text, otherwise
                                        // the small-data text. For example, totalCount 3 with
                                        // pageCount 8 shows 3 of 8.
                                        if (pageCount > 2) {
                                            showLoading(true, R.string.sync_big_data_wait, totalCount, pageCount); // 显示进度
                                        } else {
                                            showLoading(true, R.string.sync_small_data_wait, totalCount, pageCount); // 显示进度
                                        }
                                        debug(TAG, "syncRecycleData() syncOnProcessData show loading account:" + account + " photos.size:" + photos.size() + " doneCount:" + totalCount + " totalCount:" + pageCount + " seq:" + seqId);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // Posted so that showLoading runs on the main thread and reads
                                    // the listener again there.
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getListener() != null) {
                                                showLoading(true, R.string.processing_data, 0, 0);
                                            }
                                        }
                                    });
                                    debug(TAG, "syncRecycleData() syncOnRefreshData dismiss loading =end= seqID:" + seqId);
                                }

                                @Override
                                public void onResult(final int ret) {
                                    // The cache list is taken before posting. Every branch of the
                                    // runnable clears syncing, so isSyncing stays true until this
                                    // runnable runs on the main thread.
                                    final ArrayList<CloudRecycleItem> cacheItems = getCacheList();
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On success the loading is hidden, step 0 is
                                            // reported, the cache is shown and event 28 is posted,
                                            // even when no listener is set.
                                            if (ret == 0) {
                                                setSyncing(false);
                                                if (getListener() != null) {
                                                    getListener().onStatus(false, 0, 0, 0);//dismiss the loading
                                                    debug(TAG, "syncRecycleData() syncOnResult dismiss loading seqID:" + seqId);
                                                    getListener().onStep(ret);
                                                    debug(TAG, "syncRecycleData() syncOnResult dismiss loading seqID:" + seqId);
                                                    getListener().filter(cacheItems);
                                                    debug(TAG, "syncRecycleData() syncOnResult onDisplayData shells seqID:" + seqId);
                                                }
                                                // 没有错误，也发一个刷新广播
                                                IntPairEvent.post(28, ret);
                                                debug(TAG, "syncRecycleData() syncOnResult SEND_REFRESH_EVENT =end= seqID:" + seqId);
                                            } else if (-3 == ret) {
                                                setSyncing(false);
                                                if (getListener() != null) {
                                                    getListener().onStatus(false, 0, 0, 0);//dismiss the loading
                                                    getListener().filter(cacheItems);//展示缓存
                                                }
                                                debug(TAG, "syncRecycleData() syncOnResult RET_NO_UPDATE dismiss loading =end= seqID:" + seqId);
                                            } else {
                                                setSyncing(false);
                                                if (getListener() != null) {
                                                    getListener().onStatus(false, 0, 0, 0);//dismiss the loading
                                                    getListener().onStep(ret);
                                                }
                                                debug(TAG, "syncRecycleData() syncOnResult dismiss loading Other error =end=" + ret + "=end= seqID:" + seqId);
                                            }

                                        }
                                    });
                                }
                            });

                            // This check is repeated because another run may have started its
                            // download while this run waited for the guid. If the flag is already
                            // set, this run ends without downloading.
                            if (!isSyncing()) {
                                debug(TAG, "syncRecycleData() onResult: success start Sync data seq:" + seqId);
                                setSyncing(true);
                                // Event 26 with value 0 is posted just before the download begins.
                                IntPairEvent.post(26, 0);
                                sync.sync(app, account, guid);
                            } else {
                                debug(TAG, "syncRecycleData() onResult: is syncing after db cache complete =end= seq:" + seqId);
                            }

                        }
                    });
                } else {//abnormal conditions
                    debug(TAG, "syncRecycleData() syncOnResult dismiss loading Other error =end=" + ret + "=end= seqID:" + seqId);
                    // A failed cache load resets syncing and reports ret as a step, so the UI
                    // leaves its loading state.
                    setSyncing(false);
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getListener() != null) {
                                getListener().onStatus(false, 0, 0, 0);//dismiss the loading
                                getListener().onStep(ret);
                            }
                        }
                    });


                }
            }
        });
    }

    /**
     * Returns whatever dataSource.update reports for the item, or false when there is no cache.
     */
    public boolean containsItem(CloudRecycleImageInfo item) {
        boolean ret = false;
        if (dataSource != null) {
            ret = dataSource.update(item);
        }
        return ret;
    }

    /**
     * Returns whatever dataSource.remove reports for the item, or false when there is no cache.
     */
    public boolean isDeleted(CloudRecycleImageInfo item) {
        boolean ret = false;
        if (dataSource != null) {
            ret = dataSource.remove(item);
        }
        return ret;
    }

    /**
     * Returns the item produced by dataSource.addOrUpdate, or null when there is no cache.
     */
    public CloudRecycleItem getItem(CloudRecycleImageInfo item) {
        CloudRecycleItem ret = null;
        if (dataSource != null) {
            ret = dataSource.addOrUpdate(item);
        }
        return ret;
    }

    public void clearCache() {
        if (dataSource != null) {
            dataSource.clearCache();
        }
    }

    /**
     * Creates the RECYCLE page loader on first call with the current app and account. requestData
     * then delivers the page that starts at cursor to the listener.
     */
    public void loadPage(int cursor, int pageSize, OnDataLoadedListener<CloudRecycleImageInfo> listener) {
        if (pageLoader == null) {
            Application app = AppManager.getInstance().application;
            String account = AccountInfoManager.getInstance().getLoginAccount();
            pageLoader = new ImageCacheManager<CloudRecycleImageInfo>(PhotoStatus.RECYCLE, app, account);
        }
        pageLoader.requestData(cursor, pageSize, listener);
    }

    /**
     * Reads by position from the page loader's data cache, creating the loader first if needed.
     */
    public CloudRecycleImageInfo getPhoto(int pos) {
        if (pageLoader == null) {
            Application app = AppManager.getInstance().application;
            String account = AccountInfoManager.getInstance().getLoginAccount();
            pageLoader = new ImageCacheManager<CloudRecycleImageInfo>(PhotoStatus.RECYCLE, app, account);
        }
        return pageLoader.getFromDataCache(pos);
    }

    /**
     * Reads through the page loader's getData, creating the loader first if needed.
     */
    public CloudRecycleImageInfo getPhotoAt(int offset) {
        if (pageLoader == null) {
            Application app = AppManager.getInstance().application;
            String account = AccountInfoManager.getInstance().getLoginAccount();
            pageLoader = new ImageCacheManager<CloudRecycleImageInfo>(PhotoStatus.RECYCLE, app, account);
        }
        return pageLoader.getData(offset);
    }

    /**
     * A null reference returns null without creating the page loader; otherwise the match comes
     * from the loader's temp cache.
     */
    public CloudRecycleImageInfo findItem(ItemInfo reference) {
        CloudRecycleImageInfo result = null;
        if (reference != null) {
            if (pageLoader == null) {
                Application app = AppManager.getInstance().application;
                String account = AccountInfoManager.getInstance().getLoginAccount();
                pageLoader = new ImageCacheManager<CloudRecycleImageInfo>(PhotoStatus.RECYCLE, app, account);
            }
            result = pageLoader.getFromTempCache(reference);
        }
        return result;
    }

    /**
     * 获取回收站列表
     */
    public ArrayList<CloudRecycleItem> getCacheList() {
        // Returns a new list built from the values of the cache map. It returns null when there is
        // no cache or the cache reports busy, so callers must accept null.
        if (dataSource != null && !dataSource.isBusy()) {
            return new ArrayList<>(dataSource.getCacheMap().valueSet());
        } else {
            return null;
        }
    }

    /**
     * 获取回收站数据数量
     */
    public void emptyRecycle(final IntResultCallback callback) {
        // Asks CloudDataRouter to count the RECYCLE items of the logged-in account and passes the
        // count to callback. A nonzero ret or a non-Integer result reports 0, so a failure looks
        // the same as an empty bin, and a null callback drops the result.
        Application app = AppManager.getInstance().application;
        String account = AccountInfoManager.getInstance().getLoginAccount();
        ResultListener routerListener = new ResultListener() {
            @Override
            public void onResult(int ret, Object result) {
                if (callback != null) {
                    if (ret == 0) {
                        if (result instanceof Integer)
                            callback.onResult((Integer) result);
                        else
                            callback.onResult(0);
                    } else
                        callback.onResult(0);
                }
            }
        };
        CloudDataRouter router = new CloudDataRouter(routerListener, PhotoStatus.RECYCLE);
        router.countItems(app, account);
    }

    /**
     * The items go to RecycleRestoreTask, whose onGuid calls
     * CloudPhotoOperator.deleteRecycleImages. Its result callback posts event 31 for remote
     * results.
     */
    public void deleteImages(ArrayList<CloudRecycleImageInfo> items, final CloudPhotoOperator.RecycleOperationCallback callback) {
        // 请求guid
        GuidCallback task = new RecycleRestoreTask(this, callback, items);//设置任务监听器
        SharkNetworkManager.getInstance().fetchGuid(task);
    }

    /**
     * The items go to RecycleDeleteTask, whose onGuid calls
     * CloudPhotoOperator.restoreRecycleImages. Its result callback posts event 29 for remote
     * results.
     */
    public void restoreImages(ArrayList<CloudRecycleImageInfo> items, final CloudPhotoOperator.RecycleOperationCallback callback) {
        // 请求guid
        GuidCallback task = new RecycleDeleteTask(this, callback, items);//设置任务监听器
        SharkNetworkManager.getInstance().fetchGuid(task);
    }

    public void moveToRecycle(PhotoDeleter.PhotoSource from, ArrayList<CloudImageInfo> list, final CloudPhotoOperator.CloudOperationCallback callback) {
        // 调用云端删除
        GuidCallback task = new ImageListSyncTask(this, callback, from, list);//设置任务监听器
        // ImageListSyncTask moves the list once the guid arrives. Its result callback posts event
        // 30 for remote results.
        SharkNetworkManager.getInstance().fetchGuid(task);
    }

    /**
     * Runs on the main thread. Codes 29, 30 and 31, which the three result callbacks post for
     * remote results, start a new sync only when the value is 0: for example (30, 0) re-syncs and
     * (30, 5) does not. Every event received is then passed to ErrorMessages.showError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntPairEvent event) {
        switch (event.code){
            case 29:
            case 30:
            case 31:
                if(event.value == 0){
                    syncRecycleData2();
                }
                break;
            default:
                break;
        }

        ErrorMessages.showError(event.value, event.code);
    }

    /**
     * Synchronized accessors over a volatile field. The check in syncRecycleData2 and the later
     * setSyncing(true) are two separate calls, not one atomic step.
     */
    public synchronized boolean isSyncing() {
        return syncing;
    }

    public synchronized void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

}
