/*
 * Represents a grouped gallery row whose equality depends on its type. Headers (type 0) compare
 * groupKey, and image rows (type 1) compare imageInfo. The image passed to the constructor is
 * stored both as the inherited imageInfo and as imageInfo2. getImageInfo returns the latter.
 */
package com.tencent.gallerymanager.model;

public class ImageGroupItem extends GalleryItem {
    private String groupKey;
    private String remark;
    private AbsImageInfo imageInfo2;
    private int faceCount;
    private boolean hidden = false;

    public String detail;

    public String summary;

    @Override
    public boolean isHeader() {
        return itemType == 0;
    }

    public ImageGroupItem(int itemType, AbsImageInfo imageInfo2) {
        // The conditional yields imageInfo2 either way, so both fields point to the same object.
        super(itemType, null == imageInfo2 ? null : imageInfo2);
        this.imageInfo2 = imageInfo2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageGroupItem)) return false;

        ImageGroupItem item = (ImageGroupItem) o;

        if (itemType != item.itemType) return false;
        // Headers match on groupKey alone; a null key equals only another null key.
        if (itemType == 0) {
            return groupKey != null ? groupKey.equals(item.groupKey) : item.groupKey == null;
        }
        if (itemType == 1) {
            return imageInfo != null ? imageInfo.equals(item.imageInfo) : item.imageInfo == null;
        }


        // Any other type falls back to the inherited equals.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the image reference and the type, as 31 * hash + itemType; with no image and type
        // 0 the result is 0.
        int result = (imageInfo != null ? imageInfo.hashCode() : 0);
        result = 31 * result + itemType;
        return result;
    }

    public String getGroupKey() {
        return groupKey;
    }


    public String getRemark() {
        return remark;
    }

    public AbsImageInfo getImageInfo() {
        return imageInfo2;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
