/*
 * Fetches splash ads at most once an hour and caches their media before they are displayed. One
 * AdSlot asks for ads under id 92001001 with count 10 and styles 213 and 224. On load, the image
 * URL of each style 213 ad and the video URL of each style 224 ad is queued with
 * GalroDorPullImageWorker to the path SplashCacheUtils gives for that URL. Each outcome is
 * reported under 80154 with a result of 1, 0 or -1 plus the preference flag and the elapsed
 * milliseconds.
 */
package com.tencent.gallerymanager.ui.main.splash.ad;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.GalroDorPullImageWorker;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.splash.ad2.SplashCacheUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.qqpim.discovery.AdSlot;
import com.tencent.qqpim.discovery.AdSlotListener;
import com.tencent.qqpim.discovery.BaseAdSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.foundation.platform.app.base.context.AppContextHolder;

public class SplashAdRequester {
    private static final String TAG = "c";

    /**
     * The gap since M_S_L_D must be strictly greater than 3600000 ms, and a timestamp that was
     * never stored reads as 0, so the very first call passes the time check.
     */
    public static void requestSplashAd() {
        // Request at most once per hour, only when the ad SDK is ready and the network is usable
        if (System.currentTimeMillis() - PrefStore.getInstance().getLong("M_S_L_D", 0L) - 3600000L > 0L
                && SplashAdManager.isAdSdkReady() && NetworkUtils.isNetworkAvailable(AppContextHolder.context)) {
            // The time is saved before load, so a failed or empty request also blocks the next one
            // for an hour.
            PrefStore.getInstance().putLong("M_S_L_D", System.currentTimeMillis());
            // prefFlag is 1 unless S_R_U_H was stored as false; it and startTime are captured now
            // so all three report paths share them.
            final int prefFlag = PrefStore.getInstance().getBoolean("S_R_U_H", true) ? 1 : 0;
            final long startTime = System.currentTimeMillis();
            AdRequestData data = new AdRequestData();
            data.adId = 92001001;
            data.count = 10;
            data.styles = new ArrayList<>();
            data.styles.add(213);
            data.styles.add(224);
            // The listener later uses data.adId to find these ads in the result map.
            AdSlot request = new AdSlot(Collections.singletonList(data));
            request.setAdListener(new AdSlotListener() {
                @Override
                public void onAdClicked(AdDisplayModel model) {
                    String tag = TAG;
                }

                @Override
                public void onAdClose(AdDisplayModel model) {
                    String tag = TAG;
                }

                @Override
                public void onAdLoaded(BaseAdSlot ad) {
                    // Assumes the loaded ad is the AdSlot request itself.
                    List list = ((AdSlot) ad).getAdMap().get(data.adId);
                    if (!CollectionUtils.isCollectionEmpty(list)) {
                        // Result 1, with the value written as "prefFlag;elapsed ms", for example
                        // "1;350" for a load that finished 350 ms after the request began.
                        ReportFacade.report(80154, ReportKeys.buildVersionedKey(39, 1,
                                prefFlag + ";" + (System.currentTimeMillis() - startTime)));
                        String tag = TAG;
                        String logMsg = "requestData onAdLoaded size = " + list.size();
                        // Pre-download the images of the returned ads
                        for (AdDisplayModel model : (List<AdDisplayModel>) list) {
                            // Type 213 takes its image from imageUrl and type 224 its video; any other type
                            // is skipped.
                            int type = model.styleId;
                            String imageUrl;
                            if (type == 213) {
                                imageUrl = model.imageUrl;
                            } else {
                                if (type != 224) {
                                    continue;
                                }
                                imageUrl = model.videoUrl;
                            }
                            // A style 224 ad queues its videoUrl through the same variable, so
                            // videos and images share one cache path scheme keyed by URL.
                            GalroDorPullImageWorker.enqueue(3, imageUrl, SplashCacheUtils.getCachePathForUrl(imageUrl));
                        }
                    } else {
                        // An empty or missing list reports result 0 in the same value format.
                        ReportFacade.report(80154, ReportKeys.buildVersionedKey(39, 0,
                                prefFlag + ";" + (System.currentTimeMillis() - startTime)));
                        String tag = TAG;
                    }
                }

                @Override
                public void onAdShow(AdDisplayModel model) {
                    String tag = TAG;
                }

                @Override
                public void onError(BaseAdSlot ad, int errorCode) {
                    String tag = TAG;
                    String logMsg = "requestData onError i = " + errorCode;
                    // Errors report result -1; errorCode itself is not part of the report.
                    ReportFacade.report(80154, ReportKeys.buildVersionedKey(39, -1,
                            prefFlag + ";" + (System.currentTimeMillis() - startTime)));
                }
            });
            // The listener is registered above, before load() is called.
            request.load();
        }
    }
}
