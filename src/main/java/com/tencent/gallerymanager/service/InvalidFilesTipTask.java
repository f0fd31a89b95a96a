package com.tencent.gallerymanager.service;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.ToastUtils;

/**
 * 提示有多少张照片因本地文件已删除或已改动而未备份。
 */
class InvalidFilesTipTask implements Runnable {
    private final BackupService service;
    private final int count;

    InvalidFilesTipTask(BackupService service, int count) {
        this.service = service;
        this.count = count;
    }

    @Override
    public void run() {
        ToastUtils.show(service.getString(R.string.backup_invalid_files_tip, count), ToastUtils.TipType.TYPE_ORANGE);
    }
}
