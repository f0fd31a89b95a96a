/*
 * Represents a labelled gallery row. Headers (type 0) match on caption, and image rows (type 1)
 * match on source URL or display name, ignoring case. setTitle stores into title4, not into the
 * inherited title.
 */
package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.item.CloudImageItem;

public class LabelItem extends GalleryItem {

    public String title4;
    public String subtitle;
    public String caption;
    public boolean hidden = false;
    public boolean checked;

    @Override
    public boolean isHeader() {
        return itemType == 0;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LabelItem)) return false;

        LabelItem item = (LabelItem) o;

        if (itemType != item.itemType) return false;
        // Header captions are compared case-sensitively, and a null caption equals only another
        // null caption.
        if (itemType == 0) {
            return caption != null ? caption.equals(item.caption) : item.caption == null;
        }
        if (itemType == 1) {
            // If this row has a dataSource, only URL equality counts, and imageInfo is not
            // consulted.
            if (null != dataSource)
                return null != item.dataSource && null != item.dataSource.getUrl()
                        && null != dataSource.getUrl()
                        && item.dataSource.getUrl().equalsIgnoreCase(dataSource.getUrl());

            // Without a dataSource, both display names must be non-null and equal ignoring case.
            return null != item.imageInfo && null != item.imageInfo.displayName && null != imageInfo && null != imageInfo.displayName
                    && item.imageInfo.displayName.equalsIgnoreCase(imageInfo.displayName);
        }

        // Other item types fall back to the inherited equals.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        int result;
        if (itemType == 0) {
            result = caption != null ? caption.hashCode() : 0;
        } else if (itemType == 1) {
            // Picks the same key that equals compares for type 1 rows: the URL first, then the
            // display name.
            String key = null != dataSource ? dataSource.getUrl() : null != imageInfo ? imageInfo.displayName : null;
            result = CloudImageInfo.caseInsensitiveHash(key);
        } else {
            result = super.hashCode();
        }
        // Mixes in the type as 31 * key hash + itemType, so rows with equal keys but different
        // types get different hashes.
        result = 31 * result + itemType;
        return result;
    }

    public LabelItem(int itemType, CloudImageItem imageItem) {
        super(itemType, imageItem);
    }

    public LabelItem(int itemType, AbsImageInfo imageInfo) {
        super(itemType, imageInfo);
    }

    public void setCaption(String title) {
        this.caption = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Writes title4; the inherited title field is left unchanged.
     */
    public void setTitle(String title) {
        this.title4 = title;
    }
}
