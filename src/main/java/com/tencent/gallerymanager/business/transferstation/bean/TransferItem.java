/*
 * List item for the transfer-station grid that wraps a cloud transfer record and adds section,
 * date, week and tag labels. Items whose itemType is 0 are headers and compare by data-source URL
 * or cloud display name, ignoring case; all other items use the inherited equality.
 */
package com.tencent.gallerymanager.business.transferstation.bean;

import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudTransferItem;
import com.tencent.gallerymanager.model.GalleryItem;

public class TransferItem extends GalleryItem {

    public CloudImageInfo cloudInfo;
    public String tag;
    public String sectionTitle;
    public String dateLabel;
    public String weekLabel;

    /**
     * The record becomes the superclass data source; sectionTitle is the text the date holder
     * shows.
     */
    public TransferItem(CloudTransferItem dao, int type, String _sectionTitle) {
        super(type, dao);
        sectionTitle = _sectionTitle;
    }

    public void setSubtitle(String subtitle) {

    }

    @Override
    public boolean isHeader() {
        return itemType == 0;
    }

    /**
     * For headers, an item with a data source matches another only when both URLs are non-null and
     * equal ignoring case. Without a data source, the cloud display names decide in the same way.
     * Any missing field gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o == null) {
            return false;
        }
        if (!isHeader()) {
            return super.equals(o);
        }

        if (o instanceof TransferItem) {
            TransferItem item = (TransferItem) o;
            if (null != dataSource) {
                if (null != item.dataSource && null != item.dataSource.getUrl() && null != dataSource.getUrl()) {
                    return item.dataSource.getUrl().equalsIgnoreCase(dataSource.getUrl());
                }
                return result;
            }
            if (null != item.cloudInfo && null != item.cloudInfo.displayName && null != cloudInfo && null != cloudInfo.displayName) {
                return item.cloudInfo.displayName.equalsIgnoreCase(cloudInfo.displayName);
            }

            return result;
        } else {
            return super.equals(o);
        }
    }


    public void setDateLabel(String label) {
        dateLabel = label;
    }

    public void setWeekLabel(String label) {
        weekLabel = label;
    }

    public void setTag(String t) {
        tag = t;
    }

    /**
     * Headers hash the data-source URL ignoring case; otherwise uses the data source's hash. Falls back
     * to the cloud display name's case-insensitive hash, else 0.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        if (dataSource != null) {
            if (isHeader() && dataSource.getUrl() != null) {
                hash = ignoreCaseHash(dataSource.getUrl());
            } else {
                hash = dataSource.hashCode();
            }
        } else {
            if (cloudInfo != null && cloudInfo.displayName != null) {
                hash = ignoreCaseHash(cloudInfo.displayName);
            }
        }
        return hash;
    }

    /**
     * Uppercasing and then lowercasing each character folds case the same way equalsIgnoreCase
     * compares characters, so strings that test equal also hash alike; "IMG" and "img", for
     * example, give the same value.
     */
    private static int ignoreCaseHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
