/*
 * Holds one page of cloud photo data as the fetch protocol fills it: the mapped return code, the
 * server's update time, page offset and length, the download photo list, and the COS signing
 * config and key decoded from the page. Each field has a plain getter and setter that store and
 * return the value as given.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import BELVELIA.CosSignKeyConfig;
import BELVELIA.DownloadPhotoInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 从云端获取的数据进行包装的类。
 */
public class CloudPhotoData implements Serializable {

    /**
     * 错误码
     */
    private int mRetCode;
    /**
     * 下载照片列表
     */
    private List<DownloadPhotoInfo> mDownloadPhotoInfos;

    /**
     * 更新时间
     */
    private int mUpdateTime;

    /**
     * 分页照片的位移
     */
    private int mPageOffset = 0;

    /**
     * 分页长度
     */
    private int mPageLength = 0;

    /**
     * 云端回包中的config配置
     */
    private CosSignKeyConfig mCosSignKeyConfig = null;

    /**
     * 从云端获取照片时AllPhotoListStructV2.encryptKey中的加密密钥
     */
    private byte[] mEncryptKey = null;

    public int getRetCode() {
        return mRetCode;
    }

    public void setRetCode(int retCode) {
        mRetCode = retCode;
    }

    public List<DownloadPhotoInfo> getDownloadPhotoInfos() {
        return mDownloadPhotoInfos;
    }

    public void setDownloadPhotoInfos(List<DownloadPhotoInfo> downloadPhotoInfos) {
        mDownloadPhotoInfos = downloadPhotoInfos;
    }

    /**
     * Replaces the contents in place: it clears the list already held and copies the given
     * elements into it. setDownloadPhotoInfos must therefore have supplied a non-null, mutable
     * list first, and the argument list itself is not kept.
     */
    public void addAll(List<DownloadPhotoInfo> downloadPhotoInfos) {
        mDownloadPhotoInfos.clear();
        mDownloadPhotoInfos.addAll(downloadPhotoInfos);
    }

    public int getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(int updateTime) {
        mUpdateTime = updateTime;
    }

    public int getPageOffset() {
        return mPageOffset;
    }

    public void setPageOffset(int pageOffset) {
        mPageOffset = pageOffset;
    }

    public int getPageLength() {
        return mPageLength;
    }

    public void setPageLength(int pageLength) {
        mPageLength = pageLength;
    }

    public CosSignKeyConfig getCosSignKeyConfig() {
        return mCosSignKeyConfig;
    }

    public void setCosSignKeyConfig(CosSignKeyConfig cosSignKeyConfig) {
        mCosSignKeyConfig = cosSignKeyConfig;
    }

    public byte[] getEncryptKey() {
        return mEncryptKey;
    }

    public void setEncryptKey(byte[] encryptKey) {
        mEncryptKey = encryptKey;
    }
}
