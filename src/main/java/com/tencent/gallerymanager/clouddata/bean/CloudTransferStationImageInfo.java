/*
 * A cloud image record for the transfer station that adds the time an item was moved in or out.
 * Its copy constructor turns an existing CloudImageInfo into a transfer entry stamped with the
 * current time.
 */
package com.tencent.gallerymanager.clouddata.bean;

public class CloudTransferStationImageInfo extends CloudImageInfo {

    /** 转入转出时间 */
    public long transferTime;

    /**
     * Leaves transferTime at 0 until it is set.
     */
    public CloudTransferStationImageInfo() {
    }

    /**
     * Copies each listed field of the source by assignment, so reference fields such as tagIds
     * point at the same objects as the source, and a null source throws NullPointerException. The
     * source's type overwrites the type set by the no-argument super constructor.
     */
    public CloudTransferStationImageInfo(CloudImageInfo cloudImageInfo) {
        super();
        this.mediaType = cloudImageInfo.mediaType;
        this.albumType = cloudImageInfo.albumType;
        this.displayName2 = cloudImageInfo.displayName2;
        this.fileHash = cloudImageInfo.fileHash;
        this.fileSha1 = cloudImageInfo.fileSha1;
        this.thumbnailUrl = cloudImageInfo.thumbnailUrl;
        this.previewUrl = cloudImageInfo.previewUrl;
        this.originalUrl = cloudImageInfo.originalUrl;
        this.extraInfo = cloudImageInfo.extraInfo;
        this.createTime3 = cloudImageInfo.createTime3;
        this.status3 = cloudImageInfo.status3;
        // Stored in whole seconds because integer division drops the milliseconds, so 5,250 ms
        // becomes 5.
        this.transferTime = (System.currentTimeMillis() / 1000);

        this.path = cloudImageInfo.path;
        this.size = cloudImageInfo.size;
        this.width = cloudImageInfo.width;
        this.height = cloudImageInfo.height;
        this.createTime = cloudImageInfo.createTime;
        this.modifyTime = cloudImageInfo.modifyTime;
        this.latitude = cloudImageInfo.latitude;
        this.longitude = cloudImageInfo.longitude;
        this.orientation = cloudImageInfo.orientation;
        this.displayName = cloudImageInfo.displayName;
        this.fileType = cloudImageInfo.fileType;
        this.status = cloudImageInfo.status;
        this.sourceId = cloudImageInfo.sourceId;
        this.tagIds = cloudImageInfo.tagIds;
        this.locationName = cloudImageInfo.locationName;
        this.city = cloudImageInfo.city;
        this.district = cloudImageInfo.district;
        this.type = cloudImageInfo.type;
        this.favorite = cloudImageInfo.favorite;
        this.sortTime = cloudImageInfo.sortTime;
        this.cloudId = cloudImageInfo.cloudId;
        this.signFlag = cloudImageInfo.signFlag;
        this.encrypted = cloudImageInfo.encrypted;
        this.cloudFileType = cloudImageInfo.cloudFileType;
        this.albumName = cloudImageInfo.albumName;
        this.remark = cloudImageInfo.remark;
        this.originalSize = cloudImageInfo.originalSize;
        this.ownerId = cloudImageInfo.ownerId;
        this.spaceId = cloudImageInfo.spaceId;
        this.albumId = cloudImageInfo.albumId;
    }
}
