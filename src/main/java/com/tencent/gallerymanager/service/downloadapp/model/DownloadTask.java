package com.tencent.gallerymanager.service.downloadapp.model;

/**
 * One app download as DownloadAppLocalService tracks it: copied from the DownloadAppInfo a screen
 * sent, given a notification id, and updated with the byte counts the remote service reports.
 */
public class DownloadTask {
    /** The download's own name (task key), posted with each DownloadItem. */
    public String name;
    /** The name the remote download service knows the task by. */
    public String appName;
    public long totalBytes;
    public long downloadedBytes;
    public String downloadUrl;
    public String extraInfo;
    public int notifyId;
    public String iconUrl;
    public String packageName;
    public String channel;
    public int reportSource;
    /** One of the DownloadMode values. */
    public int mode;
    public CardAdInfo cardAdInfo;
    public int adId;
    public int adSource;
}
