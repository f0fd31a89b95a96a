/*
 * Represents a recent-items list row that can hold a banner or item ad. Two rows are equal when
 * they have the same itemType and compatible images, matched by file path for deleted images or
 * otherwise by display name, ignoring case.
 */
package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;

public class RecentItem extends GalleryItem {
    public long timestamp;
    public String groupKey;
    public int sortOrder;
    public TimeLineBannerAd bannerAd;
    public TimeLineItemAd itemAd;

    @Override
    public boolean isBanner() {
        return itemType == 4;
    }

    @Override
    public boolean isHeader() {
        return itemType == 0;
    }

    public RecentItem(AbsImageInfo imageInfo, int itemType, String groupKey) {
        super(itemType, imageInfo);
        this.imageInfo = imageInfo;
        this.groupKey = groupKey;
    }

    @Override
    public boolean equals(Object o) {
        // Rows of different types, rows that are not RecentItems, and rows where either image is
        // null never match.
        if (null == o) {
            return false;
        }
        if (o instanceof RecentItem) {
            RecentItem compared = (RecentItem) o;
            if (compared.itemType == itemType) {
                if (null != imageInfo && null != compared.imageInfo) {
                    // If only one side is a RecentDeleteInfo, the items are not equal.
                    if (imageInfo instanceof RecentDeleteInfo
                            || compared.imageInfo instanceof RecentDeleteInfo) {
                        if (!(imageInfo instanceof RecentDeleteInfo)
                                || !(compared.imageInfo instanceof RecentDeleteInfo)
                                || null == ((RecentDeleteInfo) imageInfo).filePath
                                || null == ((RecentDeleteInfo) compared.imageInfo).filePath) {
                            // Also false when either filePath is null.
                            return false;
                        } else {
                            return ((RecentDeleteInfo) imageInfo).filePath.equalsIgnoreCase(((RecentDeleteInfo) compared.imageInfo).filePath);
                        }
                    }
                    // For ordinary images, a missing display name on either side means no match.
                    if (null == imageInfo.displayName || null == compared.imageInfo.displayName) {
                        return false;
                    }
                    return compared.imageInfo.displayName.equalsIgnoreCase(imageInfo.displayName);
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares. itemType is left out, so rows that differ only
        // in type share a hash.
        if (null != imageInfo) {
            if (imageInfo instanceof RecentDeleteInfo) {
                return CloudImageInfo.caseInsensitiveHash(((RecentDeleteInfo) imageInfo).filePath);
            }
            if (null != imageInfo.displayName) {
                return CloudImageInfo.caseInsensitiveHash(imageInfo.displayName);
            }
        }
        return 0;
    }

    /**
     * Does nothing; the title is discarded.
     */
    public void setSubtitle(String title) {
    }

    /**
     * Does nothing; the footnote is discarded.
     */
    public void setFootnote(String footnote) {
    }
}
