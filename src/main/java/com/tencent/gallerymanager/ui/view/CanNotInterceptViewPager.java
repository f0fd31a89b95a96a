/*
 * Keeps a ViewPager from losing horizontal swipes to a scrolling parent, using the same down,
 * move, up and cancel handling as the list variant. The difference is that horizontal motion only
 * blocks the parent once the drag has passed half the touch slop and the pager can still page in
 * that direction. Exceptions thrown by the pager's own dispatch are caught, and the event is
 * reported as consumed.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class CanNotInterceptViewPager extends ViewPager {

    private int startX;
    private int startY;
    /**
     * Runs after the super constructor, so the context is ready.
     */
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private boolean isDragged = false;

    public CanNotInterceptViewPager(@NonNull Context context) {
        super(context);
    }

    public CanNotInterceptViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                isDragged = false;
                // Claims the gesture on down. Later moves decide whether to keep the claim.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:

                int endX = (int) ev.getX();
                int endY = (int) ev.getY();
                int distanceX = endX - startX;
                int absX = Math.abs(endX - startX);
                int absY = Math.abs(endY - startY);

                if (!isDragged) {
                    // With a slop of 16 pixels the threshold is 8, so an absX of 9 sets the flag.
                    // It stays set until up or cancel.
                    boolean v = absX > touchSlop / 2;
                    isDragged = v;
                }

                if (absY > absX) {//y轴偏移大于x轴偏移时允许父控件拦截

                    getParent().requestDisallowInterceptTouchEvent(false);

                } else {
                    String message = canScrollHorizontally(-distanceX)
                            + "  "
                            + distanceX + " isDragged: " + isDragged;

                    // Both conditions must hold. A short horizontal jitter below half the slop, or
                    // a swipe past the last page, leaves the parent free to intercept.
                    getParent().requestDisallowInterceptTouchEvent(isDragged && (canScrollHorizontally(-distanceX)));

                }


                break;
            case MotionEvent.ACTION_UP:
                isDragged = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragged = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // A throwing dispatch is logged and treated as handled, so the event is not passed back to
        // the parent.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
