/*
 * Holder built from an AbsImageInfo, passed as its only constructor argument.
 */
package com.tencent.gallerymanager.ui.main.moment.data;

import com.tencent.gallerymanager.model.AbsImageInfo;

public class ImageInfoHolder {
    public ImageInfoHolder(AbsImageInfo imageInfo) {
    }
}
