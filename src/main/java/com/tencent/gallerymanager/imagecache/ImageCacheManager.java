/*
 * Serves cloud image records of one PhotoStatus from two in-memory caches backed by the matching
 * database. requestData queues a LoadRequest in taskQueue and schedules a shell-executor task.
 * That task pops a request, reads the record from the store chosen by getStore, puts it in
 * dataCache under the request's position and posts the listener callback to the CloudImageManager
 * handler. Callers read finished results through getFromDataCache. tempCache is a separate
 * string-keyed cache that callers fill and clear under lock.
 */
package com.tencent.gallerymanager.imagecache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.cloud.base.BaseBeanStore;
import com.tencent.gallerymanager.cache.database.CloudImageDao;
import com.tencent.gallerymanager.cache.database.CloudRecycleDatabase;
import com.tencent.gallerymanager.cache.database.CloudShareImageDao;
import com.tencent.gallerymanager.cache.database.CloudTransferStationImageDao;
import com.tencent.gallerymanager.cache.database.PrivacyImageDao;
import com.tencent.gallerymanager.download.ThreadPoolManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.cache.IntLruCache;
import com.tencent.gallerymanager.cache.ObjectPool;
import com.tencent.gallerymanager.cache.StringLruCache;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.request.LoadRequest;

public class ImageCacheManager<T extends CloudImageInfo> {

    private Context context;

    /**
     * Used as the account id when opening the store; an empty value makes every database read
     * return null.
     */
    private String cacheName;

    private IntLruCache<T> dataCache;
    /**
     * Entries are stored by file hash and looked up by an item's url or name; all access happens
     * inside lock.
     */
    private StringLruCache<T> tempCache;
    private final Object lock = new Object();
    private PhotoStatus storeType;
    private ObjectPool<T> taskQueue;

    public ImageCacheManager(PhotoStatus type, Context context, String cacheName) {
        storeType = type;
        this.context = context;
        this.cacheName = cacheName;
        dataCache = new IntLruCache<>();
        tempCache = new StringLruCache<>();
        taskQueue = new ObjectPool<>();
    }

    /**
     * Any status other than the five listed falls back to CloudImageDao.
     */
    private BaseBeanStore getStore(Context context, String accountId) {
        if (storeType == PhotoStatus.NORMAL) {
            return CloudImageDao.getInstance(context, accountId);
        } else if (storeType == PhotoStatus.PRIVACY) {
            return PrivacyImageDao.getInstance(context, accountId);
        } else if (storeType == PhotoStatus.RECYCLE) {
            return CloudRecycleDatabase.getInstance(context, accountId);
        } else if (storeType == PhotoStatus.TRANSFER_STATION) {
            return CloudTransferStationImageDao.getInstance(context, accountId);
        } else if (storeType == PhotoStatus.SHARE) {
            return CloudShareImageDao.getInstance(context, accountId);
        }
        return CloudImageDao.getInstance(context, accountId);
    }

    /**
     * Runs on the calling thread. Returns null when context or cacheName is missing or the store
     * has no record for the key.
     */
    private T loadFromDb(int key) {
        long t = System.currentTimeMillis();
        T info = null;
        if (context != null && !TextUtils.isEmpty(cacheName)) {
            BaseBeanStore store = getStore(context, cacheName);
            if (store != null) {
                info = (T) store.findById(key);
                String s = "dmcache getData 1-2-2 getFromDB done" + " time:" + (System.currentTimeMillis() - t);
            }
        }
        return info;
    }

    private void scheduleLoad() {
        ThreadPoolManager.getInstance().getShellExecutor(storeType).execute(new Runnable() {
            @Override
            public void run() {
                loadAndNotify();
            }
        });
    }

    private void loadAndNotify() {
        // Each scheduled task pops one request, which need not be the one queued by the same
        // requestData call. A request recycled before it is popped gets no callback.
        LoadRequest<T> loadRequest = taskQueue.pop();
        if (loadRequest == null || loadRequest.isRecycled()) {
            return;
        }
        final T cloudImageInfo = loadFromDb(loadRequest.getPosition());
        // A record is cached only while the request is still live, yet the callback below is
        // posted either way, with null when nothing was found.
        if (cloudImageInfo != null && !loadRequest.isRecycled()) {
            dataCache.put(loadRequest.getPosition(), cloudImageInfo);
            String msg = "ReCall id:" + loadRequest.getPosition();
        }
        // The listener is invoked on the CloudImageManager handler's thread, not on the executor.
        CloudImageManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                String s = "dmcache getData 1-4 data is null?" + (cloudImageInfo == null);
                loadRequest.getCallback().onLoaded(loadRequest, cloudImageInfo);
            }
        });
    }

    /**
     * An existing entry for the same hash is kept, so the first info added wins.
     */
    public void addToTempCache(T info) {
        synchronized (lock) {
            if (tempCache != null) {
                if (tempCache.get(info.fileHash) == null) {
                    String msg = "1==bindview null test addDataToTempCache sha:" + info.fileHash;
                    tempCache.put(info.fileHash, info);
                }
            }
        }
    }

    public void requestData(int key, int position, OnDataLoadedListener<T> listener) {
        // A null listener or a negative key or position is ignored, and no callback is made.
        if (listener == null || position <= -1 || key <= -1) {
            return;
        }
        LoadRequest loadRequest = new LoadRequest<T>(key, position, listener);
        taskQueue.offer(loadRequest);
        scheduleLoad();
    }

    public T getFromDataCache(int position) {
        T info = null;
        if (dataCache != null) {
            info = dataCache.get(position);
        }
        return info;
    }

    public T getFromTempCache(ItemInfo itemInfo) {
        synchronized (lock) {
            T info = null;

            if (tempCache != null) {
                // The url is tried first and the name only when that finds nothing; for example,
                // an item with an empty url is looked up by name alone.
                if (!TextUtils.isEmpty(itemInfo.getUrl())) {
                    info = tempCache.get(itemInfo.getUrl());
                    String msg = "2==bindview null test getDataInTempCache sha:" + itemInfo.getUrl() + " null? " + (info == null);
                }
                if (info == null) {
                    if (!TextUtils.isEmpty(itemInfo.getName())) {
                        info = tempCache.get(itemInfo.getName());
                        String msg = "3==bindview null test getDataInTempCache sha:" + itemInfo.getName() + " null? " + (info == null);
                    }
                }
            }
            return info;
        }
    }

    /**
     * Reads straight from the database on the calling thread, bypassing both caches and not
     * storing the result; a negative key returns null.
     */
    public T getData(int key) {
        T info = null;
        info = key > -1 ? loadFromDb(key) : null;
        return info;
    }

    /**
     * Removes any entries under the file hash and under displayName2, skipping either key when it
     * is null or empty.
     */
    public void removeFromTempCache(CloudImageInfo info) {
        synchronized (lock) {
            if (tempCache != null && info != null) {
                if (!TextUtils.isEmpty(info.fileHash)) {
                    tempCache.remove(info.fileHash);
                }
                if (!TextUtils.isEmpty(info.displayName2)) {
                    tempCache.remove(info.displayName2);
                }
            }
        }
    }

    public interface OnDataLoadedListener<T> {
        void onLoaded(LoadRequest request, T data);
    }
}
