/*
 * Hosts a Mosaic-driven dynamic splash ad inside a FrameLayout. showSplashAd checks the order,
 * obtains an engine through DynamicEngineManager, registers two JS method handlers and a custom
 * ability provider, then posts a request to build the ad view into this container on the main
 * thread. JS calls arrive through the "SplashAd" and "AdCommon" handlers and are forwarded to the
 * SplashAdListener and SplashAdReporter, while JS runtime failures arrive as MosaicEvents through
 * onEvent. The renderFinished flag, set by the first "onRenderFinish" call, decides whether a
 * later JS failure counts as a handler error or a render error. destroy tears down the engine,
 * handlers and event listener on the main thread.
 */
package com.tencent.ams.fusion.dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.ams.dsdk.core.DKCustomAbilityProvider;
import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.dsdk.download.DKDownloadManager;
import com.tencent.ams.dsdk.event.DKMethodHandler;
import com.tencent.ams.dsdk.view.video.DKVideoPlayer;
import com.tencent.ams.dsdk.view.video.VideoLoader;
import com.tencent.ams.dsdk.view.video.glvideo.DKGLVideoPlayer;
import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.mosaic.MosaicConfig;
import com.tencent.ams.mosaic.MosaicEvent;
import com.tencent.ams.mosaic.MosaicEventCenter;
import com.tencent.ams.mosaic.MosaicEventListener;
import com.tencent.ams.mosaic.jsengine.JSEngine;
import com.tencent.base.common.util.JSONUtils;
import com.tencent.base.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 开屏广告动态化View
 */
public class SplashAdDynamicView extends FrameLayout implements MosaicEventListener {

    private static final String TAG = "SplashAdDynamicView";

    private final SplashAdParams params;
    private final SplashAdListener listener;
    /**
     * Set only in onInitSuccess, after createView has been called, so getEngine returns null
     * before a successful init and after an init failure.
     */
    private DKMosaicEngine mosaicEngine;
    /**
     * Event center of the engine's JSEngine, subscribed once a view is created; destroy uses it to
     * detach this listener.
     */
    private MosaicEventCenter mosaicView;
    /**
     * Stays false until the first "onRenderFinish" JS call; onEvent reads it to tell render
     * failures from failures after the ad is shown.
     */
    private boolean renderFinished;

    /**
     * Only stores its arguments; nothing is loaded until showSplashAd is called.
     */
    public SplashAdDynamicView(Context context, SplashAdParams params, SplashAdListener listener) {
        super(context);
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void onEvent(MosaicEvent mosaicEvent) {
        // Events are dropped when there is no listener to notify.
        if (mosaicEvent == null || listener == null) {
            Logger.e(TAG, " onEvent return mosaicEvent == null || listener == null");
            return;
        }

        String eventName = mosaicEvent.getName();

        // Only the four JS failure names below are acted on; every other event is ignored.
        switch (eventName) {
            case "onInjectPropFailed":
            case "onCallJsFunctionFailed":
            case "onJsEngineInitFailed":
            case "onJsEvaluateFailed":
                // Before render finish the failure means the ad never showed, so onError(-2) is
                // raised; afterwards the listener gets onJSHandlerError and error -5 is reported
                // for the order.
                if (renderFinished) {
                    listener.onJSHandlerError();
                    SplashAdReporter.reportError(params.order, -5);
                } else {
                    listener.onError(-2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Serves JS calls to the "SplashAd" module. Inside invoke, params is the JSON argument and
     * shadows the field, which is reached as SplashAdDynamicView.this.params. A case that lacks
     * its listener or params clears handled; callback.onResult then never runs and invoke returns
     * false.
     */
    private final DKMethodHandler splashHandler = new DKMethodHandler() {
        @Override
        public String getModuleId() {
            return "SplashAd";
        }

        @Override
        public boolean invoke(DKEngine engine, String methodName, JSONObject params, Callback callback) {
            if (TextUtils.isEmpty(methodName)) {
                return false;
            }

            Logger.i(TAG, "js invoke: " + methodName);
            boolean handled = true;
            HashMap<String, Object> result = null;

            switch (methodName) {
                // For {"isUserSkip":true,"type":2} the listener gets onAdSkipped(true, 2) and
                // reportSkip(order, true) is sent; the skip is still reported when listener is
                // null, though handled becomes false.
                case "skipAd": {
                    if (params != null) {
                        boolean isUserSkip = JSONUtils.getBoolean(params, "isUserSkip");
                        int skipArea = JSONUtils.getInt(params, "type");

                        if (listener != null) {
                            listener.onAdSkipped(isUserSkip, skipArea);
                        } else {
                            handled = false;
                        }

                        SplashOrder order = SplashAdDynamicView.this.params != null ? SplashAdDynamicView.this.params.order : null;
                        SplashAdReporter.reportSkip(order, isUserSkip);
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "voiceButtonOrigin": {
                    // do nothing
                    handled = false;
                    break;
                }
                case "voiceButtonClick": {
                    if (listener != null) {
                        // The result map reaches JS through callback.onResult; the value is
                        // whatever the listener returns for the click.
                        result = new HashMap<>();
                        result.put("is_video_mute_before_click", listener.handleVoiceButtonClick());
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "videoMuteChanged": {
                    if (params != null && listener != null) {
                        // Read with getInt and widened to float, so the listener only receives
                        // whole-number volumes; 0 is the given default.
                        float volume = JSONUtils.getInt(params, "volume", 0);

                        listener.onVideoMuteChanged(volume);
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "timerTick": {
                    if (params != null && listener != null) {
                        // The remaining countdown comes from JS as time_left, with 0 as the given
                        // default.
                        int timeLeft = JSONUtils.getInt(params, "time_left", 0);

                        listener.onTimerTick(timeLeft);
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "videoPlayerEventChange": {
                    if (params != null && listener != null) {
                        // The event type is passed through unchanged; 0 is the given default when
                        // the key is absent.
                        int eventType = JSONUtils.getInt(params, "eventType", 0);

                        listener.onVideoPlayerEventChange(eventType);
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "timeLife": {
                    if (listener != null) {
                        result = new HashMap<>();
                        // Each query case below follows the same shape: one listener value wrapped
                        // under a fixed key in the result map.
                        result.put("time_life", listener.getTimeLife());
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "showVideoVoiceButton": {
                    if (listener != null) {
                        result = new HashMap<>();
                        result.put("show_video_voice_button", listener.canShowVideoVoiceButton());
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "showCustomVoiceButton": {
                    if (listener != null) {
                        result = new HashMap<>();
                        result.put("show_custom_voice_button", listener.canShowCustomVoiceButton());
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "showCustomSkipButton": {
                    if (listener != null) {
                        // Unlike the neighbouring cases, the JSON argument is not null-checked
                        // here; js_timer defaults to false and is handed to the listener.
                        boolean jsTimer = JSONUtils.getBoolean(params, "js_timer", false);

                        result = new HashMap<>();
                        result.put("show_custom_skip", listener.canShowCustomSkipButton(jsTimer));
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "showCustomAdIcon": {
                    if (listener != null) {
                        result = new HashMap<>();
                        result.put("show_custom_ad_icon", listener.canShowCustomAdIcon());
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "showCustomWifiPreload": {
                    if (listener != null) {
                        result = new HashMap<>();
                        result.put("show_custom_wifi_preload", listener.canShowCustomWifiPreload());
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "defaultAdIconOrigin": {
                    // do nothing
                    handled = false;
                    break;
                }
                case "isVideoPlayable": {
                    if (params != null && listener != null) {
                        // Missing URL or MD5 become empty strings before the listener is asked.
                        String videoUrl = JSONUtils.getString(params, "video_url", "");
                        String videoMd5 = JSONUtils.getString(params, "video_md5", "");

                        result = new HashMap<>();
                        result.put("is_video_playable", listener.isVideoPlayable(videoUrl, videoMd5));
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "clickAd": {
                    if (params != null) {
                        // gestureType defaults to 1; coordinates are read with getInt and widened
                        // to float, so {"startX":120,"startY":300} gives 120.0f and 300.0f.
                        int gestureType = JSONUtils.getInt(params, "gestureType", 1);
                        float startX = JSONUtils.getInt(params, "startX", 0);
                        float startY = JSONUtils.getInt(params, "startY", 0);

                        // A missing listener skips the jump but still reports the click, and
                        // handled stays true.
                        if (listener != null) {
                            listener.onAdJump(gestureType, startX, startY);
                        }

                        SplashOrder order = SplashAdDynamicView.this.params != null ? SplashAdDynamicView.this.params.order : null;
                        SplashAdReporter.reportClick(order, gestureType);
                    } else {
                        // Without arguments the callback gets onFailure(-1) and invoke returns
                        // false.
                        if (callback != null) {
                            callback.onFailure(-1, "invalid params");
                        }
                        handled = false;
                    }
                    break;
                }
                case "getTimerIntervalMs": {
                    if (listener != null) {
                        result = new HashMap<>();
                        result.put("timer_interval_ms", listener.getTimerIntervalMs());
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "downgrade": {
                    // The listener is told to downgrade, yet invoke returns false and the callback
                    // gets no result.
                    if (listener != null) {
                        listener.onDowngrade();
                    }
                    handled = false;
                    break;
                }
                case "getBottomSafeAreaHeight": {
                    if (listener != null) {
                        result = new HashMap<>();
                        result.put("bottomSafeAreaHeight", listener.getBottomSafeAreaHeight());
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "canShowFreeMode": {
                    if (listener != null) {
                        result = new HashMap<>();
                        result.put("canShowFreeMode", listener.canShowFreeMode());
                    } else {
                        handled = false;
                    }
                    break;
                }
                case "reportDp3": {
                    // do nothing
                    handled = false;
                    break;
                }
                default: {
                    // Unknown names are answered with onFailure(-2) naming the method.
                    handled = false;
                    if (callback != null) {
                        callback.onFailure(-2, "unknown method: " + methodName);
                    }
                    break;
                }
            }

            // onResult is sent with a null map for calls that only notify, such as skipAd or
            // timerTick.
            if (handled) {
                if (callback != null) {
                    callback.onResult(result);
                }
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Serves the "AdCommon" module, where only "onRenderFinish" is understood. invoke returns
     * false in every case, including after onResult has been sent.
     */
    private final DKMethodHandler commonHandler = new DKMethodHandler() {
        @Override
        public String getModuleId() {
            return "AdCommon";
        }

        @Override
        public boolean invoke(DKEngine engine, String methodName, JSONObject params, Callback callback) {
            if (TextUtils.isEmpty(methodName)) {
                return false;
            }

            Logger.i(TAG, "js invoke: " + methodName);
            boolean handled = true;
            HashMap<String, Object> result = null;

            switch (methodName) {
                case "onRenderFinish": {
                    // The guard processes render finish once; later calls skip the body but still
                    // receive onResult(null).
                    if (!renderFinished) {
                        // The flag is set before the argument check, so a call without arguments
                        // marks rendering finished while skipping the listener and the report.
                        renderFinished = true;

                        if (params != null) {
                            // Render cost comes from JS and is only reported, not passed to the
                            // listener.
                            int cost = JSONUtils.getInt(params, "cost", 0);

                            SplashAdListener listener = SplashAdDynamicView.this.listener;
                            if (listener != null) {
                                listener.onRenderFinish();
                            }

                            SplashOrder order = SplashAdDynamicView.this.params != null ? SplashAdDynamicView.this.params.order : null;
                            SplashAdReporter.reportRenderFinish(order, cost);
                        } else {
                            // handled stays true here, so this callback receives onFailure(-1) and
                            // then onResult(null) below.
                            if (callback != null) {
                                callback.onFailure(-1, "invalid params");
                            }
                        }
                    }
                    break;
                }
                default: {
                    handled = false;
                    if (callback != null) {
                        callback.onFailure(-2, "unknown method: " + methodName);
                    }
                    break;
                }
            }

            if (handled) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            return false;
        }
    };

    /**
     * Returns null until onInitSuccess has run with a non-null engine.
     */
    public DKMosaicEngine getEngine() {
        return mosaicEngine;
    }

    public void destroy() {
        // Teardown is posted to the main looper so it runs after runnables already queued there,
        // such as a pending createView. The fields are not cleared afterwards.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mosaicEngine != null) {
                    // The engine is destroyed first, then both handlers are unregistered from it.
                    mosaicEngine.onDestroy();
                    mosaicEngine.unregisterMethodHandler(splashHandler);
                    mosaicEngine.unregisterMethodHandler(commonHandler);
                }
                if (mosaicView != null) {
                    mosaicView.removeEventListener(SplashAdDynamicView.this);
                }
            }
        });
    }

    public void showSplashAd() {
        // Without an order nothing is loaded; the listener gets onError(-1) synchronously.
        if (params == null || params.order == null) {
            Logger.w(TAG, "showSplashAd fail: no ad");
            if (listener != null) {
                listener.onError(-1);
            }
            return;
        }

        initEngine();
    }

    private void initEngine() {
        // The callback may arrive on any thread; errors from it are posted to the main looper,
        // except the null-engine case below, which notifies the listener directly.
        DynamicEngineManager.getInstance().init(getContext(), new DynamicEngineManager.EngineInitCallback() {
            @Override
            public void onInitSuccess(final DKMosaicEngine engine) {
                // A success report without an engine is turned into onError(-6).
                if (engine == null) {
                    Logger.e(TAG, "onInitSuccess but engine is null");
                    if (listener != null) {
                        listener.onError(-6);
                    }
                    return;
                }

                // Loaders come from params; when params is null the engine keeps its own.
                if (params != null) {
                    engine.setImageLoader(params.imageLoader);
                    engine.setVideoLoader(params.videoLoader);
                }
                // Handlers are registered before the view is requested, so JS calls made while the
                // view is built can be served.
                engine.registerMethodHandler(splashHandler);
                engine.registerMethodHandler(commonHandler);
                // Supplies only the plain video player from params; the GL player and the download
                // manager are always null.
                engine.setCustomAbilityProvider(new DKCustomAbilityProvider() {
                    @Override
                    public DKVideoPlayer getDKVideoPlayer(Context context) {
                        return params != null ? params.videoPlayer : null;
                    }

                    @Override
                    public DKGLVideoPlayer getDKGLVideoPlayer(Context context) {
                        return null;
                    }

                    @Override
                    public DKDownloadManager getDownloadManager(Context context) {
                        return null;
                    }
                });
                createView(engine);

                mosaicEngine = engine;
            }

            @Override
            public void onInitFailed(final int errorCode) {
                Logger.w(TAG, "createDynamicView fail: onEngineGetFailed（" + errorCode + ")");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(errorCode);
                        }
                    }
                });
            }
        });
    }

    private void createView(final DKMosaicEngine engine) {
        // startTime is set by onViewCreateStart and every duration is measured from it with
        // elapsedRealtime. If an error arrives without a start, as with the -4 path in
        // postCreateView, startTime is 0 and the reported duration equals elapsedRealtime itself.
        postCreateView(engine, new DKEngine.OnViewCreateListener() {
            long startTime;

            @Override
            public void onViewCreateStart() {
                startTime = SystemClock.elapsedRealtime();
                SplashOrder order = SplashAdDynamicView.this.params != null ? SplashAdDynamicView.this.params.order : null;
                SplashAdReporter.reportViewCreateStart(order);
            }

            @Override
            public void onViewCreate(View view, int errorCode) {
                Logger.i(TAG, "[MOSAIC] onViewCreate view: " + view + ", code:" + errorCode);
                if (view != null) {
                    mosaicView = getMosaicView(engine);
                    if (mosaicView != null) {
                        mosaicView.addEventListener(SplashAdDynamicView.this);
                    }
                } else {
                    // A null view reports the engine's errorCode with the elapsed time, while the
                    // listener always receives -3 on the main thread.
                    SplashOrder order = SplashAdDynamicView.this.params != null ? SplashAdDynamicView.this.params.order : null;
                    SplashAdReporter.reportViewCreateFailed(order, errorCode, SystemClock.elapsedRealtime() - startTime);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            SplashAdListener klistener = listener;
                            if (klistener != null) {
                                klistener.onError(-3);
                            }
                        }
                    });
                }
            }

            @Override
            public void onViewInitializeError(final int errorCode) {
                Logger.w(TAG, "[MOSAIC] onViewInitializeError: " + errorCode);
                SplashOrder order = SplashAdDynamicView.this.params != null ? SplashAdDynamicView.this.params.order : null;
                SplashAdReporter.reportViewCreateFailed(order, errorCode, SystemClock.elapsedRealtime() - startTime);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onViewInitialized() {
                Logger.i(TAG, "[MOSAIC] onViewInitialized");
                SplashOrder order = SplashAdDynamicView.this.params != null ? SplashAdDynamicView.this.params.order : null;
                SplashAdReporter.reportViewInitialized(order, SystemClock.elapsedRealtime() - startTime);
            }

            @Override
            public void onViewLoadComplete() {
                Logger.i(TAG, "[MOSAIC] onViewLoadComplete");
            }

            // Returns null when the engine or its JSEngine is absent; then no JS failure events
            // reach onEvent.
            private MosaicEventCenter getMosaicView(DKMosaicEngine engine) {
                if (engine == null) {
                    return null;
                }

                JSEngine jsEngine = engine.getJsEngine();

                if (jsEngine == null) {
                    return null;
                }
                return jsEngine.getEventCenter();
            }

            @Override
            public boolean onInterceptViewCreate(View view, int errorCode, Runnable runnable) {
                return false;
            }
        });
    }

    private void postCreateView(final DKMosaicEngine engine, final DKEngine.OnViewCreateListener onViewCreateListener) {
        // Re-reads the order because this path runs after an asynchronous init; a null order ends
        // in onViewInitializeError(-4) without touching the engine.
        final SplashOrder order = params != null ? params.order : null;
        if (order == null) {
            onViewCreateListener.onViewInitializeError(-4);
            return;
        }

        // The ad view is built into this FrameLayout, which is passed as the container.
        final DKEngine.CreateViewInfo createViewInfo = new DKEngine.CreateViewInfo();
        createViewInfo.context = getContext();
        createViewInfo.container = this;
        Map<String, String> map = new HashMap<>();
        map.put("PKAN", "GDTTangramSplash-mosaic");
        map.put("PKAT", "3");
        // Template id and ad info fall back to DynamicDefaults when the order's values are empty;
        // the module version is passed as is.
        map.put("PKTID", !TextUtils.isEmpty(order.getTemplateId()) ? order.getTemplateId() : DynamicDefaults.getDefaultTemplateId());
        map.put("PKDV", order.getModuleVersion());
        map.put("PKAI", !TextUtils.isEmpty(order.getAdInfo()) ? order.getAdInfo() : DynamicDefaults.getDefaultAdInfo());
        map.put("PKJFP", DynamicDefaults.getDefaultJfp());
        map.put("PKTAP", DynamicDefaults.getDefaultTap());
        createViewInfo.params = map;
        createViewInfo.onViewCreateListener = onViewCreateListener;

        // Only the build itself runs on the main looper; the parameter map above is prepared on
        // the calling thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                engine.createView(createViewInfo);
                Logger.i(TAG, "[MOSAIC] mosaicEngine.createView");
            }
        });
    }

    /**
     * Plain holder for one ad. showSplashAd requires order; the loaders are applied to the engine
     * and videoPlayer is returned through the custom ability provider.
     */
    public static class SplashAdParams {
        public SplashOrder order;
        public MosaicConfig.ImageLoader imageLoader;
        public VideoLoader videoLoader;
        public DKVideoPlayer videoPlayer;
    }
}
