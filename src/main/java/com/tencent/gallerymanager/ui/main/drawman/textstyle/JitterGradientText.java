/*
 * Draws text one code point at a time, each shifted by a randomly chosen offset from a 3x3 grid,
 * so the letters jitter on every redraw. Each letter gets a white outline, a thinner black outline
 * and a yellow-to-orange vertical gradient fill. measureLayout fixes the offset grid from
 * textSize4 and layoutStartPoint sets the baseline. drawPage walks the lines and advances each
 * character by textSize4 instead of its measured width.
 */
package com.tencent.gallerymanager.ui.main.drawman.textstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.Random;

public class JitterGradientText extends AbstractTextDrawer {

  private Random random = new Random();

  public JitterGradientText(Context context, ViewGroup mContainer, ShapeType shapeType, int mViewWidth, int mViewHeight, DrawHost host, TextChangeListener listener) {
    super(context, mContainer, shapeType, mViewWidth, mViewHeight, host, listener);
    setTextSize(GalleryActionUtils.dpToPxNoActivity(50));
  }

  /**
   * Cuts by code point offsets, so a surrogate pair such as an emoji stays whole. Any exception,
   * for example an index past the last code point, yields an empty string.
   */
  private String safeSubstring(String text, int start, int end) {
    String value = "";
    try {
      value = text.substring(text.offsetByCodePoints(0, start), text.offsetByCodePoints(0, end));
    } catch (Exception e) {

    }
    return value;
  }

  private int charStep;
  private Point[] offsets = null;

  @Override
  protected void measureLayout() {
    // The grid is built once, so later changes to textSize4 do not resize it. Example: textSize4 =
    // 100 gives charStep 8 and step 6, so each axis offset is -6, 0 or 6.
    if (offsets == null) {
      charStep = (int) (textSize4 * 0.08);
      int step = (int) (charStep * 0.8);
      offsets = new Point[] { new Point(-step, -step), new Point(0, -step), new Point(step, -step), new Point(-step, 0), new Point(0, 0), new Point(step, 0),
        new Point(-step, step), new Point(0, step), new Point(step, step), };
    }
  }

  @Override
  protected void computeBounds(Rect bounds) {
    // The body is a full-width band starting 200 px down, as tall as the measured text rectangle.
    bounds.set(0, 200, viewWidth, 200 + tempRect.height());
  }

  @Override
  protected void layoutStartPoint() {
    // The larger of the two centring offsets wins, which centres on the narrower of tempRect and
    // the widest line.
    startPoint.set(Math.max((bounds.width() - tempRect.width()) >> 1, (bounds.width() - getMaxTextWidth()) >> 1), getBaselineOffset());
    startPoint.offset(paddingLeft, paddingTop);
  }

  @Override
  protected void drawPage(Canvas canvas, Point layoutResult) {

    for (String item : this.textLines) {

      // 计算水平居中的起点
      startPoint.set(Math.max(paddingLeft, (bounds.width() - getMaxTextWidth() - charStep * (item.codePointCount(0, item.length()) - 1)) >> 1), startPoint.y);
      gradient = new LinearGradient(startPoint.x, Math.max(0, startPoint.y - getLineHeight()), startPoint.x, Math.max(0, startPoint.y - getLineHeight()) + textPaint.getTextSize(),
        Color.parseColor("#ffff00"), Color.parseColor("#ffa902"), Shader.TileMode.CLAMP); // 增加渐变色修饰

      for (int str = 0; str < item.codePointCount(0, item.length()); str++) {

        // Any of the nine offsets can be picked, including (0, 0), so each draw places the letters
        // differently.
        Point off = offsets[random.nextInt(9)];
        startPoint.offset(off.x, off.y);

        // Clamping to textSize4 / 8 keeps a shifted letter from starting at or beyond the left or
        // top edge.
        if (startPoint.x <= 0) {
          startPoint.x = (int) (textSize4 / 8);
        }

        if (startPoint.y <= 0) {
          startPoint.y = (int) (textSize4 / 8);
        }

        String drawStr = safeSubstring(item, str, str + 1);
        textPaint.setFakeBoldText(true);

        // 画白色
        textPaint.setStyle(Paint.Style.STROKE); // 设置空心
        textPaint.setColor(Color.WHITE);
        float baseWidth = 8;
        textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(baseWidth));
        canvas.drawText(drawStr, startPoint.x, startPoint.y, textPaint);

        textPaint.setStyle(Paint.Style.STROKE); // 设置空心
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(baseWidth - 2));
        canvas.drawText(drawStr, startPoint.x, startPoint.y, textPaint);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setShader(gradient);
        textPaint.setStrokeWidth(0);

        canvas.drawText(drawStr, startPoint.x, startPoint.y, textPaint);
        textPaint.setShader(null);

        // Undoing the offset before the fixed advance keeps the jitter from building up along the
        // line.
        startPoint.offset(-off.x, -off.y);
        startPoint.offset((int) textSize4, 0);
      }
      // Only the y advance of one line height carries over, because the next line recomputes x at
      // the top of the loop.
      startPoint.set(Math.max(0, (bounds.width() - getMaxTextWidth() - charStep * (item.length() - 1)) / 2), startPoint.y + getLineHeight());
    }
  }


}
