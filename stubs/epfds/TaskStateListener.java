// Stand-in for the feeds SDK's download-state listener (epfds.TaskStateListener).
package epfds;

import com.tencent.ep.feeds.api.download.DownloadTask;

public interface TaskStateListener {
    void onTaskStateChanged(DownloadTask task, boolean newTask);
}
