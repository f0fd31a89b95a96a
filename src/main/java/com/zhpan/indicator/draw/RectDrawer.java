package com.zhpan.indicator.draw;

import android.graphics.Canvas;

import com.zhpan.indicator.option.IndicatorOptions;

public final class RectDrawer extends ShapeDrawer {
    public RectDrawer(IndicatorOptions indicatorOptions) {
        super(indicatorOptions);
    }

    @Override
    protected void drawShape(Canvas canvas) {
        canvas.drawRect(this.getRect(), this.getPaint());
    }
}
