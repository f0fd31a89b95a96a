/*
 * Draws centred text with white and black outlines and a pink vertical gradient fill, pulsing
 * between two sizes. Each measureLayout call switches the paint's size between textSize4 and 80%
 * of it. setPageCount forces two pages, so the animation alternates between a large frame and a
 * small frame. layoutText and measureLayout both derive the size limits from textSize4.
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

import java.util.List;

public class ScaledGradientText extends AbstractTextDrawer {

  private float maxTextSize2 = 0;

  private float minTextSize2 = 0;

  private float currentTextSize;

  public ScaledGradientText(Context context, ViewGroup mContainer, ShapeType shapeType, int mViewWidth, int mViewHeight, DrawHost host, TextChangeListener listener) {
    super(context, mContainer, shapeType, mViewWidth, mViewHeight, host, listener);
  }

  @Override
  public void layoutText(List<String> lines, Rect rect) {
    super.layoutText(lines, rect);
    // The limits follow the textSize4 left by super.layoutText.
    maxTextSize2 = textSize4;
    minTextSize2 = maxTextSize2 * 0.8f;
  }

  @Override
  protected void measureLayout() {
    if (this.textLines == null || this.textLines.isEmpty()) {
      return;
    }

    maxTextSize2 = textSize4;
    minTextSize2 = textSize4 * 0.8f;

    // Example: textSize4 = 100 gives limits 100 and 80. currentTextSize starts at 0, so successive
    // calls give 100, 80, 100 and so on. If textSize4 changes, the stored size no longer equals
    // the new maximum, and the next call jumps to that maximum.
    if (currentTextSize == maxTextSize2) {
      currentTextSize = minTextSize2 ;
    } else {
      currentTextSize = maxTextSize2;
    }
    textPaint.setTextSize(currentTextSize);

    // Recentres x for the new size on the narrower of tempRect and the widest line; y is kept.
    startPoint.set(Math.max((bounds.width() - tempRect.width()) >> 1, (bounds.width() - getMaxTextWidth()) >> 1), startPoint.y);


    String message = "mCurrentTextSize :" + currentTextSize + "  mMaxTextSize:" + maxTextSize2 + "  mMinTextSize:" + minTextSize2;
  }

  @Override
  protected void computeBounds(Rect bounds) {
    bounds.set(0, 200, viewWidth, 200 + tempRect.height());
  }

  @Override
  protected void layoutStartPoint() {
    if (this.textLines == null || this.textLines.isEmpty()) {
      return;
    }

    // 计算左右中心的起点
    startPoint.set(Math.max((bounds.width() - tempRect.width()) >> 1, (bounds.width() - getMaxTextWidth()) >> 1), getBaselineOffset());
    // Moves the baseline a quarter of textSize4 below getBaselineOffset.
    startPoint.offset(0, (int) (textSize4 / 4));
  }



  @Override
  protected void drawPage(Canvas canvas, Point structOffset) {
    if (this.textLines == null || this.textLines.isEmpty()) {
      return;
    }

    String message = "onDrawSelf : mCurrentTextSize:" + currentTextSize + "  mMaxTextSize:" + maxTextSize2 + "  mMinTextSize:" + minTextSize2;
    for (String item : this.textLines) {
      // Each line is centred by its own measured width at the current size and never starts left
      // of 0.
      startPoint.set(Math.max(0, (bounds.width() - measureText(item)) >> 1), startPoint.y);
      textPaint.setStyle(Paint.Style.STROKE); // 设置空心
      textPaint.setColor(Color.WHITE);
      float baseWidth = 8;
      textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(baseWidth));
      canvas.drawText(item, startPoint.x, startPoint.y, textPaint);

      textPaint.setStyle(Paint.Style.STROKE); // 设置空心
      // Fake bold is switched on here and never switched off, so the gradient fill and all later
      // lines are bold too.
      textPaint.setFakeBoldText(true);
      textPaint.setColor(Color.BLACK);
      textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(baseWidth - 2));
      canvas.drawText(item, startPoint.x, startPoint.y, textPaint);

      // The gradient starts one line height above the baseline, clamped at 0, and spans the text
      // size. It is rebuilt for each line because it depends on that line's y.
      gradient = new LinearGradient(startPoint.x, Math.max(0, startPoint.y - getLineHeight()), startPoint.x, Math.max(0, startPoint.y - getLineHeight()) + textPaint.getTextSize(),
          Color.parseColor("#ffd0e4"), Color.parseColor("#ff5eb7"), Shader.TileMode.CLAMP); // 增加渐变色修饰
      textPaint.setShader(gradient);
      textPaint.setStyle(Paint.Style.FILL);
      textPaint.setColor(Color.WHITE);
      textPaint.setStrokeWidth(0);
      canvas.drawText(item, startPoint.x, startPoint.y, textPaint);
      textPaint.setShader(null);
      startPoint.offset(0, getLineHeight());
    }

  }


  /**
   * The argument is ignored. Two pages give one large frame and one small frame per cycle,
   * together with the toggle in measureLayout.
   */
  @Override
  public void setPageCount(int pageCount) {
    // 设置循环动画
    this.pageCount = 2;
  }

}
