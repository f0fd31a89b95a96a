/*
 * Draws a loading spinner: a static logo bitmap with a second bitmap rotated on top of it, and the
 * view sized exactly to the logo. setLoadingViewByType loads the bitmap pair for one of three
 * types, and startRotationAnimation sets the rotating flag. While that flag is set, each onDraw
 * advances the angle by 10 degrees and schedules the next frame, so the animation is driven only
 * by repeated redraws. Stopping the animation or detaching the view recycles both bitmaps, and a
 * later onDraw while rotating reloads them from the stored type.
 */
package com.tencent.qqpimsecure.uilib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import com.tencent.qqpimsecure.res.DrawableRes;
import com.tencent.qqpimsecure.uilib.frame.ResourceHelper;

/**
 * 通用等待动画
 */
public class QLoadingView extends View {
    /**
     * 动画类型
     */
    private int loadingType;

    /**
     * loading动画中除去loading的图片
     */
    private Bitmap logoBitmap;

    /**
     * loading的图片
     */
    private Bitmap loadingBitmap;

    public static final String ATTRBUTE_TYPE_KEY = "loadingtype";

    /**
     * Type values accepted by setLoadingViewByType and the loadingtype attribute; any other value
     * loads no bitmaps.
     */
    public static final int TYPE_NOMAL = 1;

    public static final int TYPE_MINI = 2;

    public static final int TYPE_MINI_WHITE = 3;

    /**
     * 旋转角度
     */
    private int rotationAngle;

    /**
     * 每次旋转的角度
     */
    private final int rotationStep = 10;

    /**
     * 正在旋转动画
     */
    private boolean rotating;

    /**
     * 宽
     */
    private int measuredWidth;

    /**
     * 高
     */
    private int measuredHeight;

    /**
     * 矩阵
     */
    private Matrix mMatrix = new Matrix();

    /**
     * 是否顺时针
     */
    private boolean clockwise = true;

    public QLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The loadingtype attribute is read from the com.tencent.qqpimsecure namespace and
        // defaults to TYPE_NOMAL; attrs must be non-null here.
        setLoadingViewByType(attrs.getAttributeIntValue("com.tencent.qqpimsecure",
                ATTRBUTE_TYPE_KEY, TYPE_NOMAL));
    }

    public QLoadingView(Context context, int loadingType) {
        super(context);
        setLoadingViewByType(loadingType);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are overridden, so the view is always exactly as large as the logo
        // bitmap; logoBitmap must therefore already be loaded.
        measuredWidth = logoBitmap.getWidth();
        measuredHeight = logoBitmap.getHeight();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recycled bitmaps are reloaded only while rotating; otherwise the check below skips
        // drawing entirely.
        if (logoBitmap.isRecycled() || loadingBitmap.isRecycled()) {
            // 如果两张图片有一张已经回收那么重新加载图片
            if (rotating) {
                setLoadingViewByType(loadingType);
            }
        }
        if (!logoBitmap.isRecycled() && !loadingBitmap.isRecycled()) {
            // The pivot is the centre of the spinner bitmap, so a 48x48 spinner turns about (24,
            // 24) while drawn at the view's top-left corner.
            mMatrix.setRotate(rotationAngle, loadingBitmap.getWidth() / 2, loadingBitmap.getHeight() / 2);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            // 绘出logo图片
            canvas.drawBitmap(logoBitmap, 0, 0, null);
            // 绘出旋转动画
            canvas.drawBitmap(loadingBitmap, mMatrix, null);
            if (rotating) {
// 每次重置角度的范围0--360 此函数执行的时候改变旋转动画的角度
                rotationAngle = rotationAngle + rotationStep > 360 ? 0 : rotationAngle + rotationStep;
                rotationAngle = clockwise ? rotationAngle : -rotationAngle;
                // postInvalidate queues another onDraw, which repeats this step; the loop ends
                // only when rotating is cleared.
                postInvalidate();
            }

        }
    }

    /**
     * 开始动画
     */
    public void startRotationAnimation() {
        rotating = true;
        // Triggers the first frame; if stopRotationAnimation already recycled the bitmaps, that
        // frame reloads them because rotating is now true.
        invalidate();
    }

    /**
     * 结束动画
     */
    public void stopRotationAnimation() {
        // Clearing rotating first stops onDraw from posting more frames and from reloading the
        // bitmaps that are recycled next.
        rotating = false;
        if (!logoBitmap.isRecycled()) {
            logoBitmap.recycle();
        }
        if (!loadingBitmap.isRecycled()) {
            loadingBitmap.recycle();
        }
        System.gc();
    }

    /**
     * Stops the animation and releases the bitmaps before passing detachment to the framework;
     * onDetachedFromWindow delegates here, so the superclass method is still called once.
     */
    protected void onDeAttachedToWindow() {
        stopRotationAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        onDeAttachedToWindow();
    }

    /**
     * 设置动画类型
     */
    public void setLoadingViewByType(int type) {
        // The type is stored so onDraw can reload the same pair after recycling; an unknown type
        // keeps the previous bitmaps.
        loadingType = type;
        switch (type) {
            // 大图
            case TYPE_NOMAL:
                logoBitmap = ((BitmapDrawable) ResourceHelper.getDrawable(getContext(),
                        DrawableRes.content_loading_logo_big)).getBitmap();
                loadingBitmap = ((BitmapDrawable) ResourceHelper.getDrawable(getContext(),
                        DrawableRes.content_loading_big)).getBitmap();
                break;
            // 小图
            case TYPE_MINI:
                logoBitmap = ((BitmapDrawable) ResourceHelper.getDrawable(getContext(),
                        DrawableRes.content_loading_logo_small)).getBitmap();
                loadingBitmap = ((BitmapDrawable) ResourceHelper.getDrawable(getContext(),
                        DrawableRes.content_loading_small)).getBitmap();
                break;
            // 小图白色
            case TYPE_MINI_WHITE:
                logoBitmap = ((BitmapDrawable) ResourceHelper.getDrawable(getContext(),
                        DrawableRes.content_loading_logo_small_white)).getBitmap();
                loadingBitmap = ((BitmapDrawable) ResourceHelper.getDrawable(getContext(),
                        DrawableRes.content_loading_small_white)).getBitmap();
                break;
        }
        invalidate();
    }

}
