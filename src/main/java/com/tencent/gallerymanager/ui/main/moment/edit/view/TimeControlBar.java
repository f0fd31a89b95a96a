/*
 * Draws a bar whose two edges can be dragged to pick a sub-range, and whose label is drawn in its
 * centre. The parent sets the allowed pixel span with setWholeRange and the minimum width with
 * setMinRange. onLayout stores the bar's edges, pushed back inside the span, and the touch
 * handlers and scrollBy read those stored edges. During a drag, onTouchEvent lays the bar out
 * again and reports onRangeChanges on each step; on release or cancel it reports onRangeChanged.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

/**
 * 可拖动左右边缘调整区间的时间控制条
 */
public class TimeControlBar extends ViewGroup {

    /**
     * onRangeChanges fires on each drag step that moves an edge; onRangeChanged fires once when a
     * drag ends by release or cancel.
     */
    public interface OnRangeChangedListener {
        public void onRangeChanges();
        public void onRangeChanged();
    }

    private OnRangeChangedListener rangeChangeListener;

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        rangeChangeListener = listener;
    }

    public TimeControlBar(Context context) {
        this(context, null);
    }
    public TimeControlBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    private void initStyle() {

        setBackgroundResource(R.drawable.moment_edit_time_control_bar);
        ScreenUtils.isNewHuaweiPhone();
    }

    /**
     * Minimum width in pixels; the default 0 lets the two edges meet.
     */
    private int minRange = 0;

    /**
     * Allowed span in the parent's coordinates; both are 0 until setWholeRange is called.
     */
    private int minLeft;
    private int maxRight;
    public void setWholeRange(int l, int r) {
        minLeft = l;
        maxRight = r;
    }

    /**
     * Copies of the last changed layout bounds, pushed inside the span; -1 until the first such
     * layout.
     */
    private int leftPos = -1;
    private int topPos = -1;
    private int rightPos = -1;
    private int bottomPos = -1;

    /**
     * x is in the bar's own coordinates, so the left hit zone is its first edgeWidth pixels.
     */
    public boolean isInLeftHandle(float x) {
        return x >= 0 && x <= edgeWidth;
    }

    /**
     * Hit zone is the last edgeWidth pixels. On a bar narrower than 2 * edgeWidth the zones
     * overlap, and the left one wins because onTouchEvent checks it first.
     */
    public boolean isInRightHandle(float x) {
        int w = rightPos - leftPos;
        return x >= w - edgeWidth && x <= w;
    }

    public static final int handleWidth = GalleryActionUtils.dpToPxNoActivity(15f);
    private static int edgeWidth =  GalleryActionUtils.dpToPxNoActivity(20f);


    private String text;

    /** The duration label drawn centred on the bar. */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Both edges move together, and the distance is limited so the bar stays inside the whole
     * range.
     */
    public void scrollBy(int distance) {
        // Example: with leftPos 50 and minLeft 40, a distance of -30 becomes -10.
        if (leftPos + distance < minLeft) {
            distance = minLeft - leftPos;
        }
        if (rightPos + distance > maxRight) {
            distance = maxRight - rightPos;
        }
        layout(leftPos + distance, topPos, rightPos + distance, bottomPos);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Coordinates are relative to the bar. y is the text baseline, so adding half the text
        // height centres the glyphs vertically.
        Paint paint = new Paint();
        paint.setTextSize(GalleryActionUtils.dpToPxNoActivity(14f));
        paint.setColor(GalleryActionUtils.getColorCompat(R.color.standard_white));
        paint.setAntiAlias(true);
        Rect bound = new Rect();
        paint.getTextBounds(text, 0, text.length(), bound);
        int w = rightPos - leftPos;
        int h = bottomPos - topPos;
        int x = w / 2 - bound.width() / 2;
        int y = h / 2 + bound.height() / 2;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!changed) {
            return;
        }
        // Example: left 30, right 130 and minLeft 40 store 40 and 140, keeping the width. The
        // frame passed to this call itself is not changed.
        leftPos = left;
        topPos = top;
        rightPos = right;
        bottomPos = bottom;
        if (leftPos < minLeft) {
            leftPos = minLeft;
            rightPos += minLeft - left;
        }
        int oldRight = rightPos;
        if (oldRight > maxRight) {
            rightPos = maxRight;
            leftPos += maxRight - oldRight;
        }
    }

    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    private float lastTouchX = 0;
    private boolean changeEnabled = true;

    /**
     * When false, every touch event is ignored.
     */
    public void setChangeEnabled(boolean enabled) {
        changeEnabled = enabled;
    }

    /**
     * 最小的区间宽度(像素)
     */
    public void setMinRange(int minSize) {
        this.minRange = minSize;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!changeEnabled) {
            return false;
        }
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // Raw screen X drives the deltas because the bar moves under the finger, which
                // shifts its local coordinates.
                lastTouchX = event.getRawX();
                if (isInLeftHandle(x)) {
                    draggingLeft = true;
                    draggingRight = false;
                    // Consuming the down event only on a handle means other touches are left to
                    // views underneath.
                    return true;
                } else if (isInRightHandle(x)) {
                    draggingRight = true;
                    draggingLeft = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getRawX();
                // lastTouchX advances only when an edge actually moves, so sub-pixel motion
                // accumulates. With leftPos 100, a delta of 0.6 truncates to no change, and a
                // later total of 1.2 moves the edge to 101.
                float delta = newX - lastTouchX;
                if (draggingLeft) {
                    int nextLeft = (int) (leftPos + delta);
                    if (nextLeft < minLeft) {
                        nextLeft = minLeft;
                    }
                    // Applied after the lower bound, so the minimum width wins. With rightPos 300
                    // and minRange 80, the left edge stops at 220.
                    if (nextLeft > rightPos - minRange) {
                        nextLeft = rightPos - minRange;
                    }
                    if (nextLeft != leftPos) {
                        layout(nextLeft, topPos, rightPos, bottomPos);
                        postInvalidate();
                        if (rangeChangeListener != null) {
                            rangeChangeListener.onRangeChanges();
                        }
                        lastTouchX = newX;
                        return true;
                    }
                    break;
                } else if (draggingRight) {
                    int nextRight = (int) (rightPos + delta);
                    if (nextRight > maxRight) {
                        nextRight = maxRight;
                    }
                    // Mirror of the left case: the minimum width overrides maxRight.
                    if (nextRight < leftPos + minRange) {
                        nextRight = leftPos + minRange;
                    }
                    if (nextRight != rightPos) {
                        layout(leftPos, topPos, nextRight, bottomPos);
                        postInvalidate();
                        if (rangeChangeListener != null) {
                            rangeChangeListener.onRangeChanges();
                        }
                        lastTouchX = newX;
                        return true;
                    }
                    break;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release only counts when a drag was in progress.
                if (draggingLeft || draggingRight) {
                    draggingLeft = false;
                    draggingRight = false;
                    if (rangeChangeListener != null) {
                        rangeChangeListener.onRangeChanged();
                    }
                    return true;
                }
                break;
            // Other actions land here and leave the drag flags as they are.
            default:
                return false;
        }
        return false;
    }
}
