/*
 * Base for face-swap animation paths: it fixes the pick type to region and the path type to
 * ch_doge, stores the style id, and keeps a shared paint, a transform matrix and a frame counter.
 * Callers set the source bitmap and timing, then step through frames with nextFrame(), which wraps
 * back to frame 0. The touch callbacks all return false and setColor ignores its argument, so the
 * path does not react to input or color changes.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;

public abstract class BaseDogePath extends BaseEmuPath {

    protected Paint paint;
    protected Bitmap sourceBitmap;
    public float scale;      //缩放系数 视图区域宽度 / 源图宽度
    private Matrix matrix; //绘制变形系数
    private long totalTime;//总耗时
    private int currentFrame;//当前帧
    private int totalFrames;//总帧数


    public BaseDogePath(Context context, ViewGroup groupRoot, DogeStyleID dogeStyleID, PathCallListener l) {
        super(context, groupRoot, EmuPickType.region, EmuPathType.ch_doge, l);

        styleId = dogeStyleID.toInt();
        matrix = new Matrix();

        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setDither(true);
    }

    //绘制画笔
    @Override
    protected Paint getPaint() {
        return paint;
    }

    public void setSourceBitmap(Bitmap bm) {
        this.sourceBitmap = bm;
        // The view rect must already have its width and bm must be non-null; e.g. a
        // 1080-pixel-wide view over a 540-pixel bitmap gives scale 2.0.
        this.scale = (float) getViewRect().width() / sourceBitmap.getWidth();
    }

    public void setTiming(long total, int current, int frames) {
        totalTime = total;
        currentFrame = current;
        totalFrames = frames;
    }

    /**
     * Returns the live matrix, so changes a caller makes stay in effect for later use of this
     * path.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public float getScale() {
        return scale;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public int getTotalFrames() {
        return totalFrames;
    }

    /**
     * Frames run from 0 to totalFrames - 1: with 3 frames the counter goes 0→1→2, and the step to
     * 3 resets it to 0. A counter already at or past totalFrames, as with 0 frames, also resets.
     */
    public void nextFrame() {
        if (currentFrame < totalFrames) {
            ++currentFrame;
            if (currentFrame == totalFrames) {
                resetFrame();//当最后一帧的，回到第一帧
            }
        } else {
            resetFrame();
        }
    }

    public void resetFrame() {
        currentFrame = 0;
    }

    @Override
    public void setColor(int color) {

    }

    @Override
    public boolean onTouchDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchMove(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        return false;
    }

    @Override
    protected boolean onTouchStart(MotionEvent event) {
        return false;
    }

    @Override
    protected boolean onTouchCancel(MotionEvent event) {
        return false;
    }

    @Override
    protected boolean onTouchEnd(MotionEvent event) {
        return false;
    }

    public abstract int getPathId();

    public enum DogeStyleID {

        DOGE_STYLE_SHAKE_ROUND(0), // 0左右上下转表达
        DOGE_STYLE_SHAKE_UP_DOWN(1), // 1上下摇表达
        DOGE_STYLE_SHAKE_LEFT_RIGHT(2), // 2左右摇表达
        DOGE_STYLE_SPIN(3),// 3漩涡表达
        DOGE_STYLE_SHADOW_AVATAR(4), // 4影子表达
        DOGE_STYLE_ZOOM(5),// 5缩放表达
        DOGE_STYLE_MID_FLIP(6), //6中间翻转表达
        DOGE_STYLE_DASH(7); //7火花

        int value = 0;

        DogeStyleID(int value) {
            this.value = value;
        }

        /**
         * Returns null when no style carries the given value.
         */
        public static DogeStyleID fromInt(int i) {
            for (DogeStyleID Dogetype : DogeStyleID.values()) {
                if (i == Dogetype.toInt()) {
                    return Dogetype;
                }
            }
            return null;
        }

        public int toInt() {
            return value;
        }
    }
}
