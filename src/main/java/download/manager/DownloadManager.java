/*
 * Process-wide singleton that turns DownloadTaskInfo requests into AppDownloadTask objects, passes
 * them to a DefaultFileTaskStore built on the first download, and reports progress to one
 * DownloadStatusListener as DownloadStatus events. The store takes its save directory and priority
 * only once, when it is created, so setSaveDir and setPriority should come before the first
 * download2. Store events come back through the callback field, which either builds status events
 * itself or hands off to notifyFinished and notifyFailed. pause and remove find tasks by name in
 * the store's lists and do nothing before any download has started.
 */
package download.manager;

import android.content.Context;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.download.cache.TaskCache;
import com.tencent.wscl.wsdownloader.module.networkload.task.AppDownloadTask;
import download.manager.DownloadStatus.Status;
import download.task.DefaultFileTaskStore;
import download.task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    private String saveDir;
    private DownloadStatusListener listener;
    private DefaultFileTaskStore<AppDownloadTask> taskStore;

    /**
     * Default priority of 10, read only when the store is first created.
     */
    private byte priority = 10;

    /**
     * Bridges store events to the listener: finish and failure reuse the notify helpers, while
     * begin and progress build their status here with byte counts and task.f as appName.
     */
    TaskCallback<AppDownloadTask> callback = new TaskCallback<AppDownloadTask>() {
        @Override
        public void onFailed(AppDownloadTask task) {
            String message = "onFailed : task name = " + task.f + " progress = " + task.k;
            notifyFailed(task);
        }

        @Override
        public void onFinished(AppDownloadTask task) {
            String message = "onFinished : task name = " + task.f + " progress = " + task.k;
            notifyFinished(task);
        }

        @Override
        public void onProcess(AppDownloadTask task) {
            // Without a listener the event is dropped and no status object is built.
            if (listener != null) {
                DownloadStatus status = new DownloadStatus();
                status.status = Status.STATUS_PROCESS.toInt();
                status.totalBytes = task.h;
                status.downloadedBytes = task.i;
                status.appName = task.f;
                listener.onStatus(status);
            }
        }

        @Override
        public void onBegin(AppDownloadTask task) {
            String message = "onRunning : " + task.k + " app name = " + task.f + " app size = " + task.h + " "
                    + task.b;
            if (listener != null) {
                DownloadStatus status = new DownloadStatus();
                status.status = Status.STATUS_BEGIN.toInt();
                status.totalBytes = task.h;
                status.downloadedBytes = task.i;
                status.appName = task.f;
                listener.onStatus(status);
            }
        }
    };

    /**
     * The statuses built here keep status at 0, which matches none of the Status codes 1 to 5.
     * Null or empty input gives an empty list that the caller can add to.
     */
    private List<DownloadStatus> toStatusList(List<AppDownloadTask> tasks) {
        List<DownloadStatus> list = new ArrayList<DownloadStatus>();
        if (null == tasks || tasks.size() == 0) {
            return list;
        }

        for (AppDownloadTask task : tasks) {
            DownloadStatus ds = new DownloadStatus();
            ds.totalBytes = task.h;
            ds.downloadedBytes = task.i;
            ds.appName = task.f;
            list.add(ds);
        }
        return list;
    }

    /**
     * Stores the context in a global holder. Because of the singleton, only the context from the
     * first getInstance call is kept.
     */
    private DownloadManager(Context context) {
        AppContextHolder.context = context;
    }

    /**
     * volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a partly built instance.
     */
    private volatile static DownloadManager instance;

    /**
     * Checks only whether saveDir joined with task.f exists on disk, without checking its length.
     * If saveDir is null, the string join gives a path starting with "null".
     */
    private boolean isDownloaded(AppDownloadTask task) {
        String filepath = saveDir + File.separator + task.f;
        boolean result = false;
        File f = new File(filepath);
        if (f.exists()) {
            f = new File(filepath);
            if (f.exists()) {
                return true;
            }

        }
        return result;
    }

    private boolean startDownload(AppDownloadTask task) {
        boolean loadSuccess = false;
        // A file already on disk reports finished at once and returns true without creating or
        // using the store.
        if (isDownloaded(task)) {
            notifyFinished(task);
            return true;
        }
        try {

            String message = "download() begin download " + task.f;
            if (taskStore == null) {
                taskStore = new DefaultFileTaskStore<AppDownloadTask>();
                taskStore.setSaveDir(saveDir);
                taskStore.setCallback(callback);
                TaskCache taskCache = TaskCache.getInstance();
                taskStore.setCache(taskCache);
                taskStore.setPriority(priority);
            }
            taskStore.download(task);
            // true means the task was handed to the store, not that the download finished.
            loadSuccess = true;
        } catch (Throwable t) {
            String message = "download() t = " + t.toString();
            if (task != null) {
                // Sets 118 on task.o so that notifyFailed passes it as errorCode.
                task.o = 118;
            }
            notifyFailed(task);

        }
        return loadSuccess;
    }

    /**
     * Double-checked locking: a later call with another context still returns the first instance.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * savePath uses the current saveDir and task.f, the same path that isDownloaded tests. extra
     * is copied from task.c.
     */
    private void notifyFinished(AppDownloadTask task) {
        if (listener != null) {
            if (null == task) {
                return;
            }
            DownloadStatus downs = new DownloadStatus();
            downs.status = Status.STATUS_SINGLE_FINSH.toInt();
            downs.totalBytes = task.h;
            downs.downloadedBytes = task.i;
            downs.appName = task.f;
            downs.savePath = saveDir + File.separator + task.f;
            downs.extra = task.c;
            listener.onStatus(downs);
        }
    }

    /**
     * Copies task.o to errorCode and task.r to errorMessage. A null task or listener sends
     * nothing.
     */
    private void notifyFailed(AppDownloadTask task) {
        if (listener != null) {
            if (null == task) {
                return;
            }
            DownloadStatus downs = new DownloadStatus();
            downs.status = Status.STATUS_SINGLE_FAILED.toInt();
            downs.errorCode = task.o;
            downs.errorMessage = task.r;
            downs.appName = task.f;
            listener.onStatus(downs);
        }
    }

    /**
     * Searches the running, waiting, completed and failed lists, in that order. For each name only
     * the first task with an equal task.f is taken, and names with no match are skipped. If the
     * matches count equals the number of tasks held, pauseAll is called as well. For example,
     * three stored tasks with all three names given leads to pauseTasks and then pauseAll.
     */
    public void pause(List<String> taskNames) {
        if (taskStore != null) {
            List<AppDownloadTask> tasks = new ArrayList<AppDownloadTask>();
            tasks.addAll(taskStore.getRunningTasks());
            tasks.addAll(taskStore.getWaitingTasks());
            tasks.addAll(taskStore.getCompletedTasks());
            tasks.addAll(taskStore.getFailedTasks());
            List<AppDownloadTask> pauseTasks = new ArrayList<AppDownloadTask>();
            for (String name : taskNames) {
                for (AppDownloadTask task : tasks) {
                    if (task.f.equals(name)) {
                        pauseTasks.add(task);
                        break;
                    }
                }
            }
            if (pauseTasks.size() > 0) {
                taskStore.pauseTasks(pauseTasks, true);
            }
            if (pauseTasks.size() == tasks.size()) {
                taskStore.pauseAll();
            }

        }
    }

    /**
     * Returns an empty list before any download has created the store.
     */
    public List<DownloadStatus> getCompletedList() {
        List<DownloadStatus> ret = new ArrayList<DownloadStatus>();
        if (null != taskStore) {
            ret.addAll(toStatusList(taskStore.getCompletedTasks()));
        }
        return ret;
    }

    /**
     * Returns false only for a null or empty list. Otherwise it returns true even when every entry
     * is null or fails, because results from startDownload are ignored and each failure reaches
     * the caller only through the listener.
     */
    public boolean download2(List<DownloadTaskInfo> taskInfos) {
        if (taskInfos == null || taskInfos.size() == 0) {
            return false;
        }
        for (DownloadTaskInfo taskInfo : taskInfos) {
            if (null == taskInfo) {
                continue;
            }
            String message = "downloadApp() name = " + taskInfo.name;

            AppDownloadTask task = new AppDownloadTask();
            task.b = taskInfo.url;
            task.f = taskInfo.name;
            task.u = taskInfo.extra;

            // Entries run one after another, and the first one creates the store.
            startDownload(task);
        }

        return true;
    }

    /**
     * Matches names the way pause does, but searches only the running, waiting and completed
     * lists, so a task sitting in the failed list is never removed here.
     */
    public void remove(List<String> taskNames) {

        if (taskStore != null) {
            List<AppDownloadTask> tasks = new ArrayList<AppDownloadTask>();
            tasks.addAll(taskStore.getRunningTasks());
            tasks.addAll(taskStore.getWaitingTasks());
            tasks.addAll(taskStore.getCompletedTasks());
            List<AppDownloadTask> removeTasks = new ArrayList<AppDownloadTask>();
            for (String name : taskNames) {
                for (AppDownloadTask task : tasks) {
                    if (task.f.equals(name)) {
                        removeTasks.add(task);
                        break;
                    }
                }
            }
            if (removeTasks.size() > 0) {
                taskStore.removeTasks(removeTasks);
            }

        }
    }

    /**
     * Replaces any earlier listener. Passing null turns off every status event.
     */
    public void setListener(DownloadStatusListener listener) {
        this.listener = listener;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }
}
