/*
 * Runs before the next draw and slides the activity's bottom function view in or out over 300 ms
 * after the given start delay, recording the new state in the activity's bottomVisible flag. It
 * removes itself from the pager's tree observer so it fires once, and it attaches
 * SlideAnimatorListener so the end of a slide-in can update the moment tip.
 */
package com.tencent.gallerymanager.bigphotoview;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

class SlideInPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final BigPhotoActivity activity;
    final boolean show;
    final int delay;

    SlideInPreDrawListener(BigPhotoActivity activity, boolean show, int delay) {
        this.activity = activity;
        this.show = show;
        this.delay = delay;
    }

    @Override
    public boolean onPreDraw() {
        activity.bottomFunctionView.setVisibility(View.VISIBLE);
        int mBottomMenuHeight = activity.bottomFunctionView.getMeasuredHeight();
        int mMainViewHeight = activity.photoViewPager.getHeight();
        float yStart = activity.bottomFunctionView.getY();
        ObjectAnimator anim;
        if (show) {
            activity.bottomVisible = true;
            // Shown: the menu's bottom edge lines up with the pager's bottom, e.g. a pager height
            // of 1920 and a menu height of 200 end at Y 1720.
            anim = ObjectAnimator.ofFloat(activity.bottomFunctionView, "Y", yStart, mMainViewHeight - mBottomMenuHeight);
            anim.setDuration(300);
        } else {
            activity.bottomVisible = false;
            // Hidden: the target lies one menu height below the pager's bottom, e.g. 1920 + 200 =
            // 2120, so the menu ends fully off the pager.
            anim = ObjectAnimator.ofFloat(activity.bottomFunctionView, "Y", yStart, mMainViewHeight + mBottomMenuHeight);
            anim.setDuration(300);
        }
        anim.setStartDelay(delay);
        anim.start();
        anim.addListener(new SlideAnimatorListener(this));
        // 当布局完成后再进行相关的操作
        activity.photoViewPager.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning true lets the current frame draw.
        return true;
    }
}
