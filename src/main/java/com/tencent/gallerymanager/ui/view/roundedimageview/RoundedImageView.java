package com.tencent.gallerymanager.ui.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners, each with its own radius, and an optional border.
 * Corners: 0 top left, 1 top right, 2 bottom right, 3 bottom left.
 */
public class RoundedImageView extends ImageView {
    public static final int CORNER_TOP_LEFT = 0;
    public static final int CORNER_TOP_RIGHT = 1;
    public static final int CORNER_BOTTOM_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 3;

    private final float[] cornerRadii = new float[4];
    private float borderWidth = 0;
    private int borderColor = Color.BLACK;
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the same radius on all four corners. */
    public void setCornerRadius(float radius) {
        for (int i = 0; i < cornerRadii.length; i++) {
            cornerRadii[i] = radius;
        }
        invalidate();
    }

    public void setCornerRadius(int corner, float radius) {
        cornerRadii[corner] = radius;
        invalidate();
    }

    public float getCornerRadius(int corner) {
        return cornerRadii[corner];
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    private void buildPath(float inset) {
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        path.reset();
        path.addRoundRect(rect, new float[]{
                cornerRadii[CORNER_TOP_LEFT], cornerRadii[CORNER_TOP_LEFT],
                cornerRadii[CORNER_TOP_RIGHT], cornerRadii[CORNER_TOP_RIGHT],
                cornerRadii[CORNER_BOTTOM_RIGHT], cornerRadii[CORNER_BOTTOM_RIGHT],
                cornerRadii[CORNER_BOTTOM_LEFT], cornerRadii[CORNER_BOTTOM_LEFT]}, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        buildPath(0);
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            buildPath(borderWidth / 2f);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            canvas.drawPath(path, borderPaint);
        }
    }
}
