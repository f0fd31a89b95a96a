/*
 * Single callback through which DownloadManager reports begin, progress, finish and failure
 * events.
 */
package download.manager;

public interface DownloadStatusListener {
	void onStatus(DownloadStatus status);
}
