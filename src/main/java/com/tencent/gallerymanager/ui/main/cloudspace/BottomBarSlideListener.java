/*
 * Slides the bottom function bar of CloudPhotoViewActivity in or out once, at the first pre-draw
 * pass, when the bar's measured height is known. It also records the new shown state on the
 * activity.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

class BottomBarSlideListener implements ViewTreeObserver.OnPreDrawListener {
    final CloudPhotoViewActivity activity;
    final boolean show;
    final int delay;

    BottomBarSlideListener(CloudPhotoViewActivity activity, boolean show, int delay) {
        this.activity = activity;
        this.show = show;
        this.delay = delay;
    }

    @Override
    public boolean onPreDraw() {
        // The bar is made visible and bottomBarShown is updated before the animation starts, so
        // the flag changes at the start of the slide. For example, showing a 120 px bar moves
        // translationY from 120 to 0 over 300 ms after delay ms.
        activity.bottomFunctionView.setVisibility(View.VISIBLE);
        ObjectAnimator animator;
        if (show) {
            activity.bottomBarShown = true;
            animator = ObjectAnimator.ofFloat(activity.bottomFunctionView, "translationY",
                    activity.bottomFunctionView.getMeasuredHeight(), 0);
        } else {
            activity.bottomBarShown = false;
            animator = ObjectAnimator.ofFloat(activity.bottomFunctionView, "translationY",
                    0, activity.bottomFunctionView.getMeasuredHeight());
        }
        animator.setDuration(300);
        animator.setStartDelay(delay);
        animator.start();
        animator.addListener(new SlideAnimationListener(this));
        //避免onPreDraw被重复回调
        activity.viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
