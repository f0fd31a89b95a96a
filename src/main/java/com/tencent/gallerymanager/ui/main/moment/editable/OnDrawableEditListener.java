/*
 * Callbacks for the edit frame's delete button and for changed DrawableData.
 */
package com.tencent.gallerymanager.ui.main.moment.editable;

/**
 * DrawableView中删除按钮的监听
 */
public interface OnDrawableEditListener {
    /**
     * 删除按钮被点击回调
     */
    void onDelete();

    void onDrawableChanged(DrawableData data);
}
