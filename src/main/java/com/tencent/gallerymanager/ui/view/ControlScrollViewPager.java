/*
 * A ViewPager whose swiping can be switched off. When scrollable is false, both touch hooks return
 * false without calling the pager, so no page drag starts. An IllegalArgumentException from the
 * pager's own touch handling is swallowed, and the event counts as unhandled.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ControlScrollViewPager extends ViewPager {
    private boolean scrollable = true;

    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (this.scrollable) {
                return super.onInterceptTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (this.scrollable) {
                return super.onTouchEvent(event);
            }
        } catch (IllegalArgumentException e) {
        }
        return false;
    }

    /**
     * Applies from the next touch event; the current page stays put.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
