/*
 * Lists the integer codes stored in DownloadAppInfo.mode that describe why a download starts.
 */
package com.tencent.gallerymanager.service.downloadapp;

public class DownloadMode {
    //0--新下载，1--恢复下载，2--更新下载，3--失败重新下载
    public static int MODE_NEW = 0; // 新开始的下载任务
    public static int MODE_RESUME = 1;
    public static int MODE_UPDATE = 2;
    public static int MODE_RETRY = 3;
}
