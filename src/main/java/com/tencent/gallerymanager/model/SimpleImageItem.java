/*
 * Represents a grid row of itemType 1 around one ImageInfo. It is never a header.
 */
package com.tencent.gallerymanager.model;

public class SimpleImageItem extends GalleryItem {
    public int slotIndex;

    @Override
    public boolean isHeader() {
        return false;
    }

    public SimpleImageItem(ImageInfo imageInfo) {
        // The item type is fixed at 1.
        super(1, imageInfo);
    }

    public AbsImageInfo getImageInfo() {
        return imageInfo;
    }
}
