/*
 * Shows splash ads through the TGSplashAD SDK and preloads them, using either IDs set by
 * sdkInitialize or a default ID pair set by setDefaultTanID. The IDs, timeout, login details and
 * start flags are static and shared by the single lazily created instance, so whichever of
 * sdkInitialize, fetchAndShowDefault or preloadAD ran last decides which IDs the next load uses.
 * fetchAndShow initializes GDTADManager on a background thread if needed, then builds the
 * TGSplashAD on the UI thread in loadSplashAd. SDK callbacks pass through TGSplashAdListenerImpl,
 * which moves them to the UI thread, forwards them and reports most of them with reportAdState.
 */
package com.tencent.ep.splashAD.inner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.MultiProcessFlag;
import com.qq.e.tg.splash.SplashADPreloadListener;
import com.qq.e.tg.splash.SplashOrder;
import com.qq.e.tg.splash.TGSplashAD;
import com.qq.e.tg.splash.TGSplashAdListener;
import com.qq.e.tg.splash.TGSplashPreloader;
import com.tencent.ep.splashAD.R;
import com.tencent.ep.splashAD.adpublic.LogoFloatView;
import com.tencent.ep.splashAD.adpublic.SplashADListener;
import com.tencent.ep.splashAD.adpublic.SplashADProxy;
import com.tencent.qqpim.discovery.Logger;
import com.tencent.qqpim.discovery.internal.protocol.GDTSDKReportItem;

public class GDTSplashManager {
    /**
     * Eight hours in milliseconds: 8 × 3600 × 1000 = 28,800,000.
     */
    public static final long PRE_LOAD_TIME_DIV = 8 * 3600 * 1000;
    /**
     * Fetch timeout in milliseconds, applied whenever the default IDs are chosen.
     */
    private static final int DEFAULT_FETCH_TIMEOUT = 1500;
    static String appId;
    private static String positionId;
    private static int fetchTimeout;
    /**
     * True while the default ID pair is in use; isDiscoveryGDTAD and the load report read it.
     */
    private static boolean useDefaultId;

    /**
     * False until the first loadSplashAd runs, then true, so every later LoadAdParams is marked as
     * a hot start.
     */
    private static boolean hotStart;

    private static LoginType loginType;
    private static String loginAppId;
    private static String loginOpenId;

    /**
     * Becomes true after the first preload starts; preloads pass it as their hot-start flag
     * instead of hotStart.
     */
    private static boolean preloaded;
    /**
     * Non-null while a splash is active; fetchAndShow refuses to start another until release
     * clears it.
     */
    private TGSplashAD tgSplashAD;
    private static GDTSplashManager instance;
    private LogoFloatView logoFloatView;
    private boolean showLogo = true;

    // 默认广点通id的appId
    private String defaultAppId = null;

    // 默认广点通id的positionId
    private String defaultPositionId = null;

    private GDTSplashManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static GDTSplashManager getInstance() {
        if (instance == null) {
            instance = new GDTSplashManager();
        }
        return instance;
    }

    /**
     * 设置广点通的 appId、广告位 id 和拉取超时时长
     */
    public static synchronized void sdkInitialize(String appId, String positionId, int timeWaitMs) {
        GDTSplashManager.appId = appId;
        GDTSplashManager.positionId = positionId;
        GDTSplashManager.fetchTimeout = timeWaitMs;
        // Setting explicit IDs turns default mode off, so isDiscoveryGDTAD reports true once appId
        // is non-null.
        useDefaultId = false;
    }

    /**
     * 设置加载广告时使用的登录账户信息
     */
    public static void setLoginAccount(LoginType loginType, String loginAppId, String loginOpenId) {
        GDTSplashManager.loginType = loginType;
        GDTSplashManager.loginAppId = loginAppId;
        GDTSplashManager.loginOpenId = loginOpenId;
    }

    /**
     * 加载开屏广告并展示到指定的容器中
     *
     * @param activity       Activity
     * @param container      广告容器
     * @param skipContainer  跳过容器
     * @param adListener     广告事件监听器
     * @param bottomView     底部视图
     * @param mYadkLogoView  广告 logo 视图，为 null 时使用空视图
     */
    public void fetchAndShow(final Activity activity, final ViewGroup container, View skipContainer, final SplashADListener adListener, View bottomView, View mYadkLogoView) {
        // Only one splash at a time: further calls return early until release's posted task has
        // nulled tgSplashAD.
        if (tgSplashAD != null) {
            Log.e("GDTSplashManager", "[GDT] fetchAndShow::duplicate splash, please relese old one");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onADPrepare is sent with style 0 before the SDK is initialized or any ad is
                // requested.
                adListener.onADPrepare(0);
            }
        });
        MultiProcessFlag.setMultiProcess(true);
        // GDTADManager is initialized with appId off the UI thread; in both branches loadSplashAd
        // is posted to the UI thread, so it always runs there.
        if (!GDTADManager.getInstance().isInitialized()) {
            new Thread() {
                public void run() {
                    GDTADManager gdtManager = GDTADManager.getInstance();
                    SplashADProxy.getInstance();
                    gdtManager.initWith(SplashADProxy.getContext(), appId);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadSplashAd(activity, container, skipContainer, adListener, bottomView, mYadkLogoView);
                        }
                    });
                }
            }.start();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadSplashAd(activity, container, skipContainer, adListener, bottomView, mYadkLogoView);
                }
            });
        }
    }

    /**
     * Switches the shared static IDs to the default pair with a 1500 ms timeout before fetching;
     * these stay in place for later calls until sdkInitialize sets new ones, and become null if
     * setDefaultTanID was never called.
     */
    public void fetchAndShowDefault(final Activity activity, final ViewGroup container, View skipContainer, SplashADListener adListener, View bottomView, View mYadkLogoView) {
        appId = defaultAppId;
        positionId = defaultPositionId;
        fetchTimeout = DEFAULT_FETCH_TIMEOUT;
        useDefaultId = true;
        fetchAndShow(activity, container, skipContainer, adListener, bottomView, mYadkLogoView);
    }

    public boolean hasDefaultGDTAD() {
        // True only after setDefaultTanID has given both values non-null.
        return defaultAppId != null && defaultPositionId != null;
    }

    /**
     * 返回当前是否是发现的广点通ID
     */
    public boolean isDiscoveryGDTAD() {
        // Default mode takes precedence; otherwise any non-null appId counts as a discovery ID.
        if (useDefaultId) {
            return false;
        } else if (appId != null) {
            return true;
        }
        return false;
    }

    /**
     * A true argument switches to the default ID pair; false keeps whatever appId and positionId
     * are set but marks them as non-default. With no appId, no preload is started.
     */
    public void preloadAD(boolean preloadDisADID) {
        useDefaultId = preloadDisADID;
        if (preloadDisADID) {
            appId = defaultAppId;
            positionId = defaultPositionId;
            fetchTimeout = DEFAULT_FETCH_TIMEOUT;
        }

        if (appId == null) {
            return;
        }

        new Thread() {
            public void run() {
                // The SDK is initialized here as well, since a preload can run before any
                // fetchAndShow.
                if (!GDTADManager.getInstance().isInitialized()) {
                    GDTADManager gdtManager = GDTADManager.getInstance();
                    SplashADProxy.getInstance();
                    gdtManager.initWith(SplashADProxy.getContext(), appId);
                }

                LoadAdParams params = buildLoadAdParams();
                // Overrides the hotStart value set by buildLoadAdParams: the first preload goes
                // out with false, later ones with true.
                params.setHotStart(preloaded);
                TGSplashPreloader preloader = new TGSplashPreloader(SplashADProxy.getContext(), appId, positionId, params);
                preloader.execute(new SplashADPreloadListener() {
                    @Override
                    public void onLoadSuccess() {
                        Log.d("GDTSplashManager", "TGSplashPreloader preload onLoadSuccess \uff0cuseDefaultID \uff1a " + preloadDisADID);
                        // Only a successful preload records its time in SplashPreference.
                        SplashPreference.getInstance().setPreloadTime(System.currentTimeMillis());
                    }

                    @Override
                    public void onError(AdError error) {
                        Log.d("GDTSplashManager", "TGSplashPreloader preload error : " + error.getErrorMsg() + " ,useDefaultID : " + preloadDisADID);
                    }
                });
                // Set right after execute() is called, not when the preload finishes.
                preloaded = true;
            }
        }.start();

    }

    /**
     * Shared by preload and display so both send the same login account and hot-start flag.
     */
    private static LoadAdParams buildLoadAdParams() {
        LoadAdParams params = new LoadAdParams();
        params.setHotStart(hotStart);
        params.setLoginType(loginType);
        params.setLoginAppId(loginAppId);
        params.setLoginOpenid(loginOpenId);
        return params;
    }

    /**
     * Clearing is posted to the main looper, so tgSplashAD stays non-null, and fetchAndShow stays
     * blocked, until that task runs.
     */
    public void release() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                tgSplashAD = null;
                logoFloatView = null;
            }
        });
    }

    /**
     * 设置默认广点通id的appId和positionId
     */
    public void setDefaultTanID(String defaultAppId, String defaultPositionId) {
        // Must be called before fetchAndShowDefault or preloadAD(true); otherwise those calls set
        // appId to null.
        this.defaultAppId = defaultAppId;
        this.defaultPositionId = defaultPositionId;
    }

    /**
     * Read in loadSplashAd: when false, the float view gets no bottom view.
     */
    public void setIsShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    private void loadSplashAd(final Activity activity, ViewGroup container, View skipContainer, final TGSplashAdListener adListener, View bottomView, View mYadkLogoView) {
        // An empty View is used when no logo view is given, so setAdLogoView always receives a
        // view.
        if (mYadkLogoView == null) {
            mYadkLogoView = new View(activity);
        }

        // A fresh float view is inflated for each load and passed to TGSplashAD; onADFetch later
        // tells it whether the ad is a video.
        logoFloatView = (LogoFloatView) LayoutInflater.from(activity).inflate(R.layout.ad_float_view, null);
        if (showLogo) {
            logoFloatView.setBottomView(bottomView);
        }
        // Reads the static appId, positionId and fetchTimeout as they are at this moment; the
        // listener is wrapped so callbacks reach the UI thread.
        tgSplashAD = new TGSplashAD(activity, skipContainer, appId, positionId, new TGSplashAdListenerImpl(activity, adListener), fetchTimeout, logoFloatView);
        LoadAdParams params = buildLoadAdParams();
        tgSplashAD.setLoadAdParams(params);
        tgSplashAD.setAdLogoView(mYadkLogoView);
        tgSplashAD.fetchAndShowIn(container);
        // The load is reported with event code 10 and a message that tells default IDs apart from
        // discovery IDs.
        reportAdState(10, true, useDefaultId ? "default GDT ID" : "dis GDT ID", positionId, appId, SplashADProxy.getADid());
        hotStart = true;
    }

    /**
     * Wraps the caller's listener: every callback is posted to the activity's UI thread, and
     * click, dismiss, exposure, present and no-ad events are also reported with event codes 6, 8,
     * 4, 1 and 9; skip and tick are only forwarded.
     */
    private class TGSplashAdListenerImpl implements TGSplashAdListener {
        private Activity activity;
        private TGSplashAdListener listener;

        private TGSplashAdListenerImpl(Activity activity, TGSplashAdListener listener) {
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public void onADClicked() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onADClicked();
                    reportAdState(6, true, "", positionId, appId, SplashADProxy.getADid());
                }
            });
        }

        @Override
        public void onADDismissed() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onADDismissed();
                    reportAdState(8, true, "", positionId, appId, SplashADProxy.getADid());
                }
            });
        }

        @Override
        public void onADExposure() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onADExposure();
                    reportAdState(4, true, "", positionId, appId, SplashADProxy.getADid());
                }
            });
        }

        @Override
        public void onADFetch() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onADFetch();
                    // logoFloatView may already be null after release; SplashOrder reports whether
                    // the fetched ad is a video so the float view can be set to match.
                    if (logoFloatView != null) {
                        SplashOrder order = new SplashOrder(activity, appId);
                        boolean isVideo = order.isVideoAd();
                        logoFloatView.setVideo(isVideo);
                        Log.d("GDTSplashManager", "[GDT] onADFetch , isVideo : " + isVideo);
                    }
                }
            });
        }

        @Override
        public void onADPresent() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onADPresent();
                    reportAdState(1, true, "", positionId, appId, SplashADProxy.getADid());
                }
            });
        }

        @Override
        public void onADSkip() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onADSkip();
                }
            });
        }

        @Override
        public void onADTick(final long millisUntilFinished) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onADTick(millisUntilFinished);
                }
            });
        }

        @Override
        public void onNoAD(final AdError error) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onNoAD(error);
                    // The only report sent with isSuccess false; it carries the SDK's error
                    // message.
                    reportAdState(9, false, error.getErrorMsg(), positionId, appId, SplashADProxy.getADid());
                }
            });
        }
    }

    /**
     * Builds one report item per event: the timestamp in whole seconds (for example 12,345 ms
     * becomes 12), the local position id as a string, and sdkType fixed at 3.
     */
    protected void reportAdState(int eventType, boolean isSuccess, String errMsg, String positionId, String appId, int localPositionId) {
        GDTSDKReportItem reportItem = new GDTSDKReportItem();
        reportItem.adPullTimestamp = System.currentTimeMillis() / 1000;
        reportItem.gdtPositionId = positionId;
        reportItem.positionId = localPositionId + "";
        reportItem.appId = appId;
        reportItem.reportState = eventType;
        reportItem.isSuccess = isSuccess;
        reportItem.errMsg = errMsg;
        reportItem.sdkType = 3;
        Logger.getInstance().report(reportItem);
    }
}
