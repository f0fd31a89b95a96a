/*
 * Fetches splash ads from the AdSlot service and routes the result. The ad list is read from the
 * slot's ad map under SplashADProxy.getADid(). processAdList then either sets up and may preload
 * the GDT splash SDK, when the first ad is a GDT ad, or hands the list to ADFileManager to cache
 * its files. preloadDisAdInfo loads once and retries empty results using the retryCount field.
 * refreshAD reloads after a delay and, on an empty result, falls back to
 * GDTSplashManager.preloadAD(true). ADFileManager.init must have run before any non-GDT result
 * arrives, or getInstance throws.
 */
package com.tencent.ep.splashAD.inner;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ep.splashAD.adpublic.SplashADProxy;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdResult;
import com.tencent.qqpim.discovery.AdSlot;
import com.tencent.qqpim.discovery.AdSlotListener;

import java.util.List;

public class ADFetcher {

    /**
     * Retries left for empty preload results. It is shared by every preloadDisAdInfo call on this
     * instance and is only ever decremented. Starting at 2, one call makes at most three load
     * attempts: the first load and two reloads. A later call on the same instance gets only what
     * remains.
     */
    private int retryCount = 2;

    /**
     * 预加载广告信息
     */
    public void preloadDisAdInfo() {
        final AdSlot slot = new ADRequest().createSplashNAL();
        slot.setAdListener(new AdSlotListener() {

            @Override
            public void onAdLoaded(AdResult adResult) {
                AdSlot adSlot = (AdSlot) adResult;
                // The slot's ad map is keyed by ad id; a missing entry gives null, which the check
                // below treats like an empty list.
                List<AdDisplayModel> adList = (List<AdDisplayModel>) adSlot.getAdMap().get(SplashADProxy.getADid());

                if (adList == null || adList.size() == 0) {
                    Log.d("ADFetcher", "preload no ad");
                    if (retryCount > 0) {
                        retryCount--;

                        // The reload is posted to the main looper 1500 ms later, so it runs on the
                        // main thread whichever thread delivered this callback. The same slot and
                        // listener are reused, so the retry's result comes back into this method.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                slot.reload();
                            }
                        }, 1500);
                    }
                    return;
                }

                Log.d("ADFetcher", "preload get ad");

                processAdList(adList, false);
            }

            @Override
            public void onAdClicked(AdDisplayModel adDisplayModel) {

            }

            @Override
            public void onAdClose(AdDisplayModel adDisplayModel) {

            }

            @Override
            public void onAdShow(AdDisplayModel adDisplayModel) {

            }

            // This and the click, close and show callbacks do nothing; only onAdLoaded acts, so
            // the retry above covers empty results but not errors.
            @Override
            public void onError(AdResult adResult, int i) {

            }
        });

        slot.load();
    }

    public void refreshAD(final boolean needJudgeGDTTime) {
        Log.d("ADFetcher", "[refreshAD] needjudgeGDTTime : " + needJudgeGDTTime);

        final AdSlot adSlot = new ADRequest().createSplashNAL();
        adSlot.setAdListener(new AdSlotListener() {

            @Override
            public void onAdLoaded(AdResult adResult) {
                AdSlot as = (AdSlot) adResult;
                List<AdDisplayModel> adList = (List<AdDisplayModel>) as.getAdMap().get(SplashADProxy.getADid());

                // With no ads, the GDT splash preload runs unconditionally, or, when
                // needJudgeGDTTime is set, only if the stored preload time is more than eight
                // hours old.
                if (adList == null || adList.size() <= 0) {
                    if (needJudgeGDTTime) {
                        // 1000 * 60 * 60 * 8 is 28,800,000 ms, which fits in an int. Example: a
                        // stored preload time nine hours back gives a difference of 32,400,000,
                        // which is larger, so the preload runs.
                        if (System.currentTimeMillis() - SplashPreference.getInstance().getPreloadTime() > 1000 * 60 * 60 * 8) {
                            GDTSplashManager.getInstance().preloadAD(true);
                        }
                    } else {
                        GDTSplashManager.getInstance().preloadAD(true);
                    }

                    return;
                }

                // The same eight-hour test decides whether a GDT first ad is also preloaded;
                // without needJudgeGDTTime it always is.
                if (needJudgeGDTTime) {
                    if (System.currentTimeMillis() - SplashPreference.getInstance().getPreloadTime() > 1000 * 60 * 60 * 8) {
                        processAdList(adList, true);
                    } else {
                        processAdList(adList, false);
                    }
                } else {
                    processAdList(adList, true);
                }
            }

            @Override
            public void onAdClicked(AdDisplayModel adDisplayModel) {

            }

            @Override
            public void onAdClose(AdDisplayModel adDisplayModel) {

            }

            @Override
            public void onAdShow(AdDisplayModel adDisplayModel) {

            }

            @Override
            public void onError(AdResult adResult, int i) {

            }
        });

        // refreshAD starts the request only through this reload, 5000 ms later on the main thread;
        // the method returns before any result.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adSlot.reload();
            }
        }, 5000);
    }

    private void processAdList(List<AdDisplayModel> adList, boolean preloadGdtAd) {
        // Both callers pass a non-empty list. Only the first ad is inspected: if it is a GDT ad
        // the whole list is left uncached, and the SDK is set up only for adType 3.
        AdDisplayModel adModel = adList.get(0);

        if (adModel != null && adModel.isGdtAd) {
            Log.d("ADFetcher", "preload gdt ad : " + adModel.getAdInfo());
            if (adModel.adType == 3) {
                GDTSplashManager.sdkInitialize(adModel.appId, adModel.positionId, adModel.loginAppId);
                if (preloadGdtAd) {
                    GDTSplashManager.getInstance().preloadAD(false);
                }
            }
            return;
        }

        ADFileManager.getInstance().saveADFiles(adList);
    }
}
