/*
 * Base for template panels: it holds a matrix, takes stickers through addSticker and records its
 * size, and FlipDirection names the two flip codes.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

import android.graphics.Matrix;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AbsTemplatePanel extends TemplateLayer {
    protected Matrix matrix;

    public abstract void addSticker(DrawableItem item);

    @Retention(RetentionPolicy.SOURCE)
    public @interface FlipDirection {
        public static final int FLIP_HORIZONTALLY = 1;
        public static final int FLIP_VERTICALLY = 2;
    }

    /**
     * Only assigns the inherited width and height fields; nothing is rescaled or redrawn here.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
