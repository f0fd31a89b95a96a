/*
 * Extends the text view so that each of its four compound drawables can be given its own size and
 * offset from styled attributes. readAttributes stores a width and height per side, where 0 means
 * the drawable's intrinsic size, plus a centerText flag that defaults to true. On each size
 * change, onSizeChanged records the width, computes bounds for each drawable that is set with
 * layoutDrawable, and reapplies the drawables with setCompoundDrawables so those bounds are used.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.tencent.gallerymanager.StyleableAttrs;

public class TextViewDrawable extends AppCompatTextView {

    private int leftDrawableWidth;
    private int topDrawableWidth;
    private int rightDrawableWidth;
    private int bottomDrawableWidth;

    private int leftDrawableHeight;
    private int topDrawableHeight;
    private int rightDrawableHeight;
    private int bottomDrawableHeight;
    private int viewWidth;
    private boolean centerText = true;

    public TextViewDrawable(Context context) {
        this(context, null);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Every size defaults to 0, which layoutDrawable replaces with the drawable's intrinsic size.
     * The TypedArray is recycled once read.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.TextViewDrawable);
        leftDrawableWidth = typedArray.getDimensionPixelSize(3, 0);
        topDrawableWidth = typedArray.getDimensionPixelSize(7, 0);
        rightDrawableWidth = typedArray.getDimensionPixelSize(5, 0);
        bottomDrawableWidth = typedArray.getDimensionPixelSize(1, 0);
        leftDrawableHeight = typedArray.getDimensionPixelSize(2, 0);
        topDrawableHeight = typedArray.getDimensionPixelSize(6, 0);
        rightDrawableHeight = typedArray.getDimensionPixelSize(4, 0);
        bottomDrawableHeight = typedArray.getDimensionPixelSize(0, 0);
        centerText = typedArray.getBoolean(8, true);
        typedArray.recycle();
    }

    /**
     * index selects the side in getCompoundDrawables order: left, top, right, bottom. Only the
     * offsets differ between sides; the size is dw by dh in each case.
     */
    private void layoutDrawable(final Drawable dr, int index, int drawableWidth, int drawableHeight) {

        int dw = drawableWidth == 0 ? dr.getIntrinsicWidth() : drawableWidth;
        int dh = drawableHeight == 0 ? dr.getIntrinsicHeight() : drawableHeight;

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        // Difference between the text size and the drawable height, half of which is added to the
        // vertical offset of the left and right drawables.
        int spacing = Math.abs(((int) getTextSize()) - dh);

        switch (index) {
            case 0:
                left = 0;
                if (centerText) {
                    // Moves the drawable up by half the text block and down by half a line plus
                    // half the spacing. With lineHeight 40, 3 lines, textSize 36 and dh 24:
                    // spacing 12, top = -60 + 20 + 6 = -34, bottom -10; with 1 line, top = 6.
                    top = -getLineHeight() * getLineCount() / 2 +
                            getLineHeight() / 2 + spacing / 2;
                } else {
                    top = 0;
                }
                right = left + dw;
                bottom = top + dh;
                break;
            case 1:
                if (centerText) {
                    left = 0;
                } else {
                    // Without centering, the top drawable is shifted left by half the view width
                    // less half its own width; for example viewWidth 300 and dw 40 give left -130,
                    // right -90.
                    left = -viewWidth / 2 +
                            dw / 2;
                }
                right = left + dw;
                bottom = dh;
                break;
            case 2:
                if (centerText) {
                    top = -getLineHeight() * getLineCount() / 2 +
                            getLineHeight() / 2 + spacing / 2;
                    bottom = top + dh;
                } else {
                    top = 0;
                    bottom = top + dh;
                }
                left = 0;
                right = left + dw;
                break;
            case 3:
                left = 0;
                right = left + dw;
                bottom = dh;
                break;
        }
        dr.setBounds(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Bounds depend on the view width and line count, so they are recomputed each time the size
     * changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        Drawable drawableTop = drawables[1];
        Drawable drawableRight = drawables[2];
        Drawable drawableBottom = drawables[3];
        if (drawableLeft != null) {
            layoutDrawable(drawableLeft, 0, leftDrawableWidth, leftDrawableHeight);
        }
        if (drawableTop != null) {
            layoutDrawable(drawableTop, 1, topDrawableWidth, topDrawableHeight);
        }
        if (drawableRight != null) {
            layoutDrawable(drawableRight, 2, rightDrawableWidth, rightDrawableHeight);
        }
        if (drawableBottom != null) {
            layoutDrawable(drawableBottom, 3, bottomDrawableWidth, bottomDrawableHeight);
        }
        setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }
}
