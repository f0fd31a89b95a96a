/*
 * A ViewPager whose paging can be switched off with setLocked. While locked it neither intercepts
 * nor handles touches, so those events stay with its children. Both touch paths catch
 * IllegalArgumentException thrown by ViewPager and report the event as unhandled.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PhotoViewPager extends ViewPager {

    private boolean locked = false;

    public PhotoViewPager(Context context) {
        this(context, null);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked) {
            try {
                // The intercept decision runs on a copy with y fixed at 1 and x kept. The caller's
                // event is not modified, and the copy is recycled after use.
                MotionEvent motionEvent = MotionEvent.obtain(event);
                motionEvent.setLocation(event.getX(), 1);
                boolean result = super.onInterceptTouchEvent(motionEvent);
                motionEvent.recycle();
                return result;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // When the pager is locked, the short-circuit skips super.onTouchEvent entirely.
            return !locked && super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
