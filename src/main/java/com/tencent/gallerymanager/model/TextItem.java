/*
 * Represents a text-bearing row whose header is itemType 0. It carries a checked flag, a group
 * key, a subtitle and title2.
 */
package com.tencent.gallerymanager.model;

public class TextItem extends GalleryItem {


    @Override
    public boolean isHeader() {
        return itemType == 0;
    }

    public TextItem(int itemType, AbsImageInfo imageInfo) {
        super(itemType, imageInfo);
    }

    public boolean checked = false;
    public String groupKey;

    public String subtitle;
    public String title2;
}
