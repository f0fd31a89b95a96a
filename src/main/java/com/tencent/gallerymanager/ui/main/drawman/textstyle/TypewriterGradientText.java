/*
 * Reveals text a little more on each page, like a typewriter. measureLayout joins the lines with
 * newlines, works out how many characters to show from pageIndex and pageCount, and keeps that
 * prefix. drawPage splits the prefix back into lines and draws them with white and black outlines
 * and a purple vertical gradient fill. visibleLength carries from one measure call to the next, so
 * the third-to-last page depends on the page measured before it.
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
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.gallerymanager.ui.main.drawman.base.DrawHost;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.base.TextChangeListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class TypewriterGradientText extends AbstractTextDrawer {

  // 需要显示的文字
  private String text;

  // 打印机中, 文本显示的长度
  private int visibleLength = 1;

  public TypewriterGradientText(Context context, ViewGroup mContainer, ShapeType type, int mViewWidth, int mViewHeight, DrawHost host, TextChangeListener listener) {
    super(context, mContainer, type, mViewWidth, mViewHeight, host, listener);
  }

  private StringBuilder textBuilder = new StringBuilder();


  @Override
  protected void measureLayout() {
    String message = "mcu " + pageIndex;
    textBuilder.setLength(0);
    for (String line : this.textLines) {
      textBuilder.append(line).append("\n");
    }
    // Every line, including the last, ends with a newline, so three lines of 4 characters give
    // length 15.
    text = textBuilder.toString();

    // Text shorter than the page count may cycle. Example: 5 characters over 20 pages divide
    // evenly, so page 7 shows 7 % 5 = 2 characters.
    if (text.length() > 0 && text.length() < pageCount) {
      if (pageCount % text.length() == 0) {
        visibleLength = pageIndex % text.length();
      } else if (text.length() < (pageCount >> 1)) {
        visibleLength = pageIndex % text.length();
      } else {
        // Each character gets pageCount / length pages; since length is below pageCount here, the
        // interval is at least 1.
        int interval = pageCount / text.length();
        if (pageIndex == pageCount - 1 || pageIndex == pageCount -2) {
          visibleLength = text.length();
        } else if (pageIndex == pageCount - 3) {
          int rest = text.length() - visibleLength;
          if (rest > interval * 2) {
            visibleLength += rest / 2; // 再显示剩下文字的一半
          } else {
            visibleLength = pageIndex * interval;
          }
        } else {
          visibleLength = pageIndex * interval;
        }
      }
    } else {
      // Longer text reveals length / pageCount characters per page, and pageCount must be non-zero
      // or this division throws. Example: 30 characters over 10 pages give interval 3. Page 4
      // shows 12, and page 7 adds half of 30 - 18 to reach 24. Pages 8 and 9 show all 30.
      int interval = text.length() / pageCount;
      if (pageIndex == pageCount - 1 || pageIndex == pageCount -2) {
        visibleLength = text.length();
      } else if (pageIndex == pageCount - 3) {
        int rest = text.length() - visibleLength;
        if (rest > interval * 2) {
          visibleLength += rest / 2; // 再显示剩下文字的一半
        } else {
          visibleLength = pageIndex * interval;
        }
      } else {
        visibleLength = pageIndex * interval;
      }
    }

    // In the pageCount / length branch, pageIndex * interval can pass the length. Example: 6
    // characters over 10 pages make page 7 compute 7, which is capped to 6 before the substring.
    if (visibleLength > text.length()) {
      visibleLength = text.length();
    }

    text = text.substring(0, visibleLength);
  }

  // 主体的范围
  @Override
  protected void computeBounds(Rect bounds) {
    bounds.set(0, 200, viewWidth, 200 + tempRect.height());
  }

  // 放置主体的起始点
  @Override
  protected void layoutStartPoint() {
    // Only paddingTop is added. x is centred on the narrower of tempRect and the widest line, and
    // every line shares that x.
    startPoint.set(Math.max((bounds.width() - tempRect.width()) >> 1, (bounds.width() - getMaxTextWidth()) >> 1), getBaselineOffset());
    startPoint.offset(0, paddingTop);
  }

  @Override
  protected void drawPage(Canvas canvas, Point structOffset) {
    if (!TextUtils.isEmpty(text)) {
      // split drops the trailing empty entry left by the final newline, so a partial prefix draws
      // its complete lines plus the line being typed.
      String[] items = text.split("\n");
      for (String item : items) {
        // Keeps the text from starting at or past the left or top edge, using textSize4 / 8 as the
        // inset.
        if (startPoint.x <= 0) {
          startPoint.x = (int) (textSize4 / 8);
        }

        if (startPoint.y <= 0) {
          startPoint.y = (int) (textSize4 / 8);
        }
        textPaint.setStyle(Paint.Style.STROKE); // 设置空心
        textPaint.setColor(Color.WHITE);
        float baseWidth = 8;
        textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(baseWidth));
        canvas.drawText(item, startPoint.x, startPoint.y, textPaint);

        textPaint.setStyle(Paint.Style.STROKE); // 设置空心
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(GalleryActionUtils.dpToPxNoActivity(baseWidth - 2));
        canvas.drawText(item, startPoint.x, startPoint.y, textPaint);

        // The gradient spans the text size from one line height above the baseline, clamped at 0,
        // and is rebuilt for each line because it depends on that line's y.
        gradient = new LinearGradient(startPoint.x, Math.max(0, startPoint.y - getLineHeight()), startPoint.x, Math.max(0, startPoint.y - getLineHeight()) + textPaint.getTextSize(),
            Color.parseColor("#fd39c3"), Color.parseColor("#9e04d0"), Shader.TileMode.CLAMP); // 增加渐变色修饰
        textPaint.setShader(gradient);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(0);
        canvas.drawText(item, startPoint.x, startPoint.y, textPaint);
        textPaint.setShader(null);
        // Lines stack one line height apart, starting from the baseline set in layoutStartPoint.
        startPoint.offset(0, getLineHeight());
      }
    }
  }


}
