/*
 * Draws an ImageView's content clipped to the largest circle centred in its canvas, and clears the
 * background in every constructor so only the disc of image shows.
 */
package com.tencent.ep.vipui.api.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
public class CircleImageView extends ImageView {
    public CircleImageView(Context context) {
        super(context);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Halves are taken in integer arithmetic before widening to float: a 101x60 canvas gives
        // centre (50, 30) and radius 30, the smaller half, so the circle fits the shorter side.
        float cX = canvas.getWidth() / 2;
        float cY = canvas.getHeight() / 2;
        float radius = Math.min(cX, cY);

        Path path = new Path();
        path.addCircle(cX, cY, radius, Path.Direction.CCW);
        canvas.clipPath(path);

        super.onDraw(canvas);
    }
}
