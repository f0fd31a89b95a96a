/*
 * Draws a circular progress indicator in three parts: a bordered disc in the unreached colour, a
 * pie wedge in the reached colour, and an optional centred percentage label. The wedge sweeps
 * clockwise from the top in proportion to progress/max. The constructor reads colours, sizes,
 * label visibility, max and progress from styled attributes, then builds the paints from those
 * values. onMeasure computes the centre and the wedge bounds that onDraw depends on. The label
 * text and its position are recomputed on every draw.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.StyleableAttrs;

public class NumberCircleProgressBar extends View {
    private final int defaultTextColor = Color.rgb(255, 255, 255); // 中间百分比字体颜色
    private final int defaultReachedBarColor = Color.rgb(66, 145, 241);// 进度条颜色
    private final int defaultUnreachedBarColor = Color.rgb(204, 204, 204);// 未选中颜色
    private final int defaultBorderColor = Color.rgb(66, 145, 241);
    private final float defaultCircleRadius = dpToPx(40.5F); // 默认大小
    private final float defaultTextSize = spToPx(15);// 中间字体大小
    private final float defaultCircleWidth = dpToPx(3);// 圆环宽度
    private Paint circlePaint, reachedPaint;
    private Paint textPaint;
    private int reachedBarColor;// 进度条颜色
    private int unreachedBarColor;// 未选中颜色
    private int borderColor;// 边框线颜色
    private float circleWidth;// 圆环宽度
    private int textColor;// 数字颜色
    private float progressTextSize;// 数字字体大小
    /**
     * Label size and baseline position. updateText overwrites them before each draw of the label.
     */
    private float textWidth, textHeight, textX, textY;
    private boolean showReachedBar = true;// 进度条是否显示
    private boolean textVisible = true;
    private Paint borderPaint;
    private float circleRadius; // 圆环大小
    /**
     * setMax keeps this above zero and setProgress keeps progress within 0..max, so the divisions
     * in updateText and onDraw never divide by zero.
     */
    private int max = 100;
    private int progress = 0;
    private String suffix = "%";
    private String prefix = "";
    private float centerX = 0;
    private float centerY = 0;
    /**
     * Bounds of the progress wedge. Filled in by updateArcRect after each measure pass.
     */
    private RectF arcRect = new RectF(0, 0, 0, 0);
    private String text;

    public NumberCircleProgressBar(Context context) {
        this(context, null);
    }

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.numberProgressBarStyle);
    }

    public NumberCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes come from the XML, with the theme's defStyle attribute as fallback. Each read
        // below falls back to the matching default field, and the array is recycled in finally
        // even if a read throws.
        TypedArray ta = context.getTheme()
                .obtainStyledAttributes(attrs, StyleableAttrs.NumberCircleProgressBar,
                        defStyle, 0);
        try {
            circleRadius = ta.getDimension(3,
                    defaultCircleRadius);
            reachedBarColor = ta.getColor(5,
                    defaultReachedBarColor);
            unreachedBarColor = ta.getColor(
                    9,
                    defaultUnreachedBarColor);
            borderColor = ta.getColor(2,
                    defaultBorderColor);
            textColor = ta.getColor(6,
                    defaultTextColor);
            progressTextSize = ta
                    .getDimension(7, defaultTextSize);
            circleWidth = ta.getDimension(4,
                    defaultCircleWidth);
            // Any nonzero value hides the label. Zero, which is also the default, leaves it shown.
            int textVisible = ta.getInt(8, 0);
            if (textVisible != 0) {
                this.textVisible = false;
            }
            // Runs after setMax. Progress read from attributes is therefore checked against the
            // configured max, and values outside 0..max are dropped.
            setMax(ta.getInt(0, 100));
            setProgress(ta.getInt(1, 0));
        } finally {
            ta.recycle();
        }
        // The paints are built after the attributes are read, so they take the colours and sizes
        // resolved above. The text setters later modify textPaint in place.
        initPaints();
    }

    private void updateCenter() {
        // Uses the measured size. With width 100, left padding 10 and right padding 10:
        // (100 - 20) / 2 + 10 = 50.
        centerX = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
        centerY = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop();
    }

    private void updateArcRect() {
        // Each side is inset by circleWidth. With radius 60 and width 3 around a centre of (60,
        // 60), the rectangle spans 3..117, giving a wedge radius of 57, the same radius as the
        // circles drawn in onDraw.
        arcRect.left = centerX - circleRadius + circleWidth;
        arcRect.top = centerY - circleRadius + circleWidth;
        arcRect.right = centerX + circleRadius - circleWidth;
        arcRect.bottom = centerY + circleRadius - circleWidth;
    }

    private void updateText() {
        // Uses integer math that truncates: progress 37 with max 200 gives 3700 / 200 = 18, shown
        // as "18%" with the default prefix and suffix.
        text = String.format("%d", getProgress() * 100 / getMax());
        text = prefix + text + suffix;
        Rect rect = new Rect();
        // Only the first character's bounds set textHeight, and the baseline is moved down by half
        // of that height to centre the label vertically.
        textPaint.getTextBounds(text, 0, 1, rect);
        textWidth = rect.width();
        textHeight = rect.height();
        // No horizontal offset is needed, because textPaint uses CENTER alignment and so draws the
        // text centred on x.
        textX = centerX;
        textY = centerY + textHeight / 2;
    }

    private void initPaints() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(unreachedBarColor);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(circleWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setStyle(Paint.Style.FILL);
        reachedPaint.setColor(reachedBarColor);
        reachedPaint.setAntiAlias(true);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(progressTextSize);
    }

    /**
     * In EXACTLY mode the given size is returned. Otherwise both axes want
     * getSuggestedMinimumHeight plus that axis's padding, capped by the size under AT_MOST.
     * Example: radius 40.5, vertical padding 5 + 5 and AT_MOST 60 gives min(80 + 10, 60) = 60.
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = getSuggestedMinimumHeight() + padding;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    public float dpToPx(float dp) {
        // Adds 0.5 to the product but keeps a float. For example, 3 dp at density 2 gives 6.5.
        return (dp * getResources().getDisplayMetrics().density) + 0.5f;
    }

    public float spToPx(float sp) {
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public float getCircleWidth() {
        return circleWidth;
    }

    public int getMax() {
        return max;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getProgress() {
        return progress;
    }

    public float getProgressTextSize() {
        return progressTextSize;
    }

    public int getReachedBarColor() {
        return reachedBarColor;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // The cast applies to circleRadius before it is doubled, so a radius of 40.5 gives 80.
        return (int) circleRadius * 2;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return (int) progressTextSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getUnreachedBarColor() {
        return unreachedBarColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border stroke is centred on radius circleRadius - circleWidth, so half of its width
        // lies outside that circle. The fill drawn next covers the inner half.
        canvas.drawCircle(centerX, centerY, circleRadius - circleWidth, borderPaint);
        canvas.drawCircle(centerX, centerY, circleRadius - circleWidth, circlePaint);
        if (showReachedBar) {
            // An angle of 270 degrees is the top of the circle. Progress 25 of 100 gives a
            // 90-degree sweep, and useCenter set to true closes the arc into a pie wedge.
            canvas.drawArc(arcRect, 270, getProgress() * 360.0F / getMax(), true, reachedPaint);
        }
        if (textVisible) {
            updateText();
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    @Override
    // 需写代码支持wrap_content
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(widthMeasureSpec, true);
        int height = measureDimension(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
        // The centre and the wedge bounds are only refreshed here, after the measured size is set.
        // A radius passed to setCircleRadius therefore moves the drawing only after the next
        // measure pass, because that setter neither relayouts nor redraws.
        updateCenter();
        updateArcRect();
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    /**
     * Values of zero or below are ignored. A smaller max does not re-check the current progress.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setPrefix(String prefix) {
        // Null is stored as an empty string so the concatenation in updateText never prints
        // "null". No redraw is requested.
        if (prefix == null) {
            this.prefix = "";
        } else {
            this.prefix = prefix;
        }
    }

    public void setProgress(int progress) {
        // Values outside 0..max are ignored rather than clamped, so the previous progress remains.
        if (progress <= getMax() && progress >= 0) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setProgressTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setProgressTextSize(float textSize) {
        this.progressTextSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setProgressTextVisibility(TextVisibility progressTextVisibility) {
        if (progressTextVisibility == TextVisibility.Visible) {
            textVisible = true;
        } else {
            textVisible = false;
        }
        invalidate();
    }

    public void setSuffix(String suffix) {
        // Same null handling as setPrefix, and the change also waits for the next draw.
        if (suffix == null) {
            this.suffix = "";
        } else {
            this.suffix = suffix;
        }
    }

    public enum TextVisibility {
        Visible,
        Invisible
    }
}
