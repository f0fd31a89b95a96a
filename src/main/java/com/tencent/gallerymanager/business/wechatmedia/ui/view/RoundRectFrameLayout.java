/*
 * Frame layout that paints white across its area and then draws its children clipped to a rounded
 * rectangle with a 5 dp corner radius. The clip path is rebuilt whenever the size changes.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.gallerymanager.util.DisplayUtils;

public class RoundRectFrameLayout extends FrameLayout {
    float radius;
    Path clipPath = new Path();
    RectF bounds;

    public RoundRectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DisplayUtils.dpToPx(context, 5);
    }

    private void updateClipPath() {
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, w, h);
        updateClipPath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The white fill sits outside the clip, so it shows in the cut corners.
        canvas.drawColor(Color.WHITE);
        int save = canvas.save();
        // Clipping here rather than in onDraw confines the children themselves, not just this
        // layout's own drawing.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
