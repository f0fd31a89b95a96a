/*
 * Holds one entry of a cloud classify list: an item type with an album and, with the second
 * constructor, an image; callers fill in the title and position themselves.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.classify;

import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;

public class CloudPhotoClassifyItem {
    /**
     * -1 means no type has been set; both constructors overwrite it with the caller's type.
     */
    public int itemType = -1;

    public String title;
    public int position = -1;
    public CloudAlbum albumItem = null;
    public CloudImageInfo imageInfo = null;

    public CloudPhotoClassifyItem(int itemType, CloudAlbum cloudAlbum) {
        this.itemType = itemType;
        this.albumItem = cloudAlbum;
    }

    public CloudPhotoClassifyItem(int itemType, CloudAlbum cloudAlbum,
                                  CloudImageInfo cloudImageInfo) {
        String LOG = "[method: CloudPhotoClassifyListItem ] itemType = [" + itemType + "], albumItem = [" + cloudAlbum + "], cloudImageInfo = [" + cloudImageInfo + "]";
        this.itemType = itemType;
        this.albumItem = cloudAlbum;
        this.imageInfo = cloudImageInfo;
    }
}
