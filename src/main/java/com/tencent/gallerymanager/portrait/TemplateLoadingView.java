/*
 * Shows a Lottie loading animation with a title while a template is chosen for an image, and hides
 * it when selection ends. chooseTemplate touches views, so it runs on the UI thread. It starts the
 * animation, schedules a 5-second timeout on the given handler and submits a ChooseTask to the
 * thread pool. The task and its result runnables use waitFor to hold the loader for a minimum time
 * and hideLoading to remove it.
 */
package com.tencent.gallerymanager.portrait;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class TemplateLoadingView {
    private LottieAnimationView bulingAnimation;//模板动画
    private View bulingRoot;//buling 根view
    private TextView titleText;//模板loading标题
    /**
     * Blocks the calling thread for up to waitTime ms by waiting on this object's monitor; a
     * notify or an interrupt ends it early, and an interrupt is only printed. Callers pass only
     * positive values, since wait(0) would block until notified.
     */
    final void waitFor(long waitTime) {
        synchronized (this) {
            try {
                this.wait(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public TemplateLoadingView(View root) {
        bulingRoot = root.findViewById(R.id.buling_buling_rl);
        titleText = root.findViewById(R.id.working_title);
        bulingAnimation = (LottieAnimationView) root.findViewById(R.id.buling_buling_lav);
    }

    /**
     * Posts to the UI thread, so workers may call it.
     */
    final void hideLoading(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bulingAnimation.cancelAnimation();
                bulingRoot.setVisibility(View.GONE);
                bulingAnimation.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 选择模板
     *
     * @param info
     * @param callback 失败回调 -1 正常回调templateId
     */
    public void chooseTemplate(final Activity activity, final Handler handler, final ImageInfo info, final ChooseCallback callback) {
        bulingRoot.setVisibility(View.VISIBLE);
        bulingAnimation.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        bulingAnimation.setRepeatMode(ValueAnimator.RESTART);
        bulingAnimation.playAnimation();
        final long startTime = System.currentTimeMillis();
        // Fires only if nothing removes it within 5000 ms, and each completion runnable removes it
        // first. With a null callback it does nothing.
        final Runnable runnable = new Runnable() { //开始匹配模板 5 秒超时
            @Override
            public void run() {
                if (callback != null) {
                    hideLoading(activity);
                    callback.onResult(-1);
                }
            }
        };
        // With no handler no timeout is scheduled, and only ChooseTask produces the result.
        if (handler != null) {
            handler.postDelayed(runnable, 5000);
        }
        ThreadPoolManager.getInstance().submitCommon(new ChooseTask(this, info, startTime, activity, handler, runnable, callback), "choose petemplate");
    }

    public interface ChooseCallback {
        /**
         * -1 for failure or timeout, otherwise the chosen template's id.
         */
        void onResult(long templateId);
    }
}
