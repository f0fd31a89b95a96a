/*
 * Decides whether a splash ad may be requested, starts the ad SDK with device details once the
 * user has agreed, preloads splash ads, and passes SDK splash events on to a
 * TangramSplashCallback. Frequency capping shares two preference keys: "C_S_TODAY_DPTS" holds
 * today's date and display count as "date&-count", and "C_S_T_LDT" holds the last display time.
 * onADPresent writes them through recordSplashShown, and shouldRequestSplash reads them.
 * Constructing an instance runs initGdtSdk, and preloadSplashAd does nothing until that
 * initialization has succeeded.
 */
package com.tencent.gallerymanager.ui.main.splash.ad2;

import android.content.Context;
import android.text.TextUtils;

import app.storage.FileLogger;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.DeviceInfoSetting;
import com.qq.e.comm.managers.status.TGDeviceInfo;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.MultiProcessFlag;
import com.qq.e.tg.splash.SplashADPreloadListener;
import com.qq.e.tg.splash.SplashOrder;
import com.qq.e.tg.splash.TGSplashAdListener;
import com.qq.e.tg.splash.TGSplashPreloader;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.BusinessCloudConfig;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.CloudConfigReader;
import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.QQLoginManager;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.appinfo.AppInfoProvider;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.main.splash.tangram.TangramSplashCallback;
import core.foundation.module.device.DeviceCompat;
import common.foundation.platform.app.base.context.AppContextHolder;

/**
 * 开屏广告回调与预加载
 */
public class SplashAdListener implements TGSplashAdListener {
    private final static String TAG = "b";
    /**
     * Only read here, to forward events; it stays null after clearCallback, so later SDK events
     * are only logged and reported.
     */
    private TangramSplashCallback callback;
    private SplashOrder splashOrder;
    private TGSplashPreloader preloader;

    public SplashAdListener() {
        initGdtSdk();
    }

    /**
     * Reads the stored "date&-count" pair and returns the count only if the stored date equals
     * today's formatted date. For example, a record with yesterday's date and count 2 gives 0,
     * while the same record with today's date gives 2; an empty preference also gives 0.
     */
    private static int getTodaySplashCount() {
        int cmd = 0;
        String today = new TimelineDateUtil().formatSlashDate(System.currentTimeMillis());
        String todaySplashData = PrefStore.getInstance().getString("C_S_TODAY_DPTS", "");
        if (!TextUtils.isEmpty(todaySplashData)) {
            String[] todaySplashInfo = todaySplashData.split("&-");
            if (today.equalsIgnoreCase(todaySplashInfo[0])) {
                cmd = Integer.valueOf(todaySplashInfo[1]);
            }
        }
        return cmd;
    }

    /**
     * Synchronized so two callers cannot both pass the isInitialized check and initialize the SDK
     * twice. Without consent from DeviceInfo2.hasAgreed() it does nothing at all.
     */
    public static synchronized void initGdtSdk() {
        if (DeviceInfo2.hasAgreed()) {
            // The TGDeviceInfo is set on every call that has consent, even when the SDK is already
            // initialized.
            GlobalSetting.setTGDeviceInfo(new TGDeviceInfo.DeviceInfoBuilder().deviceId(DeviceInfo2.getImei(AppManager.getInstance().application))
                    .imei(DeviceInfo2.getImei(AppManager.getInstance().application))
                    .imsi(DeviceInfo2.getImsi(AppManager.getInstance().application))
                    .androidId(DeviceInfoUtil.getAndroidId(AppManager.getInstance().application))
                    .buildModel(DeviceInfo2.getModel()).build());

            if (!GDTADManager.getInstance().isInitialized()) {
                long time = System.currentTimeMillis();
                Context context = AppManager.getInstance().application.getApplicationContext();
                // When DeviceCompat.isCompatible() is false, the SDK receives the context wrapped
                // by AppInfoProvider instead of the plain application context.
                if (!DeviceCompat.isCompatible()) {
                    context = AppInfoProvider.wrapContext(context);
                }

                DeviceInfoSetting deviceInfoSetting = new DeviceInfoSetting();
                deviceInfoSetting.setDeviceInfoValue(117, DeviceInfo2.getModel());
                deviceInfoSetting.setDeviceInfoValue(101, DeviceInfoUtil.getDeviceId(AppContextHolder.appContext));
                deviceInfoSetting.setDeviceInfoValue(115, DeviceInfoUtil.getAndroidId(AppContextHolder.appContext));
                // The device info setting is registered before initWith, so it is already in place
                // when the SDK starts.
                GlobalSetting.setDeviceInfoSetting(deviceInfoSetting);
                GDTADManager.getInstance().initWith(context, "YOUR_GDT_APP_ID");
                MultiProcessFlag.setMultiProcess(true);
                String initCost = "init time = " + (System.currentTimeMillis() - time);
            }
        }
    }

    /**
     * Logged-in VIP users get no splash unless cloud config enables showing ads to VIPs. Every
     * other user must pass both the minimum interval and today's display cap.
     */
    public static boolean shouldRequestSplash() {
        boolean isVip = BusinessCloudConfig.isVipShowEnabled();
        boolean showAd = true;
        if (AccountInfoManager.getInstance().isLoggedIn() && AccountInfoManager.getInstance().isVip()) {
            if (!isVip) {
                return false;
            }
        }
        // 开屏间隔时间，距离上次开屏的间隔 millis
        long splashInterval = CloudConfigReader.getSplashTangramInterval() * 60 * 1000;
        // A missing record gives 0, so the interval check passes on first use.
        long lastSplashTime = PrefStore.getInstance().getLong("C_S_T_LDT", 0L);
        int splashTodayCount = getTodaySplashCount();
        int splashDisplayCount = CloudConfigReader.getSplashTangramShowTimes();
        // Example with an interval of 30 and a cap of 3: last shown 20 minutes ago gives false;
        // last shown 40 minutes ago with 2 shown today gives true; with 3 shown today it gives
        // false.
        if (System.currentTimeMillis() - lastSplashTime > splashInterval && splashTodayCount < splashDisplayCount) {
            showAd = true;
        } else {
            showAd = false;
        }
        return showAd;
    }

    /**
     * Increments today's count, or restarts at 1 when there is no record or the stored date is not
     * today. Both paths also stamp the last display time read by shouldRequestSplash.
     */
    public static void recordSplashShown() {
        String today = new TimelineDateUtil().formatSlashDate(System.currentTimeMillis());
        String newTodaySplashData = null;
        String todaySplashData = PrefStore.getInstance().getString("C_S_TODAY_DPTS", "");
        if (!TextUtils.isEmpty(todaySplashData)) {
            String[] todaySplashInfo = todaySplashData.split("&-");
            if (today.equalsIgnoreCase(todaySplashInfo[0])) {
                int count = Integer.valueOf(todaySplashInfo[1]) + 1;
                newTodaySplashData = today + "&-" + count;
                PrefStore.getInstance().putString("C_S_TODAY_DPTS", newTodaySplashData);
                PrefStore.getInstance().putLong("C_S_T_LDT", System.currentTimeMillis());
                return;
            }
        }
        // Reached on the first display of a new day or when no record exists.
        newTodaySplashData = today + "&-" + 1;
        PrefStore.getInstance().putString("C_S_TODAY_DPTS", newTodaySplashData);
        PrefStore.getInstance().putLong("C_S_T_LDT", System.currentTimeMillis());
    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * The WeiXin login is checked first, so it wins if both logins are active. With neither, the
     * params carry LoginType.Unknow and empty app id, openid and account.
     */
    public LoadAdParams buildLoadAdParams() {
        LoginType loginType = LoginType.Unknow;
        String appid = "";
        String openId = "";
        String loginAccount = "";
        if (AccountInfoManager.getInstance().isWxLoggedIn()) {
            loginType = LoginType.WeiXin;
            appid = WechatManager.getAppId();
            openId = AccountInfoManager.getInstance().getWxOpenId();
            loginAccount = AccountInfoManager.getInstance().getLoginAccount();
        } else if (AccountInfoManager.getInstance().isQqLoggedIn()) {
            loginType = LoginType.QQ;
            appid = QQLoginManager.appId;
            openId = AccountInfoManager.getInstance().getOpenId();
            loginAccount = AccountInfoManager.getInstance().getLoginAccount();
        }
        LoadAdParams params = new LoadAdParams();
        params.setLoginType(loginType);
        params.setLoginAppId(appid);
        params.setLoginOpenid(openId);
        params.setUin(loginAccount);
        return params;
    }

    /**
     * Needs an initialized SDK and the cloud switch for old users. The preloader is created once
     * and reused, so its LoadAdParams are built only on the first call.
     */
    public void preloadSplashAd() {
        if (!GDTADManager.getInstance().isInitialized()) {
            return;
        }
        if (!CloudConfigReader.isSplashTangramOldUserShow()) {
            return;
        }
        if (preloader == null) {
            preloader = new TGSplashPreloader(AppManager.getInstance().application.getApplicationContext(),
                    "YOUR_GDT_APP_ID", "YOUR_SPLASH_POS_ID", buildLoadAdParams());
        }
        FileLogger.wtf(TAG, "preloadData start ");

        preloader.execute(new SplashADPreloadListener() {
            @Override
            public void onLoadSuccess() {
                FileLogger.wtf(TAG, "preloadData success ");
                ReportFacade.addItem(83678);
            }

            @Override
            public void onError(AdError adError) {
                if (adError != null) {
                    FileLogger.wtf(TAG, "preloadData adError " + adError.getErrorCode());
                }
            }
        });
        // Reported each time a preload is started, separate from the listener's success or error
        // outcome.
        ReportFacade.addItem(83677);

    }

    @Override
    public void onADClicked() {
        ReportFacade.addItem(83682);
        FileLogger.wtf(TAG, "splash ad onADClicked");

        if (callback != null) {
            callback.onClicked();
        }

    }

    @Override
    public void onADDismissed() {
        if (callback != null) {
            callback.onDismissed();
        }
        FileLogger.wtf(TAG, "splash ad onADDismissed");
    }

    @Override
    public void onADExposure() {
        FileLogger.wtf(TAG, "splash ad onADExposure");
        ReportFacade.addItem(83680);
    }

    /**
     * Builds a text summary of the order's display flags only when a SplashOrder has been set;
     * otherwise it returns after logging.
     */
    @Override
    public void onADFetch() {
        FileLogger.wtf(TAG, "splash ad onADFetch");
        if (splashOrder == null) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\nneedHideLogo :" + splashOrder.needHideLogo());

        stringBuilder.append("\nisExtendAd :" + splashOrder.isExtendAd());

        stringBuilder.append("\nneedDoFloatViewAnimation :" + splashOrder.needDoFloatViewAnimation());

        stringBuilder.append("\nisVideoAd :" + splashOrder.isVideoAd());

        stringBuilder.append("\nisContractAd :" + splashOrder.isContractAd());

        stringBuilder.append("\nisInteractive :" + splashOrder.isInteractive());

        stringBuilder.append("\nisHideAdIcon :" + splashOrder.isHideAdIcon());

    }

    @Override
    public void onADPresent() {
        // Recorded before the callback, so the frequency cap counts every presented ad even when
        // no callback is attached.
        recordSplashShown();
        FileLogger.wtf(TAG, "splash ad onADPresent");

        if (callback != null) {
            callback.onPresent();
        }

    }

    @Override
    public void onADSkip() {
        FileLogger.wtf(TAG, "splash ad onADSkip");

        if (callback != null) {
            callback.onSkip();
        }

    }

    @Override
    public void onADTick(long l) {
        FileLogger.wtf(TAG, "splash ad onADTick time :" + l);
    }

    @Override
    public void onNoAD(AdError adError) {
        // The error code is logged and reported only when the SDK supplies an error. The callback
        // and the failure counter below still run when it is null.
        if (adError != null) {
            FileLogger.wtf(TAG, "splash ad onNoAD error code" +
                    adError.getErrorCode() + " msg:" + adError.getErrorMsg());
            ReportFacade.addParamValues(80154,
                    ReportKeys.buildVersionKey(3001, adError.getErrorCode()));
        }
        if (callback != null) {
            callback.onNoAd();
        }
        ReportFacade.addItem(83681);
    }
}
