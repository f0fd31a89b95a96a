/*
 * Upload states for photos and albums, each with a numeric code.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import java.io.Serializable;

/**
 * 照片和相册的上传状态，包括未上传、等待上传、正在上传、上传成功、上传失败、暂停上传六种状态。
 */
public enum UploadState implements Serializable {

    // 未开始上传
    NOT_UPLOAD(-1),
    // 等待中
    WAITING(0),
    // 上传中
    UPLOADING(1),
    // 上传成功
    UPLOADED(2),
    // 上传失败
    UPLOAD_FAIL(3),
    // 暂停上传
    UPLOAD_PAUSE(4);

    /**
     * Codes run from -1 to 4, so each equals ordinal() minus one; toInt and getValue both return
     * it.
     */
    int value = 0;

    UploadState(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    public int getValue() {
        return value;
    }
}
