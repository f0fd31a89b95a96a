/*
 * Gallery item for a cloud image with local and remote paths, duration and favorite flag; it never
 * acts as a section header.
 */
package com.tencent.gallerymanager.model;

public class CloudImageItem extends GalleryItem {
    public int mediaType2;
    public int duration;
    public String localPath;
    public String remotePath;
    public boolean isFavorite;

    public CloudImageItem(int type, AbsImageInfo imageInfo) {
        super(type, imageInfo);
    }

    @Override
    public boolean isHeader() {
        return false;
    }

}
