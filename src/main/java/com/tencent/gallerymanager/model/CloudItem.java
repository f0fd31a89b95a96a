package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;

/**
 * Extends GalleryItem so that header rows can be matched by content.
 */
public class CloudItem extends GalleryItem {
    public CloudImageInfo cloudInfo;
    public String subtitle;
    public String groupKey;
    public String footnote;

    public CloudItem(CloudImageItem imageItem, int itemType, String format) {
        super(itemType, imageItem);
        groupKey = format;
    }

    @Override
    public boolean isHeader() {
        return itemType == 0;
    }

    /**
     * Non-header rows use the inherited equals, and GalleryItem as shown does not override it.
     */
    @Override
    public boolean equals(Object o) {
        if (null == o) return false;

        if (!isHeader()) return super.equals(o);

        // If this header has a dataSource, the two rows match when both URLs are non-null and
        // equal ignoring case. Otherwise they match on cloudInfo.displayName, compared the same
        // way. An object that is not a CloudItem falls through to super.equals.
        return o instanceof CloudItem
                ? null != dataSource
                ? null != ((CloudItem) o).dataSource && null != ((CloudItem) o).dataSource.getUrl() && null != dataSource.getUrl()
                && ((CloudItem) o).dataSource.getUrl().equalsIgnoreCase(dataSource.getUrl())
                : null != ((CloudItem) o).cloudInfo && null != ((CloudItem) o).cloudInfo.displayName && null != cloudInfo
                && null != cloudInfo.displayName && ((CloudItem) o).cloudInfo.displayName.equalsIgnoreCase(cloudInfo.displayName)
                : super.equals(o);
    }

    @Override
    public int hashCode() {
        if (!isHeader()) {
            // Non-header rows hash the dataSource object itself, then the display name, and
            // otherwise 0.
            return null != dataSource ? dataSource.hashCode() : null != cloudInfo && null != cloudInfo.displayName ? cloudInfo.displayName.hashCode() : 0;
        }
        // Header rows hash the same key that equals compares, through the case-folding helper
        // below.
        return null != dataSource ? caseInsensitiveHash(dataSource.getUrl())
                : null != cloudInfo ? caseInsensitiveHash(cloudInfo.displayName) : 0;
    }

    /**
     * Produces the same value as String.hashCode for the case-folded string, so strings that are
     * equal under equalsIgnoreCase get the same hash. For example, "Ab" and "aB" both give
     * 31*97+98 = 3105. Null gives 0, and long strings wrap around in int arithmetic.
     */
    private static int caseInsensitiveHash(String s) {
        if (null == s) return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Upper-casing first and then lower-casing is the same per-character folding that
            // equalsIgnoreCase uses.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    public void setSubtitle(String title) {
        this.subtitle = title;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }
}
