/*
 * Holds the display state of one counted entry: an index, a label, a width and height, a count,
 * and visible, selected and locked flags. It is a plain getter/setter bean. Height has no setter
 * and is fixed at construction. Index is a public field with no setter and is changed directly.
 */
package com.tencent.gallerymanager.model;

public class CountInfo {
    /**
     * The constructor overwrites this default "", so label is null if null is passed in.
     */
    private String label = "";
    /**
     * Entries start visible, unselected, unlocked and with a count of 0.
     */
    private boolean visible = true;
    private int width;
    private int height;
    /**
     * Public, so callers can reassign it without a setter.
     */
    public int index;
    private boolean selected;
    private int count = 0;
    private boolean locked;

    public CountInfo(int index, String label, int width, int height) {
        this.index = index;
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getCount() {
        return count;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
