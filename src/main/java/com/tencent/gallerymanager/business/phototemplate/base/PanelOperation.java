/*
 * Base for an operation applied to a DrawItem through drawOn, with a size set by setSize.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

import android.graphics.Matrix;

/**
 * 面板抽象操作
 */
public abstract class PanelOperation extends PanelState {

    protected Matrix transform;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void drawOn(DrawItem drawItem);
}
