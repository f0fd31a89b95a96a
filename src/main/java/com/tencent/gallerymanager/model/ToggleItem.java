package com.tencent.gallerymanager.model;

public class ToggleItem extends TextItem {
    /**
     * Defaults to false, and the two-argument constructor keeps it that way.
     */
    public boolean marked = false;

    /** Section header text (the adapter writes it, the section holder shows it). */
    public String label;

    @Override
    public boolean isHeader() {
        return itemType == 0;
    }

    public ToggleItem(int itemType, AbsImageInfo imageInfo) {
        super(itemType, imageInfo);
    }

    public ToggleItem(int itemType, AbsImageInfo imageInfo, boolean isMarked) {
        super(itemType, imageInfo);
        this.marked = isMarked;
    }
}
