/*
 * Lazily builds one caching proxy for video streams and hands the same instance to every caller.
 */
package com.tencent.gallerymanager.videoplay;

import android.content.Context;

import com.tencent.gallerymanager.cache.disk.KeyGenerator;
import com.tencent.gallerymanager.filestream.VideoProxyServer;
import com.tencent.gallerymanager.filestream.HashUtils;

/**
 * 视频加载代理管理类
 */

public class VideoProxyManager {
    private static VideoProxyServer proxyInstance;

    public static VideoProxyServer getVideoProxy(Context context) {
        if (proxyInstance == null) {
            proxyInstance = createVideoProxy(context);
        }
        return proxyInstance;
    }

    private static VideoProxyServer createVideoProxy(Context context) {

        VideoProxyServer.ProxyCacheBuilder builder = new VideoProxyServer.ProxyCacheBuilder(context);
        builder.setCacheDir(VideoCacheLocation.getVideoCacheDir(context));
        builder.setKeyGenerator(new CacheKeyGenerator());
        // 800 MiB, or 838,860,800 bytes, which still fits in an int.
        builder.setMaxCacheSize(800 * 1024 * 1024);
        return builder.build();
    }


    /**
     * Keys cache entries by URL with the query removed, so "v/a.mp4?sign=s1" and "v/a.mp4?sign=s2"
     * hash the same and share cached data. A '?' at index 0 is not stripped, because the index
     * must be above 0.
     */
    public static class CacheKeyGenerator implements KeyGenerator {
        @Override
        public String generateKey(String url) {
            int index = url.lastIndexOf('?');
            if (index > 0) {
                url = url.substring(0, index);
            }
            return HashUtils.computeHash(url);
        }
    }
}
