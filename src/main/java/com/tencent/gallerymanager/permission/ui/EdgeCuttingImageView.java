package com.tencent.gallerymanager.permission.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose four corners are cut round; setEdgeCuttings gives the corner radius in dp.
 */
public class EdgeCuttingImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radiusPx;

    public EdgeCuttingImageView(Context context) {
        super(context);
    }

    public EdgeCuttingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEdgeCuttings(int radiusDp) {
        radiusPx = radiusDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radiusPx > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, radiusPx, radiusPx, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
