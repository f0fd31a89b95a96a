package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;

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

    @Override
    public boolean equals(Object o) {
        if (null == o) return false;

        if (!isHeader()) return super.equals(o);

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
        return null != dataSource ? dataSource.hashCode() : null != cloudInfo ? cloudInfo.displayName.hashCode() : 0;
    }

    public void setSubtitle(String title) {
        this.subtitle = title;
    }

    public void setFootnote(String footnote) {
        this.footnote = footnote;
    }
}
