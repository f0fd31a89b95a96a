/*
 * Runs a cloud badge that widens to show a pending count and shrinks back. Two value animators
 * drive it: one animates the layout width between the default and count widths, and one fades a
 * green background in or out. A four-value state field tracks progress so that repeated show calls
 * are ignored, and a show during a shrink reverses from the current width and alpha. When
 * auto-hide is enabled, each show schedules a delayed shrink and fade, and the default width
 * becomes 0 so the badge collapses completely.
 */
package com.tencent.gallerymanager.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;

/**
 * 云图标控件
 */
public class CloudButton extends RelativeLayout {

    /**
     * The listeners move the state HIDDEN → SHOWING → SHOWN on expand and SHOWN → HIDING → HIDDEN
     * on shrink.
     */
    private enum AnimState {
        SHOWN,
        HIDDEN,
        SHOWING,
        HIDING
    }

    private ImageView greenBg;
    private ImageView blueBg;
    private ImageView upIcon;
    private ImageView markIcon;
    private TextView countText;

    private int defaultWidth;
    private int countWidth;
    private int wrongCountWidth;

    private AnimState state = AnimState.HIDDEN;

    private boolean needsReset = false;//是否需要在下次变绿时恢复

    private boolean needHide = false;//是否需要在显示后自动隐藏，不需要时此控件一直保持显示状态

    public CloudButton(Context context) {
        this(context, null);
    }

    public CloudButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initAnimators();
    }

    private ValueAnimator fadeInAnimator, fadeOutAnimator;
    private ValueAnimator expandAnimator, shrinkAnimator;

    private Runnable hideRunnable;

    /**
     * These animation snapshots are shared between listeners. alpha is the latest green-background
     * alpha, startWidth is the latest shrink width, and playTime is the elapsed time of whichever
     * size animator last updated.
     */
    float alpha;
    int startWidth;
    long playTime;

    private void initAnimators() {
        alpha = 0;
        startWidth = defaultWidth;

        fadeInAnimator = ValueAnimator.ofFloat(0, 1);
        fadeInAnimator.setDuration(300);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (float) animation.getAnimatedValue();
                greenBg.setAlpha(alpha);
            }
        });

        fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
        fadeOutAnimator.setDuration(300);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (float) animation.getAnimatedValue();
                greenBg.setAlpha(alpha);
            }
        });

        // Both size animators capture defaultWidth and countWidth when they are built. That is why
        // setNeedHide rebuilds them after changing defaultWidth.
        expandAnimator = ValueAnimator.ofInt(defaultWidth, countWidth);
        expandAnimator.setDuration(500);
        expandAnimator.setInterpolator(new OvershootInterpolator());
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (int) animation.getAnimatedValue();
                // The cast requires the parent to be a RelativeLayout. Each frame writes a new
                // width and re-applies the params to trigger layout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.width = width;
                setLayoutParams(layoutParams);

                playTime = animation.getCurrentPlayTime();
            }
        });
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = AnimState.SHOWING;
                // In auto-hide mode the view may have been hidden, so it is made visible when
                // expanding starts.
                if (needHide) {
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The count only appears once the expand has finished, replacing the blue
                // background.
                countText.setVisibility(VISIBLE);
                blueBg.setVisibility(INVISIBLE);
                invalidate();
                state = AnimState.SHOWN;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        shrinkAnimator = ValueAnimator.ofInt(countWidth, defaultWidth);
        // Auto-hide mode uses a faster accelerating collapse (300 ms). Otherwise the shrink
        // overshoots both ways over 500 ms.
        if (!needHide) {
            shrinkAnimator.setInterpolator(new AnticipateOvershootInterpolator());
            shrinkAnimator.setDuration(500);
        } else {
            shrinkAnimator.setInterpolator(new AccelerateInterpolator());
            shrinkAnimator.setDuration(300);
        }
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.width = width;
                setLayoutParams(layoutParams);

                // Records the width reached so far, so an interrupting show can expand from here
                // instead of from defaultWidth.
                startWidth = width;
                playTime = animation.getCurrentPlayTime();

            }
        });
        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The count text is removed as soon as shrinking starts, so it never overflows the
                // narrowing badge.
                countText.setText("");
                countText.setVisibility(GONE);
                state = AnimState.HIDING;
                blueBg.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = AnimState.HIDDEN;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cloud_btn, this);


        countText = (TextView) findViewById(R.id.tv_cloud_btn_count);
        greenBg = (ImageView) findViewById(R.id.iv_cloud_green_bg);
        blueBg = (ImageView) findViewById(R.id.iv_cloud_blue_bg);
        upIcon = (ImageView) findViewById(R.id.iv_cloud_btn_up);
        markIcon = (ImageView) findViewById(R.id.iv_cloud_btn_mark);

        greenBg.setAlpha(0f);

        defaultWidth = getResources().getDimensionPixelSize(R.dimen.cloud_btn_def_width);
        countWidth = getResources().getDimensionPixelSize(R.dimen.cloud_btn_has_count_width);
        wrongCountWidth = getResources().getDimensionPixelSize(R.dimen.cloud_btn_has_wrong_count_width);
        String netStatusBeUnavailable = getContext().getString(R.string.new_tips_transmit_cloud_btn);

        String uploadError = getContext().getString(R.string.new_tips_upload_cloud_btn);
        String downloadError = getContext().getString(R.string.new_tips_download_cloud_btn);
    }

    private void startLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation_reverse);
        upIcon.setVisibility(VISIBLE);
        upIcon.startAnimation(animation);
    }

    private void stopLoadingAnimation() {
        upIcon.clearAnimation();
        upIcon.setVisibility(INVISIBLE);
    }

    public void showWithCount(int count) {
        // A show while expanding or expanded does nothing. The count is not updated in that case
        // either.
        if (state == AnimState.SHOWING || state == AnimState.SHOWN) {
            return;
        }
        if (state == AnimState.HIDING) {//恢复到动画渐变前的状态，计算当前正在执行的动画，替换其估值范围
            fadeOutAnimator.cancel();
            shrinkAnimator.cancel();
            // The reverse runs from the current alpha and width, and lasts as long as the hide had
            // already played. For example, a shrink interrupted after 120 ms expands back over 120
            // ms.
            fadeInAnimator.setFloatValues(alpha, 1f);
            fadeInAnimator.setDuration(playTime);
            expandAnimator.setIntValues(startWidth, countWidth);
            expandAnimator.setDuration(playTime);
        } else {
            fadeInAnimator.setFloatValues(0f, 1f);
            fadeInAnimator.setDuration(300);
            expandAnimator.setIntValues(defaultWidth, countWidth);
            expandAnimator.setDuration(500);
        }
        expandAnimator.start();
        fadeInAnimator.start();

        // Set right away so calls made before the animators report their start still return early.
        state = AnimState.SHOWING;

        if (needsReset) {//恢复默认的绿色背景和图标
            greenBg.setBackgroundResource(R.drawable.title_btn_cloud_def_green);
            markIcon.setImageResource(R.mipmap.btn_icon_cloud);
            needsReset = false;
        }

        startLoadingAnimation();

        String countStr;
        // Counts above 99 show as "99+". For example, 150 becomes "99+" and 7 stays "7".
        if (count > 99) {
            countStr = "99+";
        } else {
            countStr = String.valueOf(count);
        }
        countText.setText(countStr);

        if (needHide) {
            // Removes any earlier pending hide so only the latest show's 1.5-second timer can
            // collapse the badge.
            if (hideRunnable != null) {
                removeCallbacks(hideRunnable);
            }
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    // The collapse only runs if the expand has finished. The loading spin stops
                    // either way.
                    if (state == AnimState.SHOWN) {
                        shrinkAnimator.start();
                        fadeOutAnimator.start();
                    }
                    stopLoadingAnimation();
                }
            };
            postDelayed(hideRunnable, 1500);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setNeedHide(boolean needHide) {
        // Only true is acted on, and a later false does not undo it. Call it before showing,
        // because the rebuilt animators replace the ones a running show would use.
        if (needHide) {
            this.needHide = needHide;
            //默认没有宽度，即初始状态相当于隐藏
            defaultWidth = 0;
            initAnimators();
        }
    }

}
