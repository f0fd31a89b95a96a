package com.tencent.gallerymanager.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * At the end of MainActivity's bar animation the status bar tint follows the top bar: shown with
 * it, hidden with it.
 */
class TopBarAnimatorListener extends AnimatorListenerAdapter {
    private final MainActivity activity;
    private final boolean show;

    TopBarAnimatorListener(MainActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (activity.smartChoiceHelper != null) {
            activity.smartChoiceHelper.setVisible(show);
        }
    }
}
