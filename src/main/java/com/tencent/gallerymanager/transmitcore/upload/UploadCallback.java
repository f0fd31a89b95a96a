package com.tencent.gallerymanager.transmitcore.upload;

import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

import java.util.List;

/**
 * 上传回调
 */
public interface UploadCallback {

    /**
     * 在队列等待文件上传
     *
     * @param photoInfos
     */
    void onUploadQueued(List<UploadPhotoInfo> photoInfos);

    /**
     * 上传被暂停
     *
     * @param photoInfos
     */
    void onUploadPaused(List<UploadPhotoInfo> photoInfos);

    /**
     * 上传中
     *
     * @param photoInfos
     */
    void onUploadProgress(List<UploadPhotoInfo> photoInfos);

    /**
     * 上传成功
     *
     * @param photoInfos
     */
    void onUploadSucceeded(List<UploadPhotoInfo> photoInfos);

    /**
     * 上传失败
     *
     * @param photoInfos
     */
    void onUploadFailed(List<UploadPhotoInfo> photoInfos);

    /**
     * 上传被中断
     *
     * @param photoInfos
     */
    void onUploadCancelled(List<UploadPhotoInfo> photoInfos);

    /**
     * 上传重试
     *
     * @param photoInfos
     */
    void onUploadRetrying(List<UploadPhotoInfo> photoInfos);

}
