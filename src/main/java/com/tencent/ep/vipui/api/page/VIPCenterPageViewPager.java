/*
 * A ViewPager that leaves horizontal drags to nested pagers and horizontal lists, and that can be
 * locked so it neither pages nor takes touches from its children.
 */
package com.tencent.ep.vipui.api.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tencent.ep.vipui.impl.view.HorizontalListView;

public class VIPCenterPageViewPager extends ViewPager {

    public VIPCenterPageViewPager(@NonNull Context context) {
        super(context);
    }

    public VIPCenterPageViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting any nested ViewPager or HorizontalListView other than itself as scrollable
        // makes the pager leave drags over those views to the child.
        return (v != this && (v instanceof ViewPager || v instanceof HorizontalListView)) ||
                super.canScroll(v, checkV, dx, x, y);
    }

    private boolean scrollable = true;

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, touches that reach the pager are consumed and do nothing.
        if (!scrollable) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false when locked, so children still receive their touches.
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
