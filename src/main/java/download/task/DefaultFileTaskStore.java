/*
 * FileTaskStore that cannot be subclassed and adds no behaviour; DownloadManager creates it.
 */
package download.task;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

public final class DefaultFileTaskStore<T extends NetworkLoadTask> extends FileTaskStore<T>
{
    public DefaultFileTaskStore()
    {
    }

}
