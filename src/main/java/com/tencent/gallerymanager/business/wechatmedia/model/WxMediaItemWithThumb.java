/*
 * Adds a thumbnail drawable to WxMediaItem, with a clone that falls back to copying fields one by
 * one.
 */
package com.tencent.gallerymanager.business.wechatmedia.model;

import android.graphics.drawable.BitmapDrawable;

public class WxMediaItemWithThumb extends WxMediaItem implements Cloneable {
    public BitmapDrawable thumbnail;

    @Override
    public Object clone() {
        WxMediaItemWithThumb o = null;
        try {
            // Object.clone makes a shallow copy, so the clone shares the same thumbnail drawable
            // and field references.
            o = (WxMediaItemWithThumb) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // The fallback copies through copyFrom, so thumbnail stays null and count stays 0 in
            // this copy.
            o = new WxMediaItemWithThumb();
            o.copyFrom(this);
        }
        return o;
    }

    /**
     * Copies every WxMediaItem field except count; the thumbnail is not touched.
     */
    public void copyFrom(WxMediaItem item) {
        this.type = item.type;
        this.filePath = item.filePath;
        this.timestamp = item.timestamp;
        this.fileSize = item.fileSize;
        this.idList = item.idList;
        this.status = item.status;
        this.status2 = item.status2;
        this.sortOrder = item.sortOrder;
        this.sourceType = item.sourceType;
        this.mediaType = item.mediaType;
        this.remark = item.remark;
        this.title = item.title;
    }
}
