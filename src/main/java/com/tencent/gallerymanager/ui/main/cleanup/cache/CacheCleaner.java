/*
 * Finds and deletes cache files for one configured package. startScan walks every path produced by
 * the config's rules on a low-priority pool thread. It adds each kept file's length to running
 * totals, reports it to a ScanListener, and then stores the found list in the shared files field.
 * startDelete later runs on a separate pool thread and deletes whatever list that field holds, so
 * a scan must complete first or there is nothing to delete. Optional per-file sleeps slow either
 * phase down.
 */
package com.tencent.gallerymanager.ui.main.cleanup.cache;

import android.text.TextUtils;

import com.tencent.gallerymanager.ui.main.cleanup.clear.model.CacheCleanItem;
import com.tencent.gallerymanager.ui.main.cleanup.clear.model.ClearPathRule;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

public class CacheCleaner {
    private CacheCleanItem config;
    /**
     * Taken from config.paths; stays null when the config is null, which makes every scan return
     * an empty list.
     */
    private ArrayList<ClearPathRule> rules;
    /**
     * Sum of kept file lengths and their count; both are reset at the start of each scan and shown
     * by getSummary.
     */
    private long totalSize;
    private int fileCount;
    private long scanDelay = 0;
    private long deleteDelay = 0;
    /**
     * Written by the scan thread and read by the delete thread, hence volatile; null until the
     * first scan finishes.
     */
    private volatile ArrayList<File> files;
    /**
     * Duration of the last scan in milliseconds, 0 if none has run.
     */
    private long scanTime = 0;
    /**
     * Bytes reported once at the start of the next delete, then cleared to 0.
     */
    private long pendingSize;

    public CacheCleaner(CacheCleanItem config) {
        this.config = config;
        if (config != null) {
            this.rules = config.paths;
        }
    }

    public void startScan(final ScanListener scanListener) {
        ThreadPoolManager.getInstance().submitLowPriority(new Runnable() {
            @Override
            public void run() {
                scanFiles(scanListener);
            }
        }, "cache_clean_processor");
    }

    public void startDelete(final DeleteListener deleteListener) {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                deleteInBackground(deleteListener);
            }
        });
    }

    /**
     * Resets the totals so a repeated scan does not add to the previous one. The visitor lambda
     * runs countFile for every kept file, so the ScanListener sees onStart, one onSize per file,
     * then onFinish.
     */
    protected ArrayList<File> scanAll(ScanListener scanListener) {
        if (scanListener != null) {
            scanListener.onStart();
        }
        totalSize = 0;
        fileCount = 0;
        ArrayList<File> files = scanRules(file -> countFile(scanListener, file));
        if (scanListener != null) {
            scanListener.onFinish();
        }
        // 构建摘要字符串（未使用）
        new StringBuilder().append("robin:")
                .append(this.config == null ? "null" : (Object) Boolean.valueOf(this.config.isActive()))
                .append(":").append(files.size()).toString();
        return files;
    }

    /**
     * Example: package p with 3 files totalling 4096 bytes, scanned in 12 ms, gives
     * pkg:p;size:4096;count:3;time:12.
     */
    public String getSummary() {
        return "pkg:" + (this.config == null ? "NULL" : this.config.getPackageName()) + ";size:" + this.totalSize + ";count:" + this.fileCount + ";time:" + this.scanTime;
    }

    /**
     * Concatenates, rule by rule and in order, the files found under each path that
     * ClearPathRule.expandPaths returns for the rule; a file reached through two rules appears
     * twice.
     */
    protected ArrayList<File> scanRules(FileVisitor fileVisitor) {
        ArrayList<File> result = new ArrayList<>();
        if (CollectionUtils.isCollectionEmpty(this.rules)) {
            return result;
        }
        for (ClearPathRule rule : this.rules) {
            ArrayList<String> paths = ClearPathRule.expandPaths(rule.path);
            if (!CollectionUtils.isCollectionEmpty(paths)) {
                for (String path : paths) {
                    ArrayList<File> found = scanPath(path, rule.recursive, fileVisitor, rule.filter);
                    if (!CollectionUtils.isCollectionEmpty(found)) {
                        result.addAll(found);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Breadth-first walk: collectFiles lists one directory, collecting its files and queuing its
     * subdirectories at the tail of the deque. Without recursion only the root's direct files are
     * returned. With recursion the queue is drained in order, so shallower files come before
     * deeper ones. A missing or empty path gives an empty list.
     */
    protected ArrayList<File> scanPath(String path, boolean recursion, FileVisitor fileVisitor, String filter) {
        ArrayList<File> cacheFiles = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            return cacheFiles;
        }
        File root = new File(path);
        if (!root.exists()) {
            return cacheFiles;
        }

        boolean hasFilter = !TextUtils.isEmpty(filter);
        Deque<File> queue = new ArrayDeque<>();
        collectFiles(root, queue, cacheFiles, hasFilter, filter, fileVisitor);
        if (!recursion) {
            return cacheFiles;
        }
        if (queue.isEmpty()) {
            return cacheFiles;
        }
        while (!queue.isEmpty()) {
            File parent = queue.pollFirst();
            collectFiles(parent, queue, cacheFiles, hasFilter, filter, fileVisitor);
        }
        return cacheFiles;
    }

    /**
     * A file whose whole name matches the regex filter (String.matches) is excluded, not kept; for
     * example, filter .*\.db skips cache.db. Kept files are visited before being added, so the
     * totals grow with the list.
     */
    private void collectFiles(File parent, Deque<File> queue, ArrayList<File> cacheFiles, boolean hasFilter, String filter, FileVisitor fileVisitor) {
        if (parent == null || !parent.exists()) {
            return;
        }
        File[] children = parent.listFiles();
        if (CollectionUtils.isArrayEmpty(children)) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                queue.addLast(child);
            } else if (hasFilter && child.getName().matches(filter)) {
                // 配置了文件名过滤规则
            } else {
                if (fileVisitor != null) {
                    fileVisitor.visit(child);
                }
                cacheFiles.add(child);
            }
        }
    }

    private void scanFiles(ScanListener scanListener) {
        long start = System.currentTimeMillis();
        files = scanAll(scanListener);
        scanTime = System.currentTimeMillis() - start;
    }

    private void deleteInBackground(DeleteListener listener) {
        deleteFiles(listener);
    }

    /**
     * Listener order is onStart, one onSize for pendingSize if positive, then one onSize per file
     * taken before it is deleted, then onFinish. An empty or null list still yields onStart and
     * onFinish.
     */
    private void deleteFiles(DeleteListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        if (pendingSize > 0) {
            if (listener != null) {
                listener.onSize(pendingSize);
            }
            pendingSize = 0;
        }

        if (!CollectionUtils.isCollectionEmpty(files)) {
            for (File file : files) {
                // The sleep is applied before every file; an interrupt is printed and the loop
                // keeps going.
                if (deleteDelay > 0) {
                    try {
                        Thread.sleep(deleteDelay);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onSize(file.length());
                }
                file.delete();
            }
        }

        if (listener != null) {
            listener.onFinish();
        }
    }

    public void setScanDelay(long v) {
        this.scanDelay = v;
    }

    public void setDeleteDelay(long v) {
        this.deleteDelay = v;
    }

    public void setPendingSize(long v){
        pendingSize = v;
    }

    /**
     * Called once per kept file from the scan visitor; the optional sleep happens before counting.
     */
    private void countFile(ScanListener scanListener, File target) {
        if (scanDelay > 0) {
            try {
                Thread.sleep(scanDelay);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        fileCount++;
        totalSize += target.length();
        if (scanListener != null) {
            scanListener.onSize(target.length());
        }
    }

    /**
     * Callback invoked by collectFiles for each file that is kept.
     */
    interface FileVisitor {
        void visit(File file);
    }

    public interface ScanListener {
        void onSize(long v);

        void onStart();

        void onFinish();
    }

    public interface DeleteListener {
        void onSize(long v);

        void onStart();

        void onFinish();
    }
}
