package com.tencent.gallerymanager.service;

import com.tencent.gallerymanager.db.CloudImageDb;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;

import java.util.ArrayList;

/**
 * 暂停备份时记下暂停：服务进入暂停状态，备份记录里等待中和上传中的照片记为暂停。
 */
class UploadRunnable implements Runnable {
    private final BackupService service;

    UploadRunnable(BackupService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.mUploadPaused.set(true);
        CloudImageDb imageDb = service.getImageDb();
        ArrayList<CloudImageInfo> images = imageDb.getAllImages();
        for (CloudImageInfo image : images) {
            if (image.uploadState == UploadState.WAITING.getValue() || image.uploadState == UploadState.UPLOADING.getValue()) {
                image.uploadState = UploadState.UPLOAD_PAUSE.getValue();
                imageDb.saveImage(image);
            }
        }
    }
}
