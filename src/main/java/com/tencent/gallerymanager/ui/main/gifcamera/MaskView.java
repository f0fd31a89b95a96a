/*
 * Dims everything outside a centre rectangle with a translucent fill and outlines the rectangle
 * with a one-pixel white stroke. Callers set the rectangle through setCenterRect, which schedules
 * a redraw; until then onDraw masks nothing.
 */
package com.tencent.gallerymanager.ui.main.gifcamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gallerymanager.StyleableAttrs;

public class MaskView extends View {
  private Paint maskPaint;
  private Paint borderPaint;

  @SuppressWarnings("unused")
  public MaskView(Context context) {
    super(context);
    initPaints(0xffffffff);
  }

  /** Reads the mask color from the XML attributes. */
  @SuppressWarnings("unused")
  public MaskView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    final TypedArray a = context.obtainStyledAttributes(
        attrs, StyleableAttrs.MaskView, 0, 0);
    try {
      // Attribute index 0 supplies the fill colour, with white as the default; recycle runs in
      // finally, so the TypedArray is returned even if reading fails.
      initPaints(a.getColor(0, 0xffffffff));
    } finally {
      a.recycle();
    }
  }

  /** Reads the mask color from the XML attributes. */
  @SuppressWarnings("unused")
  public MaskView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    final TypedArray a = context.obtainStyledAttributes(
        attrs, StyleableAttrs.MaskView, defStyle, 0);
    try {
      initPaints(a.getColor(0, 0xffffffff));
    } finally {
      a.recycle();
    }
  }

  private void initPaints(int color) {
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setColor(0xffffffff);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(1.0f);
    borderPaint.setAlpha(255);
    maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    maskPaint.setColor(color);
    maskPaint.setStyle(Paint.Style.FILL);
    // Calling setAlpha after setColor replaces the colour's own alpha, so the fill is always 230
    // of 255 whatever alpha the XML colour carries.
    maskPaint.setAlpha(230);
  }

  private Rect centerRect = null;

  public Rect getCenterRect() {
    return centerRect;
  }

  int viewHeight, viewWidth;

  @Override
  protected void onDraw(Canvas canvas) {
    viewHeight = getHeight();
    viewWidth = getWidth();
    if (centerRect == null) {
      return;
    }
    // Draws four bands: above the top edge, below bottom+1, and left and right strips between
    // them. For a centerRect of (100, 200, 300, 400) in a 480×800 view, the bands cover y 0–200, y
    // 401–800, x 0–99 and x 301–480. This leaves a one-pixel margin to the left, right and below
    // for the border.
    canvas.drawRect(
        0f, 0f, viewWidth, centerRect.top, maskPaint);
    canvas.drawRect(
        0f, centerRect.bottom + 1, viewWidth, viewHeight, maskPaint);
    canvas.drawRect(
        0f, centerRect.top, centerRect.left - 1, centerRect.bottom + 1, maskPaint);
    canvas.drawRect(
        centerRect.right + 1, centerRect.top, viewWidth, centerRect.bottom + 1, maskPaint);
    canvas.drawRect(centerRect, borderPaint);
    super.onDraw(canvas);
  }

  public void setCenterRect(Rect rect) {
    centerRect = rect;
    // postInvalidate lets the rectangle be set from any thread. The view keeps the Rect object
    // itself, so later changes to it show on the next draw.
    postInvalidate();
  }
}
