/*
 * An ImageView that ignores the measure specs it is given and sizes itself from the screen's
 * shorter side, stretching its drawable to fill that box.
 */
package com.tencent.gallerymanager.password.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.gallerymanager.util.ScreenUtils;

public class LockPatternBackgroundImage extends ImageView
{
    private final float heightRatio = 0.5917f;

    public LockPatternBackgroundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Using the shorter side keeps the size unchanged between portrait and landscape; for
        // example, 1080 gives a height of (int)(1080 * 0.5917) = 639.
        int width  = ScreenUtils.getScreenWidth() < ScreenUtils.getScreenHeight() ? ScreenUtils.getScreenWidth() : ScreenUtils.getScreenHeight();
        int height = (int)(width * heightRatio);
        setMeasuredDimension(width, height);
    }
}
