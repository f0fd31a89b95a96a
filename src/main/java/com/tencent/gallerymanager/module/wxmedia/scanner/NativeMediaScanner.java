/*
 * Hands the folder walk to native code through JniUtil.getWXMedia, passing the roots, the known
 * folder times flattened into two parallel arrays, and the force flag. The returned wrapper lists
 * the folders it reports as changed and the media files found. Each reported folder's current time
 * is compared with modifyTimes: unseen folders are inserted with saveFolders, folders with a
 * different time are updated with updateFolders, and modifyTimes is updated in place. Each media
 * file becomes a WxMediaTag with value -1.
 */
package com.tencent.gallerymanager.module.wxmedia.scanner;

import android.text.TextUtils;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaTag;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.module.wxmedia.db.FolderDao;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.picscanner.JniUtil;
import com.tencent.picscanner.ScanObjectInfo;
import com.tencent.picscanner.WXMediaWrapper;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class NativeMediaScanner extends BaseMediaScanner {
    private HashMap<String, Long> changedTimes;
    private HashMap<String, Long> newTimes;
    /**
     * cachedPaths[i] pairs with cachedTimes[i]; both stay null when no times are known.
     */
    private String[] cachedPaths;
    private long[] cachedTimes;

    private void saveChangedFolders(String[] dirs) {
        if (CollectionUtils.isArrayEmpty(dirs)) {
            return;
        }
        // scannedDirs becomes the reported folders, with duplicates collapsed. When nothing is
        // reported, it stays the empty set made by prepareNative.
        scannedDirs = new HashSet<>(Arrays.asList(dirs));
        if (modifyTimes == null) {
            modifyTimes = new HashMap<>();
        }
        for (String path : dirs) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File dir = new File(path);
            // Reported folders that no longer exist are neither recorded nor saved.
            if (dir.exists()) {
                long modifyTime = dir.lastModified();
                if (modifyTimes.containsKey(path)) {
                    long oldModifyTime = modifyTimes.get(path);
                    if (modifyTime == oldModifyTime) {
                        continue;
                    }
                    // A known path with a new time goes into newTimes, which is sent to
                    // updateFolders, and an unknown path goes into changedTimes, which is sent to
                    // saveFolders. Example: with {"/w/a": 100} and /w/a now at 140, the row for
                    // /w/a is updated to 140, while an unknown /w/b is inserted.
                    newTimes.put(path, modifyTime);
                } else {
                    changedTimes.put(path, modifyTime);
                }
                modifyTimes.put(path, modifyTime);
            }
        }
        if (!CollectionUtils.isMapEmpty(changedTimes)) {
            HashSet<FolderInfo> changedFolders = new HashSet<>();
            for (Map.Entry<String, Long> entry : changedTimes.entrySet()) {
                FolderInfo info = new FolderInfo();
                info.path = entry.getKey();
                info.dateModified = entry.getValue().longValue();
                changedFolders.add(info);
            }
            FolderDao.getInstance(AppContextHolder.appContext).saveFolders(changedFolders);
        }
        if (!CollectionUtils.isMapEmpty(newTimes)) {
            HashSet<FolderInfo> changedFolders = new HashSet<>();
            for (Map.Entry<String, Long> entry : newTimes.entrySet()) {
                FolderInfo info = new FolderInfo();
                info.path = entry.getKey();
                info.dateModified = entry.getValue().longValue();
                changedFolders.add(info);
            }
            FolderDao.getInstance(AppContextHolder.appContext).updateFolders(changedFolders);
        }
    }

    /**
     * Resets the per-scan state and flattens modifyTimes. Example: {"/a": 1, "/b": 2} becomes
     * ["/a", "/b"] and [1, 2] in the map's iteration order, with each pair kept at the same index.
     */
    private void prepareNative() {
        results = new ArrayList<>();
        newTimes = new HashMap<>();
        changedTimes = new HashMap<>();
        scannedDirs = new HashSet<>();
        cachedPaths = null;
        cachedTimes = null;
        if (!CollectionUtils.isMapEmpty(modifyTimes)) {
            cachedPaths = new String[modifyTimes.size()];
            cachedTimes = new long[modifyTimes.size()];
            int index = 0;
            for (Map.Entry<String, Long> entry : modifyTimes.entrySet()) {
                if (entry == null) {
                    continue;
                }
                cachedPaths[index] = entry.getKey();
                cachedTimes[index] = entry.getValue().longValue();
                index += 1;
            }
        }
    }

    /**
     * Every non-null entry becomes a tag named by its file path with value -1, unlike the 0, 1 and
     * 16 the Java parsers set.
     */
    private void collectResults(ScanObjectInfo[] result) {
        if (CollectionUtils.isArrayEmpty(result)) {
            return;
        }
        for (ScanObjectInfo info : result) {
            if (info == null) {
                continue;
            }
            WxMediaTag med = new WxMediaTag();
            med.name = info.mFilePath;
            long size = info.mFileSize;
            long modifyTimes = info.mModifyDate;
            med.value = -1;
            results.add(med);
        }
    }

    @Override
    public ArrayList<WxMediaTag> scan() {
        if (CollectionUtils.isArrayEmpty(paths)) {
            return null;
        }
        prepareNative();
        WXMediaWrapper wrapper = JniUtil.getWXMedia(paths, cachedPaths, cachedTimes, forceScan);
        // A null wrapper returns null with no database writes.
        if (wrapper == null) {
            return null;
        }
        // Folders are saved before the media results are collected.
        saveChangedFolders(wrapper.mChangeFolders);
        collectResults(wrapper.mWXMedias);
        return results;
    }
}
