/*
 * Timeline list entry for an advertisement, holding an item ad or a banner ad plus id, type,
 * expiry and title. Its item type decides whether it reports as a header (0) or a banner (4).
 * Equality compares the data source URL when there is one, else the image display name, both
 * ignoring case.
 */
package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;
import com.tencent.gallerymanager.item.CloudRecycleItem;
import com.tencent.gallerymanager.model.base.ItemInfo;

public class TimeLineAdCard extends GalleryItem {

    public static final int TYPE_BANNER_AD =  4;


    public TimeLineItemAd itemAd;
    public TimeLineBannerAd bannerAd;
    public String adId;
    public int adType;
    public long expireTime;
    public String title5;
    /** Place shown beside a date header; null when the section has none. */
    public String location;

    public TimeLineAdCard(CloudRecycleItem localItem, int type, String resourceId) {
        // The recycle item goes to the parent as the card's data; resourceId becomes the ad id.
        super(type, localItem);
        adId = resourceId;
    }

    @Override
    public boolean isBanner() {
        return itemType == TYPE_BANNER_AD;
    }

    @Override
    public boolean isHeader() {
        return itemType == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
        if (o instanceof TimeLineAdCard) {
            ItemInfo objInfo = ((TimeLineAdCard) o).dataSource;
            if (null != this.dataSource) {
                // With a data source on this card, the other card also needs one, and both URLs
                // must be non-null and equal ignoring case.
                return objInfo != null && objInfo.getUrl() != null && this.dataSource.getUrl() != null && objInfo.getUrl().equalsIgnoreCase(this.dataSource.getUrl());
            } else if (null != ((TimeLineAdCard) o).imageInfo && null != ((TimeLineAdCard) o).imageInfo.displayName && this.imageInfo != null && this.imageInfo.displayName != null) {
                return ((TimeLineAdCard) o).imageInfo.displayName.equalsIgnoreCase(this.imageInfo.displayName);
            }
        } else {
            // Objects that are not ad cards go to the parent's equality.
            return super.equals(o);
        }
        return false;
    }

    public void setTitle(String title) {
        title5 = title;
    }

    public void setDescription(String description) {
    }

    /**
     * Uses the same order as equals: dataSource first, then imageInfo, hashing the compared value
     * ignoring case; a missing value hashes to 0.
     */
    @Override
    public int hashCode() {
        if (null != this.dataSource) {
            return CloudImageInfo.caseInsensitiveHash(this.dataSource.getUrl());
        } else if (null != this.imageInfo) {
            return CloudImageInfo.caseInsensitiveHash(this.imageInfo.displayName);
        } else {
            return 0;
        }
    }
}
