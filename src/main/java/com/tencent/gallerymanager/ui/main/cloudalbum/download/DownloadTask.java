package com.tencent.gallerymanager.ui.main.cloudalbum.download;

import android.text.TextUtils;

import com.tencent.gallerymanager.glide.SignRetryInterceptor;
import com.tencent.gallerymanager.model.CloudImageInfo;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.transmitcore.download.TransmitDownloadListener;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

import common.foundation.platform.app.base.context.AppContextHolder;
import okhttp3.OkHttpClient;

/**
 * 云相册导出：把一张云端照片（原图地址 remoteUrl）下载到下载目录下同名文件。下载、续传、解密与重试由
 * transmitcore 的 DownloadTask 完成；目标文件已在手机上时不再下载，直接按“已存在”完成。
 */
public class DownloadTask extends com.tencent.gallerymanager.transmitcore.download.DownloadTask {
    private static OkHttpClient httpClient;

    private final TransmitDownloadListener listener;
    private final CloudImageInfo cloudImageInfo;
    private final String savePath;
    private volatile boolean existing;

    public DownloadTask(TransmitDownloadListener listener, CloudImageInfo info) {
        this(listener, info, new File(StoragePaths.getDownloadDir(), info.getDisplayName()).getPath());
    }

    private DownloadTask(TransmitDownloadListener listener, CloudImageInfo info, String savePath) {
        super(AppContextHolder.context, listener, toPhotoInfo(info, savePath), getHttpClient());
        this.listener = listener;
        this.cloudImageInfo = info;
        this.savePath = savePath;
    }

    /** 与 transmitcore 的 DownloadManager 相同设置的共用客户端。 */
    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().readTimeout(30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000, TimeUnit.MILLISECONDS).connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .addInterceptor(new SignRetryInterceptor()).build();
        }
        return httpClient;
    }

    private static DownloadPhotoInfo toPhotoInfo(CloudImageInfo info, String savePath) {
        DownloadPhotoInfo photoInfo = new DownloadPhotoInfo();
        photoInfo.downloadUrl = info.remoteUrl;
        photoInfo.fileName = info.getDisplayName();
        photoInfo.key = info.remoteHash == null ? "" : info.remoteHash;
        photoInfo.photoId = savePath;
        photoInfo.fileSize = info.size;
        photoInfo.dateTime = info.createTime;
        photoInfo.albumId = info.albumId;
        photoInfo.ownerId = info.ownerId;
        photoInfo.createTime = System.currentTimeMillis();
        return photoInfo;
    }

    public void setCancelled(boolean cancelled) {
        if (cancelled) {
            cancel();
        } else {
            resume();
        }
    }

    public String getSavePath() {
        return savePath;
    }

    public CloudImageInfo getCloudImageInfo() {
        return cloudImageInfo;
    }

    /** 目标文件在开始前已存在（没有下载）。 */
    public boolean isExisting() {
        return existing;
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        File target = new File(savePath);
        if (target.exists() && target.length() > 0) {
            existing = true;
            if (listener != null) {
                listener.onSuccess(this);
            }
            return;
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        super.run();
    }
}
