/*
 * Draws a circular progress indicator: a background ring, an optional centred percentage, and a
 * progress arc that starts at 12 o'clock and runs clockwise. The arc is a stroked arc in style 0
 * or a filled sector in style 1. Colours, sizes, max, text display and style are read from styled
 * attributes by index in the constructor. setProgress clamps the value and posts a redraw, while
 * the other setters only store values that take effect on the next draw.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gallerymanager.StyleableAttrs;

public class RoundProgressBar extends View {

    private final Paint paint = new Paint();
    private final RectF rectF = new RectF();
    private int cricleColor;
    private int cricleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    /**
     * -1 means unset. A positive value replaces roundWidth as the stroke of the background ring
     * only.
     */
    private float outWidth = -1;
    private int max;
    private int progress;
    private boolean textIsDisplayable;
    /**
     * 0 draws a stroked arc and 1 a filled sector; any other value draws no progress arc.
     */
    private int style;


    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray mTypedArray = context
                .obtainStyledAttributes(attrs, StyleableAttrs.RoundProgressBar);

        // Attributes are read by index. The defaults are a red ring, green progress and text, text
        // size 15, ring width 5, max 100, text shown and style 0.
        cricleColor = mTypedArray.getColor(0, 0xFFFF0000);

        cricleProgressColor = mTypedArray.getColor(4, 0xFF00FF00);

        textColor = mTypedArray.getColor(2, 0xFF00FF00);
        textSize = mTypedArray.getDimension(3, 15);

        roundWidth = mTypedArray.getDimension(5, 5);
        max = mTypedArray.getInteger(1, 100);
        textIsDisplayable = mTypedArray.getBoolean(7, true);

        style = mTypedArray.getInt(6, 0);

        mTypedArray.recycle();


    }

    public int getCricleColor() {
        return cricleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Zero is accepted. onDraw then guards the arc sweep, and the percent comes out as 0 (a NaN
     * float cast to int), so no text is drawn.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped to max, so the check that follows always passes.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setOutWidth(float outWidth) {
        this.outWidth = outWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);
        // Centre and radius come from the width alone. Subtracting half the stroke keeps the ring
        // inside the view: a width of 100 with roundWidth 10 gives centre 50 and radius 45.
        int centre = getWidth() / 2;
        int radius = (int) (centre - roundWidth / 2);
        paint.setColor(cricleColor);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(outWidth > 0 ? outWidth : roundWidth);
        paint.setAntiAlias(true);

        canvas.drawCircle(centre, centre, radius, paint);

        if (textIsDisplayable) {
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Truncated toward zero; for example, progress 33 of max 200 gives 16.
            int percent = (int) (((float) progress / (float) max) * 100);
            float textWidth = paint.measureText(percent + "%");
            // The text is skipped at 0% and in the filled style.
            if (percent != 0 && style == 0) {
                // Adding half the text size to the centre roughly centres the baseline vertically.
                canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
            }

        }
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleProgressColor);
        rectF.set(centre - radius, centre - radius, centre + radius, centre + radius);

        switch (style) {
            case 0:

                paint.setStyle(Paint.Style.STROKE);
                // The sweep uses integer arithmetic: progress 25 of 100 gives 90 degrees from the
                // -90 start at the top.
                canvas.drawArc(rectF, -90, max > 0 ? 360 * progress / max : 0, false, paint);
                break;
            case 1:

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    // useCenter set to true joins the arc to the centre, drawing a pie sector; it
                    // is skipped at zero progress.
                    canvas.drawArc(rectF, -90, max > 0 ? 360 * progress / max : 0, true, paint);
                }
                break;
        }

    }
}
