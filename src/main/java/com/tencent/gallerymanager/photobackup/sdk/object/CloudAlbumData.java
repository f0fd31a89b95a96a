package com.tencent.gallerymanager.photobackup.sdk.object;

import BELVELIA.AlbumInfo;
import BELVELIA.CosSignKeyConfig;

import java.io.Serializable;
import java.util.List;

/**
 * 从云端获取的相册数据进行包装的类（CloudPhotoFetchProtocol.getAlbumInfo 的结果）。
 */
public class CloudAlbumData implements Serializable {

    /**
     * 错误码
     */
    private int mRetCode;

    /**
     * 云端相册列表
     */
    private List<AlbumInfo> mAlbumInfoList;

    /**
     * 云端回包中的config配置
     */
    private CosSignKeyConfig mConfig;

    /**
     * 云端回包中的加密密钥
     */
    private byte[] mEncryptKey;

    public int getRetCode() {
        return mRetCode;
    }

    public void setRetCode(int retCode) {
        mRetCode = retCode;
    }

    public List<AlbumInfo> getAlbumInfoList() {
        return mAlbumInfoList;
    }

    public void setAlbumInfoList(List<AlbumInfo> albumInfoList) {
        mAlbumInfoList = albumInfoList;
    }

    public CosSignKeyConfig getConfig() {
        return mConfig;
    }

    public void setConfig(CosSignKeyConfig config) {
        mConfig = config;
    }

    public byte[] getEncryptKey() {
        return mEncryptKey;
    }

    public void setEncryptKey(byte[] encryptKey) {
        mEncryptKey = encryptKey;
    }
}
