package com.zhpan.indicator.draw;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.zhpan.indicator.option.IndicatorOptions;

/**
 * Draws one shape per page, left to right: the checked page in the checked width and colour, the others in
 * the normal ones. Subclasses draw the shape into {@link #getRect()} with {@link #getPaint()}.
 */
public abstract class ShapeDrawer extends BaseDrawer {
    private final RectF rect = new RectF();

    public ShapeDrawer(IndicatorOptions indicatorOptions) {
        super(indicatorOptions);
    }

    public final RectF getRect() {
        return rect;
    }

    @Override
    public void draw(Canvas canvas) {
        IndicatorOptions options = getIndicatorOptions();
        float left = 0f;
        for (int i = 0; i < options.getPageSize(); i++) {
            boolean checked = i == options.getCurrentPosition();
            float width = checked ? options.getCheckedSliderWidth() : options.getNormalSliderWidth();
            getPaint().setColor(checked ? options.getCheckedSliderColor() : options.getNormalSliderColor());
            rect.set(left, 0f, left + width, options.getSliderHeight());
            drawShape(canvas);
            left += width + options.getSliderGap();
        }
    }

    protected void drawShape(Canvas canvas) {
        float radius = getIndicatorOptions().getSliderHeight() / 2f;
        drawRoundShape(canvas, radius, radius);
    }

    protected void drawRoundShape(Canvas canvas, float radiusX, float radiusY) {
        canvas.drawRect(rect, getPaint());
    }
}
