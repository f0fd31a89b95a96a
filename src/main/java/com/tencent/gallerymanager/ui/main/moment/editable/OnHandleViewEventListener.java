package com.tencent.gallerymanager.ui.main.moment.editable;

/**
 * handleView的缩放、拖动与点击的监听
 */

public interface OnHandleViewEventListener {
    /**
     * drawableView的缩放被回调
     */
    boolean onScale(float scale);

    /**
     * drawableView的位置拖动被回调
     */
    boolean onDrag(float offsetX, float offsetY);

    /**
     * 短按点击时回调
     */
    boolean onClick();
}
