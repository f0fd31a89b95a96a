/*
 * Clips its own drawing to a rounded rectangle covering the full view bounds. The corner radius is
 * 5dp by default, and setRadius can replace it with a value in pixels.
 */
package com.tencent.ep.vipui.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.gallerymanager.util.DensityUtil;

public class RoundRelativeLayout extends RelativeLayout {

  private Paint paint;

  private Context context;
  private int radius;

  public RoundRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initPaint();
  }

  public RoundRelativeLayout(Context context) {
    super(context);
    this.context = context;
    initPaint();
  }

  private void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    radius = DensityUtil.dip2px(this.context, 5.0f);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    try {
      Path path = new Path();
      RectF rectF = new RectF(0, 0, getWidth(), getHeight());
      path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
      // The clip applies to what is drawn afterwards on this canvas, including super.onDraw; any
      // Throwable here is printed and drawing continues unclipped.
      canvas.clipPath(path);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    super.onDraw(canvas);
  }

  public void setRadius(int radius) {
    // invalidate schedules a redraw, so onDraw rebuilds the path with the new radius.
    this.radius = radius;
    invalidate();
  }
}
