/*
 * Pulls a user's cloud photo list page by page from the album request that matches the
 * PhotoStatus, converts each entry to CLOUD_IMAGE through the subclass's toCloudImage, saves the
 * results in the matching local store and reports progress to a ProgressCallback. syncWithSeqId
 * checks its input and the network, then runs syncInternal, moving off the main thread if needed.
 * syncInternal calls requestData, which fetches pages one after another and hands each to
 * processData through a SyncCallback. processData queues each page for a single worker thread that
 * drains the queue in order through handlePage. On the last page, tryReset may wipe local data and
 * run the sync once more, guarded by needReset, while per-type PrefStore keys hold the incremental
 * update timestamp and a flag.
 */
package com.tencent.gallerymanager.cloud.cache;

import BELVELIA.DownloadPhotoInfo;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.album.request.NormalAlbumRequest;
import com.tencent.gallerymanager.album.request.PrivacyAlbumRequest;
import com.tencent.gallerymanager.album.request.RecycleAlbumRequest;
import com.tencent.gallerymanager.album.request.ShareAlbumRequest;
import com.tencent.gallerymanager.album.request.TransferStationAlbumRequest;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.cache.database.CloudClassifyImageCache;
import com.tencent.gallerymanager.cache.database.CloudImageDao;
import com.tencent.gallerymanager.cache.database.CloudRecycleDatabase;
import com.tencent.gallerymanager.cache.database.CloudShareImageDao;
import com.tencent.gallerymanager.cache.database.CloudTransferStationImageDao;
import com.tencent.gallerymanager.cache.database.PrivacyClassifyDao;
import com.tencent.gallerymanager.cache.database.PrivacyImageDao;
import com.tencent.gallerymanager.cloud.CosSignManager;
import com.tencent.gallerymanager.cloud.base.BaseBeanStore;
import com.tencent.gallerymanager.cloud.base.BaseTask;
import com.tencent.gallerymanager.cloud.page.PhotoPageFetcher;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.download.DownloadPhotoGrouper;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.model2.DownloadBatchResult;
import com.tencent.gallerymanager.cloud.core.cache.callback.ProgressCallback;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.MobileInfoFactory;
import com.tencent.gallerymanager.util.cache.ThreadFactories;

import app.colorlog.ColorLogKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseCloudPhotoSync<CLOUD_IMAGE extends CloudImageInfo, SHELL extends ItemInfo> {

    /**
     * Single-thread pool created lazily by processData, so pages are stored in the order
     * requestData fetched them and never by two threads at once.
     */
    private ExecutorService executor;
    /**
     * True while a drain task owns pendingQueue; processData and drainQueue use compareAndSet on
     * it so that a queued page always ends up with a running drain.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    private ConcurrentLinkedQueue<DownloadBatchResult> pendingQueue;
    /**
     * Cleared at the start of each sync and set after a reset, so the rerun that follows a reset
     * passes true to tryReset and cannot reset again.
     */
    private AtomicBoolean needReset = new AtomicBoolean(false);
    private ProgressCallback<CLOUD_IMAGE> listener;
    /**
     * Chooses the request class, local store, classify cache and every PrefStore key, so instances
     * for different types keep separate state.
     */
    private PhotoStatus cloudPhotoType;
    private static final String TAG = "n";
    public BaseCloudPhotoSync(ProgressCallback<CLOUD_IMAGE> listener, PhotoStatus cloudPhotoType) {
        this.listener = listener;
        this.cloudPhotoType = cloudPhotoType;
    }

    private void notifyResult(int result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * RECYCLE has no classify cache and gets null; tryReset checks cache for null before calling
     * execute.
     */
    private BaseTask getCache(Context context, String account) {
        if (this.cloudPhotoType == PhotoStatus.RECYCLE) {
            return null;
        } else if (this.cloudPhotoType == PhotoStatus.PRIVACY) {
            return PrivacyClassifyDao.getInstance(context, account);
        } else {
            return CloudClassifyImageCache.getInstance(context, account);
        }

    }

    /**
     * NORMAL and any type not listed share CloudImageDao; each branch is keyed by account, so
     * different accounts get different store instances.
     */
    private BaseBeanStore getStore(Context c, String account) {
        if (this.cloudPhotoType == PhotoStatus.RECYCLE) {
            return CloudRecycleDatabase.getInstance(c, account);
        } else if (this.cloudPhotoType == PhotoStatus.PRIVACY) {
            return PrivacyImageDao.getInstance(c, account);
        } else if (this.cloudPhotoType == PhotoStatus.TRANSFER_STATION) {
            return CloudTransferStationImageDao.getInstance(c, account);
        } else if (this.cloudPhotoType == PhotoStatus.SHARE) {
            return CloudShareImageDao.getInstance(c, account);
        } else {
            return CloudImageDao.getInstance(c, account);
        }

    }

    /**
     * Per-type, per-account flag key; handlePage writes false to it when a sync ends without a
     * reset, and clearSyncState removes it.
     */
    private String getFlagKey(final String account) {
        if (this.cloudPhotoType == PhotoStatus.RECYCLE) {
            return "C_REC_HCSF_F_" + account;
        } else if (this.cloudPhotoType == PhotoStatus.PRIVACY) {
            return "C_PRI_HCSF_F_" + account;
        } else if (this.cloudPhotoType == PhotoStatus.TRANSFER_STATION) {
            return "C_TSF_HCSF_F_" + account;
        } else if (this.cloudPhotoType == PhotoStatus.SHARE) {
            return "C_SHARE_HCSF_F_" + account;
        } else {
            return "C_HCSF_F_" + account;
        }
    }

    /**
     * Runs on the executor thread and polls pages first in, first out, handing each to handlePage;
     * firstDownload appears only in the log line, and the page actually handled is the polled one.
     */
    private void drainQueue(DownloadBatchResult firstDownload, Context c, String account, String gUid, BaseBeanStore store,
                            BaseTask cache, long seqID) {
        // A new list is passed to handlePage for each page polled in this run, so each page saves
        // and reports only its own items.
        do {
            while (!pendingQueue.isEmpty()) {
                ArrayList<CLOUD_IMAGE> pool = new ArrayList<>(1000);
                DownloadBatchResult data = pendingQueue.poll();
                ColorLogKt.debug(TAG, "processData() exe run data_size:" + firstDownload.getDownloadPhotoInfos().size() + " pageOffset:" + firstDownload.getPageOffset() + " cloudPhotoType:" + cloudPhotoType + " uin:" + firstDownload.getUin());
                handlePage(c, account, gUid, store, cache, data, pool, seqID);
            }
            // Cleared after the queue is seen empty; a page offered while busy was still set is
            // picked up by checking the queue again here.
            busy.set(false);
        } while (!pendingQueue.isEmpty() && busy.compareAndSet(false, true));
    }


    private void runSyncInBackground(final long mSeqID, final Context c, final String account, final String gUid, long uin) {
        syncInternal(mSeqID, c, account, gUid, uin);
    }

    /**
     * requestData calls onReadyForFetch before any onDataFetched or onNoUpdate, and calls
     * onNoUpdate only when the first page holds no items; onFetchError can follow pages that were
     * already delivered.
     */
    protected interface SyncCallback {
        void onReadyForFetch(DownloadBatchResult info);

        void onDataFetched(DownloadBatchResult result);

        void onFetchError(int retCode);

        void onNoUpdate(DownloadBatchResult info);
    }

    /**
     * Called on the fetching thread and returns once the page is queued, so network fetching of
     * later pages overlaps with storing earlier ones; a null page or store is dropped with only a
     * log line.
     */
    private void processData(Context c, final String account, final String gUid, final BaseBeanStore<CLOUD_IMAGE, DownloadBatchResult, CloudImageItem> store,
                             final BaseTask<CLOUD_IMAGE> cache, DownloadBatchResult firstDownload,
                             final long seqID) {
        //一个数据对象 暂存在一个唯一的队列里
        if (firstDownload == null || store == null) {
            ColorLogKt.debug(TAG, "processData() data null cloudPhotoType:" + cloudPhotoType);
            return;
        }
        ColorLogKt.debug(TAG, "processData() data size:" + firstDownload.getDownloadPhotoInfos().size() + " cloudPhotoType:" + cloudPhotoType);
        // The executor is rebuilt if it was never made or has been shut down, so a later sync
        // still gets a worker.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            //单线程持续处理排队的 获取到的对象
            executor = Executors.newFixedThreadPool(1, ThreadFactories.newNamedFactory("BaseCloudPhotoSyncTool", 10));
        }
        if (pendingQueue == null) {
            pendingQueue = new ConcurrentLinkedQueue<>();
        }
        // A drain is running or finishing, so the page only joins the queue and that drain picks
        // it up.
        if (busy.get()) {
            pendingQueue.offer(firstDownload);
            ColorLogKt.debug(TAG, "processData() insert busy wait data_size:" + firstDownload.getDownloadPhotoInfos().size() + " pageOffset:" + firstDownload.getPageOffset() + " cloudPhotoType:" + cloudPhotoType);
            // The drain may have ended between the check and the offer; this page then starts a
            // new one.
            if (busy.compareAndSet(false, true)) {
                executor.submit(() -> drainQueue(firstDownload, c, account, gUid, store, cache, seqID));
            }
            return;

        } else {
            // busy is raised before the offer and submit, so a page arriving next takes the branch
            // above instead of submitting a second drain.
            busy.set(true);
            ColorLogKt.debug(TAG, "processData() insert direct data_size:" + firstDownload.getDownloadPhotoInfos().size() + " pageOffset:" + firstDownload.getPageOffset() + " cloudPhotoType:" + cloudPhotoType);
            pendingQueue.offer(firstDownload);
            executor.submit(() -> drainQueue(firstDownload, c, account, gUid, store, cache, seqID));
        }

    }


    /**
     * Fetches synchronously on the calling thread: page 0 first, then pages 1 up to pageLength-1,
     * where getPageLength is the total page count. For example, with 3 pages the first page gets
     * doneCount 1 and is not last; the loop then gives page 1 doneCount 1 and isLastBatch false,
     * and gives page 2 doneCount 2 and isLastBatch true, and only at page 2 is the timestamp
     * saved.
     */
    private void requestData(final String account, String gUid, long seqID, long uin, final SyncCallback callback) {
        //账号信息
        PMobileInfo accountInfo = MobileInfoFactory.buildAccountMobileInfo(gUid);

        final long startTime = System.currentTimeMillis();
        //本地云同步最新 修改时间戳
        long updateTime = 0;
        //云接口请求实例
        PhotoPageFetcher pb = null;
        // SHARE is the only type whose request takes uin; any unlisted type falls back to the
        // normal album request.
        if (cloudPhotoType == PhotoStatus.NORMAL) {
            //云照片
            pb = new NormalAlbumRequest();
        } else if (cloudPhotoType == PhotoStatus.PRIVACY) {
            //私密保险箱
            pb = new PrivacyAlbumRequest();
        } else if (cloudPhotoType == PhotoStatus.RECYCLE) {
            //回收站
            pb = new RecycleAlbumRequest();
        } else if (cloudPhotoType == PhotoStatus.TRANSFER_STATION) {
            //中转站
            pb = new TransferStationAlbumRequest();
        } else if (cloudPhotoType == PhotoStatus.SHARE) {
            //共享相册
            pb = new ShareAlbumRequest(uin);
        } else {
            //云照片
            pb = new NormalAlbumRequest();
        }


        //阻塞类型回调信息
        updateTime = PrefStore.getInstance().getLong(getUpdateTimeKey(account, uin), 0);
        // updateTime comes from the per-type key and is 0 when nothing has been stored or after
        // tryReset wrote 0; every page request sends the same value.
        ColorLogKt.debug(TAG, "sync() requestII() updateTime:" + updateTime + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);
        //请求照片 第一页信息
        DownloadBatchResult firstDownload = pb.getPage(0, updateTime, accountInfo);
        // With no first page, error 30002 is reported and nothing is stored or saved.
        if (firstDownload == null) {
            ColorLogKt.debug(TAG, "sync() requestII() updateTime:" + updateTime + " wrap is null =end= cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);
            if (callback != null) {
                callback.onFetchError(30002);
            }
            return;
        }
        // A present but empty item list counts as no update; a null list skips every branch below
        // and is reported through the final else with the page's retCode.
        if (firstDownload.getDownloadPhotoInfos() != null && firstDownload.getDownloadPhotoInfos().size() < 1) {
            ColorLogKt.debug(TAG, "sync() requestII() " + " updateTime:" + updateTime + " ret_updateTime:" + firstDownload.getUpdateTime() + " complete NO_UP_DATE =end= cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID + " uin:" + firstDownload.getUin());
            if (callback != null) {
                callback.onReadyForFetch(firstDownload);
            }
            if (callback != null) {
                // Marking the page last has no effect on storage here, because onNoUpdate never
                // passes it to processData; so no tryReset runs and the flag key is not written.
                firstDownload.setLastBatch(true);
                callback.onNoUpdate(firstDownload);
            }
            //无更新的时间戳也更新
            PrefStore.getInstance().putLong(getUpdateTimeKey(account, uin), firstDownload.getUpdateTime());
        } else if (firstDownload.getDownloadPhotoInfos() != null && firstDownload.getPageLength() == 1) {
            // A single page is both first and last: total 1, done 1, and it goes through
            // onDataFetched, so handlePage runs its last-batch step on it.
            ColorLogKt.debug(TAG, "sync() requestII() " + " updateTime:" + updateTime + " ret_updateTime:" + firstDownload.getUpdateTime() + " complete ONE_PAGE =end= " + " useTime:" + (System.currentTimeMillis() - startTime) + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID + " uin:" + firstDownload.getUin());
            firstDownload.setLastBatch(true);
            firstDownload.setTotalCount(firstDownload.getPageLength());
            firstDownload.setDoneCount(1);
            if (callback != null) {
                callback.onReadyForFetch(firstDownload);
            }
            if (callback != null) {
                callback.onDataFetched(firstDownload);
            }
            PrefStore.getInstance().putLong(getUpdateTimeKey(account, uin), firstDownload.getUpdateTime());
        } else if (firstDownload.getDownloadPhotoInfos() != null) {
            // The total page count is read once from the first page and fixes the bounds of the
            // loop below.
            int debugTotalPage = firstDownload.getPageLength();
            //还有下一页
            firstDownload.setLastBatch(false);
            firstDownload.setTotalCount(firstDownload.getPageLength());
            //这里之所以设置1 是 刚请求了一页数据回来
            firstDownload.setDoneCount(1);
            if (callback != null) {
                callback.onReadyForFetch(firstDownload);
            }
            // pageOffset starts at 1 and is raised after each good page, so it equals the loop
            // index and decides isLastBatch.
            int pageOffset = firstDownload.getDoneCount();
            if (callback != null) {
                //首页的回调
                callback.onDataFetched(firstDownload);
            }
            //请求剩下的所有页面
            for (int pageNo = 1; pageNo < debugTotalPage; pageNo++) {
                DownloadBatchResult data = null;
                final long currentCloudTime = System.currentTimeMillis();
                data = pb.getPage(pageNo, updateTime, accountInfo);
                // A missing page reports 30002 and stops the loop; the later pages are never
                // fetched and the stored timestamp stays unchanged, so the next sync asks again
                // from the old value.
                if (data == null) {
                    if (callback != null) {
                        callback.onFetchError(30002);
                    }
                    break;
                }
                if (data.getRetCode() == 0) {
                    // Only the final page index (total-1) is marked last, and only that page makes
                    // handlePage run tryReset and report result 0.
                    final boolean isLastBatch = (pageOffset == debugTotalPage - 1);
                    long newUpdateTime = 0;
                    // A non-positive server timestamp leaves newUpdateTime at 0, and if that
                    // happens on the last page, 0 is what gets stored.
                    if (0 < data.getUpdateTime()) {
                        newUpdateTime = data.getUpdateTime();
                    }
                    data.setLastBatch(isLastBatch);
                    data.setTotalCount(firstDownload.getPageLength());
                    data.setDoneCount(pageOffset);
                    pageOffset++;
                    ColorLogKt.debug(TAG, "sync() requestII() " + " updateTime:" + updateTime + " ret_updateTime:" + data.getUpdateTime() + " data_size:" + data.getDownloadPhotoInfos().size() + " total_page:" + data.getTotalCount() + " done_page:" + pageOffset + " isLastPatch:" + isLastBatch + " useTime:" + (System.currentTimeMillis() - currentCloudTime) + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID + " uin:" + data.getUin());
                    // The timestamp is written when the last page is fetched, before the worker
                    // thread has stored that page.
                    if (isLastBatch) {
                        //保存更新时间戳
                        PrefStore.getInstance().putLong(getUpdateTimeKey(account, uin), newUpdateTime);
                    }
                    //回调本页数据
                    if (callback != null) {
                        callback.onDataFetched(data);
                    }
                } else {
                    // A non-zero retCode on a later page reports that code and stops fetching;
                    // pages already delivered stay queued and are still stored.
                    ColorLogKt.debug(TAG, "sync() requestII() " + " updateTime:" + updateTime + " ret_updateTime:" + data.getUpdateTime() + " error_code:" + data.getRetCode() + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID + " uin:" + data.getUin());
                    if (callback != null) {
                        callback.onFetchError(data.getRetCode());
                    }
                    break;
                }
            }
        } else {
            ColorLogKt.debug(TAG, "sync() requestII() " + " updateTime:" + updateTime + " ret_updateTime:" + firstDownload.getUpdateTime() + " request photo data is null error_code " + firstDownload.getRetCode() + " =end= cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);
            if (callback != null) {
                callback.onFetchError(firstDownload.getRetCode());
            }
        }

    }


    /**
     * Returns true only when it wiped local data, which tells handlePage to run the sync again.
     * RECYCLE is never reset, and hasReset=true makes this a no-op, so at most one reset happens
     * per sync.
     */
    private boolean tryReset(long seqID, String account, String gUid, BaseBeanStore<CLOUD_IMAGE, DownloadBatchResult, CloudImageItem> store,
                             BaseTask<CLOUD_IMAGE> cache, boolean hasReset, long uin) {
        if (cloudPhotoType == PhotoStatus.RECYCLE) {
            //回收站不做重置
            return false;
        }
        boolean resetStatus = false;
        //未重置过
        if (!hasReset && store != null) {
            // The local row count and gUid go to PhotoListChecker, which alone decides whether a
            // wipe is needed.
            int localDataSize = store.count();
            PhotoListChecker photoListChecker = new PhotoListChecker();
            //检查本地数据是否需要清理
            if (photoListChecker.needsLocalCleanup(localDataSize, gUid, cloudPhotoType)) {
                //清理所有数据
                resetStatus = true;
                // onFinish fires before the store is cleared; then the store is released and set
                // up again empty, the classify cache task runs, and the timestamp becomes 0 so the
                // rerun requests with 0.
                if (listener != null) {
                    listener.onFinish();
                }
                store.release();
                store.init();

                if (cache != null) {
                    cache.execute();
                }
                PrefStore.getInstance().putLong(getUpdateTimeKey(account, uin), 0);
            }
        }
        ColorLogKt.debug(TAG, "sync() reset()  account:" + account + " gUid:" + gUid + " hasReset ==" + resetStatus + "== cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID + " uin:" + uin);
        return resetStatus;

    }


    /**
     * Takes the store and cache from their getInstance calls for this account each time, then
     * blocks in requestData until every page has been fetched or an error stops it.
     */
    private void syncInternal(final long seqID, final Context c, final String account, final String gUid, long uin) {

        final BaseBeanStore<CLOUD_IMAGE, DownloadBatchResult, CloudImageItem> store = getStore(c, account);
        final BaseTask<CLOUD_IMAGE> cache = getCache(c, account);
        final long startTime = System.currentTimeMillis();
        ColorLogKt.debug(TAG, "sync() syncII() =start= cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);
        // Each callback runs on the thread that called requestData, not on the worker thread.
        requestData(account, gUid, seqID, uin, new SyncCallback() {
            @Override
            public void onReadyForFetch(DownloadBatchResult info) {

                // The COS configuration is set before any page is handed to processData;
                // handlePage reads it back through getCurrentCosDMConfig to fill in download URLs.
                if (info != null) {
                    ColorLogKt.debug(TAG, "sync() syncII() onReadyForFetch " + "pageLength:" + info.getPageLength() + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);

                    //更新COS签名配置和加密密钥
                    CosSignManager.getInstance().setCurrentConfig(info.getCosSignKeyConfig(), info.getEncryptKey());
                    if (listener != null) {
                        // RECYCLE and TRANSFER_STATION use the overload that also passes their own
                        // expiry time; any type not named here gets no progress call.
                        if (cloudPhotoType == PhotoStatus.NORMAL || cloudPhotoType == PhotoStatus.PRIVACY
                                || cloudPhotoType == PhotoStatus.SHARE) {
                            //云照片、私密保险箱或共享相册
                            listener.onProgress(info.getPageLength(), info.getServerDate());

                        } else if (cloudPhotoType == PhotoStatus.RECYCLE) {
                            //回收站
                            listener.onProgress(info.getPageLength(), info.getServerDate(), info.getRecycleExpireTime());
                        } else if (cloudPhotoType == PhotoStatus.TRANSFER_STATION) {
                            //中转站
                            listener.onProgress(info.getPageLength(),info.getServerDate(),info.getTransferExpireTime());
                        }
                    }
                }
            }

            @Override
            public void onDataFetched(DownloadBatchResult result) {

                if (result != null) {
                    ColorLogKt.debug(TAG, "sync() syncII() onDataFetched " + "pageLength:" + result.getPageLength() + " offset:" + result.getPageOffset() + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);
                    // Only queues the page; storing and the listener's onItems call happen later
                    // on the worker thread.
                    processData(c, account, gUid, store, cache, result, seqID);
                    //最后一页时 做的logcat
                    if (result.isLastBatch()) {
                        ColorLogKt.debug(TAG, "sync() syncII() onDataFetched complete " + "===>" + " useTime:" + (System.currentTimeMillis() - startTime) + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);
                    }
                }

            }

            @Override
            public void onNoUpdate(DownloadBatchResult info) {
                if (info != null) {
                    // Reports -3 for an empty first page; no reset check runs on this path.
                    notifyResult(-3);
                    ColorLogKt.debug(TAG, "sync() syncII() onNoUpdate " + "pageLength:" + info.getPageLength() + " =end= offset:" + info.getPageOffset() + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);
                }
            }

            @Override
            public void onFetchError(int retCode) {

                // 错误上报
                notifyResult(retCode);

                ColorLogKt.debug(TAG, "sync() syncII() onFetchError errCode:" + retCode + " =end= cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);

            }
        });
    }


    /**
     * Runs on the worker thread for one page. It fills download URLs from the current COS config,
     * groups infos by SHA, converts each with toCloudImage, saves the batch to the store and hands
     * it to the listener with the page's done and total counts.
     */
    private void handlePage(Context c, final String account, final String gUid, final BaseBeanStore<CLOUD_IMAGE, DownloadBatchResult, CloudImageItem> store,
                            final BaseTask<CLOUD_IMAGE> cache, DownloadBatchResult data2, ArrayList<CLOUD_IMAGE> list, long seqID) {
        final long startTime = System.currentTimeMillis();
        CosDMConfig config = CosSignManager.getInstance().getCurrentCosDMConfig();
        CosSignManager.getInstance().supplyDownloadInfosUrls(data2, config);
        long uin = data2.getUin();
        // 按SHA分组
        HashMap<String, List<DownloadPhotoInfo>> hashMap = DownloadPhotoGrouper.groupBySha(data2.getDownloadPhotoInfos());
        ColorLogKt.debug(TAG, "processData() work() start Reconstructor data_size:" + data2.getDownloadPhotoInfos().size() + " done_count:" + data2.getDoneCount() + " total_count:" + data2.getTotalCount() + " useTime:" + (System.currentTimeMillis() - startTime) + " cloudPhotoType:" + cloudPhotoType);
        // A page that yields no groups saves and reports nothing, but its last-batch step below
        // still runs.
        if (hashMap != null && hashMap.size() > 0) {
            // Items come out in HashMap key order, so entries are grouped by SHA but not kept in
            // server order within a page.
            for (String key : hashMap.keySet()) {
                //同一个SHA的 数据对象
                List<DownloadPhotoInfo> downloadPhotoInfos = hashMap.get(key);
                if (downloadPhotoInfos != null) {
                    for (DownloadPhotoInfo download : downloadPhotoInfos) {
                        CLOUD_IMAGE image = toCloudImage(download, uin);
                        // Entries that toCloudImage turns into null are dropped, so the list can
                        // be shorter than the page.
                        if (image != null) {
                            //转换后的对象
                            list.add(image);
                        }
                    }
                }
            }
            //存储到本地数据库
            store.saveAll(list);
            ColorLogKt.debug(TAG, "processData() work() callback -> onProcessData() data_size:" + data2.getDownloadPhotoInfos().size() + " done_count:" + data2.getDoneCount() + " total_count:" + data2.getTotalCount() + " useTime:" + (System.currentTimeMillis() - startTime) + " cloudPhotoType:" + cloudPhotoType);
            if (listener != null) {
                listener.onItems(list, data2.getDoneCount(), data2.getTotalCount());
            }
        }
        //如果是最后一个包
        if (data2.isLastBatch()) {
            // On a reset, the rerun calls syncInternal on this worker thread, which fetches pages
            // again. With busy still true, processData only queues them, and the drainQueue loop
            // that called this method stores them after this returns.
            boolean result = tryReset(seqID, account, gUid, store, cache, needReset.get(), uin);
            if (result) {
                needReset.set(true);
                syncInternal(seqID, c, account, gUid, uin);
            } else {
                // Reached when no reset happened, including the second pass after a reset; the
                // flag is set false and 0 is reported as the final result.
                PrefStore.getInstance().putBoolean(getFlagKey(account), false);
                notifyResult(0);
            }
        }
    }

    /**
     * Both removals use the uin -1 key, which matters only for SHARE: it removes the "_-1" key
     * that sync() writes, not keys for other uins.
     */
    public void clearSyncState(String account) {
        PrefStore.getInstance().remove(getUpdateTimeKey(account, -1));
        PrefStore.getInstance().remove(getFlagKey(account));
    }

    public void clearUpdateTime(String account) {
        PrefStore.getInstance().remove(getUpdateTimeKey(account, -1));
    }

    /**
     * Only SHARE adds the uin, so each shared album owner keeps its own timestamp, while the other
     * types keep one per account.
     */
    protected String getUpdateTimeKey(String account, long uin) {
        if (cloudPhotoType == PhotoStatus.RECYCLE) {
            return "CL_RE_D_UP_T_MS_" + account;
        } else if (cloudPhotoType == PhotoStatus.PRIVACY) {
            return "CL_PA_D_UP_T_MS_" + account;
        } else if (cloudPhotoType == PhotoStatus.TRANSFER_STATION) {
            return "CL_TSSS_D_UP_T_MS_" + account;
        } else if (cloudPhotoType == PhotoStatus.SHARE) {
            return "CL_SHARE_D_UP_T_MS_" + account + "_" + uin;
        } else {
            return "CL_D_UP_T_MS_" + account;
        }
    }

    /**
     * May return null; handlePage skips null results.
     */
    protected abstract CLOUD_IMAGE toCloudImage(DownloadPhotoInfo downloadPhotoInfo, long uin);


    /**
     * Passes -1 as uin; for SHARE this is the uin sent with the request and used in the timestamp
     * key.
     */
    public void sync(Context c, String account, String gUid) {
        syncWithSeqId(c, account, gUid, -1);
    }

    /**
     * The last parameter is the uin, not a sequence id; seqID is the current time in milliseconds
     * and is used only to tie log lines of one run together.
     */
    public void syncWithSeqId(Context c, String account, String gUid, long uin) {
        final long seqID = System.currentTimeMillis();
        ColorLogKt.debug(TAG, "sync() =start= account:" + account + " gUid:" + gUid + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);
        // Missing input reports -2 and no network reports 1010; both return before any state
        // changes.
        if (c == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(gUid)) {
            notifyResult(-2);
            ColorLogKt.debug(TAG, "sync() callback RET_PARAMS_ERROR =end= " + "syncOnResult dismiss" + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);
            return;
        } else if (!NetworkUtils.isNetworkAvailable(c)) {
            notifyResult(1010);
            ColorLogKt.debug(TAG, "sync() callback RET_NO_NETWORK =end= " + "syncOnResult dismiss" + " cloudPhotoType:" + cloudPhotoType + " seqID:" + seqID);
            return;
        }
        // Cleared per sync so the new run may reset once; a sync already in progress on the same
        // instance shares this flag.
        needReset.set(false);
        // requestData blocks on network calls, so a main-thread caller is moved to the per-type
        // cloud executor, while a background caller runs the whole fetch on its own thread.
        if (AppManager.getInstance().isMainThread()) {
            final long uin2 = uin;
            ThreadPoolManager.getInstance().getCloudExecutor(this.cloudPhotoType).execute(() -> runSyncInBackground(seqID, c, account, gUid, uin2));
        } else {
            //开始进行网络请求
            syncInternal(seqID, c, account, gUid, uin);
        }
    }
}
