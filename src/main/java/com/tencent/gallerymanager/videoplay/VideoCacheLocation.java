/*
 * Names the folder where the video proxy keeps its cache: "video-cache" under the app's external
 * cache directory.
 */
package com.tencent.gallerymanager.videoplay;

import android.content.Context;

import java.io.File;

/**
 * 视频缓存位置
 */
public class VideoCacheLocation {
    public static File getVideoCacheDir(Context context) {
        return new File(context.getExternalCacheDir(), "video-cache");
    }

}
