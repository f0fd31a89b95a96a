/*
 * Keeps a stored queue of photo downloads for the account's download store and runs at most two at
 * once on a two-thread pool that shares one HTTP client. Tasks are kept in five lists (waiting,
 * downloading, finished, paused, failed), all guarded by one lock. The public methods move tasks
 * between the lists, write the changed entries to the store and report each batch to the batch
 * listener. scheduleTasks is the central step: it sweeps ended downloads, fails the whole waiting
 * queue when the network or the Wi-Fi-only setting rules out downloading, and starts the oldest
 * waiting tasks. Download threads report back through the inner listener, which takes the same
 * lock and calls scheduleTasks again.
 */
package com.tencent.gallerymanager.transmitcore.photodownloader;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.glide.SignRetryInterceptor;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.transmitcore.database.DownloadDatabase;
import com.tencent.gallerymanager.transmitcore.download.DownloadBatchListener;
import com.tencent.gallerymanager.transmitcore.download.TransmitDownloadListener;
import com.tencent.gallerymanager.transmitcore.download.DownloadTask;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.wscl.common.log.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;

public class PhotoDownloader {

    private static final String logTag = PhotoDownloader.class.getSimpleName();
    /**
     * Monitor for the five task lists and createTimeSeq. Every public method that changes the
     * lists, and each TaskStateListener callback, synchronizes on it. The private helpers that
     * touch the lists do not lock, so they rely on their caller already holding it.
     */
    private final Object lock;
    /**
     * Two fixed threads, matching the limit of two concurrent downloads that scheduleTasks
     * enforces.
     */
    private ExecutorService executor;
    /**
     * Receives batch callbacks. scheduleTasks also asks it for a replacement download URL for each
     * task key.
     */
    private DownloadBatchListener observer;
    /**
     * One client shared by every task built in createTask.
     */
    private OkHttpClient httpClient;
    /**
     * Waiting is kept sorted oldest createTime first and feeds downloading, which only
     * scheduleTasks fills, up to two entries. Finished, paused and failed hold stopped tasks until
     * they are removed or requeued.
     */
    private List<DownloadTask> waitingTasks;
    private List<DownloadTask> downloadingTasks;
    private List<DownloadTask> finishedTasks;
    private List<DownloadTask> failedTasks;
    private List<DownloadTask> pausedTasks;
    /**
     * One listener instance shared by every task. As an inner class, its callbacks work on this
     * downloader's lock and lists.
     */
    private TaskStateListener taskStateListener = new TaskStateListener();
    private Context context;
    /**
     * True while loadTasks or startTasks rebuilds the queue. The constructor sets it before
     * loadTasks, so isInitializing reports true from the start.
     */
    private AtomicBoolean initializing;
    /**
     * Store for task entries: insertTasks for new tasks, updateTasks after state changes,
     * deleteTasks on removal.
     */
    private DownloadDatabase downloadStore;
    // 创建时间的递增偏移，区分同一时刻创建的任务
    private long createTimeSeq;

    public PhotoDownloader(Context context, DownloadBatchListener observer, String account) {
        this.initializing = new AtomicBoolean(true);
        this.observer = observer;
        this.downloadStore = DownloadDatabase.getInstance(context.getApplicationContext(), account);
        lock = new Object();

        this.context = context.getApplicationContext();
        // Pool size matches the cap of two running tasks in scheduleTasks.
        executor = Executors.newFixedThreadPool(2);

        createTimeSeq = 0;

        // Timeouts are 30 s for read and write and 15 s for connect. Every request goes through
        // SignRetryInterceptor.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS).connectTimeout(15 * 1000,
                        TimeUnit.MILLISECONDS)
                .addInterceptor(new SignRetryInterceptor());
        httpClient = builder.build();
        // Runs last, after the lock, executor, client and listener exist, because loading can
        // start tasks at once.
        loadTasks();
    }


    /**
     * 队列销毁,所有的任务停止
     */
    public void destroy() {
        LogUtil.log(logTag, "destroy this = " + this);
        // Threads are not interrupted by shutdown(), so running downloads stop only through
        // cancel(). Waiting tasks are dropped without being cancelled. The store is not touched,
        // so the next loadTasks sees every entry as it was.
        synchronized (lock) {
            if (executor != null) {
                // A shut-down executor rejects further execute calls, so any later call that
                // reaches the start step of scheduleTasks fails there.
                executor.shutdown();
            }

            if (waitingTasks != null) {
                waitingTasks.clear();
            }

            if (downloadingTasks != null) {
                for (DownloadTask downloadTask : downloadingTasks) {
                    downloadTask.cancel();
                }
                downloadingTasks.clear();
            }

            if (finishedTasks != null) {
                finishedTasks.clear();
            }

            if (failedTasks != null) {
                failedTasks.clear();
            }

            if (pausedTasks != null) {
                pausedTasks.clear();
            }
        }
    }

    /**
     * 从本地DB中读取未完成的任务信息
     */
    private void loadTasks() {
        LogUtil.log(logTag, "initData this = " + this);
        // Rebuilds all five lists from the stored entries, then schedules.
        synchronized (lock) {
            initializing.set(true);

            List<DownloadPhotoInfo> allTaskInfos = downloadStore.getAllTaskInfos();
            downloadingTasks = new ArrayList<>();
            waitingTasks = new ArrayList<>();
            finishedTasks = new ArrayList<>();
            failedTasks = new ArrayList<>();
            pausedTasks = new ArrayList<>();

            if (allTaskInfos != null) {
                LogUtil.log(logTag, "initData allTaskInfos size = " + allTaskInfos.size());

                for (DownloadPhotoInfo downloadPhotoInfo : allTaskInfos) {
                    // Stored states 0, 1 and 4 are all requeued as waiting with state 0, so a task
                    // that was running (1) or had failed (4) is retried after a restart. State 2
                    // goes to finished and 3 to paused. Any other value is left out of every list.
                    if (downloadPhotoInfo.downloadState == 0 || downloadPhotoInfo.downloadState == 4 || downloadPhotoInfo.downloadState == 1) {
                        Logger.log(logTag, "initData mWaitingTasks path = " + downloadPhotoInfo.fileName + ", state = " + downloadPhotoInfo.downloadState);
                        downloadPhotoInfo.downloadState = 0;
                        Logger.log("FileCallBack", "4:  mWaitingTasks.add filename:" + downloadPhotoInfo.fileName + " state:" + downloadPhotoInfo.downloadState);
                        waitingTasks.add(createTask(downloadPhotoInfo));
                    } else if (downloadPhotoInfo.downloadState == 2) {
                        finishedTasks.add(createTask(downloadPhotoInfo));
                    } else if (downloadPhotoInfo.downloadState == 3) {
                        pausedTasks.add(createTask(downloadPhotoInfo));
                    }
                }
            }

            if (waitingTasks.size() > 0) {
                // Oldest createTime first, so the earliest-added tasks start first.
                Collections.sort(waitingTasks, new TaskComparator());
            }

            // Starts up to two tasks, or fails the whole queue if the network check in
            // scheduleTasks rules out downloading.
            scheduleTasks();
            initializing.set(false);
        }
    }

    /**
     * 创建下载任务
     *
     * @param photo 待下载任务信息
     * @return 下载任务
     */
    private DownloadTask createTask(DownloadPhotoInfo photo) {
        // Each task gets the application context, the shared listener and the shared HTTP client.
        return new DownloadTask(context, taskStateListener, photo, httpClient);
    }

    /**
     * 将下载中、等待中和失败的任务全部置为失败并停止,更新到downloadStore
     *
     * @param errorCode 失败原因
     */
    private void failTasks(int errorCode) {
        // Caller must hold the lock. Downloading, waiting and already-failed tasks all get state 4
        // and the new error code and are cancelled, so the stored error code of older failures is
        // rewritten too. Paused and finished tasks are untouched. Example: 1 downloading, 2
        // waiting and 1 failed give 4 tasks, all ending in failed once each, with downloading and
        // waiting left empty.
        List<DownloadTask> needFailTasks = new ArrayList<>();
        needFailTasks.addAll(downloadingTasks);
        needFailTasks.addAll(waitingTasks);
        needFailTasks.addAll(failedTasks);

        for (DownloadTask needFailTask : needFailTasks) {
            needFailTask.setState(4);
            needFailTask.getPhotoInfo().errorCode = errorCode;
            needFailTask.cancel();

            // The contains check stops an already-failed task from being listed twice.
            if (!failedTasks.contains(needFailTask)) {
                failedTasks.add(needFailTask);
            }
        }

        waitingTasks.clear();
        downloadingTasks.clear();

        // One store update and one listener batch for all of them. notifyStateChange picks the
        // callback from the first task's getState().
        if (needFailTasks.size() > 0) {
            downloadStore.updateTasks(toPhotoInfos(needFailTasks));
            notifyStateChange(needFailTasks);
        }
    }

    /**
     * 调度下载任务:移出已完成和失败的下载任务,必要时将等待任务置为失败,并从等待队列补足并发下载
     */
    private void scheduleTasks() {
        // Caller must hold the lock. Works in three steps: sweep ended downloads out, fail the
        // waiting list when downloading is not allowed, then fill up to two running slots from the
        // head of the waiting list. Example: downloading [A with state 2, B running] and waiting
        // [C, D] on an allowed network: A moves to finished, C starts, and D keeps waiting.
        for (int i = 0; i < downloadingTasks.size(); ) {
            // The index only advances when the task stays. A removal shifts the next task into
            // slot i, so that task is checked on the next pass.
            DownloadTask downloadTask = downloadingTasks.get(i);
            if (downloadTask.getState() == 2) {
                // Ended tasks are cancelled before they leave downloading. The contains checks
                // keep a task from entering finished or failed twice.
                downloadTask.cancel();

                if (!finishedTasks.contains(downloadTask)) {
                    finishedTasks.add(downloadTask);
                }
                downloadingTasks.remove(downloadTask);
            } else if (downloadTask.getState() == 4) {
                downloadTask.cancel();

                if (!failedTasks.contains(downloadTask)) {
                    failedTasks.add(downloadTask);
                }
                downloadingTasks.remove(downloadTask);
            } else {
                i++;
            }
        }

        if (waitingTasks.size() > 0) {
            // The copy is taken before waiting is cleared, so these tasks can still be stored and
            // reported afterwards.
            ArrayList<DownloadTask> needFailedTasks = new ArrayList<>(waitingTasks);

            // The Wi-Fi-only flag defaults to true when no value is stored.
            boolean isOnlyWifi = AppConfig.getBoolean(context, "T_O_W_B_NAME", true);
            int netType = NetworkUtils.getNetType(context).ordinal();
            // 无网络,或仅WiFi下载时处于移动网络,等待中的任务需要置为失败
            if (netType == 0 || (isOnlyWifi && (netType == 2))) {
                for (DownloadTask downloadTask : needFailedTasks) {
                    downloadTask.setState(4);
                    // Unlike failTasks, which uses cancel(), these waiting tasks get
                    // cancelAndDelete().
                    downloadTask.cancelAndDelete();

                    if (!failedTasks.contains(downloadTask)) {
                        failedTasks.add(downloadTask);
                    }
                }

                waitingTasks.clear();
                this.downloadStore.updateTasks(toPhotoInfos(needFailedTasks));
                notifyStateChange(needFailedTasks);
            }
        }

        // 并发数量不够,从waiting队列中取出
        while (downloadingTasks.size() < 2 && waitingTasks.size() > 0) {
            // If the network step just failed everything, waiting is empty and nothing starts. The
            // head is removed before the contains check, so a head that is already downloading is
            // simply dropped from the waiting list.
            DownloadTask downloadTask = waitingTasks.get(0);
            waitingTasks.remove(0);
            if (!downloadingTasks.contains(downloadTask)) {
                // The listener may return a replacement URL for this key. When it returns an empty
                // value, null is passed to setDownloadUrl.
                String tryAccelerateUrl = observer.resolveMessage(
                        downloadTask.getPhotoInfo().key);
                if (!TextUtils.isEmpty(tryAccelerateUrl)) {
                    Logger.log(logTag,
                            "ACCTEST: onGetAccelerateUrl tryAccelerateUrl :"
                                    + downloadTask.getPhotoInfo().downloadUrl + " -> "
                                    + tryAccelerateUrl);
                    downloadTask.setDownloadUrl(tryAccelerateUrl);
                } else {
                    Logger.log(logTag, "ACCTEST: onGetAccelerateUrl tryAccelerateUrl : null");
                    downloadTask.setDownloadUrl(null);
                }

                // fileSize is stamped with the current time in milliseconds when the task starts.
                downloadTask.getPhotoInfo().fileSize = System.currentTimeMillis();
                // The task is listed as downloading and given state 1 before it goes to the
                // executor. A callback from its thread, which has to wait for the lock, then finds
                // it listed and running.
                downloadingTasks.add(downloadTask);
                downloadTask.setState(1);
                downloadTask.resume();
                executor.execute(downloadTask);
                // Reported one task at a time. notifyStateChange maps state 1 to onAdded.
                notifySingleTaskState(downloadTask);
            }
        }
    }

    /**
     * 通知状态变化
     *
     * @param tasks 下载任务
     */
    private void notifySingleTaskState(DownloadTask tasks) {
        // Wraps one task so it goes through the same dispatch as a batch.
        ArrayList<DownloadTask> downloadTasks = new ArrayList<>(1);
        downloadTasks.add(tasks);
        notifyStateChange(downloadTasks);
    }

    /**
     * 通知状态变化
     *
     * @param downloadTasks 下载任务
     */
    private void notifyStateChange(List<DownloadTask> downloadTasks) {
        // The whole batch goes to one callback chosen from the first task's getState(): 1 goes to
        // onAdded, 2 to onResumed, 4 to onStarted, 3 to onCanceled and 0 to onFailed. Any other
        // state, a null listener or an empty list reports nothing.
        if (observer != null && downloadTasks != null && downloadTasks.size() > 0) {
            int downloadState = downloadTasks.get(0).getState();
            Logger.log(logTag, "notifyTaskStateChange downloadState = " + downloadState);
            if (downloadState == 1) {
                observer.onAdded(toPhotoInfos(downloadTasks));
            } else if (downloadState == 2) {
                observer.onResumed(toPhotoInfos(downloadTasks));
            } else if (downloadState == 4) {
                observer.onStarted(toPhotoInfos(downloadTasks));
            } else if (downloadState == 3) {
                observer.onCanceled(toPhotoInfos(downloadTasks));
            } else if (downloadState == 0) {
                observer.onFailed(toPhotoInfos(downloadTasks));
            }
        }
    }

    public List<DownloadPhotoInfo> getAllTasks() {
        // Snapshot in the order downloading, waiting, finished, paused, failed. The list is new,
        // but it holds the info objects that getPhotoInfo() returns.
        synchronized (lock) {
            List<DownloadPhotoInfo> allTask = new ArrayList<>(toPhotoInfos(downloadingTasks));
            allTask.addAll(toPhotoInfos(waitingTasks));
            allTask.addAll(toPhotoInfos(finishedTasks));
            allTask.addAll(toPhotoInfos(pausedTasks));
            allTask.addAll(toPhotoInfos(failedTasks));
            return allTask;
        }
    }

    /**
     * Sums the five list sizes without taking the lock, so a count read while another thread
     * changes the lists can be off.
     */
    public int getTaskCount() {
        int sum = 0;

        if (downloadingTasks != null) {
            sum += downloadingTasks.size();
        }

        if (waitingTasks != null) {
            sum += waitingTasks.size();
        }

        if (finishedTasks != null) {
            sum += finishedTasks.size();
        }

        if (pausedTasks != null) {
            sum += pausedTasks.size();
        }

        if (failedTasks != null) {
            sum += failedTasks.size();
        }

        return sum;
    }

    /**
     * Caller holds the lock. Unlike copyWaitingInfos, this does not take it.
     */
    private List<DownloadPhotoInfo> getDownloadingInfos() {
        return new ArrayList<>(toPhotoInfos(downloadingTasks));
    }

    /**
     * Takes the lock itself, so the public getWaitingTasks gets a consistent snapshot. Callers
     * that already hold the lock can use it too, because Java monitors are re-entrant.
     */
    private List<DownloadPhotoInfo> copyWaitingInfos() {
        synchronized (lock) {
            return new ArrayList<>(toPhotoInfos(waitingTasks));
        }
    }

    public List<DownloadPhotoInfo> getWaitingTasks() {
        return copyWaitingInfos();
    }

    /**
     * Caller holds the lock; only called from resumeFailedAndPausedTasks.
     */
    private List<DownloadPhotoInfo> getPausedInfos() {
        return new ArrayList<>(toPhotoInfos(pausedTasks));
    }

    /**
     * Caller holds the lock; only called from removeFinishedTasks.
     */
    private List<DownloadPhotoInfo> getFinishedInfos() {
        return new ArrayList<>(toPhotoInfos(finishedTasks));
    }

    /**
     * Caller holds the lock; called from the pause and resume entry points.
     */
    private List<DownloadPhotoInfo> getFailedInfos() {
        return new ArrayList<>(toPhotoInfos(failedTasks));
    }

    /**
     * Never returns null: null or empty input gives an empty list.
     */
    private List<DownloadPhotoInfo> toPhotoInfos(List<DownloadTask> downloadTasks) {
        List<DownloadPhotoInfo> downloadPhotoInfos = new ArrayList<>();
        if (downloadTasks != null && downloadTasks.size() > 0) {
            for (DownloadTask downloadTask : downloadTasks) {
                downloadPhotoInfos.add(downloadTask.getPhotoInfo());
            }
        }
        return downloadPhotoInfos;
    }

    /**
     * Keyed by DownloadPhotoInfo, so a caller-supplied info finds its task only through that
     * class's equals and hashCode. If two tasks have equal infos, the later one in the list wins.
     */
    private Map<DownloadPhotoInfo, DownloadTask> buildTaskMap(List<DownloadTask> downloadTasks) {
        Map<DownloadPhotoInfo, DownloadTask> downloadTaskMap = new HashMap<>();
        for (DownloadTask downloadTask : downloadTasks) {
            downloadTaskMap.put(downloadTask.getPhotoInfo(), downloadTask);
        }
        return downloadTaskMap;
    }

    /**
     * Covers the two active lists. On equal keys the waiting task overwrites the downloading one.
     * pauseTasks uses it to find what can be paused.
     */
    private Map<DownloadPhotoInfo, DownloadTask> buildDownloadingMap() {
        Map<DownloadPhotoInfo, DownloadTask> downloadingTask = new HashMap<>();
        for (DownloadTask downloadTask : downloadingTasks) {
            downloadingTask.put(downloadTask.getPhotoInfo(), downloadTask);
        }
        for (DownloadTask downloadTask : waitingTasks) {
            downloadingTask.put(downloadTask.getPhotoInfo(), downloadTask);
        }
        return downloadingTask;
    }

    private Map<DownloadPhotoInfo, DownloadTask> buildAllTaskMap() {
        // Lists are added in the order downloading, waiting, finished, paused, failed, so on equal
        // keys the later list wins.
        Map<DownloadPhotoInfo, DownloadTask> allDownloadTask = new HashMap<>();
        for (DownloadTask downloadTask : downloadingTasks) {
            allDownloadTask.put(downloadTask.getPhotoInfo(), downloadTask);
        }
        for (DownloadTask downloadTask : waitingTasks) {
            allDownloadTask.put(downloadTask.getPhotoInfo(), downloadTask);
        }
        for (DownloadTask downloadTask : finishedTasks) {
            allDownloadTask.put(downloadTask.getPhotoInfo(), downloadTask);
        }
        for (DownloadTask downloadTask : pausedTasks) {
            allDownloadTask.put(downloadTask.getPhotoInfo(), downloadTask);
        }
        for (DownloadTask downloadTask : failedTasks) {
            allDownloadTask.put(downloadTask.getPhotoInfo(), downloadTask);
        }
        return allDownloadTask;
    }

    /**
     * 删除任务(单个任务,全部任务或备份完成的任务)
     *
     * @param downloadPhotoInfos 下载的任务信息
     */
    public void removeTasks(List<DownloadPhotoInfo> downloadPhotoInfos) {
        // Infos with no matching task are ignored. Each found task leaves its list, is deleted
        // from the store and reported through onCompleted. scheduleTasks can then start a waiting
        // task in any freed slot. Example: removing one of two downloading tasks while three are
        // waiting starts the oldest waiting task.
        if (downloadPhotoInfos != null && downloadPhotoInfos.size() > 0) {
            synchronized (lock) {
                Map<DownloadPhotoInfo, DownloadTask> allDownloadTaskMap = buildAllTaskMap();
                ArrayList<DownloadTask> needRemoveTasks = new ArrayList<>();
                DownloadTask downloadTask;
                for (DownloadPhotoInfo downloadPhotoInfo : downloadPhotoInfos) {
                    downloadTask = allDownloadTaskMap.get(downloadPhotoInfo);
                    if (downloadTask != null) {
                        needRemoveTasks.add(downloadTask);
                    }
                }
                for (DownloadTask task : needRemoveTasks) {
                    // The && chain stops at the first list that actually held the task, checked in
                    // the order downloading, paused, waiting, failed, finished.
                    if (!downloadingTasks.remove(task) && !pausedTasks.remove(task) && !waitingTasks.remove(task) && !failedTasks.remove(task)) {
                        finishedTasks.remove(task);
                    }
                    // Only entries whose info state is not 2 get cancelAndDelete. State-2 entries
                    // are just dropped from the lists and the store.
                    if (task.getPhotoInfo().downloadState != 2) {
                        task.cancelAndDelete();
                    }
                }

                if (needRemoveTasks.size() > 0) {
                    List<DownloadPhotoInfo> downloadPhotoInfos1 = toPhotoInfos(needRemoveTasks);
                    downloadStore.deleteTasks(downloadPhotoInfos1);
                    if (observer != null) {
                        observer.onCompleted(downloadPhotoInfos1);
                    }
                    scheduleTasks();
                }
            }
        }
    }

    /**
     * 暂停所有下载/等待/失败任务
     */
    public void pauseAllTasks() {
        // Gathers infos from the downloading, waiting and failed lists and hands them to
        // pauseTasks, which decides per info what it can pause.
        synchronized (lock) {
            // 1 合并下载中和等待中的任务
            List<DownloadPhotoInfo> downloadings = getDownloadingInfos();
            List<DownloadPhotoInfo> waitings = copyWaitingInfos();
            downloadings.addAll(waitings);
            // 2 合并失败的任务
            List<DownloadPhotoInfo> faileds = getFailedInfos();
            downloadings.addAll(faileds);
            // 3 暂停
            if (downloadings.size() > 0) {
                pauseTasks(downloadings);
            }
        }
    }

    /**
     * 删除全部未完成的任务
     */
    public void removeAllTasks() {
        // Finished tasks are kept. The other four lists are emptied first, and then each task is
        // cancelled with cancel() rather than cancelAndDelete(). The tasks are deleted from the
        // store and reported with onCompleted. No scheduling follows, since nothing is left
        // waiting.
        synchronized (lock) {
            ArrayList<DownloadTask> allPhotoTasks = new ArrayList<>();
            allPhotoTasks.addAll(downloadingTasks);
            allPhotoTasks.addAll(waitingTasks);
            allPhotoTasks.addAll(failedTasks);
            allPhotoTasks.addAll(pausedTasks);

            waitingTasks.clear();
            downloadingTasks.clear();
            failedTasks.clear();
            pausedTasks.clear();
            if (allPhotoTasks.size() > 0) {
                for (DownloadTask task : allPhotoTasks) {
                    task.cancel();
                }

                List<DownloadPhotoInfo> downloadPhotoInfos = toPhotoInfos(allPhotoTasks);
                downloadStore.deleteTasks(downloadPhotoInfos);
                if (observer != null) {
                    observer.onCompleted(downloadPhotoInfos);
                }
            }
        }
    }

    /**
     * 删除完成的任务
     */
    public void removeFinishedTasks() {
        // Passes a copy of the finished infos to removeTasks, which takes the same lock again;
        // that is allowed because monitors are re-entrant.
        synchronized (lock) {
            List<DownloadPhotoInfo> finishTasks = this.getFinishedInfos();
            if (finishTasks.size() > 0) {
                removeTasks(finishTasks);
            }
        }
    }

    /**
     * 恢复所有异常的任务 包括失败任务/暂停任务
     */
    public void resumeFailedAndPausedTasks() {
        // Failed infos come first, then paused. resumeTasks decides whether they are requeued or,
        // on a Wi-Fi-only mobile connection, whether everything is failed instead.
        synchronized (lock) {
            List<DownloadPhotoInfo> failedInfos = this.getFailedInfos();
            List<DownloadPhotoInfo> pausedInfos = this.getPausedInfos();
            failedInfos.addAll(pausedInfos);
            resumeTasks(failedInfos);
        }
    }

    /**
     * 恢复所有失败的任务
     */
    public void resumeFailedTasks() {
        synchronized (lock) {
            // Failed tasks only; paused tasks stay paused.
            List<DownloadPhotoInfo> downloadings = this.getFailedInfos();
            resumeTasks(downloadings);
        }
    }

    /**
     * 将所有下载中/等待/失败的任务置为失败并停止
     */
    public void failAllTasks(int errCode) {
        synchronized (lock) {
            // Locked entry to failTasks for outside callers.
            failTasks(errCode);
        }
    }

    /**
     * 暂停下载中的任务，写入文件
     * 外部调用的下载中暂停的处理
     * 需要过滤出真正需要暂停的任务，暂停下载中的任务，写入文件
     *
     * @param downloadPhotoInfos 下载的任务信息
     */
    public void pauseTasks(List<DownloadPhotoInfo> downloadPhotoInfos) {
        // Only infos that match a downloading or waiting task are paused; the rest are logged and
        // skipped. Each matched task gets state 3, is cancelled and moved from the active lists to
        // paused.
        if (downloadPhotoInfos != null && downloadPhotoInfos.size() > 0) {
            synchronized (lock) {
                Map<DownloadPhotoInfo, DownloadTask> downloadingTaskMap = buildDownloadingMap();
                ArrayList<DownloadTask> needPauseTasks = new ArrayList<>();
                DownloadTask downloadTask;
                for (DownloadPhotoInfo downloadPhotoInfo : downloadPhotoInfos) {
                    downloadTask = downloadingTaskMap.get(downloadPhotoInfo);
                    if (downloadTask != null) {
                        needPauseTasks.add(downloadTask);
                    } else {
                        LogUtil.logFormat(logTag,
                                "pauseTasks photo not exist, path = %s",
                                downloadPhotoInfo.photoId);
                    }
                }
                for (DownloadTask task : needPauseTasks) {
                    task.setState(3);
                    task.cancel();
                    waitingTasks.remove(task);
                    downloadingTasks.remove(task);
                    pausedTasks.add(task);
                }

                if (needPauseTasks.size() > 0) {
                    // Stored first. scheduleTasks then refills the freed slots and may report
                    // newly started tasks before this batch is reported.
                    downloadStore.updateTasks(toPhotoInfos(needPauseTasks));
                    scheduleTasks();
                    notifyStateChange(needPauseTasks);
                }
            }
        }
    }

    /**
     * True while the constructor's loadTasks or a startTasks call runs. The flag is set and
     * cleared inside their locked blocks.
     */
    public boolean isInitializing() {
        return this.initializing.get();
    }

    /**
     * 外部调用的下载,如果已经在下载或等待则不执行
     * 需要过滤出真正需要下载的任务，加入等待下载的任务
     *
     * @param photos 下载的任务信息
     */
    public void startTasks(List<DownloadPhotoInfo> photos) {
        // Each photo falls into one of four cases. One already downloading or waiting is skipped
        // with a log. One that is paused or failed is requeued as its existing task. A new one
        // with a download URL becomes a new task. A new one without a URL is ignored without a
        // log. New tasks are inserted into the store and requeued ones are updated; then waiting
        // is re-sorted and scheduleTasks starts what it can.
        if (photos != null && photos.size() > 0) {
            synchronized (lock) {
                initializing.set(true);
                // downloading
                Map<DownloadPhotoInfo, DownloadTask> downloadingTaskMap = buildTaskMap(this.downloadingTasks);
                // waiting
                Map<DownloadPhotoInfo, DownloadTask> waitingTaskMap = buildTaskMap(waitingTasks);
                // paused
                Map<DownloadPhotoInfo, DownloadTask> pauseTaskMap = buildTaskMap(pausedTasks);
                // failed
                Map<DownloadPhotoInfo, DownloadTask> failedTaskMap = buildTaskMap(failedTasks);

                ArrayList<DownloadTask> needDownloadTasks = new ArrayList<>();
                ArrayList<DownloadTask> needResumeTasks = new ArrayList<>();
                for (DownloadPhotoInfo photo : photos) {
                    if (downloadingTaskMap.get(photo) != null || waitingTaskMap.get(photo) != null) {
                        LogUtil.logFormat(logTag,
                                "startTask photo exist downloading, path = %s", photo.photoId);
                    } else {
                        DownloadTask downloadTask = pauseTaskMap.get(photo);
                        if (downloadTask != null) {
                            // A paused or failed entry is requeued as the existing queued task,
                            // not as a new task object.
                            needResumeTasks.add(downloadTask);
                        } else {
                            DownloadTask downloadTask1 = failedTaskMap.get(photo);
                            if (downloadTask1 != null) {
                                needResumeTasks.add(downloadTask1);
                            } else {
                                if (!TextUtils.isEmpty(photo.downloadUrl)) {
                                    // The counter is capped so it cannot wrap. It is never reset
                                    // after construction.
                                    if (createTimeSeq < Long.MAX_VALUE) {
                                        createTimeSeq++;
                                    }
                                    Logger.log(logTag,
                                            "mTaskCreateTime:" + photo.createTime);
                                    // Adding the counter to the clock gives photos handled in the
                                    // same millisecond distinct, rising times. Example: two photos
                                    // at 1000 ms with the counter starting at 0 get 1001 and 1002,
                                    // so TaskComparator keeps them in arrival order.
                                    photo.createTime = System.currentTimeMillis() + createTimeSeq;
                                    photo.downloadState = 0;
                                    needDownloadTasks.add(createTask(photo));
                                    // Reports a feature event for each newly created task.
                                    FeatureUploadManager.report(80234);
                                }
                            }
                        }
                    }
                }

                if (needDownloadTasks.size() > 0) {
                    for (DownloadTask task : needDownloadTasks) {
                        DownloadPhotoInfo p = task.getPhotoInfo();
                        // An empty extension or HEIC, in any case, becomes jpg, so IMG.heic is
                        // saved as IMG.jpg.
                        String ext = FileUtils.getFileExtension(p.fileName);
                        if (TextUtils.isEmpty(ext)) {
                            ext = "jpg";
                        } else if (ext.equalsIgnoreCase("heic")) {
                            ext = "jpg";
                        }
                        // If building the path throws, the exception is swallowed, photoId keeps
                        // its earlier value and the task is still queued.
                        try {
                            //保存文件路径
                            String savePath = StoragePaths.getDownloadDir() + File.separator
                                    + FileUtils.getFileNameWithoutExtension(p.fileName) + "." + ext;
                            // On a clash, a counter goes before the extension until a free name
                            // turns up. Example: with IMG.jpg taken, IMG(1).jpg is tried, then
                            // IMG(2).jpg, and so on, with no upper bound. lastIndexOf finds the
                            // dot appended above.
                            if (!isPathFree(savePath)) {
                                for (int i = 1; ; i++) {
                                    String tmpPath = savePath.substring(0, savePath.lastIndexOf("."))
                                            + "("
                                            + i
                                            + ")."
                                            + FileUtils.getFileExtension(savePath);
                                    if (isPathFree(tmpPath)) {
                                        savePath = tmpPath;
                                        break;
                                    }
                                }
                            }
                            // photoId holds the save path; isPathFree compares against it.
                            p.photoId = savePath;
                        } catch (Exception e) {
                        }
                        // Added inside the loop so that isPathFree sees this task's path when the
                        // next new task in the same batch picks its name.
                        waitingTasks.add(task);
                    }
                    // New entries are inserted. Requeued ones below already exist in the store and
                    // are updated.
                    this.downloadStore.insertTasks(toPhotoInfos(needDownloadTasks));
                    notifyStateChange(needDownloadTasks);
                }

                if (needResumeTasks.size() > 0) {
                    for (DownloadTask task : needResumeTasks) {
                        failedTasks.remove(task);
                        pausedTasks.remove(task);
                        // Requeued tasks keep their original createTime, so after the sort they
                        // run ahead of tasks created in this call.
                        task.setState(0);
                        waitingTasks.add(task);
                    }
                    this.downloadStore.updateTasks(toPhotoInfos(needResumeTasks));
                    notifyStateChange(needResumeTasks);
                }

                if (waitingTasks.size() > 0) {
                    // The whole list is re-sorted because new and requeued tasks were appended at
                    // its end.
                    Collections.sort(waitingTasks, new TaskComparator());
                }
                scheduleTasks();
                // Cleared only after scheduling has run.
                initializing.set(false);
            }
        }
    }

    /**
     * 外部调用的继续下载,只恢复暂停和失败的任务
     *
     * @param downloadPhotoInfos 继续下载的任务信息
     */
    public void resumeTasks(List<DownloadPhotoInfo> downloadPhotoInfos) {
        // Only paused and failed tasks can be resumed. If a task sits in both lists, the failed
        // entry wins in the map. Infos with no match are logged and skipped.
        if (downloadPhotoInfos != null && downloadPhotoInfos.size() > 0) {
            synchronized (lock) {

                Map<DownloadPhotoInfo, DownloadTask> pausedAndFailedTaskMap = new HashMap<>();
                for (DownloadTask downloadTask : pausedTasks) {
                    pausedAndFailedTaskMap.put(downloadTask.getPhotoInfo(), downloadTask);
                }
                for (DownloadTask downloadTask : failedTasks) {
                    pausedAndFailedTaskMap.put(downloadTask.getPhotoInfo(), downloadTask);
                }
                Map<DownloadPhotoInfo, DownloadTask> allDownloadingTaskMap = new HashMap<>();
                for (DownloadTask downloadTask : waitingTasks) {
                    allDownloadingTaskMap.put(downloadTask.getPhotoInfo(), downloadTask);
                }
                for (DownloadTask downloadTask : downloadingTasks) {
                    allDownloadingTaskMap.put(downloadTask.getPhotoInfo(), downloadTask);
                }

                ArrayList<DownloadTask> needResumeTasks = new ArrayList<>();
                DownloadTask downloadTask;
                for (DownloadPhotoInfo downloadPhotoInfo : downloadPhotoInfos) {
                    downloadTask = pausedAndFailedTaskMap.get(downloadPhotoInfo);
                    if (downloadTask != null) {
                        needResumeTasks.add(downloadTask);
                    } else {
                        LogUtil.logFormat(logTag, "resumeTasks photo not exist, path = %s", downloadPhotoInfo.photoId);
                    }
                }

                if ((needResumeTasks != null) && (needResumeTasks.size() > 0)) {
                    boolean isOnlyWifi = AppConfig.getBoolean(context, "T_O_W_B_NAME", true);
                    // There is no check for ordinal 0 here. With no network the tasks are still
                    // requeued, and scheduleTasks then moves the whole waiting list to failed.
                    int netType = NetworkUtils.getNetType(context).ordinal();
                    if (needResumeTasks.size() > 0) {
                        // With Wi-Fi-only on and ordinal 2, nothing is requeued:
                        // failAllTasks(20002) fails every downloading, waiting and failed task,
                        // and any requested paused tasks stay paused.
                        if (isOnlyWifi && netType == 2) {
                            failAllTasks(20002);
                        } else {
                            for (DownloadTask task : needResumeTasks) {
                                task.setState(0);
                                pausedTasks.remove(task);
                                failedTasks.remove(task);
                                Logger.log("FileCallBack", "3: mWaitingTasks.add filename:" + task.getPhotoInfo().fileName + " state:" + task.getPhotoInfo().downloadState);
                                waitingTasks.add(task);
                            }

                            if (waitingTasks.size() > 0) {
                                Collections.sort(waitingTasks, new TaskComparator());
                            }

                            if (needResumeTasks.size() > 0) {
                                // Stored and reported before scheduleTasks runs, so listeners see
                                // the requeue before any start callbacks.
                                downloadStore.updateTasks(toPhotoInfos(needResumeTasks));
                                notifyStateChange(needResumeTasks);
                                scheduleTasks();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * A path is free only when no file exists there and no waiting, downloading, paused or failed
     * task already uses it as photoId. Finished tasks are not scanned, so their paths count as
     * taken only through the file check. Reads the lists without locking; startTasks calls it
     * while holding the lock.
     */
    public boolean isPathFree(String savePath) {
        File file = new File(savePath);
        if (file.exists()) {
            return false;
        }

        for (DownloadTask t : this.waitingTasks) {
            if (t.getPhotoInfo().photoId.equals(savePath)) {
                return false;
            }

        }

        for (DownloadTask t : this.downloadingTasks) {
            if (t.getPhotoInfo().photoId.equals(savePath)) {
                return false;
            }

        }

        // 任务中不包含
        for (DownloadTask task : this.pausedTasks) {
            if (task.getPhotoInfo().photoId.equals(savePath)) {
                return false;
            }

        }

        for (DownloadTask task : this.failedTasks) {
            if (task.getPhotoInfo().photoId.equals(savePath)) {
                return false;
            }

        }

        return true;
    }

    /**
     * Orders tasks by createTime, oldest first. Serializable so it can travel with serialized
     * state.
     */
    public static class TaskComparator implements Serializable, Comparator<DownloadTask> {

        @Override
        public int compare(DownloadTask lhs, DownloadTask rhs) {
            // Example: lhs 1001 and rhs 1002 give ret 1, hence -1, so the older lhs sorts first.
            // Equal times compare as 0.
            long ret = rhs.getPhotoInfo().createTime - lhs.getPhotoInfo().createTime;

            return ret > 0 ? -1 : (ret < 0 ? 1 : 0);
        }
    }

    /**
     * 照片下载任务状态监听器
     */
    private class TaskStateListener implements TransmitDownloadListener {

        /**
         * Each callback takes the shared lock and does nothing when isCancelled() is true. Here
         * the info is marked complete before scheduleTasks, so the sweep there can move the task
         * out of downloading and start the next one. The entry is stored and reported afterwards.
         */
        @Override
        public void onSuccess(DownloadTask downloadTask) {
            synchronized (lock) {
                if (!downloadTask.isCancelled()) {
                    DownloadPhotoInfo p = downloadTask.getPhotoInfo();
                    // 成功覆盖错误码
                    p.errorCode = 20000;
                    // 更新为完成状态
                    p.downloadState = 2;
                    // 已下载大小置为总大小
                    p.downloadedSize = p.totalSize;
                    // 记录完成时间
                    p.modifyTime = System.currentTimeMillis();

                    Logger.log(logTag,
                            "onTaskFinish path = " + downloadTask.getPhotoInfo().photoId);
                    scheduleTasks();
                    List<DownloadPhotoInfo> downloadPhotoInfos = new ArrayList<>(1);
                    downloadPhotoInfos.add(downloadTask.getPhotoInfo());
                    downloadStore.updateTasks(downloadPhotoInfos);
                    notifySingleTaskState(downloadTask);
                }
            }
        }

        /**
         * Each progress call writes the entry to the store, so the stored sizes follow the
         * transfer. While the task's state is 1, the single-entry list is forwarded through the
         * listener's onPaused.
         */
        @Override
        public void onProgress(DownloadTask downloadTask, long current, long total) {
            synchronized (lock) {
                if (!downloadTask.isCancelled()) {
                    DownloadPhotoInfo p = downloadTask.getPhotoInfo();
                    p.downloadedSize = current;
                    p.totalSize = total;

                    Logger.log(logTag,
                            "onTaskProgress path = " + downloadTask.getPhotoInfo().photoId);

                    List<DownloadPhotoInfo> downloadPhotoInfos = new ArrayList<>(1);
                    downloadPhotoInfos.add(downloadTask.getPhotoInfo());
                    downloadStore.updateTasks(downloadPhotoInfos);

                    if (downloadTask.getState() == 1) {
                        if (observer != null) {
                            observer.onPaused(downloadPhotoInfos);
                        }
                    }

                }
            }
        }

        /**
         * Error codes 20001 and 20003 go through failTasks, which also covers this task because it
         * is still in downloading. Any other code stores and reports the failure for this task
         * alone. scheduleTasks then sweeps it out and starts the next waiting task.
         */
        @Override
        public void onError(DownloadTask downloadTask, int errorCode) {
            synchronized (lock) {
                if (!downloadTask.isCancelled()) {
                    DownloadPhotoInfo p = downloadTask.getPhotoInfo();
                    p.downloadState = 4;
                    p.errorCode = errorCode;

                    Logger.log(logTag, "onTaskError path = " + p.photoId);

                    // 这两种错误码下所有未完成的任务都置为失败
                    if (errorCode == 20001
                            || errorCode == 20003) {
                        failTasks(errorCode);
                    }
                    // 其他错误只影响当前任务
                    else {
                        List<DownloadPhotoInfo> downloadPhotoInfos = new ArrayList<>(1);
                        downloadPhotoInfos.add(p);
                        downloadStore.updateTasks(downloadPhotoInfos);
                        notifySingleTaskState(downloadTask);
                        scheduleTasks();
                    }
                }
            }
        }
    }
}
