/*
 * Draws a translucent mask over everything outside a caller-set rectangle, plus a one-pixel white
 * outline on that rectangle, and leaves the rectangle's inside uncovered. The mask color comes
 * from the first MaskView styleable attribute, or is white when the view is built from code.
 * setCenterRect stores the rectangle and schedules a redraw, and onDraw paints four strips around
 * it before drawing the border. Until a rectangle is set, the view draws nothing.
 */
package com.tencent.gallerymanager.gifcamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gallerymanager.R;

public class MaskView extends View {
	int width;
	int height;
	/**
	 * 边框画笔
	 */
	private Paint borderPaint;
	/**
	 * 不描边区域的画笔
	 */
	private Paint maskPaint;
	private Rect centerRect = null;

	public MaskView(Context context) {
		super(context);
		// A view built from code alone gets a white mask.
		initPaints(Color.WHITE);
	}

	public MaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = null;
		int color = 0;
		typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaskView, defStyle, 0);
		try {
			// The default -1 is the int value of opaque white, so a missing attribute gives the
			// same white mask as the code-only constructor.
			color = typedArray.getColor(0, -1);
		} finally {
			typedArray.recycle();
		}
		initPaints(color);
	}

	private void initPaints(int maskColor) {
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(1.0f);
		borderPaint.setAlpha(255);

		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setColor(maskColor);
		maskPaint.setStyle(Style.FILL);
		// Alpha is set after the color, so any alpha in maskColor is replaced by 230 of 255, which
		// keeps the mask partly see-through.
		maskPaint.setAlpha(230);
	}

	public void setCenterRect(Rect mCenterRect) {
		centerRect = mCenterRect;
		// Unlike invalidate, postInvalidate may be called off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		height = getHeight();
		width = getWidth();

		// Example: in a 100x200 view with a rectangle (10,50,90,150), the strips cover rows 0-50
		// and 151-200 across the full width, then columns up to 9 and from 91 on between rows 50
		// and 151.
		if (centerRect != null) {
			//Y轴 半遮罩
			canvas.drawRect(0, 0, width, centerRect.top, maskPaint);
			canvas.drawRect(0, centerRect.bottom + 1, width, height, maskPaint);
			//X轴 全遮罩
			canvas.drawRect(0, centerRect.top, centerRect.left - 1, centerRect.bottom + 1, maskPaint);
			canvas.drawRect(centerRect.right + 1, centerRect.top, width, centerRect.bottom + 1, maskPaint);
			//截取框线 覆盖
			canvas.drawRect(centerRect, borderPaint);

			super.onDraw(canvas);
		}
	}

	public Rect getCenterRect() {
		return centerRect;
	}

}
