/*
 * Pairs one image with its upload progress record for a thumbnail cell.
 */
package com.tencent.gallerymanager.ui.viewholder;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

public class ThumbItem {

    public UploadPhotoInfo uploadInfo;
    public AbsImageInfo imageInfo;
}
