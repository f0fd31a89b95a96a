package com.tencent.gallerymanager.transfer.photo.callback.result;

/**
 * 传输结果：本轮备份已上传的照片数和总数。
 */
public class UploadResult {
    public int uploadCount;
    public int totalCount;

    public UploadResult(int uploadCount, int totalCount) {
        this.uploadCount = uploadCount;
        this.totalCount = totalCount;
    }
}
