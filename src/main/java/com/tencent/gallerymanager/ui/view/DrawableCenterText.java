/*
 * Draws a TextView whose text and one side drawable are centered together as a block. It does this
 * by measuring their combined width and shifting the canvas before the normal drawing.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class DrawableCenterText extends AppCompatTextView {
    public DrawableCenterText(@NonNull Context context) {
        super(context);
    }

    public DrawableCenterText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable l = drawables[0];
        Drawable r = drawables[2];
        // Measures the whole text as one line, so the centering only fits single-line content.
        float textWidth = getPaint().measureText(getText().toString());

        if (l != null) {
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            float contentWidth = textWidth + getCompoundDrawablePadding() + l.getIntrinsicWidth();
            if (getWidth() - contentWidth > 0) {
                // Shifts right by half the free space after the paddings. Example: width 300,
                // content 200 and paddings of 10 each give (300 − 200 − 20) / 2 = 40 px.
                canvas.translate((getWidth() - contentWidth - getPaddingRight() - getPaddingLeft()) / 2, 0);
            }
        }

        if (r != null) {
            // The right-drawable case mirrors the left one with negative shifts. If both drawables
            // exist, both shifts and the end gravity apply.
            setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            float contentWidth = textWidth + getCompoundDrawablePadding() + r.getIntrinsicWidth();
            if (getWidth() - contentWidth > 0) {
                canvas.translate(-(getWidth() - contentWidth - getPaddingRight() - getPaddingLeft()) / 2, 0);
            }
        }

        if (r == null && l == null) {
            // Without side drawables, plain centered gravity does the job and no shift is needed.
            setGravity(Gravity.CENTER);
        }
        super.onDraw(canvas);
    }
}
