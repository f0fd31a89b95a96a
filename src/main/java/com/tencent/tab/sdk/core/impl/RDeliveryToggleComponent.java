/*
 * Reads switch values through an rDelivery client that createRDeliveryInstance builds from the
 * setting, in place of the base class's data manager and context. Toggle reads turn the client's
 * item for a key into a TabToggleInfo. Before start(), the non-null results are only collected,
 * each with a report flag. start() sets isStartCalled, asks for a refresh and replays the
 * collected reads, so event listeners are notified and exposes are reported. The report switch and
 * the report interval come from the controlData block of the server response, and event-listener
 * callbacks are posted as notify tasks through the injected thread implementation.
 */
package com.tencent.tab.sdk.core.impl;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.config.TabEnvironment;
import com.tencent.tab.sdk.core.export.injector.log.RDeliveryLog;
import com.tencent.tab.sdk.core.export.injector.network.TabNetworkError;
import com.tencent.tab.sdk.core.export.injector.thread.RDeliveryTaskHandler;
import com.tencent.tab.sdk.core.export.listener.ITabRefreshListener;
import com.tencent.tab.sdk.core.export.listener.ITabToggleEventListener;
import com.tencent.tab.sdk.core.export.listener.ITabToggleInfoListener;
import com.tencent.w.g.a;
import com.tencent.w.g.b;
import com.tencent.w.g.c;
import com.tencent.w.g.e;
import com.tencent.w.g.h_2;
import com.tencent.w.h.d;
import com.tencent.w.h.i_2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * rdelivery 版本的 toggle component.
 */
class RDeliveryToggleComponent extends TabToggleComponent {

    /**
     * Log tag returned by getLogTag.
     */
    private static final String TAG = "RDToggleComponent";

    /**
     * Client created once in the constructor; reads, data-change listeners, refreshes, parameter
     * pushes and environment or guid switches all go through it.
     */
    private com.tencent.w.b rDelivery;
    /**
     * Starts false, so no expose is reported until a response whose controlData carries
     * enable_report has reached subSystemRespListener.
     */
    private boolean enableReport;
    /**
     * Derived from report_time_interval by TabToggleDataParser; getReportInterval clamps it to
     * zero or more before it reaches the reporter.
     */
    private int reportTimeIntervalClient;
    /**
     * Holds the wrapper registered on rDelivery for each key, so it can be unregistered later; a
     * key has at most one wrapper.
     */
    private ConcurrentHashMap<String, a> dataChangeListeners = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list lets notify tasks iterate on another thread while listeners are added
     * or removed.
     */
    private CopyOnWriteArrayList<ITabToggleEventListener> tabToggleEventListeners = new CopyOnWriteArrayList<>();
    /**
     * Last TabToggleInfo seen for each key after start; onGetToggleInfoInvoked reuses the stored
     * instance when a new read is equal, so its callback flag survives across reads.
     */
    private Map<String, TabToggleInfo> invokedToggleInfoMap = new ConcurrentHashMap<>();
    /**
     * Reads made before start, keyed by info, with true if any of those reads asked for a delayed
     * report; the map also serves as the lock that makes the merge and the drain atomic.
     */
    private final ConcurrentHashMap<TabToggleInfo, Boolean> collectGetToggleInfo = new ConcurrentHashMap<>();
    /**
     * Volatile so reads on other threads see start() without further locking.
     */
    private volatile boolean isStartCalled;

    /**
     * The stored setting is a deep copy, but the client is built from the setting passed in; both
     * carry the same values at this point.
     */
    RDeliveryToggleComponent(@NonNull TabToggleComponentSetting setting, @NonNull TabDependInjector dependInjector) {
        mDependInjector = dependInjector;
        mSetting = deepCopySetting(setting);
        mLogImpl = dependInjector.getLogImpl();
        rDelivery = createRDeliveryInstance(setting, dependInjector);
    }

    /**
     * Converts the client's item for the key, with a null default, into a TabToggleInfo that may
     * be null. After start it notifies and reports at once; before start it only records non-null
     * results for handleThingsWhitchInvokedBeforeStart. In both cases it returns the value to the
     * caller.
     */
    private TabToggleInfo getTabToggleInfoFromRDelivery(String key, boolean isDelayReport) {
        TabToggleInfo tabToggleInfo = RDeliveryHelper.convertData2TabToggleInfo(rDelivery.o(key, null, true), mLogImpl);
        // After start, listeners hear of every read, including a null result.
        if (isStartCalled) {
            //返回结果
            onGetToggleInfoInvoked(key, tabToggleInfo, isDelayReport);
            //上报expose
            if (isDelayReport && enableReport) {
                // An expose is sent only when this read asked for a delayed report and the server
                // has turned reporting on.
                TabToggleDataReporter.reportExposeFromSDK(mDependInjector.getReportImpl(),
                    mDependInjector.getThreadImpl(), mSetting, tabToggleInfo, isStartCalled, getReportInterval());
            }
        } else { //收集expose
            // Null results are not collected, so a miss before start never produces a later
            // notification.
            if (tabToggleInfo != null) {
                synchronized (collectGetToggleInfo) {
                    Boolean exposeBoolean = collectGetToggleInfo.get(tabToggleInfo);
                    // Merges the flags with OR: a read with false and then one with true stores
                    // true, while true followed by false stays true, so one delayed-report request
                    // is never lost.
                    collectGetToggleInfo.put(tabToggleInfo, Boolean.TRUE.equals(exposeBoolean) || isDelayReport);
                }
                // start may have drained the queue after the flag was read above; replay it here.
                if (isStartCalled) {
                    handleThingsWhitchInvokedBeforeStart();
                }
            }
        }
        return tabToggleInfo;
    }

    private void notifyGetTabToggleInfo(String key, TabToggleInfo tabToggleInfo, boolean isDelayReport) {
        mDependInjector.getThreadImpl().execNotifyTask(new NotifyGetTabToggleInfoTask(this, key, tabToggleInfo, isDelayReport));
    }

    private void notifyToggleRequestFinished(boolean isSuccess, String errStr) {
        mDependInjector.getThreadImpl().execNotifyTask(new NotifyToggleRequestFinishedTask(this, isSuccess, errStr));
    }

    /**
     * An empty key is ignored. For a non-null info, the map keeps one instance per key: an equal
     * new read is swapped for the stored one, and a different value replaces it.
     */
    private void onGetToggleInfoInvoked(String key, TabToggleInfo tabToggleInfo, boolean isReport) {
        if (TextUtils.isEmpty(key)) return;
        if (tabToggleInfo != null) {
            if (invokedToggleInfoMap.containsKey(key)) {
                TabToggleInfo info = invokedToggleInfoMap.get(key);
                // Reads build fresh objects; switching to the stored equal instance keeps the
                // hadCallBackGetInvoked flag set by an earlier notification.
                if (tabToggleInfo.equals(info)) {
                    tabToggleInfo = info;
                } else {
                    invokedToggleInfoMap.put(key, tabToggleInfo);
                }
            } else {
                invokedToggleInfoMap.put(key, tabToggleInfo);
            }
        }
        // Notifies for a null result, for a read without reporting, or when the info still needs
        // its callback. Marking it as called back makes later reporting reads of the same value
        // for this key skip the notification, while non-reporting reads still notify every time.
        if (tabToggleInfo == null || !isReport || tabToggleInfo.isNeedToCallBackGetInvoked()) {
            if (tabToggleInfo != null && isReport) {
                tabToggleInfo.setHadCallBackGetInvoked(true);
            }
            notifyGetTabToggleInfo(key, tabToggleInfo, isReport);
        }
    }

    @Override
    public void addToggleEventListener(ITabToggleEventListener listener) {
        // Adding the same listener twice makes it notified twice, since the list allows
        // duplicates.
        tabToggleEventListeners.add(listener);
    }

    @Override
    public void addToggleInfoListener(String key, ITabToggleInfoListener listener) {
        // Forwards only changes whose key s equals key; listener is captured, and a null one makes
        // the wrapper do nothing.
        a dataChangeListener = new a() {
            @Override
            public void onDataChange(@NonNull String s, com.tencent.w.d.c oldItem, com.tencent.w.d.c newItem) {
                if (listener != null && s.equals(key)) {
                    listener.onToggleInfoChanged(key);
                }
            }
        };
        // The new wrapper is registered before the old one for this key is removed, so a second
        // listener for the same key replaces the first.
        rDelivery.f(dataChangeListener);
        a previousListener = dataChangeListeners.put(key, dataChangeListener);
        if (previousListener != null) {
            rDelivery.r(previousListener);
        }
    }

    @NonNull
    @Override
    public Set<String> allKeys() throws JSONException {
        // Union of the default-on keys, the fixed-after-hit keys and the keys of the map returned
        // by rDelivery.k(); the HashSet drops duplicates.
        Set<String> keys = new HashSet<>();

        Set<String> defaultToggleOnKeys = ((TabToggleComponentSetting) mSetting).getDefaultToggleOnKeys();
        if (defaultToggleOnKeys != null && defaultToggleOnKeys.size() > 0) {
            keys.addAll(defaultToggleOnKeys);
        }

        Set<String> fixedKeys = ((TabToggleComponentSetting) mSetting).getFixedAfterHitKeys();
        if (fixedKeys != null && fixedKeys.size() > 0) {
            keys.addAll(fixedKeys);
        }

        Set<String> needFetchingKeys = rDelivery.k().keySet();
        keys.addAll(needFetchingKeys);

        return keys;
    }

    @Override
    synchronized void clearAllCache() {
        rDelivery.g();
    }

    protected com.tencent.w.b createRDeliveryInstance(TabToggleComponentSetting setting, TabDependInjector dependInjector) {
        // Bit mask that starts empty; auto-poll ORs in the PERIODIC value.
        int pollType = 0;
        if (setting.isAutoPoll()) {
            pollType |= com.tencent.w.c.c_2.PERIODIC.getValue();
        }

        // Only DEVELOP maps to PRE_RELEASE; every other environment, null included, maps to
        // RELEASE.
        i_2 environmentType = i_2.RELEASE;
        TabEnvironment tabEnvironment = setting.getEnvironment();
        if (tabEnvironment == TabEnvironment.DEVELOP) {
            environmentType = i_2.PRE_RELEASE;
        }

        // Local storage is the update source unless the setting asks for an initiative update,
        // which selects the server.
        d updateSource = d.FROM_LOCAL_STORAGE;
        if (setting.isInitiativeUpdate()) {
            updateSource = d.FROM_SERVER;
        }

        boolean isPad = TabUtils.isPad();
        // 构建 RDelivery 请求参数
        com.tencent.w.c.a paramsBuilder = new com.tencent.w.c.a();
        paramsBuilder.T(setting.getGuid());
        paramsBuilder.L(isPad);
        paramsBuilder.E(setting.getAppId());
        paramsBuilder.F(setting.getAppKey());
        paramsBuilder.N(setting.getQimei());
        paramsBuilder.S(pollType);
        paramsBuilder.R(30 * 60);
        paramsBuilder.J(setting.getSceneId());
        paramsBuilder.M(com.tencent.w.h.c.SWITCH);
        paramsBuilder.Q(com.tencent.w.h.a.TAB.getValue());
        paramsBuilder.G(environmentType);
        paramsBuilder.I(setting.getFixedAfterHitKeys());
        paramsBuilder.H(updateSource);

        // Model and extra params are merged by the helper into one map; setExtraParam and
        // setModelParam rebuild the same map later.
        paramsBuilder.O(RDeliveryHelper.getSystemBizParams(setting.getModelParams(), setting.getExtraParams(), dependInjector.getLogImpl()));

        // Both listener fields are already set here, because field initializers run before the
        // constructor body that calls this method.
        paramsBuilder.P(subSystemRespListener);

        paramsBuilder.K(fullReqResultListener);
        com.tencent.w.c rDeliveryParams = paramsBuilder.a();

        //获取RDelivery的配置
        Application application = TabContext.getApplication();
        String appId = setting.getAppId();
        // Logging in the RDeliveryLog is enabled when either the data-check switch or the gray
        // switch is on for this app id.
        boolean isDataCheckSwitchOn = RDeliveryHelper.isShiplyDataCheckSwitchOn(application, appId);
        boolean isGraySwitchOn = RDeliveryHelper.isShiplyGraySwitchOn(application, appId);

        com.tencent.w.f.a storage = new com.tencent.w.f.a(TabContext.getApplication());
        com.tencent.w.f.b.a networkFetcher = new com.tencent.w.f.b.a();
        RDeliveryTaskHandler taskHandler = new RDeliveryTaskHandler(dependInjector.getThreadImpl());
        RDeliveryLog log = new RDeliveryLog(dependInjector.getLogImpl(), isDataCheckSwitchOn || isGraySwitchOn);
        com.tencent.w.a rDeliveryConfig = new com.tencent.w.a(storage, networkFetcher, taskHandler, log);
        com.tencent.w.b rDeliveryClient = com.tencent.w.b.h(TabContext.getApplication(), rDeliveryParams, rDeliveryConfig, null);

        // Profiles are pushed after the client exists, one call per entry, and entries with an
        // empty key are skipped.
        Map<String, String> profilesMap = setting.getProfiles();
        if (profilesMap != null) {
            Iterator<Map.Entry<String, String>> it = profilesMap.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (it.hasNext()) {
                entry = it.next();
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key)) {
                    rDeliveryClient.t(key, entry.getValue());
                }
            }
        }

        return rDeliveryClient;
    }

    /**
     * A negative interval becomes 0; for example -5 becomes 0, while 300 stays 300.
     */
    protected int getReportInterval() {
        return Math.max(reportTimeIntervalClient, 0);
    }

    /**
     * SubSystem 请求监听
     */
    private final h_2 subSystemRespListener = new h_2() {
        // Reads json.tabBizData.controlData; if any level is missing, the previous report settings
        // stay. A present controlData without the fields gives false and 0, because optBoolean and
        // optInt fall back to those.
        @Override
        public void onReceiveData(JSONObject json) {
            if (json == null) {
                return;
            }

            JSONObject tabBizData = json.optJSONObject("tabBizData");
            if (tabBizData == null) {
                return;
            }

            JSONObject jsonObject = tabBizData.optJSONObject("controlData");
            logI("onReceiveData controlData = " + jsonObject);
            if (jsonObject == null) {
                return;
            }
            enableReport = jsonObject.optBoolean("enable_report");
            int reportTimeInterval = jsonObject.optInt("report_time_interval");
            reportTimeIntervalClient = TabToggleDataParser.getReportTimeIntervalClient(reportTimeInterval);
            logI("onReceiveData enableReport = " + enableReport + "，reportTimeIntervalClient = " + reportTimeIntervalClient);
        }
    };

    /**
     * Result listener for the client's full requests; success or failure is posted to event
     * listeners as a request-finished notice.
     */
    private final c fullReqResultListener = new c() {
        @Override
        public void onSuccess(@NotNull List<com.tencent.w.d.c> addedItems, @NotNull List<com.tencent.w.d.c> updatedItems,
            @NotNull List<com.tencent.w.d.c> deletedItems) {
            // The three-list callback is forwarded to b.a with this listener.
            b.a(this, addedItems, updatedItems, deletedItems);
        }

        @Override
        public void onFail(@NonNull String errStr) {
            notifyToggleRequestFinished(false, errStr);
        }

        @Override
        public void onSuccess() {
            notifyToggleRequestFinished(true, "");
        }
    };

    public CopyOnWriteArrayList<ITabToggleEventListener> getTabToggleEventListeners() {
        return tabToggleEventListeners;
    }

    @Nullable
    @Override
    public TabToggleInfo getToggleInfoByKey(@NonNull String key) {
        // Uses the setting's auto-report flag as the delayed-report choice.
        return getTabToggleInfoFromRDelivery(key, mSetting.isAutoReport());
    }

    /**
     * Drains the reads recorded before start. The copy and the clear happen under the lock, so a
     * racing read lands either in this snapshot or in the emptied map for the next drain. The
     * order in which entries are processed is not defined.
     */
    protected void handleThingsWhitchInvokedBeforeStart() {
        if (collectGetToggleInfo.isEmpty()) {
            return;
        }
        ConcurrentHashMap<TabToggleInfo, Boolean> tempCollectInfo;
        synchronized (collectGetToggleInfo) {
            tempCollectInfo = new ConcurrentHashMap<>(collectGetToggleInfo);
            collectGetToggleInfo.clear();
        }
        logI("handleThingsWhitchInvokedBeforeStart collectInfo size=" + tempCollectInfo.size());
        for (TabToggleInfo tabToggleInfo : tempCollectInfo.keySet()) {
            if (tabToggleInfo == null) {
                continue;
            }
            boolean isReport = Boolean.TRUE.equals(tempCollectInfo.get(tabToggleInfo));
            // The key comes from the info itself, since only infos were collected.
            onGetToggleInfoInvoked(tabToggleInfo.getKey(), tabToggleInfo, isReport);
            if (isReport && enableReport) {
                TabToggleDataReporter.reportExposeFromSDK(mDependInjector.getReportImpl(),
                    mDependInjector.getThreadImpl(), mSetting, tabToggleInfo, isStartCalled, getReportInterval());
            }
        }
    }

    @Override
    public boolean isOnByKey(@NonNull String key) {
        // This read is recorded like any other, so it can notify listeners and report an expose.
        TabToggleInfo info = getTabToggleInfoFromRDelivery(key, mSetting.isAutoReport());
        Boolean defaultStatus = mSetting.isDefaultToggleOnKey(key);
        // With no value from the client, the setting's default decides; a key listed as default-on
        // and absent from the client gives true.
        return info == null ? defaultStatus : info.isOnStatus();
    }

    @Override
    public void refresh(@Nullable ITabRefreshListener refreshListener) {
        // A fresh listener per call; a null refreshListener means the refresh still runs but
        // nobody is told of the result.
        c listener = new c() {

            @Override
            public void onSuccess(@NotNull List<com.tencent.w.d.c> addedItems, @NotNull List<com.tencent.w.d.c> updatedItems,
                @NotNull List<com.tencent.w.d.c> deletedItems) {
                b.a(this, addedItems, updatedItems, deletedItems);
            }

            public void onSuccess() {
                if (refreshListener != null) {
                    TabNetworkError error = RDeliveryHelper.createTabNetworkSuccessResult();
                    // 回调
                    refreshListener.onRefreshFinish(error);
                }
            }

            public void onFail(@NonNull String errorMessage) {
                if (refreshListener != null) {
                    TabNetworkError error = RDeliveryHelper.createTabNetworkFailResult(errorMessage);
                    // 回调
                    refreshListener.onRefreshFinish(error);
                }
            }
        };
        rDelivery.s(listener);
    }

    @Override
    public void removeToggleEventListener(ITabToggleEventListener listener) {
        tabToggleEventListeners.remove(listener);
    }

    @Override
    public void removeToggleInfoListener(String key, ITabToggleInfoListener listener) {
        // Removes whatever wrapper is stored for the key, whichever listener it wraps.
        a dataChangeListener =  dataChangeListeners.get(key);
        if (dataChangeListener != null) {
            rDelivery.r(dataChangeListener);
            dataChangeListeners.remove(key);
        }
    }

    @Override
    protected TabToggleComponentContext createComponentContext(@NonNull TabToggleComponentSetting setting, @NonNull TabDependInjector dependInjector) {
        return null;
    }

    @Override
    protected TabToggleDataManager createDataManager(@NonNull TabToggleComponentSetting setting,
                                                     @NonNull TabDependInjector dependInjector,
                                                     @NonNull TabToggleComponentContext dataContext) {
        return null;
    }

    @Override
    public boolean reportExpose(@NonNull TabToggleInfo toggleInfo) {
        // Returns false without reporting while the server has reporting off; otherwise returns
        // what the reporter returns.
        if (enableReport) {
            return TabToggleDataReporter.reportExposeFromUser(mDependInjector.getReportImpl(),
                mDependInjector.getThreadImpl(), mSetting, toggleInfo, isStartCalled, getReportInterval());
        }
        return false;
    }

    public void requestShiplyMigrateSwitch() {
        Map<String, String> profiles = ((TabToggleComponentSetting) mSetting).getProfiles();
        // The app version is read from the profiles map.
        String appPkgVersion = RDeliveryHelper.getAppVersion(profiles);
        RDeliveryHelper.requestShiplyMigrateSwitch(rDelivery, mSetting.getAppId(), appPkgVersion, mDependInjector.getLogImpl());
    }

    @Override
    public synchronized void setExtraParam(String key, String value) {
        // The base class updates the setting first, then the full merged map is rebuilt and pushed
        // with w; synchronized keeps concurrent setters from pushing out of order.
        super.setExtraParam(key, value);
        rDelivery.w(RDeliveryHelper.getSystemBizParams(((TabToggleComponentSetting) mSetting).getModelParams(),
                ((TabToggleComponentSetting) mSetting).getExtraParams(), mLogImpl));
    }

    @Override
    public synchronized void setModelParam(String key, String value) {
        super.setModelParam(key, value);
        rDelivery.w(RDeliveryHelper.getSystemBizParams(((TabToggleComponentSetting) mSetting).getModelParams(),
                ((TabToggleComponentSetting) mSetting).getExtraParams(), mLogImpl));
    }

    @Override
    public synchronized void setProfiles(String key, String value) {
        // The base class records the profile, and the same pair then goes to the client through t.
        super.setProfiles(key, value);
        rDelivery.t(key, value);
    }

    @Nullable
    @Override
    public TabToggleInfo getToggleInfoByKey(@NonNull String key, boolean isDelayReport) {
        return getTabToggleInfoFromRDelivery(key, isDelayReport);
    }

    @Override
    public void start(@Nullable ITabRefreshListener refreshListener) {
        logI("start called");
        // The flag is set before draining, so new reads go straight to listeners; a read that saw
        // the old flag is handled by the recheck in getTabToggleInfoFromRDelivery.
        isStartCalled = true;
        refresh(refreshListener);
        handleThingsWhitchInvokedBeforeStart();
    }

    @Override
    public boolean switchEnvironment(@Nullable TabEnvironment environment, @Nullable ITabRefreshListener refreshListener) {
        // Compares deep copies of both environments. An equal target returns false and sends no
        // request.
        TabEnvironment finalOriginEnvironment = TabEnvironment.deepCopy(mSetting.getEnvironment());
        TabEnvironment finalTargetEnvironment = TabEnvironment.deepCopy(environment);

        //环境变量相同时，不做处理，并直接返回false
        if (finalOriginEnvironment.equals(finalTargetEnvironment)) {
            logI("switchEnvironment-----environment equals, finalTargetEnvironment = " + finalTargetEnvironment);
            return false;
        } else {
            i_2 tabSdkEnvironment = i_2.RELEASE;
            if (environment == TabEnvironment.DEVELOP) {
                tabSdkEnvironment = i_2.PRE_RELEASE;
            }
            //存储新的环境变量
            mSetting = shadowCopySettingByEnvironment(mSetting, environment);
            c listener = new c() {

                @Override
                public void onSuccess(@NotNull List<com.tencent.w.d.c> addedItems, @NotNull List<com.tencent.w.d.c> updatedItems,
                    @NotNull List<com.tencent.w.d.c> deletedItems) {
                    b.a(this, addedItems, updatedItems, deletedItems);
                }

                public void onSuccess() {
                    if (refreshListener != null) {
                        TabNetworkError error = RDeliveryHelper.createTabNetworkSuccessResult();
                        // 回调
                        refreshListener.onRefreshFinish(error);
                    }
                }

                public void onFail(@NonNull String errorMessage) {
                    if (refreshListener != null) {
                        TabNetworkError error = RDeliveryHelper.createTabNetworkFailResult(errorMessage);
                        // 回调
                        refreshListener.onRefreshFinish(error);
                    }
                }
            };
            // The refresh starts only after the client reports that the switch has finished, and
            // its result goes to refreshListener.
            e initFinishListener = new e() {
                @Override
                public void onInitFinish() {
                    rDelivery.s(listener);
                }
            };
            rDelivery.u(tabSdkEnvironment, initFinishListener);
            // Returns true as soon as the switch is requested, before any refresh result arrives.
            return true;
        }
    }

    @Override
    public boolean switchGuid(@Nullable String guid, @Nullable ITabRefreshListener refreshListener) {
        // Both guids pass through TabUtils.getTextWithCheckEmpty with "" as the fallback before
        // the string comparison.
        String originGuid = TabUtils.getTextWithCheckEmpty(mSetting.getGuid(), "");
        String targetGuid = TabUtils.getTextWithCheckEmpty(guid, "");
        if (originGuid.equals(targetGuid)) {  //guid相同时，不做处理，并直接返回false
            logI("switchGuid-----guid equals, finalTargetGuid = " + targetGuid);
            return false;
        } else {
            // 缓存新的 guid
            mSetting = shadowCopySettingByGuid(mSetting, guid);
            c listener = new c() {

                @Override
                public void onSuccess(@NotNull List<com.tencent.w.d.c> addedItems, @NotNull List<com.tencent.w.d.c> updatedItems,
                    @NotNull List<com.tencent.w.d.c> deletedItems) {
                    b.a(this, addedItems, updatedItems, deletedItems);
                }

                public void onSuccess() {
                    if (refreshListener != null) {
                        TabNetworkError error = RDeliveryHelper.createTabNetworkSuccessResult();
                        // 回调
                        refreshListener.onRefreshFinish(error);
                    }
                }

                public void onFail(@NonNull String errorMessage) {
                    if (refreshListener != null) {
                        TabNetworkError error = RDeliveryHelper.createTabNetworkFailResult(errorMessage);
                        // 回调
                        refreshListener.onRefreshFinish(error);
                    }
                }
            };
            e initFinishListener = new e() {
                @Override
                public void onInitFinish() {
                    rDelivery.s(listener);
                }
            };
            // The raw guid is passed to v, and the refresh follows in onInitFinish, as in
            // switchEnvironment.
            rDelivery.v(guid, initFinishListener);
            return true;
        }
    }

    @NonNull
    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Carries the key, info and report flag captured when the notification was posted, so later
     * reads don't change what listeners receive.
     */
    private static class NotifyGetTabToggleInfoTask extends TabWeakTask<RDeliveryToggleComponent> {

        private String key;
        private TabToggleInfo tabToggleInfo;
        private boolean isReport;

        protected NotifyGetTabToggleInfoTask(RDeliveryToggleComponent delegate, String key, TabToggleInfo tabToggleInfo,
                                             boolean isReport) {
            super(delegate);
            this.key = key;
            this.tabToggleInfo = tabToggleInfo;
            this.isReport = isReport;
        }

        @Override
        public void run() {
            // Does nothing when getRef returns null.
            RDeliveryToggleComponent delegate = getRef();
            if (delegate == null) {
                return;
            }
            // The copy-on-write iterator walks a snapshot, so listeners removed during delivery
            // may still get this call.
            for (ITabToggleEventListener listener : delegate.getTabToggleEventListeners()) {
                //回调给使用方
                listener.onGetToggleInfoInvoked(key, tabToggleInfo, isReport);
            }
        }
    }

    /**
     * Carries only the outcome and error text; the TabNetworkError is built when the task runs.
     */
    private static class NotifyToggleRequestFinishedTask extends TabWeakTask<RDeliveryToggleComponent> {

        private boolean isSuccess;
        private String errStr;

        protected NotifyToggleRequestFinishedTask(RDeliveryToggleComponent delegate, boolean isSuccess, String errStr) {
            super(delegate);
            this.isSuccess = isSuccess;
            this.errStr = errStr;
        }

        @Override
        public void run() {
            RDeliveryToggleComponent delegate = getRef();
            if (delegate == null) {
                return;
            }
            // An empty error string is passed on success, and only a failure uses errStr.
            TabNetworkError error = isSuccess ? RDeliveryHelper.createTabNetworkSuccessResult() : RDeliveryHelper.createTabNetworkFailResult(errStr);
            for (ITabToggleEventListener listener : delegate.getTabToggleEventListeners()) {
                //回调给使用方
                listener.onToggleRequestFinished(error);
            }
        }
    }
}
