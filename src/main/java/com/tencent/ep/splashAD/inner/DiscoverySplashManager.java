/*
 * Loads splash ads from the discovery ad slot and shows the first cached one that passes the time
 * and open-type checks, either as a picture view or as a video view. fetchAndShow stores the
 * activity, container, views and both listeners in fields, then starts the slot load. Results come
 * back through requestListener, which picks a model and hands it to showPicAd or showVideoAd; both
 * build their view on the UI thread. When nothing is usable, it asks DisADListener whether a
 * default ad takes over, and sends onNoAD only if that is declined. onPause, onResume and release
 * forward to whichever view was created.
 */
package com.tencent.ep.splashAD.inner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.tencent.ep.splashAD.R;
import com.tencent.ep.splashAD.adpublic.ADSplashView;
import com.tencent.ep.splashAD.adpublic.ADVideoSplashView;
import com.tencent.ep.splashAD.adpublic.SplashADListener;
import com.tencent.ep.splashAD.adpublic.SplashADProxy;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdSlot;
import com.tencent.qqpim.discovery.AdSlotListener;
import com.tencent.qqpim.discovery.BaseAdSlot;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DiscoverySplashManager {

    private SplashADListener adListener;
    private AdSlot splashRequest;
    private ADSplashView splashView;
    private ADVideoSplashView videoSplashView;
    private Activity activity;
    private View headerView;
    private View bottomView;
    private ViewGroup container;
    /**
     * Consulted whenever no discovery ad can be shown; in onAdLoaded its return value decides
     * whether onNoAD is still sent.
     */
    private DisADListener defaultADListener;

    /**
     * All arguments are stored before load() so the listener callbacks, which read these fields,
     * find them set; a second call overwrites them and creates a new slot request.
     */
    public void fetchAndShow(final Activity activity, ViewGroup container, View headerView, SplashADListener adListener, View bottomView, DisADListener defaultADListener) {
        this.defaultADListener = defaultADListener;
        this.activity = activity;
        this.container = container;
        this.headerView = headerView;
        this.bottomView = bottomView;
        this.adListener = adListener;

        ADRequest requestJob = new ADRequest();
        splashRequest = requestJob.createSplashNAL();
        splashRequest.setListener(requestListener);
        splashRequest.load();
    }

    public void onPause() {
        // videoSplashView is only assigned once a video ad is shown, so before that pausing does
        // nothing.
        if (videoSplashView != null) {
            videoSplashView.onPause();
        }
    }

    public void onResume() {
        if (videoSplashView != null) {
            videoSplashView.onResume();
        }
    }

    /**
     * Stops the countdown on whichever splash views exist; the fields are not cleared, so the
     * views stay referenced.
     */
    public void release() {
        if (splashView != null) {
            splashView.stopTicking();
        }
        if (videoSplashView != null) {
            videoSplashView.stopTicking();
        }
    }

    /**
     * Inflation and onADPrepare are posted to the UI thread, so this can be called from any
     * thread; onADPrepare receives the model's style before the view gets its data.
     */
    private void showPicAd(final Bitmap bitmap, final AdDisplayModel model) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adListener.onADPrepare(model.style);
                // Inflated without a parent; the container is handed to setMetaData instead.
                splashView = (ADSplashView) LayoutInflater.from(activity).inflate(R.layout.ad_splash, null);
                splashView.setMetaData(activity, model, splashRequest, adListener, container, bitmap, bottomView);
            }
        });
    }

    /**
     * Works like showPicAd for video; the view receives only the model, not the file checked in
     * onAdLoaded.
     */
    private void showVideoAd(final AdDisplayModel model) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adListener.onADPrepare(model.style);
                videoSplashView = (ADVideoSplashView) LayoutInflater.from(activity).inflate(R.layout.ad_video_splash, null);
                videoSplashView.setMetaData(activity, model, splashRequest, adListener, container, bottomView);
            }
        });
    }

    /**
     * Turns the slot's load result, exposure and click events into SplashADListener calls.
     */
    private AdSlotListener requestListener = new AdSlotListener() {
        @Override
        public void onAdLoaded(BaseAdSlot request) {
            AdSlot requestJob = (AdSlot) request;
            Map<?, ?> resultMap = requestJob.getAdResults();
            // Results are keyed by the splash ad id from SplashADProxy; the unchecked cast assumes
            // that entry is a list of AdDisplayModel.
            List<AdDisplayModel> list = (List<AdDisplayModel>) resultMap.get(SplashADProxy.getADid());
            // With an absent or empty result, useDefaultAD(true) is asked, and error 1000 is
            // reported only if it declines a default ad.
            if (list == null || list.size() == 0) {
                if (!defaultADListener.useDefaultAD(true)) {
                    adListener.onNoAD(new AdError(1000, "no ads in cache"));
                }
                return;
            }
            // onADFetch fires as soon as results exist, before any model is checked, so it can be
            // followed by onNoAD when no model qualifies.
            adListener.onADFetch();
            for (AdDisplayModel model : list) {
                long lServerTime = model.serverTime;
                // overTime is multiplied by 1000 and compared with the time since serverTime.
                // Example: serverTime 1,000,000 and overTime 30 give 30,000; at current time
                // 1,020,000 the difference is 20,000, below 30,000, so the model is skipped; from
                // 1,030,000 on it is considered.
                long lOverTime = model.overTime * 1000;
                if (System.currentTimeMillis() - lServerTime < lOverTime) {
                    continue;
                }
                // openType 2 and 999 match any listener; any other value must equal the listener's
                // getOpenType(). Example: a model with openType 1 and a listener returning 0 is
                // skipped.
                if (model.openType != 2 && model.openType != 999 && adListener.getOpenType() != model.openType) {
                    continue;
                }
                // The first model whose asset is already on disk wins and returns; a model whose
                // image or video is missing just moves the loop on.
                if (ADStyleUtil.isPicStyle(model.style)) {
                    Bitmap bitmap = ADFileManager.getInstance().getADImage(model);
                    if (bitmap != null) {
                        showPicAd(bitmap, model);
                        return;
                    }
                } else if (ADStyleUtil.isVideoStyle(model.style)) {
                    File file = ADFileManager.getInstance().getADVedio(model);
                    if (file != null && file.exists()) {
                        Log.e("ADFileManager", "file.length : " + file.length());
                        Log.e("ADFileManager", "f.path : " + file.getAbsolutePath());
                        showVideoAd(model);
                        return;
                    } else {
                        Log.e("ADFileManager", "file not exist:");
                    }
                } else if (ADStyleUtil.isFestivalStyle(model.style)) {
                    // Festival models choose by URL: a non-empty videoUrl means video, otherwise a
                    // non-empty imageUrl means picture; with both empty the model is skipped.
                    if (!TextUtils.isEmpty(model.videoUrl)) { //视频
                        File file = ADFileManager.getInstance().getADVedio(model);
                        if (file != null && file.exists()) {
                            showVideoAd(model);
                            return;
                        }
                    } else if (!TextUtils.isEmpty(model.imageUrl)) { //图片
                        Bitmap bitmap = ADFileManager.getInstance().getADImage(model);
                        if (bitmap != null) {
                            showPicAd(bitmap, model);
                            return;
                        }
                    }
                }
            }
            // The list is non-empty here, so index 0 exists; its flag is passed to useDefaultAD,
            // and error 1001 is sent only if no default ad is used.
            boolean needPreloadDisADID = list.get(0).needPreloadDisADID;
            if (!defaultADListener.useDefaultAD(needPreloadDisADID)) {
                adListener.onNoAD(new AdError(1001, "no avaliable ad"));
            }
        }

        @Override
        public void onAdShow(AdDisplayModel model) {
            //发现，曝光
            adListener.onADExposure();
        }

        @Override
        public void onAdClicked(AdDisplayModel model) {
            //发现，点击
            adListener.onADClicked();
        }

        // Close events are not forwarded to the SplashADListener.
        @Override
        public void onAdClose(AdDisplayModel model) {
        }

        // Unlike onAdLoaded, onNoAD is always sent with the slot's error code, whatever
        // useDefaultAD returns.
        @Override
        public void onError(BaseAdSlot request, int errorCode) {
            boolean needPreloadDisADID = false;
            // Any failure reading the first model, such as a missing map entry or an empty list,
            // falls back to useDefaultAD(true).
            try {
                AdSlot requestJob = (AdSlot) request;
                Map<?, ?> resultMap = requestJob.getAdResults();
                List<AdDisplayModel> list = (List<AdDisplayModel>) resultMap.get(SplashADProxy.getADid());
                AdDisplayModel model = list.get(0);
                needPreloadDisADID = model.needPreloadDisADID;
                defaultADListener.useDefaultAD(needPreloadDisADID);
            } catch (Throwable throwable) {
                defaultADListener.useDefaultAD(true);
            }
            adListener.onNoAD(new AdError(errorCode, AdSlotListener.ErrorCode.getMessage(errorCode)));
        }
    };

    /**
     * Lets the host decide whether a default ad replaces a missing discovery ad; the argument
     * comes from the first model's needPreloadDisADID, or is true when no model is available.
     */
    public interface DisADListener {
        /**
         * @param preloadDisADID true: 预加载发现的ID，false: 不预加载发现ID
         * @return true: 使用默认ID，false: 不使用默认ID
         */
        boolean useDefaultAD(boolean preloadDisADID);
    }
}
