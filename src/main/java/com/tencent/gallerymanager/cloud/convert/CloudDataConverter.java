/*
 * Turns local cloud beans into BELVELIA request objects and maps local status and scope enums to
 * integer codes. Both list converters hand each element to toPhotoInfo, which copies fields, takes
 * a missing size from the file on disk, sends the taken time in both seconds and milliseconds and
 * turns the orientation into a rotation code. toAlbumInfo carries the album's stored times, while
 * toAlbumInfoNow stamps the current time instead.
 */
package com.tencent.gallerymanager.cloud.convert;

import BELVELIA.AlbumInfo;
import BELVELIA.DownloadInfo;
import BELVELIA.PhotoAlbumProperty;
import BELVELIA.PhotoInfo;

import com.tencent.gallerymanager.photostate.ImageScope;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Converts local cloud beans into BELVELIA request types. The object converters return null for null
 * input.
 */
public class CloudDataConverter {
    /**
     * A null list gives null and an empty list gives an empty one. A null element becomes a null
     * entry, so output positions match the input.
     */
    public static ArrayList<PhotoInfo> toPhotoInfoList(ArrayList<CloudImageInfo> cloudImageInfos) {
        if (cloudImageInfos != null) {
            ArrayList<PhotoInfo> photoInfos = new ArrayList<>(cloudImageInfos.size());
            for (CloudImageInfo photoInfo : cloudImageInfos) {
                photoInfos.add(toPhotoInfo(photoInfo));
            }
            return photoInfos;
        }
        return null;
    }

    /**
     * The loop reads elements as CloudImageInfo, their supertype, so each one goes through the
     * plain toPhotoInfo.
     */
    public static ArrayList<PhotoInfo> toRecyclePhotoInfoList(ArrayList<CloudRecycleImageInfo> cloudRecycleImageInfos) {
        if (cloudRecycleImageInfos != null) {
            ArrayList<PhotoInfo> photoInfos = new ArrayList<>(cloudRecycleImageInfos.size());
            for (CloudImageInfo recycleImageInfo : cloudRecycleImageInfos) {
                photoInfos.add(toPhotoInfo(recycleImageInfo));
            }
            return photoInfos;
        }
        return null;
    }

    public static PhotoInfo toPhotoInfo(CloudImageInfo imageInfo) {
        if (imageInfo != null) {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.albumId = imageInfo.albumType;
            photoInfo.filename = imageInfo.fileHash;
            photoInfo.size = imageInfo.size;
            // A size of zero or less falls back to the length of the file at path, which
            // File.length reports as 0 for a missing file. A null path throws NullPointerException
            // here.
            if (photoInfo.size <= 0) {
                photoInfo.size = new File(imageInfo.path).length();
            }
            photoInfo.sha = imageInfo.displayName;
            photoInfo.relateSHA = imageInfo.displayName2;
            photoInfo.width = imageInfo.width;
            photoInfo.height = imageInfo.height;
            // date keeps whole seconds by truncating division while dateMs keeps milliseconds, so
            // 12,345,678 ms gives 12,345 and 12,345,678.
            photoInfo.date = (int) (ImageInfoUtils.getTakenDate(imageInfo) / 1000);
            photoInfo.dateMs = ImageInfoUtils.getTakenDate(imageInfo);
            photoInfo.uploadDate = (int) (imageInfo.createTime3 / 1000);
            photoInfo.tagList = new ArrayList<>();
            if (imageInfo.tagIds != null && imageInfo.tagIds.size() > 0) {
                photoInfo.tagList.addAll(imageInfo.tagIds);
            }
            // When latitude and longitude are both 0, the coordinates are left unassigned.
            if (imageInfo.latitude != 0 || imageInfo.longitude != 0) {
                photoInfo.latitude = imageInfo.latitude;
                photoInfo.longitude = imageInfo.longitude;
            }
            photoInfo.property = new PhotoAlbumProperty(imageInfo.locationName, imageInfo.city, imageInfo.district);
            // 图片方向值转换为 rotation 码
            switch (imageInfo.orientation) {
                // Orientations 1 to 8 each map to their own rotation code; for example, 6 gives 3
                // and 8 gives 2. Any other value gives 0, as 1 does.
                case 1:
                    photoInfo.rotation = 0;
                    break;
                case 2:
                    photoInfo.rotation = 7;
                    break;
                case 3:
                    photoInfo.rotation = 1;
                    break;
                case 4:
                    photoInfo.rotation = 5;
                    break;
                case 5:
                    photoInfo.rotation = 6;
                    break;
                case 6:
                    photoInfo.rotation = 3;
                    break;
                case 7:
                    photoInfo.rotation = 4;
                    break;
                case 8:
                    photoInfo.rotation = 2;
                    break;
                default:
                    photoInfo.rotation = 0;
                    break;

            }
            return photoInfo;
        }
        return null;
    }

    public static AlbumInfo toAlbumInfo(CloudAlbum cloudAlbum) {
        if (cloudAlbum != null) {
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.albumId = cloudAlbum.getAlbumId();
            albumInfo.name = cloudAlbum.getAlbumName();
            albumInfo.photoNum = cloudAlbum.getPhotoCount();
            albumInfo.albumType = cloudAlbum.getAlbumType();
            albumInfo.allowSameName = cloudAlbum.getShareCount();
            albumInfo.coverPic = new DownloadInfo();
            albumInfo.coverPic.fileType = cloudAlbum.getSourceType();
            albumInfo.coverPic.isEncrypt = cloudAlbum.isSecret();
            // Any nonzero cover type sets needSign. toCloudAlbum turns it back into 1 or 0, so a
            // cover type of 5 returns as 1.
            albumInfo.coverPic.needSign = cloudAlbum.getCoverType() != 0;
            albumInfo.coverPic.sha = cloudAlbum.getCoverId();
            albumInfo.coverPic.url = cloudAlbum.getCoverPath();
            // createDate carries the cover image id and modifyDate the sync time, both narrowed to
            // int. toCloudAlbum reads them back under the same pairing.
            albumInfo.createDate = (int) cloudAlbum.getCoverImageId();
            albumInfo.modifyDate = (int) cloudAlbum.getSyncTime();
            albumInfo.groupId = cloudAlbum.getGroupId();
            return albumInfo;
        }
        return null;
    }

    /**
     * 以当前时间作为修改时间构建 AlbumInfo。
     */
    public static AlbumInfo toAlbumInfoNow(CloudAlbum cloudAlbum) {
        if (cloudAlbum != null) {
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.albumId = cloudAlbum.getAlbumId();
            albumInfo.name = cloudAlbum.getAlbumName();
            // Besides this time, only the id, name, share count, group and type are copied, and
            // coverPic is an empty DownloadInfo. A clock of 12,345,678 ms gives a modifyDate of
            // 12,345.
            albumInfo.modifyDate = (int) (System.currentTimeMillis() / 1000);
            albumInfo.coverPic = new DownloadInfo();
            albumInfo.allowSameName = cloudAlbum.getShareCount();
            albumInfo.groupId = cloudAlbum.getGroupId();
            albumInfo.albumType = cloudAlbum.getAlbumType();
            return albumInfo;
        }
        return null;
    }

    public static int toStationCode(PhotoStatus photoStatus) {
        // PRIVACY, RECYCLE, TRANSFER_STATION and SHARE give 2 to 5 in that order. Any other
        // status, or null, gives 1.
        if (photoStatus == PhotoStatus.PRIVACY) {
            return 2;
        } else if (photoStatus == PhotoStatus.RECYCLE) {
            return 3;
        } else if (photoStatus == PhotoStatus.TRANSFER_STATION) {
            return 4;
        } else if (photoStatus == PhotoStatus.SHARE) {
            return 5;
        }
        return 1;
    }

    public static int toAlbumTypeCode(ImageScope imageScope) {
        // SHARE gives 6, not 4. Any other scope, or null, gives 0.
        if (imageScope == ImageScope.GLOBAL) {
            return 1;
        } else if (imageScope == ImageScope.PRIVATE) {
            return 2;
        } else if (imageScope == ImageScope.DEVICE) {
            return 3;
        } else if (imageScope == ImageScope.SHARE) {
            return 6;
        }
        return 0;
    }


}
