package com.tencent.gallerymanager.business.wechatmedia.model;

/**
 * A plain name and value pair; neither field is checked.
 */
public class WxMediaTag {
    public String name;
    public int value;
}
