/*
 * Base for animated ch_doge sticker paths that ignore touch input and hold frame-animation state:
 * a start time, a current frame and a frame count set by setupAnimation and stepped by nextFrame.
 * Subclasses give the duration and the rendered image, and setBitmap keeps that image's scale
 * relative to the host image bounds in bitmapScale. Its region bounds mode makes hitTest check the
 * filled area of the path.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;

public abstract class DogeDrawPath extends DrawPath {

    private long startTime ;
    private int frameIndex;
    private int frameCount;
    protected Paint paint;
    protected Bitmap image;
    private Matrix matrix;

    public float bitmapScale;

    public DogeDrawPath(Context context, ViewGroup parent, DogeStyle style, DrawHost listener) {
        // Region mode makes hitTest test containment in the filled path.
        super(context, parent, RegionMode.region, ShapeType.ch_doge, listener);
        this.style = style.toInt();
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    public boolean onTouchDown(MotionEvent ev) {
        // All touch handlers return false, so AbsDrawPathView reports onFinish rather than
        // onPathFinished for this path on ACTION_UP.
        return false;
    }

    @Override
    public boolean onTouchMove(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent ev) {
        return false;
    }

    @Override
    public void setSize(int size) {

    }

    public abstract int getDuration();

    public float getBitmapScale()
    {
        return bitmapScale;
    }


    public int getFrameCount() {
        return frameCount;
    }

    public int getFrameIndex()
    {
        return frameIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    protected Paint getPaint() {
        return paint;
    }

    public Matrix getMatrix()
    {
        return matrix;
    }

    public void nextFrame()
    {
        // Wraps to 0 after the last frame: with a count of 3 the index runs 0, 1, 2, 0; with a
        // count of 0 it stays 0.
        if (frameIndex < frameCount) {
            frameIndex++;
            if (frameIndex == frameCount)
                frameIndex = 0;
        } else
            frameIndex = 0;
    }

    public void resetFrame()
    {
        frameIndex = 0;
    }

    public void setupAnimation(long startTime, int frameIndex, int frameCount) {
        this.startTime = startTime;
        this.frameIndex = frameIndex;
        this.frameCount = frameCount;
    }

    public void setBitmap(Bitmap bitmap)
    {
        image = bitmap;

        // 渲染缩放倍数
        this.bitmapScale = (float) getImageBounds().width() / image.getWidth();
    }

    public static enum DogeStyle {

        // 圆形抖动
        DOGE_STYLE_SHAKE_ROUND(0),

        // 上下抖动
        DOGE_STYLE_SHAKE_UP_DOWN(1),

        //左右抖动
        DOGE_STYLE_SHAKE_LEFT_RIGHT(2),

        //自旋
        DOGE_STYLE_SPIN(3),

        //阴影头转身
        DOGE_STYLE_SHADOW_AVATAR(4),

        //逐渐放大
        DOGE_STYLE_ZOOM(5),

        //中间翻转
        DOGE_STYLE_MID_FLIP(6),

        //穿梭
        DOGE_STYLE_DASH(7);

        int value = 0;

        DogeStyle(int i) {
            value = i;
        }

        /**
         * Returns null for an unknown value.
         */
        static public DogeStyle fromInt(int value) {
            DogeStyle[] allStyles = DogeStyle.values();
            for (DogeStyle style : allStyles) {
                if (value == style.toInt()) {
                    return style;
                }
            }
            return null;
        }

        public int toInt() {
            return value;
        }
    }
}
