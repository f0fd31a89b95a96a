/*
 * Shows the cache clean entry icon in gray, orange or red and rocks it for orange and red. Each
 * shake is a 500 ms sine swing after a 2 s delay, restarted from the end callback until shakeCount
 * runs out; stopShake cancels it and levels the icon.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.gallerymanager.R;

public class EntryShakingImageView extends AppCompatImageView {

    private ValueAnimator animator;
    private int shakeCount = 0;

    public EntryShakingImageView(Context context) {
        super(context);
    }

    public EntryShakingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EntryShakingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void startShake() {
        // The old animator must be cancelled before the count is reset to 0; in the other order
        // its end callback would see a low count and restart it.
        stopShake();
        shakeCount = 0;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                // One full sine period per run: 0 degrees at the start, +30 at a quarter, 0 at
                // half, -30 at three quarters, back to 0 at the end.
                float rotation = (float) Math.sin(value * 2 * Math.PI) * 30f;
                setRotation(rotation);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The post-increment gives six runs in all: ends with counts 0 to 4 restart it,
                // and the sixth end sees 5 and levels the icon.
                if (shakeCount++ < 5) {
                    // The parameter is the same animator, so each restart reuses it with the 2 s
                    // pause between shakes.
                    animator.setStartDelay(2000);
                    animator.start();
                } else {
                    setRotation(0f);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(500);
        animator.setStartDelay(2000);
        animator.start();
    }

    public void stopShake() {
        // Max out the count first so the end callback fired by cancel() does not restart the animation
        shakeCount = 5;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setRotation(0f);
    }

    public void setType(int type) {
        switch (type) {
            case 1:
                setImageResource(R.mipmap.cache_clean_orange);
                startShake();
                break;
            case 2:
                setImageResource(R.mipmap.cache_clean_red);
                startShake();
                break;
            // Any type other than 1 or 2 shows the gray icon and stops shaking.
            default:
                setImageResource(R.mipmap.cache_clean_gray);
                stopShake();
                break;
        }
    }
}
