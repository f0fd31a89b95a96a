/*
 * Image view that first fills its whole area with a light background color and then draws the
 * image clipped to a rounded rectangle with a 2 dp corner radius. The clip path is rebuilt from
 * the view's bounds on every size change, so drawing relies on onSizeChanged having run first.
 */
package com.tencent.gallerymanager.business.wechatmedia.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import com.tencent.gallerymanager.util.DisplayUtils;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {
    public int backgroundColor = Color.parseColor("#fffafafa");
    Path clipPath = new Path();
    RectF bounds;
    float radius;

    public RoundImageView(Context context) {
        super(context);
        radius = DisplayUtils.dpToPx(context, 2);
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
    protected void onDraw(Canvas canvas) {
        // The background is painted before the clip is applied, so it also fills the rounded-off
        // corners.
        canvas.drawColor(backgroundColor);
        int save = canvas.save();
        try {
            // If the canvas rejects path clipping, the image is drawn with square corners and the
            // background stays in place.
            canvas.clipPath(clipPath);
        } catch (UnsupportedOperationException e) {
            // clipping not supported here, draw without it
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
