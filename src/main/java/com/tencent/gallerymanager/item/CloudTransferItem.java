/*
 * Holds a transfer-station photo as a list item: a number used as both id and type, a display
 * name, a photo time and a transfer time. It is built from a CloudTransferStationImageInfo, which
 * carries its own transfer time, or from a plain CloudImageInfo, which is stamped with the current
 * clock. Equality and hashing use only the display name.
 */
package com.tencent.gallerymanager.item;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

public class CloudTransferItem extends ItemInfo<CloudTransferStationImageInfo> {
    private int mediaType;
    private String displayName;
    /**
     * Returned by getSize.
     */
    private long time;
    /**
     * Copied from the record's transferTime, or taken from the clock in seconds when the source is
     * a plain CloudImageInfo.
     */
    private long transferTime;

    public CloudTransferItem(int mediaType, String displayName, long time, long transferTime) {
        this.mediaType = mediaType;
        this.displayName = displayName;
        this.time = time;
        this.transferTime = transferTime;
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

    public long getTransferTime() {
        return transferTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CloudTransferItem))
            return false;
        CloudTransferItem other = (CloudTransferItem) obj;
        return getUrl().equals(other.getUrl());
    }

    /** The id shares the mediaType field (see setId). */
    public int getId() {
        return mediaType;
    }

    public void setId(int id) {
        mediaType = id;
    }

    @Override
    public int hashCode() {
        return getUrl().hashCode();
    }

    /**
     * Leaves transferTime unchanged. mediaType is replaced only by a positive value.
     */
    public void updateFrom(CloudImageInfo other) {
        if (other.mediaType > 0) {
            this.mediaType = other.mediaType;
        }
        this.displayName = other.displayName;
        this.time = ImageInfoUtils.getTakenDate(other);
    }

    public CloudTransferItem(CloudTransferStationImageInfo info) {
        this.mediaType = info.mediaType;
        this.displayName = info.displayName;
        this.time = ImageInfoUtils.getTakenDate(info);
        this.transferTime = info.transferTime;
    }

    /**
     * mediaType stays 0 unless the source's value is positive. For example, a clock reading of
     * 5,999 ms gives a transfer time of 5, because integer division drops the milliseconds.
     */
    public CloudTransferItem(CloudImageInfo info) {
        if (info.mediaType > 0) {
            this.mediaType = info.mediaType;
        }
        this.displayName = info.displayName;
        this.time = ImageInfoUtils.getTakenDate(info);
        // transfer time in seconds
        this.transferTime = System.currentTimeMillis() / 1000;
    }
}
