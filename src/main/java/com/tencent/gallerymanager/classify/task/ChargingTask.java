/*
 * Runs a list of media items on a pooled thread, one item at a time, and hands the items the
 * subclass accepts to it in batches spaced out by time. Callers fill the pending list with
 * setModelList, then call startTask, which passes the list to startWorker. startWorker marks the
 * task started and submits a worker unless one is already running. stop clears the started flag,
 * so the loop exits at its next item. Workers hold syncTarget for the whole run, so runs that
 * share that object never overlap.
 */
package com.tencent.gallerymanager.classify.task;

import android.os.SystemClock;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaItem;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 电量分类处理基类
 */
public abstract class ChargingTask {

    /**
     * stateLock guards isStart and isRealStart, and listLock guards modelList; no method holds
     * both at once.
     */
    private final Object stateLock = new Object();
    private final Object listLock = new Object();
    final Object syncTarget;
    protected String tag = "BaseChargingTask";
    // 待处理的分类动作
    protected LinkedList<WxMediaItem> modelList = null;
    protected long maxSaveIntervalMs = 30 * 1000; // 30秒
    private boolean isStart = false;
    private boolean isRealStart = false;

    int runCount = 0;

    // syncTarget 线程同步的目标对象
    public ChargingTask(Object syncTarget) {
        // With null the task locks on itself, so only its own runs are serialized.
        if (syncTarget == null) {
            this.syncTarget = this;
        } else {
            this.syncTarget = syncTarget;
        }
    }

    /**
     * Returns true when the loop should exit: when stop is passed, which also clears isStart, or
     * when isStart is already false. Otherwise it sets isRealStart, marking that a loop last saw
     * the task running, and returns false. Every exit clears isRealStart, which lets a later
     * startWorker submit again.
     */
    private boolean tryAcquire(boolean stop) {
        synchronized (stateLock) {
            if (isStart && !stop) {
                isRealStart = true;
                return false;
            }
            isRealStart = false;
            if (stop) {
                isStart = false;
            }
            return true;
        }
    }

    public boolean isStarted() {
        synchronized (stateLock) {
            return isStart;
        }
    }

    public void setModelList(ArrayList<WxMediaItem> models) {
        if (models == null) {
            throw new RuntimeException("modelList can not be null");
        }
        synchronized (listLock) {
            modelList = new LinkedList<>();
            modelList.addAll(models);
        }
    }

    public void startTask() {
        LinkedList<WxMediaItem> modes;
        synchronized (listLock) {
            if (modelList == null) {
                throw new IllegalStateException("mModelList is empty, why you start first?");
            }
            // Copies and then clears the pending list under listLock, so each setModelList feeds
            // at most one start, and a second startTask without a new list throws.
            modes = new LinkedList<>(modelList);
            modelList = null;
        }
        startWorker(modes);
    }

    public void startWorker(final LinkedList<WxMediaItem> modelList) {
        if (modelList == null) {
            throw new IllegalStateException("modelList is empty, why you start?");
        }
        boolean realStart;
        boolean isStart;
        boolean isRealStart;
        synchronized (stateLock) {
            isStart = this.isStart;
            isRealStart = this.isRealStart;
            // If the task is already started, nothing is submitted. Otherwise the flag is set, but
            // a worker is submitted only if no loop last saw the task running. If one did, this
            // call only re-marks the task started, that loop keeps going, and the list passed here
            // is not processed.
            if (isStart) {
                realStart = false;
            } else {
                this.isStart = true;
                realStart = !isRealStart;
            }
        }

        if (realStart) {
            ThreadPoolManager.getInstance().submitDirect(new Runnable() {
                @Override
                public void run() {
                    // An exception from processModels goes through tryAcquire(true), so the task
                    // can be started again; runCount counts failed runs as well.
                    synchronized (syncTarget) {
                        try {
                            processModels(modelList);
                        } catch (Throwable e) {
                            // 处理异常时忽略，仍计入执行次数
                            tryAcquire(true);
                        }
                        runCount++;
                    }
                }
            }, "ChargingTask-" + tag);
        }
    }

    /**
     * Only clears the request; the worker notices at its next tryAcquire, saves its pending batch
     * and exits.
     */
    public void stop() {
        synchronized (stateLock) {
            isStart = false;
        }
    }

    protected void processModels(LinkedList<WxMediaItem> modelList) throws IOException {
        ArrayList<WxMediaItem> modelFolderList = new ArrayList<>();
        long lastSaveTime = SystemClock.uptimeMillis();
        while (true) {
            WxMediaItem model = modelList.poll();
            int leftSize = modelList.size();
            // 列表取完或任务已停止时，保存剩余的modelFolderList后退出
            boolean needExit = tryAcquire(model == null);
            // A null poll passes stop=true, which also clears isStart, so a finished task can be
            // started again.
            if (needExit) {
                if (modelFolderList.size() > 0) {
                    saveBatch(modelFolderList);
                }
                break;
            }
            if (shouldSave(model)) {
                modelFolderList.add(model);
            }
            // Flushes only a non-empty batch, and only once more than maxSaveIntervalMs has passed
            // since the last flush. For example, with 30000 ms, items accepted at 0 s and 10 s
            // wait for the first iteration after 30 s. The same list is cleared once saveBatch
            // returns, so an implementation that keeps the items must copy them.
            if (modelFolderList.size() > 0 && (SystemClock.uptimeMillis() - lastSaveTime) > maxSaveIntervalMs) {
                saveBatch(modelFolderList);
                lastSaveTime = SystemClock.uptimeMillis();
                modelFolderList.clear();
            }
        }
    }

    protected abstract boolean shouldSave(WxMediaItem model);

    /**
     * Receives only non-empty batches, on the worker thread while syncTarget is held.
     */
    protected abstract void saveBatch(List<WxMediaItem> modelList);
}
