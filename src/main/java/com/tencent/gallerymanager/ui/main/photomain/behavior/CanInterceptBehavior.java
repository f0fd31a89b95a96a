/*
 * Makes the app bar's collapse and expand response to a scrolling child switchable: the pre-scroll
 * and scroll callbacks reach AppBarLayout.Behavior only while canIntercept is true. Starting and
 * accepting a nested scroll always go to the superclass, so a scroll session still begins when the
 * flag is off.
 */
package com.tencent.gallerymanager.ui.main.photomain.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public final class CanInterceptBehavior extends AppBarLayout.Behavior {
    /**
     * Starts true, so the behavior acts like the stock one until setCanIntercept(false) is called.
     */
    boolean canIntercept = true;

    public CanInterceptBehavior() {
        super();
    }

    /**
     * CoordinatorLayout uses this two-argument constructor when the behavior is named in a layout
     * attribute.
     */
    public CanInterceptBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        String msg= "onNestedPreScroll: dx = "+dx+",dy = "+dy;
        // When false, consumed stays untouched, so the scrolling child keeps the whole dy and the
        // app bar offset does not change.
        if (canIntercept) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        String msg= "onNestedScroll: dxUnconsumed = "+dxUnconsumed+",dyUnconsumed = "+dyUnconsumed;
        // When false, leftover scroll is not applied to the app bar, so scrolling past the
        // content's end does not move it.
        if (canIntercept) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {

        // Returns the superclass decision whatever the flag is; only the two movement callbacks
        // above are gated.
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    /**
     * Takes effect on the next scroll callback, even in the middle of a gesture.
     */
    public void setCanIntercept(boolean canIntercept) {
        this.canIntercept = canIntercept;
    }
}
