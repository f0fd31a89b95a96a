/*
 * Carries one album-list result: the album entries, a return code, an optional CosSignKeyConfig
 * and an optional encrypt key. Each value has a plain getter and setter with no checks, so
 * validation is left to the caller.
 */
package com.tencent.gallerymanager.model2;

import BELVELIA.AlbumInfo;
import BELVELIA.CosSignKeyConfig;

import java.util.List;

public class AlbumListResult {

    /**
     * Starts as null, so getAlbumInfos returns null until setAlbumInfos is called.
     */
    private List<AlbumInfo> albumInfos;
    private int retCode;
    /**
     * Stays null unless its setter is called, so readers of getCosSignKeyConfig and getEncryptKey
     * must allow for null.
     */
    private CosSignKeyConfig cosSignKeyConfig = null;
    private byte[] encryptKey = null;

    public List<AlbumInfo> getAlbumInfos() {
        return albumInfos;
    }

    /**
     * Stores the given reference itself, so later changes to that list show through getAlbumInfos.
     */
    public void setAlbumInfos(List<AlbumInfo> albumInfos) {
        this.albumInfos = albumInfos;
    }

    public CosSignKeyConfig getCosSignKeyConfig() {
        return cosSignKeyConfig;
    }

    public void setCosSignKeyConfig(CosSignKeyConfig cosSignKeyConfig) {
        this.cosSignKeyConfig = cosSignKeyConfig;
    }

    public byte[] getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(byte[] encryptKey) {
        this.encryptKey = encryptKey;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
