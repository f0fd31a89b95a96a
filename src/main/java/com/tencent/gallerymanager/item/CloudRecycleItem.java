/*
 * Holds a recycle-bin photo as a list item: a number returned by getType, an album type, a display
 * name, a photo time and the time it was recycled. It is built from a CloudRecycleImageInfo or a
 * plain CloudImageInfo, and updateFrom refreshes it in place. Equality and hashing use only the
 * display name.
 */
package com.tencent.gallerymanager.item;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.util.ArrayList;

public class CloudRecycleItem extends ItemInfo<CloudRecycleImageInfo> {
    /**
     * Also serves as the id: setId writes it, and the loader reads it back through getType.
     */
    private int mediaType;
    private int albumType;
    private String displayName;
    /**
     * Returned by getSize.
     */
    private long time;
    private long recycleTime;

    public CloudRecycleItem(int mediaType, int albumType, String displayName, long time, long recycleTime) {
        this.mediaType = mediaType;
        this.albumType = albumType;
        this.displayName = displayName;
        this.time = time;
        this.recycleTime = recycleTime;
    }

    /**
     * A null list gives null. Each element goes through the CloudImageInfo constructor even when
     * it is a CloudRecycleImageInfo, because the loop variable's declared type picks the overload
     * at compile time. As a result, recycleTime stays 0.
     */
    public static ArrayList<CloudRecycleItem> fromCloudList(ArrayList<CloudImageInfo> infos) {
        if (infos != null) {
            ArrayList<CloudRecycleItem> out = new ArrayList<>(infos.size());
            for (CloudImageInfo in : infos) {
                CloudRecycleItem newOne = new CloudRecycleItem(in);
                out.add(newOne);
            }
            return out;
        }
        return null;
    }

    @Override
    public int getType() {
        return mediaType;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getUrl() {
        return displayName;
    }

    @Override
    public long getSize() {
        return time;
    }

    public int getAlbumType() {
        return albumType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CloudRecycleItem))
            return false;
        CloudRecycleItem other = (CloudRecycleItem) obj;
        return getUrl().equals(other.getUrl());
    }

    public long getRecycleTime() {
        return recycleTime;
    }

    public void setId(int id) {
        mediaType = id;
    }

    @Override
    public int hashCode() {
        return getUrl().hashCode();
    }

    /**
     * Leaves recycleTime as it is. A mediaType of zero or below does not overwrite the current
     * one.
     */
    public void updateFrom(CloudImageInfo other) {
        if (other.mediaType > 0) {
            this.mediaType = other.mediaType;
        }
        this.albumType = other.albumType;
        this.displayName = other.displayName;
        this.time = ImageInfoUtils.getTakenDate(other);
    }

    public CloudRecycleItem(CloudRecycleImageInfo info) {
        this.mediaType = info.mediaType;
        this.albumType = info.albumType;
        this.displayName = info.displayName;
        // Uses the raw createTime here, while the other constructor and updateFrom go through
        // ImageInfoUtils.getTakenDate.
        this.time = info.createTime;
        this.recycleTime = info.recycleTime;
    }

    /**
     * mediaType stays 0 unless the source's value is positive. recycleTime is never set here, so
     * it stays 0.
     */
    public CloudRecycleItem(CloudImageInfo info) {
        if (info.mediaType > 0) {
            this.mediaType = info.mediaType;
        }
        this.albumType = info.albumType;
        this.displayName = info.displayName;
        this.time = ImageInfoUtils.getTakenDate(info);
    }
}
