/*
 * Builds local cloud beans from server BELVELIA records, mirroring CloudDataConverter.
 * toCloudAlbum turns an AlbumInfo and its cover DownloadInfo into a CloudAlbum with upload state
 * 2. Each image converter reads a DownloadPhotoInfo's photoInfo, its origin, preview and thumbnail
 * links and its property block, and fills a fresh bean with status 2. Times arrive in seconds or
 * milliseconds and are stored in milliseconds. Nothing is shared between calls, so each call
 * returns a new object or null.
 */
package com.tencent.gallerymanager.cloud.convert;

import BELVELIA.AlbumInfo;
import BELVELIA.DownloadPhotoInfo;
import BELVELIA.PhotoInfo;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.util.FileUtils;

import java.util.ArrayList;

/**
 * Builds local cloud beans from server BELVELIA records. The four image converters copy the same
 * fields and must be changed together. The recycle and transfer station versions also copy
 * remainTime.
 */
public class DownloadInfoConverter {
    public static CloudAlbum toCloudAlbum(AlbumInfo albumInfo) {
        // Returns null both for a null album and for a null coverPic, because the cover fields are
        // read below without further checks.
        if (albumInfo != null && albumInfo.coverPic != null) {
            CloudAlbum cloudAlbum = new CloudAlbum();
            cloudAlbum.setAlbumId(albumInfo.albumId);
            cloudAlbum.setAlbumName(albumInfo.name);
            cloudAlbum.setPhotoCount(albumInfo.photoNum);
            cloudAlbum.setAlbumType(albumInfo.albumType);
            // Every album built here gets upload state 2, whatever the server record holds.
            cloudAlbum.setUploadState(2);
            cloudAlbum.setShareCount(albumInfo.allowSameName);
            cloudAlbum.setCoverPath(albumInfo.coverPic.url);
            cloudAlbum.setCoverId(albumInfo.coverPic.sha);
            cloudAlbum.setSourceType(albumInfo.coverPic.fileType);
            // needSign becomes cover type 1 or 0. This inverts CloudDataConverter.toAlbumInfo,
            // which treats any nonzero cover type as needing a sign.
            cloudAlbum.setCoverType(albumInfo.coverPic.needSign ? 1 : 0);
            cloudAlbum.setSecret(albumInfo.coverPic.isEncrypt);
            // createDate is stored as the cover image id and modifyDate as the sync time.
            // CloudDataConverter.toAlbumInfo reads back the same pairing, so the two converters
            // must change together.
            cloudAlbum.setCoverImageId(albumInfo.createDate);
            cloudAlbum.setSyncTime(albumInfo.modifyDate);
            cloudAlbum.setGroupId(albumInfo.groupId);
            // UIN and albumSpace flow only in this direction, because
            // CloudDataConverter.toAlbumInfo writes no owner uin or update time back.
            cloudAlbum.setOwnerUin(albumInfo.UIN);
            cloudAlbum.setUpdateTime(albumInfo.albumSpace);
            return cloudAlbum;
        }
        return null;
    }

    public static CloudImageInfo toCloudImageInfo(DownloadPhotoInfo downloadPhotoInfo) {
        // Only the outer object is null-checked. photoInfo, origin, preview, thumbnail and
        // photoInfo.property are dereferenced directly, so a null among them throws
        // NullPointerException.
        if (downloadPhotoInfo != null) {
            CloudImageInfo cloudImageInfo = new CloudImageInfo();
            cloudImageInfo.albumType = downloadPhotoInfo.photoInfo.albumId;
            // The server filename fills both path and fileHash.
            cloudImageInfo.path = downloadPhotoInfo.photoInfo.filename;
            cloudImageInfo.width = downloadPhotoInfo.photoInfo.width;
            cloudImageInfo.height = downloadPhotoInfo.photoInfo.height;
            cloudImageInfo.originalUrl = downloadPhotoInfo.origin.url;
            cloudImageInfo.previewUrl = downloadPhotoInfo.preview.url;
            cloudImageInfo.thumbnailUrl = downloadPhotoInfo.thumbnail.url;
            cloudImageInfo.fileHash = downloadPhotoInfo.photoInfo.filename;
            cloudImageInfo.size = downloadPhotoInfo.photoInfo.size;
            // fileSha1 receives the lowercased extension of fileHash with its dot, as returned by
            // FileUtils.getExtensionWithDot. TransferStationDbMapper stores this value in the
            // file_suffix column.
            cloudImageInfo.fileSha1 = FileUtils.getExtensionWithDot(cloudImageInfo.fileHash).toLowerCase();
            // createTime uses the millisecond dateMs and falls back to the second-based date only
            // when dateMs is zero or negative. The 1000L keeps the product in long arithmetic, so
            // a date of 3,000,000 gives 3,000,000,000 instead of overflowing int.
            cloudImageInfo.createTime = downloadPhotoInfo.photoInfo.dateMs > 0 ? downloadPhotoInfo.photoInfo.dateMs
                    : downloadPhotoInfo.photoInfo.date * 1000L;
            // uploadDate seconds become milliseconds in long arithmetic, and modifyTime repeats
            // createTime.
            cloudImageInfo.createTime3 = downloadPhotoInfo.photoInfo.uploadDate * 1000L;
            cloudImageInfo.modifyTime = cloudImageInfo.createTime;
            // tagIds is a new list in every result. It holds copied elements when the server sent
            // tags and is empty otherwise, so it is never null and never the server's own list.
            if (downloadPhotoInfo.photoInfo.tagList != null && downloadPhotoInfo.photoInfo.tagList.size() > 0) {
                cloudImageInfo.tagIds = new ArrayList<>(downloadPhotoInfo.photoInfo.tagList.size());
                cloudImageInfo.tagIds.addAll(downloadPhotoInfo.photoInfo.tagList);
            } else {
                cloudImageInfo.tagIds = new ArrayList<>();
            }
            // The property fields are shifted: festival goes to locationName, festivalDate to city
            // and city to district. This matches the festival, festival_date and city columns that
            // TransferStationDbMapper writes these fields to.
            cloudImageInfo.locationName = downloadPhotoInfo.photoInfo.property.festival;
            cloudImageInfo.city = downloadPhotoInfo.photoInfo.property.festivalDate;
            cloudImageInfo.district = downloadPhotoInfo.photoInfo.property.city;
            cloudImageInfo.latitude = downloadPhotoInfo.photoInfo.latitude;
            cloudImageInfo.longitude = downloadPhotoInfo.photoInfo.longitude;
            cloudImageInfo.displayName = downloadPhotoInfo.photoInfo.sha;
            cloudImageInfo.displayName2 = downloadPhotoInfo.photoInfo.relateSHA;
            // Every image built here gets status 2, which TransferStationDbMapper persists as
            // upload_state.
            cloudImageInfo.status = 2;
            // cloudId holds videoDuration times 1000 in long arithmetic, so a duration of 7 is
            // stored as 7000. The mapper persists it as video_duration.
            cloudImageInfo.cloudId = downloadPhotoInfo.photoInfo.videoDuration * 1000l;
            // signFlag, fileType and operType come from the outer DownloadPhotoInfo, while
            // isEncrypt and deviceName come from photoInfo. operType lands in status3.
            cloudImageInfo.signFlag = downloadPhotoInfo.signFlag;
            cloudImageInfo.encrypted = downloadPhotoInfo.photoInfo.isEncrypt;
            cloudImageInfo.fileType = downloadPhotoInfo.fileType;
            cloudImageInfo.extraInfo = downloadPhotoInfo.photoInfo.deviceName;
            cloudImageInfo.status3 = downloadPhotoInfo.operType;
            return cloudImageInfo;
        }
        return null;
    }

    /**
     * Copies the same fields as toCloudImageInfo into a CloudRecycleImageInfo, with the same
     * unchecked nested objects.
     */
    public static CloudRecycleImageInfo toCloudRecycleImageInfo(DownloadPhotoInfo downloadPhotoInfo) {
        if (downloadPhotoInfo != null) {
            CloudRecycleImageInfo cloudImageInfo = new CloudRecycleImageInfo();
            cloudImageInfo.albumType = downloadPhotoInfo.photoInfo.albumId;
            cloudImageInfo.path = downloadPhotoInfo.photoInfo.filename;
            cloudImageInfo.width = downloadPhotoInfo.photoInfo.width;
            cloudImageInfo.height = downloadPhotoInfo.photoInfo.height;
            cloudImageInfo.originalUrl = downloadPhotoInfo.origin.url;
            cloudImageInfo.previewUrl = downloadPhotoInfo.preview.url;
            cloudImageInfo.thumbnailUrl = downloadPhotoInfo.thumbnail.url;
            cloudImageInfo.fileHash = downloadPhotoInfo.photoInfo.filename;
            cloudImageInfo.size = downloadPhotoInfo.photoInfo.size;
            cloudImageInfo.fileSha1 = FileUtils.getExtensionWithDot(cloudImageInfo.fileHash).toLowerCase();
            cloudImageInfo.createTime = downloadPhotoInfo.photoInfo.dateMs > 0 ? downloadPhotoInfo.photoInfo.dateMs
                    : downloadPhotoInfo.photoInfo.date * 1000L;
            cloudImageInfo.createTime3 = downloadPhotoInfo.photoInfo.uploadDate * 1000L;
            cloudImageInfo.modifyTime = cloudImageInfo.createTime;
            if (downloadPhotoInfo.photoInfo.tagList != null && downloadPhotoInfo.photoInfo.tagList.size() > 0) {
                cloudImageInfo.tagIds = new ArrayList<>(downloadPhotoInfo.photoInfo.tagList.size());
                cloudImageInfo.tagIds.addAll(downloadPhotoInfo.photoInfo.tagList);
            } else {
                cloudImageInfo.tagIds = new ArrayList<>();
            }
            cloudImageInfo.locationName = downloadPhotoInfo.photoInfo.property.festival;
            cloudImageInfo.city = downloadPhotoInfo.photoInfo.property.festivalDate;
            cloudImageInfo.district = downloadPhotoInfo.photoInfo.property.city;
            cloudImageInfo.latitude = downloadPhotoInfo.photoInfo.latitude;
            cloudImageInfo.longitude = downloadPhotoInfo.photoInfo.longitude;
            cloudImageInfo.displayName = downloadPhotoInfo.photoInfo.sha;
            cloudImageInfo.displayName2 = downloadPhotoInfo.photoInfo.relateSHA;
            cloudImageInfo.status = 2;
            cloudImageInfo.cloudId = downloadPhotoInfo.photoInfo.videoDuration * 1000l;
            cloudImageInfo.signFlag = downloadPhotoInfo.signFlag;
            cloudImageInfo.encrypted = downloadPhotoInfo.photoInfo.isEncrypt;
            cloudImageInfo.fileType = downloadPhotoInfo.fileType;
            cloudImageInfo.extraInfo = downloadPhotoInfo.photoInfo.deviceName;
            // remainTime is copied unchanged into recycleTime, with no unit conversion, unlike the
            // date fields.
            cloudImageInfo.recycleTime = downloadPhotoInfo.photoInfo.remainTime;
            cloudImageInfo.status3 = downloadPhotoInfo.operType;
            return cloudImageInfo;
        }
        return null;
    }

    /**
     * Copies the same fields as toCloudImageInfo into a CloudTransferStationImageInfo, the bean
     * that TransferStationDbMapper persists.
     */
    public static CloudTransferStationImageInfo toCloudTransferStationImageInfo(DownloadPhotoInfo downloadPhotoInfo) {
        if (downloadPhotoInfo != null) {
            CloudTransferStationImageInfo cloudImageInfo = new CloudTransferStationImageInfo();
            cloudImageInfo.albumType = downloadPhotoInfo.photoInfo.albumId;
            cloudImageInfo.path = downloadPhotoInfo.photoInfo.filename;
            cloudImageInfo.width = downloadPhotoInfo.photoInfo.width;
            cloudImageInfo.height = downloadPhotoInfo.photoInfo.height;
            cloudImageInfo.originalUrl = downloadPhotoInfo.origin.url;
            cloudImageInfo.previewUrl = downloadPhotoInfo.preview.url;
            cloudImageInfo.thumbnailUrl = downloadPhotoInfo.thumbnail.url;
            cloudImageInfo.fileHash = downloadPhotoInfo.photoInfo.filename;
            cloudImageInfo.size = downloadPhotoInfo.photoInfo.size;
            cloudImageInfo.fileSha1 = FileUtils.getExtensionWithDot(cloudImageInfo.fileHash).toLowerCase();
            cloudImageInfo.createTime = downloadPhotoInfo.photoInfo.dateMs > 0 ? downloadPhotoInfo.photoInfo.dateMs
                    : downloadPhotoInfo.photoInfo.date * 1000L;
            cloudImageInfo.createTime3 = downloadPhotoInfo.photoInfo.uploadDate * 1000L;
            cloudImageInfo.modifyTime = cloudImageInfo.createTime;
            if (downloadPhotoInfo.photoInfo.tagList != null && downloadPhotoInfo.photoInfo.tagList.size() > 0) {
                cloudImageInfo.tagIds = new ArrayList<>(downloadPhotoInfo.photoInfo.tagList.size());
                cloudImageInfo.tagIds.addAll(downloadPhotoInfo.photoInfo.tagList);
            } else {
                cloudImageInfo.tagIds = new ArrayList<>();
            }
            cloudImageInfo.locationName = downloadPhotoInfo.photoInfo.property.festival;
            cloudImageInfo.city = downloadPhotoInfo.photoInfo.property.festivalDate;
            cloudImageInfo.district = downloadPhotoInfo.photoInfo.property.city;
            cloudImageInfo.latitude = downloadPhotoInfo.photoInfo.latitude;
            cloudImageInfo.longitude = downloadPhotoInfo.photoInfo.longitude;
            cloudImageInfo.displayName = downloadPhotoInfo.photoInfo.sha;
            cloudImageInfo.displayName2 = downloadPhotoInfo.photoInfo.relateSHA;
            cloudImageInfo.status = 2;
            cloudImageInfo.cloudId = downloadPhotoInfo.photoInfo.videoDuration * 1000l;
            cloudImageInfo.signFlag = downloadPhotoInfo.signFlag;
            cloudImageInfo.encrypted = downloadPhotoInfo.photoInfo.isEncrypt;
            cloudImageInfo.fileType = downloadPhotoInfo.fileType;
            cloudImageInfo.extraInfo = downloadPhotoInfo.photoInfo.deviceName;
            // remainTime goes unchanged into transferTime.
            cloudImageInfo.transferTime = downloadPhotoInfo.photoInfo.remainTime;
            cloudImageInfo.status3 = downloadPhotoInfo.operType;
            return cloudImageInfo;
        }
        return null;
    }

    /**
     * Produces a CloudShareImageInfo with exactly the base field set of toCloudImageInfo and does
     * not copy remainTime.
     */
    public static CloudShareImageInfo toCloudShareImageInfo(DownloadPhotoInfo downloadPhotoInfo) {
        if (downloadPhotoInfo != null) {
            CloudShareImageInfo cloudImageInfo = new CloudShareImageInfo();
            cloudImageInfo.albumType = downloadPhotoInfo.photoInfo.albumId;
            cloudImageInfo.path = downloadPhotoInfo.photoInfo.filename;
            cloudImageInfo.width = downloadPhotoInfo.photoInfo.width;
            cloudImageInfo.height = downloadPhotoInfo.photoInfo.height;
            cloudImageInfo.originalUrl = downloadPhotoInfo.origin.url;
            cloudImageInfo.previewUrl = downloadPhotoInfo.preview.url;
            cloudImageInfo.thumbnailUrl = downloadPhotoInfo.thumbnail.url;
            cloudImageInfo.fileHash = downloadPhotoInfo.photoInfo.filename;
            cloudImageInfo.size = downloadPhotoInfo.photoInfo.size;
            cloudImageInfo.fileSha1 = FileUtils.getExtensionWithDot(cloudImageInfo.fileHash).toLowerCase();
            cloudImageInfo.createTime = downloadPhotoInfo.photoInfo.dateMs > 0 ? downloadPhotoInfo.photoInfo.dateMs
                    : downloadPhotoInfo.photoInfo.date * 1000L;
            cloudImageInfo.createTime3 = downloadPhotoInfo.photoInfo.uploadDate * 1000L;
            cloudImageInfo.modifyTime = cloudImageInfo.createTime;
            if (downloadPhotoInfo.photoInfo.tagList != null && downloadPhotoInfo.photoInfo.tagList.size() > 0) {
                cloudImageInfo.tagIds = new ArrayList<>(downloadPhotoInfo.photoInfo.tagList.size());
                cloudImageInfo.tagIds.addAll(downloadPhotoInfo.photoInfo.tagList);
            } else {
                cloudImageInfo.tagIds = new ArrayList<>();
            }
            cloudImageInfo.locationName = downloadPhotoInfo.photoInfo.property.festival;
            cloudImageInfo.city = downloadPhotoInfo.photoInfo.property.festivalDate;
            cloudImageInfo.district = downloadPhotoInfo.photoInfo.property.city;
            cloudImageInfo.latitude = downloadPhotoInfo.photoInfo.latitude;
            cloudImageInfo.longitude = downloadPhotoInfo.photoInfo.longitude;
            cloudImageInfo.displayName = downloadPhotoInfo.photoInfo.sha;
            cloudImageInfo.displayName2 = downloadPhotoInfo.photoInfo.relateSHA;
            cloudImageInfo.status = 2;
            cloudImageInfo.cloudId = downloadPhotoInfo.photoInfo.videoDuration * 1000l;
            cloudImageInfo.signFlag = downloadPhotoInfo.signFlag;
            cloudImageInfo.encrypted = downloadPhotoInfo.photoInfo.isEncrypt;
            cloudImageInfo.fileType = downloadPhotoInfo.fileType;
            cloudImageInfo.extraInfo = downloadPhotoInfo.photoInfo.deviceName;
            cloudImageInfo.status3 = downloadPhotoInfo.operType;
            return cloudImageInfo;
        }
        return null;
    }
}
