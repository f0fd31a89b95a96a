/*
 * Groups ImageInfo entries under an int type; the constructor sets only type, so images stays null
 * until it is assigned.
 */
package com.tencent.gallerymanager.business.wechatmedia.model;

import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;

public class WxMediaImageGroup {
    public int type;
    public ArrayList<ImageInfo> images;

    public WxMediaImageGroup(int type) {
        this.type = type;
    }
}
