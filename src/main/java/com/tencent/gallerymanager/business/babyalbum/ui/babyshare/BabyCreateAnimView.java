/*
 * Shows a progress screen while an account is prepared, then reveals a button that hands that
 * account to the listener. A Timer thread raises progress by one every 30 ms and posts each value
 * to the progress bar and label on the UI thread. Once progress has reached 100 and onLoadComplete
 * has reported success, the timer cancels itself and, if a listener is set, plays an exit
 * animation. Callers must call onLoadComplete to end the wait, and release to stop the timer and
 * detach the view.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyshare;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class BabyCreateAnimView {

    private LottieAnimationView lottieView;
    private TextView progressText;
    private TextView actionButton;
    private TextView subText;
    private ViewGroup container;
    private View rootView;
    private OnAccountSelectedListener listener;
    private BabyAccount account;
    /**
     * Runs the progress ticks off the UI thread. It is cancelled once the exit animation is
     * posted, or by release.
     */
    private final Timer timer;
    /**
     * Written only on the timer thread. The posted UI runnables read it when they run, so they may
     * show a newer value than the tick that posted them.
     */
    private int progress = 0;
    /**
     * Set from onLoadComplete. The timer waits at 100 until this is true, so a false success
     * leaves it ticking without ever finishing.
     */
    private AtomicBoolean loadFinished = new AtomicBoolean(false);
    private ContentLoadingProgressBar progressBar;

    public BabyCreateAnimView(Context context, ViewGroup container, OnAccountSelectedListener listener) {
        this.listener = listener;
        this.container = container;
        // Inflated without a parent and then added to the container, which lets release remove
        // exactly this view later.
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_baby_create_anim, null);
        container.addView(rootView);
        bindViews(rootView);

        timer = new Timer();
        // The first tick comes after 30 ms and the rest every 30 ms after that. Reaching 100
        // therefore takes at least about 3 seconds, even if loading finished earlier.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progress < 100) {
                    progress++;
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText("升级中" + progress + "%");
                        }
                    });
                } else if (progress >= 100 && loadFinished.get()) {
                    // Cancelled before the animation is posted, so the exit animation plays only
                    // once.
                    timer.cancel();
                    if (listener != null) {
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                playExitAnimation();
                            }
                        });
                    }
                }
            }
        }, 30, 30);
    }

    /**
     * Over 500 ms, the progress label and bar fade from 1 to 0 while the action button fades from
     * 0 to 1. At the same time, the sub text slides up from its current position to -50 dp.
     */
    private void playExitAnimation() {
        // Alpha is set to 0 before the button is made visible, so it starts transparent and fades
        // in.
        actionButton.setAlpha(0);
        actionButton.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                progressText.setAlpha(value);
                progressBar.setAlpha(value);
                actionButton.setAlpha(1 - value);
            }
        });
        float originSubText = subText.getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(subText, "translationY",
                originSubText, -GalleryActionUtils.dpToPxNoActivity(50f));

        AnimatorSet set = new AnimatorSet();
        set.play(valueAnimator).with(animator);
        set.setDuration(500);
        set.start();
    }

    private void bindViews(View rootView) {
        lottieView = rootView.findViewById(R.id.baby_anim_lottie);
        progressText = rootView.findViewById(R.id.baby_anim_progress);
        actionButton = rootView.findViewById(R.id.baby_anim_btn);
        subText = rootView.findViewById(R.id.baby_anim_sub_text);
        progressBar = rootView.findViewById(R.id.baby_anim_progress_bar);

        ReportFacade.addItem(84882);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only acts once the button is visible, which playExitAnimation sets. It
                // passes along whatever account onLoadComplete last stored.
                if (v.getVisibility() == View.VISIBLE && listener != null) {
                    listener.onAccountSelected(account);
                }
            }
        });
    }

    /**
     * Cancels the timer so no further ticks are scheduled, detaches the root view, and stops the
     * Lottie animation. stopAnimation performs only that last step.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
        }
        if (rootView != null) {
            container.removeView(rootView);
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
            lottieView.removeAllAnimatorListeners();
        }
    }

    public void stopAnimation() {
        if (lottieView != null) {
            lottieView.cancelAnimation();
            lottieView.removeAllAnimatorListeners();
        }
    }

    public interface OnAccountSelectedListener {
        void onAccountSelected(BabyAccount account);
    }

    /**
     * Only a true success lets the timer finish. The account is kept for the action button's
     * click.
     */
    public void onLoadComplete(boolean success, BabyAccount account) {
        this.loadFinished.set(success);
        this.account = account;
    }
}
