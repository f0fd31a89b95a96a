package com.tencent.gallerymanager.model;

/**
 * A TextItem with an extra subType. Header when itemType is 0, as inherited.
 */
public class ExtraItem extends TextItem {
    public int subType;

    public ExtraItem(int type, AbsImageInfo absImageInfo) {
        super(type, absImageInfo);
    }
}
