package com.tencent.gallerymanager.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * A dice-like switch: scrollToItem rolls the view over once and lands on the face (child) with
 * that index. Rolls asked for while one is running are the caller's to skip (isIdle).
 */
public class StereoView extends FrameLayout {

    private static final long ROLL_DURATION = 600L;

    private Interpolator interpolator;
    private ObjectAnimator rollAnimator;
    private int currentItem;

    public StereoView(Context context) {
        super(context);
    }

    public StereoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StereoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public boolean isIdle() {
        return rollAnimator == null || !rollAnimator.isRunning();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void scrollToItem(final int index) {
        currentItem = index;
        rollAnimator = ObjectAnimator.ofFloat(this, View.ROTATION_X, 0f, 360f);
        rollAnimator.setDuration(ROLL_DURATION);
        if (interpolator != null) {
            rollAnimator.setInterpolator(interpolator);
        }
        rollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setRotationX(0f);
                showFace(index);
            }
        });
        rollAnimator.start();
    }

    private void showFace(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setVisibility(i == index % Math.max(count, 1) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
