package com.tencent.gallerymanager.business.imagescanner;

import com.tencent.gallerymanager.model.FolderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The folders found by the last scan, by folder key. forceScan makes the next folder scan read
 * every directory again.
 */
public class FolderInfoCache {
    public static boolean forceScan = false;

    private static final FolderInfoCache INSTANCE = new FolderInfoCache();

    private final Map<String, FolderInfo> folderMap = new HashMap<>();

    public static FolderInfoCache getInstance() {
        return INSTANCE;
    }

    public Map<String, FolderInfo> getFolderMap() {
        return folderMap;
    }

    public void clear() {
        folderMap.clear();
    }
}
