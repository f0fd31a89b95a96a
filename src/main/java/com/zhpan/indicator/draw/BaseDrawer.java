package com.zhpan.indicator.draw;

import android.animation.ArgbEvaluator;
import android.graphics.Paint;

import com.zhpan.indicator.option.IndicatorOptions;

import kotlin.ranges.RangesKt;

public abstract class BaseDrawer implements IDrawer {
    private float startOffset;
    private float spacing;
    private ArgbEvaluator evaluator;
    private Paint paint;

    private final IndicatorSize size;
    private IndicatorOptions options;

    public BaseDrawer(IndicatorOptions mIndicatorOptions) {
        this.options = mIndicatorOptions;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);

        this.size = new IndicatorSize();

        if (mIndicatorOptions.getSlideMode() == 4 || mIndicatorOptions.getSlideMode() == 5) {
            this.evaluator = new ArgbEvaluator();
        }
    }

    private int calculateTotalWidth() {
        int pageCount = options.getPageSize();

        float gapSum = options.getSliderGap() * (pageCount - 1);
        float spaceSum = (pageCount - 1) * spacing;
        return (int) (gapSum + startOffset + spaceSum);
    }

    @Override
    public IndicatorSize measure(int widthMeasureSpec, int heightMeasureSpec) {
        this.startOffset = RangesKt.coerceAtLeast(options.getNormalSliderWidth(), options.getCheckedSliderWidth());
        this.spacing = RangesKt.coerceAtMost(options.getNormalSliderWidth(), options.getCheckedSliderWidth());

        size.setSize(calculateTotalWidth(), getPageCount());
        return size;
    }

    public final class IndicatorSize {
        private int width;
        private int height;

        public final int getHeight() {
            return height;
        }

        public final int getWidth() {
            return width;
        }

        public final void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public final ArgbEvaluator getArgbEvaluator() {
        return this.evaluator;
    }

    public final IndicatorOptions getIndicatorOptions() {
        return this.options;
    }

    public final Paint getPaint() {
        return this.paint;
    }

    public final float getStartOffset() {
        return this.startOffset;
    }

    public final float getSpacing() {
        return this.spacing;
    }

    protected final boolean isSameSize() {
        return this.options.getNormalSliderWidth() == this.options.getCheckedSliderWidth();
    }

    protected int getPageCount() {
        return (int) this.options.getSliderHeight() + 1;
    }
}
