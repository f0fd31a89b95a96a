package com.zhpan.indicator.draw;

import android.graphics.Canvas;

import com.zhpan.indicator.option.IndicatorOptions;

/** Draws one line per page, the checked page in the checked width and colour. */
public final class LineDrawer extends BaseDrawer {
    public LineDrawer(IndicatorOptions indicatorOptions) {
        super(indicatorOptions);
    }

    @Override
    public void draw(Canvas canvas) {
        IndicatorOptions options = getIndicatorOptions();
        float y = options.getSliderHeight() / 2f;
        getPaint().setStrokeWidth(options.getSliderHeight());
        float left = 0f;
        for (int i = 0; i < options.getPageSize(); i++) {
            boolean checked = i == options.getCurrentPosition();
            float width = checked ? options.getCheckedSliderWidth() : options.getNormalSliderWidth();
            getPaint().setColor(checked ? options.getCheckedSliderColor() : options.getNormalSliderColor());
            canvas.drawLine(left, y, left + width, y, getPaint());
            left += width + options.getSliderGap();
        }
    }
}
