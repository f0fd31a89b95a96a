package com.tencent.gallerymanager.transmitcore.slice;

/**
 * progress and max are byte counts; onFailure passes an error code.
 */
public interface ProgressCallback {

    /**
     * 上传进度
     *
     * @param progress 已上传的大小
     * @param max      文件总大小
     */
    void onProgress(long progress, long max);

    /**
     * 上传失败
     */
    void onFailure(int code);

    /**
     * 文件上传成功
     */
    void onComplete();
}
