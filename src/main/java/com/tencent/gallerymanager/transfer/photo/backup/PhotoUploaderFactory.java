package com.tencent.gallerymanager.transfer.photo.backup;

import android.content.Context;

import com.tencent.gallerymanager.statistics.report.UploadOptions;

/**
 * 创建相册备份上传器。
 */
public class PhotoUploaderFactory {
    public static PhotoUploader create(Context context, String serverUrl, UploadOptions options) {
        return new PhotoUploader(context, serverUrl, options);
    }
}
