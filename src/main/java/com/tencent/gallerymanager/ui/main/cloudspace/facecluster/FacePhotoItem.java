/*
 * Gallery item for one photo in a face cluster, holding the source photo sha, an optional head and
 * a label. It counts as a header when itemType is 0; FaceClusterManager builds items of type 1
 * wrapping the first cloud image for the sha.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.facecluster;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;

public class FacePhotoItem extends GalleryItem {

    // 人脸所在原图的 sha
    public String photoSha;
    /**
     * Set through setHeadData; FaceClusterManager edits this head's name and relation in place.
     */
    public FaceClusterHeadData headData;
    public String label;

    public FacePhotoItem(int type, AbsImageInfo thumbData) {
        super(type, thumbData);
    }

    @Override
    public boolean isHeader() {
        return itemType == 0;
    }

    public FaceClusterHeadData getHeadData() {
        return headData;
    }

    public void setHeadData(FaceClusterHeadData headData) {
        this.headData = headData;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
