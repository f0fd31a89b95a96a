package com.tencent.gallerymanager.report.upload.sender;

/**
 * Result of an upload of the stored usage logs: UploadTask.RESULT_OK (8193) or UploadTask.RESULT_FAILED.
 */
public interface UploadCallback {
    void onResult(int msgWhat);
}
