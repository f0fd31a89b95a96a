/*
 * Draws one line of shadowed text and shows only a left-hand slice of it, up to the pixel x
 * coordinate held in clipWidth. Measurement sizes the view to the full text plus padding unless
 * the parent fixes it. setPercent turns a fraction of the padded text width into that x
 * coordinate. The height found during measure is stored and reused as the clip's bottom edge when
 * drawing.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.StyleableAttrs;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class ClipTextView extends View {

    private String text;
    private float textSize;
    private int textColor;
    /**
     * This is an absolute x coordinate in view pixels, not a fraction. It starts from a float
     * attribute that defaults to 0, which shows no text.
     */
    private float clipWidth;
    private Paint paint;
    private int textWidth;
    private int measuredHeight;

    public ClipTextView(Context context) {
        this(context, null);
    }

    public ClipTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.clipTextView);
        text = typedArray.getString(3);
        if (text == null) {
            text = "";
        }
        // Without the attribute, the text size is 40 pixels.
        textSize = typedArray.getDimensionPixelSize(2, 40);
        textColor = typedArray.getColor(1, textColor);
        clipWidth = typedArray.getFloat(0, 0.0f);

        typedArray.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setShadowLayer(1, 0, 2, GalleryActionUtils.getColor(R.color.shadow_color_without_transparent));
        updateTextWidth();
    }

    private int updateTextWidth() {
        if (paint == null) {
            return 0;
        }
        float width = paint.measureText(text);
        // Includes both horizontal paddings, so setPercent(1) places the clip edge at the end of
        // the right padding.
        textWidth = (int) (width + getPaddingLeft() + getPaddingRight());
        return textWidth;
    }

    /**
     * An EXACTLY spec returns its size unchanged. Otherwise the result is the font height (descent
     * minus ascent) plus vertical padding, capped by the spec size under AT_MOST.
     */
    public int measureHeight(int measuredHeight) {
        int specMode = MeasureSpec.getMode(measuredHeight);
        int specSize = MeasureSpec.getSize(measuredHeight);
        int result = specSize;

        if (specMode != MeasureSpec.EXACTLY) {
            result = (int) (paint.descent() - paint.ascent() + getPaddingTop() + getPaddingBottom());
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Mirrors measureHeight, using the text's measured advance plus horizontal padding as the
     * wanted width.
     */
    public int measureWidth(int measuredWidth) {
        int result;
        int specMode = MeasureSpec.getMode(measuredWidth);
        int specSize = MeasureSpec.getSize(measuredWidth);
        result = specSize;
        if (specMode != MeasureSpec.EXACTLY) {
            result = (int) (paint.measureText(text) + getPaddingLeft() + getPaddingRight());
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clips from the left padding to clipWidth. Anything at or beyond clipWidth is hidden, and
        // a clipWidth at or below the left padding hides all the text.
        canvas.clipRect(getPaddingLeft(), 0, clipWidth, measuredHeight);
        // ascent is negative, so this baseline puts the top of the glyphs at the top padding.
        canvas.drawText(text, getPaddingLeft(), getPaddingTop() - paint.ascent(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = measureWidth(widthMeasureSpec);
        // Stored for onDraw, which uses it as the clip's bottom edge.
        measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measuredHeight);
    }

    public void setFont(Typeface font) {
        paint.setTypeface(font);
        updateTextWidth();
    }


    /** Replaces the text; the clip keeps its width until setPercent is called again. */
    public void setClipText(String text) {
        this.text = text;
        updateTextWidth();
        requestLayout();
        invalidate();
    }

    public void setPercent(float percent) {
        // For example, text measuring 100 pixels with 10 pixels of padding on each side gives
        // textWidth 120. A percent of 0.5 gives clipWidth 60, so the first 50 pixels of text (x 10
        // to 60) are shown. Nothing here calls invalidate, so the change shows on the next draw.
        clipWidth = percent * textWidth;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        paint.setTextSize(textSize);
        updateTextWidth();
    }
}
