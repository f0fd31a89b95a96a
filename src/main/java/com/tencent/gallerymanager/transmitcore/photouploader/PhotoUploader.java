/*
 * Keeps photo upload tasks in five lists by state: waiting (0), uploading (1), completed (2),
 * failed (3) and paused (4). It stores every change through UploadInfoManager under one uploadType
 * and reports batches of changes to an UploadObserver. Tasks come from storage via loadTasks in
 * the constructor or from callers through startTasks. scheduleTasks is where finished tasks leave
 * the uploading list, where waiting tasks the current network may not carry are failed, and the
 * only place tasks start, up to getMaxConcurrentCount at a time on a fixed thread pool. Running
 * tasks call back into TaskEventHandler, which updates the info, reports results and reschedules,
 * all while holding lock.
 */
package com.tencent.gallerymanager.transmitcore.photouploader;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.business.imagescanner.ImageMgr;
import com.tencent.gallerymanager.config.ipcsp.IpcSpConfig;
import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.datareport.featureupload.realize.ReportParamBuilder;
import com.tencent.gallerymanager.datareport.transfer.DataReporter;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
import com.tencent.gallerymanager.transmitcore.photouploader.task.NormalUploadTask;
import com.tencent.gallerymanager.transmitcore.photouploader.task.SingleUploadTask;
import com.tencent.gallerymanager.transmitcore.photouploader.task.TaskListener;
import com.tencent.gallerymanager.transmitcore.photouploader.task.UploadTask;
import com.tencent.gallerymanager.transmitcore.storage.UploadInfoManager;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.wscl.common.log.Logger;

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
	private static final String TAG = PhotoUploader.class.getSimpleName();
	/**
	 * These lists stay null until loadTasks runs in the constructor, which is why release and
	 * getTaskCount check for null.
	 */
	private List<UploadTask> uploadingTasks;
	private List<UploadTask> waitingTasks;
	private List<UploadTask> completedTasks;
	private List<UploadTask> failedTasks;
	private List<UploadTask> pausedTasks;
	private UploadObserver observer;
	private PMobileInfo mobileInfo;
	/**
	 * One handler instance is given to every task that createTask builds, so all task callbacks
	 * land in the same place and take the same lock.
	 */
	private TaskEventHandler taskListener = new TaskEventHandler();
	private Context context;
	/**
	 * Guards the five lists and every scheduling step; helpers such as scheduleTasks and
	 * failAllTasks take no lock themselves and expect the caller to hold it.
	 */
	private final Object lock;
	/**
	 * Per-instance counter added to the clock in startTasks so photos queued in the same
	 * millisecond still get distinct addTime values.
	 */
	private long sequence;
	private ExecutorService executor;
	/**
	 * Passed to the loadTasks query and every UploadInfoManager write, so one uploader only reads
	 * and writes stored tasks of its own type.
	 */
	private int uploadType;
	private UploadInfoManager uploadInfoManager;
	/**
	 * True while loadTasks or startTasks rebuild the queues; atomic so isLoading can read it
	 * without taking lock.
	 */
	private AtomicBoolean loading = new AtomicBoolean(true);

	public PhotoUploader(Context context, UploadObserver observer, String space, PMobileInfo mobileInfo, int uploadType) {
		this.uploadType = uploadType;
		this.observer = observer;
		this.uploadInfoManager = UploadInfoManager.getInstance(context.getApplicationContext(), space);
		this.mobileInfo = mobileInfo;
		lock = new Object();
		this.context = context.getApplicationContext();
		// Pool size matches the cap scheduleTasks enforces, so every started task gets a thread;
		// the pool must exist before loadTasks, which may start tasks.
		this.executor = Executors.newFixedThreadPool(getMaxConcurrentCount());
		sequence = 0;
		loadTasks();
	}

	/**
	 * 获取同时运行的最大线程数
	 */
	public int getMaxConcurrentCount() {
		// Also passed into each NormalUploadTask and used as the cap on uploadingTasks in
		// scheduleTasks.
		return 2;
	}

	/**
	 * 释放资源和所有任务
	 */
	public void release() {
		synchronized (lock) {
			if (executor != null) {
				// shutdown lets already submitted tasks finish but makes the pool reject new ones,
				// so any later scheduling through this instance would be refused.
				executor.shutdown();
			}
			if (waitingTasks != null) {
				waitingTasks.clear();
			}

			if (uploadingTasks != null) {
				for (UploadTask task : uploadingTasks) {
					// Only running tasks are cancelled; scheduleTasks submits a task to the
					// executor only when it moves into uploadingTasks.
					task.cancel();
				}
				uploadingTasks.clear();
			}

			if (completedTasks != null) {
				completedTasks.clear();
			}

			if (failedTasks != null) {
				failedTasks.clear();
			}

			if (pausedTasks != null) {
				pausedTasks.clear();
			}
		}
	}

	private boolean isValidPhoto(UploadPhotoInfo info) {
		// A photo counts as valid only if the info and path are present and the file exists on
		// disk right now.
		if (info == null || info.path == null || !new File(info.path).exists()) {
			return false;
		}
		return true;
	}

	private void loadTasks() {
		synchronized (lock) {
			loading.set(true);
			// Without a manager the lists are still created, just empty.
			List<UploadPhotoInfo> resultInfos = uploadInfoManager == null ? null : uploadInfoManager.queryTasks(uploadType);

			uploadingTasks = new ArrayList<>();
			waitingTasks = new ArrayList<>();
			completedTasks = new ArrayList<>();
			failedTasks = new ArrayList<>();
			pausedTasks = new ArrayList<>();

			if (resultInfos != null) {
				for (UploadPhotoInfo info : resultInfos) {
					// Stored states 0, 3 and 1 are all requeued as waiting, so interrupted or
					// failed uploads retry; if the file is gone the task is reported with 32 and
					// left out of every list.
					if (info.uploadState == 0 || info.uploadState == 3 || info.uploadState == 1) {
						if (isValidPhoto(info)) {
							info.uploadState = 0;
							waitingTasks.add(createTask(info));
						} else {
							FeatureUploadManager.report(80154, ReportParamBuilder.build(14, 32, info.path + "," + info.uploadState));
							FeatureUploadManager.commit();
						}
					} else if (info.uploadState == 2) {
						// Completed entries are kept without a file check, since nothing will be
						// uploaded for them.
						completedTasks.add(createTask(info));
					} else if (info.uploadState == 4) {
						// Paused tasks stay paused across restarts when their file still exists;
						// any other stored state is ignored.
						if (isValidPhoto(info)) {
							pausedTasks.add(createTask(info));
						} else {
							FeatureUploadManager.report(80154, ReportParamBuilder.build(14, 32, info.path + "," + info.uploadState));
							FeatureUploadManager.commit();
						}
					}
				}
			}

			if (waitingTasks.size() > 0) {
				Collections.sort(waitingTasks, new TaskComparator());
			}
			// Applies the network checks and may start up to two tasks straight from the
			// constructor.
			scheduleTasks();
			loading.set(false);
		}
	}

	private UploadTask createTask(UploadPhotoInfo info) {
		// Single uploads get SingleUploadTask; all others get NormalUploadTask, which also
		// receives the concurrency limit.
		if (info.isSingleUpload()) {
			return new SingleUploadTask(context, this.taskListener, info, mobileInfo);
		} else {
			return new NormalUploadTask(context, this.taskListener, info, mobileInfo, getMaxConcurrentCount());
		}
	}

	/**
	 * Marks every uploading, waiting and already failed task as failed with err, stops it and
	 * keeps it in failedTasks; already failed tasks are included so they take the new code. Paused
	 * and completed tasks are untouched.
	 */
	private void failAllTasks(int err) {
		List<UploadTask> failTasks = new ArrayList<>();
		failTasks.addAll(uploadingTasks);
		failTasks.addAll(waitingTasks);
		failTasks.addAll(failedTasks);
		for (UploadTask task : failTasks) {
			task.setState(3);
			task.getPhotoInfo().errorCode = err;
			task.stop();
			// contains stops duplicates, since failTasks already includes the existing failed
			// tasks.
			if (!failedTasks.contains(task)) {
				failedTasks.add(task);
			}
		}
		waitingTasks.clear();
		uploadingTasks.clear();
		// One batched storage update and one onTasksFailed call cover the whole set.
		if (failTasks.size() > 0) {
			uploadInfoManager.updateTasks(toPhotoInfos(failTasks), uploadType);
			notifyListeners(failTasks);
		}
	}

	/**
	 * Runs three passes: sweep finished tasks out of uploadingTasks by each task's own state, fail
	 * waiting tasks the network forbids, then start waiting tasks in list order until the cap is
	 * reached.
	 */
	private void scheduleTasks() {
		// The index only advances when nothing was removed, because remove shifts the next task
		// into slot i.
		for (int i = 0; i < uploadingTasks.size(); ) {
			UploadTask task = uploadingTasks.get(i);
			if (task.getState() == 2) {
				if (!completedTasks.contains(task)) {
					completedTasks.add(task);
				}
				uploadingTasks.remove(task);
			} else if (task.getState() == 3) {
				if (!failedTasks.contains(task)) {
					failedTasks.add(task);
				}
				uploadingTasks.remove(task);
			} else {
				i++;
			}
		}

		// 同步等待中的任务网络状态
		if (waitingTasks.size() > 0) {
			List<UploadTask> needFailedTasks = new ArrayList<>(waitingTasks);
			// The global wifi-only setting is read with true as the fallback value.
			boolean onlyWifi = IpcSpConfig.getBoolean(context, "T_O_W_B_NAME", true);
			int type = NetworkUtils.getNetType(context).ordinal();
			// Network ordinal 0 fails every waiting task with 1010; ordinal 2 with the global
			// setting on fails them all with 1012.
			if (type == 0 || (onlyWifi && type == 2)) { //无网络,网络相关错误
				for (UploadTask task : needFailedTasks) {
					task.setState(3);
					if (type == 0) {
						task.getPhotoInfo().errorCode = 1010;
					} else {
						task.getPhotoInfo().errorCode = 1012;
					}
					task.stop();
					if (!failedTasks.contains(task)) {
						failedTasks.add(task);
					}
				}
				waitingTasks.clear();
				uploadInfoManager.updateTasks(toPhotoInfos(needFailedTasks), uploadType);
				notifyListeners(needFailedTasks);

			} else if (type == 2) {
				List<UploadTask> realNeedFailedTasks = new ArrayList<>();
				for (UploadTask task : needFailedTasks) {
					if (task.getPhotoInfo().wifiOnly) {
						task.setState(3);
						task.getPhotoInfo().errorCode = 1012;
						task.stop();
						if (!failedTasks.contains(task)) {
							failedTasks.add(task);
						}
						if (waitingTasks.contains(task)) {
							waitingTasks.remove(task);
						}
						realNeedFailedTasks.add(task);
					}
				}
				if (realNeedFailedTasks.size() > 0) {
					uploadInfoManager.updateTasks(toPhotoInfos(realNeedFailedTasks), uploadType);
					notifyListeners(realNeedFailedTasks);
				}
			}
		}

		// Example: with one task uploading, three waiting and a cap of 2, only the head of
		// waitingTasks starts and two remain waiting.
		while (uploadingTasks.size() < getMaxConcurrentCount() && waitingTasks.size() > 0) {
			UploadTask task = waitingTasks.get(0);
			waitingTasks.remove(0);
			// A task already in uploadingTasks is just dropped from waiting rather than submitted
			// twice.
			if (!uploadingTasks.contains(task)) {
				task.setState(1);
				uploadingTasks.add(task);
				// Each start is reported on its own; notifyListeners sees state 1 and calls
				// onTasksUploading.
				executor.execute(task);
				notifySingleTask(task);
			}
		}
	}

	private void notifySingleTask(UploadTask task) {
		List<UploadTask> uploadTasks = new ArrayList<>(1);
		uploadTasks.add(task);
		notifyListeners(uploadTasks);
	}

	/**
	 * The whole batch is reported by its first task's state, so callers pass lists whose tasks
	 * share one state. Example: a list whose first task has state 4 goes to onTasksPaused; a state
	 * outside 0 to 4 gives no callback.
	 */
	private void notifyListeners(List<UploadTask> uploadTasks) {
		if (observer != null && uploadTasks != null && uploadTasks.size() > 0) {
			int status = uploadTasks.get(0).getState();
			if (status == 1) {
				observer.onTasksUploading(toPhotoInfos(uploadTasks));
			} else if (status == 2) {
				observer.onTasksSuccess(toPhotoInfos(uploadTasks));
			} else if (status == 3) {
				observer.onTasksFailed(toPhotoInfos(uploadTasks));
			} else if (status == 4) {
				observer.onTasksPaused(toPhotoInfos(uploadTasks));
			} else if (status == 0) {
				observer.onTasksWaiting(toPhotoInfos(uploadTasks));
			}
		}

	}

	/**
	 * Infos come back in the order uploading, waiting, completed, paused, failed.
	 */
	public List<UploadPhotoInfo> getAllTasks() {
		synchronized (lock) {
			List<UploadPhotoInfo> totalList = new ArrayList<>(toPhotoInfos(uploadingTasks));
			totalList.addAll(toPhotoInfos(waitingTasks));
			totalList.addAll(toPhotoInfos(completedTasks));
			totalList.addAll(toPhotoInfos(pausedTasks));
			totalList.addAll(toPhotoInfos(failedTasks));
			return totalList;
		}
	}

	/**
	 * Null checks cover calls made before loadTasks has created the lists.
	 */
	public int getTaskCount() {
		int result = 0;
		if (uploadingTasks != null) {
			result += uploadingTasks.size();
		}

		if (waitingTasks != null) {
			result += waitingTasks.size();
		}

		if (completedTasks != null) {
			result += completedTasks.size();
		}

		if (pausedTasks != null) {
			result += pausedTasks.size();
		}

		if (failedTasks != null) {
			result += failedTasks.size();
		}

		return result;
	}

	private List<UploadPhotoInfo> getUploadingInfos() {
		return new ArrayList<>(toPhotoInfos(uploadingTasks));
	}

	private List<UploadPhotoInfo> getWaitingInfos() {
		return new ArrayList<>(toPhotoInfos(waitingTasks));
	}

	private List<UploadPhotoInfo> getPausedInfos() {
		return new ArrayList<>(toPhotoInfos(pausedTasks));
	}

	private List<UploadPhotoInfo> getFailedInfos() {
		return new ArrayList<>(toPhotoInfos(failedTasks));
	}

	/**
	 * Null or empty input yields an empty list, never null.
	 */
	private List<UploadPhotoInfo> toPhotoInfos(List<UploadTask> uploadTasks) {
		List<UploadPhotoInfo> result = new ArrayList<>();
		if (uploadTasks != null && uploadTasks.size() > 0) {
			for (UploadTask task : uploadTasks) {
				result.add(task.getPhotoInfo());
			}
		}
		return result;
	}

	/**
	 * Lookups in these maps match tasks through UploadPhotoInfo's equals and hashCode, as HashMap
	 * uses them.
	 */
	private Map<UploadPhotoInfo, UploadTask> buildTaskMap(List<UploadTask> uploadTasks) {
		Map<UploadPhotoInfo, UploadTask> result = new HashMap<>();
		for (UploadTask task : uploadTasks) {
			result.put(task.getPhotoInfo(), task);
		}
		return result;
	}

	/**
	 * Covers uploading and waiting tasks, the only ones pauseTasks can find.
	 */
	private Map<UploadPhotoInfo, UploadTask> getUploadingTaskMap() {
		Map<UploadPhotoInfo, UploadTask> result = new HashMap<>();
		for (UploadTask task : uploadingTasks) {
			result.put(task.getPhotoInfo(), task);
		}
		for (UploadTask task : waitingTasks) {
			result.put(task.getPhotoInfo(), task);
		}
		return result;
	}

	/**
	 * If one info sat in several lists, the task from the later list wins, failed being last.
	 */
	private Map<UploadPhotoInfo, UploadTask> getAllTaskMap() {
		Map<UploadPhotoInfo, UploadTask> result = new HashMap<>();
		for (UploadTask task : uploadingTasks) {
			result.put(task.getPhotoInfo(), task);
		}
		for (UploadTask task : waitingTasks) {
			result.put(task.getPhotoInfo(), task);
		}
		for (UploadTask task : completedTasks) {
			result.put(task.getPhotoInfo(), task);
		}
		for (UploadTask task : pausedTasks) {
			result.put(task.getPhotoInfo(), task);
		}
		for (UploadTask task : failedTasks) {
			result.put(task.getPhotoInfo(), task);
		}
		return result;
	}

	/**
	 * 删除任务
	 */
	public void removeTasks(List<UploadPhotoInfo> infos) {
		if (infos == null || infos.size() <= 0) {
			return;
		}
		synchronized (lock) {
			Map<UploadPhotoInfo, UploadTask> map = getAllTaskMap();
			List<UploadTask> removeTasks = new ArrayList<>();
			for (UploadPhotoInfo info : infos) {
				UploadTask task = map.get(info);
				if (task != null) {
					removeTasks.add(task);
				}
			}
			for (UploadTask task : removeTasks) {
				// Removal stops at the first list that held the task, so each task leaves at most
				// one list here.
				if (!uploadingTasks.remove(task)) {
					if (!pausedTasks.remove(task)) {
						if (!waitingTasks.remove(task)) {
							if (!failedTasks.remove(task)) {
								completedTasks.remove(task);
							}
						}
					}
				}
				// Every removed task whose info state is not 2 is cancelled, so its later
				// callbacks are skipped by the isCancelled checks in TaskEventHandler.
				if (task.getPhotoInfo().state != 2) {
					task.cancel();
				}
			}

			if (removeTasks.size() > 0) {
				List<UploadPhotoInfo> removeInfo = toPhotoInfos(removeTasks);
				uploadInfoManager.deleteTasks(removeInfo, uploadType);
				if (observer != null) {
					observer.onTasksRemoved(removeInfo);
				}
				// Removing an uploading task frees a slot, so rescheduling lets the next waiting
				// task start.
				scheduleTasks();
			}
		}
	}

	/**
	 * 暂停所有任务
	 */
	public void pauseAllTasks() {
		synchronized (lock) {
			// Collects infos and hands them to pauseTasks while still holding lock; Java monitors
			// are reentrant, so the nested synchronized block in pauseTasks does not block.
			List<UploadPhotoInfo> allPhotoInfos = getUploadingInfos();
			allPhotoInfos.addAll(getWaitingInfos());
			allPhotoInfos.addAll(getFailedInfos());
			if (allPhotoInfos.size() > 0) {
				pauseTasks(allPhotoInfos);
			}
		}
	}

	/**
	 * 删除所有任务
	 */
	public void deleteAllTasks() {
		synchronized (lock) {
			// Completed tasks are not collected, so they stay both listed and stored.
			List<UploadTask> deleTasks = new ArrayList<>();
			deleTasks.addAll(uploadingTasks);
			deleTasks.addAll(waitingTasks);
			deleTasks.addAll(failedTasks);
			deleTasks.addAll(pausedTasks);
			// Lists are emptied before cancelling; no rescheduling follows since nothing is left
			// to start.
			waitingTasks.clear();
			uploadingTasks.clear();
			failedTasks.clear();
			pausedTasks.clear();
			if (deleTasks.size() > 0) {
				for (UploadTask task : deleTasks) {
					if (task.getPhotoInfo().state != 2) {
						task.cancel();
					}
				}

				List<UploadPhotoInfo> deleInfos = toPhotoInfos(deleTasks);
				uploadInfoManager.deleteTasks(deleInfos, uploadType);
				if (observer != null) {
					observer.onTasksRemoved(deleInfos);
				}
			}
		}
	}

	/**
	 * 删除flag的任务
	 */
	public void removeFlaggedTasks() {
		synchronized (lock) {
			List<UploadTask> deleTasks = new ArrayList<>();
			// Drops every task whose wifiOnly is set from all lists except completedTasks;
			// Iterator.remove lets each list shrink mid-loop without
			// ConcurrentModificationException.
			Iterator<UploadTask> iterator = uploadingTasks.iterator();
			while (iterator.hasNext()) {
				UploadTask task = iterator.next();
				UploadPhotoInfo info = task.getPhotoInfo();
				if (info.wifiOnly) {
					deleTasks.add(task);
					iterator.remove();
				}
			}

			iterator = waitingTasks.iterator();
			while (iterator.hasNext()) {
				UploadTask task = iterator.next();
				UploadPhotoInfo info = task.getPhotoInfo();
				if (info.wifiOnly) {
					deleTasks.add(task);
					iterator.remove();
				}
			}

			iterator = failedTasks.iterator();
			while (iterator.hasNext()) {
				UploadTask task = iterator.next();
				UploadPhotoInfo info = task.getPhotoInfo();
				if (info.wifiOnly) {
					deleTasks.add(task);
					iterator.remove();
				}
			}

			iterator = pausedTasks.iterator();
			while (iterator.hasNext()) {
				UploadTask task = iterator.next();
				UploadPhotoInfo info = task.getPhotoInfo();
				if (info.wifiOnly) {
					deleTasks.add(task);
					iterator.remove();
				}
			}


			if (deleTasks.size() > 0) {
				for (UploadTask task : deleTasks) {
					if (task.getPhotoInfo().state != 2) {
						task.cancel();
					}
				}

				List<UploadPhotoInfo> deleInfos = toPhotoInfos(deleTasks);
				uploadInfoManager.deleteTasks(deleInfos, uploadType);
				if (observer != null) {
					observer.onTasksRemoved(deleInfos);
				}
			}
		}
	}

	public void clearCompletedTasks() {
		synchronized (lock) {
			if (completedTasks.size() > 0) {
				// Storage deletes by state 2 for this uploadType rather than per task, while the
				// observer receives the in-memory completed infos before the list is cleared.
				uploadInfoManager.deleteTasksByState(uploadType, 2);
				if (observer != null) {
					observer.onTasksRemoved(toPhotoInfos(completedTasks));
				}
				completedTasks.clear();
			}
		}
	}

	/**
	 * 恢复所有任务
	 */
	public void resumeAllTasks() {
		synchronized (lock) {
			// getFailedInfos returns a new list, so adding the paused infos leaves failedTasks
			// unchanged.
			List<UploadPhotoInfo> allPhotoInfos = getFailedInfos();
			allPhotoInfos.addAll(getPausedInfos());
			resumeTasks(allPhotoInfos);
		}
	}

	/**
	 * 恢复失败任务
	 */
	public void resumeFailedTasks() {
		synchronized (lock) {
			List<UploadPhotoInfo> allPhotoInfos = getFailedInfos();
			resumeTasks(allPhotoInfos);
		}
	}

	/**
	 * 将所有任务置为错误状态
	 */
	public void failAllWithError(int errCode) {
		synchronized (lock) {
			failAllTasks(errCode);
		}
	}

	/**
	 * 暂停任务
	 */
	public void pauseTasks(List<UploadPhotoInfo> infos) {
		if (infos == null || infos.size() <= 0) {
			return;
		}
		synchronized (lock) {
			// Only uploading and waiting tasks can be paused; any other info is logged and
			// skipped.
			Map<UploadPhotoInfo, UploadTask> map = getUploadingTaskMap();
			List<UploadTask> pauseTasks = new ArrayList<>();
			for (UploadPhotoInfo info : infos) {
				UploadTask task = map.get(info);
				if (task != null) {
					pauseTasks.add(task);
				} else {
					LogUtil.e(TAG, "pauseTasks photo not exist, path = %s , albumId = %d", info.path, info.relatePath);
				}
			}
			for (UploadTask task : pauseTasks) {
				// The state is set to 4 before stop, and the task moves to pausedTasks from
				// whichever list held it.
				task.setState(4);
				task.stop();
				waitingTasks.remove(task);
				uploadingTasks.remove(task);
				pausedTasks.add(task);
			}

			if (pauseTasks.size() > 0) {
				uploadInfoManager.updateTasks(toPhotoInfos(pauseTasks), uploadType);
				// Rescheduling fills the freed slots before the callback; onTasksPaused still
				// fires because pauseTasks' first task is in state 4.
				scheduleTasks();
				notifyListeners(pauseTasks);
			}
		}
	}

	/**
	 * 去除重复项
	 */
	private void removeDuplicates(List<UploadPhotoInfo> photos) {
		if (photos == null || photos.size() <= 0) {
			return;
		}

		List<UploadPhotoInfo> needRemovePhotos = new ArrayList<>();
		for (UploadPhotoInfo photo : photos) {
			// Missing fileIds are filled with a hash of the file content, written into the
			// caller's own infos.
			if (TextUtils.isEmpty(photo.fileId)) {
				photo.fileId = FileHashUtil.getFileHash(new File(photo.path));
			}
		}

		// For each photo i, the first later photo with the same fileId is marked and the scan
		// moves to i+1; photo i itself is marked before comparing if it has no hash or its file is
		// gone. Example: fileIds A, B, A, A mark index 2 on i=0 and index 3 on i=2, leaving A, B.
		for (int i = 0; i < photos.size(); i++) {
			for (int j = i + 1; j < photos.size(); j++) {
				if (TextUtils.isEmpty(photos.get(i).fileId) || !new File(photos.get(i).path).exists()) {
					needRemovePhotos.add(photos.get(i));
					break;
				}
				if (photos.get(i).fileId.equals(photos.get(j).fileId)) {
					needRemovePhotos.add(photos.get(j));
					break;
				}
			}
		}

		// Removal waits until the scan ends so indexes stay stable while comparing; it edits the
		// caller's list in place.
		for (UploadPhotoInfo photo : needRemovePhotos) {
			photos.remove(photo);
		}
	}

	public boolean isLoading() {
		return loading.get();
	}

	/**
	 * 开始任务
	 */
	public void startTasks(List<UploadPhotoInfo> photos) {
		if (photos == null || photos.size() <= 0) {
			return;
		}

		synchronized (lock) {
			loading.set(true);
			// Duplicates within one call are dropped first, so the same content passed twice
			// yields one task.
			removeDuplicates(photos);
			if (photos == null || photos.size() <= 0) {
				loading.set(false);
				return;
			}

			Map<UploadPhotoInfo, UploadTask> uploadingMap = buildTaskMap(uploadingTasks);
			Map<UploadPhotoInfo, UploadTask> waitingMap = buildTaskMap(waitingTasks);
			Map<UploadPhotoInfo, UploadTask> pauseMap = buildTaskMap(pausedTasks);
			Map<UploadPhotoInfo, UploadTask> failedMap = buildTaskMap(failedTasks);
			List<UploadTask> addTaskList = new ArrayList<>();
			List<UploadTask> resumeTaskList = new ArrayList<>();

			for (UploadPhotoInfo info : photos) {
				// Photos already uploading or waiting are logged and ignored; paused or failed
				// ones are resumed rather than duplicated.
				if (uploadingMap.get(info) != null || waitingMap.get(info) != null) {
					LogUtil.e(TAG, "startTask photo exist uploading, path = %s , albumId = %d", info.path, info.relatePath);
				} else if (pauseMap.get(info) != null) {
					resumeTaskList.add(pauseMap.get(info));
				} else if (failedMap.get(info) != null) {
					resumeTaskList.add(failedMap.get(info));
				} else {
					if (isValidPhoto(info)) {
						// The guard keeps sequence from overflowing. Example: clock 1000 with
						// sequence at 5 gives addTime 1006, and the next photo in that millisecond
						// gets 1007.
						if (sequence < Long.MAX_VALUE) {
							sequence++;
						}
						info.addTime = System.currentTimeMillis() + sequence;
						// status records this uploader's uploadType on the info before it is
						// stored.
						info.status = uploadType;
						addTaskList.add(createTask(info));
					} else {
						// Missing files are reported with 33, where loadTasks uses 32, and never
						// become tasks.
						FeatureUploadManager.report(80154, ReportParamBuilder.build(14, 33, info.path + "," + info.uploadState));
						FeatureUploadManager.commit();
					}
				}
			}

			if (addTaskList.size() > 0) {
				for (UploadTask task : addTaskList) {
					task.setState(0);
					waitingTasks.add(task);
				}
				// New tasks are inserted into storage, while resumed ones below are updated
				// because they are already stored.
				uploadInfoManager.insertTasks(toPhotoInfos(addTaskList), uploadType);
				notifyListeners(addTaskList);
			}

			if (resumeTaskList.size() > 0) {
				for (UploadTask task : resumeTaskList) {
					failedTasks.remove(task);
					pausedTasks.remove(task);
					task.setState(0);
					waitingTasks.add(task);
				}
				uploadInfoManager.updateTasks(toPhotoInfos(resumeTaskList), uploadType);
				notifyListeners(resumeTaskList);
			}

			if (waitingTasks.size() > 0) {
				// The whole waiting list is resorted after both additions; scheduleTasks then
				// applies the network checks and starts tasks.
				Collections.sort(waitingTasks, new TaskComparator());
			}
			scheduleTasks();
			loading.set(false);
		}
	}

	/**
	 * 恢复任务
	 */
	public void resumeTasks(List<UploadPhotoInfo> infos) {
		if (infos == null || infos.size() <= 0) {
			return;
		}
		synchronized (lock) {
			// Only paused and failed tasks can be resumed; a failed entry replaces a paused one
			// for the same info.
			Map<UploadPhotoInfo, UploadTask> taskMap = new HashMap<>();
			for (UploadTask t : pausedTasks) {
				taskMap.put(t.getPhotoInfo(), t);
			}
			for (UploadTask t : failedTasks) {
				taskMap.put(t.getPhotoInfo(), t);
			}
			List<UploadTask> resumeTasks = new ArrayList<>();
			for (UploadPhotoInfo info : infos) {
				UploadTask task = taskMap.get(info);
				if (task != null) {
					resumeTasks.add(task);
				} else {
					LogUtil.e(TAG, "resumeTasks photo not exist, path = %s , albumId = %d", info.path, info.relatePath);
				}
			}

			if (resumeTasks.size() > 0) {
				boolean onlyWifi = IpcSpConfig.getBoolean(context, "T_O_W_B_NAME", true);
				int type = NetworkUtils.getNetType(context).ordinal();
				if (resumeTasks.size() > 0) {
					// With the global wifi-only setting on at ordinal 2 nothing is resumed;
					// failAllTasks marks every uploading, waiting and failed task with 1012, and
					// paused tasks stay paused.
					if (onlyWifi && type == 2) { //仅限WiFi时处于移动网络
						failAllTasks(1012);
					} else {
						List<UploadTask> resumedTasks = new ArrayList<>();
						for (UploadTask task : resumeTasks) {
							// Otherwise, at ordinal 2 tasks with their own wifiOnly set are
							// skipped and stay in their current list.
							if (task.getPhotoInfo().wifiOnly && type == 2) {
								continue;
							}
							task.setState(0);
							pausedTasks.remove(task);
							failedTasks.remove(task);
							waitingTasks.add(task);
							resumedTasks.add(task);
						}

						if (waitingTasks.size() > 0) {
							Collections.sort(waitingTasks, new TaskComparator());
						}
						uploadInfoManager.updateTasks(toPhotoInfos(resumeTasks), uploadType);
						notifyListeners(resumedTasks);
						// Scheduling last lets the newly waiting tasks take any free slot.
						scheduleTasks();
					}
				}
			}
		}
	}

	/**
	 * Orders tasks by ascending sortTime: compare(a, b) returns -1 when b's sortTime is larger.
	 * Example: sortTimes 100 and 200 give value 100, so the 100 task sorts first and is started
	 * first.
	 */
	public static class TaskComparator implements Serializable, Comparator<UploadTask> {
		@Override
		public int compare(UploadTask arg0, UploadTask arg1) {
			long value = arg1.getPhotoInfo().sortTime - arg0.getPhotoInfo().sortTime;
			if (value > 0) {
				return -1;
			} else if (value < 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Each callback takes lock and does nothing for a cancelled task, so callbacks from tasks
	 * cancelled by remove, delete or release leave the lists and storage alone.
	 */
	private class TaskEventHandler implements TaskListener {

		@Override
		public void onTaskProgress(UploadTask task, long position, long duration) {
			synchronized (lock) {
				if (!task.isCancelled()) {
					UploadPhotoInfo info = task.getPhotoInfo();
					// Every progress tick is written to storage and sent to onTasksProgress.
					info.uploadedSize = position;
					info.size = duration;
					List<UploadPhotoInfo> list = new ArrayList<>(1);
					list.add(task.getPhotoInfo());
					uploadInfoManager.updateTasks(list, uploadType);
					if (observer != null) {
						observer.onTasksProgress(list);
					}
				}

			}
		}

		@Override
		public void onTaskFinish(UploadTask task) {
			synchronized (lock) {
				if (!task.isCancelled()) {
					UploadPhotoInfo info = task.getPhotoInfo();
					Logger.i(TAG, "onTaskFinish path = " + info.path);
					info.uploadState = 2;
					info.errorCode = 0;
					info.finishTime = System.currentTimeMillis();
					info.uploadedSize = info.size;
					// The sweep reads each task's getState, moving finished tasks out of
					// uploadingTasks and starting waiting ones in the freed slots, before the
					// result is reported.
					scheduleTasks();
					reportTaskResult(task);
					List<UploadPhotoInfo> list = new ArrayList<>(1);
					list.add(task.getPhotoInfo());
					// For uploadType 2 a finished task is deleted from storage and from
					// completedTasks, where the sweep may have put it, and ImageMgr is told the
					// path was uploaded; other types keep the completed row.
					if (uploadType == 2) {
						uploadInfoManager.deleteTasks(list, uploadType);
						completedTasks.remove(task);
						ImageMgr.getInstance().onImageUploaded(task.getPhotoInfo().path);
					} else {
						uploadInfoManager.updateTasks(list, uploadType);
					}
					notifySingleTask(task);
				}
			}
		}

		@Override
		public void onTaskError(final UploadTask task, final int error) {
			synchronized (lock) {
				if (!task.isCancelled()) {
					UploadPhotoInfo info = task.getPhotoInfo();
					info.errorCode = error;
					info.uploadState = 3;
					Logger.i(TAG, "onTaskError path = " + info.path + ", err = " + info.errorCode);
					reportTaskResult(task);
					// Errors 1002, 1010, 1011 and 1018 fail the whole queue with the same code
					// instead of only this task.
					if (error == 1002 || error == 1010 || error == 1011 || error == 1018) {
						failAllTasks(error);
					} else {
						scheduleTasks();
						List<UploadPhotoInfo> list = new ArrayList<>(1);
						list.add(task.getPhotoInfo());
						// Errors 1027, 1015 and 1024 drop the task entirely: it leaves failedTasks
						// and storage, and the observer sees it as removed.
						if (error == 1027 || error == 1015 || error == 1024) {
							failedTasks.remove(task);
							uploadInfoManager.deleteTasks(list, uploadType);
							if (observer != null) {
								observer.onTasksRemoved(list);
							}
						} else {
							uploadInfoManager.updateTasks(list, uploadType);
							notifySingleTask(task);
						}
					}
				}
			}
		}
	}

	/**
	 * Success is reported on every call. A failure is reported only while uploadReportFlag is 0,
	 * and reporting sets it to 1, so one info reports at most one failure. NormalUploadTask
	 * results also go to FeatureUploadManager with 80154 plus 80145 or 80144, and use the
	 * three-argument DataReporter call.
	 */
	private void reportTaskResult(UploadTask task) {
		UploadPhotoInfo info = task.getPhotoInfo();
		if (task instanceof NormalUploadTask) {
			if (info.errorCode == 0) {
				FeatureUploadManager.report(80154, ReportParamBuilder.build(1, 0));
				FeatureUploadManager.report(80145, null);
				FeatureUploadManager.commit();
				DataReporter.reportUploadResult(true, 0, 0);
			} else if (info.uploadReportFlag == 0) {
				FeatureUploadManager.report(80154, ReportParamBuilder.build(1, info.errorCode, info.fileId));
				FeatureUploadManager.report(80144, null);
				FeatureUploadManager.commit();
				DataReporter.reportUploadResult(false, info.errorCode, 0);
				info.uploadReportFlag = 1;
			}
		} else {
			if (info.errorCode == 0) {
				DataReporter.reportUploadResult(true, 0);
			} else if (info.uploadReportFlag == 0) {
				DataReporter.reportUploadResult(false, info.errorCode);
				info.uploadReportFlag = 1;
			}
		}
	}
}
