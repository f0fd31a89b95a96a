package com.zhpan.indicator.draw;

import android.graphics.Canvas;

import com.zhpan.indicator.option.IndicatorOptions;

public final class IndicatorDrawer implements IDrawer {
    private IDrawer drawer;

    public IndicatorDrawer(IndicatorOptions indicatorOptions) {
        initDrawer(indicatorOptions);
    }

    private void initDrawer(IndicatorOptions indicatorOptions) {
        drawer = com.zhpan.indicator.draw.DrawerFactory.INSTANCE.createDrawer(indicatorOptions);
    }

    @Override
    public void draw(Canvas canvas) {
        drawer.draw(canvas);
    }

    @Override
    public BaseDrawer.IndicatorSize measure(int widthMeasureSpec, int heightMeasureSpec) {
        return drawer.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    public final void updateOptions(IndicatorOptions indicatorOptions) {
        this.initDrawer(indicatorOptions);
    }
}
