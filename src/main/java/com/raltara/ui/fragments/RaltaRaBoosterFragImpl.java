/*
 * Boost screen: on the first resume it counts running packages on a background thread while a
 * progress arc animates from 0 to 100 over one or two seconds, then shows a result line and a
 * percentage. The count passes from the worker thread to the UI thread through an AtomicInteger,
 * and the result reads whatever value is there when the animation ends. The numbers shown come
 * partly from that count and partly from Random.
 */
package com.raltara.ui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltara.ui.WifiSDKUIApi;
import com.raltara.ui.api.RProxy;
import com.raltara.ui.view.DownloadButtonController;

import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import wf7.PackageHelper;
import wf7.SdkEnv;
import wf7.NetworkHelper;
import wf7.Reporter;

public class RaltaRaBoosterFragImpl extends BaseFragmentImpl {

    private static final String TAG = RaltaRaBoosterFragImpl.class.getSimpleName();
    private DownloadButtonController boostButton;
    private ProgressBar progressBar;
    private TextView boostingText;
    private TextView boostingDot;
    private ViewGroup doneContainer;
    private TextView doneText;
    private TextView primaryText;

    @Override
    public int getFragImplId() {
        return 3;
    }

    /**
     * Set on the first onResume, so coming back to the screen does not run the boost again.
     */
    private boolean started = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Reporter.report(500114);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(RProxy.layout.wifi_sdk_activity_booster, null);
        TextView title = (TextView) root.findViewById(RProxy.id.pelmelix_wifi_title_text);
        title.setText(RProxy.string.pelmelix_wifi_title_booster);
        View back = root.findViewById(RProxy.id.pelmelix_wifi_title_back_text);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiSDKUIApi.getFragImplManager().finishFragImpl(RaltaRaBoosterFragImpl.this);
            }
        });
        progressBar = (ProgressBar) root.findViewById(RProxy.id.pelmelix_wifi_booster_arc_progress);
        primaryText = (TextView) root.findViewById(RProxy.id.pelmelix_wifi_booster_tx_primary);
        primaryText.setText(RProxy.string.pelmelix_wifi_boost_primary);
        boostingText = (TextView) root.findViewById(RProxy.id.pelmelix_wifi_boosting_tv);
        boostingDot = (TextView) root.findViewById(RProxy.id.pelmelix_wifi_boosting_dot);
        doneContainer = (ViewGroup) root.findViewById(RProxy.id.pelmelix_wifi_boost_done_tv_container);
        doneText = (TextView) root.findViewById(RProxy.id.pelmelix_wifi_boost_done_tv);
        boostingText.setVisibility(View.VISIBLE);
        boostingDot.setVisibility(View.VISIBLE);
        doneContainer.setVisibility(View.GONE);
        final TextView btnTv = (TextView) root.findViewById(RProxy.id.pelmelix_wifi_booster_btn_tv);
        final ProgressBar btnPrg = (ProgressBar) root.findViewById(RProxy.id.pelmelix_wifi_booster_btn_progress);
        final TextView btnPrgTv = (TextView) root.findViewById(RProxy.id.pelmelix_wifi_booster_progress_tv);
        boostButton = new DownloadButtonController(activity, btnTv, btnPrg, btnPrgTv);
        boostButton.setup(9, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            startBoost();
        }
    }

    /**
     * Written by the worker thread in startBoost and read on the UI thread in showBoostResult; it
     * is still 0 if the worker has not finished by then.
     */
    private AtomicInteger packageCount = new AtomicInteger(0);

    private void startBoost() {
        SdkEnv.runOnThread(new Runnable() {

            @Override
            public void run() {
                Set<String> set = PackageHelper.getRunningPackages(activity);
                packageCount.set(set.size());
            }
        }, "tsk-ui-boost");
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        // nextInt(2) yields 0 or 1, so the duration is 1000 or 2000 ms.
        long duration = (long) (1000 * (1 + new Random().nextInt(2)));
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Animator listeners run on the thread that started the animation, here the UI
                // thread from onResume, so showBoostResult can update views directly.
                showBoostResult();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animation.start();
    }

    private void showBoostResult() {
        boolean connected = NetworkHelper.isNetworkConnected(SdkEnv.getContext());
        int realCount = packageCount.get();
        // When connected, a count of 0 becomes a random 1 to 8 and a count above 37 becomes a
        // random 31 to 37; for example, 50 running packages may show as 34. Offline, the real
        // count is kept.
        int fakeCount = realCount;
        if (connected) {
            if (fakeCount == 0) {
                fakeCount = new Random().nextInt(8) + 1;
            }
            if (fakeCount > 37) {
                fakeCount = new Random().nextInt(7) + 31;
            }
        }
        if (fakeCount < 0) {
            fakeCount = 0;
        }
        int percent = 0;
        String primaryHtml = SdkEnv.getContext().getString(RProxy.string.pelmelix_wifi_boost_primary_done);
        // The string resource is a format string that takes the count as its argument, and it may
        // contain HTML, which fromHtml turns into spans.
        primaryHtml = String.format(primaryHtml, fakeCount);
        Spanned sp = Html.fromHtml(primaryHtml);
        primaryText.setText(sp, TextView.BufferType.SPANNABLE);
        // nextInt(14) gives 0 to 13, so the percentage is 8 to 21 when connected; offline it is
        // fixed at 1.
        percent = 8 + new Random().nextInt(14);
        if (!connected) {
            percent = 1;
        }
        doneText.setText(String.valueOf(percent) + "%");
        // The in-progress label and dots are swapped for the result container.
        boostingText.setVisibility(View.GONE);
        boostingDot.setVisibility(View.GONE);
        doneContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
