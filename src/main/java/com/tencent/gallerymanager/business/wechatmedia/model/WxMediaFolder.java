/*
 * A named folder of WxMediaItem entries; the constructor starts items as an empty list, so a new
 * folder's list is non-null.
 */
package com.tencent.gallerymanager.business.wechatmedia.model;

import java.util.ArrayList;

public class WxMediaFolder {
    public String name;
    public ArrayList<WxMediaItem> items;

    public WxMediaFolder() {
        items = new ArrayList<>();
    }
}
