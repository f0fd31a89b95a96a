/*
 * Runs one scan per task type and shares its results across instances through static per-type
 * caches. scheduleClean either replays a cache under five minutes old or hands runProcess to a
 * thread pool, where the state moves from idle to running to done around the subclass's doClean.
 * Only once done do the public accessors fetch images, start deletion or drop entries; before that
 * they do nothing or return null.
 */
package com.tencent.gallerymanager.ui.main.cleanup.processing.tasks.base;

import android.util.SparseArray;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseCleanTask {
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_DONE = 2;

    private static final long CACHE_VALID_DURATION_MS = 5 * 60 * 1000; // 缓存有效时长 5 分钟
    /**
     * Both maps are keyed by task type and are read and written only under the BaseCleanTask class
     * lock.
     */
    private static SparseArray<ConcurrentHashMap<String, ImageInfo>> sTypeCaches = new SparseArray<>();
    private static SparseArray<Long> sLastRunTimes = new SparseArray<>();

    protected ConcurrentHashMap<String, ImageInfo> imageCache;

    protected int type;
    protected long threshold;
    protected long totalSize;

    private AtomicInteger state;
    protected CleanTaskObserver observer;

    protected BaseCleanTask(int type, CleanTaskObserver cleanProcessorObsv) {
        this.type = type;
        // 尝试复用静态缓存，不存在则新建
        synchronized (BaseCleanTask.class) {
            // get with a default does not store the new map, so it only joins sTypeCaches once
            // runProcess finishes for this instance.
            this.imageCache = sTypeCaches.get(type, new ConcurrentHashMap<>());
        }
        this.state = new AtomicInteger(STATE_IDLE);
        this.observer = cleanProcessorObsv;
    }

    private void runProcess() {
        // The compare-and-set lets one thread move idle to running; a task already done only
        // replays its cache and a running one is left alone, so an instance scans at most once.
        if (state.compareAndSet(STATE_IDLE, STATE_RUNNING)) {
            // 重新扫描前清空缓存
            if (imageCache != null) {
                // This also empties a map that other instances of the same type may have
                // received from sTypeCaches.
                imageCache.clear();
            } else {
                imageCache = new ConcurrentHashMap<>();
            }

            this.doClean();
            this.state.set(STATE_DONE);

            // 扫描完成后，将结果更新到静态缓存中
            synchronized (BaseCleanTask.class) {
                sTypeCaches.put(type, imageCache);
                sLastRunTimes.put(type, System.currentTimeMillis());
            }
        } else if (state.get() == STATE_DONE) {
            notifyCachedResults();
        }
    }

    public void startClean() {
        onPrepare();
    }

    // 触发扫描，缓存未过期时直接复用缓存
    public void scheduleClean() {
        // Reset first because notifyCachedResults adds each cached size onto totalSize.
        totalSize = 0L;

        long lastRunTime;
        synchronized (BaseCleanTask.class) {
            // A type never scanned gives 0, so duration is the whole current epoch time and a scan
            // is forced; a scan finished two minutes ago gives 120000 ms, under 300000, so the
            // cache is replayed.
            lastRunTime = sLastRunTimes.get(type, 0L);
        }
        long duration = System.currentTimeMillis() - lastRunTime;

        // 缓存可用且未过期时，直接使用缓存
        if (isCacheValid() && duration < CACHE_VALID_DURATION_MS) {
            notifyCachedResults();
            // 标记为完成，以便 getGroups/getImageList 等方法能访问数据
            state.set(STATE_DONE);
            return;
        }

        ThreadPoolManager.getInstance().submitDirect(() -> runProcess(), "clean_process_thread_type_" + this.type);
    }

    protected boolean isCacheValid() {
        return true;
    }

    // 从缓存中直接回调结果，避免重复扫描
    protected void notifyCachedResults() {
        // With no entries, one zero item size is sent and the total is whatever totalSize holds, 0
        // after scheduleClean.
        if (CollectionUtils.isMapEmpty(imageCache)) {
            if (observer != null) {
                observer.onItemSize(type, 0);
                observer.onTotalSize(type, totalSize);
            }
            return;
        }

        // Example: cached sizes 3 and 5 send item sizes 3 and 5 in map order, then a total of 8.
        for (ImageInfo info : imageCache.values()) {
            totalSize += info.size;
            if (observer != null) {
                observer.onItemSize(type, info.size);
            }
        }
        if (observer != null) {
            observer.onTotalSize(type, totalSize);
        }
    }

    /*********public method*******/

    public synchronized void setImages(ArrayList<ImageInfo> pathList) {
        // Comparing done with done only tests the state; before the scan finishes the request is
        // dropped.
        if (state.compareAndSet(STATE_DONE, STATE_DONE)) {
            requestImages(pathList);
        }
    }

    public synchronized ArrayList<ArrayList<ImageInfo>> getGroups() {
        if (state.compareAndSet(STATE_DONE, STATE_DONE)) {
            return getGroupedImages();
        }
        return null;
    }

    public synchronized ArrayList<ImageInfo> getImageList2() {
        if (state.compareAndSet(STATE_DONE, STATE_DONE)) {
            return getImageList();
        }
        return null;
    }

    public synchronized long getTotalSize() {
        return totalSize;
    }

    public int getType() {
        return type;
    }

    protected void reportEmpty() {
        observer.onItemSize(type, 0);
        observer.onTotalSize(type, 0);
    }

    public synchronized void removeImage(ImageInfo imageInfo, boolean canceled) {
        if (state.compareAndSet(STATE_DONE, STATE_DONE)) {
            onRemoveImage(imageInfo, canceled);
        }
    }

    /********protected method*********/
    protected abstract void onPrepare();

    protected abstract void doClean();

    protected abstract void requestImages(ArrayList<ImageInfo> pathList);

    /**
     * Default for tasks without grouping, so getGroups returns null for them even when done.
     */
    protected ArrayList<ArrayList<ImageInfo>> getGroupedImages() {
        return null;
    }

    protected abstract ArrayList<ImageInfo> getImageList();

    protected abstract void onRemoveImage(ImageInfo imageInfo, boolean canceled);

    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }
}
