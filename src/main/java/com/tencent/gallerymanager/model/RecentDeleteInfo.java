/*
 * Records an image that was deleted, together with the time of deletion. filePath points either to
 * the original location or to a copy in the recent-delete directory, and display, local and source
 * paths all resolve to filePath.
 */
package com.tencent.gallerymanager.model;

import com.bumptech.glide.load.Key;
import com.tencent.gallerymanager.glide.StringKeySignature;
import com.tencent.gallerymanager.prefs.StoragePaths;

import java.io.File;

/**
 * 最近删除的ImageInfo
 */
public class RecentDeleteInfo extends AbsImageInfo {
    public long deleteTime;

    @Override
    public String getDisplayName() {
        // Returns null even when displayName has been copied in.
        return null;
    }

    public RecentDeleteInfo(int type) {
        super(type);
    }

    /**
     * Returns null for null input. Otherwise it stamps the current time in milliseconds and copies
     * the name, path and size from the source image.
     */
    public static RecentDeleteInfo fromImageInfo(ImageInfo imageInfo, boolean moveToBin) {
        if (imageInfo == null) return null;
        RecentDeleteInfo recentDeleteInfo = new RecentDeleteInfo(0);
        recentDeleteInfo.deleteTime = System.currentTimeMillis();
        recentDeleteInfo.displayName = imageInfo.displayName;
        recentDeleteInfo.path = imageInfo.path;
        recentDeleteInfo.filePath = recentDeleteInfo.path;
        if (moveToBin) {
            // When moving to the bin, the new path is the recent-delete directory string joined
            // directly to the original file name.
            recentDeleteInfo.filePath = StoragePaths.getRecentDeleteDir() + new File(imageInfo.path).getName();
        }
        recentDeleteInfo.size = imageInfo.size;
        return recentDeleteInfo;
    }

    @Override
    public String getDisplayPath() {
        return filePath;
    }

    public String filePath;

    /**
     * Starts at 0.
     */
    public int deleteFlag = 0;

    @Override
    public String getLocalPath() {
        return filePath;
    }

    @Override
    public String getSourcePath() {
        return filePath;
    }

    @Override
    public Key getGlideKey() {
        // Uses the original path, size and orientation, not filePath, so the cache key stays the
        // same after the file moves to the bin.
        return new StringKeySignature(path + size + orientation);
    }
}
