/*
 * Per-task callbacks DownloadTask raises for progress, for a failure with an error code, and for
 * success.
 */
package com.tencent.gallerymanager.transmitcore.download;

public interface TransmitDownloadListener {
    void onProgress(DownloadTask task, long currentSize, long totalSize);

    void onError(DownloadTask task, int errorCode);

    void onSuccess(DownloadTask task);
}
