/*
 * Draws a horizontal rounded progress bar. It paints a full-width rounded background, then a
 * rounded bar over it whose width is the progress percentage of the view width, filled with a
 * left-to-right gradient from the start colour to the end colour.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;

/**
 * 渐变色进度条
 */
public class GradientProgressBar extends View {

    /**
     * Percent from 0 to 100; setProgress clamps input into this range.
     */
    private int progress = 0;
    /**
     * Colours are resolved when the view is created; the setters replace them without
     * invalidating, so a new colour shows on the next redraw.
     */
    private int startColor = GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_start);
    private int endColor = GalleryActionUtils.getColorCompat(R.color.moment_blue_gradient_end);
    private int bgBarColor = GalleryActionUtils.getColorCompat(R.color.gradient_progress_bar_bg_color);

    public GradientProgressBar(Context context) {
        super(context);
    }

    public GradientProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = new Paint();
        // 设置抗锯齿模式
        paint.setAntiAlias(true);
        // 背景框和进度条的大小
        int wBg = getWidth();
        int hBg = getHeight();

        float ocX = GalleryActionUtils.dpToPxNoActivity(50.0F);
        float ocY = GalleryActionUtils.dpToPxNoActivity(50.0F);

        paint.setColor(bgBarColor);
        canvas.drawRoundRect(new RectF(0, 0, wBg, hBg), ocX, ocY, paint);

        // The gradient spans the whole view width, not just the filled part, so at 40 percent only
        // the first 40 percent of the colour range is visible.
        LinearGradient linearGradient = new LinearGradient(0, 0, wBg, 0,
                startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);

        // Example: width 300 and progress 40 give a filled width of 120 px.
        float progress = (float) wBg * this.progress / 100f;
        canvas.drawRoundRect(new RectF(0, 0, progress, hBg), ocX, ocY, paint);

    }

    public int getProgress() {
        return progress;
    }

    public void setBgBarColor(int bgBarColor) {
        this.bgBarColor = bgBarColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, not rejected: 150 becomes 100 and -5 becomes 0. The view
        // is invalidated in every case.
        if (progress >= 0 && progress <= 100) {
            this.progress = progress;
        } else if (progress < 0) {
            this.progress = 0;
        } else if (progress > 100) {
            this.progress = 100;
        }
        invalidate();
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }
}
