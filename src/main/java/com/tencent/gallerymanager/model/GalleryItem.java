/*
 * Serves as the base row type for the gallery lists. The itemType code, whose meaning each
 * subclass decides through isHeader, is stored together with either an ItemInfo dataSource or an
 * AbsImageInfo. It also holds selection flags, counters, an optional parent and a list of child
 * rows. The mediaType code maps to category codes through ListUtils.
 */
package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.util.ListUtils;

import java.util.ArrayList;

/**
 * Each subclass decides which itemType value counts as a header.
 */
abstract public class GalleryItem {
    abstract public boolean isHeader();

    public boolean selected = false;

    public String title;
    public AbsImageInfo imageInfo;
    public ArrayList<? extends GalleryItem> children;
    public int mediaType;

    public boolean hasChildren() {
        // Needs at least two children, so a row with exactly one child reports false.
        return null != children && !children.isEmpty() && children.size() > 1;
    }

    /**
     * Sets childChecked, not selected, on the direct children only. Grandchildren are not changed,
     * and a null or empty list is skipped.
     */
    public void setChildrenChecked(boolean checked) {
        if (null != children && !children.isEmpty()) for (GalleryItem item : children) {
            item.childChecked = checked;
        }
    }

    /**
     * Returns false by default; ad-capable subclasses return true for itemType 4.
     */
    public boolean isBanner() {
        return false;
    }

    public SelectionCounter checkedState = null;
    public SelectionCounter pressedState = null;
    public int itemType;
    public GalleryItem parent = null;
    public boolean childChecked = false;//检测状态

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String signature;
    /** Video length text, formatted once by the holder that shows it. */
    public String durationText;

    public int getCategoryCode() {
        return ListUtils.getCategoryCode(this.mediaType);
    }

    public int getSubCategoryCode() {
        return ListUtils.getSubCategoryCode(this.mediaType);
    }

    public ItemInfo dataSource;

    /**
     * Each constructor fills exactly one payload, dataSource or imageInfo, and leaves the other
     * null.
     */
    public GalleryItem(int itemType, ItemInfo dataSource) {
        this.itemType = itemType;
        this.dataSource = dataSource;
    }

    public GalleryItem(int itemType, AbsImageInfo absImageInfo) {
        this.itemType = itemType;
        this.imageInfo = absImageInfo;
    }

    public GalleryItem(int itemType) {
        this.itemType = itemType;
    }
}
