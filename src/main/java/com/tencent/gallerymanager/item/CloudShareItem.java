/*
 * Holds one photo of a shared album as a list item, keeping its album id and album type alongside
 * the fields shown in lists. It is built from a CloudShareImageInfo, and updateFrom refreshes it
 * in place. getAlbumKey passes the album id and type to CloudAlbum.buildAlbumKey to name the
 * item's album. Equality and hashing use only the display name.
 */
package com.tencent.gallerymanager.item;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

public class CloudShareItem extends ItemInfo<CloudImageInfo> {
    private int mediaType;
    private int albumType;
    private String displayName;
    /**
     * Filled from displayName2 and returned by getName.
     */
    private String path;
    /**
     * Returned by getSize; it holds a time, not a byte count.
     */
    private long takenDate;
    private long albumId;

    public CloudShareItem(int mediaType, int albumType, String displayName, String path, long takenDate, long albumId) {
        this.mediaType = mediaType;
        this.albumType = albumType;
        this.displayName = displayName;
        this.path = path;
        this.takenDate = takenDate;
        this.albumId = albumId;
    }

    @Override
    public int getType() {
        return mediaType;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public String getUrl() {
        return displayName;
    }

    @Override
    public long getSize() {
        return takenDate;
    }

    public int getAlbumType() {
        return albumType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CloudShareItem))
            return false;
        CloudShareItem other = (CloudShareItem) obj;
        return getUrl().equals(other.getUrl());
    }

    /**
     * Recomputed on each call from the current album id and type, so it reflects any earlier
     * updateFrom.
     */
    public String getAlbumKey() {
        return CloudAlbum.buildAlbumKey(getAlbumId(), getAlbumType());
    }

    public long getAlbumId() {
        return albumId;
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
     * Copies the album id as well as the display fields. A mediaType of zero or below in the
     * source keeps the current value, so an id set with setId is not cleared.
     */
    public void updateFrom(CloudShareImageInfo other) {
        if (other.mediaType > 0) {
            this.mediaType = other.mediaType;
        }
        this.albumType = other.albumType;
        this.displayName = other.displayName;
        this.path = other.displayName2;
        this.takenDate = ImageInfoUtils.getTakenDate(other);
        this.albumId = other.albumId;
    }

    /**
     * Unlike updateFrom, copies mediaType even when it is zero or negative.
     */
    public CloudShareItem(CloudShareImageInfo info) {
        this.mediaType = info.mediaType;
        this.albumType = info.albumType;
        this.displayName = info.displayName;
        this.path = info.displayName2;
        this.takenDate = ImageInfoUtils.getTakenDate(info);
        this.albumId = info.albumId;
    }
}
