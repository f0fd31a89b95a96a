package com.tencent.gallerymanager.photobackup.sdk.object;

/**
 * 缩略图的数据结构
 *
 */
public class Thumbnail {

}
