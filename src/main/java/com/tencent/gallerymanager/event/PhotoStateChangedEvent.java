package com.tencent.gallerymanager.event;

import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;

/**
 * 本地照片状态变化：type 6 为备份状态变化，images 为状态改变了的照片。
 */
public class PhotoStateChangedEvent {
    public final int type;
    public ArrayList<ImageInfo> images;

    public PhotoStateChangedEvent(int type) {
        this.type = type;
    }
}
