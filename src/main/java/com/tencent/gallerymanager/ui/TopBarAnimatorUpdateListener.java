package com.tencent.gallerymanager.ui;

import android.animation.ValueAnimator;

import com.tencent.gallerymanager.R;

/**
 * Moves MainActivity's bars with the animated value, the part of the top bar's height still
 * shown: the top bar slides up by what is hidden, the bottom tab down by as much.
 */
class TopBarAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final MainActivity activity;

    TopBarAnimatorUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int shown = (Integer) animation.getAnimatedValue();
        int height = activity.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_top_bar_height);
        int hidden = height - shown;
        if (activity.topBar != null) {
            activity.topBar.setTranslationY(-hidden);
        }
        if (activity.bottomTab != null) {
            activity.bottomTab.setTranslationY(hidden);
        }
    }
}
