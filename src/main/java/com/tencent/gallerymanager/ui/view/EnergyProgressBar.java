/*
 * Draws a horizontal bar in three layers: a background over the whole view, a fill covering
 * progress/maxProgress of the width, and a gradient strip sweeping from the left edge to the end
 * of the fill. The view is its own Runnable. start posts it; each run moves the strip by stepSize,
 * invalidates and reposts after frameDelay. stop, or the screen turning off, ends the loop. Colors
 * and sizes are read from styled attributes before the paints are built.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gallerymanager.StyleableAttrs;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class EnergyProgressBar extends View implements Runnable {

    private int leftColor;
    private int rightColor;
    private float gradientWidth;
    private int stepSize;//渐变步长，值越大移动越快
    private int progressColor;
    private int bgColor;

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint gradientPaint;

    private int progress = 0;
    /**
     * Right edge of the gradient strip in pixels from the view's left edge.
     */
    private int offset = 0;
    private int maxProgress = 0;

    private float viewWidth, viewHeight;
    private float rectLeft, rectTop, rectRight, rectBottom;

    /**
     * Starts true, so nothing animates until start is called.
     */
    private boolean paused = true;
    private long frameDelay = 50L;
    /**
     * Cleared when the screen goes off; run then returns without reposting.
     */
    private boolean visible = true;

    public EnergyProgressBar(Context context) {
        this(context, null);
    }

    public EnergyProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnergyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setColor(rightColor);
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setAntiAlias(true);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.EnergyProgressBar, defStyle, 0);
        try {
            bgColor = a.getColor(0, 0xFFFFFFFF);       //进度条背景色
            progressColor = a.getColor(4, 0xFF3A96FF);       //进度条前景色
            leftColor = a.getColor(1, 0x00000000);       //渐变条左色彩
            rightColor = a.getColor(2, 0xFF0BC7FF);       //渐变条右色彩
            gradientWidth = a.getDimension(3, 100f);   //渐变条宽度
            frameDelay = a.getInt(5, 50);           //绘制间隔
            stepSize = GalleryActionUtils.dpToPxNoActivity(5);                                       //每次绘制的刷新偏移量
        } finally {
            a.recycle();
        }
    }

    /**
     * EXACTLY takes the given size. Otherwise it uses the suggested minimum width or height plus padding,
     * capped by the size under AT_MOST. Width and height both go through this path.
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int result = 0;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight()) + padding;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }

        return result;
    }

    /**
     * Turning the screen back on restarts the loop only if start was called and stop was not
     * called since.
     */
    private void setActive(boolean active) {
        if (active) {
            visible = true;
            if (!paused)
                post(this);
        } else {
            visible = false;
        }
    }

    /**
     * Only stores the values; they show on the next redraw, such as the next frame of a running
     * loop.
     */
    public synchronized void setProgress(int progress, int max) {
        this.progress = progress;
        this.maxProgress = max;
    }

    /**
     * Does nothing while running. Removing pending callbacks before posting keeps a single run
     * queued.
     */
    public void start() {
        if (this.paused) {
            this.paused = false;
            removeCallbacks(this);
            post(this);
        }
    }

    public void stop() {
        this.paused = true;
        removeCallbacks(this);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layers paint over each other in order. A 300px-wide view at progress 40 of 100 fills up
        // to 300 * 40 / 100 = 120px.
        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, bgPaint);
        canvas.drawRect(rectLeft, rectTop, rectRight * progress / maxProgress, rectBottom, progressPaint);

        // The shader is rebuilt each frame because the strip moves. With the default transparent
        // left color, the strip fades in over gradientWidth pixels.
        LinearGradient lg = new LinearGradient(offset - gradientWidth, 0, offset, 0, leftColor, rightColor, Shader.TileMode.CLAMP);  //渐变效果
        gradientPaint.setShader(lg);
        canvas.drawRect(offset - gradientWidth, rectTop, offset, rectBottom, gradientPaint);       //绘制渐变实体
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //初始化参数
        int width = measureDimension(widthMeasureSpec, true);
        int height = measureDimension(heightMeasureSpec, false);

        setMeasuredDimension(width, height);

        // The rectangle covers the full measured size from (0,0); padding only affects the
        // measured size.
        rectLeft = 0;
        rectTop = 0;
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        rectRight = rectLeft + viewWidth;
        rectBottom = rectTop + viewHeight;
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        setActive(screenState == View.SCREEN_STATE_ON);
    }

    @Override
    public void run() {
        if (!visible) {
            return;
        }

        if (paused)
            return;


        offset += stepSize;
        // Wraps the strip once it passes the fill's end. With a 15px step and a fill ending at
        // 120px, offset goes 15, 30, ..., 120, then 135 resets it to 0.
        if (offset > (progress * rectRight) / maxProgress) {
            offset = 0;
        }

        invalidate();
        postDelayed(this, frameDelay);
    }

    /**
     * onDraw builds a new shader from leftColor each frame, so the next draw uses it.
     */
    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
        gradientPaint.setColor(rightColor);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
        gradientPaint.setColor(rightColor);
    }
}
