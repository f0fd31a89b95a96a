/*
 * Represents a media row whose header is itemType 1, not 0 as in the other row classes. groupIndex
 * and rowIndex start at -1 and spanCount at 0 until callers set them.
 */
package com.tencent.gallerymanager.model;

public class MediaItem extends GalleryItem {
    public String subtitle;
    public String title3;
    public int groupIndex = -1;
    public int rowIndex = -1;
    public int spanCount = 0;

    @Override
    public boolean isHeader() {
        return itemType == 1;
    }

    public MediaItem(int itemType, AbsImageInfo imageInfo) {
        super(itemType, imageInfo);
    }
}
