/*
 * TextView that changes its text with a drop-and-fade effect. The current text slides down by the
 * view height while fading out; then the new text is set and slides in from above while fading in.
 * The animators are built on the first measure because they need the measured height, and before
 * that updateWording sets the text directly.
 */
package com.tencent.gallerymanager.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.R;

/**
 * 切换文字时带位移的淡出淡入效果
 */
@SuppressLint("AppCompatCustomView")
public class LiftWordingView extends TextView {
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    /**
     * Latest text requested; it is applied when the outgoing animation ends.
     */
    private String pendingWording;

    private boolean initialized;

    public LiftWordingView(Context context) {
        super(context);
        showAnimator = new AnimatorSet();
        hideAnimator = new AnimatorSet();
        initialized = false;
    }

    public LiftWordingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        showAnimator = new AnimatorSet();
        hideAnimator = new AnimatorSet();

        initialized = false;
    }

    /**
     * Captures the measured height once. With height 48, the outgoing set moves from 0 to 48 and
     * fades from 1 to 0 over 300 ms, and the incoming set moves from -48 to 0 and fades from 0 to
     * 1. Later height changes are not picked up.
     */
    public void setupAnimations() {
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextColor(getResources().getColor(R.color.jifen_gold));
        String o = "init getHeight:" + getMeasuredHeight();

        showAnimator.playTogether(ObjectAnimator.ofFloat(this, TRANSLATION_Y, 0, getMeasuredHeight())
                , ObjectAnimator.ofFloat(this, ALPHA, 1, 0));

        showAnimator.setDuration(300);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // An empty wording keeps the old text, yet the incoming animation still plays.
                if (!TextUtils.isEmpty(pendingWording)) {
                    setText(pendingWording);
                }
                hideAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        hideAnimator.playTogether(ObjectAnimator.ofFloat(this, TRANSLATION_Y, -getMeasuredHeight(), 0)
                , ObjectAnimator.ofFloat(this, ALPHA, 0, 1));
        hideAnimator.setDuration(300);

        initialized = true;
    }

    public void updateWording(String newWording) {
        String o = "updateWording :" + newWording;

        pendingWording = newWording;
        if (!initialized) {
            // Animations are not built yet, so the text is applied directly.
            if (!TextUtils.isEmpty(pendingWording)) {
                setText(pendingWording);
            }
            return;
        }
        // Each call restarts the outgoing animation; only the last pendingWording is shown when it
        // ends.
        showAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only on the first measure; later measures keep the animators already built.
        if (!initialized) {
            setupAnimations();
        }
    }
}
