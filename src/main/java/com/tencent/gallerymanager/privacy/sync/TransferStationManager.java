/*
 * Runs the transfer-station album as one process-wide instance. It loads shell items from a local
 * TransferCache, fetches a guid, then runs a TransferStationLoader against the server, reporting
 * status, progress, steps and item lists to one registered ItemListener on the main thread. The
 * cache, the SyncTimeRecord, the main-looper handler and a syncing flag are shared; the flag is
 * checked and set under the instance lock before any server sync starts. The copy, delete and
 * query methods each fetch a guid first, then hand work to PhotoCopier, PhotoDeleter or
 * CloudDataRouter and forward the result to the caller. A lazily built ImageCacheManager serves
 * position- and key-based image lookups.
 */
package com.tencent.gallerymanager.privacy.sync;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cache.database.CloudTransferStationImageDao;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.clouddata.bean.SyncTimeRecord;
import com.tencent.gallerymanager.cloud.cache.BaseCloudPhotoSync;
import com.tencent.gallerymanager.cloud.core.cache.callback.ProgressCallback;
import com.tencent.gallerymanager.cloud.core.cache.callback.ItemListener;
import com.tencent.gallerymanager.cloud.core.cache.callback.ListResultCallback;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.cloud.cache.CloudDataRouter;
import com.tencent.gallerymanager.cloud.cache.PhotoCopier;
import com.tencent.gallerymanager.cloud.cache.PhotoCopier.CopyCallback;
import com.tencent.gallerymanager.cloud.cache.PhotoDeleter;
import com.tencent.gallerymanager.cloud.cache.PhotoDeleter.DeleteCallback;
import com.tencent.gallerymanager.cloud.cache.PhotoMover.MoveCallback;
import com.tencent.gallerymanager.cloud.cache.TransferCache;
import com.tencent.gallerymanager.cloud.cache.TransferCache.LoadListener;
import com.tencent.gallerymanager.cloud.cache.TransferStationLoader;
import com.tencent.gallerymanager.event2.EventBase;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.imagecache.ImageCacheManager;
import com.tencent.gallerymanager.imagecache.ImageCacheManager.OnDataLoadedListener;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.item.CloudTransferItem;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.net.http.GuidCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.gallerymanager.util.NetworkUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferStationManager {
    static final String TAG = "b0";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before the constructor has finished.
     */
    private static volatile TransferStationManager instance = null;
    /**
     * Set to null by destroy, so most methods null-check it first; getCacheStatus and loadCache
     * use it directly.
     */
    private TransferCache transferCache; //存放中转站相册数据的Cache
    /**
     * Receives the first and last times reported by the loader's onProgress; destroy sets it to
     * null, which is why onProgress copies it into a local before checking.
     */
    private SyncTimeRecord progress; // 中转站加载进度
    /**
     * Bound to the main looper; every view callback raised off the main thread is posted here, and
     * cancelCallbacks or destroy drop whatever is still pending.
     */
    private Handler handler;

    /**
     * True from the moment a server sync starts in syncData until its result is handled on the
     * main thread; while true, new syncData calls only show the wait message.
     */
    private volatile boolean syncing = false; // 是否正在加载数据
    /**
     * Guards only the view field; the syncing flag uses the instance monitor instead, so the two
     * never block each other.
     */
    private final Object viewLock = new Object();
    private ItemListener<CloudTransferItem> view; // 回调给View的接口

    /**
     * Registers with EventBus first so both onEvent handlers can trigger syncData, then builds the
     * cache, a progress record for the transfer-station status and the main-thread handler.
     */
    public TransferStationManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (transferCache == null){
            transferCache = new TransferCache();
        }
        progress = new SyncTimeRecord(PhotoStatus.TRANSFER_STATION);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The lock is taken only while no instance exists; later calls return the volatile field
     * without locking.
     */
    public static TransferStationManager getInstance() {
        if (instance == null) {
            synchronized (TransferStationManager.class) {
                if (instance == null) {
                    instance = new TransferStationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Tears down the current instance: unregisters it from EventBus, empties and drops the cache,
     * removes pending handler posts and drops the progress record. Because the singleton is then
     * set to null, the next getInstance builds a fresh instance with a new cache.
     */
    public static void destroy() {
        if (EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().unregister(instance);
        }
        if (null != instance) {
            if (null != instance.transferCache) {
                instance.transferCache.clear();
                instance.transferCache = null;
            }
            if (null != instance.handler) {
                instance.handler.removeCallbacksAndMessages(null);
            }
            if (null != instance.progress) {
                instance.progress = null;
            }
        }

        // Resets the DAO's shared instance along with this manager so both are rebuilt together.
        CloudTransferStationImageDao.clearInstance();

        instance = null;
    }

    /**
     * @return 缓存状态
     */
    private int getCacheStatus() {
        // The returned state is compared against 1 and 2 in syncData to decide whether a cache
        // load should start.
        return transferCache.getState();
    }

    public SyncTimeRecord getProgress() {
        return progress;
    }

    /**
     * 使handler回调到主线程中执行
     *
     * @param resId    需要显示的语句id
     * @param doneSize 加载完毕的数量
     * @param maxSize  需加载的总数量
     */
    private void updateLoading(final boolean show, final int resId, final int doneSize, final int maxSize) {
        // Calls the view directly when already on the main thread; otherwise it posts. Inside the
        // posted runnable the view is read again, since it may have been replaced or cleared
        // between posting and running.
        if (AppManager.getInstance().isMainThread()) {
            if (getView() != null) {
                getView().onStatus(show, resId, doneSize, maxSize);
            }
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().onStatus(show, resId, doneSize, maxSize);
                    }
                }
            });
        }
    }

    /**
     * Synchronized on the instance, the same monitor used by the check-and-set in syncData, so
     * that block cannot interleave with these accessors.
     */
    public synchronized boolean isSyncing() {
        return syncing;
    }

    /**
     * Returns whatever transferCache.removeShell reports for this info, or false once destroy has
     * dropped the cache.
     */
    public boolean containsImage(CloudTransferStationImageInfo info) {
        if (transferCache != null) {
            return transferCache.removeShell(info);
        }
        return false;
    }

    /**
     * Replaces any earlier listener. Passing null detaches the view, and callbacks that are
     * already posted then skip it because each one re-reads getView.
     */
    public void setView(ItemListener<CloudTransferItem> view) {
        synchronized (viewLock) {
            if (this.view != null) {
                this.view = null;
            }
            this.view = view;
        }
    }

    public ItemListener<CloudTransferItem> getView() {
        synchronized (viewLock) {
            return view;
        }
    }

    public synchronized void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * 先加载数据库缓存，再从云端同步中转站数据
     */
    public void syncData() {
        // Returns without any callback or status change when no account is logged in.
        if (!AccountInfoManager.getInstance().isLoggedIn()) {
            return;
        }
        // The timestamp serves only to tie together the log lines of one call.
        final long seqId = System.currentTimeMillis();
        LogUtil.d(TAG, "syncTransferData() ==start== seqID:" + seqId);
        // A running server sync will deliver its own result, so this call only shows the wait
        // message and stops here.
        if (isSyncing()) { //正在加载数据
            updateLoading(true, R.string.sync_data_wait, 0, 0);
            LogUtil.d(TAG, "syncTransferData() is syncing data ==end== seqID:" + seqId);
            return;
        } else { //没正在加载数据
            // The preference is read with a default of true. While it is true the wait message is
            // shown and the cached list is not displayed (see the check on hachime below), so the
            // view gets items only from the server result.
            final boolean hachime = PrefStore.getInstance().getBoolean("C_TSF_HCSF_F", true);
            if (hachime) {
                updateLoading(true, R.string.sync_data_wait, 0, 0);
                LogUtil.d(TAG, "syncTransferData() is hachime syncing data, show loading seqID:" + seqId);
            } else if (getCacheStatus() == 1) {
                updateLoading(true, R.string.sync_data_wait, 0, 0);
                LogUtil.d(TAG, "syncTransferData() ready to cache show loading seqID:" + seqId);
            } else if (getCacheStatus() == 2) {
                updateLoading(true, R.string.sync_data_wait, 0, 0);
                LogUtil.d(TAG, "syncTransferData() is caching show loading and =end= seqID:" + seqId);
                return;
            }
            LogUtil.d(TAG, "syncTransferData() start cache db data seq:" + seqId);
            //加载缓存
            loadCache(new LoadListener() {
                @Override
                public void onBusy() {
                    LogUtil.d(TAG, "syncTransferData() onSkip caching db data =end= seq:" + seqId);
                }
                @Override
                public void onResult(final int retCode, ConcurrentHashMap<String, CloudTransferItem> cache, final boolean isNewCache) {
                    //显示缓存
                    if (null != cache && !hachime) {
                        LogUtil.d(TAG, "syncTransferData() cache db data done, retCode:" + retCode + " cache_size:" + cache.size() + " isNewCache:" + isNewCache + " seq:" + seqId);
                        if (retCode == 0 && getView() != null) {
                            final ArrayList<CloudTransferItem> shells = new ArrayList<>(cache.values());
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        // Hides the loading status before handing over the cached
                                        // list, so the cached items are not shown under a wait
                                        // message.
                                        getView().onStatus(false, 0, 0, 0);
                                        getView().filter(shells);
                                        LogUtil.d(TAG, "syncTransferData() onDisplayData after cache db data seq:" + seqId);
                                    }
                                }
                            });
                        }
                    }
                    //CheckNet
                    if (!NetworkUtils.isNetworkAvailable(AppManager.getInstance().application)) { // 无网络
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    getView().onStep(1010);
                                }
                            }
                        });
                        LogUtil.d(TAG, "syncTransferData() onSyncResult: no network =end= seq:" + seqId);
                        return;
                    }

                    //同步网络&显示
                    if (retCode == 0) {
                        SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
                            @Override
                            public void onGuid(String guid) {
                                Application context = AppManager.getInstance().application;
                                final String account = AccountInfoManager.getInstance().getLoginAccount();
                                // The loader's callbacks may arrive off the main thread;
                                // updateLoading and the explicit posts below move each view call
                                // onto the handler.
                                BaseCloudPhotoSync<CloudTransferStationImageInfo, CloudImageItem> sync = new TransferStationLoader(new ProgressCallback<CloudTransferStationImageInfo>() {
                                    @Override
                                    public void onItems(ArrayList<CloudTransferStationImageInfo> list, int done, int total) {
                                        LogUtil.d(TAG, "syncTransferData() syncOnProcessData account:" + account + " photos.size:" + list.size() + " doneCount:" + done + " totalCount:" + total + " seq:" + seqId);
                                        if (getView() != null) {
                                            // Picks the message by total: for example total 5 and
                                            // done 2 shows sync_big_data_wait with 2 of 5, while
                                            // total 2 shows sync_small_data_wait.
                                            if (total > 2) {
                                                updateLoading(true, R.string.sync_big_data_wait, done, total);
                                            } else {
                                                updateLoading(true, R.string.sync_small_data_wait, done, total);
                                            }
                                            LogUtil.d(TAG, "syncTransferData() syncOnProcessData show loading account:" + account + " photos.size:" + list.size() + " doneCount:" + done + " totalCount:" + total + " seq:" + seqId);
                                        }
                                    }

                                    @Override
                                    public void onProgress(int totalCount, long... times) {
                                        LogUtil.d(TAG, "syncTransferData() syncOnStart totalPage:" + totalCount + " seq:" + seqId);
                                        //记录开始结束时间
                                        final SyncTimeRecord record = progress;
                                        // At least two values are needed: with times {t0, t1} the
                                        // record gets updateTimes(t0, t1). A single value, or a
                                        // record already dropped by destroy, leaves the times
                                        // unchanged.
                                        if (times != null && times.length > 1 && record != null) {
                                            long firstTime = times[0];
                                            long lastTime = times[1];
                                            record.updateTimes(firstTime, lastTime);
                                        }
                                        //数据量大时显示加载进度
                                        if (getView() != null && totalCount > 2) {
                                            updateLoading(true, R.string.sync_big_data_wait, 0, totalCount);
                                            LogUtil.d(TAG, "syncTransferData() syncOnStart totalPage > 2 show loading percent seq:" + seqId);
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        //数据加载完成时显示处理数据
                                        getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getView() != null) {
                                                    updateLoading(true, R.string.processing_data, 0, 0);
                                                }
                                            }
                                        });
                                        LogUtil.d(TAG, "syncTransferData() syncOnRefreshData dismiss loading =end= seqID:" + seqId);
                                    }

                                    @Override
                                    public void onResult(final int result) {
                                        // Read on the callback thread before posting. It is null
                                        // while the cache is still loading, and in that case
                                        // filter receives null.
                                        final ArrayList<CloudTransferItem> shells = getCacheList();
                                        getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Result 0: clears syncing, hides loading, sends
                                                // onStep(0) and the list, then posts event 3. Result
                                                // -3: clears syncing, hides loading and sends the
                                                // list with no step or event. Any other value:
                                                // clears syncing, hides loading and sends only the
                                                // step.
                                                if (0 == result) {
                                                    //关闭加载进度
                                                    setSyncing(false);
                                                    if (getView() != null) {
                                                        getView().onStatus(false, 0, 0, 0);
                                                        LogUtil.d(TAG, "syncTransferData() syncOnResult dismiss loading seqID:" + seqId);
                                                        getView().onStep(result);
                                                        LogUtil.d(TAG, "syncTransferData() syncOnResult dismiss loading seqID:" + seqId);
                                                        //回调数据
                                                        getView().filter(shells);
                                                        LogUtil.d(TAG, "syncTransferData() syncOnResult onDisplayData shells seqID:" + seqId);
                                                    }
                                                    // Posted even when no view is attached, so other
                                                    // subscribers still learn that the sync succeeded.
                                                    EventBase.postEventWithCode(3, result);
                                                    LogUtil.d(TAG, "syncTransferData() syncOnResult SEND_REFRESH_EVENT =end= seqID:" + seqId);
                                                } else if (-3 == result) {
                                                    setSyncing(false);
                                                    //回调数据
                                                    if (getView() != null) {
                                                        getView().onStatus(false, 0, 0, 0);
                                                        getView().filter(shells);
                                                    }
                                                    LogUtil.d(TAG, "syncTransferData() syncOnResult RET_NO_UPDATE dismiss loading =end= seqID:" + seqId);
                                                } else {
                                                    setSyncing(false);
                                                    //关闭加载进度
                                                    if (getView() != null) {
                                                        getView().onStatus(false, 0, 0, 0);
                                                        //回调错误状态
                                                        getView().onStep(result);
                                                    }
                                                    LogUtil.d(TAG, "syncTransferData() syncOnResult dismiss loading Other error " + result + "=end= seqID:" + seqId);
                                                }
                                            }
                                        });
                                    }
                                });

                                // Two syncData calls can both pass the early syncing check while
                                // their cache loads run. This atomic check-and-set lets only the
                                // first start the loader; the second only logs.
                                boolean started;
                                synchronized (TransferStationManager.this) {
                                    started = !TransferStationManager.this.isSyncing();
                                    if (started) {
                                        TransferStationManager.this.setSyncing(true);
                                    }
                                }
                                if (started) {
                                    // Event 1 is posted before the loader runs, so subscribers see
                                    // the start before any progress callback.
                                    EventBase.postEventWithCode(1, 0);
                                    //向Server加载云端的数据
                                    sync.sync(context, account, guid);
                                    LogUtil.d(TAG, "syncTransferData() onResult: success start Sync data seq:" + seqId);
                                } else {
                                    LogUtil.d(TAG, "syncTransferData() onResult: is syncing after db cache complete =end= seq:" + seqId);
                                }
                            }
                        });

                    } else { // 否则显示错误信息
                        LogUtil.d(TAG, "syncTransferData() syncOnResult dismiss loading Other error =end=" + retCode + "=end= seqID:" + seqId);
                        // Clears the flag and reports the cache's retCode to the view as a step,
                        // with the loading status hidden.
                        TransferStationManager.this.setSyncing(false);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    getView().onStatus(false, 0, 0, 0);
                                    getView().onStep(retCode);
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * After a guid is fetched, hands the info to CloudDataRouter.removeTransferImage. The router's
     * ret code is always forwarded; the result object is passed on only when it is an ArrayList,
     * otherwise the caller gets null.
     */
    public void updateImage(final CloudTransferStationImageInfo info, final ListResultCallback<CloudTransferStationImageInfo> listener) {
        SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                Application context = AppManager.getInstance().application;
                String account = AccountInfoManager.getInstance().getLoginAccount();
                CloudDataRouter.ResultListener resultListener = new CloudDataRouter.ResultListener() {
                    @Override
                    public void onResult(int ret, Object result) {
                        if (null != listener) {
                            if (result != null && result instanceof ArrayList) {
                                // Unchecked cast: only the ArrayList type is tested, not the type
                                // of its elements.
                                listener.onResult(ret, (ArrayList<CloudTransferStationImageInfo>) result);
                            } else {
                                listener.onResult(ret, null);
                            }
                        }
                    }
                };
                CloudDataRouter cloudDataRouter = new CloudDataRouter(resultListener, PhotoStatus.TRANSFER_STATION);
                cloudDataRouter.removeTransferImage(context, account, info);
            }
        });
    }

    /**
     * Returns transferCache.updateShell's result for this info, or false once the cache has been
     * dropped by destroy.
     */
    public boolean removeFromCache(CloudTransferStationImageInfo imageInfo) {
        if (null != transferCache) {
            return transferCache.updateShell(imageInfo);
        }
        return false;
    }

    /**
     * Null input is ignored. Otherwise it builds the image cache on first use for the account
     * logged in at that moment, wraps the CloudImageInfo as a transfer-station info and puts it in
     * the temp cache that getImageByKey reads.
     */
    public void addImage(CloudImageInfo imageInfo) {
        if (imageInfo != null) {
            if (null == imageCache) {
                Application context = AppManager.getInstance().application;
                String account = AccountInfoManager.getInstance().getLoginAccount();
                imageCache = new ImageCacheManager<>(PhotoStatus.TRANSFER_STATION, context, account);
            }
            CloudTransferStationImageInfo info = new CloudTransferStationImageInfo(imageInfo);
            imageCache.addToTempCache(info);
        }
    }

    /**
     * Returns transferCache.addShell's result for this info, or null once destroy has dropped the
     * cache.
     */
    public CloudTransferItem getCachedItem(CloudTransferStationImageInfo info) {
        if (null != transferCache) {
            return transferCache.addShell(info);
        }
        return null;
    }

    /**
     * Passing null to removeCallbacksAndMessages removes every pending post on the main handler,
     * including view updates queued by a sync that is still running.
     */
    public void cancelCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Empties the cache but keeps the object, unlike destroy, so a later syncData can reload it.
     */
    public void clearCache() {
        if (null != transferCache) {
            transferCache.clear();
        }
    }

    /**
     * Copies the list with PhotoCopier.copyByList using the caller's source and photo status. The
     * caller's callback runs first; event 17 is posted afterwards, and only when the copier
     * reports a change.
     */
    public void uploadImages(final int photoSource, final ArrayList<CloudImageInfo> list, final MoveCallback callback, final PhotoStatus photoStatus) {
        SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                Application context = AppManager.getInstance().application;
                String account = AccountInfoManager.getInstance().getLoginAccount();
                PhotoCopier photoCopier = new PhotoCopier(new CopyCallback() {
                    @Override
                    public void onResult(final int ret, boolean changed, ArrayList<CloudImageInfo> fails) {
                        if (null != callback) {
                            callback.onResult(ret, changed, fails);
                        }
                        if (changed) {
                            // The event carries the whole input list, not the fails list reported
                            // by the copier.
                            ImageEvent.postCloudImages(17, ret, list);
                        }
                    }
                });
                photoCopier.copyByList(context, account, guid, photoSource, list, photoStatus);
            }
        });

    }

    /**
     * Passes a fixed target bucket id to fetchPhotos; the caller chooses only the photo source and
     * the items.
     */
    public void fetchPhotoList(final int photoSource, final ArrayList<CloudTransferStationImageInfo> list, final MoveCallback moveCallback) {
        final int bucketId = 9000002;
        fetchPhotos(photoSource, bucketId, list, moveCallback);
    }

    /**
     * After a guid is fetched, copies the items into targetBucketID with the transfer-station
     * status. The moveCallback runs first, then event 17 with the original items when anything
     * changed.
     */
    private void fetchPhotos(final int photoSource, final int targetBucketID, final ArrayList<CloudTransferStationImageInfo> imageInfos, final MoveCallback moveCallback) {
        SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                Application context = AppManager.getInstance().application;
                String account = AccountInfoManager.getInstance().getLoginAccount();
                PhotoCopier photoCopier = new PhotoCopier(new CopyCallback() {
                    @Override
                    public void onResult(final int ret, boolean changed, ArrayList<CloudImageInfo> fails) {
                        if (null != moveCallback) {
                            moveCallback.onResult(ret, changed, fails);
                        }
                        if (changed) {
                            ImageEvent.postEventWithData(17, ret, imageInfos);
                        }
                    }
                });
                photoCopier.copy(context, account, guid, photoSource, targetBucketID, imageInfos, PhotoStatus.TRANSFER_STATION);
            }
        });
    }

    /**
     * Despite its name, this runs PhotoDeleter.delete on the list with the transfer-station
     * source. On a change it posts event 4 with ret; onEvent(EventBase) calls syncData for id 4
     * with retCode 0.
     */
    public void backupImages(final ArrayList<CloudTransferStationImageInfo> list, final DeleteCallback deleteCallback) {

        SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                Application context = AppManager.getInstance().application;
                String account = AccountInfoManager.getInstance().getLoginAccount();
                PhotoDeleter photoDeleter = new PhotoDeleter(new DeleteCallback() {
                    @Override
                    public void onResult(int ret, boolean changed, ArrayList<CloudImageInfo> fails) {
                        if (null != deleteCallback) {
                            deleteCallback.onResult(ret, changed, fails);
                        }
                        if (changed) {
                            EventBase.postEventWithData(4, ret, list);
                        }
                    }
                });
                photoDeleter.delete(context, com.tencent.gallerymanager.ui.main.controller.PhotoDeleter.PhotoSource.TRANSFER_STATION, account, guid, list, null, PhotoStatus.TRANSFER_STATION);
            }
        });
    }

    /**
     * Asks CloudDataRouter.queryAll for the current account. The ret code always reaches the
     * callback, and the result is passed as a list only when it is an ArrayList, otherwise as
     * null.
     */
    public void loadAllData(final ShellListCallback<CloudTransferItem> shellListCallback) {

        SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                Application context = AppManager.getInstance().application;
                String account = AccountInfoManager.getInstance().getLoginAccount();
                CloudDataRouter.ResultListener listener = new CloudDataRouter.ResultListener() {
                    @Override
                    public void onResult(int ret, Object result) {
                        if (null != shellListCallback) {
                            if (result != null && result instanceof ArrayList) {
                                ArrayList<CloudTransferItem> list = (ArrayList<CloudTransferItem>) result;
                                shellListCallback.onResult(ret, list);
                            } else {
                                shellListCallback.onResult(ret, null);
                            }
                        }
                    }
                };

                CloudDataRouter cloudDataRouter = new CloudDataRouter(listener, PhotoStatus.TRANSFER_STATION);
                cloudDataRouter.queryAll(context, account);
            }
        });
    }

    /**
     * Returns null while the cache is missing or still loading. Otherwise it returns the map from
     * getShells directly, with no copy made here.
     */
    public ConcurrentHashMap<String, CloudTransferItem> getCacheMap() {
        if (transferCache == null || transferCache.isLoading()) {
            return null;
        }
        return transferCache.getShells();
    }

    /**
     * Same null rule as getCacheMap, but it copies the values into a new list, so later changes to
     * the map do not change the returned list (the items themselves are shared).
     */
    public ArrayList<CloudTransferItem> getCacheList() {
        if (transferCache == null || transferCache.isLoading()) {
            return null;
        }
        return new ArrayList<>(transferCache.getShells().values());
    }

    /**
     * Forwards the key search to queryItemsByKeyAsync and filters the result the same way as
     * updateImage: a list only when it is an ArrayList, otherwise null.
     */
    public void queryByKey(
            final String key,
            final ListResultCallback<CloudTransferStationImageInfo> listener
    ) {
        SharkNetworkManager.getInstance().fetchGuid(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                Application context = AppManager.getInstance().application;
                String account = AccountInfoManager.getInstance().getLoginAccount();
                CloudDataRouter.ResultListener resultListener = new CloudDataRouter.ResultListener() {
                    @Override
                    public void onResult(int ret, Object result) {
                        if (null != listener) {
                            if (result != null && result instanceof ArrayList) {
                                listener.onResult(ret, (ArrayList<CloudTransferStationImageInfo>) result);
                            } else {
                                listener.onResult(ret, null);
                            }
                        }
                    }
                };

                CloudDataRouter cloudDataRouter = new CloudDataRouter(resultListener, PhotoStatus.TRANSFER_STATION);
                cloudDataRouter.queryItemsByKeyAsync(context, account, key);
            }
        });
    }

    /**
     * Built on first use by any image lookup, and bound to the account that is logged in at that
     * moment.
     */
    private ImageCacheManager<CloudTransferStationImageInfo> imageCache;

    /**
     * Tries the data cache first; on a miss it falls back to getImageById, which asks
     * imageCache.getData for the same pos.
     */
    public CloudTransferStationImageInfo getImageByIndex(int pos) {
        if (null == imageCache){
            Application context = AppManager.getInstance().application;
            String account = AccountInfoManager.getInstance().getLoginAccount();
            imageCache = new ImageCacheManager<>(PhotoStatus.TRANSFER_STATION, context, account);
        }
        CloudTransferStationImageInfo imageInfo = imageCache.getFromDataCache(pos);
        if (null == imageInfo) {
            return getImageById(pos);
        }
        return imageInfo;
    }

    /**
     * Hands the range straight to requestData; results arrive through the listener rather than as
     * a return value.
     */
    public void queryRange(int startIndex, int count, OnDataLoadedListener<CloudTransferStationImageInfo> listener) {
        if (null == imageCache){
            Application context = AppManager.getInstance().application;
            String account = AccountInfoManager.getInstance().getLoginAccount();
            imageCache = new ImageCacheManager<>(PhotoStatus.TRANSFER_STATION, context, account);
        }
        imageCache.requestData(startIndex, count, listener);
    }

    /**
     * Reads only the data cache, with no fallback to getData, unlike getImageByIndex.
     */
    public CloudTransferStationImageInfo getImageFromCache(int pos) {
        if (null == imageCache){
            Application context = AppManager.getInstance().application;
            String account = AccountInfoManager.getInstance().getLoginAccount();
            imageCache = new ImageCacheManager<>(PhotoStatus.TRANSFER_STATION, context, account);
        }
        return imageCache.getFromDataCache(pos);
    }

    /**
     * Takes a position despite its name and passes it unchanged to imageCache.getData.
     */
    public CloudTransferStationImageInfo getImageById(int pos) {
        if (null == imageCache){
            Application context = AppManager.getInstance().application;
            String account = AccountInfoManager.getInstance().getLoginAccount();
            imageCache = new ImageCacheManager<>(PhotoStatus.TRANSFER_STATION, context, account);
        }
        return imageCache.getData(pos);
    }

    /**
     * A null item returns null without building the image cache. Otherwise it looks the item up in
     * the temp cache that addImage fills.
     */
    public CloudTransferStationImageInfo getImageByKey(ItemInfo item) {
        if (item != null) {
            if (null == imageCache){
                Application context = AppManager.getInstance().application;
                String account = AccountInfoManager.getInstance().getLoginAccount();
                imageCache = new ImageCacheManager<>(PhotoStatus.TRANSFER_STATION, context, account);
            }
            return imageCache.getFromTempCache(item);
        }
        return null;
    }

    /**
     * Returns null while the cache is missing or loading, so callers cannot read a half-filled
     * cache.
     */
    public CloudTransferItem getCacheItem(String photoId){
        if (transferCache == null || transferCache.isLoading()) {
            return null;
        }
        return transferCache.getShell(photoId);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs on the main thread. Only id 4 with retCode 0 restarts the sync; the guards inside
     * syncData still apply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBase event) {
        if (event.eventId == 4 && event.retCode == 0) {
            syncData();
        }
    }

    /**
     * Wraps the caller's listener so the caller handles the result first. Event 2 is posted
     * afterwards, and only when the cache reports that it was updated.
     */
    private void loadCache(final LoadListener listener) {
        transferCache.loadAsync(new LoadListener() {
            @Override
            public void onBusy() {
                if (listener != null) {
                    listener.onBusy();
                }
            }

            @Override
            public void onResult(int ret_code, ConcurrentHashMap<String, CloudTransferItem> cache, boolean cache_updated) {
                //显示缓存
                if (listener != null) {
                    listener.onResult(ret_code, cache, cache_updated);
                }

                if (cache_updated) {
                    EventBase.postEvent(2);
                }
            }
        });

    }

    /**
     * All three checks must match (id 4, flag 9200002 and retCode 0) before syncData runs; any
     * other image event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent imageEvent) {
        if (imageEvent.eventId == 4
                && imageEvent.flag == 9200002
                && imageEvent.retCode == 0) {
            syncData();
        }
    }

}
