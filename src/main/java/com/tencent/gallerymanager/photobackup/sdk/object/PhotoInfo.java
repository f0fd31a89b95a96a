/*
 * Describes one local photo for backup: path, size, dimensions, coordinates, hash, compression
 * settings, related file, and processing and upload state with progress and error code. Equality
 * goes by case-insensitive full path, with the album id also required to match when this object's
 * album id is positive. hashCode uses the path alone, so equal objects hash alike.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 本地相册的零散照片信息类
 */

public class PhotoInfo implements Serializable {

    /**
     * 照片id
     */
    public long id;
    /**
     * 照片所属相册id
     */
    public int albumId = 0;
    /**
     * 照片全路径
     */
    public String fullName = "";
    /**
     * 照片宽度
     */
    public int width = 0;
    /**
     * 照片高度
     */
    public int height = 0;
    /**
     * 方向角度
     */
    public int orientation;
    /**
     * 是否有坐标
     */
    public boolean hasCoord = true;
    /**
     * 坐标
     */
    public Coordinate coord = null;
    /**
     * 所指文件的尺寸
     */
    public long size = 0;

    /**
     * 拍摄时间
     */
    public long createTime = 0;
    /**
     * 上传日期
     */
    public long uploadDate = 0;

    /**
     * 手机型号
     */
    public String phoneModel = "";
    /**
     * 文件sha
     */
    public String shaString = "";
    /**
     * 所对应的缩略图
     */
    public Thumbnail thumbnial = null;
    /**
     * 实体所处的状态
     */
    public PhotoStatus status = PhotoStatus.NOTPROCESSED;
    /**
     * 文件经纬度
     */
    public float longitude;
    /**
     * 文件经纬度
     */
    public float latitude;
    /**
     * 备份时使用的状态
     */
    public UploadState uploadState = UploadState.NOT_UPLOAD;

    /**
     * 上次上传进度
     */
    public int lastUploadProgress = 0;

    /**
     * 照片上传进度
     */
    public int uploadProgress = 0;


    /**
     * 上传错误
     */
    public int errCode = 0;

    /**
     * 照片类型
     */
    public String photoType = "";

    /**
     * 节日信息
     */
    public String festival;
    /**
     * 节日日期
     */
    public String festivalDate;

    /**
     * 标签列表
     */
    public ArrayList<Integer> tagList;

    /**
     * 是否需要压缩
     */
    public boolean isNeedCompress = false;

    /**
     * 是否已被压缩
     */
    public boolean hasCompressed = false;

    /**
     * 压缩比
     */
    public int compressRatio = 100;

    /**
     * 城市信息
     */
    public String city;

    /**
     * 压缩后宽
     */
    public int compressStandWidth;

    /**
     * 压缩后高
     */
    public int compressStandHeight;

    /**
     * 关联的照片sha
     */
    public String relateSHA = "";

    /**
     * 关联文件的全路径
     */
    public String relateFullName = "";

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (null != obj && obj instanceof PhotoInfo) {
            PhotoInfo otherPhotoInfo = (PhotoInfo) obj;
            // 有相册id时，相册与路径都要一致
            if (albumId > 0) {
                // With albumId 3 here, a photo in album 4 at the same path is unequal; with
                // albumId 0 here, it is equal whatever album the other one names, since only paths
                // are compared.
                if (this.albumId == otherPhotoInfo.albumId) {
                    // Path comparison ignores case, so "/DCIM/A.JPG" equals "/dcim/a.jpg";
                    // this.fullName must be non-null, while a null fullName on the other side just
                    // yields false.
                    ret = this.fullName.equalsIgnoreCase(otherPhotoInfo.fullName);
                }
            } else {
                ret = this.fullName.equalsIgnoreCase(otherPhotoInfo.fullName);
            }
        }
        return ret;

    }

    @Override
    public int hashCode() {
        // fullName must be non-null. The hash depends only on fullName, folded per character the
        // same way equalsIgnoreCase compares, so it agrees with equals whatever the albumId is.
        int h = 0;
        for (int i = 0; i < this.fullName.length(); i++) {
            // For "Ab": h = 31 * 0 + 'a' (97) = 97, then 31 * 97 + 'b' (98) = 3105, the same as
            // for "aB" or "AB".
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.fullName.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        // Debug text with the path, album, hashes, size and hasCoord; other fields are left out.
        return "fullName = " + fullName + " albumId = " + albumId + " shaString = " + shaString
                + " relateFullName = " + relateFullName + " relateSHA = " + relateSHA + " size = "
                + size + " hasCoord = " + hasCoord;
    }


}
