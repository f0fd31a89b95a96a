/*
 * Keeps a horizontally scrolling RecyclerView from losing its touch stream to a scrolling parent.
 * Each gesture starts by forbidding the parent to intercept. Each move then compares the total
 * offsets from the down point: mostly vertical motion hands control back to the parent. Mostly
 * horizontal motion keeps the parent out only while this list can still scroll the way the finger
 * is moving.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CanNotInterceptRecyclerView extends RecyclerView {

    private int startX;
    private int startY;
    /**
     * This initializer runs after the super constructor returns, so getContext() is already
     * available. The value is the platform's scaled touch slop in pixels.
     */
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    /**
     * Set once the horizontal offset passes half the touch slop. It is cleared on down, up and
     * cancel.
     */
    private boolean isDragged = false;

    public CanNotInterceptRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CanNotInterceptRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanNotInterceptRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                startY = (int) ev.getY();
                isDragged = false;
                // Claims the gesture at once, so the parent cannot take it before the first move
                // is judged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:

                int endX = (int) ev.getX();
                int endY = (int) ev.getY();
                // Offsets are measured from the down point, not from the previous move, so each
                // decision covers the whole drag so far.
                int distanceX = endX - startX;
                int absX = Math.abs(endX - startX);
                int absY = Math.abs(endY - startY);

                if (!isDragged) {
                    boolean v = absX > touchSlop / 2;
                    isDragged = v;
                }

                if (absY > absX) {//y轴偏移大于x轴偏移时允许父控件拦截

                    getParent().requestDisallowInterceptTouchEvent(false);

                } else {
                    String message = canScrollHorizontally(-distanceX)
                            + "  "
                            + distanceX;

                    // The direction is the negated finger offset. A finger moving right by 30 asks
                    // canScrollHorizontally(-30), that is, whether the content can move back
                    // toward its start. At the left edge this is false, so the parent may
                    // intercept the swipe.
                    getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(-distanceX));

                }


                break;
            case MotionEvent.ACTION_UP:
                isDragged = false;
                // Drops the claim so the parent's interception works normally for the next
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragged = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
