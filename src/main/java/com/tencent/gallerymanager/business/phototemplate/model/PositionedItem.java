/*
 * Base for template elements that have a width, a height and an x/y position. syncFrom copies
 * another item's four values onto this one and reports whether any differed. equals and hashCode
 * use the same four values, and subclasses extend them through super.
 */
package com.tencent.gallerymanager.business.phototemplate.model;

import java.util.Objects;

/**
 * 模板中可以缩放或移动位置的元素的基类。
 */
public abstract class PositionedItem {
    /**
     * 元素宽度。
     */
    public int width;
    /**
     * 元素高度。
     */
    public int height;
    /**
     * 元素的x坐标。
     */
    public int x;
    /**
     * 元素的y坐标。
     */
    public int y;

    /**
     * 以{@param item}元素的位置信息更新自身的位置信息。
     */
    public boolean syncFrom(PositionedItem item) {
        // A null source changes nothing and reports false.
        if (item == null) {
            return false;
        }

        boolean updated = false;

        // Each value is compared and copied on its own, so the result is true if at least one of
        // the four changed.
        if (width != item.width) {
            width = item.width;
            updated = true;
        }
        if (height != item.height) {
            height = item.height;
            updated = true;
        }
        if (x != item.x) {
            x = item.x;
            updated = true;
        }
        if (y != item.y) {
            y = item.y;
            updated = true;
        }

        return updated;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PositionedItem)) {
            return false;
        }

        PositionedItem other = (PositionedItem) obj;
        // Only the four position values take part, so any two subclasses' instances with matching
        // positions compare equal at this level.
        return width == other.width
                && height == other.height
                && x == other.x
                && y == other.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, x, y);
    }

}
