/*
 * Plain container for one file's size, MD5, name, path, thumbnail, MIME type and extra text.
 */
package com.tencent.gallerymanager.model;

/**
 * 文件信息结构体
 */
public class FileMeta {
    public int size;
    public String md5;
    public String name;
    public String filePath;
    public String thumbnail;
    public String mimeType;
    public String extra;
}
