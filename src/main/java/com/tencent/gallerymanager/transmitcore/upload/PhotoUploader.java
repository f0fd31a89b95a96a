package com.tencent.gallerymanager.transmitcore.upload;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.config.AppConfig;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.v.statlog.StatReporter;
import com.tencent.gallerymanager.transmitcore.database.DatabaseLock;
import com.tencent.gallerymanager.transmitcore.database.PrivacyPhotoDatabase;
import com.tencent.gallerymanager.transmitcore.object.PrivacyCompletePhotoInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.photoupload.PhotoUploadTask;
import com.tencent.gallerymanager.transmitcore.photoupload.UploadTask;
import com.tencent.gallerymanager.transmitcore.photoupload.PhotoUploadTask2;
import com.tencent.gallerymanager.util.NetworkUtils;

import app.colorlog.ColorLogKt;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoUploader {
    private static final String logTag = "c";
    /**
     * Guards the five task lists and the record writes. Each public mutator, getAllPhotos and each
     * TaskEventHandler callback synchronizes on it. Java monitors are reentrant, so pauseAllTasks,
     * resumeAllTasks and resumeFailedTasks can call other locking methods while they already hold
     * it.
     */
    private final Object lock;
    private String accountId;
    private Context context;
    private ExecutorService executor;
    /**
     * Passed with every record-store call to select this uploader's records, and copied into the
     * status of each new photo info. The value 2 enables the privacy store and the value 6 turns
     * off the Wi-Fi-only check.
     */
    private int uploadType;
    private UploadCallback listener;
    private PMobileInfo mobileInfo = null;
    private TaskEventHandler taskEventHandler = new TaskEventHandler();
    /**
     * Kept in ascending addTime order by the sorts in startTasks, resumeTasks and initData,
     * because scheduleTasks always starts tasks from index 0.
     */
    private List<UploadTask> waitingTasks = null;
    /**
     * Only scheduleTasks adds to this list, and only while its size is below getMaxConcurrency(),
     * so it holds at most two tasks.
     */
    private List<UploadTask> uploadingTasks = null;
    private List<UploadTask> finishedTasks = null;
    private List<UploadTask> pausedTasks = null;
    private List<UploadTask> failedTasks = null;
    private DatabaseLock uploadRecordStore = null;
    private PrivacyPhotoDatabase privacyRecordStore = null;
    /**
     * Starts true, so the uploader reports busy until initData has finished loading and
     * scheduling. startTasks sets it again for the length of its locked section.
     */
    private AtomicBoolean busy = new AtomicBoolean(true);
    /**
     * Offset added to the clock when startTasks stamps addTime on a new photo. Reset to 0 by the
     * constructor and never decreased.
     */
    private long taskSeq = 0;

    /**
     * Adds up the sizes of all five lists. Any list that is still null counts as 0; the lists are
     * null only until initData assigns them.
     */
    public int getTaskCount() {
        List<UploadTask> list = this.uploadingTasks;
        int size = list != null ? 0 + list.size() : 0;
        List<UploadTask> list2 = this.waitingTasks;
        if (list2 != null) {
            size += list2.size();
        }
        List<UploadTask> list3 = this.finishedTasks;
        if (list3 != null) {
            size += list3.size();
        }
        List<UploadTask> list4 = this.pausedTasks;
        if (list4 != null) {
            size += list4.size();
        }
        List<UploadTask> list5 = this.failedTasks;
        return list5 != null ? size + list5.size() : size;
    }

    /**
     * The copy is a mutable list, so pauseAllTasks and resumeAllTasks can append the other lists
     * to it. Its elements are the tasks' own photo info objects, so changes made to them reach the
     * tasks.
     */
    private List<UploadPhotoInfo> getWaitingPhotos() {
        return new ArrayList(toPhotoInfos(this.waitingTasks));
    }

    private List<UploadPhotoInfo> getUploadingPhotos() {
        return new ArrayList(toPhotoInfos(this.uploadingTasks));
    }

    private List<UploadPhotoInfo> getPausedPhotos() {
        return new ArrayList(toPhotoInfos(this.pausedTasks));
    }

    private List<UploadPhotoInfo> getFailedPhotos() {
        return new ArrayList(toPhotoInfos(this.failedTasks));
    }

    /**
     * Fixed at 2. It sizes the thread pool in the constructor, caps uploadingTasks in
     * scheduleTasks, and is handed to each PhotoUploadTask.
     */
    public int getMaxConcurrency() {
        return 2;
    }

    /**
     * Upload type 6 never waits for Wi-Fi. Every other type reads the stored setting, which counts
     * as true when it has never been written, so by default mobile data blocks uploads.
     */
    private boolean isWifiOnlyBackup() {
        if (this.uploadType == 6) {
            return false;
        }
        return AppConfig.getBoolean(this.context, "T_O_W_B_NAME", true);
    }

    /**
     * Caller must hold lock. Uploading, waiting and already-failed tasks all take the new error
     * code in errorCode. Paused and finished tasks are untouched.
     */
    private void setAllTaskFailure(int i) {
        new StringBuilder("【PhotoUploader】setAllTaskFailure, errorCode = ").append(i);
        // Builds a snapshot first, so failedTasks can be appended to inside the loop without
        // disturbing the iteration. Tasks already in failedTasks are checked with contains, so
        // they are not added a second time.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(this.uploadingTasks);
        arrayList.addAll(this.waitingTasks);
        arrayList.addAll(this.failedTasks);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            UploadTask uploadTask = (UploadTask) it.next();
            uploadTask.setStatus(3);
            uploadTask.getPhotoInfo().errorCode = i;
            uploadTask.stop();
            if (!this.failedTasks.contains(uploadTask)) {
                this.failedTasks.add(uploadTask);
            }
        }
        // Cleared only after the loop, so every task in the snapshot has been stopped and moved
        // before it leaves these lists.
        this.waitingTasks.clear();
        this.uploadingTasks.clear();
        // When nothing was uploading, waiting or failed, nothing is written and the listener hears
        // nothing. Otherwise, all affected records are updated in one call before the
        // notification.
        if (arrayList.size() > 0) {
            this.uploadRecordStore.updateAll(toPhotoInfos(arrayList), this.uploadType);
            notifyTaskStateChange(arrayList);
        }
    }

    /**
     * False for a null info, a null path or a path with no file. Used to skip stored or new
     * records whose source file has gone.
     */
    private boolean fileExists(UploadPhotoInfo uploadPhotoInfo) {
        return (uploadPhotoInfo == null || uploadPhotoInfo.path == null || !new File(uploadPhotoInfo.path).exists()) ? false : true;
    }

    /**
     * Videos get a PhotoUploadTask2 and everything else gets a PhotoUploadTask with the
     * concurrency limit. Both share taskEventHandler, so every task's callbacks come back into
     * this uploader.
     */
    private UploadTask createUploadTask(UploadPhotoInfo uploadPhotoInfo) {
        return uploadPhotoInfo.isVideo() ? new PhotoUploadTask2(this.context, this.taskEventHandler, uploadPhotoInfo, this.mobileInfo) : new PhotoUploadTask(this.context, this.taskEventHandler, uploadPhotoInfo, this.mobileInfo, getMaxConcurrency());
    }

    /**
     * Null or empty input gives a new empty list. Otherwise the order of the tasks is kept, and
     * each element is the task's own photo info object, not a copy.
     */
    private List<UploadPhotoInfo> toPhotoInfos(List<UploadTask> list) {
        new StringBuilder("【PhotoUploader】convertUploadTask2PhotoInfos, uploadTasks.size = ").append(list != null ? list.size() : -1);
        ArrayList arrayList = new ArrayList();
        if (list != null && list.size() > 0) {
            for (UploadTask uploadTask : list) {
                arrayList.add(uploadTask.getPhotoInfo());
            }
        }
        return arrayList;
    }

    /**
     * Works in place on the caller's list, which is why startTasks sees fewer entries afterwards.
     * First, every entry gets a fileId. Then, for each index i, the first later entry with the
     * same fileId is collected. Entries with fileIds A, B, A, A collect index 2 on pass i=0 and
     * index 3 on pass i=2, while passes 1 and 3 collect nothing.
     */
    private void distinctPhotoInfos(List<UploadPhotoInfo> list) {
        new StringBuilder("【PhotoUploader】distinctPhotoInfoSHA, photoInfos.size = ").append(list != null ? list.size() : -1);
        if (list != null && list.size() > 0) {
            ArrayList arrayList = new ArrayList();
            for (UploadPhotoInfo uploadPhotoInfo : list) {
                if (TextUtils.isEmpty(uploadPhotoInfo.fileId)) {
                    // Hashes the file on disk for entries that came without a fileId. The value is
                    // written into the caller's object, so it is kept in later record writes.
                    uploadPhotoInfo.fileId = FileHashUtil.getFileHash(new File(uploadPhotoInfo.path));
                }
            }
            int i = 0;
            // Entries whose fileId equals that of an earlier entry are collected rather than
            // removed in place, so the indices i and laterIndex stay valid for the whole scan. The
            // collected entries are removed afterwards.
            while (i < list.size()) {
                int nextIndex = i + 1;
                int laterIndex = nextIndex;
                while (true) {
                    if (laterIndex >= list.size()) {
                        break;
                    }
                    // An entry with no fileId, or whose file no longer exists, takes no part in
                    // duplicate matching, so later entries with the same fileId stay in the list.
                    if (TextUtils.isEmpty(list.get(i).fileId) || !new File(list.get(i).path).exists()) {
                        break;
                    } else if (!list.get(i).fileId.equals(list.get(laterIndex).fileId)) {
                        laterIndex++;
                    } else {
                        arrayList.add(list.get(laterIndex));
                        break;
                    }
                }
                i = nextIndex;
            }
            // Uses List.remove(Object), so each collected entry removes the first element equal to
            // it according to UploadPhotoInfo.equals.
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                list.remove((UploadPhotoInfo) it.next());
            }
        }
    }

    /**
     * Every caller holds lock when calling this. It works in four steps: move finished or failed
     * tasks out of uploadingTasks, fail waiting tasks that the network rules forbid, fail all
     * waiting tasks when the account flag is set, then start waiting tasks until the concurrency
     * limit is reached.
     */
    private void scheduleTasks() {
        int i = 0;
        // The index advances only when nothing was removed, because remove shifts the next task
        // into slot i. With tasks of status 2, 1 in slots 0 and 1, slot 0 is removed and the
        // status-1 task is then checked at index 0.
        while (i < this.uploadingTasks.size()) {
            UploadTask uploadTask = this.uploadingTasks.get(i);
            if (uploadTask.getStatus() == 2) {
                if (!this.finishedTasks.contains(uploadTask)) {
                    this.finishedTasks.add(uploadTask);
                }
                this.uploadingTasks.remove(uploadTask);
            } else if (uploadTask.getStatus() == 3) {
                if (!this.failedTasks.contains(uploadTask)) {
                    this.failedTasks.add(uploadTask);
                }
                this.uploadingTasks.remove(uploadTask);
            } else {
                i++;
            }
        }
        // Iterates over a copy because the mobile branch removes tasks from waitingTasks inside
        // its loop.
        if (this.waitingTasks.size() > 0) {
            ArrayList arrayList2 = new ArrayList(this.waitingTasks);
            boolean isWifiOnlyBackup = isWifiOnlyBackup();
            NetworkUtils.NetworkType2 netType = NetworkUtils.getNetType(this.context);
            // With no network, or with Wi-Fi-only backup on a mobile connection, every waiting
            // task fails: 1010 is stored when there is no network and 1012 on mobile. The list is
            // then cleared and written in one batch.
            if (netType == NetworkUtils.NetworkType2.NONE || (isWifiOnlyBackup && netType == NetworkUtils.NetworkType2.MOBILE)) {
                Iterator it = arrayList2.iterator();
                while (it.hasNext()) {
                    UploadTask uploadTask2 = (UploadTask) it.next();
                    uploadTask2.setStatus(3);
                    if (netType == NetworkUtils.NetworkType2.NONE) {
                        uploadTask2.getPhotoInfo().errorCode = 1010;
                    } else {
                        uploadTask2.getPhotoInfo().errorCode = 1012;
                    }
                    uploadTask2.stop();
                    if (!this.failedTasks.contains(uploadTask2)) {
                        this.failedTasks.add(uploadTask2);
                    }
                }
                this.waitingTasks.clear();
                this.uploadRecordStore.updateAll(toPhotoInfos(arrayList2), this.uploadType);
                notifyTaskStateChange(arrayList2);
            } else if (netType == NetworkUtils.NetworkType2.MOBILE) {
                ArrayList arrayList3 = new ArrayList();
                Iterator it2 = arrayList2.iterator();
                while (it2.hasNext()) {
                    UploadTask uploadTask3 = (UploadTask) it2.next();
                    if (uploadTask3.getPhotoInfo().isBackedUp) {
                        uploadTask3.setStatus(3);
                        uploadTask3.getPhotoInfo().errorCode = 1012;
                        uploadTask3.stop();
                        if (!this.failedTasks.contains(uploadTask3)) {
                            this.failedTasks.add(uploadTask3);
                        }
                        if (this.waitingTasks.contains(uploadTask3)) {
                            this.waitingTasks.remove(uploadTask3);
                        }
                        arrayList3.add(uploadTask3);
                    }
                }
                if (arrayList3.size() > 0) {
                    this.uploadRecordStore.updateAll(toPhotoInfos(arrayList3), this.uploadType);
                    notifyTaskStateChange(arrayList3);
                }
            }
        }
        // This per-account setting is written by onFailure on error 1002. While it is true, every
        // waiting task fails with 1002 before any can start, so nothing uploads for that account.
        if (this.waitingTasks.size() > 0 && !TextUtils.isEmpty(this.accountId) && AppConfig.getBoolean(this.context, "T_A_E_" + this.accountId, false)) {
            ArrayList arrayList4 = new ArrayList(this.waitingTasks);
            Iterator it3 = arrayList4.iterator();
            while (it3.hasNext()) {
                UploadTask uploadTask4 = (UploadTask) it3.next();
                uploadTask4.setStatus(3);
                uploadTask4.getPhotoInfo().errorCode = 1002;
                uploadTask4.stop();
                if (!this.failedTasks.contains(uploadTask4)) {
                    this.failedTasks.add(uploadTask4);
                }
            }
            this.waitingTasks.clear();
            this.uploadRecordStore.updateAll(toPhotoInfos(arrayList4), this.uploadType);
            notifyTaskStateChange(arrayList4);
        }
        // Starts waiting tasks from the head of the list until getMaxConcurrency() tasks are
        // uploading. For example, 1 uploading and 3 waiting starts exactly one. The head has the
        // smallest addTime because waitingTasks is kept sorted by TaskTimeComparator.
        while (true) {
            if (this.uploadingTasks.size() >= getMaxConcurrency() || this.waitingTasks.size() <= 0) {
                break;
            }
            // Removes the head before checking contains, so a task that is already uploading is
            // dropped from waiting and not started twice. A started task gets status 1, then
            // start(), then is handed to the executor, and the listener is told last.
            UploadTask uploadTask5 = this.waitingTasks.get(0);
            this.waitingTasks.remove(0);
            if (!this.uploadingTasks.contains(uploadTask5)) {
                uploadTask5.setStatus(1);
                this.uploadingTasks.add(uploadTask5);
                uploadTask5.start();
                this.executor.execute(uploadTask5);
                notifySingleTask(uploadTask5);
            }
        }
    }

    /**
     * Wraps one task in a list so it goes through the same dispatch as batches.
     */
    private void notifySingleTask(UploadTask uploadTask) {
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(uploadTask);
        notifyTaskStateChange(arrayList);
    }

    // Task statuses: 0 waiting, 1 uploading, 2 finished, 3 failed, 4 paused.
    private void notifyTaskStateChange(List<UploadTask> list) {
        new StringBuilder("【PhotoUploader】notifyTaskStateChange, uploadTasks.size = ").append(list != null ? list.size() : -1);
        if (this.listener == null || list == null || list.size() <= 0) {
            return;
        }
        // Only the first task's status chooses the callback for the whole list: 0 calls
        // onUploadCancelled, 1 onUploadQueued, 2 onUploadSucceeded, 3 onUploadPaused and 4
        // onUploadRetrying, and any other status notifies nothing. Callers therefore pass lists in
        // which every task has the same status.
        switch (list.get(0).getStatus()) {
            case 0:
                this.listener.onUploadCancelled(toPhotoInfos(list));
                return;
            case 1:
                this.listener.onUploadQueued(toPhotoInfos(list));
                return;
            case 2:
                this.listener.onUploadSucceeded(toPhotoInfos(list));
                return;
            case 3:
                this.listener.onUploadPaused(toPhotoInfos(list));
                return;
            case 4:
                this.listener.onUploadRetrying(toPhotoInfos(list));
                return;
            default:
                return;
        }
    }

    /**
     * Stops the executor from accepting work (tasks already handed to it are not interrupted by
     * shutdown), cancels uploading tasks and empties every list. Records are left in the store, so
     * a new uploader restores them in initData. After this call, scheduleTasks must not start a
     * task, because execute on a shut-down ExecutorService throws RejectedExecutionException.
     */
    public void release() {
        synchronized (this.lock) {
            if (this.executor != null) {
                this.executor.shutdown();
            }
            List<UploadTask> list = this.waitingTasks;
            if (list != null) {
                list.clear();
            }
            List<UploadTask> list2 = this.uploadingTasks;
            if (list2 != null) {
                for (UploadTask uploadTask : list2) {
                    uploadTask.cancel();
                }
                this.uploadingTasks.clear();
            }
            List<UploadTask> list3 = this.finishedTasks;
            if (list3 != null) {
                list3.clear();
            }
            List<UploadTask> list4 = this.failedTasks;
            if (list4 != null) {
                list4.clear();
            }
            List<UploadTask> list5 = this.pausedTasks;
            if (list5 != null) {
                list5.clear();
            }
        }
    }

    /**
     * True from construction until initData ends, and while startTasks holds the lock.
     */
    public boolean isBusy() {
        return this.busy.get();
    }

    /**
     * Removes uploading, waiting, failed and paused tasks and deletes their records. Finished
     * tasks stay in finishedTasks, and commitFinishedTasks handles them. The removed photo infos
     * are reported through onUploadFailed in one batch.
     */
    public void cancelAllTasks() {
        synchronized (this.lock) {
            ArrayList arrayList = new ArrayList();
            arrayList.addAll(this.uploadingTasks);
            arrayList.addAll(this.waitingTasks);
            arrayList.addAll(this.failedTasks);
            arrayList.addAll(this.pausedTasks);
            this.waitingTasks.clear();
            this.uploadingTasks.clear();
            this.failedTasks.clear();
            this.pausedTasks.clear();
            if (arrayList.size() > 0) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    UploadTask uploadTask = (UploadTask) it.next();
                    // Tasks whose uploadState is 2 are not cancelled. Every other task is cancelled
                    // before its record is deleted.
                    if (uploadTask.getPhotoInfo().uploadState != 2) {
                        uploadTask.cancel();
                    }
                }
                List<UploadPhotoInfo> photoInfos = toPhotoInfos(arrayList);
                this.uploadRecordStore.deleteAll(photoInfos, this.uploadType);
                UploadCallback uploadCallback = this.listener;
                if (uploadCallback != null) {
                    uploadCallback.onUploadFailed(photoInfos);
                }
            }
        }
    }

    /**
     * Public entry to setAllTaskFailure that takes lock itself, so resumeTasks can call it while
     * already holding the lock.
     */
    public void failAllTasks(int i) {
        new StringBuilder("【PhotoUploader】failureAllTasks， errCode = ").append(i);
        synchronized (this.lock) {
            setAllTaskFailure(i);
        }
    }

    /**
     * Takes out of uploading, waiting, failed and paused every task whose photo info has
     * isBackedUp set, using Iterator.remove so that the lists can shrink during the scan. The
     * removed tasks are then cancelled, deleted and reported like in cancelAllTasks. finishedTasks
     * is not scanned.
     */
    public void removeSecretTasks() {
        synchronized (this.lock) {
            ArrayList arrayList = new ArrayList();
            Iterator<UploadTask> it = this.uploadingTasks.iterator();
            while (it.hasNext()) {
                UploadTask next = it.next();
                if (next.getPhotoInfo().isBackedUp) {
                    arrayList.add(next);
                    it.remove();
                }
            }
            Iterator<UploadTask> it2 = this.waitingTasks.iterator();
            while (it2.hasNext()) {
                UploadTask next2 = it2.next();
                if (next2.getPhotoInfo().isBackedUp) {
                    arrayList.add(next2);
                    it2.remove();
                }
            }
            Iterator<UploadTask> it3 = this.failedTasks.iterator();
            while (it3.hasNext()) {
                UploadTask next3 = it3.next();
                if (next3.getPhotoInfo().isBackedUp) {
                    arrayList.add(next3);
                    it3.remove();
                }
            }
            Iterator<UploadTask> it4 = this.pausedTasks.iterator();
            while (it4.hasNext()) {
                UploadTask next4 = it4.next();
                if (next4.getPhotoInfo().isBackedUp) {
                    arrayList.add(next4);
                    it4.remove();
                }
            }
            if (arrayList.size() > 0) {
                Iterator it5 = arrayList.iterator();
                while (it5.hasNext()) {
                    UploadTask uploadTask = (UploadTask) it5.next();
                    if (uploadTask.getPhotoInfo().uploadState != 2) {
                        uploadTask.cancel();
                    }
                }
                List<UploadPhotoInfo> photoInfos = toPhotoInfos(arrayList);
                this.uploadRecordStore.deleteAll(photoInfos, this.uploadType);
                UploadCallback uploadCallback = this.listener;
                if (uploadCallback != null) {
                    uploadCallback.onUploadFailed(photoInfos);
                }
            }
        }
    }

    /**
     * deleteByState removes every stored record of this upload type in state 2, not only the ones
     * held in finishedTasks. The finished infos are converted for onUploadFailed before the list
     * is cleared, so the listener still receives them.
     */
    public void commitFinishedTasks() {
        synchronized (this.lock) {
            if (this.finishedTasks.size() > 0) {
                this.uploadRecordStore.deleteByState(this.uploadType, 2);
                if (this.listener != null) {
                    this.listener.onUploadFailed(toPhotoInfos(this.finishedTasks));
                }
                this.finishedTasks.clear();
            }
        }
    }

    /**
     * Takes lock and edits the caller's list in place through distinctPhotoInfos. Photos are
     * matched to existing tasks through HashMap lookups keyed by UploadPhotoInfo, so the match
     * depends on its equals and hashCode. A photo already uploading or waiting is ignored. A
     * paused or failed photo gets a new task and is queued again. A new photo whose file exists is
     * stamped and queued. Any other photo is only reported.
     */
    public void startTasks(List<UploadPhotoInfo> list) {
        new StringBuilder("【PhotoUploader】startTasks, uploadPhotoInfos.size = ").append(list != null ? list.size() : -1);
        if (list != null && list.size() > 0) {
            synchronized (this.lock) {
                this.busy.set(true);
                distinctPhotoInfos(list);
                // Resets busy before leaving, so isBusy does not stay true after an early return.
                if (list.size() <= 0) {
                    this.busy.set(false);
                    return;
                }
                Map<UploadPhotoInfo, UploadTask> buildTaskMap = buildTaskMap(this.uploadingTasks);
                Map<UploadPhotoInfo, UploadTask> buildTaskMap2 = buildTaskMap(this.waitingTasks);
                Map<UploadPhotoInfo, UploadTask> buildTaskMap3 = buildTaskMap(this.pausedTasks);
                Map<UploadPhotoInfo, UploadTask> buildTaskMap4 = buildTaskMap(this.failedTasks);
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                for (UploadPhotoInfo uploadPhotoInfo : list) {
                    if (buildTaskMap.get(uploadPhotoInfo) != null || buildTaskMap2.get(uploadPhotoInfo) != null) {
                        new StringBuilder("startTask photo exist uploading, path = ").append(uploadPhotoInfo.path).append("albumId = ").append(uploadPhotoInfo.cloudAlbumId);
                    } else if (buildTaskMap3.get(uploadPhotoInfo) != null) {
                        arrayList2.add(createUploadTask(uploadPhotoInfo));
                    } else if (buildTaskMap4.get(uploadPhotoInfo) != null) {
                        arrayList2.add(createUploadTask(uploadPhotoInfo));
                    } else if (fileExists(uploadPhotoInfo)) {
                        // taskSeq grows by one per new task and stops at Long.MAX_VALUE instead of
                        // wrapping. Adding it to the clock keeps addTime distinct and
                        // increasing for tasks created in the same millisecond. At 1000 ms with
                        // taskSeq 4 and 5, the values are 1004 and 1005.
                        if (this.taskSeq < Long.MAX_VALUE) {
                            this.taskSeq++;
                        }
                        uploadPhotoInfo.addTime = System.currentTimeMillis() + this.taskSeq;
                        uploadPhotoInfo.status = this.uploadType;
                        arrayList.add(createUploadTask(uploadPhotoInfo));
                    } else {
                        // The missing file is reported and logged, and no task or record is
                        // created for it.
                        String str = logTag;
                        String buildVersionedKey = ReportKeys.buildVersionedKey(14, 33, uploadPhotoInfo.path + "," + uploadPhotoInfo.uploadState);
                        ReportFacade.addParamValueText(80154, buildVersionedKey);
                        ReportFacade.commitAll();
                        ColorLogKt.error(str, "PhotoUploader startTasks file not exist paramsStr = " + buildVersionedKey);
                    }
                }
                // New tasks get status 0, are appended to waitingTasks and are inserted as new
                // records with insertAll, then reported as a batch of status 0.
                if (arrayList.size() > 0) {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        UploadTask uploadTask = (UploadTask) it.next();
                        uploadTask.setStatus(0);
                        this.waitingTasks.add(uploadTask);
                    }
                    this.uploadRecordStore.insertAll(toPhotoInfos(arrayList), this.uploadType);
                    notifyTaskStateChange(arrayList);
                }
                // These photos already have records, so updateAll is used instead of insertAll.
                // The removals from failedTasks and pausedTasks find the old task through
                // UploadTask.equals.
                if (arrayList2.size() > 0) {
                    Iterator it2 = arrayList2.iterator();
                    while (it2.hasNext()) {
                        UploadTask uploadTask2 = (UploadTask) it2.next();
                        this.failedTasks.remove(uploadTask2);
                        this.pausedTasks.remove(uploadTask2);
                        uploadTask2.setStatus(0);
                        this.waitingTasks.add(uploadTask2);
                    }
                    this.uploadRecordStore.updateAll(toPhotoInfos(arrayList2), this.uploadType);
                    notifyTaskStateChange(arrayList2);
                }
                if (this.waitingTasks.size() > 0) {
                    // Re-queued tasks keep their earlier addTime, so this sort can place them
                    // ahead of photos added just now.
                    Collections.sort(this.waitingTasks, new TaskTimeComparator());
                }
                // Runs after the sort, so the network and account checks can fail the tasks that
                // were just queued before any of them starts.
                scheduleTasks();
                this.busy.set(false);
            }
        }
    }

    /**
     * Only waiting and uploading tasks can be paused; other photos are logged and skipped. Each
     * matched task gets status 4, is stopped and moved to pausedTasks. scheduleTasks runs before
     * the notification, so the freed slots are filled at once.
     */
    public void pauseTasks(List<UploadPhotoInfo> list) {
        new StringBuilder("【PhotoUploader】pauseTasks, uploadPhotoInfos.size = ").append(list != null ? list.size() : -1);
        if (list != null && list.size() > 0) {
            synchronized (this.lock) {
                Map<UploadPhotoInfo, UploadTask> buildWaitingAndUploadingMap = buildWaitingAndUploadingMap();
                ArrayList arrayList = new ArrayList();
                for (UploadPhotoInfo uploadPhotoInfo : list) {
                    UploadTask uploadTask = buildWaitingAndUploadingMap.get(uploadPhotoInfo);
                    if (uploadTask != null) {
                        arrayList.add(uploadTask);
                    } else {
                        new StringBuilder("pauseTasks photo not exist, path = ").append(uploadPhotoInfo.path).append(", albumId = ").append(uploadPhotoInfo.cloudAlbumId);
                    }
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    UploadTask uploadTask2 = (UploadTask) it.next();
                    uploadTask2.setStatus(4);
                    uploadTask2.stop();
                    this.waitingTasks.remove(uploadTask2);
                    this.uploadingTasks.remove(uploadTask2);
                    this.pausedTasks.add(uploadTask2);
                }
                if (arrayList.size() > 0) {
                    this.uploadRecordStore.updateAll(toPhotoInfos(arrayList), this.uploadType);
                    scheduleTasks();
                    notifyTaskStateChange(arrayList);
                }
            }
        }
    }

    /**
     * Failed photos are passed too, but pauseTasks matches only waiting and uploading tasks, so
     * failed tasks stay in failedTasks.
     */
    public void pauseAllTasks() {
        synchronized (this.lock) {
            List<UploadPhotoInfo> uploadingPhotos = getUploadingPhotos();
            uploadingPhotos.addAll(getWaitingPhotos());
            uploadingPhotos.addAll(getFailedPhotos());
            if (uploadingPhotos.size() > 0) {
                pauseTasks(uploadingPhotos);
            }
        }
    }

    /**
     * Matches the given photos against paused and failed tasks only. With Wi-Fi-only backup on a
     * mobile connection, nothing is resumed and failAllTasks(1012) fails every uploading, waiting
     * and failed task, while paused tasks keep their state. Otherwise, each matched task returns
     * to waitingTasks unless its photo info has isBackedUp set on mobile; those tasks stay in the
     * list they were in.
     */
    public void resumeTasks(List<UploadPhotoInfo> list) {
        new StringBuilder("【PhotoUploader】resumeTasks, uploadPhotoInfos.size = ").append(list != null ? list.size() : -1);
        if (list != null && list.size() > 0) {
            synchronized (this.lock) {
                HashMap hashMap = new HashMap();
                Iterator<UploadTask> it = this.pausedTasks.iterator();
                while (it.hasNext()) {
                    UploadTask next = it.next();
                    hashMap.put(next.getPhotoInfo(), next);
                }
                Iterator<UploadTask> it2 = this.failedTasks.iterator();
                while (it2.hasNext()) {
                    UploadTask next2 = it2.next();
                    hashMap.put(next2.getPhotoInfo(), next2);
                }
                ArrayList arrayList = new ArrayList();
                for (UploadPhotoInfo uploadPhotoInfo : list) {
                    UploadTask uploadTask = (UploadTask) hashMap.get(uploadPhotoInfo);
                    if (uploadTask != null) {
                        arrayList.add(uploadTask);
                    } else {
                        new StringBuilder("resumeTasks photo not exist, path = ").append(uploadPhotoInfo.path).append(", albumId = ").append(uploadPhotoInfo.cloudAlbumId);
                    }
                }
                if (arrayList.size() > 0) {
                    boolean isWifiOnlyBackup = isWifiOnlyBackup();
                    NetworkUtils.NetworkType2 netType = NetworkUtils.getNetType(this.context);
                    if (arrayList.size() > 0) {
                        if (isWifiOnlyBackup && netType == NetworkUtils.NetworkType2.MOBILE) {
                            failAllTasks(1012);
                        } else {
                            ArrayList arrayList2 = new ArrayList();
                            Iterator it3 = arrayList.iterator();
                            while (it3.hasNext()) {
                                UploadTask uploadTask2 = (UploadTask) it3.next();
                                if (!uploadTask2.getPhotoInfo().isBackedUp || netType != NetworkUtils.NetworkType2.MOBILE) {
                                    uploadTask2.setStatus(0);
                                    this.pausedTasks.remove(uploadTask2);
                                    this.failedTasks.remove(uploadTask2);
                                    this.waitingTasks.add(uploadTask2);
                                    arrayList2.add(uploadTask2);
                                }
                            }
                            if (this.waitingTasks.size() > 0) {
                                Collections.sort(this.waitingTasks, new TaskTimeComparator());
                            }
                            // Writes the records of all matched tasks, including those left in
                            // place on mobile, while only the moved tasks are notified. The
                            // notification comes before scheduleTasks, so the listener hears about
                            // the status-0 batch first.
                            this.uploadRecordStore.updateAll(toPhotoInfos(arrayList), this.uploadType);
                            notifyTaskStateChange(arrayList2);
                            scheduleTasks();
                        }
                    }
                }
            }
        }
    }

    /**
     * After resuming failed tasks, paused tasks are notified again with their current status 4,
     * without being moved.
     */
    public void resumeFailedTasks() {
        synchronized (this.lock) {
            resumeTasks(getFailedPhotos());
            if (this.pausedTasks != null && this.pausedTasks.size() > 0) {
                notifyTaskStateChange(this.pausedTasks);
            }
        }
    }

    /**
     * Resumes failed and paused tasks in one call, so both go through the same network checks and
     * sort in resumeTasks.
     */
    public void resumeAllTasks() {
        synchronized (this.lock) {
            List<UploadPhotoInfo> failedPhotos = getFailedPhotos();
            failedPhotos.addAll(getPausedPhotos());
            resumeTasks(failedPhotos);
        }
    }

    /**
     * Finds each photo in any of the five lists and removes its task from the first list that
     * holds it, trying uploading, paused, waiting, failed and then finished. Tasks whose
     * uploadState is not 2 are cancelled. The records are deleted, the infos are reported through
     * onUploadFailed, and scheduleTasks fills the freed slots.
     */
    public void removeTasks(List<UploadPhotoInfo> list) {
        new StringBuilder("【PhotoUploader】removeTasks, uploadPhotoInfos.size = ").append(list != null ? list.size() : -1);
        if (list != null && list.size() > 0) {
            synchronized (this.lock) {
                Map<UploadPhotoInfo, UploadTask> buildAllTaskMap = buildAllTaskMap();
                ArrayList arrayList = new ArrayList();
                for (UploadPhotoInfo uploadPhotoInfo : list) {
                    UploadTask uploadTask = buildAllTaskMap.get(uploadPhotoInfo);
                    if (uploadTask != null) {
                        arrayList.add(uploadTask);
                    }
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    UploadTask uploadTask2 = (UploadTask) it.next();
                    if (!this.uploadingTasks.remove(uploadTask2) && !this.pausedTasks.remove(uploadTask2) && !this.waitingTasks.remove(uploadTask2) && !this.failedTasks.remove(uploadTask2)) {
                        this.finishedTasks.remove(uploadTask2);
                    }
                    if (uploadTask2.getPhotoInfo().uploadState != 2) {
                        uploadTask2.cancel();
                    }
                }
                if (arrayList.size() > 0) {
                    List<UploadPhotoInfo> photoInfos = toPhotoInfos(arrayList);
                    this.uploadRecordStore.deleteAll(photoInfos, this.uploadType);
                    if (this.listener != null) {
                        this.listener.onUploadFailed(photoInfos);
                    }
                    scheduleTasks();
                }
            }
        }
    }

    /**
     * Works only for upload type 2 with a privacy store. Any other uploader returns false without
     * touching storage.
     */
    public boolean removePrivacyPhotos(List<PrivacyCompletePhotoInfo> list) {
        new StringBuilder("【PhotoUploader】removePrivacyUploadedPhotos, photoInfos.size = ").append(list != null ? list.size() : -1);
        return this.uploadType == 2 && this.privacyRecordStore != null && this.privacyRecordStore.deletePhotos(list);
    }

    /**
     * Null, not an empty list, when this uploader has no privacy store.
     */
    public List<PrivacyCompletePhotoInfo> getPrivacyPhotos() {
        if (this.uploadType != 2 || this.privacyRecordStore == null) {
            return null;
        }
        return this.privacyRecordStore.getAllPhotos();
    }

    /**
     * 0 when this uploader has no privacy store, the same as an empty store.
     */
    public int getPrivacyCount() {
        if (this.uploadType != 2 || this.privacyRecordStore == null) {
            return 0;
        }
        return this.privacyRecordStore.getCount();
    }

    /**
     * The list must not be null, because it is iterated directly. When two tasks share an equal
     * photo info, the later one replaces the earlier in the map.
     */
    private Map<UploadPhotoInfo, UploadTask> buildTaskMap(List<UploadTask> list) {
        new StringBuilder("【PhotoUploader】getTaskMap, uploadTasks.size = ").append(list != null ? list.size() : -1);
        HashMap hashMap = new HashMap();
        Iterator<UploadTask> it = list.iterator();
        while (it.hasNext()) {
            UploadTask next = it.next();
            hashMap.put(next.getPhotoInfo(), next);
        }
        return hashMap;
    }

    /**
     * Lists are added in the order uploading, waiting, finished, paused, failed. For photo infos
     * that are equal, the task from the later list replaces the earlier one, so a failed task wins
     * over every other state.
     */
    private Map<UploadPhotoInfo, UploadTask> buildAllTaskMap() {
        HashMap hashMap = new HashMap();
        Iterator<UploadTask> it = this.uploadingTasks.iterator();
        while (it.hasNext()) {
            UploadTask next = it.next();
            hashMap.put(next.getPhotoInfo(), next);
        }
        Iterator<UploadTask> it2 = this.waitingTasks.iterator();
        while (it2.hasNext()) {
            UploadTask next2 = it2.next();
            hashMap.put(next2.getPhotoInfo(), next2);
        }
        Iterator<UploadTask> it3 = this.finishedTasks.iterator();
        while (it3.hasNext()) {
            UploadTask next3 = it3.next();
            hashMap.put(next3.getPhotoInfo(), next3);
        }
        Iterator<UploadTask> it4 = this.pausedTasks.iterator();
        while (it4.hasNext()) {
            UploadTask next4 = it4.next();
            hashMap.put(next4.getPhotoInfo(), next4);
        }
        Iterator<UploadTask> it5 = this.failedTasks.iterator();
        while (it5.hasNext()) {
            UploadTask next5 = it5.next();
            hashMap.put(next5.getPhotoInfo(), next5);
        }
        return hashMap;
    }

    /**
     * For equal photo infos, the waiting task replaces the uploading one.
     */
    private Map<UploadPhotoInfo, UploadTask> buildWaitingAndUploadingMap() {
        HashMap hashMap = new HashMap();
        Iterator<UploadTask> it = this.uploadingTasks.iterator();
        while (it.hasNext()) {
            UploadTask next = it.next();
            hashMap.put(next.getPhotoInfo(), next);
        }
        Iterator<UploadTask> it2 = this.waitingTasks.iterator();
        while (it2.hasNext()) {
            UploadTask next2 = it2.next();
            hashMap.put(next2.getPhotoInfo(), next2);
        }
        return hashMap;
    }

    /**
     * Builds one snapshot under lock in the order uploading, waiting, finished, paused, failed.
     * The list is new, but its elements are the live photo info objects.
     */
    public List<UploadPhotoInfo> getAllPhotos() {
        ArrayList arrayList;
        synchronized (this.lock) {
            arrayList = new ArrayList(toPhotoInfos(this.uploadingTasks));
            arrayList.addAll(toPhotoInfos(this.waitingTasks));
            arrayList.addAll(toPhotoInfos(this.finishedTasks));
            arrayList.addAll(toPhotoInfos(this.pausedTasks));
            arrayList.addAll(toPhotoInfos(this.failedTasks));
        }
        return arrayList;
    }

    /**
     * Used by startTasks, resumeTasks and initData to keep waitingTasks ordered by addTime.
     */
    public static class TaskTimeComparator implements Comparator<UploadTask>, Serializable {
        @Override // java.util.Comparator
        public int compare(UploadTask uploadTask, UploadTask uploadTask2) {
            // Orders by ascending addTime and returns only the sign of the difference. For 1000
            // against 1005, j = 5 and the result is -1, so the task with 1000 sorts first. Equal
            // times return 0.
            long j = uploadTask2.getPhotoInfo().addTime - uploadTask.getPhotoInfo().addTime;
            if (j > 0) {
                return -1;
            }
            return j < 0 ? 1 : 0;
        }
    }

    /**
     * The record store, the optional privacy store, the lock, the context and the executor are all
     * set before initData, because initData takes the lock, reads the store and may hand tasks to
     * the executor. Application contexts are kept, so this uploader does not hold on to the
     * caller's context.
     */
    public PhotoUploader(Context context, final UploadCallback uploadCallback, String account, PMobileInfo pMobileInfo, int type) {
        this.uploadType = type;
        this.listener = uploadCallback;
        this.accountId = account;
        this.uploadRecordStore = DatabaseLock.getInstance(context.getApplicationContext(), this.accountId);
        if (this.uploadType == 2) {
            this.privacyRecordStore = PrivacyPhotoDatabase.getInstance(context.getApplicationContext(), this.accountId);
        }
        this.mobileInfo = pMobileInfo;
        this.lock = new Object();
        this.context = context.getApplicationContext();
        this.executor = Executors.newFixedThreadPool(getMaxConcurrency());
        this.taskSeq = 0L;
        initData();
    }

    /**
     * Rebuilds the lists from the record store for this upload type while holding lock, with busy
     * true until scheduling has run.
     */
    private void initData() {
        String str = logTag;
        synchronized (this.lock) {
            this.busy.set(true);
            // With no record store, nothing is loaded and every list starts empty.
            List<UploadPhotoInfo> loadPhotos = this.uploadRecordStore == null ? null : this.uploadRecordStore.queryAll(this.uploadType);
            this.uploadingTasks = new ArrayList();
            this.waitingTasks = new ArrayList();
            this.finishedTasks = new ArrayList();
            this.failedTasks = new ArrayList();
            this.pausedTasks = new ArrayList();
            if (loadPhotos != null) {
                for (UploadPhotoInfo uploadPhotoInfo : loadPhotos) {
                    // Records with uploadState 0, 1 or 3 are reset to 0 and queued again, so
                    // uploads cut off or failed in an earlier run are retried. A value of 2 goes
                    // to finishedTasks and 4 to pausedTasks. Any other value is dropped.
                    if (uploadPhotoInfo.uploadState != 0 && uploadPhotoInfo.uploadState != 3 && uploadPhotoInfo.uploadState != 1) {
                        // Finished records are restored without checking that the file exists.
                        // Paused records are restored only if the file is still present, and are
                        // otherwise reported and dropped.
                        if (uploadPhotoInfo.uploadState == 2) {
                            this.finishedTasks.add(createUploadTask(uploadPhotoInfo));
                        } else if (uploadPhotoInfo.uploadState == 4) {
                            if (fileExists(uploadPhotoInfo)) {
                                this.pausedTasks.add(createUploadTask(uploadPhotoInfo));
                            } else {
                                String buildVersionedKey = ReportKeys.buildVersionedKey(14, 32, uploadPhotoInfo.path + "," + uploadPhotoInfo.uploadState);
                                ReportFacade.addParamValueText(80154, buildVersionedKey);
                                ReportFacade.commitAll();
                                ColorLogKt.error(str, "PhotoUploader initData UPLOAD_PAUSE file not exist paramsStr = " + buildVersionedKey);
                            }
                        }
                    } else if (fileExists(uploadPhotoInfo)) {
                        uploadPhotoInfo.uploadState = 0;
                        this.waitingTasks.add(createUploadTask(uploadPhotoInfo));
                    } else {
                        String buildVersionedKey2 = ReportKeys.buildVersionedKey(14, 32, uploadPhotoInfo.path + "," + uploadPhotoInfo.uploadState);
                        ReportFacade.addParamValueText(80154, buildVersionedKey2);
                        ReportFacade.commitAll();
                        ColorLogKt.error(str, "PhotoUploader initData WAITING file not exist paramsStr = " + buildVersionedKey2);
                    }
                }
            }
            // Sorting before scheduleTasks makes restored tasks start in addTime order.
            if (this.waitingTasks.size() > 0) {
                Collections.sort(this.waitingTasks, new TaskTimeComparator());
                notifyTaskStateChange(this.waitingTasks);
            }
            scheduleTasks();
            this.busy.set(false);
        }
    }

    /**
     * Receives callbacks from upload tasks, which may arrive on executor threads. Each callback
     * takes the uploader's lock and returns at once for a cancelled task, so tasks removed by
     * cancelAllTasks, removeTasks or release change no record and send no notice.
     */
    private class TaskEventHandler implements com.tencent.gallerymanager.transmitcore.photoupload.UploadCallback {
        @Override
        public void onProgress(UploadTask uploadTask, long uploadedSize, long totalSize) {
            synchronized (PhotoUploader.this.lock) {
                if (uploadTask.isCancelled()) {
                    return;
                }
                UploadPhotoInfo photoInfo = uploadTask.getPhotoInfo();
                photoInfo.uploadedSize = uploadedSize;
                photoInfo.size = totalSize;
                ArrayList arrayList = new ArrayList(1);
                arrayList.add(uploadTask.getPhotoInfo());
                PhotoUploader.this.uploadRecordStore.updateAll(arrayList, PhotoUploader.this.uploadType);
                if (PhotoUploader.this.listener != null) {
                    PhotoUploader.this.listener.onUploadProgress(arrayList);
                }
            }
        }

        @Override
        public void onSuccess(UploadTask uploadTask) {
            String str = PhotoUploader.logTag;
            synchronized (PhotoUploader.this.lock) {
                if (uploadTask.isCancelled()) {
                    return;
                }
                if (uploadTask.getPhotoInfo().isVideo()) {
                    if (uploadTask.getPhotoInfo().status == 6) {
                        StatReporter.reportShareVideoAlbum("complete", 0, 0, 0, "", System.currentTimeMillis() - uploadTask.lastStartTime);
                    } else {
                        StatReporter.reportUploadVideo("complete", 0, 0, 0, "", System.currentTimeMillis() - uploadTask.lastStartTime);
                    }
                } else if (uploadTask.getPhotoInfo().status == 6) {
                    StatReporter.reportSharePhotoAlbum("complete", 0, 0, 0, "", System.currentTimeMillis() - uploadTask.lastStartTime);
                } else {
                    StatReporter.reportUploadPhoto("complete", 0, 0, 0, "", System.currentTimeMillis() - uploadTask.lastStartTime);
                }
                UploadPhotoInfo photoInfo = uploadTask.getPhotoInfo();
                String str2 = PhotoUploader.logTag;
                new StringBuilder("onTaskFinish path = ").append(photoInfo.path);
                photoInfo.uploadState = 2;
                photoInfo.errorCode = 0;
                // uploadedSize takes the last value that onProgress stored in size.
                photoInfo.finishTime = System.currentTimeMillis();
                photoInfo.uploadedSize = photoInfo.size;
                // scheduleTasks moves this task to finishedTasks only if getStatus() already
                // returns 2. Setting uploadState above does not move it.
                PhotoUploader.this.scheduleTasks();
                PhotoUploader.this.reportUploadResult(uploadTask);
                ArrayList arrayList = new ArrayList(1);
                arrayList.add(uploadTask.getPhotoInfo());
                // For upload type 2, the record leaves the upload store and finishedTasks and is
                // inserted into the privacy store, so only the privacy methods see it from then
                // on.
                if (PhotoUploader.this.uploadType != 2) {
                    PhotoUploader.this.uploadRecordStore.updateAll(arrayList, PhotoUploader.this.uploadType);
                } else {
                    PhotoUploader.this.uploadRecordStore.deleteAll(arrayList, PhotoUploader.this.uploadType);
                    PhotoUploader.this.finishedTasks.remove(uploadTask);
                    PhotoUploader.this.privacyRecordStore.insertPhotos(arrayList);
                }
                PhotoUploader.this.notifySingleTask(uploadTask);
            }
        }

        @Override
        public void onFailure(UploadTask uploadTask, int i) {
            String str = PhotoUploader.logTag;
            new StringBuilder("【PhotoUploader】UploadTaskCallback | onTaskError, errorCode = ").append(i);
            synchronized (PhotoUploader.this.lock) {
                if (uploadTask.isCancelled()) {
                    return;
                }
                if (uploadTask.getPhotoInfo().isVideo()) {
                    if (uploadTask.getPhotoInfo().status == 6) {
                        StatReporter.reportShareVideoAlbum("complete", 0, 0, i, "", System.currentTimeMillis() - uploadTask.lastStartTime);
                    } else {
                        StatReporter.reportUploadVideo("complete", 0, 0, i, "", System.currentTimeMillis() - uploadTask.lastStartTime);
                    }
                } else if (uploadTask.getPhotoInfo().status == 6) {
                    StatReporter.reportSharePhoto("complete", 0, 0, i, "", System.currentTimeMillis() - uploadTask.lastStartTime);
                } else {
                    StatReporter.reportUploadPhoto("complete", 0, 0, i, "", System.currentTimeMillis() - uploadTask.lastStartTime);
                }
                UploadPhotoInfo photoInfo = uploadTask.getPhotoInfo();
                photoInfo.errorCode = i;
                photoInfo.uploadState = 3;
                String str2 = PhotoUploader.logTag;
                new StringBuilder("onTaskError path = ").append(photoInfo.path).append(", err = ").append(photoInfo.errorCode);
                PhotoUploader.this.reportUploadResult(uploadTask);
                if (i != 1002 && i != 1010 && i != 1011 && i != 1018) {
                    PhotoUploader.this.scheduleTasks();
                    ArrayList arrayList = new ArrayList(1);
                    arrayList.add(uploadTask.getPhotoInfo());
                    PhotoUploader.this.uploadRecordStore.updateAll(arrayList, PhotoUploader.this.uploadType);
                    PhotoUploader.this.notifySingleTask(uploadTask);
                } else {
                    // Sets the per-account setting that scheduleTasks checks, so later waiting
                    // tasks for this account fail with 1002 without starting.
                    if (i == 1002 && !TextUtils.isEmpty(PhotoUploader.this.accountId)) {
                        AppConfig.putBoolean(PhotoUploader.this.context, "T_A_E_" + PhotoUploader.this.accountId, true);
                    }
                    PhotoUploader.this.setAllTaskFailure(i);
                }
            }
        }
    }

    /**
     * Tasks that are not PhotoUploadTask are reported with reportVideoUpload. PhotoUploadTask
     * results go through ReportFacade and reportBackupResult. In both branches, a failure is
     * reported only while uploadStatus is 0, and uploadStatus is then set to 1.
     */
    private void reportUploadResult(UploadTask uploadTask) {
        String str = logTag;
        UploadPhotoInfo photoInfo = uploadTask.getPhotoInfo();
        if (!(uploadTask instanceof PhotoUploadTask)) {
            // An errorCode of 0 is a success and is reported every time. A failure is reported
            // only while uploadStatus is 0, which is then set to 1, so repeated failures of one
            // photo info are reported once.
            if (photoInfo.errorCode == 0) {
                BeaconReporter.reportVideoUpload(true, 0);
            } else if (photoInfo.uploadStatus == 0) {
                BeaconReporter.reportVideoUpload(false, photoInfo.errorCode);
                photoInfo.uploadStatus = 1;
            }
        } else if (photoInfo.errorCode == 0) {
            ReportFacade.addParamValueText(80154, ReportKeys.buildVersionKey(1, 0));
            ReportFacade.addParamValueText(80145, null);
            ReportFacade.commitAll();
            BeaconReporter.reportBackupResult(true, 0, 0);
        } else if (photoInfo.uploadStatus == 0) {
            // The extra report for 1002 runs inside try, so an exception there is only printed and
            // the general failure report below still runs.
            try {
                if (photoInfo.errorCode == 1002) {
                    String string = AppConfig.getString(this.context, "T_A_NAME", "");
                    String buildVersionedKey = ReportKeys.buildVersionedKey(4000, photoInfo.errorCode, "true;" + (string + ";" + AppConfig.getString(this.context, "T_P_INFO", "")));
                    ReportFacade.addParamValues(80154, buildVersionedKey);
                    ColorLogKt.info(str, "PhotoUploader reportUploadResult RET_EXPIRE paramStr" + buildVersionedKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String buildVersionedKey2 = ReportKeys.buildVersionedKey(1, photoInfo.errorCode, photoInfo.fileId);
            ReportFacade.addParamValueText(80154, buildVersionedKey2);
            ColorLogKt.info(logTag, "PhotoUploader reportUploadResult error paramStr" + buildVersionedKey2);
            ReportFacade.addParamValueText(80144, null);
            ReportFacade.commitAll();
            BeaconReporter.reportBackupResult(false, photoInfo.errorCode, 0);
            photoInfo.uploadStatus = 1;
        }
    }
}
