package com.zhpan.indicator.draw;

import android.graphics.Canvas;

/** Draws an indicator and tells its size. */
public interface IDrawer {
    void draw(Canvas canvas);

    BaseDrawer.IndicatorSize measure(int widthMeasureSpec, int heightMeasureSpec);
}
