/*
 * Abstract layer over AbsDrawPathView that declares the source bitmap, image rect and scale matrix
 * accessors abstract again and adds no behaviour, so concrete mosaic views still supply these
 * along with every other abstract hook.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;

public abstract class AbsMosaicDrawView extends AbsDrawPathView {
    public AbsMosaicDrawView(Context context) {
        super(context);
    }

    public AbsMosaicDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsMosaicDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public abstract Bitmap getSrcBitmap();

    @Override
    public abstract Rect getImageRect();

    @Override
    public abstract Matrix getScaleMatrix();
}
