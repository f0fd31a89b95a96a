/*
 * Shows a temporary reward banner at the bottom of the current activity. showFloater builds the
 * view with createFloatView, then animateFloatView adds it to the activity's content frame, slides
 * it up, holds it, slides it away and removes it. The claim button runs onRewardClicked, which
 * acts only when the account, GoldManager and TelleLix initialisation checks all pass. Task 100002
 * opens GoldSystemMainActivity one second after the claim. For task 100001 the click sets taskId
 * and showGoldSystem, and the slide-out end listener reads and clears them before opening that
 * page, so these two fields are state shared between the click handler and the animation.
 */
package com.tencent.goldsystem.baopi.floater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.GoldManager;
import tellelix.init.TelleLixInit;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.goldsystem.baopi.GoldSystemMainActivity;

public class GoldFloatHelper {
    /**
     * -1 means no launch is pending. Set by showFloater and onRewardClicked, and reset after the
     * gold system page is opened.
     */
    private int taskId = -1;
    /**
     * Set only by a successful claim on task 100001, and consumed once when the banner finishes
     * sliding out.
     */
    private boolean showGoldSystem;

    /**
     * Builds the banner with the default unclaimed texts and colours, then overrides the sub text
     * per task id. Ids outside the switch keep the layout's sub text, and 100001 also replaces the
     * main text.
     */
    private View createFloatView(Context context, int taskId) {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_gold_float_view, null);

        ImageView iconImageView = (ImageView) view.findViewById(R.id.float_ic_iv);
        TextView mainTextView = (TextView) view.findViewById(R.id.float_main_text_tv);
        TextView subTextView = (TextView) view.findViewById(R.id.float_sub_text_tv);
        TextView actionTextView = (TextView) view.findViewById(R.id.float_right_tv);

        int screenHeight = ScreenUtils.getHeight(context);

        // Centres a banner taken to be 190dp wide. If 190dp converts to 570px on a 1080px-wide
        // screen, x is (1080 - 570) / 2 = 255.
        view.setX((ScreenUtils.getWidth(context) - GalleryActionUtils.dpToPxNoActivity(190.0F)) / (float) 2);
        // Starts at 80% of the screen height, the same place the slide-in ends; animateFloatView
        // overwrites this value from its first frame.
        view.setY(screenHeight * 0.8f);

        view.setClickable(true);
        actionTextView.setClickable(true);
        // The lambda captures the views and taskId so the click handler can switch this particular
        // banner to its claimed state.
        actionTextView.setOnClickListener(v -> GoldFloatHelper.this.onRewardClicked(view, iconImageView, mainTextView, actionTextView, taskId, context, v));

        iconImageView.setImageResource(R.mipmap.ic_gold_float_thereum);
        mainTextView.setText(R.string.jifen_float_main_text_complete);
        mainTextView.setTextColor(mainTextView.getContext().getResources().getColor(R.color.standard_black));
        actionTextView.setTextColor(mainTextView.getContext().getResources().getColor(R.color.slim_blue));
        actionTextView.setText(R.string.jifen_float_complete);
        actionTextView.setClickable(true);

        switch (taskId) {
            case 100001:
                mainTextView.setText(R.string.jifen_float_main_text_login_complete);
                subTextView.setText(R.string.jifen_float_text_2);
                break;
            case 100002:
                subTextView.setText(R.string.jifen_float_text_1);
                break;
            case 100004:
                subTextView.setText(R.string.jifen_float_text_5);
                break;
            case 100005:
                subTextView.setText(R.string.jifen_float_text_4);
                break;
            case 100006:
                subTextView.setText(R.string.jifen_float_text_6);
                break;
            case 100007:
                subTextView.setText(R.string.jifen_float_text_7);
                break;
        }

        return view;
    }

    private void onRewardClicked(View floatLayout, ImageView iconImageView, TextView mainTextView, TextView actionTextView, int taskId, Context context, View it) {
        floatLayout.clearAnimation();

        // If any of the three checks fails, the tap does nothing beyond clearAnimation, and the
        // button stays clickable for another try.
        if (AccountInfoManager.getInstance().isLoggedIn() && GoldManager.getInstance().isLoggedIn() && TelleLixInit.initialized) {
            // Syncs with argument 2 and then shows the claimed state; making the button
            // unclickable stops a second tap from syncing again.
            GoldManager.getInstance().syncTask(2);
            iconImageView.setImageResource(R.mipmap.ic_gold_float_complete);
            mainTextView.setText(R.string.jifen_float_main_text_got);
            actionTextView.setClickable(false);
            mainTextView.setTextColor(mainTextView.getContext().getResources().getColor(R.color.standard_green));
            actionTextView.setTextColor(mainTextView.getContext().getResources().getColor(R.color.standard_font_sub_color));
            actionTextView.setText(R.string.jifen_float_got);

            // For 100001 the launch is deferred to the end of the slide-out instead of opening the
            // page at once.
            if (100001 == taskId) {
                this.taskId = taskId;
                showGoldSystem = true;
            }

            // Opens the gold system page one second after the reward is claimed
            if (taskId == 100002) {
                AppManager.getInstance()
                        .getHandler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        GoldSystemMainActivity.start(context);
                                        ReportFacade.addItem(83073);
                                    }
                                }, 1000);
            }
        }
    }

    /**
     * Skips removal when the activity is no longer alive, and swallows any failure from removing
     * the view.
     */
    private void removeFloatView(BaseFragmentActivity activity, View view) {
        if (activity == null) {
            return;
        }
        if (activity.isActivityAlive()) {
            FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
            try {
                contentView.removeView(view);
            } catch (Exception e) {
            }
        }
    }

    private void animateFloatView(BaseFragmentActivity activity, View floatLayout) {
        try {
            int screenHeight = ScreenUtils.getHeight(activity);

            // Starts at the bottom edge, just off screen, and stops at 80% of the height. For
            // example, on a 2000px screen the banner slides from 2000 to 1600.
            float startY = screenHeight * 1.0f;
            float endY = startY * 0.8f;

            AnimatorSet animatorSet = new AnimatorSet();

            FrameLayout.LayoutParams fparams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            ValueAnimator anim = ValueAnimator.ofFloat(startY, endY);
            anim.addUpdateListener(animation -> floatLayout.setY((Float) animation.getAnimatedValue()));
            anim.setStartDelay(0L);
            anim.setDuration(500L);

            // Runs after the first animator finishes, so the banner holds for five seconds and
            // then moves to 100dp below the bottom edge, fully out of view. The whole run lasts
            // about six seconds.
            ValueAnimator anim2 = ValueAnimator.ofFloat(endY, screenHeight + GalleryActionUtils.dpToPxNoActivity(100f));
            anim2.setStartDelay(5000L);
            anim2.setDuration(500L);
            anim2.addUpdateListener(
                    animation -> {
                        floatLayout.setY((Float) animation.getAnimatedValue());
                    });
            anim2.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation, boolean isReverse) {
                            // The banner is hidden first, then detached. The pending launch for
                            // 100001 runs only if a claim set showGoldSystem before this point,
                            // and both fields are reset so it happens once.
                            floatLayout.setVisibility(View.INVISIBLE);

                            removeFloatView(activity, floatLayout);

                            if (100001 == taskId && showGoldSystem) {
                                GoldSystemMainActivity.start(activity);
                                ReportFacade.addItem(83073);
                                showGoldSystem = false;
                                taskId = -1;
                            }
                        }
                    });

            FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);

            floatLayout.setTag(String.valueOf(R.layout.layout_gold_float_view));

            // The view must be attached before the set starts so the update listeners move a
            // visible view. Any failure here, such as a content view that is not a FrameLayout, is
            // caught and printed, and no banner appears.
            contentView.addView(floatLayout, fparams);
            animatorSet.playSequentially(anim, anim2);
            animatorSet.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the activity on top of ActivityStack and does nothing when none is alive; otherwise it
     * records taskId before building and animating the banner.
     */
    public void showFloater(int taskId) {
        BaseFragmentActivity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity == null || !activity.isActivityAlive()) {
            return;
        }
        this.taskId = taskId;

        String message = "REDTEA showFloater 2 name:" + activity.getClass().getSimpleName() + " task id: " + taskId;

        View view = createFloatView(activity, taskId);
        animateFloatView(activity, view);
    }
}
