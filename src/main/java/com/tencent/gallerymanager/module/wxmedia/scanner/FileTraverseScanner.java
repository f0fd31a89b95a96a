/*
 * Walks the given root folders depth first in Java. It parses every file in each folder whose time
 * differs from modifyTimes, or in every folder when forceScan is set, into WxMediaTag results.
 * Unchanged folders are not listed for files but are still descended into, so a changed folder
 * deep in the tree is still reached. Times for new and changed folders are written back into
 * modifyTimes and, after the walk, to FolderDao as inserts and updates. Call setPaths, and
 * optionally setModifyTimes and setForceScan, before scan.
 */
package com.tencent.gallerymanager.module.wxmedia.scanner;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaTag;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.module.wxmedia.db.FolderDao;
import com.tencent.gallerymanager.util.CollectionUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;

public class FileTraverseScanner extends BaseMediaScanner {
    private MediaParserDispatcher parser = new MediaParserDispatcher();
    /**
     * Set only when recordDir stores a new or different time; when it is false, scan skips the
     * database.
     */
    private boolean dirty;
    /**
     * A stack, so the folder pushed last is visited first, and results follow that order.
     */
    private Stack<String> pendingDirs = new Stack<>();
    /**
     * scannedDirCount and parseTimeMs are not cleared by reset, so they add up across scans on the
     * same instance.
     */
    private int scannedDirCount = 0;

    private long parseTimeMs = 0;

    private HashMap<String, Long> changedTimes;
    private HashMap<String, Long> newTimes;

    /**
     * Clears the per-scan state but keeps modifyTimes, so the times learned carry into the next
     * scan.
     */
    private void reset() {
        results = new ArrayList<>();
        changedTimes = new HashMap<>();
        newTimes = new HashMap<>();
        scannedDirs = new HashSet<>();
        pendingDirs.clear();

        dirty = false;
    }

    /**
     * Example: with the map {"/r/a": 100}, a folder /r/a whose time is 100 returns false, one
     * whose time is 130 returns true, and /r/b returns true because it is unknown.
     */
    private boolean isModified(File file, String path) {
        if (CollectionUtils.isMapEmpty(modifyTimes)) {
            return true;
        }

        if (!modifyTimes.containsKey(path)) {
            return true;
        }

        return file.lastModified() != modifyTimes.get(path);
    }

    private void processFile(File file) {
        parseFile(file);
    }

    private void parseFile(File file) {
        WxMediaTag parseFile = parser.parseFile(file);
        if (parseFile != null) {
            results.add(parseFile);
        }
    }

    private void traverseDirs() {
        while (!pendingDirs.empty()) {
            String path = pendingDirs.pop();
            File dir = new File(path);
            // Paths that no longer exist or are plain files are skipped silently.
            if (dir.exists() && dir.isDirectory()) {
                boolean isModified = isModified(dir, path);
                if (isModified || forceScan) {
                    recordDir(dir);
                    scannedDirs.add(dir.getAbsolutePath());
                    ++scannedDirCount;
                    // listFiles returns null on an I/O error; null and empty are both treated as
                    // no entries.
                    File[] files = dir.listFiles();
                    if (!CollectionUtils.isArrayEmpty(files)) {
                        for (File file : files) {
                            if (file.isDirectory()) {
                                String output = file.getAbsolutePath();
                                pendingDirs.push(output);
                            } else {
                                long start = System.currentTimeMillis();
                                processFile(file);
                                long duration = System.currentTimeMillis() - start;
                                parseTimeMs += duration;
                            }
                        }
                    }
                } else {
                    // unchanged folder: only descend into its subfolders
                    File[] files = dir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return file.isDirectory();
                        }
                    });
                    if (!CollectionUtils.isArrayEmpty(files)) {
                        for (File subFile : files) {
                            pendingDirs.push(subFile.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: with /r/a known at 100 and now at 130, it goes into changedTimes and is later
     * updated. With /r/b unknown at 50, it goes into newTimes and is later inserted. Both set
     * dirty.
     */
    private void recordDir(File file) {
        if (modifyTimes == null) {
            modifyTimes = new HashMap<>();
        }
        String path = file.getAbsolutePath();
        long modifyTime = file.lastModified();
        if (modifyTimes.containsKey(path)) {
            long oldModifyTime = modifyTimes.get(path);
            // An equal time, which occurs when forceScan rescans unchanged folders, writes nothing
            // and leaves dirty as it was.
            if (modifyTime == oldModifyTime) {
                return;
            }
            changedTimes.put(path, modifyTime);
        } else {
            newTimes.put(path, modifyTime);
        }
        modifyTimes.put(path, modifyTime);
        dirty = true;
    }

    /**
     * The FolderInfo objects built here set only path and dateModified before they are inserted or
     * updated.
     */
    private void saveChangedFolders() {
        HashSet<FolderInfo> newFolders = new HashSet<>();
        if (!CollectionUtils.isMapEmpty(newTimes)) {
            for (Map.Entry<String, Long> entry : newTimes.entrySet()) {
                FolderInfo folder = new FolderInfo();
                folder.path = entry.getKey();
                folder.dateModified = entry.getValue().longValue();
                newFolders.add(folder);
            }
            FolderDao.getInstance(AppContextHolder.appContext).saveFolders(newFolders);
        }
        if (!CollectionUtils.isMapEmpty(changedTimes)) {
            HashSet<FolderInfo> changedFolders = new HashSet<>();
            for (Map.Entry<String, Long> entry : changedTimes.entrySet()) {
                FolderInfo folder = new FolderInfo();
                folder.path = entry.getKey();
                folder.dateModified = entry.getValue().longValue();
                changedFolders.add(folder);
            }
            FolderDao.getInstance(AppContextHolder.appContext).updateFolders(changedFolders);
        }
    }

    @Override
    public ArrayList<WxMediaTag> scan() {
        // Returns null rather than an empty list when no roots are set.
        if (CollectionUtils.isArrayEmpty(paths)) {
            return null;
        }
        reset();
        long start = System.currentTimeMillis();
        // The roots are pushed in order, so the last root is walked first.
        for (String path : paths) {
            pendingDirs.push(path);
        }
        traverseDirs();
        String msg = "morgan:WXMedia:traverseFolder:size:" + results.size();
        long duration = System.currentTimeMillis() - start;
        String msg2 = "traverseFolder" + duration;
        msg = "morgan:mScannedDirCount:" + scannedDirCount;
        msg = "morgan:Reg_time:" + parseTimeMs;
        start = System.currentTimeMillis();
        if (dirty) {
            saveChangedFolders();
        }
        duration = System.currentTimeMillis() - start;
        msg2 = "updateFolderModifyTime2Db" + duration;
        return results;
    }
}
