/*
 * Receives a task's outcome and byte progress, always with the reporting task first.
 */
package com.tencent.gallerymanager.transmitcore.photoupload;

public interface UploadCallback {

    //成功
    void onSuccess(UploadTask task);

    //失败
    void onFailure(UploadTask task, int retCode);

    //进度
    void onProgress(UploadTask task, long uploadedSize, long totalSize);
}
