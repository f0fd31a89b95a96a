/*
 * A cloud image record plus the time it was deleted.
 */
package com.tencent.gallerymanager.model;

/**
 * 回收站的图片实体
 */
public class CloudRecycleInfo extends CloudImageInfo {

    public long deleteTime;
}
