package download.manager;

/**
 * Called by DownloadManager for begin, progress, finish and failure events.
 */
public interface DownloadListener2 {
	void onStatus(DownloadStatus status);
}
