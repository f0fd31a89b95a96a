package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: three dots (green, yellow, red) of which one at a time is lit, moving on
 * every {@link #STEP_MS} ms while the view is shown.
 */
public class TrafficLightLoading extends View {
    private static final long STEP_MS = 300;
    private static final int[] COLORS = {Color.parseColor("#4CAF50"), Color.parseColor("#FFC107"),
            Color.parseColor("#F44336")};
    private static final int DIMMED_ALPHA = 70;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int litIndex = 0;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            litIndex = (litIndex + 1) % COLORS.length;
            invalidate();
            if (isRunning()) {
                postDelayed(this, STEP_MS);
            }
        }
    };

    public TrafficLightLoading(Context context) {
        super(context);
    }

    public TrafficLightLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrafficLightLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isRunning() {
        return isAttachedToWindow() && getVisibility() == VISIBLE;
    }

    private void restart() {
        removeCallbacks(step);
        if (isRunning()) {
            postDelayed(step, STEP_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restart();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int height = (int) (12 * density) + getPaddingTop() + getPaddingBottom();
        int width = (int) (12 * density * COLORS.length * 2) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = w / (float) COLORS.length;
        float radius = Math.min(cell, h) / 2f * 0.8f;
        float cy = getPaddingTop() + h / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            paint.setAlpha(i == litIndex ? 255 : DIMMED_ALPHA);
            canvas.drawCircle(getPaddingLeft() + cell * (i + 0.5f), cy, radius, paint);
        }
    }
}
