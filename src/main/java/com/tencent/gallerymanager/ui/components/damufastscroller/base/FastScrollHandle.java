/*
 * Holds the handle view found by id in a parent, plus pressed and selected flags set by the
 * scroller; the flags are stored here only and are not applied to the view.
 */
package com.tencent.gallerymanager.ui.components.damufastscroller.base;

import android.view.View;

/**
 * 手柄基类
 */
public abstract class FastScrollHandle {
    private View handleView;
    private boolean pressed = false;
    private boolean selected = false;

    public FastScrollHandle(View parent, int resId) {
        handleView = parent.findViewById(resId);
    }

    public View getHandleView() {
        return handleView;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
