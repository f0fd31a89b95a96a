package com.tencent.gallerymanager.service;

/**
 * 网络恢复 3 秒后重新提交 DownloadService 中排队的下载。
 */
class RetryRunnable implements Runnable {
    private final DownloadService service;

    RetryRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startAllTasks();
    }
}
