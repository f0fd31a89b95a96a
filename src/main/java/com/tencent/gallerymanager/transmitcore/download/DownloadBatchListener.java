/*
 * Declares batch-level callbacks that each receive a whole list of DownloadPhotoInfo: one per
 * lifecycle stage (added, started, paused, resumed, completed, failed, canceled), plus a hook that
 * turns a photo name into a message string.
 */
package com.tencent.gallerymanager.transmitcore.download;

import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;

import java.util.List;

public interface DownloadBatchListener {

    void onAdded(List<DownloadPhotoInfo> taskList);

    void onStarted(List<DownloadPhotoInfo> taskList);

    void onPaused(List<DownloadPhotoInfo> taskList);

    void onResumed(List<DownloadPhotoInfo> taskList);

    void onCompleted(List<DownloadPhotoInfo> taskList);

    void onFailed(List<DownloadPhotoInfo> taskList);

    void onCanceled(List<DownloadPhotoInfo> taskList);

    String resolveMessage(String photoName);
}
