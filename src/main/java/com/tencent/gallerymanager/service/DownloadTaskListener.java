package com.tencent.gallerymanager.service;

import com.tencent.gallerymanager.transmitcore.download.TransmitDownloadListener;
import com.tencent.gallerymanager.ui.main.cloudalbum.download.DownloadTask;

/**
 * DownloadService 中每个下载任务的结果，转到服务的主线程处理：完成一张记入批次；本地空间不足另行提示；
 * 其他失败计为已处理，整批处理完时按出错结束。已取消的任务（断网暂停、清空）不再计入。
 */
class DownloadTaskListener implements TransmitDownloadListener {
    private final DownloadService service;

    DownloadTaskListener(DownloadService service) {
        this.service = service;
    }

    @Override
    public void onProgress(com.tencent.gallerymanager.transmitcore.download.DownloadTask task, long currentSize, long totalSize) {
        // 服务只按张计数，不显示单张进度。
    }

    @Override
    public void onSuccess(final com.tencent.gallerymanager.transmitcore.download.DownloadTask task) {
        final DownloadTask downloadTask = (DownloadTask) task;
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!downloadTask.isCancelled()) {
                    service.onOneDownloadComplete(downloadTask.getCloudImageInfo().remoteUrl, !downloadTask.isExisting());
                }
            }
        });
    }

    @Override
    public void onError(final com.tencent.gallerymanager.transmitcore.download.DownloadTask task, final int errorCode) {
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                if (task.isCancelled()) {
                    return;
                }
                if (errorCode == 20003) {
                    service.onDownloadErrorFull();
                } else {
                    service.handledCount++;
                    if (service.handledCount >= service.totalTaskCount) {
                        service.onDownloadError();
                    }
                }
            }
        });
    }
}
