package com.tencent.gallerymanager.service;

/**
 * 一轮备份成功结束后的补传：续传期间被标记为需重传、或新加入而未上传的照片。
 */
class RetryUploadTask implements Runnable {
    private final BackupService service;

    RetryUploadTask(BackupService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (!service.mUploadPaused.get()) {
            service.resumeUnfinishedAlbums();
        }
    }
}
