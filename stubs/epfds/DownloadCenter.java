// Stand-in for the feeds SDK's download center (epfds.DownloadCenter): no app downloads run here; it keeps the listeners and knows no task.
package epfds;

import com.tencent.ep.feeds.api.download.DownloadTask;

import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadCenter {
    private static final DownloadCenter INSTANCE = new DownloadCenter();
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    public static DownloadCenter getInstance() {
        return INSTANCE;
    }

    public DownloadTask getTask(FeedAppInfo appInfo) {
        return null;
    }

    public void addTaskStateListener(TaskStateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeTaskStateListener(TaskStateListener listener) {
        listeners.remove(listener);
    }

    public void addPackageChangeListener(PackageChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removePackageChangeListener(PackageChangeListener listener) {
        listeners.remove(listener);
    }

    public void addTaskProgressListener(TaskProgressListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeTaskProgressListener(TaskProgressListener listener) {
        listeners.remove(listener);
    }
}
