package com.tencent.gallerymanager.ui.components.cropper.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gallerymanager.ui.components.cropper.cropwindow.edge.CropEdge;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.handler.CropHandle;
import com.tencent.gallerymanager.ui.components.cropper.util.CropHandleUtil;

/**
 * The crop window drawn over a picture: a dimmed outside, a border, optional guidelines and
 * corner marks. The window lies within the bitmap rect; its handles (corners, sides, middle) can
 * be dragged, keeping the aspect ratio when it is fixed. The window is read through
 * {@link CropEdge}.
 */
public class CropOverlayView extends View {
    public static final int GUIDELINES_OFF = 0;
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;
    /** Below this width or height the edges win over the middle when touched. */
    private static final float SMALL_WINDOW_PX = 100;
    private static final float SNAP_RADIUS_DP = 3;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    private Rect bitmapRect = new Rect();
    private int guidelines = GUIDELINES_ON_TOUCH;
    private boolean fixAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean needBackground = true;
    private boolean needModify = true;
    private boolean autoPadding = true;
    private boolean needCorners = true;
    private int cropOffsetTop = -1;
    private int cropOffsetLeft = -1;

    private CropHandle pressedHandle;
    private Pair<Float, Float> touchOffset;
    private final float handleRadius;
    private final float snapRadius;
    private final float cornerLength;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = CropHandleUtil.dpToPx(context);
        snapRadius = SNAP_RADIUS_DP * density;
        cornerLength = 15 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(0xAAFFFFFF);
        guidelinePaint.setStrokeWidth(density);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(4 * density);
        backgroundPaint.setColor(0xB0000000);
    }

    /** Whether a touch near an edge should resize rather than move (the window is small). */
    public static boolean isEdgeTouchPreferred() {
        return CropEdge.getWidth() < SMALL_WINDOW_PX || CropEdge.getHeight() < SMALL_WINDOW_PX;
    }

    /**
     * @param guidelines     {@link #GUIDELINES_OFF}, {@link #GUIDELINES_ON_TOUCH} or {@link #GUIDELINES_ON}
     * @param fixAspectRatio whether the window keeps aspectRatioX : aspectRatioY
     */
    public void setInitialAttributeValues(int guidelines, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        this.guidelines = guidelines;
        this.fixAspectRatio = fixAspectRatio;
        if (aspectRatioX > 0) {
            this.aspectRatioX = aspectRatioX;
        }
        if (aspectRatioY > 0) {
            this.aspectRatioY = aspectRatioY;
        }
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setIsNeedBackground(boolean needBackground) {
        this.needBackground = needBackground;
        invalidate();
    }

    /** false: the window cannot be dragged (a fixed frame). */
    public void setIsNeedModify(boolean needModify) {
        this.needModify = needModify;
    }

    /** true: a free window starts 10% inside the bitmap rect. */
    public void setSetAutoPadding(boolean autoPadding) {
        this.autoPadding = autoPadding;
    }

    public void setBorderPaintStrokeWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setIsNeedConers(boolean needCorners) {
        this.needCorners = needCorners;
        invalidate();
    }

    /** The window starts this far inside the bitmap rect on each side (top/bottom, left/right). */
    public void setCropOffset(int top, int left) {
        this.cropOffsetTop = top;
        this.cropOffsetLeft = left;
    }

    /** The picture's area in this view; the window is reset inside it. */
    public void setBitmapRect(Rect bitmapRect) {
        this.bitmapRect = new Rect(bitmapRect);
        initCropWindow();
        invalidate();
    }

    private float targetAspectRatio() {
        return aspectRatioX / (float) aspectRatioY;
    }

    private void initCropWindow() {
        Rect r = bitmapRect;
        if (cropOffsetTop >= 0 && cropOffsetLeft >= 0) {
            CropEdge.LEFT.setCoordinate(r.left + cropOffsetLeft);
            CropEdge.TOP.setCoordinate(r.top + cropOffsetTop);
            CropEdge.RIGHT.setCoordinate(r.right - cropOffsetLeft);
            CropEdge.BOTTOM.setCoordinate(r.bottom - cropOffsetTop);
        } else if (fixAspectRatio && r.width() > 0 && r.height() > 0) {
            float ratio = targetAspectRatio();
            float width = r.width(), height = r.height();
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
            float left = r.left + (r.width() - width) / 2;
            float top = r.top + (r.height() - height) / 2;
            CropEdge.LEFT.setCoordinate(left);
            CropEdge.TOP.setCoordinate(top);
            CropEdge.RIGHT.setCoordinate(left + width);
            CropEdge.BOTTOM.setCoordinate(top + height);
        } else {
            float insetX = autoPadding ? r.width() * 0.1f : 0;
            float insetY = autoPadding ? r.height() * 0.1f : 0;
            CropEdge.LEFT.setCoordinate(r.left + insetX);
            CropEdge.TOP.setCoordinate(r.top + insetY);
            CropEdge.RIGHT.setCoordinate(r.right - insetX);
            CropEdge.BOTTOM.setCoordinate(r.bottom - insetY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = CropEdge.LEFT.getCoordinate();
        float top = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        if (needBackground) {
            canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, top, backgroundPaint);
            canvas.drawRect(bitmapRect.left, bottom, bitmapRect.right, bitmapRect.bottom, backgroundPaint);
            canvas.drawRect(bitmapRect.left, top, left, bottom, backgroundPaint);
            canvas.drawRect(right, top, bitmapRect.right, bottom, backgroundPaint);
        }
        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && pressedHandle != null)) {
            float thirdX = (right - left) / 3, thirdY = (bottom - top) / 3;
            canvas.drawLine(left + thirdX, top, left + thirdX, bottom, guidelinePaint);
            canvas.drawLine(right - thirdX, top, right - thirdX, bottom, guidelinePaint);
            canvas.drawLine(left, top + thirdY, right, top + thirdY, guidelinePaint);
            canvas.drawLine(left, bottom - thirdY, right, bottom - thirdY, guidelinePaint);
        }
        canvas.drawRect(left, top, right, bottom, borderPaint);
        if (needCorners) {
            float c = cornerLength;
            canvas.drawLine(left, top, left + c, top, cornerPaint);
            canvas.drawLine(left, top, left, top + c, cornerPaint);
            canvas.drawLine(right, top, right - c, top, cornerPaint);
            canvas.drawLine(right, top, right, top + c, cornerPaint);
            canvas.drawLine(left, bottom, left + c, bottom, cornerPaint);
            canvas.drawLine(left, bottom, left, bottom - c, cornerPaint);
            canvas.drawLine(right, bottom, right - c, bottom, cornerPaint);
            canvas.drawLine(right, bottom, right, bottom - c, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !needModify) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float left = CropEdge.LEFT.getCoordinate(), top = CropEdge.TOP.getCoordinate();
                float right = CropEdge.RIGHT.getCoordinate(), bottom = CropEdge.BOTTOM.getCoordinate();
                pressedHandle = CropHandleUtil.getTouchedHandle(x, y, left, top, right, bottom, handleRadius);
                if (pressedHandle == null) {
                    return false;
                }
                touchOffset = CropHandleUtil.getHandleDelta(pressedHandle, x, y, left, top, right, bottom);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == null) {
                    return false;
                }
                x += touchOffset.first;
                y += touchOffset.second;
                if (fixAspectRatio) {
                    pressedHandle.updateCropWindow(x, y, targetAspectRatio(), bitmapRect, snapRadius);
                } else {
                    pressedHandle.updateCropWindow(x, y, bitmapRect, snapRadius);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedHandle != null) {
                    pressedHandle = null;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    invalidate();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
