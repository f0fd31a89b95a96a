/*
 * Disk usage policy that accepts while the reported size stays within a fixed positive maximum.
 * The file and count arguments are ignored.
 */
package com.tencent.gallerymanager.cache.disk;

import java.io.File;

public class SizeLimitedPolicy extends DiskUsagePolicy {

    private final long maxSize;

    public SizeLimitedPolicy(final long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    @Override
    protected boolean accepts(final File file, final long fileSize, final int fileCount) {
        return fileSize <= maxSize;
    }
}
