/*
 * Base class for task-store event callbacks. Every method has an empty body, so subclasses such as
 * the one in DownloadManager override only the events they need, and events they do not override
 * are ignored.
 */
package download.task;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

import java.util.List;

public class TaskCallback<T extends NetworkLoadTask>
{
    public TaskCallback()
    {
    }

    public void onAdded(T task) {}

    public void onTasksAdded(List<T> tasks) {}

    public void onFailed(T task) {}

    /**
     * download finished
     */
    public void onFinished(T task) {}

    public void onPaused(T task) {}

    public void onTasksDeleted(List<T> tasks) {}

    public void onProcess(T task) {}

    public void onBegin(T task) {}

    public void onDeleted(T task) {}

    public void onAllFinished(List<T> tasks) {}
}
