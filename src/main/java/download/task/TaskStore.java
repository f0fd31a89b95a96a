package download.task;

import app.download.thread.DownloadThread;
import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of download tasks: one DownloadThread runs at a time, the others wait in order. The
 * running thread reports back through updateTask and finishTask; task.e tells how it ended
 * (1 cancelled, 2 failed, 3 done). Tasks are kept in the cache (the task file) until they finish
 * or are removed, so a later download of the same file name resumes from the saved progress.
 * Subclasses decide where the bytes go (FileTaskStore).
 */
public abstract class TaskStore<T extends NetworkLoadTask> {
    private static final int MAX_RUNNING = 1;

    protected String saveDir;
    private TaskCallback<T> callback = new TaskCallback<T>();
    private app.download.cache.TaskStore<T> cache;
    private int priority = Thread.NORM_PRIORITY;

    private final List<T> running = new ArrayList<T>();
    private final List<T> waiting = new ArrayList<T>();
    private final List<T> completed = new ArrayList<T>();
    private final List<T> failed = new ArrayList<T>();

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setCallback(TaskCallback<T> callback) {
        this.callback = callback != null ? callback : new TaskCallback<T>();
    }

    public void setCache(app.download.cache.TaskStore<T> cache) {
        this.cache = cache;
    }

    /** Thread priority of the download threads, clamped to 1..10. */
    public void setPriority(int priority) {
        this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
    }

    /**
     * Queues the task. A task of the same file name that is already queued or running is left as
     * it is; one saved in the cache hands over its progress, so the download resumes.
     */
    public synchronized void download(T task) {
        if (findByName(running, task.f) != null || findByName(waiting, task.f) != null) {
            return;
        }
        removeByName(completed, task.f);
        removeByName(failed, task.f);
        if (task.g == null || task.g.length() == 0) {
            task.g = saveDir;
        }
        T saved = cache != null ? findByName(cache.getAll(), task.f) : null;
        if (saved != null && saved.h > 0) {
            task.i = saved.i;
            task.h = saved.h;
            task.d = saved.d;
            task.j = saved.j;
            prepareDownload(task);
        } else {
            createTask(task);
        }
        if (cache != null) {
            if (saved != null) {
                cache.removeTask(saved);
            }
            cache.addTask(task);
        }
        waiting.add(task);
        callback.onAdded(task);
        startNext();
    }

    /** Progress of a running task: reported and saved. */
    public void updateTask(T task) throws network.error.TypedNetworkException {
        callback.onProcess(task);
        if (cache != null) {
            synchronized (this) {
                cache.removeTask(task);
                cache.addTask(task);
            }
        }
    }

    /** The running thread of the task ended; task.e says how. */
    public void finishTask(T task) {
        synchronized (this) {
            running.remove(task);
            task.n = null;
            if (task.e == 3) {
                finishRename(task);
                completed.add(task);
                if (cache != null) {
                    cache.removeTask(task);
                }
            } else if (task.e == 2) {
                failed.add(task);
            }
        }
        if (task.e == 3) {
            callback.onFinished(task);
        } else if (task.e == 2) {
            callback.onFailed(task);
        } else {
            callback.onPaused(task);
        }
        boolean allDone;
        synchronized (this) {
            startNext();
            allDone = running.isEmpty() && waiting.isEmpty();
        }
        if (allDone) {
            callback.onAllFinished(getCompletedTasks());
        }
    }

    /** Stops the given tasks: running ones are cancelled (their thread reports the pause), waiting ones leave the queue. */
    public void pauseTasks(List<T> tasks, boolean userCancelled) {
        List<DownloadThread> toCancel = new ArrayList<DownloadThread>();
        List<T> paused = new ArrayList<T>();
        synchronized (this) {
            for (T task : tasks) {
                if (running.contains(task) && task.n != null) {
                    toCancel.add((DownloadThread) task.n);
                } else if (waiting.remove(task)) {
                    task.e = 1;
                    paused.add(task);
                }
            }
        }
        for (DownloadThread thread : toCancel) {
            thread.cancel(userCancelled);
        }
        for (T task : paused) {
            callback.onPaused(task);
        }
    }

    public void pauseAll() {
        List<T> all = getWaitingTasks();
        all.addAll(getRunningTasks());
        pauseTasks(all, true);
    }

    /** Stops the tasks and deletes them with their files. */
    public void removeTasks(List<T> tasks) {
        pauseTasks(tasks, true);
        synchronized (this) {
            running.removeAll(tasks);
            waiting.removeAll(tasks);
            completed.removeAll(tasks);
            failed.removeAll(tasks);
            if (cache != null) {
                cache.removeTasks(tasks);
            }
        }
        deleteTasks(tasks);
        callback.onTasksDeleted(tasks);
    }

    public synchronized List<T> getRunningTasks() {
        return new ArrayList<T>(running);
    }

    public synchronized List<T> getWaitingTasks() {
        return new ArrayList<T>(waiting);
    }

    public synchronized List<T> getCompletedTasks() {
        return new ArrayList<T>(completed);
    }

    public synchronized List<T> getFailedTasks() {
        return new ArrayList<T>(failed);
    }

    private void startNext() {
        while (running.size() < MAX_RUNNING && !waiting.isEmpty()) {
            T task = waiting.remove(0);
            if (task.n == null) {
                prepareDownload(task);
            }
            running.add(task);
            callback.onBegin(task);
            DownloadThread thread = (DownloadThread) task.n;
            thread.setPriority(priority);
            thread.start();
        }
    }

    private static <T extends NetworkLoadTask> T findByName(List<T> tasks, String name) {
        if (tasks == null || name == null) {
            return null;
        }
        for (T task : tasks) {
            if (name.equals(task.f)) {
                return task;
            }
        }
        return null;
    }

    private static <T extends NetworkLoadTask> void removeByName(List<T> tasks, String name) {
        T task = findByName(tasks, name);
        if (task != null) {
            tasks.remove(task);
        }
    }

    /** Moves the finished download to its final name. */
    protected abstract void finishRename(T task);

    protected abstract void deleteTasks(List<T> tasks);

    /** Sets up the task's thread to continue from the saved progress. */
    protected abstract void prepareDownload(T task);

    protected abstract void checkFile(T task);

    /** Sets up the task's thread for a download from the start. */
    protected abstract void createTask(T task);
}
