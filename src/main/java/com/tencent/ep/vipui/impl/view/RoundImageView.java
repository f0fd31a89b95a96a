package com.tencent.ep.vipui.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to rounded corners on the chosen side (DetentionView
 * rounds the top of its header image).
 */
public class RoundImageView extends ImageView {

    public enum CornerPosition {
        TOP
    }

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;
    private CornerPosition position = CornerPosition.TOP;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundCorner(int radius, CornerPosition position) {
        this.radius = radius;
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            // TOP: the two upper corners are rounded, the lower ones stay square.
            float[] radii = {radius, radius, radius, radius, 0, 0, 0, 0};
            clipPath.reset();
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
