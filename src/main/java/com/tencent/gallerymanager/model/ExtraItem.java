package com.tencent.gallerymanager.model;

/**
 * A TextItem with an extra subType. Header when itemType is 0, as inherited.
 */
public class ExtraItem extends TextItem {
    public int subType;
    /** Text of a header row (itemType 0). */
    public String text;

    public ExtraItem(int type, AbsImageInfo absImageInfo) {
        super(type, absImageInfo);
    }
}
