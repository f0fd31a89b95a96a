/*
 * Wraps a cloud photo record as a list item that keeps only a few fields: a number returned by
 * both getType and getId, an album type, a display name, a second name string, a taken time, and
 * the share and selection flags. Items are built from a CloudImageInfo or an AbsImageInfo, singly
 * or through the list factories, and updateFrom refreshes them in place. Equality and hashing use
 * only the display name, so two items made from different records with the same name count as
 * equal in sets and maps.
 */
package com.tencent.gallerymanager.item;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.util.ArrayList;

public class CloudImageItem extends ItemInfo<CloudImageInfo> {
    /**
     * Returned by both getType and getId and written by setId; the loaders read it through getType
     * as the lookup id.
     */
    private int mediaType;
    private int albumType;
    /**
     * Returned by getUrl and getSecondaryKey, and the only field that equals and hashCode compare.
     */
    private String displayName;
    /**
     * Filled from the record's displayName2; returned by getName and getPrimaryKey.
     */
    private String path;
    /**
     * Returned by getSize. The constructors fill it from ImageInfoUtils.getTakenDate or from
     * createTime.
     */
    private long takenDate;
    private boolean selected;
    /**
     * Set once, at construction, when the source is a CloudShareImageInfo; updateFrom leaves it
     * unchanged.
     */
    private boolean shareItem;

    public CloudImageItem(int mediaType, int albumType, String displayName, String path, long takenDate) {
        this.mediaType = mediaType;
        this.albumType = albumType;
        this.displayName = displayName;
        this.path = path;
        this.takenDate = takenDate;
    }

    /**
     * Maps each entry through the AbsImageInfo constructor, keeping order and size. A null list
     * gives null, not an empty list.
     */
    public static ArrayList<CloudImageItem> fromAbsList(ArrayList<AbsImageInfo> infos) {
        if (infos != null) {
            ArrayList<CloudImageItem> out = new ArrayList<>(infos.size());
            for (AbsImageInfo in : infos) {
                CloudImageItem newOne = new CloudImageItem(in);
                out.add(newOne);
            }
            return out;
        }
        return null;
    }

    /**
     * Works like fromAbsList but goes through the CloudImageInfo constructor, so the album type
     * and share flag come from each record.
     */
    public static ArrayList<CloudImageItem> fromCloudList(ArrayList<CloudImageInfo> infos) {
        if (infos != null) {
            ArrayList<CloudImageItem> out = new ArrayList<>(infos.size());
            for (CloudImageInfo in : infos) {
                CloudImageItem newOne = new CloudImageItem(in);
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
        return path;
    }

    @Override
    public String getUrl() {
        return displayName;
    }

    /**
     * Returns the taken time, not a byte size.
     */
    @Override
    public long getSize() {
        return takenDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CloudImageItem))
            return false;
        CloudImageItem other = (CloudImageItem) obj;
        return getUrl().equals(other.getUrl());
    }

    /** Key a search result (a photo sha) is first matched with; never null. */
    public String getPrimaryKey() {
        return path != null ? path : "";
    }

    /** Key a search result is matched with when the primary key differs; never null. */
    public String getSecondaryKey() {
        return displayName != null ? displayName : "";
    }

    public int getGroupId() {
        return albumType;
    }

    /** True for an item made from a shared album's photo. */
    public boolean isShareItem() {
        return shareItem;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int hashCode() {
        return getUrl().hashCode();
    }

    /** The id shares the mediaType field (see setId). */
    public int getId() {
        return mediaType;
    }

    public void setId(int id) {
        mediaType = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A mediaType of zero or below in the source keeps the current value, so an id set with setId
     * survives. Every other copied field is overwritten, while shareItem and selected are not
     * touched.
     */
    public void updateFrom(CloudImageInfo other) {
        if (other.mediaType > 0) {
            this.mediaType = other.mediaType;
        }
        this.albumType = other.albumType;
        this.displayName = other.displayName;
        this.path = other.displayName2;
        this.takenDate = ImageInfoUtils.getTakenDate(other);
    }

    public CloudImageItem(CloudImageInfo info) {
        this.mediaType = info.mediaType;
        this.albumType = info.albumType;
        this.displayName = info.displayName;
        this.path = info.displayName2;
        this.takenDate = ImageInfoUtils.getTakenDate(info);
        this.shareItem = info instanceof CloudShareImageInfo;
    }

    /**
     * Only a CloudImageInfo source supplies mediaType and path. For any other AbsImageInfo they
     * stay 0 and null, so getPrimaryKey returns an empty string. albumType is always -1 here, and
     * the time is the raw createTime rather than ImageInfoUtils.getTakenDate.
     */
    public CloudImageItem(AbsImageInfo info) {
        if (info instanceof CloudImageInfo) {
            this.mediaType = ((CloudImageInfo) info).mediaType;
            this.path = ((CloudImageInfo) info).displayName2;
        }
        this.albumType = -1;
        this.displayName = info.displayName;
        this.takenDate = info.createTime;
        this.shareItem = info instanceof CloudShareImageInfo;
    }
}
