/*
 * Keeps ancestor views from taking over a mostly horizontal drag while a child can still scroll in
 * that direction. It records where the finger went down. On each move it measures the offset from
 * that point and checks every child's horizontal scroll ability. On a qualifying move it asks its
 * parents not to intercept, and lifting or cancelling the touch withdraws that request. Every
 * event still goes through FrameLayout's normal dispatch afterwards.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NotInterceptFrameLayout extends FrameLayout {
    /**
     * The touch-down point in this view's coordinates. Later move offsets are measured from it.
     */
    private float startX = 0, startY = 0;

    public NotInterceptFrameLayout(@NonNull Context context) {
        super(context);
    }

    public NotInterceptFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NotInterceptFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotInterceptFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = ev.getX() - startX;
                float offsetY = ev.getY() - startY;

                // Set when any child can scroll toward the drag. A rightward drag (positive
                // offset) needs a child that can scroll left (-1), and a leftward drag needs one
                // that can scroll right.
                boolean canScrollHorizontallyL = false;
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child.canScrollHorizontally(-1) && offsetX > 0) {
                        canScrollHorizontallyL = true;
                    }
                    if (child.canScrollHorizontally(1) && offsetX < 0) {
                        canScrollHorizontallyL = true;
                    }
                }

                // Example: an offset of (50, 20) gives 0.4 and counts as horizontal, while (50,
                // 40) gives 0.8 and does not. When offsetX is 0, the float division gives infinity
                // or NaN, so the test fails.
                if (Math.abs(offsetY) / Math.abs(offsetX) < 0.6f && canScrollHorizontallyL) {// 水平滑动时不允许上级viewGroup拦截
                    requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the request when the gesture ends lets ancestors intercept the next
                // gesture again.
                requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

}
