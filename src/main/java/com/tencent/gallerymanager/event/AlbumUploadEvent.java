package com.tencent.gallerymanager.event;

import com.tencent.gallerymanager.model.CloudImageInfo;

import java.util.ArrayList;

/**
 * 相册上传事件：0 开始上传（或建相册失败），1 进度，2 结束（result 为 0 成功，否则为错误码），3 一张照片状态变化；
 * data 为相册或照片。
 */
public class AlbumUploadEvent {
    public final int type;
    public final int result;
    public final Object data;
    public ArrayList<CloudImageInfo> images;

    public AlbumUploadEvent(int type, int result, Object data) {
        this.type = type;
        this.result = result;
        this.data = data;
    }
}
