/*
 * Pairs a return code with the classified album data from one photo classification.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import BELVELIA.ClassifyAlbumData;

import java.io.Serializable;

/**
 * 照片分类的结果
 */
public class PhotoClassifyResult implements Serializable {
    public int retCode;
    public ClassifyAlbumData classifyAlbumData;
}
