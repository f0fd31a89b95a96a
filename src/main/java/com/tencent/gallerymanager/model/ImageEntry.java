/*
 * Pairs an image with its group id, item count and checked state.
 */
package com.tencent.gallerymanager.model;

public class ImageEntry {
    public AbsImageInfo imageInfo;
    public int groupId;
    public int itemCount;
    public boolean isChecked;
}
