package com.tencent.gallerymanager.photobackup.sdk.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 云端相册的零散照片信息类
 */

public class PhotoDetailInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible field
     * changes.
     */
    private static final long serialVersionUID = -3124165264514512480L;

    /**
     * 文件名
     */
    public String filename = "";
    /**
     * 文件大小
     */
    public long size = 0;
    /**
     * SHA
     */
    public String sha = "";
    /**
     * 拍摄日期
     */
    public int date = 0;
    /**
     * 关联文件SHA
     */
    public String relateSHA = "";

    /**
     * 上传日期
     */
    public int uploadDate = 0;

    /**
     * 方向角度
     */
    public int rotation = 0;

    /**
     * 经度
     */
    public float longitude;

    /**
     * 纬度
     */
    public float latitude;

    /**
     * 是否加密
     */
    public boolean isEncrypt;

    /**
     * 相册id
     */
    public int albumId = 0;

    /**
     * 原图url
     */
    public String originUrl = "";
    /**
     * 原图宽度
     */
    public int originWidth = 0;
    /**
     * 原图高度
     */
    public int originHeight = 0;

    /**
     * 缩略图url
     */
    public String thumbnailUrl = "";
    /**
     * 缩略图宽度
     */
    public int thumbnailWidth = 0;
    /**
     * 缩略图高度
     */
    public int thumbnailHeight = 0;


    /**
     * 预览时url
     */
    public String previewUrl = "";
    /**
     * 预览图宽度
     */
    public int previewWidth = 0;
    /**
     * 预览图高度
     */
    public int previewHeight = 0;

    /**
     * 城市
     */
    public String city;
    /**
     * 节日
     */
    public String festival;
    /**
     * 节日日期
     */
    public String festivalDate;
    /**
     * 视频时长
     */
    public int videoDuration;
    /**
     * 用之前的备份类的状态来表示
     */
    public UploadState uploadStatus = UploadState.UPLOADED;
    /**
     * 图片上传进度
     */
    public int uploadProgress;

    /**
     * 标签列表
     */
    public ArrayList<Integer> tagList;

    /**
     * 照片签名
     */
    public int signFlag;

    /**
     * 设备名
     */
    public String deviceName;

    @Override
    public int hashCode() {
        // sha must be non-null; a null relateSHA counts as 0. For example, albumId 3 simply adds 3
        // to the sum of the two string hashes, and int overflow wraps silently.
        return albumId + sha.hashCode() + (relateSHA == null ? 0 : relateSHA.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries match when albumId, sha and relateSHA all agree. Filename, size and URLs are
        // ignored. The other object's sha and relateSHA must be non-null.
        if (obj != null && obj instanceof PhotoDetailInfo) {
            PhotoDetailInfo info = (PhotoDetailInfo) obj;
            if (info.albumId == this.albumId && info.sha.equals(this.sha)
                    && info.relateSHA.equals(this.relateSHA)) {
                return true;
            }
        }
        return false;
    }

}
