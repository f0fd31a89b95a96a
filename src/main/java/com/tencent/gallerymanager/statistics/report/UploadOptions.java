package com.tencent.gallerymanager.statistics.report;

/**
 * 上传选项：传输层的上传类型（1 备份）。
 */
public class UploadOptions {
    public int uploadType = 1;
}
