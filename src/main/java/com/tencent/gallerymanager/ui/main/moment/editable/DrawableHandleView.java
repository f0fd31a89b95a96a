/*
 * Interactive edit frame over one rectangle. It outlines and tints the rectangle, centres a delete
 * button on its top-left corner and a scale button on its bottom-right corner, and stretches an
 * optional cover image across it. setRectF supplies the rectangle and triggers layout and redraw.
 * Touches that start on the scale handle become scale factors, and touches inside the rectangle
 * become drag offsets. OnHandleViewEventListener must accept each one before the rectangle moves
 * and the refresh listener fires. A short tap becomes onClick.
 */
package com.tencent.gallerymanager.ui.main.moment.editable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class DrawableHandleView extends ViewGroup {

    private Context context;
    /**
     * Minimum distance in pixels from the last accepted point before a move counts.
     */
    private int touchSlop;

    private ImageView deleteButton;
    private ImageView scaleButton;

    private GlideImageLoader imageLoader; // 加载封面图片
    private ImageView coverImage;
    private String coverImageUrl; // 封面图片地址
    private boolean coverTinted = false; // true 时给封面加白色滤镜

    private RectF bounds; // 当前编辑区域的边界

    private boolean isDragging;
    private boolean isScaling;

    /**
     * Reference point for move deltas. It is set on ACTION_DOWN and afterwards only when a move
     * passes the slop, so every accepted step is at least touchSlop long.
     */
    private float lastX;
    private float lastY;
    private float handleX; // 操作按钮左上角X坐标
    private float handleY; // 操作按钮左上角Y坐标
    private int handleWidth;
    private int handleHeight;

    /**
     * Uptime of the last accepted ACTION_DOWN. It stays 0 until the first one, which keeps
     * ACTION_UP from reporting a click.
     */
    private long pressTime;

    private OnHandleViewEventListener handleEventListener;
    private OnDrawableEditListener editListener;
    private MomentVideoPlayer.RefreshListener refreshListener;


    public DrawableHandleView(Context context) {
        super(context);

        this.context = context;
        initChildViews();
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        // ViewGroup skips its own onDraw by default, so without this call the frame would not be
        // painted.
        setWillNotDraw(false);
    }

    private void initChildViews() {

        bounds = new RectF();

        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.mipmap.moment_edit_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onDelete();
                }
            }
        });

        // The scale button has no click listener, so it does not consume touches. They reach
        // onTouchEvent, which hit-tests the handle area instead, while the clickable delete button
        // handles its own taps.
        scaleButton = new ImageView(context);
        scaleButton.setImageResource(R.mipmap.moment_edit_scale);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(deleteButton, params);
        addView(scaleButton, params);

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added at index 0, so it is drawn beneath the buttons where they overlap. onDraw output
        // lies beneath all children.
        addView(coverImage, 0);

        imageLoader = new GlideImageLoader<>(context);
    }

    /**
     * Inclusive test against the scale button's rectangle from the last layout; before the first
     * layout all four values are 0.
     */
    private boolean isTouchOnHandle(float x, float y) {
        if (handleX <= x && handleX + handleWidth >= x && handleY <= y && handleY + handleHeight >= y) {
            return true;
        }
        return false;
    }

    /**
     * Only stores the values; they take effect at the next onLayout, for example after setRectF.
     */
    public void setCoverImage(String url, boolean tinteColor) {
        coverImageUrl = url;
        coverTinted = tinteColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bounds == null || bounds.isEmpty()) {
            return;
        }

        // A new Paint is built on every draw: first a 3px blue outline, then a translucent fill of
        // the same rectangle painted over it.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(GalleryActionUtils.getColorCompat(R.color.moment_blue));
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);

        float left = bounds.left;
        float right = bounds.right;
        float top = bounds.top;
        float bottom = bounds.bottom;

        Path pathHollow = new Path();
        pathHollow.moveTo(left, top);
        pathHollow.lineTo(right, top);
        pathHollow.lineTo(right, bottom);
        pathHollow.lineTo(left, bottom);
        pathHollow.lineTo(left, top);
        canvas.drawPath(pathHollow, paint);

        if (bounds == null || bounds.isEmpty()) {
            return;
        }

        paint.setColor(GalleryActionUtils.getColorCompat(R.color.moment_blue_transparent));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds, paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int deleteWidth = deleteButton.getMeasuredWidth();
        int deleteHeight = deleteButton.getMeasuredHeight();
        // Half sizes use integer division before the float subtraction. With bounds.left 100.4 and
        // a 45px wide button, 45/2 is 22, so the button starts at round(78.4) = 78.
        int deleteX = Math.round(bounds.left - deleteWidth / 2);
        int deleteY = Math.round(bounds.top - deleteHeight / 2);
        deleteButton.layout(deleteX, deleteY, deleteX + deleteWidth, deleteY + deleteHeight);

        handleWidth = scaleButton.getMeasuredWidth();
        handleHeight = scaleButton.getMeasuredHeight();
        // These locals shadow the fields; copying them back below keeps isTouchOnHandle in step
        // with where the button is drawn.
        int handleX = Math.round(bounds.right - handleWidth / 2);
        int handleY = Math.round(bounds.bottom - handleHeight / 2);
        scaleButton.layout(handleX, handleY, handleX + handleWidth, handleY + handleHeight);
        this.handleX = handleX;
        this.handleY = handleY;

        // The cover is cut to int bounds. Tint and image are reapplied on every layout pass, which
        // calls the loader with the url each time.
        coverImage.layout((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        if (coverTinted) {
            coverImage.setColorFilter(GalleryActionUtils.getColorCompat(R.color.standard_white));
        } else {
            coverImage.clearColorFilter();
        }
        if (!TextUtils.isEmpty(coverImageUrl)) {
            imageLoader.displayUrlPriority(coverImage, coverImageUrl);
        } else {
            coverImage.setImageDrawable(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the two buttons are measured; the cover image gets its size solely from the layout
        // call.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChild(deleteButton, widthMeasureSpec, heightMeasureSpec);
        measureChild(scaleButton, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when the press is outside both the handle and the rectangle
                // means Android sends no further events of that gesture to this view.
                if (isTouchOnHandle(x, y) || bounds.contains(x, y)) {
                    lastX = x;
                    lastY = y;
                    pressTime = SystemClock.uptimeMillis();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - lastX;
                float deltaY = y - lastY;
                if (Math.sqrt(deltaX * deltaX + deltaY * deltaY) < touchSlop) {
                    break;
                }
                // The handle is checked before bounds because it overlaps the bottom-right corner.
                // Once scaling starts it stays on until ACTION_UP or ACTION_CANCEL, even if the
                // finger leaves the handle.
                if (isScaling || isTouchOnHandle(lastX, lastY)) {
                    // Both flags are set before the listener is asked, so a refused scale or drag
                    // still suppresses the click on ACTION_UP.
                    isScaling = true;

                    lastX = x;
                    lastY = y;

                    // Scale is the ratio of the diagonals before and after moving the bottom-right
                    // corner by the delta. A 100x100 rectangle (diagonal 141.42) moved by (30, 40)
                    // becomes 130x140 (diagonal 191.05), so scale is about 1.351. The accepted
                    // rectangle keeps its top-left corner and both sides grow to about 135.1,
                    // which preserves the aspect ratio.
                    float oldLength = (float) Math.hypot(bounds.width(), bounds.height());
                    RectF newBounds = new RectF(bounds.left, bounds.top, bounds.right + deltaX, bounds.bottom + deltaY);
                    float newLength = (float) Math.hypot(newBounds.width(), newBounds.height());
                    // An empty rectangle would divide by zero, so the event is dropped here, with
                    // lastX and lastY already moved.
                    if (oldLength == 0) {
                        return false;
                    }

                    float scale = newLength / oldLength;
                    // With no listener, or when it returns false, bounds stay put and the event
                    // falls through to return false.
                    if (handleEventListener != null && handleEventListener.onScale(scale)) {
                        float newLeft = bounds.left;
                        float newtop = bounds.top;
                        newBounds.set(newLeft, newtop, newLeft + bounds.width() * scale,
                                newtop + bounds.height() * scale);
                        setRectF(newBounds);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                        return true;
                    }
                } else if (isDragging || bounds.contains(lastX, lastY)) {
                    isDragging = true;

                    lastX = x;
                    lastY = y;

                    if (handleEventListener != null && handleEventListener.onDrag(deltaX, deltaY)) {
                        // Dragging shifts all four edges by the same delta, so the size never
                        // changes.
                        RectF newBounds = new RectF(bounds.left + deltaX, bounds.top + deltaY, bounds.right + deltaX,
                                bounds.bottom + deltaY);
                        setRectF(newBounds);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears the gesture flags but leaves pressTime unchanged, and never
                // reports a click.
                isScaling = false;
                isDragging = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isScaling || isDragging) {
                    if (isScaling) {
                        isScaling = false;
                    }
                    if (isDragging) {
                        isDragging = false;
                    }
                    return true;
                }

                // 按下后未超过长按时长即抬起，视为点击
                boolean tiemout = ((pressTime > 0) && SystemClock.uptimeMillis()
                        - pressTime <= ViewConfiguration.getLongPressTimeout());
                // A tap is an ACTION_UP with no scale or drag, arriving within the long-press
                // timeout after the last accepted down. The result is whatever onClick returns, or
                // false when there is no listener.
                if (tiemout) {
                    if (handleEventListener != null) {
                        return handleEventListener.onClick();
                    }
                }
        }
        return false;
    }

    /**
     * DrawableView中删除按钮的监听
     */
    public void setOnDrawableEditListener(OnDrawableEditListener l) {
        editListener = l;
    }

    public void setOnHandleViewEventListener(OnHandleViewEventListener l) {
        handleEventListener = l;
    }

    /**
     * 设置MomentVideoPlayer的刷新监听
     */
    public void setOnMomentVideoPlayerRefreshListener(MomentVideoPlayer.RefreshListener l) {
        refreshListener = l;
    }

    /**
     * Copies the values, so later changes to the caller's rect have no effect. requestLayout
     * repositions the buttons and cover, and invalidate repaints the frame.
     */
    public void setRectF(@NonNull RectF rectF) {
        if (bounds == null) {
            bounds = new RectF(rectF);
        } else {
            bounds.set(rectF);
        }
        requestLayout();
        invalidate();
    }

    public void setShowDrawableCoverImage(boolean flag) {
        if (flag) {
            coverImage.setVisibility(VISIBLE);
        } else {
            coverImage.setVisibility(INVISIBLE);
        }

    }
}
