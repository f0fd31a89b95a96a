package com.tencent.gallerymanager.photobackup.sdk.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 待上传到云相册的图片信息。Times are in seconds; orientation is an EXIF orientation code.
 */
public class UploadImageInfo implements Serializable {
    /**
     * 所属用户id
     */
    public int ownerId;
    /**
     * 图片全路径
     */
    public String path;
    /**
     * 本地文件路径，不为空时优先于path
     */
    public String localPath;
    /**
     * 所在目录
     */
    public String folder;
    /**
     * 文件类型
     */
    public String mimeType;
    /**
     * 是否有位置信息
     */
    public boolean hasLocation;
    /**
     * 位置信息，hasLocation为true时有效
     */
    public LocationInfo location;
    /**
     * 标签列表
     */
    public ArrayList<Integer> tags;
    /**
     * 是否私密
     */
    public boolean isSecret;
    /**
     * 私密等级
     */
    public int secretLevel;
    /**
     * 设备类型
     */
    public int deviceType;
    /**
     * EXIF方向
     */
    public int orientation;
    /**
     * 文件大小
     */
    public long fileSize;
    /**
     * 拍摄时间，单位秒
     */
    public long imageTime;
    /**
     * 增加时间，单位秒
     */
    public long dateAdded;
    /**
     * 显示名称
     */
    public String displayName;
    /**
     * 原始文件名，有自定义名称时才有值
     */
    public String originalName;
    /**
     * 上传状态
     */
    public UploadState uploadState = UploadState.NOT_UPLOAD;
    /**
     * 质量
     */
    public int quality;
    /**
     * 是否收藏
     */
    public boolean favorite;
    /**
     * 所属相册id
     */
    public int albumId;
    /**
     * 上传错误码，0 为成功
     */
    public int errCode;
    /**
     * 上传进度 0-100
     */
    public int uploadProgress;
    /**
     * 是否压缩后上传，及压缩参数
     */
    public boolean needCompress;
    public int maxWidth;
    public int maxHeight;
    public boolean compressed;
    /**
     * 文件最后修改时间
     */
    public long lastModified;
}
