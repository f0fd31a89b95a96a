package com.zhpan.indicator.draw;

import android.graphics.Canvas;

import com.zhpan.indicator.option.IndicatorOptions;

public final class RoundRectDrawer extends ShapeDrawer {
    public RoundRectDrawer(IndicatorOptions indicatorOptions) {
        super(indicatorOptions);
    }

    @Override
    protected void drawRoundShape(Canvas canvas, float radiusX, float radiusY) {
        canvas.drawRoundRect(this.getRect(), radiusX, radiusY, this.getPaint());
    }
}
