/*
 * Shows, hides and plays a Lottie tip bubble on a tab, and persists whether it has been shown.
 * shouldShowTips requires a network connection, no earlier display by this instance, and either a
 * persisted flag still false or the guide helper's approval. showTips must succeed first, because
 * every other method checks `shown` and `tipView`. After that, playForward and playReverse take
 * turns: the `reversing` flag lets each run only after the other. The `animating` flag, set by a
 * listener, blocks both while an animation runs.
 */
package com.tencent.gallerymanager.ui.main.moment.guide;

import android.animation.Animator;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.main.moment.MomentTabGuidePopupWindow;
import com.tencent.gallerymanager.util.NetworkUtils;

public class MomentTabTipBubble {
    /**
     * Set only after the view is found and its listener attached; it makes shouldShowTips return
     * false for the rest of this instance's life.
     */
    private boolean shown = false;

    private LottieAnimationView tipView;
    /**
     * Maintained by the animator listener attached in showTips; while true, neither play method
     * starts a new run.
     */
    private boolean animating = false;

    /**
     * True after showTips or playReverse, false after playForward, so each play method acts only
     * when the other ran last.
     */
    private boolean reversing = false;

    public void hideTips(BaseFragmentTintBarActivity activity) {
        // Only the animation and visibility change; the flags stay as they are, so a later play
        // call makes the bubble visible again.
        if (shown && tipView != null && activity.isActivityAlive()) {
            tipView.cancelAnimation();
            tipView.setVisibility(View.GONE);
        }
    }

    public boolean shouldShowTips() {
        if (!NetworkUtils.isNetConnected(AppManager.getInstance().application))
            return false;    // 没有网不出
        if (shown)
            return false;

        if (!PrefStore.getInstance().getBoolean("guide_need_make_moment_tips_bubble", false)) {
            return true;
        } else {
            return MomentTabGuidePopupWindow.GuideHelper.shouldShowGuide();
        }

    }

    public void playReverse() {
        if (shown && !animating && !reversing) {
            if (tipView != null) {
                // A negative speed makes Lottie play the animation backwards from its current
                // frame.
                tipView.setSpeed(-1);
                tipView.setVisibility(View.VISIBLE);
                tipView.playAnimation();
                reversing = true;
            }
        }
    }


    public void playForward() {
        if (shown && !animating && reversing) {
            if (tipView != null) {
                tipView.setSpeed(1);
                tipView.setVisibility(View.VISIBLE);
                tipView.playAnimation();
                reversing = false;
            }
        }
    }


    public void showTips(BaseFragmentTintBarActivity activity, boolean forceShow) {

        if (forceShow || shouldShowTips()) {

            if (activity.isActivityAlive()) {

                PrefStore.getInstance().putLong("M_T_P_G_D", System.currentTimeMillis());

                try {
                    // If the view is missing, the exception is caught below, and `shown` and
                    // `reversing` keep their old values.
                    tipView = activity.findViewById(R.id.tab_tips_local_tab3);
                    tipView.setVisibility(View.VISIBLE);

                    tipView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });

                    // Starting as true means the first play call that takes effect is playForward;
                    // playReverse is ignored until then.
                    reversing = true;
                    shown = true;
                } catch (Throwable t) {

                }

            }

            // Runs even when the activity is not alive or the lookup failed, so any attempt to
            // show sets the persisted flag.
            PrefStore.getInstance().putBoolean("guide_need_make_moment_tips_bubble", true);    // 标记气泡已出现过
        }
    }
}
