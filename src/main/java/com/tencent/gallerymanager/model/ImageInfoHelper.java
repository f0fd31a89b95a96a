package com.tencent.gallerymanager.model;

import android.graphics.BitmapFactory;

import com.tencent.gallerymanager.fileutil.FileHashUtil;

import java.io.File;

/**
 * Fills a cloud record from the local file it points at (after a download).
 */
public class ImageInfoHelper {
    private ImageInfoHelper() {
    }

    /**
     * Name, size, modify time (and create time when unset) and pixel size from the file at path;
     * with needHash the file's hash goes into remoteHash. Nothing changes if the file is missing.
     */
    public static void fillInfo(CloudImageInfo info, boolean needHash) {
        if (info == null || info.path == null) {
            return;
        }
        File file = new File(info.path);
        if (!file.exists()) {
            return;
        }
        info.fileName = file.getName();
        info.size = file.length();
        info.modifyTime = file.lastModified();
        if (info.createTime <= 0) {
            info.createTime = info.modifyTime;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            info.width = options.outWidth;
            info.height = options.outHeight;
        }
        if (needHash) {
            info.remoteHash = FileHashUtil.getFileHash(file);
        }
    }
}
