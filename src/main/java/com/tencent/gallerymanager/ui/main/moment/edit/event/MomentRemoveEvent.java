package com.tencent.gallerymanager.ui.main.moment.edit.event;

import com.tencent.gallerymanager.model.AbsImageInfo;

/**
 * Asks the moment photo screen to take one photo out of the moment.
 */
public class MomentRemoveEvent {
    private final AbsImageInfo imageInfo;

    public MomentRemoveEvent(AbsImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public AbsImageInfo getImageInfo() {
        return imageInfo;
    }
}
