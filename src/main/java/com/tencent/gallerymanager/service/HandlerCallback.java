package com.tencent.gallerymanager.service;

import android.os.Handler;
import android.os.Message;

/**
 * BackupService 的定时备份：消息 1（scheduleBackup 发出）到时，结束暂停并续传未完成的相册。
 */
class HandlerCallback implements Handler.Callback {
    private final BackupService service;

    HandlerCallback(BackupService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            service.mUploadPaused.set(false);
            service.resumeUnfinishedAlbums();
            return true;
        }
        return false;
    }
}
