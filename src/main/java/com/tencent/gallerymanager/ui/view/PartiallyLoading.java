/*
 * Shows a loading icon that spins without end. The layout is inflated into this view, and the
 * animator starts in the constructor. It is cancelled on detach and restarted on attach only if it
 * is not already running.
 */
package com.tencent.gallerymanager.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;

public class PartiallyLoading extends LinearLayout {
    private ValueAnimator animator;

    public PartiallyLoading(Context context) {
        this(context, null);
    }

    public PartiallyLoading(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartiallyLoading(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation(context);
    }

    private void initAnimation(Context context) {
        // Passing this view with attachToRoot true adds the inflated layout as a child, so the
        // returned view is this view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_partially_loading, this, true);
        ImageView loadingIcon = view.findViewById(R.id.iv_loading);

        // One full turn from 0 to 360 degrees every 1000 ms, at a linear rate and repeated
        // forever. Each frame's value is written straight to the icon's rotation.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                loadingIcon.setRotation(value);
            }
        });
        animator.start();
    }

    @Override
    protected void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, animate);
        // Cancels the endless animator when a detached child is removed. It is started again
        // when this view is attached to a window.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isStarted check avoids restarting an animator that is already running, such as the
        // one started in the constructor.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator is cancelled before super, so the infinite animator stops driving the icon
        // once the view leaves its window.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
