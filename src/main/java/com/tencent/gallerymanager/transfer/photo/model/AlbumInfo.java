package com.tencent.gallerymanager.transfer.photo.model;

import com.tencent.gallerymanager.photobackup.sdk.object.RemoteImageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadImageInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 备份相册：相册属性（时间以秒计）及其待上传的照片和上传进度。
 */
public class AlbumInfo {
    public int albumId;
    public String title;
    public int imageCount;
    public long createTime;
    public long modifyTime;
    public String coverPath;
    public String coverUrl;
    public long totalSize;
    public int sortMode;
    public int order;
    public int sourceType;
    public int priority;
    public int version;
    public boolean hidden;
    public int position;
    /** 相册上传状态 */
    public UploadState uploadState = UploadState.NOT_UPLOAD;
    /** 云端已有的照片（新建的备份相册为空） */
    public ArrayList<RemoteImageInfo> images = new ArrayList<>();
    /** 待上传的照片 */
    public ArrayList<UploadImageInfo> photos;
    /** 相册上传进度 0-100 */
    public int uploadProgress;
    /** 相册是否被暂停 */
    public AtomicBoolean paused = new AtomicBoolean(false);

    public List<UploadImageInfo> getPhotos() {
        return photos;
    }
}
