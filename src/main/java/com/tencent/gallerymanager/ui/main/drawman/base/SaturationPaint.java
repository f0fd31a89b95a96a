/*
 * A dithering Paint that passes every drawn color through a saturation color matrix.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 按饱和度过滤颜色的画笔
 */
public class SaturationPaint extends Paint {

    private ColorMatrix matrix;

    public SaturationPaint(float value) {
        // The field is still null when the constructor body runs, so the matrix is always built; 0
        // gives grayscale and 1 keeps colors as they are.
        if (matrix == null) {
            matrix = new ColorMatrix();
            matrix.setSaturation(value);
        }
        this.setDither(true);
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
