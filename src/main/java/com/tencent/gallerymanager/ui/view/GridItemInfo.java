/*
 * Plain holder for one grid cell: where it sits, as a row, a column and an index, and what it
 * shows, as a title, a photo count and a progress value. Each value is read and written through
 * its own getter and setter with no checks, so callers must keep the values consistent with the
 * grid they describe.
 */
package com.tencent.gallerymanager.ui.view;

public class GridItemInfo {
    private int row;
    private int column;
    private int index;
    private String title;
    private int photoCount;
    private float progress;

    public int getIndex() {
        return index;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public String getTitle() {
        return title;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public float getProgress() {
        return progress;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setSpacing(int spacing) {
    }

    public void setPadding(int padding) {
    }
}
