/*
 * Drives the score header of the gold screen. It shows the score, plays an animation when a new
 * score arrives, and handles taps on the back button and on the score. updateScore either writes
 * the text at once, or sets the animating flag and takes one of two paths. The crystal path fades
 * in, plays a Lottie, then shrinks, rises and fades out; it runs on the first animated update of a
 * new day. The gold-get Lottie runs otherwise. Each path ends by clearing the flag and calling
 * updateScoreText, which sets the text and notifies the ScoreListener.
 */
package com.tencent.goldsystem.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.goldsystem.baopi.GoldSystemMainActivity;
import com.tencent.goldsystem.baopi.config.GoldConfig;

import java.util.Calendar;

public class GoldCrystalPresenter implements View.OnClickListener {

    public interface ScoreListener {
        void onScoreChanged(int score);
    }

    private TextView scoreText;
    private View backView;
    private FrameLayout crystalAnimLayout;

    private LottieAnimationView crystalAnim;
    private LottieAnimationView goldGetAnim;

    /**
     * Latest score passed to updateScore; it reaches the screen only when updateScoreText runs,
     * which on the animated paths is after the animation ends.
     */
    private int score;
    /**
     * Set when an animated update starts and cleared in the end callback of whichever animation
     * ran; while it is set, updateScore calls return without storing their score.
     */
    private boolean animating;

    /**
     * Guards the score write and the choice of path in updateScore.
     */
    private final Object lock;

    private Activity activity;
    private ScoreListener listener;

    public GoldCrystalPresenter(Activity activity, ScoreListener l) {
        this.activity = activity;
        listener = l;

        lock = new Object();
        animating = false;

        initViews();
    }

    /**
     * All views come from the activity's current layout, so the presenter must be built after the
     * activity's content view is set; otherwise findViewById returns null and the
     * setOnClickListener calls throw.
     */
    private void initViews() {
        scoreText = activity.findViewById(R.id.crystal_score_tv);
        backView = activity.findViewById(R.id.back_iv);
        crystalAnimLayout = activity.findViewById(R.id.gold_crystal_animation_lay);
        crystalAnim = activity.findViewById(R.id.lottie_get_crystal);
        goldGetAnim = activity.findViewById(R.id.lottie_gold_get);

        backView.setOnClickListener(this);
        scoreText.setOnClickListener(this);

        // Any failure setting the bold typeface is swallowed so it cannot stop the presenter from
        // being built.
        try {
            scoreText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } catch (Throwable ignored) {
        }
    }

    public void updateScore(int score, boolean animation) {
        // Returns early while an animation runs, or when the score is unchanged and nonzero. An
        // unchanged zero still passes: with 120 held, passing 120 is ignored, but with the default
        // 0 held, passing 0 goes on and renders 0.
        if (animating || this.score == score && this.score != 0) return;

        synchronized (lock) {
            this.score = score;

            if (animation) {
                animating = true;

                // shouldPlayCrystal is evaluated first and stores the current time even when the
                // config then disables the crystal path, so the day's crystal slot is used up
                // either way.
                if (shouldPlayCrystal() && !GoldConfig.isCrystalAnimationDisabled()) {
                    playCrystalAnimation();
                } else {
                    playGoldGetAnimation();
                }
            } else {
                updateScoreText();
            }
        }
    }

    /**
     * Fades the crystal layer from opaque to clear over 2000 / 5 * 2 = 800 ms, the same length as
     * the shrink-and-rise set started with it; its end callback hides the layer, clears the flag
     * and shows the score, finishing the crystal path.
     */
    private void fadeOutCrystal() {
        Animator fadeOutAnim = ObjectAnimator.ofFloat(
                crystalAnimLayout, "alpha", 1.0f, 0.0f
        );
        fadeOutAnim.setDuration(2000 / 5 * 2);
        fadeOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (View.GONE != crystalAnimLayout.getVisibility()) {
                    crystalAnimLayout.setVisibility(View.GONE);
                }

                animating = false;
                updateScoreText();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        fadeOutAnim.start();
    }

    // True on the first call of a new day, where a day starts at 4 o'clock
    private boolean shouldPlayCrystal() {
        // Reads and then overwrites the time of the previous call under key G_C_T, so every call
        // moves the reference point; a stored 0 means no earlier call and returns true.
        long last = SettingsManager.getInstance().getLong("G_C_T", 0L);
        long now = System.currentTimeMillis();

        SettingsManager.getInstance().putLong("G_C_T", now);

        if (0 == last) {
            return true;
        }

        Calendar lastTime = Calendar.getInstance();
        lastTime.setTimeInMillis(last);

        Calendar nowTime = Calendar.getInstance();
        nowTime.setTimeInMillis(now);

        // Example: last call on day 10 at 23:00, now day 11 at 02:00, gives false and stores
        // 02:00; a call on day 11 at 05:00 is then the same day with the last hour below 4, so it
        // returns true.
        if (nowTime.get(Calendar.DAY_OF_YEAR) != lastTime.get(Calendar.DAY_OF_YEAR)) {
            if (nowTime.get(Calendar.HOUR_OF_DAY) >= 4) {
                return true;
            }
        } else {
            if (nowTime.get(Calendar.HOUR_OF_DAY) >= 4
                    && lastTime.get(Calendar.HOUR_OF_DAY) < 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both animation paths and the non-animated path end here; the score is formatted by
     * GalleryActionUtils.intToString before the optional listener is called.
     */
    private void updateScoreText() {
        scoreText.setText(GalleryActionUtils.intToString(score));
        if (null != listener) {
            listener.onScoreChanged(score);
        }
    }

    /**
     * Starts the 300 ms fade-in of the crystal layer and the crystal Lottie together; the layer is
     * made visible in the fade's start callback, and the later steps are chained from the Lottie's
     * end callback.
     */
    private void playCrystalAnimation() {

        Animator showAnim = ObjectAnimator.ofFloat(
                crystalAnimLayout, "alpha", 0.0f, 1.0f
        );
        showAnim.setDuration(300);
        showAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (View.VISIBLE != crystalAnimLayout.getVisibility()) {
                    crystalAnimLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Shrinks the Lottie view to 20% of its size around its own center over 800 ms.
        ScaleAnimation scaleAnim = new ScaleAnimation(
                1.0f, 0.2f, 1.0f, 0.2f
                , Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnim.setDuration(2000 / 5 * 2);

        // Moves the view up by 30% of the parent's height over the same 800 ms; the set was built
        // with true, so the decelerate interpolator applies to both parts.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.3f
        );
        translate.setDuration(2000 / 5 * 2);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(translate);

        crystalAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself, so a later crystal run, which adds its own
                // listener, does not fire this chain twice; the shrink-and-rise and the layer
                // fade-out then start at the same moment.
                crystalAnim.removeAnimatorListener(this);
                crystalAnim.startAnimation(animationSet);

                fadeOutCrystal();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        showAnim.start();

        crystalAnim.playAnimation();
    }

    /**
     * Shows the gold-get Lottie; when it ends, the one-shot listener removes itself, the flag is
     * cleared, the score is shown and the view is hidden again.
     */
    private void playGoldGetAnimation() {
        goldGetAnim.setVisibility(View.VISIBLE);
        goldGetAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                goldGetAnim.removeAnimatorListener(this);

                animating = false;
                updateScoreText();
                goldGetAnim.setVisibility(View.GONE);
            }
        });
        goldGetAnim.playAnimation();
    }

    @Override
    public void onClick(View view) {
        // Back finishes the activity; tapping the score records report item 83185 and sets the
        // static rewarded flag on GoldSystemMainActivity.
        int id = view.getId();
        if (id == R.id.back_iv) {
            activity.finish();
        } else if (id == R.id.crystal_score_tv) {
            ReportFacade.addItem(83185);
            GoldSystemMainActivity.rewarded = true;
        }
    }
}
