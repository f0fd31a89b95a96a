/*
 * Gallery item for a story image that also keeps the image in imageInfo3 and adds remark and
 * subtitle text; an item type of 0 marks a header.
 */
package com.tencent.gallerymanager.ui.main.story.object;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;

public class StoryImageItem extends GalleryItem {

    public boolean selected2 = false;

    // 图片信息
    public AbsImageInfo imageInfo3;

    public String title6;

    public String subtitle;

    //描述
    public String remark;


    public StoryImageItem(int item_type, AbsImageInfo imageInfo) {
        super(item_type, imageInfo);
        // Sets itemType and imageInfo3 directly, in addition to passing both to the superclass.
        this.itemType = item_type;
        this.imageInfo3 = imageInfo;
    }

    @Override
    public boolean isHeader() {
        return itemType == 0;
    }

    /**
     * Writes the inherited title field, not title6.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setImageInfo(AbsImageInfo info) {
        this.imageInfo3 = info;
    }
}
