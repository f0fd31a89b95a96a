/*
 * Draws a ProgressBar as a stroked arc: a gradient-colored part proportional to progress, then the
 * rest of the sweep in a background color. The constructor reads border width, radius, sweep,
 * start angle and colors from styled attributes, with defaults. onMeasure sizes the view from
 * radius and border, onSizeChanged builds the arc bounds that onDraw draws into, and onDraw reuses
 * one Paint, switching its shader and color between the two arcs.
 */
package com.raltara.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.raltara.ui.api.RProxy;

public class ArcProgressBar extends ProgressBar {
	/**
	 * Field initializers run after the super constructor returns, so getResources is already
	 * usable here.
	 */
	private final int defaultBorderWidth = dpToPx(3);
	private final int defaultRadius = dpToPx(160);
	private float startAngle, arcDegree, radius;
	private int borderWidth;
	private Paint paint;
	private RectF arcBounds;
	private int startColor, endColor, backgroundColor;

	public ArcProgressBar(Context context) {
		this(context, null);
	}

	public ArcProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, RProxy.styleable.pelmelix_wifi_ArcProgress);
		borderWidth = typedArray.getDimensionPixelOffset(RProxy.styleable.pelmelix_wifi_ArcProgress_arcBorderWidth, defaultBorderWidth);
		radius = typedArray.getDimensionPixelOffset(RProxy.styleable.pelmelix_wifi_ArcProgress_arcRadius, defaultRadius);
		// Angles are in degrees, clockwise from three o'clock as Canvas.drawArc measures them; the
		// defaults start lower-left at 135 and sweep 270 to end at 45, lower-right.
		arcDegree = typedArray.getFloat(RProxy.styleable.pelmelix_wifi_ArcProgress_arcDegree, 270f);
		startAngle = typedArray.getFloat(RProxy.styleable.pelmelix_wifi_ArcProgress_arcStartAngle, 135f);
		startColor = typedArray.getColor(RProxy.styleable.pelmelix_wifi_ArcProgress_arcStartColor, Color.BLUE);
		endColor = typedArray.getColor(RProxy.styleable.pelmelix_wifi_ArcProgress_arcEndColor, Color.BLUE);
		backgroundColor = typedArray.getColor(RProxy.styleable.pelmelix_wifi_ArcProgress_arcBackgroundColor, Color.GRAY);
		typedArray.recycle();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(backgroundColor);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With the defaults of 160dp radius and 3dp border, a non-exact dimension becomes 326dp.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Unless the parent fixes a dimension, size to the arc's diameter plus its border.
		super.onMeasure(widthMode != MeasureSpec.EXACTLY ? MeasureSpec.makeMeasureSpec((int) (radius * 2 + borderWidth * 2), MeasureSpec.EXACTLY) : widthMeasureSpec,
				heightMode != MeasureSpec.EXACTLY ? MeasureSpec.makeMeasureSpec((int) (radius * 2 + borderWidth * 2), MeasureSpec.EXACTLY) : heightMeasureSpec);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		int cx = canvas.getWidth() / 2;
		int cy = canvas.getHeight() / 2;
		int[] colors = {startColor, endColor};
		// The gradient runs from startColor at 0 to endColor at arcDegree/360 of a full turn, 0.75
		// for a 270-degree sweep.
		float[] positions = {0, 1.0f * arcDegree / 360};
		SweepGradient sweepGradient = new SweepGradient(cx, cy, colors, positions);
		Matrix matrix = new Matrix();
		// SweepGradient begins at zero degrees, so rotating by startAngle lines its first color up
		// with the arc's start.
		matrix.setRotate(startAngle, cx, cy);
		sweepGradient.setLocalMatrix(matrix);
		paint.setShader(sweepGradient);
		// Progress 50 of max 100 on a 270-degree arc gives a 135-degree filled sweep.
		float progress = (1.0f * getProgress() / (1.0f * this.getMax())) * arcDegree;
		canvas.drawArc(arcBounds, startAngle, progress, false, paint);
		// The shader is cleared, or it would override the background color on the remaining arc.
		paint.setShader(null);
		paint.setColor(backgroundColor);
		// With that example, the background arc starts at 270 and covers the other 135 degrees.
		canvas.drawArc(arcBounds, startAngle + progress, arcDegree - progress, false, paint);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float realDegree = 2 * radius + borderWidth;
		// The bounds are a square of side 2*radius inset by borderWidth; radius 480 and border 9
		// give 9 to 969.
		arcBounds = new RectF(borderWidth, borderWidth, realDegree, realDegree);
	}

	protected int dpToPx(int dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
	}
}
