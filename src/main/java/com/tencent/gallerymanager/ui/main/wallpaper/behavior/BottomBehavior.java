/*
 * Slides the attached view down out of its resting place while a RecyclerView scrolls with
 * positive dy, and slides it back when dy is zero or negative. When a nested scroll starts, it
 * builds two translationY animators from the child's current height and registers one shared
 * scroll listener on the RecyclerView target. That listener then drives animateBottom, which
 * starts an animator only when isHidden actually changes.
 */
package com.tencent.gallerymanager.ui.main.wallpaper.behavior;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;

public class BottomBehavior extends CoordinatorLayout.Behavior{

    /**
     * Rebuilt in onStartNestedScroll whenever neither is running, so the travel distance follows
     * the child's height at that moment.
     */
    protected ObjectAnimator showAnimator, hideAnimator;
    /**
     * Records the requested state, not animation progress; it flips before the animation starts,
     * so repeated scroll events in the same direction do nothing.
     */
    protected boolean isHidden = false;
    private int scrollOffset;
    private ScrollListener scrollListener;
    private View anchorView;

    public BottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupAnimators(View bottom) {
        // The view moves down by exactly its own height, e.g. a 120px bar ends at translationY
        // 120; a view not yet laid out has height 0 and would not move.
        hideAnimator = ObjectAnimator.ofFloat(bottom, "translationY", new float[]{0,  bottom.getHeight()});
        showAnimator = ObjectAnimator.ofFloat(bottom, "translationY", new float[]{bottom.getHeight(), 0});
        hideAnimator.setDuration(300);
        showAnimator.setDuration(300);
    }

    public void animateBottom(boolean hide) {
        if (hide) {
            if (!isHidden) {
                isHidden = true;
                // Cancelling both keeps two animators from writing translationY at once; the new
                // one then jumps to its fixed start value rather than continuing from the current
                // position.
                hideAnimator.cancel();
                showAnimator.cancel();
                hideAnimator.start();
            }
        }
        else {
            if (isHidden) {
                isHidden = false;
                hideAnimator.cancel();
                showAnimator.cancel();
                showAnimator.start();
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        anchorView = child;
        // Rebuilding only while both are idle avoids replacing an animator mid-run, which would
        // leave it running where animateBottom can no longer cancel it.
        if (hideAnimator == null || (!hideAnimator.isRunning() && !showAnimator.isRunning()))
            setupAnimators(child);
        if (target instanceof RecyclerView) {
            RecyclerView recyclerView =  ((RecyclerView)target);
            // Requires the list's layout manager to be an NCGridLayoutManager; any other type
            // makes this cast throw ClassCastException.
            NCGridLayoutManager layoutManager = (NCGridLayoutManager) recyclerView.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            if (scrollListener == null)
                scrollListener = new ScrollListener();
            // Nested scrolls start many times on the same list, so removing first keeps the shared
            // listener registered only once.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
        // The listener is attached even when this returns false for a horizontal-only scroll.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {

    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A dy of 0 takes the else branch, so it shows the view again if it was hidden.
            scrollOffset += dy;
            if (dy > 0)
                animateBottom(true);
            else
                animateBottom(false);
        }
    }
}
