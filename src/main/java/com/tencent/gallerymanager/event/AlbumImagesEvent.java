package com.tencent.gallerymanager.event;

import com.tencent.gallerymanager.model.CloudImageInfo;

import java.util.ArrayList;

/**
 * 相册照片变化：type 1 为相册新增了待备份的照片。
 */
public class AlbumImagesEvent {
    public int type;
    public ArrayList<CloudImageInfo> images;
}
