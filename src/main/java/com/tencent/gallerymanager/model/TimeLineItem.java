/*
 * Represents a timeline row: a header keyed by group, an image from local or cloud data, or an ad
 * banner or item (type 4 is the banner). Equality and hashing pick their key by itemType: group
 * key for headers, then data source URL or image for type 1. Tip type and tip info can be attached
 * to a row.
 */
package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;

public class TimeLineItem extends GalleryItem {
    public String groupKey;
    public String subtitle;
    public String footnote;
    public TimeLineBannerAd bannerAd;
    public TimeLineItemAd itemAd;
    public String caption;
    public int tipsType;
    public TipInfo tipsInfo;

    @Override
    public boolean isBanner() {
        return itemType == 4;
    }

    @Override
    public boolean isHeader() {
        return itemType == 0;
    }

    public TimeLineItem(AbsImageInfo imageInfo, int itemType, String format) {
        super(itemType, imageInfo);
        this.imageInfo = imageInfo;
        groupKey = format;
    }

    /**
     * The time argument is not stored; apart from that this behaves like the three-argument
     * constructor.
     */
    public TimeLineItem(AbsImageInfo imageInfo, int itemType, String format, long time) {
        super(itemType, imageInfo);
        this.imageInfo = imageInfo;
        groupKey = format;
    }

    public TimeLineItem(CloudImageItem imageItem, int itemType, String format) {
        super(itemType, imageItem);
        groupKey = format;
    }

    /**
     * Ad rows carry no image, so imageInfo and dataSource stay null.
     */
    public TimeLineItem(int itemType, TimeLineBannerAd bannerAd) {
        super(itemType);
        this.bannerAd = bannerAd;
    }

    public TimeLineItem(int itemType, TimeLineItemAd itemAd) {
        super(itemType);
        this.itemAd = itemAd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeLineItem)) return false;

        TimeLineItem item = (TimeLineItem) o;

        if (itemType != item.itemType) return false;
        if (itemType == 0) {
            // Headers compare groupKey exactly, and null matches only null.
            return groupKey != null ? groupKey.equals(item.groupKey) : item.groupKey == null;
        } else if (itemType == 1) {
            // An item with a dataSource matches only another item whose dataSource has the same URL.
            if (null != dataSource || null != item.dataSource)
                return null != dataSource && null != item.dataSource
                        && dataSource.getUrl().equalsIgnoreCase(item.dataSource.getUrl());

            // When neither row has a dataSource, the rows are compared by the image's own equals.
            return imageInfo != null ? imageInfo.equals(item.imageInfo) : item.imageInfo == null;
        }

        // Banner and other types fall back to the inherited equals.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        int result;
        if (itemType == 0) {
            result = groupKey != null ? groupKey.hashCode() : 0;
        } else if (itemType == 1) {
            // Type 1 hashes the URL through CloudImageInfo.caseInsensitiveHash when there is a
            // dataSource, otherwise the image hash.
            result = (null != this.dataSource ? CloudImageInfo.caseInsensitiveHash(this.dataSource.getUrl()) : null != imageInfo ? imageInfo.hashCode() : 0);
        } else {
            result = (null != this.dataSource ? this.dataSource.hashCode() : null != imageInfo ? imageInfo.hashCode() : 0);
        }
        // Adds the type in last; a banner with neither dataSource nor image hashes to 0*31+4 = 4.
        result = 31 * result + itemType;
        return result;
    }

    public void setSubtitle(String title) {
        this.subtitle = title;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }
}
