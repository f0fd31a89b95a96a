package com.tencent.gallerymanager.transmitcore.upload;

import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

import java.util.List;

/**
 * 上传回调(以批为单位)
 *
 */
public interface BatchUploadCallback {

    /**
     * 文件开始上传
     *
     * @param photoInfos
     */
    void onTasksStarted(List<UploadPhotoInfo> photoInfos);

    /**
     * 上传失败
     *
     * @param photoInfos
     */
    void onTasksFailed(List<UploadPhotoInfo> photoInfos);

    /**
     * 上传进度变化
     *
     * @param photoInfos
     */
    void onTasksProgress(List<UploadPhotoInfo> photoInfos);

    /**
     * 上传完成
     *
     * @param photoInfos
     */
    void onTasksFinished(List<UploadPhotoInfo> photoInfos);

}
