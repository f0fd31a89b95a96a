/*
 * Base FrameLayout for an editing panel that draws a source bitmap and reacts to touches.
 * Subclasses supply the bitmap, its matrices, refresh and the touch handlers. This class fits the
 * bitmap into panelRect, runs refresh on the first layout or when needsRedraw is set, and routes
 * masked touch actions to the handlers once touchEnabled is true. fitBitmap leaves its scale,
 * scaled size and offset in protected fields for subclasses to read.
 */
package com.tencent.gallerymanager.business.phototemplate.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.gallerymanager.business.phototemplate.view.CallbackItem;

/**
 * 绘图基类
 */

public abstract class AbsDrawPanelView extends FrameLayout implements PanelEvents {
    private static final String TAG = AbsDrawPanelView.class.getSimpleName();
    protected int maxSize = 1000;
    protected int defaultSize = 750;
    /**
     * Area that fitBitmap scales and centers the bitmap into.
     */
    protected Rect panelRect = new Rect();
    /**
     * Uniform scale chosen by the last fitBitmap call; both fields get the same value.
     */
    protected float scaleX = 1, scaleY = 1;
    protected float minZoom = 1;
    /**
     * View coordinates of the scaled bitmap's top-left corner after fitBitmap.
     */
    protected float offsetX = 0, offsetY = 0;
    protected int bitmapWidth = 0, bitmapHeight = 0;
    protected float lastX = 0, lastY = 0;
    protected float pivotX;
    protected float pivotY;
    protected float pivotRotation;
    /**
     * When true, the next onLayout calls refresh; onLayout clears it on every pass.
     */
    protected boolean needsRedraw;
    protected float viewScale;

    protected float viewAspect;// 视图的宽高比
    protected SelectableItem itemListener;
    protected int viewWidth;
    protected int viewHeight;
    protected CallbackItem panelCallback;

    /**
     * Until set, touches fall through to FrameLayout's default handling; volatile, so a write from
     * another thread is seen by the UI thread.
     */
    protected volatile boolean touchEnabled = false;

    protected abstract boolean onPointerUp(MotionEvent event);

    protected abstract boolean onPointerDown(MotionEvent event);

    protected abstract boolean onTouchUp(MotionEvent event);

    protected abstract boolean onTouchMove(MotionEvent event);

    protected abstract boolean onTouchDown(MotionEvent event);

    private int layoutCount;


    public AbsDrawPanelView(@NonNull Context context) {
        this(context, null);
    }

    public AbsDrawPanelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsDrawPanelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new PointF(-1.0F, -1.0F);
        pivotX = 0;
        pivotY = 0;
        pivotRotation = 0;
        needsRedraw = false;
        layoutCount = 0;

        // ViewGroups skip onDraw by default; this turns drawing on.
        enableDraw();
    }

    protected abstract void refresh();

    protected void enableDraw() {
        setWillNotDraw(false);
    }

    /**
     * Resets the source matrix and fits the bitmap again; does nothing without a bitmap or a
     * matrix.
     */
    protected void fitBitmap() {
        Bitmap bitmap = getSrcBitmap();
        if (bitmap == null) {
            return;
        }
        if (getSrcMatrix() == null) {
            return;
        }

        getSrcMatrix().reset();
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        float scale = 0;
        float viewRatio = viewAspect;
        float bitmapRatio = imageHeight * 1.F / (imageWidth * 1.F);
        // Uses the width ratio when the bitmap's height-to-width ratio exceeds viewAspect,
        // otherwise the height ratio. Example: panel 1000 by 500, image 400 by 200 (ratio 0.5),
        // viewAspect 0.5: the ratios are equal, so scale = 500 / 200 = 2.5 and the image becomes
        // 1000 by 500.
        if (bitmapRatio > viewRatio) {
            scale = panelRect.width() / (imageWidth * 1.F);
        } else {
            scale = panelRect.height() / (imageHeight * 1.F);
        }

        getSrcMatrix().postScale(scale, scale);
        scaleX = scale;
        scaleY = scale;

        bitmapWidth = (int) (imageWidth * scale);
        bitmapHeight = (int) (imageHeight * scale);

        // Centers the scaled image in panelRect; in the example both gaps are zero, so the offsets
        // equal panelRect.left and panelRect.top. A scaled side larger than the panel gives a
        // negative gap and overflows equally on both sides.
        float moveX = panelRect.left + (panelRect.width() - bitmapWidth) / 2f;
        float moveY = panelRect.top + (panelRect.height() - bitmapHeight) / 2f;
        getSrcMatrix().postTranslate(moveX, moveY);


        offsetX = moveX;
        offsetY = moveY;

    }

    public abstract Matrix getTemplateMatrix();

    public abstract Matrix getSrcMatrix();

    protected abstract Bitmap getSrcBitmap();

    protected abstract String getSrcBitmapPath();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // refresh runs on the very first layout and afterwards only when needsRedraw was set;
        // other layouts skip it.
        if (layoutCount == 0 || needsRedraw) {
            refresh();
        }
        needsRedraw = false;
        String msg = "onLayout count = " + layoutCount++;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        String msg = "action = " + MotionEvent.actionToString(action);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Moves outside 0..viewWidth by 0..viewHeight are not passed to onTouchMove and go
                // to the default handling instead.
                if (event.getX() < 0 || event.getX() > viewWidth || event.getY() < 0 || event.getY() > viewHeight) {
                    return super.onTouchEvent(event);
                }
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }
        // Every event is consumed while touch is enabled, including actions such as ACTION_CANCEL
        // that no handler receives.
        return true;
    }

    public abstract float getScaleRatio();
}
