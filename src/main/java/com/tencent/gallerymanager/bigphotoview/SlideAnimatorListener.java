/*
 * Runs when the bottom menu slide animation ends, but acts only after a slide-in and only when the
 * current image is not a GIF; in that case it asks the activity to update its moment tip, and the
 * other animator callbacks do nothing.
 */
package com.tencent.gallerymanager.bigphotoview;

import android.animation.Animator;

import com.tencent.gallerymanager.model.ImageInfoUtils;

class SlideAnimatorListener implements Animator.AnimatorListener {
    final SlideInPreDrawListener slideInPreDraw;

    SlideAnimatorListener(SlideInPreDrawListener slideInPreDraw) {
        this.slideInPreDraw = slideInPreDraw;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (slideInPreDraw.show) {
            if (!ImageInfoUtils.isGif(slideInPreDraw.activity.getCurrentImage())) {
                slideInPreDraw.activity.updateMomentTip();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
