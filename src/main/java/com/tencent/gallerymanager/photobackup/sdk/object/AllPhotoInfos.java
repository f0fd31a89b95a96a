/*
 * Carries one cloud fetch result: a return code, an update time, and the album and photo detail
 * lists.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import java.io.Serializable;
import java.util.List;

/**
 * 获取云相册数据结果的数据结构封装，包含相册详情和照片详情这两部分。
 */
public class AllPhotoInfos implements Serializable {

    /**
     * Fixed value so serialized forms stay matched to this class.
     */
    private static final long serialVersionUID = -3363655306248581262L;

    /**
     * 获取云端照片错误码
     */
    public int retCode;

    /**
     * 获取云端照片更新时间
     */
    public int updateTime;

    /**
     * 云端相册详情列表
     */
    public List<AlbumInfo> albumInfos;

    /**
     * 云端照片详情列表
     */
    public List<PhotoDetailInfo> photoDetailInfos;

}
