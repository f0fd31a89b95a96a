/*
 * Keeps a queue of photo downloads for one account, stores each task's state in a per-account
 * database, and runs at most two downloads at once on a two-thread pool. Tasks are kept in five
 * lists: running, waiting, paused, finished and failed. Public calls and the download callbacks
 * all take the same lock, change the lists and the stored state, then call scheduleTasks.
 * scheduleTasks clears finished and failed work out of the running list, fails the waiting queue
 * when the network or account settings forbid downloading, and starts waiting tasks oldest first.
 * Changes reach the batch listener in groups, and the constructor requeues saved tasks that were
 * waiting, running or failed.
 */
package com.tencent.gallerymanager.transmitcore.download;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.glide.SignRetryInterceptor;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.transmitcore.database.DownloadDatabase;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.NetworkUtils;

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

/**
 * 下载任务管理器，最多同时执行两个下载任务。
 * <p>
 * 任务状态：0 等待，1 下载中，2 已完成，3 暂停，4 失败。
 */
public class DownloadManager {

    private static final String TAG = "d";
    /**
     * The five task lists are created in loadTasks and changed only while holding lock;
     * getTaskCount and isPathAvailable read them without taking the lock themselves.
     */
    private List<DownloadTask> runningTasks;
    private List<DownloadTask> waitingTasks;
    private List<DownloadTask> pausedTasks;
    private List<DownloadTask> finishedTasks;
    private List<DownloadTask> failedTasks;
    /**
     * One callback is shared by every task this manager creates; the field initializer sets it, so
     * it exists before the constructor calls loadTasks.
     */
    private TaskCallback taskCallback = new TaskCallback();
    /**
     * Guards the task lists and every state change. Java monitors are reentrant, so pauseAll,
     * resumeAll and the other wrappers can call methods that lock again.
     */
    private final Object lock;
    private com.tencent.gallerymanager.transmitcore.database.DownloadDatabase taskDatabase;
    private com.tencent.gallerymanager.transmitcore.download.DownloadBatchListener listener;
    private ExecutorService executor;
    /**
     * Starts true, so callers that check before loadTasks ends see loading. loadTasks and
     * startTasks set it to true while they run and back to false when they finish.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(true);
    private Context appContext;
    private String accountId;

    /**
     * Added to the current time when startTasks stamps a new task's createTime, so tasks created
     * within the same millisecond still get distinct, increasing values.
     */
    private long createTimeSeq;
    /**
     * One client is shared by all tasks, so connections and the signing interceptor are reused
     * across downloads.
     */
    private OkHttpClient httpClient;

    /**
     * Receives results from each DownloadTask. Every handler takes lock and ignores tasks already
     * cancelled, so a task that was paused, removed or stopped while its download was still
     * reporting keeps the state it was given.
     */
    private class TaskCallback implements TransmitDownloadListener {

        @Override
        public void onError(DownloadTask task, int error) {
            synchronized (lock) {
                if (!task.isCancelled()) {
                    DownloadPhotoInfo photoInfo = task.getPhotoInfo();
                    // downloadState holds the task state (4 = failed here) and errorCode holds the
                    // numeric error. The success path stores 20000 in errorCode the same way.
                    photoInfo.downloadState = 4;
                    photoInfo.errorCode = error;
                    String str = TAG;
                    String msg = "onTaskError path = " + photoInfo.photoId;

                    // The failing task is still in runningTasks, so stopAllWithError also marks it
                    // failed with this code and moves it to failedTasks. The else branch instead
                    // stores only this task and leaves moving it to scheduleTasks.
                    if (error == 20001 || error == 20003) {
                        // 这两个错误码会停止所有任务
                        stopAllWithError(error);
                    } else {
                        List<DownloadPhotoInfo> failedList = new ArrayList<>(1);
                        failedList.add(photoInfo);
                        if (taskDatabase != null) {
                            taskDatabase.updateTasks(failedList);
                        }
                        notifyTask(task);
                        // scheduleTasks moves tasks whose state reads 4 out of runningTasks into
                        // failedTasks, then fills the freed slot from the waiting queue.
                        scheduleTasks();
                    }
                }
            }
        }

        @Override
        public void onProgress(DownloadTask task, long progress, long total) {
            synchronized (lock) {
                if (!task.isCancelled()) {
                    DownloadPhotoInfo photoInfo = task.getPhotoInfo();
                    photoInfo.downloadedSize = progress;
                    photoInfo.totalSize = total;
                    String str = TAG;
                    String msg = "onTaskProgress path = " + task.getPhotoInfo().photoId;

                    // Every progress event is written to the database, so stored byte counts stay
                    // current even when the listener is not told.
                    List<DownloadPhotoInfo> list = new ArrayList<>(1);
                    list.add(task.getPhotoInfo());
                    if (taskDatabase != null) {
                        taskDatabase.updateTasks(list);
                    }

                    // The task decides when a progress notice is due; when one is, the notice goes
                    // out through onPaused with a one-item list.
                    if (task.shouldNotifyProgress()) {
                        if (listener != null) {
                            listener.onPaused(list);
                        }
                    }
                }
            }
        }

        @Override
        public void onSuccess(DownloadTask downloadTask) {
            synchronized (lock) {
                if (!downloadTask.isCancelled()) {
                    DownloadPhotoInfo photoInfo = downloadTask.getPhotoInfo();
                    // 20000 marks success in errorCode. downloadedSize is set to totalSize so
                    // stored progress reads complete even if the last progress event was smaller.
                    photoInfo.errorCode = 20000;
                    photoInfo.downloadState = 2;
                    photoInfo.downloadedSize = photoInfo.totalSize;
                    photoInfo.modifyTime = System.currentTimeMillis();
                    String str = TAG;
                    String msg = "onTaskFinish path = " + downloadTask.getPhotoInfo().photoId;

                    // Scheduling runs before the database write, so the next waiting download
                    // starts at once. If this task's state reads 2, it leaves runningTasks for
                    // finishedTasks here.
                    scheduleTasks();
                    List<DownloadPhotoInfo> finishedList = new ArrayList<>(1);
                    finishedList.add(downloadTask.getPhotoInfo());
                    if (taskDatabase != null) {
                        taskDatabase.updateTasks(finishedList);
                    }
                    notifyTask(downloadTask);
                }
            }
        }
    }

    /**
     * Every field must be assigned before loadTasks, because loadTasks creates tasks with
     * appContext, taskCallback and httpClient and may submit them to executor. The pool of two
     * threads matches the cap of two running tasks in scheduleTasks.
     */
    public DownloadManager(Context context, com.tencent.gallerymanager.transmitcore.download.DownloadBatchListener downloadBatchListener, String accountId) {
        this.listener = downloadBatchListener;
        this.taskDatabase = DownloadDatabase.getInstance(context.getApplicationContext(), accountId);
        this.lock = new Object();
        this.appContext = context.getApplicationContext();
        this.executor = Executors.newFixedThreadPool(2);
        this.createTimeSeq = 0;
        this.accountId = accountId;
        // 创建复用的 OkHttpClient
        this.httpClient = new OkHttpClient.Builder().readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).connectTimeout(15000, TimeUnit.MILLISECONDS).addInterceptor(new SignRetryInterceptor()).build();
        loadTasks();
    }

    /**
     * Wraps one task in a list so that single changes go through the same listener dispatch as
     * batches.
     */
    private void notifyTask(DownloadTask downloadTask) {
        List<DownloadTask> list = new ArrayList<>(1);
        list.add(downloadTask);
        notifyTasks(list);
    }

    /**
     * Picks one listener method from the first task's state and passes every task's info to it, so
     * a list should hold tasks of one state. State 1 goes to onAdded, 2 to onResumed, 4 to
     * onStarted, 3 to onCanceled and 0 to onFailed. Any other state, a null listener or an empty
     * list sends nothing.
     */
    private void notifyTasks(List<DownloadTask> downloadTasks) {
        if (this.listener != null && downloadTasks != null && downloadTasks.size() > 0) {
            int i = downloadTasks.get(0).getState();
            String str = "notifyTaskStateChange downloadState = " + i;
            if (i == 1) {
                this.listener.onAdded(toInfoList(downloadTasks));
            } else if (i == 2) {
                this.listener.onResumed(toInfoList(downloadTasks));
            } else if (i == 4) {
                this.listener.onStarted(toInfoList(downloadTasks));
            } else if (i == 3) {
                this.listener.onCanceled(toInfoList(downloadTasks));
            } else if (i == 0) {
                this.listener.onFailed(toInfoList(downloadTasks));
            }
        }
    }

    /**
     * Fails every running, waiting and already-failed task with the given code; paused and
     * finished tasks are left alone. Tasks already in failedTasks get the new code too, and the
     * contains check keeps them from being added twice. The loop runs over a copy, so failedTasks
     * can grow during it. The caller must hold lock.
     */
    private void stopAllWithError(int error) {
        List<DownloadTask> tasks = new ArrayList<>();
        tasks.addAll(this.runningTasks);
        tasks.addAll(this.waitingTasks);
        tasks.addAll(this.failedTasks);
        for (DownloadTask task : tasks) {
            task.setState(4);
            task.getPhotoInfo().errorCode = error;
            task.cancel();
            if (!this.failedTasks.contains(task)) {
                this.failedTasks.add(task);
            }
        }
        // Running and waiting are emptied so that no later scheduleTasks restarts these tasks
        // until they are resumed.
        this.waitingTasks.clear();
        this.runningTasks.clear();
        if (tasks.size() > 0) {
            if (taskDatabase != null) {
                taskDatabase.updateTasks(toInfoList(tasks));
            }
            // Every task here was just given state 4, which notifyTasks maps to onStarted.
            notifyTasks(tasks);
        }
    }

    /**
     * 调度下载任务：整理正在下载的队列，检查网络和设置，再从等待队列启动任务。
     */
    private void scheduleTasks() {
        // 第一阶段：将已完成或失败的任务移出 runningTasks
        int i = 0;
        // The index advances only when nothing is removed, because remove shifts the next task
        // into slot i. For example, with [A finished, B running], A is removed, B moves to 0 and
        // is checked next.
        while (i < this.runningTasks.size()) {
            DownloadTask downloadTask = this.runningTasks.get(i);
            if (downloadTask.getState() == 2) {
                // 已完成的任务移到完成任务列表
                downloadTask.cancel();
                if (!this.finishedTasks.contains(downloadTask)) {
                    this.finishedTasks.add(downloadTask);
                }
                this.runningTasks.remove(downloadTask);
            } else if (downloadTask.getState() == 4) {
                // 失败的任务移到失败任务列表
                downloadTask.cancel();
                if (!this.failedTasks.contains(downloadTask)) {
                    this.failedTasks.add(downloadTask);
                }
                this.runningTasks.remove(downloadTask);
            } else {
                i++;
            }
        }

        // 第二阶段：网络/设置检查，如果不满足条件则批量标记等待任务为失败
        if (this.waitingTasks.size() > 0) {
            List<DownloadTask> tempTasks = new ArrayList<>(this.waitingTasks);
            // The wifi-only setting defaults to true when unset. On mobile data the queue
            // therefore fails unless the setting is off, and with no network it fails regardless
            // of the setting.
            boolean requireWifi = AppConfig.getBoolean(appContext, "T_O_W_B_NAME", true);
            NetworkUtils.NetworkType2 netType2 = NetworkUtils.getNetType(appContext);
            if (netType2 == NetworkUtils.NetworkType2.NONE
                    || (requireWifi && netType2 == NetworkUtils.NetworkType2.MOBILE)) {
                // Each waiting task gets state 4 and code 20002 and is cancelled with deletion.
                // The whole batch then goes to the database and the listener in one call.
                for (DownloadTask task : tempTasks) {
                    task.setState(4);
                    task.getPhotoInfo().errorCode = 20002;
                    task.cancelAndDelete();
                    if (!this.failedTasks.contains(task)) {
                        this.failedTasks.add(task);
                    }
                }
                this.waitingTasks.clear();
                if (taskDatabase != null) {
                    taskDatabase.updateTasks(toInfoList(tempTasks));
                }
                notifyTasks(tempTasks);
            }
        }
        // A per-account flag read from AppConfig fails the remaining waiting tasks with code 1002
        // in the same way. It runs after the network check, so if that check already emptied the
        // queue, this block does nothing.
        if (this.waitingTasks.size() > 0 && !TextUtils.isEmpty(accountId) && AppConfig.getBoolean(appContext, "T_A_E_" + accountId, false)) {
            List<DownloadTask> tempTasks = new ArrayList<>(this.waitingTasks);
            for (DownloadTask task : tempTasks) {
                task.setState(4);
                task.getPhotoInfo().errorCode = 1002;
                task.cancelAndDelete();
                if (!this.failedTasks.contains(task)) {
                    this.failedTasks.add(task);
                }
            }
            this.waitingTasks.clear();
            if (taskDatabase != null) {
                taskDatabase.updateTasks(toInfoList(tempTasks));
            }
            notifyTasks(tempTasks);
        }

        // 第三阶段：最多同时下载两个任务，按顺序从等待队列取出并启动
        while (this.runningTasks.size() < 2 && this.waitingTasks.size() > 0) {
            // Tasks are taken from the head, which after sorting with CreateTimeComparator is the
            // oldest createTime.
            DownloadTask task = this.waitingTasks.get(0);
            this.waitingTasks.remove(0);
            // Skips a task that is already running, which would otherwise be submitted to the
            // executor a second time.
            if (!this.runningTasks.contains(task)) {
                String mediaKey = task.getPhotoInfo().key;
                // The listener may supply another URL for the media key. An empty or null answer
                // passes null to the task instead.
                String accelerateUrl = listener.resolveMessage(mediaKey);
                if (!TextUtils.isEmpty(accelerateUrl)) {
                    String str = "ACCTEST: onGetAccelerateUrl tryAccelerateUrl :" + task.getPhotoInfo().downloadUrl + " -> " + accelerateUrl;
                    task.setDownloadUrl(accelerateUrl);
                } else {
                    task.setDownloadUrl(null);
                }
                task.getPhotoInfo().fileSize = System.currentTimeMillis();
                this.runningTasks.add(task);
                // State 1 makes notifyTask report the start through onAdded.
                task.setState(1);
                task.resume();
                this.executor.execute(task);
                notifyTask(task);
            }
        }
    }

    private DownloadTask createTask(DownloadPhotoInfo taskinfo) {
        // Every task shares the one callback and the one HTTP client.
        DownloadTask neweTask = new DownloadTask(appContext, taskCallback, taskinfo, this.httpClient);
        return neweTask;
    }

    /**
     * Returns a new list of each task's info in list order. Null or empty input gives an empty
     * list, never null.
     */
    private List<DownloadPhotoInfo> toInfoList(List<DownloadTask> tempTasks) {
        List<DownloadPhotoInfo> result = new ArrayList<DownloadPhotoInfo>();
        if (tempTasks != null && tempTasks.size() > 0) {
            for (DownloadTask task : tempTasks) {
                result.add(task.getPhotoInfo());
            }
        }
        return result;
    }

    /**
     * Keys are task infos, so lookups depend on DownloadPhotoInfo's equals and hashCode. If two
     * lists hold equal infos, the later loop wins, and failedTasks is last.
     */
    private Map<DownloadPhotoInfo, DownloadTask> getAllTaskMap() {
        Map<DownloadPhotoInfo, DownloadTask> taskMap = new HashMap<DownloadPhotoInfo, DownloadTask>();
        for (DownloadTask task : this.runningTasks) {
            taskMap.put(task.getPhotoInfo(), task);
        }
        for (DownloadTask task : this.waitingTasks) {
            taskMap.put(task.getPhotoInfo(), task);
        }
        for (DownloadTask task : this.finishedTasks) {
            taskMap.put(task.getPhotoInfo(), task);
        }
        for (DownloadTask task : this.pausedTasks) {
            taskMap.put(task.getPhotoInfo(), task);
        }
        for (DownloadTask task : this.failedTasks) {
            taskMap.put(task.getPhotoInfo(), task);
        }
        return taskMap;
    }

    /**
     * Holds only running and waiting tasks, which are the only ones pauseTasks can pause.
     */
    private Map<DownloadPhotoInfo, DownloadTask> getActiveTaskMap() {
        Map<DownloadPhotoInfo, DownloadTask> taskMap = new HashMap<DownloadPhotoInfo, DownloadTask>();
        for (DownloadTask task : this.runningTasks) {
            taskMap.put(task.getPhotoInfo(), task);
        }
        for (DownloadTask task : this.waitingTasks) {
            taskMap.put(task.getPhotoInfo(), task);
        }
        return taskMap;
    }


    private List<DownloadPhotoInfo> getRunningInfos() {
        // Each of these getters returns a fresh mutable list, so pauseAll and resumeAll can append
        // other lists to the result without touching the task lists.
        return new ArrayList<>(toInfoList(this.runningTasks));
    }

    //失败的任务
    private List<DownloadPhotoInfo> getFailedInfos() {
        return new ArrayList<>(toInfoList(failedTasks));
    }

    private List<DownloadPhotoInfo> getFinishedInfos() {
        return new ArrayList<>(toInfoList(finishedTasks));
    }

    private List<DownloadPhotoInfo> getPausedInfos() {
        return new ArrayList<>(toInfoList(pausedTasks));
    }

    /**
     * startTasks builds one map per list with this, so it can tell which list an incoming info
     * belongs to.
     */
    private Map<DownloadPhotoInfo, DownloadTask> toTaskMap(List<DownloadTask> runningTasks) {
        Map<DownloadPhotoInfo, DownloadTask> result = new HashMap<>();
        for (DownloadTask task : runningTasks) {
            result.put(task.getPhotoInfo(), task);
        }
        return result;
    }

    //等待的和新建的任务
    private List<DownloadPhotoInfo> getWaitingInfos() {
        return new ArrayList<>(toInfoList(waitingTasks));
    }

    /**
     * Rebuilds all five lists from the database. Stored states 0, 1 and 4 go back to waiting with
     * state 0, so downloads cut off while running, or failed earlier, are retried. State 2 goes to
     * finished and 3 to paused; any other state is not loaded. The lists are created even without
     * a database, so they are never null afterwards.
     */
    private void loadTasks() {
        synchronized (lock) {
            isLoading.set(true);
            // 初始化并开始下载
            List<DownloadPhotoInfo> allTaskInfos = null;
            if (this.taskDatabase != null) {
                allTaskInfos = this.taskDatabase.getAllTaskInfos();
            }

            this.runningTasks = new ArrayList<>();
            this.waitingTasks = new ArrayList<>();
            this.finishedTasks = new ArrayList<>();
            this.failedTasks = new ArrayList<>();
            this.pausedTasks = new ArrayList<>();

            if (allTaskInfos != null) {
                String str2 = "initData allTaskInfos size = " + allTaskInfos.size();

                for (DownloadPhotoInfo entityInfo : allTaskInfos) {
                    if (entityInfo.downloadState == 0 || entityInfo.downloadState == 4 || entityInfo.downloadState == 1) {
                        String str3 = "initData mWaitingTasks path = " + entityInfo.cloudKey + ", state = " + entityInfo.downloadState;
                        entityInfo.downloadState = 0;
                        String str5 = "4:  mWaitingTasks.add filename:" + entityInfo.cloudKey + " state:" + entityInfo.downloadState;
                        this.waitingTasks.add(createTask(entityInfo));
                    } else if (entityInfo.downloadState == 2) {
                        this.finishedTasks.add(createTask(entityInfo));
                    } else if (entityInfo.downloadState == 3) {
                        this.pausedTasks.add(createTask(entityInfo));
                    }
                }
            }
            if (this.waitingTasks.size() > 0) {
                Collections.sort(this.waitingTasks, new CreateTimeComparator());
            }
            scheduleTasks();
            isLoading.set(false);
        }
    }

    /**
     * Collects running, waiting and failed infos, but pauseTasks looks up only running and waiting
     * tasks, so the failed entries are skipped and stay failed.
     */
    public void pauseAll() {
        synchronized (lock) {
            List<DownloadPhotoInfo> taskinfos = getRunningInfos();
            taskinfos.addAll(getWaitingInfos());
            taskinfos.addAll(getFailedInfos());

            if (taskinfos.size() > 0) {
                pauseTasks(taskinfos);
            }
        }
    }

    /**
     * Infos that match no running or waiting task are skipped. Paused tasks are stored with state
     * 3 and reach the listener through onCanceled, which state 3 maps to.
     */
    public void pauseTasks(List<DownloadPhotoInfo> pauseList) {
        if (pauseList == null || pauseList.size() <= 0) {
            return;
        }
        synchronized (this.lock) {
            Map<DownloadPhotoInfo, DownloadTask> taskMap = getActiveTaskMap();
            List<DownloadTask> pauseTasks = new ArrayList<DownloadTask>();
            for (DownloadPhotoInfo Info : pauseList) {
                DownloadTask task = taskMap.get(Info);
                if (task != null) {
                    pauseTasks.add(task);
                } else {
                    String str = "pauseTasks photo not exist, path = " + Info.photoId;
                }
            }
            for (DownloadTask task : pauseTasks) {
                task.setState(3);
                //暂停正在下载的任务并保存状态和进度
                task.cancel();
                //把暂停的任务从等待队列和运行队列中删除，添加到暂停任务队列
                this.waitingTasks.remove(task);
                this.runningTasks.remove(task);
                this.pausedTasks.add(task);
            }

            if (pauseTasks.size() > 0) {
                if (taskDatabase != null) {
                    taskDatabase.updateTasks(toInfoList(pauseTasks));
                }

                // Scheduling before notifying means tasks started into the freed slots are
                // reported through onAdded before the paused batch is reported.
                scheduleTasks();
                notifyTasks(pauseTasks);
            }
        }
    }

    /**
     * Hands every failed task to resumeTasks, which requeues them unless its wifi-only check stops
     * everything instead.
     */
    public void resumeFailedTasks() {
        synchronized (lock) {
            List<DownloadPhotoInfo> failedTasks = getFailedInfos();
            resumeTasks(failedTasks);
        }
    }

    /**
     * Drops every finished task's record. removeTasks skips cancelAndDelete for tasks whose
     * downloadState is 2.
     */
    public void removeFinishedTasks() {
        synchronized (lock) {
            List<DownloadPhotoInfo> finishedTasks = getFinishedInfos();
            if (finishedTasks.size() > 0) {
                removeTasks(finishedTasks);
            }
        }
    }

    /**
     * Accepts infos from any of the five lists; infos that match no task are ignored. The records
     * are deleted from the database and reported through onCompleted. scheduleTasks then fills any
     * running slot that was freed.
     */
    public void removeTasks(List<DownloadPhotoInfo> removeTasks) {
        if (removeTasks == null || removeTasks.size() <= 0) {
            return;
        }
        synchronized (lock) {
            Map<DownloadPhotoInfo, DownloadTask> taskMap = getAllTaskMap();
            List<DownloadTask> removeTaskLists = new ArrayList<DownloadTask>();
            for (DownloadPhotoInfo info : removeTasks) {
                DownloadTask task = taskMap.get(info);
                if (task == null) {
                    continue;
                }
                removeTaskLists.add(task);
            }
            for (DownloadTask task : removeTaskLists) {
                // 从所在队列中移除
                if (!runningTasks.remove(task)) {
                    if (!this.pausedTasks.remove(task)) {
                        if (!this.waitingTasks.remove(task)) {
                            if (!this.failedTasks.remove(task)) {
                                this.finishedTasks.remove(task);
                            }
                        }
                    }
                }
                DownloadPhotoInfo taskInfo = task.getPhotoInfo();
                // Finished tasks, with downloadState 2, are not cancelled with deletion.
                if (taskInfo.downloadState != 2) {
                    task.cancelAndDelete();
                }
            }
            if (removeTaskLists.size() > 0) {
                List<DownloadPhotoInfo> deletedTaskInfos = toInfoList(removeTaskLists);

                if (taskDatabase != null)
                    taskDatabase.deleteTasks(deletedTaskInfos);
                if (listener != null)
                    listener.onCompleted(deletedTaskInfos);

                scheduleTasks();
            }
        }
    }

    /**
     * Failed and paused tasks are resumed in one call, so a single network check decides for both.
     */
    public void resumeAll() {
        synchronized (lock) {
            List<DownloadPhotoInfo> failedTasks = getFailedInfos();
            List<DownloadPhotoInfo> pausedTasks = getPausedInfos();
            failedTasks.addAll(pausedTasks);

            resumeTasks(failedTasks);
        }
    }

    /**
     * Only paused or failed tasks can be resumed; infos that are waiting, running or unknown are
     * skipped. With the wifi-only setting on and the device on mobile data, nothing is resumed.
     * Instead, stopAll(20002) fails every running, waiting and failed task, and the selected
     * paused tasks stay paused. Otherwise the tasks join waiting with state 0 and the queue is
     * sorted again, so resumed tasks keep their createTime place.
     */
    public void resumeTasks(List<DownloadPhotoInfo> resumeTasks) {
        if (resumeTasks == null || resumeTasks.size() <= 0) {
            return;
        }
        synchronized (this.lock) {
            Map<DownloadPhotoInfo, DownloadTask> failedAndPauseMap = new HashMap<DownloadPhotoInfo, DownloadTask>();
            for (DownloadTask task : this.pausedTasks) {
                failedAndPauseMap.put(task.getPhotoInfo(), task);
            }
            for (DownloadTask task : this.failedTasks) {
                failedAndPauseMap.put(task.getPhotoInfo(), task);
            }

            Map<DownloadPhotoInfo, DownloadTask> waitingAndRunningMap = new HashMap<DownloadPhotoInfo, DownloadTask>();
            for (DownloadTask task : this.waitingTasks) {
                waitingAndRunningMap.put(task.getPhotoInfo(), task);
            }
            for (DownloadTask task : this.runningTasks) {
                waitingAndRunningMap.put(task.getPhotoInfo(), task);
            }

            List<DownloadTask> resumeTaskList = new ArrayList<DownloadTask>();
            for (DownloadPhotoInfo info : resumeTasks) {
                DownloadTask task = failedAndPauseMap.get(info);
                if (task != null) {
                    resumeTaskList.add(task);
                } else {
                    String str = "resumeTasks photo not exist, path =" + info.photoId;
                }
            }
            if (resumeTaskList.size() > 0) {
                boolean isOnly = AppConfig.getBoolean(appContext, "T_O_W_B_NAME", true);
                // With no network at all, this check passes; the network check in scheduleTasks
                // then fails the requeued tasks with 20002.
                NetworkUtils.NetworkType2 netType2 = NetworkUtils.getNetType(appContext);
                if (resumeTaskList.size() > 0) {
                    if (isOnly && netType2 == NetworkUtils.NetworkType2.MOBILE) {
                        stopAll(20002);
                    } else {
                        // 重启任务到等待队列
                        for (DownloadTask task : resumeTaskList) {
                            task.setState(0);
                            this.pausedTasks.remove(task);
                            this.failedTasks.remove(task);
                            String str2 = "3: mWaitingTasks.add filename:" + task.getPhotoInfo().cloudKey + " state:" + task.getPhotoInfo().downloadState;
                            this.waitingTasks.add(task);
                        }

                        if (this.waitingTasks.size() > 0) {
                            Collections.sort(this.waitingTasks, new CreateTimeComparator());
                        }
                        if (resumeTaskList.size() > 0) {
                            if (taskDatabase != null) {
                                taskDatabase.updateTasks(toInfoList(resumeTaskList));
                            }
                            // State 0 makes notifyTasks send this batch through onFailed.
                            notifyTasks(resumeTaskList);
                            scheduleTasks();
                        }
                    }
                }
            }
        }
    }

    /**
     * Infos already running or waiting are ignored. Infos matching a paused or failed task replace
     * that task with a new one built from the caller's info. Unknown infos with a non-empty
     * downloadUrl become new tasks, and unknown ones without a URL are dropped. New tasks are
     * inserted into the database, restarted ones are updated, and everything is then sorted and
     * scheduled.
     */
    public void startTasks(List<DownloadPhotoInfo> startTasks) {
        if (startTasks == null || startTasks.size() <= 0) {
            return;
        }
        synchronized (this.lock) {
            isLoading.set(true);

            Map<DownloadPhotoInfo, DownloadTask> runningMap = toTaskMap(runningTasks);
            Map<DownloadPhotoInfo, DownloadTask> waitingMap = toTaskMap(waitingTasks);
            Map<DownloadPhotoInfo, DownloadTask> pausedMap = toTaskMap(pausedTasks);
            Map<DownloadPhotoInfo, DownloadTask> failedMap = toTaskMap(failedTasks);

            List<DownloadTask> addList = new ArrayList<DownloadTask>();
            List<DownloadTask> resumeOldList = new ArrayList<DownloadTask>();

            for (DownloadPhotoInfo info : startTasks) {
                if (runningMap.get(info) != null || waitingMap.get(info) != null) {
                    String str = "startTask photo exist downloading, path = " + info.photoId;
                } else if (pausedMap.get(info) != null) { // 恢复暂停下载
                    this.pausedTasks.remove(pausedMap.get(info));
                    resumeOldList.add(createTask(info));
                } else if (failedMap.get(info) != null) { // 失败下载
                    this.failedTasks.remove(failedMap.get(info));
                    resumeOldList.add(createTask(info));
                } else {
                    if (!TextUtils.isEmpty(info.downloadUrl)) {
                        // createTimeSeq stops at Long.MAX_VALUE instead of wrapping. While the
                        // clock does not step back, each stamp is above the last: with seq at 4
                        // and two calls at 1000 ms, the tasks get 1005 and 1006.
                        if (createTimeSeq < Long.MAX_VALUE) {
                            createTimeSeq++;
                        }
                        String str2 = "mTaskCreateTime:" + info.createTime;
                        info.createTime = System.currentTimeMillis() + createTimeSeq;
                        info.downloadState = 0;
                        addList.add(createTask(info));
                        ReportFacade.addItem(80234);
                    }
                }
            }
            if (addList.size() > 0) {
                for (DownloadTask task : addList) {
                    DownloadPhotoInfo cloudPhotoInfo = task.getPhotoInfo();
                    // Only the last path segment of the cloud file name is used, so directories in
                    // the name never reach the local path.
                    String baseFileName = baseName(cloudPhotoInfo.fileName);
                    //更改存储路径，修改后缀名
                    String extension = FileUtils.getFileExtension(baseFileName);
                    // An empty extension, or heic in any letter case, is saved with jpg instead.
                    if (TextUtils.isEmpty(extension)) {
                        extension = "jpg";
                    } else if (extension.equalsIgnoreCase("heic")) {
                        extension = "jpg";
                    }

                    try {
                        // Files go under StoragePaths.getVideoDir(). If the path exists on disk or
                        // is claimed by a queued task, a counter is put before the extension until
                        // a name is free. With a.jpg and a(1).jpg taken, the task gets a(2).jpg.
                        String downLoadPath = StoragePaths.getVideoDir() + File.separator + FileUtils.removeExtension(baseFileName) + "." + extension;
                        if (isPathAvailable(downLoadPath)) {
                            cloudPhotoInfo.photoId = downLoadPath;
                        } else {
                            int curNum = 1;
                            while (true) {
                                String possibleFileName = downLoadPath.substring(0, downLoadPath.lastIndexOf(".")) + "(" + curNum + ")" + "." + FileUtils.getFileExtension(downLoadPath);
                                if (isPathAvailable(possibleFileName)) {
                                    cloudPhotoInfo.photoId = possibleFileName;
                                    break;
                                }
                                curNum++;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Each new task joins waitingTasks before the next name is chosen, so two new
                    // items with the same file name in one call get different paths. If naming
                    // threw, the task is still queued with the photoId it came in with.
                    waitingTasks.add(task);
                }
                if (taskDatabase != null) {
                    // New records are inserted, while the restarted ones below already exist in
                    // the database and are updated.
                    taskDatabase.insertTasks(toInfoList(addList));
                }
                notifyTasks(addList);
            }
            if (resumeOldList.size() > 0) {
                // The old task objects were already taken out of pausedTasks and failedTasks
                // above; the new ones get state 0 and join the queue.
                for (DownloadTask task : resumeOldList) {
                    this.failedTasks.remove(task);
                    this.pausedTasks.remove(task);
                    task.setState(0);
                    this.waitingTasks.add(task);
                }
                if (taskDatabase != null) {
                    taskDatabase.updateTasks(toInfoList(resumeOldList));
                }
                notifyTasks(resumeOldList);
            }
            if (this.waitingTasks.size() > 0) {
                // Restarted tasks keep their stored createTime, so sorting can put them ahead of
                // newly stamped tasks.
                Collections.sort(this.waitingTasks, new CreateTimeComparator());
            }
            scheduleTasks();
            isLoading.set(false);
        }
    }

    /**
     * Cancels running, waiting, failed and paused tasks, deletes their records and reports them
     * through onCompleted. Finished tasks stay in their list and in the database. These tasks are
     * cancelled plainly, not with cancelAndDelete as in removeTasks.
     */
    public void clearAll() {
        synchronized (lock) {
            List<DownloadTask> tempTasks = new ArrayList<>();
            tempTasks.addAll(runningTasks);
            tempTasks.addAll(waitingTasks);
            tempTasks.addAll(failedTasks);
            tempTasks.addAll(pausedTasks);
            waitingTasks.clear();
            runningTasks.clear();
            failedTasks.clear();
            pausedTasks.clear();

            if (tempTasks.size() > 0) {
                for (DownloadTask task : tempTasks) {
                    task.cancel();
                }
                List<DownloadPhotoInfo> deletedTaskInfos = toInfoList(tempTasks);
                if (taskDatabase != null) {
                    taskDatabase.deleteTasks(deletedTaskInfos);
                }
                if (listener != null) {
                    listener.onCompleted(deletedTaskInfos);
                }
            }
        }
    }

    /**
     * Shuts the pool down and empties every list, cancelling running tasks. The database is left
     * as it is, so a new instance reloads the same tasks. After shutdown the executor accepts no
     * new work, so nothing should start tasks on this instance afterwards.
     */
    public void release() {
        synchronized (lock) {
            if (executor != null) {
                executor.shutdown();
            }
            if (waitingTasks != null) {
                waitingTasks.clear();
            }
            if (runningTasks != null) {
                for (DownloadTask task : runningTasks) {
                    task.cancel();
                }
                runningTasks.clear();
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
     * A public entry to stopAllWithError that takes the lock; resumeTasks calls it with 20002.
     */
    public void stopAll(int error) {
        synchronized (lock) {
            stopAllWithError(error);
        }
    }

    /**
     * Returns a new list in the order running, waiting, finished, paused, failed.
     */
    public List<DownloadPhotoInfo> getAllInfos() {
        synchronized (lock) {
            List<DownloadPhotoInfo> result = new ArrayList<DownloadPhotoInfo>(toInfoList(runningTasks));
            result.addAll(toInfoList(waitingTasks));
            result.addAll(toInfoList(finishedTasks));
            result.addAll(toInfoList(pausedTasks));
            result.addAll(toInfoList(failedTasks));
            return result;
        }
    }

    /**
     * Counts tasks in all five lists, finished ones included, without taking lock.
     */
    public int getTaskCount() {
        int totalCount = 0;
        if (runningTasks != null) {
            totalCount += runningTasks.size();
        }
        if (waitingTasks != null) {
            totalCount += waitingTasks.size();
        }
        if (finishedTasks != null) {
            totalCount += finishedTasks.size();
        }
        if (pausedTasks != null) {
            totalCount += pausedTasks.size();
        }
        if (failedTasks != null) {
            totalCount += failedTasks.size();
        }
        return totalCount;
    }

    /**
     * Returns a copy of the waiting tasks' infos in queue order, which each sort leaves oldest
     * createTime first.
     */
    public List<DownloadPhotoInfo> getQueuedInfos() {
        synchronized (lock) {
            return getWaitingInfos();
        }
    }

    /**
     * Returns the last path segment of the name, or null for null.
     */
    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * A path is free only if no file exists there and no waiting, running, paused or failed task
     * already targets it; finished tasks are not checked. startTasks calls this while holding
     * lock, and this method takes no lock itself.
     */
    public boolean isPathAvailable(String photoId) {
        if (new File(photoId).exists()) {
            return false;
        }
        for (DownloadTask task : waitingTasks) {
            if (task.getPhotoInfo().photoId.equals(photoId)) {
                return false;
            }
        }
        for (DownloadTask task : runningTasks) {
            if (task.getPhotoInfo().photoId.equals(photoId)) {
                return false;
            }
        }
        for (DownloadTask task : pausedTasks) {
            if (task.getPhotoInfo().photoId.equals(photoId)) {
                return false;
            }
        }
        for (DownloadTask task : failedTasks) {
            if (task.getPhotoInfo().photoId.equals(photoId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Orders tasks by createTime, oldest first. With o1 at 100 and o2 at 200, the difference is
     * 100, so compare returns -1 and o1 sorts first. Returning only the sign avoids narrowing the
     * long difference to int.
     */
    public static class CreateTimeComparator implements Comparator<DownloadTask>, Serializable {
        @Override
        public int compare(DownloadTask o1, DownloadTask o2) {
            long result1 = o2.getPhotoInfo().createTime - o1.getPhotoInfo().createTime;
            if (result1 > 0) {
                return -1;
            } else if (result1 < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * True from construction until loadTasks finishes, and again while startTasks runs.
     */
    public boolean isLoading() {
        return this.isLoading.get();
    }
}
