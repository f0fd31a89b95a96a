/*
 * Follows the bottom bar slide animation started by BottomBarSlideListener. Once a slide-in ends,
 * it asks the activity to update its moment tip unless the image being viewed is a GIF; the other
 * animation events are ignored.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import android.animation.Animator;

import com.tencent.gallerymanager.model.ImageInfoUtils;

class SlideAnimationListener implements Animator.AnimatorListener {

    final BottomBarSlideListener listener;

    SlideAnimationListener(BottomBarSlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (listener.show) {
            if (!ImageInfoUtils.isGif(listener.activity.getCurrentInfo())) {
                listener.activity.updateMomentTip();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
