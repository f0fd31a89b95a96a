/*
 * Holds one album's data: identity, up to three cover paths, the photo list, share config and
 * token, plus mutable upload bookkeeping such as progress counters, state enums and a cancel flag.
 * getCover gathers the usable cover paths. Equality and hashing rest on id alone, so two objects
 * with the same id act as one key in sets and maps whatever their other fields hold.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import BELVELIA.ShareConfing;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 相册信息定义类，包含相册名、照片列表、相册封面照片路径等照片信息。
 */

public class AlbumInfo implements Serializable {

    /**
     * 相册id
     */
    public int id = 0;
    /**
     * 相册名
     */
    public String name;

    /**
     * 相册封面照片路径1
     */
    public String coverPath1 = "";

    /**
     * 相册封面照片路径2
     */
    public String coverPath2;

    /**
     * 相册封面照片路径3
     */
    public String coverPath3;

    /**
     * 相册封面sha
     */
    public String coverSha = "";

    /**
     * 相册中照片数
     */
    public int photoNum;

    /**
     * 相册封面照片是否加密
     */
    public boolean coverIsEncrypt;

    /**
     * 相册封面照片签名
     */
    public int coverSignFlag;

    /**
     * 相册创建时间
     */
    public long createDate;

    /**
     * 相册最后修改日期
     */
    public long modifyDate;

    /**
     * 相册类型定义
     */
    public int albumType;

    /**
     * 是否允许同名
     */
    public int allowSameName;

    /**
     * 创建相册token
     */
    public byte[] albumIdToken;

    /**
     * 共享配置
     */
    public ShareConfing shareConfig;

    /**
     * 封面文件格式
     */
    public int coverFileType;

    /**
     * 处理状态{@see PhotoStatus}
     */
    public PhotoStatus status = PhotoStatus.NOTPROCESSED;

    /**
     * 上传状态{@see UploadState}
     */
    public UploadState uploadState = UploadState.NOT_UPLOAD;

    /**
     * 照片列表
     */
    public List<PhotoInfo> photoInfoList = null;

    /**
     * 是否取消任务
     */
    public AtomicBoolean isCancelled = new AtomicBoolean(false);

    /**
     * 上次相册的虚拟进度
     */
    public int lastVirtualUploadProgress = 0;
    /**
     * 上次相册的真实进度
     */
    public int lastRealUploadProgress = 0;
    /**
     * 相册上传进度
     */
    public int uploadProgress = 0;

    /**
     * 上传中的数目
     */
    public int uploadingNum = 0;
    /**
     * 已上传数目
     */
    public int uploadedCount = 0;
    /**
     * 上传错误个数
     */
    public int uploadFailedCount = 0;

    /**
     * 相册的虚拟id
     */
    public long virtualId = 0;

    /**
     * 相册错误码
     */
    public int errCode;

    /**
     * 获取封面列表
     *
     * @return the cover
     */
    public List<String> getCover() {
        // Builds a fresh list on each call in the order 1, 2, 3, skipping paths that are null or
        // empty; with no covers it returns an empty list, never null.
        List<String> coverList = new ArrayList<>();
        if (!TextUtils.isEmpty(this.coverPath1)) {
            coverList.add(this.coverPath1);
        }
        if (!TextUtils.isEmpty(this.coverPath2)) {
            coverList.add(this.coverPath2);
        }
        if (!TextUtils.isEmpty(this.coverPath3)) {
            coverList.add(this.coverPath3);
        }
        return coverList;
    }


    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (null != obj && obj instanceof AlbumInfo) {
            AlbumInfo info = (AlbumInfo) obj;
            // Only id is compared: albums with id 5 but different names are equal, and two new
            // objects that both keep the default id 0 are equal too.
            if (this.id == info.id) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals, which also uses id alone.
        return this.id;
    }

    @Override
    public String toString() {
        return "id:name:coverPath1:status:uploadProgress:photoInfoList:allowSameName = " + id + ":"
                + name + ":" + coverPath1 + ":" + status + ":" + uploadProgress + ":"
                + allowSameName + ":" + albumIdToken;
    }

}
