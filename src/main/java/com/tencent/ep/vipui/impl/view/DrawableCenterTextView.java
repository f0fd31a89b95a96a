/*
 * Centres a TextView's left compound drawable together with its text by shifting the canvas before
 * the normal TextView draw; without a left drawable it draws unchanged.
 */
package com.tencent.ep.vipui.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

  public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public DrawableCenterTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DrawableCenterTextView(Context context) {
    super(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Drawable[] drawables = getCompoundDrawables();
    if (drawables != null) {
      Drawable drawableLeft = drawables[0];
      if (drawableLeft != null) {
        float textWidth = getPaint().measureText(getText().toString());
        int drawablePadding = getCompoundDrawablePadding();
        float drawableWidth = drawableLeft.getIntrinsicWidth();

        float bodyWidth = textWidth + drawableWidth + drawablePadding;
        // Example: width 200, text 80, drawable 24 and padding 8 give a body of 112, so the
        // content moves right by 44. The whole text is measured as one line.
        canvas.translate((getWidth() - bodyWidth) / 2, 0);
      }
    }
    super.onDraw(canvas);
  }

}
