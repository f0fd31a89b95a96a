/*
 * Process-wide front end for splash ads: static init creates the single instance and shared state,
 * and getInstance throws until then. The static reset methods push location and device fields into
 * GlobalSetting. fetchAndShow picks either GDTSplashManager or a fresh DiscoverySplashManager,
 * gives the latter a fallback that can show the default GDTSplashManager ad, and then asks the
 * shared ADFetcher to refresh. The pause, resume and release calls reach only the most recent
 * DiscoverySplashManager.
 */
package com.tencent.ep.splashAD.adpublic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.TGDeviceInfo;
import com.tencent.ep.splashAD.inner.ADFetcher;
import com.tencent.ep.splashAD.inner.ADFileManager;
import com.tencent.ep.splashAD.inner.DiscoverySplashManager;
import com.tencent.ep.splashAD.inner.GDTSplashManager;
import com.tencent.ep.splashAD.inner.SplashPreference;
import com.tencent.qqpim.discovery.Logger;

public class SplashADProxy {

    private static Context appContext = null;
    /**
     * Recorded only by the first init call; later calls with another id leave it unchanged, as
     * getADid shows.
     */
    private static int adId = 0;
    /**
     * Time of the last preLoadGDTAD refresh, used for its 60-second throttle.
     */
    private static long lastPreloadTime = 0;
    private static ADFetcher adFetcher = new ADFetcher();
    private static SplashADProxy instance;
    /**
     * Replaced on every fetchAndShow that takes the discovery path and cleared by releaseSlashAD.
     */
    private DiscoverySplashManager discoverySplashManager;

    public static synchronized SplashADProxy getInstance() {
        if (instance == null) {
            throw new NullPointerException("please call init() firstly!!");
        }
        return instance;
    }

    /**
     *
     * @param context 上下文对象
     * @param adId 广告位id
     * @param tanAppId  为默认广点通入参，没有可传null
     * @param tanSplashId 为默认广点通入参，没有可传null
     */
    public static synchronized void init(Context context, int adId, String tanAppId, String tanSplashId){
        com.tencent.ep.splashAD.inner.Log.d("SplashADProxy", "init ADid : " + SplashADProxy.adId);
        // Only the first call builds state: init(ctx, 5, ...) followed by init(ctx, 9, ...) keeps
        // adId 5, though both calls reset device info from stored lat and lng.
        if (instance == null) {
            appContext = context.getApplicationContext();
            ADFileManager.init();
            instance = new SplashADProxy();
            SplashADProxy.adId = adId;
            // An id of 0 or below skips the discovery preload but still creates the instance.
            if (adId > 0) {
                // 预取数据
                adFetcher.preloadDisAdInfo();
            }
            // 默认广点通id入参
            GDTSplashManager.getInstance().setDefaultTanID(tanAppId, tanSplashId);
        }
        // 设置广点通广告入参
        resetGDTDeviceInfo(context, null, null);
    }

    public static synchronized void preLoadGDTAD() {
        if (instance == null) {
            com.tencent.ep.splashAD.inner.Log.d("SplashADProxy", "SplashADProxy preLoadGDTAD need init");
            return;
        }
        // A refresh at 100000 ms blocks calls until 160000 ms, so a call at 150000 returns early.
        // The stamp is taken before refreshAD, so a failed refresh still counts.
        if (System.currentTimeMillis() - lastPreloadTime < 60000) {
            return;
        }
        lastPreloadTime = System.currentTimeMillis();
        com.tencent.ep.splashAD.inner.Log.d("SplashADProxy", "[preLoadGDTAD] start refreshAD");
        adFetcher.refreshAD(true);
    }

    /**
     * 配置广点通广告入参，lat和lng传null，则使用sp
     * @param lat 纬度
     * @param lng 经度
     */
    public static synchronized void resetGDTDeviceInfo(Context appContext, String lat, String lng) {
        if (appContext == null) {
            return;
        }
        // The parameter shadows the static field, hence the qualified name; the static context is
        // only filled if nothing has set it yet.
        if (SplashADProxy.appContext == null) {
            SplashADProxy.appContext = appContext.getApplicationContext();
        }
        // A null lat or lng falls back to the value stored in SplashPreference, and a non-null one
        // is stored there first, so later nulls reuse the last value given.
        if (lat == null) {
            lat = SplashPreference.getInstance().getLat();
        } else {
            SplashPreference.getInstance().setLat(lat);
        }

        if (lng == null) {
            lng = SplashPreference.getInstance().getLng();
        } else {
            SplashPreference.getInstance().setLng(lng);
        }
        // The device info object is rebuilt, carrying over androidId and build model when one
        // already exists.
        TGDeviceInfo info = GlobalSetting.getTGDeviceInfo();
        if (info != null) {
            info = new TGDeviceInfo.DeviceInfoBuilder()
                    .androidId(info.getAndroidId())
                    .buildModel(info.getBuildModel())
                    .lat(lat)
                    .lng(lng).build();
        } else {
            info = new TGDeviceInfo.DeviceInfoBuilder()
                    .lat(lat)
                    .lng(lng).build();
        }

        GlobalSetting.setTGDeviceInfo(info);
    }

    public static synchronized void resetGDTDeviceInfoDevice(Context appContext, String androidId, String buildModel) {
        if (appContext == null) {
            return;
        }
        if (SplashADProxy.appContext == null) {
            SplashADProxy.appContext = appContext.getApplicationContext();
        }

        // This mirrors resetGDTDeviceInfo: it keeps the current lat and lng and replaces androidId
        // and build model.
        TGDeviceInfo info = GlobalSetting.getTGDeviceInfo();
        if (info != null) {
            info = new TGDeviceInfo.DeviceInfoBuilder()
                    .androidId(androidId)
                    .buildModel(buildModel)
                    .lat(info.getLat())
                    .lng(info.getLng()).build();
        } else {
            info = new TGDeviceInfo.DeviceInfoBuilder()
                    .androidId(androidId)
                    .buildModel(buildModel)
                    .build();
        }

        GlobalSetting.setTGDeviceInfo(info);
    }
    public static synchronized int getADid() {
        return adId;
    }

    /**
     * 配置广点通登录账号参数
     */
    public static void setLoginAccount(LoginType type, String accountName, String accountToken) {
        // Not synchronized, unlike the other static setters; it only forwards to GDTSplashManager.
        GDTSplashManager.setLoginAccount(type, accountName, accountToken);
    }

    /**
     * Null until init or one of the reset methods receives a context.
     */
    public static Context getContext() {
        return appContext;
    }

    public void fetchAndShow(Activity activity,
                             ViewGroup rootView,
                             View progressBarView,
                             View buttonContainer,
                             View logoView,
                             SplashADListener listener) {
        // The GDTSplashManager path needs both its own check and ads enabled; otherwise the
        // discovery path runs.
        boolean canGDTShow = GDTSplashManager.getInstance().isDiscoveryGDTAD();
        if (canGDTShow && Logger.getInstance().isAdEnabled()) {
            com.tencent.ep.splashAD.inner.Log.d("SplashADProxy", "fetchAndShow use discovery TAN AD ");
            GDTSplashManager.getInstance().fetchAndShow(activity, rootView, progressBarView, listener, buttonContainer, logoView);
        } else {
            com.tencent.ep.splashAD.inner.Log.d("SplashADProxy", "fetchAndShow try dis AD ");
            discoverySplashManager = new DiscoverySplashManager();
            discoverySplashManager.fetchAndShow(activity,
                    rootView,
                    progressBarView,
                    listener,
                    buttonContainer,
                    new DiscoverySplashManager.DisADListener() {
                        @Override
                        public boolean useDefaultAD(boolean isShowLogo) {
                            if (Logger.getInstance().isVipUser()) {
                                com.tencent.ep.splashAD.inner.Log.d("SplashADProxy", "fetchAndShow vip user  skip default AD");
                                return false;
                            }
                            if (!Logger.getInstance().isAdEnabled()) {
                                com.tencent.ep.splashAD.inner.Log.d("SplashADProxy", "fetchAndShow discovery ad closed  skip default AD");
                                return false;
                            }
                            if (GDTSplashManager.getInstance().hasDefaultGDTAD()) {
                                com.tencent.ep.splashAD.inner.Log.d("SplashADProxy", "fetchAndShow dis ad failed use default TAN AD ");
                                GDTSplashManager.getInstance().setIsShowLogo(isShowLogo);
                                GDTSplashManager.getInstance().fetchAndShowDefault(activity, rootView, progressBarView, listener, buttonContainer, logoView);
                                return true;
                            }
                            return false;
                        }
                    });

        }
        // Runs after either branch and passes false, whereas preLoadGDTAD passes true under its
        // throttle.
        adFetcher.refreshAD(false);
    }

    /**
     * Only the discovery path is paused; nothing happens if fetchAndShow never took it or
     * releaseSlashAD cleared it.
     */
    public void onPause() {
        if (discoverySplashManager != null) {
            discoverySplashManager.onPause();
        }
    }

    public void onResume() {
        if (discoverySplashManager != null) {
            discoverySplashManager.onResume();
        }
    }

    /**
     * Clearing the field makes later onPause and onResume calls no-ops until the next discovery
     * fetch.
     */
    public void releaseSlashAD() {
        GDTSplashManager.getInstance().release();
        if (discoverySplashManager != null) {
            discoverySplashManager.release();
            discoverySplashManager = null;
        }
    }
}
