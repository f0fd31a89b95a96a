/*
 * Requests ads through the ad SDK and returns them by callback. Each loadX method builds one
 * AdRequestData with a slot id, a count and the accepted style codes, then passes it to loadAds.
 * loadAds creates an AdSlot, attaches a listener and starts loading. On success, the ads are
 * grouped by requested slot id into a SparseArray and handed to the callback together with the
 * AdSlot. Callers later pass that slot back into reportShow, reportClick and reportClose. The
 * feed, popup, banner and exit loaders also skip VIP users unless cloud config allows ads for
 * them.
 */
package com.tencent.gallerymanager.ad.loader;

import android.util.SparseArray;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.BusinessCloudConfig;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.splash.ad.SplashAdManager;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdSlotListener;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.qqpim.discovery.AdSlot;
import com.tencent.qqpim.discovery.BaseAdSlot;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广告加载器
 */
public class AdLoader {
    private static final String TAG = "a";

    /**
     * Every loader instance makes sure the ad SDK is set up before any AdSlot is created.
     */
    public AdLoader() {
        if (!SplashAdManager.isAdSdkReady()) {
            SplashAdManager.initAdSdk();
        }
    }

    /**
     * onLoaded receives the AdSlot that produced the ads; keep it so it can be passed to
     * reportShow, reportClick and reportClose.
     */
    public interface AdLoadCallback {
        void onLoaded(AdSlot adSlot, SparseArray<List<AdDisplayModel>> sparseArray);

        void onFailed(int errorCode);
    }

    /**
     * requestDatas is captured by the listener, so the same list decides which slot ids appear in
     * the result. Nothing here checks for an empty list or a null callback before loading.
     */
    public void loadAds(final List<AdRequestData> requestDatas, final AdLoadCallback callback) {
        AdSlot adSlot = new AdSlot(requestDatas);
        adSlot.setAdListener(new AdSlotListener() {
            @Override
            public void onAdClose(AdDisplayModel model) {
            }

            @Override
            public void onAdClicked(AdDisplayModel model) {
                String message = "onAdClicked() AdDisplayModel=" + model.uniqueKey;
            }

            @Override
            public void onAdShow(AdDisplayModel adDisplayModel) {
                String message = "onAdShow() AdDisplayModel=" + adDisplayModel.uniqueKey;
            }

            // The SDK's ad map may hold entries for other ids. Only ids that were requested and
            // have a non-null list are copied. If none match, onLoaded is still called, with an
            // empty array.
            @Override
            public void onAdLoaded(BaseAdSlot baseAdSlot) {
                AdSlot adSlot = (AdSlot) baseAdSlot;
                Map<Integer, List<AdDisplayModel>> adMap = adSlot.getAdMap();
                SparseArray<List<AdDisplayModel>> result = new SparseArray<>();
                for (AdRequestData adRequestData : requestDatas) {
                    List<AdDisplayModel> modelList = adMap.get(adRequestData.adId);
                    if (modelList != null) {
                        result.append(adRequestData.adId, modelList);
                    }
                }
                String message = "onAdLoaded size" + result.size();
                if (callback != null) {
                    callback.onLoaded(adSlot, result);
                }
            }

            // The error code is reported through ReportFacade before the callback is told, so it
            // is reported even when callback is null.
            @Override
            public void onError(BaseAdSlot baseAdSlot, int errorCode) {
                ReportFacade.addParamValues(80154, ReportKeys.buildVersionKey(3000, errorCode));
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
        adSlot.load();
    }

    /**
     * 按照广告位加载广告
     */
    public void loadAdBySlot(int slotId, AdLoader.AdLoadCallback callback) {
        // When offline, the method returns without calling the callback, so a caller waiting for
        // onLoaded or onFailed gets neither.
        if (!NetworkUtils.isNetConnected(AppContextHolder.context)) {
            return;
        }

        List<AdRequestData> requestDatas = new ArrayList<>();
        AdRequestData adRequestData = new AdRequestData();
        adRequestData.adId = slotId;
        // Asks for up to 10 ads of a single style for the given slot; loadNativeAd differs only in
        // asking for 5 and a different style.
        adRequestData.count = 10;
        adRequestData.styles = new ArrayList<>(1);
        adRequestData.styles.add(258);
        requestDatas.add(adRequestData);
        loadAds(requestDatas, callback);
    }

    /**
     * 加载信息流广告
     */
    public boolean loadFeedAd(AdLoader.AdLoadCallback callback) {
        // The gate skips only a user who is logged in and VIP at once, and only while the cloud
        // switch is off. A logged-in non-VIP, or a VIP with the switch on, still gets ads.
        boolean showRingAD = BusinessCloudConfig.isVipShowEnabled();
        if (AccountInfoManager.getInstance().isLoggedIn() && AccountInfoManager.getInstance().isVip() && !showRingAD) {
            return false;
        }
        // A false return means no request was made and the callback will not fire; true means
        // loadAds was started.
        if (!NetworkUtils.isNetConnected(AppContextHolder.context)) {
            return false;
        }

        List<AdRequestData> requestDatas = new ArrayList<>(1);
        AdRequestData adRequestData = new AdRequestData();
        adRequestData.adId = 92001005;
        adRequestData.count = 1;
        adRequestData.styles = new ArrayList<>(1);
        // The feed slot accepts either of two styles, so the one returned model may be of either.
        adRequestData.styles.add(250);
        adRequestData.styles.add(251);
        requestDatas.add(adRequestData);
        loadAds(requestDatas, callback);
        return true;
    }

    /**
     * 加载弹窗广告
     */
    public boolean loadPopupAd(AdLoader.AdLoadCallback callback) {
        boolean showRingAD = BusinessCloudConfig.isVipShowEnabled();
        if (AccountInfoManager.getInstance().isLoggedIn() && AccountInfoManager.getInstance().isVip() && !showRingAD) {
            return false;
        }
        if (!NetworkUtils.isNetConnected(AppContextHolder.context)) {
            return false;
        }

        List<AdRequestData> requestDatas = new ArrayList<>(1);
        AdRequestData adRequestData = new AdRequestData();
        adRequestData.adId = 92001011;
        adRequestData.count = 1;
        adRequestData.styles = new ArrayList<>(1);
        adRequestData.styles.add(273);
        requestDatas.add(adRequestData);
        loadAds(requestDatas, callback);
        return true;
    }

    /**
     * 负责加载浮标广告
     */
    public boolean loadBannerAd(AdLoader.AdLoadCallback callback) {
        boolean showRingAD = BusinessCloudConfig.isVipShowEnabled();
        if (AccountInfoManager.getInstance().isLoggedIn() && AccountInfoManager.getInstance().isVip() && !showRingAD) {
            return false;
        }
        if (!NetworkUtils.isNetConnected(AppContextHolder.context)) {
            return false;
        }

        List<AdRequestData> requestDatas = new ArrayList<>(1);
        AdRequestData adRequestData = new AdRequestData();
        adRequestData.adId = 92001003;
        adRequestData.count = 1;
        adRequestData.styles = new ArrayList<>(1);
        adRequestData.styles.add(145);
        requestDatas.add(adRequestData);
        loadAds(requestDatas, callback);
        return true;
    }

    /**
     * 加载退出广告
     */
    public void loadExitAd(AdLoader.AdLoadCallback callback) {
        boolean showRingAD = BusinessCloudConfig.isVipShowEnabled();
        if (AccountInfoManager.getInstance().isLoggedIn() && AccountInfoManager.getInstance().isVip() && !showRingAD) {
            return;
        }
        if (!NetworkUtils.isNetConnected(AppContextHolder.context)) {
            return;
        }

        List<AdRequestData> requestDatas = new ArrayList<>(1);
        AdRequestData adRequestData = new AdRequestData();
        adRequestData.adId = 92001002;
        adRequestData.count = 1;
        adRequestData.styles = new ArrayList<>(1);
        adRequestData.styles.add(236);
        requestDatas.add(adRequestData);
        loadAds(requestDatas, callback);
    }

    /**
     * A null slot is ignored, so reporting before any load has finished is a no-op; the same holds
     * for reportClick and reportClose.
     */
    public void reportShow(AdSlot mAdSlot, AdDisplayModel displayModel) {
        if (mAdSlot != null) {
            mAdSlot.reportShow(displayModel);
        }
    }

    public void reportClick(AdSlot mAdSlot, AdDisplayModel displayModel) {
        if (mAdSlot != null) {
            mAdSlot.reportClick(displayModel);
        }
    }

    public void reportClose(AdSlot mAdSlot, AdDisplayModel displayModel) {
        if (mAdSlot != null) {
            mAdSlot.reportClose(displayModel);
        }
    }


    /**
     * The APK file is named by the ad's uniqueKey, so a uniqueKey of k1 gives apkDir/k1.apk, and
     * two ads with the same key share one path.
     */
    public static String getApkPath(AdDisplayModel ad) {
        return StoragePaths.getApkDir() + File.separator + ad.uniqueKey + ".apk";
    }

    /**
     * Only the network check guards this request; there is no VIP gate here, unlike the feed,
     * popup, banner and exit loaders.
     */
    public void loadNativeAd(int slotId, AdLoadCallback callback) {
        if (!NetworkUtils.isNetConnected(AppContextHolder.context)) {
            return;
        }

        List<AdRequestData> requestDatas = new ArrayList<>();
        AdRequestData adRequestData = new AdRequestData();
        adRequestData.adId = slotId;
        adRequestData.count = 5;
        adRequestData.styles = new ArrayList<>(1);
        adRequestData.styles.add(187);
        requestDatas.add(adRequestData);
        loadAds(requestDatas, callback);
    }
}
