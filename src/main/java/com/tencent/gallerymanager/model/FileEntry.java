/*
 * Links a file's index, name, path and MIME type to the ImageGroup it belongs to. It also turns
 * byte counts into short size labels.
 */
package com.tencent.gallerymanager.model;

import java.text.DecimalFormat;

public class FileEntry {
    public String path;
    public String name;
    public String mimeType;
    public int index = 0;
    public ImageGroup group;

    public FileEntry(int index, String name, String path, String mimeType, ImageGroup group) {
        this.index = index;
        this.name = name;
        this.path = path;
        this.mimeType = mimeType;
        this.group = group;
    }

    /**
     * Picks the largest unit that keeps the value at 1 or more. Below GB the "#" pattern shows no
     * decimals and rounds half-even: 1536 bytes gives 1.5, shown as "2KB". From 1 GB up it shows
     * two decimals, so 1.5 GB gives "1.50GB".
     */
    public static String formatSize(long size) {
        DecimalFormat f1 = new DecimalFormat("#");
        if (size < 1024) {
            return f1.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return f1.format(size / 1024D) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return f1.format(size / (1024D * 1024)) + "MB";
        } else {
            DecimalFormat f2 = new DecimalFormat("#.00");
            return f2.format(size / (1024D * 1024 * 1024)) + "GB";
        }
    }

    public String getSizeText() {
        // Shows the size of the whole group, not of this file. Returns an empty string when there
        // is no group or its total is 0 or less.
        return (null != group && group.totalSize > 0) ? formatSize(group.totalSize) : "";
    }
}
