/*
 * Queues uploads and runs them on a thread pool, moving each UploadTask among the running,
 * waiting, finished, failed and paused lists, which are all guarded by one lock object. submit
 * cancels everything and removes duplicates from the input. It then builds a task per info, sorts
 * the waiting list and calls schedule, which files completed tasks and starts waiting ones up to
 * maxConcurrency. The inner TaskCallback receives progress, failure and success from the tasks. It
 * updates the UploadPhotoInfo, reruns schedule and forwards events to BatchUploadCallback.
 * notifyListener turns a task status of 1, 2 or 3 into a started, finished or failed callback.
 */
package com.tencent.gallerymanager.transmitcore.upload;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.v.statlog.StatReporter;
import com.tencent.gallerymanager.transmitcore.monitor.TransmitMonitorReporter;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.photoupload.CosUploadTask;
import com.tencent.gallerymanager.transmitcore.photoupload.PhotoUploadTask;
import com.tencent.gallerymanager.transmitcore.photoupload.PhotoUploadTask2;
import com.tencent.gallerymanager.transmitcore.photoupload.UploadTask;
import com.tencent.gallerymanager.util.NetworkUtils;
import app.storage.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 上传调度管理
 */
public class UploadScheduler {

    private static final String TAG = "d";
    /// 当前是否正在加载任务
    private AtomicBoolean loading = new AtomicBoolean(true);
    /// 所有进队列的任务正在上传中。
    private List<UploadTask> runningTasks;
    /// 目前队列中等待上传的文件
    private List<UploadTask> waitingTasks;
    /// 目前已完成上传的文件
    private List<UploadTask> finishedTasks;
    /// 上传失败的文件
    private List<UploadTask> failedTasks;
    /// 暂停的任务
    private List<UploadTask> pausedTasks;
    /// 任务锁
    private final Object lock;
    /// 任务监听
    private TaskCallback taskListener = new TaskCallback();
    /// 上传回调
    private BatchUploadCallback callback;
    /// 连接参数
    private PMobileInfo mobileInfo;
    /// 任务执行器
    private ExecutorService executor;
    /// 上下文
    private Context context;
    /// 任务添加序号，用于唯一标识任务加入顺序
    private long taskSequence;

    /**
     * lock must be assigned before resetQueues, which synchronizes on it. The pool size comes from
     * maxConcurrency, so only one task thread exists.
     */
    public UploadScheduler(Context context, BatchUploadCallback batchUploadCallback, PMobileInfo mobileInfo) {
        this.callback = batchUploadCallback;
        this.mobileInfo = mobileInfo;
        lock = new Object();
        this.context = context.getApplicationContext();
        executor = Executors.newFixedThreadPool(maxConcurrency());
        taskSequence = 0;
        resetQueues();
    }

    /// 文件存在，或已标记删除
    private boolean isFileReady(UploadPhotoInfo photoInfo) {
        // A deleted info counts as ready without a file on disk, so deletions can still be queued.
        if (photoInfo == null) return false;
        if (photoInfo.isDeleted) return true;
        return photoInfo.path != null && new File(photoInfo.path).exists();
    }

    private UploadTask createTask(UploadPhotoInfo photoInfo) {
        // A non-empty teamId selects CosUploadTask. Otherwise a video gets PhotoUploadTask2, and
        // anything else gets PhotoUploadTask.
        if (photoInfo.teamToken != null && !TextUtils.isEmpty(photoInfo.teamToken.teamId)) {
            return new CosUploadTask(context, taskListener, photoInfo);
        } else {
            if (photoInfo.isVideo()) {
                return new PhotoUploadTask2(context, taskListener, photoInfo, mobileInfo);
            }

            return new PhotoUploadTask(context, taskListener, photoInfo, mobileInfo, maxConcurrency());
        }
    }

    private List<UploadPhotoInfo> toUploadInfos(List<UploadTask> tasks) {
        List<UploadPhotoInfo> photoInfos = new ArrayList<>();
        // Null or empty input gives an empty list.
        if (tasks != null && tasks.size() > 0) {
            for (UploadTask task : tasks) {
                photoInfos.add(task.getPhotoInfo());
            }
        }
        return photoInfos;
    }

    /**
     * First, every info without a fileId gets one by hashing the file at path. Then entries are
     * marked and removed. For example, fileIds A, B, A mark the third entry when the first is
     * compared, leaving A, B.
     */
    private void removeDuplicates(List<UploadPhotoInfo> photoInfos) {
        if (photoInfos == null || photoInfos.size() <= 1) return;
        List<UploadPhotoInfo> notRepeat = new ArrayList<>();
        for (UploadPhotoInfo photoInfo : photoInfos) {
            if (TextUtils.isEmpty(photoInfo.fileId))
                photoInfo.fileId = FileHashUtil.getFileHash(new File(photoInfo.path));
        }
        // 去重
        for (int i = 0; i < photoInfos.size(); i++) {
            // For each entry i, at most one entry is marked for removal: i itself if it is
            // invalid, otherwise the first later j with the same fileId.
            for (int j = i + 1; j < photoInfos.size(); j++) {
                // An entry counts as invalid if it has no fileId, or if it is not deleted and its
                // file is missing. An invalid entry marks itself and stops its inner scan.
                if (TextUtils.isEmpty(photoInfos.get(i).fileId)
                        || (!photoInfos.get(i).isDeleted && !FileUtil.fileExists(photoInfos.get(i).path))) {
                    notRepeat.add(photoInfos.get(i));
                    break;
                }
                if (photoInfos.get(i).fileId.equals(photoInfos.get(j).fileId)) {
                    notRepeat.add(photoInfos.get(j));
                    break;
                }
            }
        }
        // removeAll drops every element equal to a marked one, which can be more than the number
        // of marks.
        photoInfos.removeAll(notRepeat);
    }

    /**
     * Keys use the equality of UploadPhotoInfo. If two tasks share an info, the later one replaces
     * the earlier.
     */
    private Map<UploadPhotoInfo, UploadTask> indexByInfo(List<UploadTask> tasks) {
        Map<UploadPhotoInfo, UploadTask> taskDict = new HashMap<>();
        for (UploadTask task : tasks) {
            taskDict.put(task.getPhotoInfo(), task);
        }
        return taskDict;
    }

    // 清空队列
    private void resetQueues() {
        synchronized (lock) {
            // The lists are replaced with new ones rather than cleared, and loading is set while
            // they are empty.
            loading.set(true);
            runningTasks = new ArrayList<>();
            waitingTasks = new ArrayList<>();
            finishedTasks = new ArrayList<>();
            failedTasks = new ArrayList<>();
            pausedTasks = new ArrayList<>();
        }
    }

    private void notifySingleTask(UploadTask task) {
        List<UploadTask> list = new ArrayList<>(1);
        list.add(task);
        notifyListener(list);
    }

    private void notifyListener(List<UploadTask> tasks) {
        if (callback != null && tasks != null && tasks.size() > 0) {
            // The first task's status picks the callback for the whole list, so callers pass lists
            // whose tasks share one status. Status 0 triggers no callback.
            int taskStatus = tasks.get(0).getStatus();
            if (taskStatus == 1) {
                callback.onTasksStarted(toUploadInfos(tasks));
            } else if (taskStatus == 2) {
                callback.onTasksFinished(toUploadInfos(tasks));
            } else if (taskStatus == 3) {
                callback.onTasksFailed(toUploadInfos(tasks));
            }
        }
    }

    /**
     * Outcome is read from errorCode: 0 counts as success, anything else as failure. A failure
     * is reported only while uploadStatus is 0, and then uploadStatus becomes 1, so repeated
     * failures of one info are reported once. PhotoUploadTask uses the photo report; any other
     * task type uses the video report.
     */
    private void reportTaskStat(UploadTask task) {
        UploadPhotoInfo photoInfo = task.getPhotoInfo();
        if (task instanceof PhotoUploadTask) {
            if (photoInfo.errorCode == 0) // 成功了
                BeaconReporter.reportShareUpload(true, 0, 0);
            else if (photoInfo.uploadStatus == 0) // 失败了
            {
                BeaconReporter.reportShareUpload(false, photoInfo.errorCode, 0);
                photoInfo.uploadStatus = 1;
            }
        } else {
            if (photoInfo.errorCode == 0) // 成功了
                BeaconReporter.reportShareVideoUpload(true, 0);
            else if (photoInfo.uploadStatus == 0) // 失败了
            {
                BeaconReporter.reportShareVideoUpload(false, photoInfo.errorCode);
                photoInfo.uploadStatus = 1;
            }
        }
    }

    private void failAllWithError(int error) {
        // Called with lock held. It collects running, waiting and already-failed tasks, but not
        // paused or finished ones. Tasks already in failedTasks are stopped again and get the new
        // errorCode, but they are not added twice.
        List<UploadTask> tasks = new ArrayList<>();
        tasks.addAll(runningTasks);
        tasks.addAll(waitingTasks);
        tasks.addAll(failedTasks);
        for (UploadTask task : tasks) {
            task.setStatus(3);
            task.getPhotoInfo().errorCode = error;
            task.stop();
            if (!failedTasks.contains(task)) failedTasks.add(task);
        }
        waitingTasks.clear();
        runningTasks.clear();
        // Every collected task has status 3 by now, so the listener gets one onTasksFailed call
        // for all of them.
        if (tasks.size() > 0) notifyListener(tasks);
    }

    /**
     * Callers hold lock. In the first pass, the index advances only when nothing was removed,
     * because a removal shifts the next task into the same slot.
     */
    private void schedule() {
        for (int i = 0; i < runningTasks.size(); ) {
            UploadTask task = runningTasks.get(i);
            if (task.getStatus() == 2) {
                if (!finishedTasks.contains(task)) finishedTasks.add(task);
                runningTasks.remove(task);
            } else if (task.getStatus() == 3) {
                if (!failedTasks.contains(task)) failedTasks.add(task);
                runningTasks.remove(task);
            } else {
                ++i;
            }
        }
        if (waitingTasks.size() > 0) {
            List<UploadTask> copyTasks = new ArrayList<>(waitingTasks);
            // Without any network, every waiting task fails at once with code 1010 instead of
            // being started.
            if (NetworkUtils.getNetType(context) == NetworkUtils.NetworkType2.NONE) {
                for (UploadTask task : copyTasks) {
                    task.setStatus(3);
                    task.getPhotoInfo().errorCode = 1010;
                    task.stop();
                    if (!failedTasks.contains(task)) failedTasks.add(task);
                }
                waitingTasks.clear();
                notifyListener(copyTasks);
            }
        }
        // Because maxConcurrency returns 1, a task starts only when the running list is empty.
        while (runningTasks.size() < maxConcurrency() && waitingTasks.size() > 0) {
            UploadTask task = waitingTasks.get(0);
            waitingTasks.remove(0);
            // Status 1 is set before notifySingleTask, so the listener receives onTasksStarted for
            // this task.
            if (!runningTasks.contains(task)) {
                task.setStatus(1);
                runningTasks.add(task);
                task.start();
                executor.execute(task);
                notifySingleTask(task);
            }
        }
    }

    /**
     * Finished tasks are left alone. The four other lists are emptied before cancelling, so no
     * later schedule call can restart any of these tasks. TaskCallback ignores events from any
     * task whose isCancelled is true.
     */
    public void cancelAll() {
        synchronized (lock) {
            List<UploadTask> tasks = new ArrayList<>();
            tasks.addAll(runningTasks);
            tasks.addAll(waitingTasks);
            tasks.addAll(failedTasks);
            tasks.addAll(pausedTasks);
            waitingTasks.clear();
            runningTasks.clear();
            failedTasks.clear();
            pausedTasks.clear();
            if (tasks.size() > 0) {
                for (UploadTask task : tasks) {
                    // uploadState is set to 2 only in onSuccess, so tasks that already uploaded are
                    // not cancelled.
                    if (task.getPhotoInfo().uploadState != 2) // 未上传成功的任务，全部置为中断状态
                        task.cancel();
                }
            }
        }
    }

    /**
     * cancelAll runs before lock is taken here, so the lists are normally empty by the time the
     * lookups below run.
     */
    public void submit(List<UploadPhotoInfo> photoInfos) {
        if (photoInfos == null || photoInfos.size() <= 0) {
            return;
        }
        // 先取消所有任务
        cancelAll();
        synchronized (lock) {
            loading.set(true);
            // The caller's list is modified in place, and missing fileIds are filled by hashing
            // files, which can take time while the lock is held.
            removeDuplicates(photoInfos);
            // If every entry was removed, the method clears loading and returns without
            // scheduling.
            if (photoInfos.size() <= 0) {
                loading.set(false);
                return;
            }
            Map<UploadPhotoInfo, UploadTask> runningTasksDict = indexByInfo(runningTasks);
            Map<UploadPhotoInfo, UploadTask> waitingTasksDict = indexByInfo(waitingTasks);
            Map<UploadPhotoInfo, UploadTask> pausedTasksDict = indexByInfo(pausedTasks);
            Map<UploadPhotoInfo, UploadTask> failedTasksDict = indexByInfo(failedTasks);
            List<UploadTask> tasksToAdd = new ArrayList<>();
            List<UploadTask> tasksToReset = new ArrayList<>();
            for (UploadPhotoInfo photoInfo : photoInfos) {
                // An info that is already running or waiting is skipped rather than queued twice.
                if (runningTasksDict.get(photoInfo) != null || waitingTasksDict.get(photoInfo) != null) {
                    continue;
                }
                // Paused and failed infos get a fresh task object instead of reusing the old one.
                if (pausedTasksDict.get(photoInfo) != null) {
                    // 重新开始
                    UploadTask task = createTask(photoInfo);
                    tasksToReset.add(task);
                    continue;
                }
                if (failedTasksDict.get(photoInfo) != null) {
                    UploadTask task = createTask(photoInfo);
                    tasksToReset.add(task);
                    continue;
                }
                // An info whose file is missing and which is not marked deleted is skipped without
                // any callback.
                if (isFileReady(photoInfo)) {
                    // addTime is the current time plus a counter that persists across submits. For
                    // example, three infos added at time T on the first submit get T+1, T+2 and
                    // T+3, so their order stays distinct.
                    if (taskSequence < Long.MAX_VALUE) ++taskSequence;
                    photoInfo.addTime = System.currentTimeMillis() + taskSequence;
                    photoInfo.status = 3;
                    tasksToAdd.add(createTask(photoInfo));
                }
            }
            // New tasks get status 0, so the notifyListener call below produces no callback; the
            // start is reported later by schedule.
            if (tasksToAdd.size() > 0) {
                for (UploadTask task : tasksToAdd) {
                    task.setStatus(0);
                    waitingTasks.add(task);
                }
                notifyListener(tasksToAdd);
            }
            if (tasksToReset.size() > 0) {
                for (UploadTask task : tasksToReset) {
                    failedTasks.remove(task);
                    pausedTasks.remove(task);
                    task.setStatus(0);
                    waitingTasks.add(task);
                }
                notifyListener(tasksToReset);
            }
            if (waitingTasks.size() > 0) {
                // Start order follows PhotoUploader.TaskTimeComparator, not the order of the input
                // list.
                Collections.sort(waitingTasks, new PhotoUploader.TaskTimeComparator());
            }
            // loading is cleared only after scheduling, so it stays set for the whole rebuild.
            schedule();
            loading.set(false);
        }
    }

    /**
     * This one value sets the pool size, the running limit in schedule and the argument passed to
     * PhotoUploadTask, so changing it affects all three.
     */
    public int maxConcurrency() {
        return 1;
    }

    /**
     * Each method takes lock, so task events are handled one at a time alongside submit and
     * cancelAll. Each method returns at once for a cancelled task.
     */
    private class TaskCallback implements com.tencent.gallerymanager.transmitcore.photoupload.UploadCallback {
        @Override
        public void onProgress(UploadTask uploadTask, long uploadProgress, long totalBytes) {
            // 调用回调
            synchronized (lock) {
                if (uploadTask.isCancelled()) return;
                UploadPhotoInfo photoInfo = uploadTask.getPhotoInfo();
                // Progress goes into uploadedSize and the total size into size. onSuccess later
                // copies size into uploadedSize, so the stored progress ends equal to the total.
                photoInfo.uploadedSize = uploadProgress;
                photoInfo.size = totalBytes;
                List<UploadPhotoInfo> list = new ArrayList<>(1);
                list.add(uploadTask.getPhotoInfo());
                // The listener receives a one-element list holding the updated info.
                if (callback != null) callback.onTasksProgress(list);
            }
        }

        @Override
        public void onFailure(UploadTask uploadTask, int error) {
            synchronized (lock) {
                if (uploadTask.isCancelled()) return;
                // The elapsed time reported is measured from the task's lastStartTime.
                if (uploadTask.getPhotoInfo().isVideo()) {
                    StatReporter.reportShareVideo("complete", 0, 0, error, "",
                            System.currentTimeMillis() - uploadTask.lastStartTime);
                } else {
                    StatReporter.reportSharePhoto("complete", 0, 0, error, "",
                            System.currentTimeMillis() - uploadTask.lastStartTime);
                }
                UploadPhotoInfo photoInfo = uploadTask.getPhotoInfo();
                // errorCode carries the error code and must be set before reportTaskStat, which
                // reads it.
                photoInfo.errorCode = error;
                photoInfo.uploadState = 3;
                String logInfo = "onTaskError path = " + photoInfo.path + ", err = " + photoInfo.errorCode;
                reportTaskStat(uploadTask);
                // Code 1024 is also sent to the monitor with the extra value -100.
                if (error == 1024) {//此错误码上报，监测
                    TransmitMonitorReporter.reportUploadError(error,
                            photoInfo,
                            -100);
                }
                // 严重错误，所有任务全部失败
                if (error == 1002 || error == 1010
                        || error == 1011 || error == 1018)
                {
                    // Codes 1002, 1010, 1011 and 1018 fail every running, waiting and
                    // already-failed task, not just this one.
                    failAllWithError(error);
                } else {
                    // schedule files this task according to its own getStatus and may start the
                    // next waiting task.
                    schedule();
                    List<UploadPhotoInfo> photoInfoList = new ArrayList<>(1);
                    photoInfoList.add(uploadTask.getPhotoInfo());
                    if (error == 1027
                            || error == 1015
                            || error == 1024) {
                        //此种错误上传失败后不在重试，即直接回调失败
                        failedTasks.remove(uploadTask);
                        // For codes 1027, 1015 and 1024, the task leaves failedTasks and the
                        // failure is reported directly, whatever the task's status is.
                        if (callback != null) {
                            callback.onTasksFailed(photoInfoList);
                        }
                    } else {
                        // The callback chosen here depends on the task's current status, as read
                        // in notifyListener.
                        notifySingleTask(uploadTask);
                    }
                }
            }
        }

        @Override
        public void onSuccess(UploadTask uploadTask) {
            synchronized (lock) {
                if (uploadTask.isCancelled()) {
                    return;
                }
                if (uploadTask.getPhotoInfo().isVideo()) {
                    StatReporter.reportShareVideo("complete", 0, 0, 0, "",
                            System.currentTimeMillis() - uploadTask.lastStartTime);
                } else {
                    StatReporter.reportSharePhoto("complete", 0, 0, 0, "",
                            System.currentTimeMillis() - uploadTask.lastStartTime);
                }
                UploadPhotoInfo photoInfo = uploadTask.getPhotoInfo();
                String logInfo = "onTaskFinish path = " + photoInfo.path;
                // These fields must be set before schedule and reportTaskStat run. errorCode 0
                // makes the report a success, and uploadState 2 keeps cancelAll from cancelling
                // this task.
                photoInfo.uploadState = 2;
                photoInfo.errorCode = 0;
                photoInfo.finishTime = System.currentTimeMillis();
                photoInfo.uploadedSize = photoInfo.size;
                // schedule moves the task to finishedTasks only if its own getStatus is 2, then
                // starts the next waiting task.
                schedule();
                reportTaskStat(uploadTask);
                List<UploadPhotoInfo> list = new ArrayList<>(1);
                list.add(uploadTask.getPhotoInfo());
                // The callback follows the task's status, so the listener gets onTasksFinished
                // only if that status is 2.
                notifySingleTask(uploadTask);
            }
        }
    }
}
