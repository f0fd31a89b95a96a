package com.tencent.gallerymanager.service.downloadapp.model;

/**
 * One app download the screens hand to DownloadAppUtils and the download service: what to fetch
 * (urls), where it goes (fileName in the apk dir), how to show it (names, icon) and, while it
 * runs, its notification and progress.
 */
public class DownloadAppInfo {
    public String id;
    public String name;
    /** The app name shown to the user. */
    public String appName;
    public String title;
    public String apkName;
    /** The apk file name in the apk directory: the download's own name (task key). */
    public String fileName;
    public String packageName;
    public String version;
    /** The page or link the download was started from. */
    public String url;
    public String downloadUrl;
    public String sourceUrl;
    public String originalUrl;
    /** A second address to try when the download fails. */
    public String retryUrl;
    public String jumpUrl;
    public String iconUrl;
    public String logoUrl;
    /** Apk size in bytes as the ad announces it. */
    public long size;
    /** Apk size in bytes as the server reports it. */
    public long fileSize;
    public long totalBytes;
    /** One of the DownloadMode values. */
    public int mode;
    public int notifyId;
    public int adId;
    public CardAdInfo cardAdInfo;
    public String channel;
    public String extraInfo;
    public int reportSource;
}
