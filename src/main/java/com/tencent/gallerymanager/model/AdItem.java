/*
 * Represents one gallery list row that is either an advertisement or an image inside a group. Each
 * constructor fills only the payload it takes: a banner ad, an item ad, or a group key plus image.
 * The fields it does not take stay null. Caption and footnote are set afterwards through their
 * setters.
 */
package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.business.advertisement.ads.ClassifyBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyItemAd;

public class AdItem extends GalleryItem {
    public String groupKey;
    public ClassifyBannerAd bannerAd;
    public ClassifyItemAd itemAd;
    public String caption;
    public String footnote;

    @Override
    public boolean isBanner() {
        // Item type 4 marks a banner row.
        return itemType == 4;
    }

    @Override
    public boolean isHeader() {
        // Item type 0 marks a group header row.
        return itemType == 0;
    }

    public AdItem(int itemType, ClassifyBannerAd bannerAd) {
        super(itemType);
        this.bannerAd = bannerAd;
    }

    public AdItem(int itemType, ClassifyItemAd itemAd) {
        super(itemType);
        this.itemAd = itemAd;
    }

    public AdItem(int itemType, String groupKey, AbsImageInfo imageInfo) {
        super(itemType, imageInfo);
        this.groupKey = groupKey;
    }

    public void setCaption(String title) {
        this.caption = title;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }

}
