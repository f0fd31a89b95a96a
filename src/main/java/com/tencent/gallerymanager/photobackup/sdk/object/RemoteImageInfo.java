package com.tencent.gallerymanager.photobackup.sdk.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 云端已有图片的信息。Times are in seconds; orientation is in degrees.
 */
public class RemoteImageInfo implements Serializable {
    /**
     * 所属用户id
     */
    public int ownerId;
    /**
     * 本地文件路径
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
     * 缩略图网络地址
     */
    public String thumbnailPath;
    /**
     * 小图地址
     */
    public String smallPath;
    /**
     * 预览图网络地址
     */
    public String previewPath;
    /**
     * 扩展信息
     */
    public String extraInfo;
    /**
     * 方向角度
     */
    public int orientation;
    /**
     * 文件大小
     */
    public long fileSize;
    /**
     * 拍摄时间，单位秒
     */
    public long dateTaken;
    /**
     * 增加时间，单位秒
     */
    public long dateAdded;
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
     * 纬度
     */
    public float latitude;
    /**
     * 经度
     */
    public float longitude;
    /**
     * 原始文件名
     */
    public String fileName;
    /**
     * 显示名称
     */
    public String displayName;
    /**
     * 原图网络地址
     */
    public String remoteUrl;
    /**
     * 云端文件hash
     */
    public String remoteHash;
    /**
     * 云端文件key
     */
    public String remoteKey;
}
