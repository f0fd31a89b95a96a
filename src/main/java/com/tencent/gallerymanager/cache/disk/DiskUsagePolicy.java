package com.tencent.gallerymanager.cache.disk;

import java.io.File;

/**
 * Decides whether a disk cache may keep a file, given the cache's total size and file count.
 */
public abstract class DiskUsagePolicy {
    protected abstract boolean accepts(File file, long fileSize, int fileCount);
}
