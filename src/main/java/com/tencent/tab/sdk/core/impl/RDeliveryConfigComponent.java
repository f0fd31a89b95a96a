/*
 * Puts the TAB config component API on top of an rDelivery instance built from a copy of the
 * caller's setting. Each typed getter reads an item by key, converts it to TabConfigInfo, and
 * falls back to the setting's default when either is null. The same lookup also drives the
 * listener callbacks and exposure reports. Lookups made before start are queued in
 * collectGetConfigInfo with a merged report flag, then replayed once start sets isStartCalled and
 * issues a refresh. Server control data arriving through subSystemRespListener sets enableReport
 * and reportTimeIntervalClient, which gate and time every exposure report; notifications run on
 * the injected thread implementation as TabWeakTask instances.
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
import com.tencent.tab.sdk.core.export.listener.ITabConfigEventListener;
import com.tencent.tab.sdk.core.export.listener.ITabConfigInfoListener;
import com.tencent.tab.sdk.core.export.listener.ITabRefreshListener;
import com.tencent.w.g.a;
import com.tencent.w.g.b;
import com.tencent.w.g.c;
import com.tencent.w.g.e;
import com.tencent.w.g.h_2;
import com.tencent.w.h.d;
import com.tencent.w.h.i_2;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RDeliveryConfigComponent extends TabConfigComponent {

    private static final String TAG = "RDeliveryConfigComponent";
    /**
     * One wrapper per key, registered with rDelivery. The wrapper, not the caller's
     * ITabConfigInfoListener, is what was registered, so removeConfigInfoListener needs this map
     * to find the object to pass to rDelivery.r.
     */
    private ConcurrentHashMap<String, a> dataChangeListeners = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets the notify tasks iterate on the notify thread while add and remove run on
     * other threads, without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ITabConfigEventListener> tabConfigEventListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the last TabConfigInfo seen per key. onGetConfigInfoInvoked swaps in the cached
     * instance when a new lookup is equal to it, so flags set on that instance carry over to later
     * lookups.
     */
    private Map<String, TabConfigInfo> invokedConfigInfoMap = new ConcurrentHashMap<>();
    /**
     * Pre-start lookups keyed by TabConfigInfo equality; each value is the OR of every report flag
     * seen for that info. This map also serves as the lock for the put and for the drain.
     */
    private final ConcurrentHashMap<TabConfigInfo, Boolean> collectGetConfigInfo = new ConcurrentHashMap<>();
    /**
     * Volatile so that a start on one thread is seen by getters running on other threads, both for
     * the branch choice and for the re-check after queuing.
     */
    private volatile boolean isStartCalled;

    private com.tencent.w.b rDelivery;

    //服务返回数据相关
    private boolean enableReport;//服务端是否上报至上报平台的开关
    private int reportTimeIntervalClient;//给到客户端上报至上报平台的时间间隔。

    /**
     * Handed to the params builder through P. It returns without touching either field when
     * serverData, tabBizData or controlData is missing, so earlier values survive a response
     * without control data.
     */
    private final h_2 subSystemRespListener = new h_2() {
        @Override
        public void onReceiveData(JSONObject serverData) {
            JSONObject tabBizData = null;
            if (serverData != null) {
                if ((tabBizData = serverData.optJSONObject("tabBizData")) == null)
                    return;
            } else {
                return;
            }
            JSONObject controlData = tabBizData.optJSONObject("controlData");
            logI("onReceiveData controlData = " + controlData);
            if (controlData == null) {
                return;
            }
            // optBoolean yields false when enable_report is absent, so a controlData without that
            // key turns reporting off. optInt likewise yields 0 for a missing
            // report_time_interval.
            enableReport = controlData.optBoolean("enable_report");
            int reportTimeInterval = controlData.optInt("report_time_interval");
            // The server interval is converted by TabConfigDataParser; getReportInterval later
            // clamps any negative result to 0.
            reportTimeIntervalClient = TabConfigDataParser.getReportTimeIntervalClient(reportTimeInterval);
            logI("onReceiveData enableReport = " + enableReport + "，reportTimeIntervalClient = " + reportTimeIntervalClient);
        }
    };

    /**
     * Registered through K at build time. Each request outcome becomes a
     * notifyConfigRequestFinished call with an empty error string on success, and every
     * ITabConfigEventListener then hears it on the notify thread.
     */
    private final c fullReqResultListener = new c() {
        @Override
        public void onFail(@NonNull String msg) {
            notifyConfigRequestFinished(false, msg);
        }

        @Override
        public void onSuccess() {
            notifyConfigRequestFinished(true, "");
        }

        @Override
        public void onSuccess(@NotNull List<com.tencent.w.d.c> list, @NotNull List<com.tencent.w.d.c> list1, @NotNull List<com.tencent.w.d.c> list2) {
            b.a(this, list, list1, list2);
        }
    };

    /**
     * rDelivery is built from the setting parameter before mSetting is assigned, so
     * createRDeliveryInstance must read only its parameter. The listener fields above are field
     * initializers and already exist when the builder receives them.
     */
    public RDeliveryConfigComponent(@NonNull TabConfigComponentSetting setting, @NonNull TabDependInjector dependInjector) {
        rDelivery = createRDeliveryInstance(setting, dependInjector);
        this.mSetting = deepCopySetting(setting);
        this.mDependInjector = dependInjector;
        this.mLogImpl = dependInjector.getLogImpl();
    }

    @Override
    protected TabConfigDataManager createDataManager(@NonNull TabConfigComponentSetting tabConfigComponentSetting, @NonNull TabDependInjector tabDependInjector, @NonNull TabConfigComponentContext tabConfigComponentContext) {
        return null;
    }

    @Override
    protected TabConfigComponentContext createComponentContext(@NonNull TabConfigComponentSetting tabConfigComponentSetting, @NonNull TabDependInjector tabDependInjector) {
        return null;
    }

    @Override
    public void addConfigEventListener(ITabConfigEventListener listener) {
        // The list has no duplicate check, so adding the same listener twice makes it receive each
        // event twice.
        tabConfigEventListeners.add(listener);
    }

    @Override
    public void addConfigInfoListener(String key, ITabConfigInfoListener listener) {
        // The wrapper forwards a change only when changedKey equals the key it was created for and
        // listener is non-null. The old and new items are not passed on, only the key.
        a dataChangeListener = new a() {
            @Override
            public void onDataChange(@NonNull String changedKey, @Nullable com.tencent.w.d.c oldItem, @Nullable com.tencent.w.d.c newItem) {
                if (listener != null && changedKey.equals(key))
                    listener.onConfigInfoChanged(changedKey);
            }
        };
        rDelivery.f(dataChangeListener);
        // Only the latest wrapper per key is kept. A second add for the same key replaces the map
        // entry and unregisters the earlier wrapper, so removeConfigInfoListener clears the key.
        a previousListener = dataChangeListeners.put(key, dataChangeListener);
        if (previousListener != null) {
            rDelivery.r(previousListener);
        }
    }

    @NonNull
    @Override
    public Set<String> allKeys() throws JSONException {
        // Takes the union of default-value keys, fixed-after-hit keys and the keys of
        // rDelivery.k(); the HashSet keeps a key that appears in several sources only once.
        Set<String> all = new HashSet<>();
        Map<String, Object> defaultConfigMap = this.mSetting.getDefaultConfigValues();
        if (defaultConfigMap != null && defaultConfigMap.size() > 0) {
            all.addAll(defaultConfigMap.keySet());
        }
        Set<String> fixedAfterHitKeys = this.mSetting.getFixedAfterHitKeys();
        if (fixedAfterHitKeys != null && fixedAfterHitKeys.size() > 0) {
            all.addAll(fixedAfterHitKeys);
        }
        Map<String, ?> allConfigMap = rDelivery.k();
        all.addAll(allConfigMap.keySet());
        return all;
    }

    @Override
    synchronized void clearAllCache() {
        rDelivery.g();
    }

    protected com.tencent.w.b createRDeliveryInstance(TabConfigComponentSetting tabConfigComponentSetting, TabDependInjector dependInjector) {
        // Poll type is a bit mask starting at 0: auto poll ORs in the PERIODIC value, otherwise it
        // stays 0.
        int pollType = 0;
        if (tabConfigComponentSetting.isAutoPoll()) {
            pollType |= com.tencent.w.c.c_2.PERIODIC.getValue();
        }

        //参数相关设置
        int pollInterval = 1800;

        // Only DEVELOP maps to PRE_RELEASE; any other environment, null included, builds a RELEASE
        // instance.
        i_2 environmentType = i_2.RELEASE;
        if (tabConfigComponentSetting.getEnvironment() == TabEnvironment.DEVELOP) {
            environmentType = i_2.PRE_RELEASE;
        }
        d updateSource;
        // isInitiativeUpdate picks FROM_SERVER as the update source; otherwise FROM_LOCAL_STORAGE
        // is used.
        if (tabConfigComponentSetting.isInitiativeUpdate()) {
            updateSource = d.FROM_SERVER;
        } else {
            updateSource = d.FROM_LOCAL_STORAGE;
        }
        boolean isPad = TabUtils.isPad();

        com.tencent.w.c.a rDeliveryParamsBuilder = new com.tencent.w.c.a();
        rDeliveryParamsBuilder.T(tabConfigComponentSetting.getGuid());
        rDeliveryParamsBuilder.L(isPad);
        rDeliveryParamsBuilder.E(tabConfigComponentSetting.getAppId());
        rDeliveryParamsBuilder.F(tabConfigComponentSetting.getAppKey());
        rDeliveryParamsBuilder.N(tabConfigComponentSetting.getQimei());
        rDeliveryParamsBuilder.S(pollType);
        rDeliveryParamsBuilder.R(pollInterval);
        rDeliveryParamsBuilder.J(tabConfigComponentSetting.getSceneId());
        rDeliveryParamsBuilder.M(com.tencent.w.h.c.CONFIG);
        rDeliveryParamsBuilder.Q(com.tencent.w.h.a.TAB.getValue());
        rDeliveryParamsBuilder.G(environmentType);
        rDeliveryParamsBuilder.I(tabConfigComponentSetting.getFixedAfterHitKeys());
        rDeliveryParamsBuilder.H(updateSource);
        // Model and extra params are merged by RDeliveryHelper; setExtraParam and setModelParam
        // repeat this call to push updated values later.
        rDeliveryParamsBuilder.O(RDeliveryHelper.getSystemBizParams(tabConfigComponentSetting.getModelParams(), tabConfigComponentSetting.getExtraParams(), dependInjector.getLogImpl()));
        rDeliveryParamsBuilder.P(subSystemRespListener);
        rDeliveryParamsBuilder.K(fullReqResultListener);
        com.tencent.w.c rDeliveryParams = rDeliveryParamsBuilder.a();

        Application application = TabContext.getApplication();
        //日志相关设置
        String appId = tabConfigComponentSetting.getAppId();
        boolean dataCheckSwitchOn = RDeliveryHelper.isShiplyDataCheckSwitchOn(application, appId);
        boolean graySwitchOn = RDeliveryHelper.isShiplyGraySwitchOn(application, appId);
        // Logging inside rDelivery is enabled when either the data-check switch or the gray switch
        // for this app id is on.
        boolean openLog = dataCheckSwitchOn || graySwitchOn;
        // The config wraps the injected thread and log implementations, so rDelivery work and logs
        // go through the same injector as the rest of the component.
        com.tencent.w.a rDeliveryConfig = new com.tencent.w.a(new com.tencent.w.f.a(TabContext.getApplication()), new com.tencent.w.f.b.a(),
                new RDeliveryTaskHandler(dependInjector.getThreadImpl()), new RDeliveryLog(dependInjector.getLogImpl(), openLog));
        com.tencent.w.b rDelivery = com.tencent.w.b.h(
                TabContext.getApplication(),
                rDeliveryParams,
                rDeliveryConfig,
                null);

        //ab配置相关
        Map<String, String> profiles = tabConfigComponentSetting.getProfiles();
        // Profiles with a null or empty key are skipped; values are passed as they are.
        if (profiles != null) {
            for (Map.Entry<String, String> entry : profiles.entrySet()) {
                String sbKey = entry.getKey();
                if (!TextUtils.isEmpty(sbKey)) {
                    rDelivery.t(sbKey, entry.getValue());
                }
            }
        }

        return rDelivery;
    }

    @Override
    public boolean getBoolByKey(@NonNull String key) {//必须返回具体类型，不能为null
        // Every typed getter follows this pattern: look up with the setting's auto-report flag,
        // then resolve through getFinalResult against that key's default. Here the Boolean is
        // unboxed to the primitive return.
        TabConfigInfo tabConfigInfo = getTabConfigInfoFromRDelivery(key, mSetting.isAutoReport());
        Boolean defaultValue = mSetting.getDefaultBoolByKey(key);
        Boolean result = getFinalResult(tabConfigInfo, tabConfigInfo != null ? tabConfigInfo.getBooleanValue() : null, defaultValue);
        return result;
    }

    @Nullable
    @Override
    public byte[] getBytesByKey(@NonNull String key) {
        TabConfigInfo tabConfigInfo = getTabConfigInfoFromRDelivery(key, mSetting.isAutoReport());
        byte[] defaultValue = mSetting.getDefaultBytesByKey(key);
        byte[] result = getFinalResult(tabConfigInfo, tabConfigInfo != null ? tabConfigInfo.getBytesValue() : null, defaultValue);
        return result;
    }

    @Nullable
    @Override
    public TabConfigInfo getConfigInfoByKey(@NonNull String key) {
        // Uses the setting's auto-report flag; the two-argument overload below lets the caller
        // choose it per call.
        return getTabConfigInfoFromRDelivery(key, mSetting.isAutoReport());
    }

    @Override
    public double getDoubleByKey(@NonNull String key) {
        TabConfigInfo tabConfigInfo = getTabConfigInfoFromRDelivery(key, mSetting.isAutoReport());
        Double defaultValue = mSetting.getDefaultDoubleByKey(key);
        Double result = getFinalResult(tabConfigInfo, tabConfigInfo != null ? tabConfigInfo.getDoubleValue() : null, defaultValue);
        return result;
    }

    @Override
    public float getFloatByKey(@NonNull String key) {
        TabConfigInfo tabConfigInfo = getTabConfigInfoFromRDelivery(key, mSetting.isAutoReport());
        Float defaultValue = mSetting.getDefaultFloatByKey(key);
        Float result = getFinalResult(tabConfigInfo, tabConfigInfo != null ? tabConfigInfo.getFloatValue() : null, defaultValue);
        return result;
    }

    @Override
    public int getIntByKey(@NonNull String key) {
        TabConfigInfo tabConfigInfo = getTabConfigInfoFromRDelivery(key, mSetting.isAutoReport());
        Integer defaultValue = mSetting.getDefaultIntByKey(key);
        Integer result = getFinalResult(tabConfigInfo, tabConfigInfo != null ? tabConfigInfo.getIntValue() : null, defaultValue);
        return result;
    }

    @Nullable
    @Override
    public JSONArray getJSONArrayByKey(@NonNull String key) {
        TabConfigInfo tabConfigInfo = getTabConfigInfoFromRDelivery(key, mSetting.isAutoReport());
        JSONArray defaultValue = mSetting.getDefaultJSONArrayByKey(key);
        JSONArray result = getFinalResult(tabConfigInfo, tabConfigInfo != null ? tabConfigInfo.getJSONArrayValue() : null, defaultValue);
        return result;
    }

    @Nullable
    @Override
    public JSONObject getJSONObjectByKey(@NonNull String key) {
        TabConfigInfo tabConfigInfo = getTabConfigInfoFromRDelivery(key, mSetting.isAutoReport());
        JSONObject defaultValue = mSetting.getDefaultJSONObjectByKey(key);
        JSONObject result = getFinalResult(tabConfigInfo, tabConfigInfo != null ? tabConfigInfo.getJSONObjectValue() : null, defaultValue);
        return result;
    }

    @Override
    public long getLongByKey(@NonNull String key) {
        TabConfigInfo tabConfigInfo = getTabConfigInfoFromRDelivery(key, mSetting.isAutoReport());
        Long defaultValue = mSetting.getDefaultLongByKey(key);
        Long result = getFinalResult(tabConfigInfo, tabConfigInfo != null ? tabConfigInfo.getLongValue() : null, defaultValue);
        return result;
    }

    protected int getReportInterval() {
        // Clamps a negative server interval to 0, e.g. -5 becomes 0, while 300 passes unchanged.
        return Math.max(reportTimeIntervalClient, 0);
    }

    @Nullable
    @Override
    public String getStringByKey(@NonNull String key) {
        TabConfigInfo tabConfigInfo = getTabConfigInfoFromRDelivery(key, mSetting.isAutoReport());
        String defaultValue = mSetting.getDefaultStringByKey(key);
        String result = getFinalResult(tabConfigInfo, tabConfigInfo != null ? tabConfigInfo.getStringValue() : null, defaultValue);
        return result;
    }

    @Nullable
    @Override
    public TabConfigInfo getConfigInfoByKey(@NonNull String key, boolean reportImmediately) {
        return getTabConfigInfoFromRDelivery(key, reportImmediately);
    }

    private TabConfigInfo getTabConfigInfoFromRDelivery(String key, boolean reportImmediately) {
        // Reads the raw item with rDelivery.o(key, null, true) and converts it; a null conversion
        // result still reaches the after-start handling below.
        TabConfigInfo tabConfigInfo = RDeliveryHelper.convertData2TabConfigInfo(rDelivery.o(key, null, true), mLogImpl);
        // After start, every lookup goes through callback handling. An exposure report also needs
        // both reportImmediately and the server's enableReport.
        if (isStartCalled) {
            onGetConfigInfoInvoked(key, tabConfigInfo, reportImmediately);
            if (reportImmediately && enableReport) {
                TabConfigDataReporter.reportExposeFromSDK(mDependInjector.getReportImpl(), mDependInjector.getThreadImpl(), mSetting, tabConfigInfo, isStartCalled, getReportInterval());
            }
        } else {
            //start 之前的调用先收集起来，start 时再统一处理
            if (tabConfigInfo != null) {
                synchronized (collectGetConfigInfo) {
                    // Merges the flags: a key looked up first with false and then with true is
                    // stored as true, and a later false does not clear it.
                    collectGetConfigInfo.put(tabConfigInfo, Boolean.TRUE.equals(collectGetConfigInfo.get(tabConfigInfo)) || reportImmediately);
                }
                // start may have drained the queue after the flag was read above; replay it here.
                if (isStartCalled) {
                    handleThingsWhitchInvokedBeforeStart();
                }
            }
        }
        return tabConfigInfo;
    }

    private void notifyConfigRequestFinished(boolean success, String errString) {
        // Dispatched through execNotifyTask so listeners run on the injected notify thread rather
        // than the rDelivery callback thread.
        mDependInjector.getThreadImpl().execNotifyTask(new NotifyConfigRequestFinishedTask(this, success, errString));
    }

    private void notifyGetTabConfigInfo(String configKey, TabConfigInfo tabConfigInfo, boolean reportImmediately) {
        mDependInjector.getThreadImpl().execNotifyTask(new NotifyGetTabConfigInfoTask(this, configKey, tabConfigInfo, reportImmediately));
    }

    public CopyOnWriteArrayList<ITabConfigEventListener> getTabConfigEventListeners() {
        return tabConfigEventListeners;
    }

    protected void handleThingsWhitchInvokedBeforeStart() {
        // Cheap unlocked check; an entry added after it is still replayed by the re-check in
        // getTabConfigInfoFromRDelivery.
        if (collectGetConfigInfo.isEmpty()) return;
        Map<TabConfigInfo, Boolean> collectInfo;
        synchronized (collectGetConfigInfo) {
            // Copy and clear happen under the same lock as the put, so each queued entry lands
            // either in this snapshot or after the clear, never lost. The loop then runs without
            // holding the lock.
            collectInfo = new ConcurrentHashMap<>(collectGetConfigInfo);
            collectGetConfigInfo.clear();
        }
        logI("handleThingsWhitchInvokedBeforeStart collectInfo size=" + collectInfo.size());
        for (TabConfigInfo info : collectInfo.keySet()) {
            if (info != null) {
                // A value of TRUE means at least one queued lookup asked for an immediate report.
                boolean reportImmediated = Boolean.TRUE.equals(collectInfo.get(info));
                onGetConfigInfoInvoked(info.getKey(), info, reportImmediated);
                if (reportImmediated && enableReport) {
                    // When reached from start, isStartCalled is already true here, so the report
                    // is made as a post-start one.
                    TabConfigDataReporter.reportExposeFromSDK(mDependInjector.getReportImpl(), mDependInjector.getThreadImpl(), mSetting, info, isStartCalled, getReportInterval());
                }
            }
        }
    }

    private void onGetConfigInfoInvoked(String configKey, TabConfigInfo tabConfigInfo, boolean reportImmediately) {
        // An empty or null key skips both caching and the callback.
        if (TextUtils.isEmpty(configKey)) {
            return;
        }
        if (tabConfigInfo != null) {
            // An equal info reuses the cached instance; a changed one replaces the cache entry, so
            // state marked on the old instance no longer applies.
            if (invokedConfigInfoMap.containsKey(configKey)
                    && tabConfigInfo.equals(invokedConfigInfoMap.get(configKey))) { //内容没有发生改变，则重用之前已经存在的实例
                tabConfigInfo = invokedConfigInfoMap.get(configKey);
            } else {//缓存 TabConfigInfo 对象实例
                invokedConfigInfoMap.put(configKey, tabConfigInfo);
            }
        }

        // The callback is skipped only for a non-null info in a reporting lookup whose
        // isNeedToCallBackGetInvoked is false. Null infos and non-reporting lookups always notify.
        if (tabConfigInfo != null && reportImmediately && !tabConfigInfo.isNeedToCallBackGetInvoked()) {
            //那么不回调
        } else {
            if (tabConfigInfo != null && reportImmediately) {
                // The mark is set on the instance kept in invokedConfigInfoMap, so it persists for
                // later equal lookups of the same key.
                tabConfigInfo.setHadCallBackGetInvoked(true);
            }
            notifyGetTabConfigInfo(configKey, tabConfigInfo, reportImmediately);
        }
    }

    <T> T getFinalResult(TabConfigInfo configInfo, T originResult, T defaultValue) {
        T finalResult;
        if (configInfo == null || originResult == null) {
            finalResult = defaultValue;
        } else {
            finalResult = originResult;
        }
        return finalResult;
    }

    @Override
    public void refresh(@Nullable final ITabRefreshListener refreshListener) {//刷新数据
        // A fresh per-call listener that turns the request outcome into a TabNetwork result for
        // refreshListener; a null refreshListener simply receives nothing.
        final c requestResultListener = new c() {
            @Override
            public void onFail(@NonNull String msg) {
                if (refreshListener != null) {
                    refreshListener.onRefreshFinish(RDeliveryHelper.createTabNetworkFailResult(msg));
                }
            }

            @Override
            public void onSuccess() {
                if (refreshListener != null) {
                    refreshListener.onRefreshFinish(RDeliveryHelper.createTabNetworkSuccessResult());
                }
            }

            @Override
            public void onSuccess(@NotNull List<com.tencent.w.d.c> list, @NotNull List<com.tencent.w.d.c> list1, @NotNull List<com.tencent.w.d.c> list2) {
                b.a(this, list, list1, list2);
            }
        };
        rDelivery.s(requestResultListener);
    }

    @Override
    public void removeConfigEventListener(ITabConfigEventListener listener) {
        // CopyOnWriteArrayList.remove drops only the first occurrence, so a listener added twice
        // needs two removals.
        tabConfigEventListeners.remove(listener);
    }

    @Override
    public void removeConfigInfoListener(String key, ITabConfigInfoListener listener) {
        // Removal is by key: the wrapper stored for that key is passed to rDelivery.r and the
        // entry dropped, and an unknown key does nothing.
        a dataChangeListener = dataChangeListeners.get(key);
        if (dataChangeListener != null) {
            rDelivery.r(dataChangeListener);
            dataChangeListeners.remove(key);
        }
    }

    @Override
    public boolean reportExpose(@NonNull TabConfigInfo info) {
        // Returns false without reporting while enableReport is off, which includes the time
        // before any server control data arrives.
        if (enableReport) {
            return TabConfigDataReporter.reportExposeFromUser(mDependInjector.getReportImpl(), mDependInjector.getThreadImpl(), mSetting, info, isStartCalled, getReportInterval());
        }
        return false;
    }

    public void requestShiplyMigrateSwitch() {
        // The app version is derived from the profile map of the current setting.
        String appVerName = RDeliveryHelper.getAppVersion(((TabConfigComponentSetting) mSetting).getProfiles());
        RDeliveryHelper.requestShiplyMigrateSwitch(rDelivery, mSetting.getAppId(), appVerName, mDependInjector.getLogImpl());
    }

    @Override
    public synchronized void setExtraParam(String extraKey, String extraValue) {
        // The super call updates mSetting first, then params rebuilt from it are pushed. Swapping
        // the order would push the previous values, and synchronization keeps concurrent setters
        // from pushing interleaved snapshots.
        super.setExtraParam(extraKey, extraValue);
        rDelivery.w(RDeliveryHelper.getSystemBizParams(((TabConfigComponentSetting) mSetting).getModelParams(), ((TabConfigComponentSetting) mSetting).getExtraParams(), mLogImpl));
    }

    @Override
    public synchronized void setModelParam(String modelKey, String modelValue) {
        super.setModelParam(modelKey, modelValue);
        rDelivery.w(RDeliveryHelper.getSystemBizParams(((TabConfigComponentSetting) mSetting).getModelParams(), ((TabConfigComponentSetting) mSetting).getExtraParams(), mLogImpl));
    }

    @Override
    public synchronized void setProfiles(String profileKey, String profileValue) {
        super.setProfiles(profileKey, profileValue);
        // Unlike the build-time loop, this passes the key to rDelivery.t with no empty-key check.
        rDelivery.t(profileKey, profileValue);
    }

    @Override
    protected @NonNull
    String getLogTag() {
        return TAG;
    }

    @Override
    public void start(@Nullable ITabRefreshListener refreshListener) {
        logI("start called");
        // The flag is set before the refresh and the drain, so getters from now on take the
        // post-start branch. The drain then replays what was queued earlier; there is no guard
        // against repeat calls, and each call refreshes again.
        isStartCalled = true;
        refresh(refreshListener);
        handleThingsWhitchInvokedBeforeStart();
    }

    @Override
    public boolean switchEnvironment(@Nullable final TabEnvironment targetEnvironment, @Nullable final ITabRefreshListener refreshListener) {
        // Compares deep copies; an equal target returns false and skips both the switch and the
        // refresh.
        TabEnvironment currEnvironment = TabEnvironment.deepCopy(mSetting.getEnvironment());
        TabEnvironment finalTargetEnvironment = TabEnvironment.deepCopy(targetEnvironment);
        if (currEnvironment.equals(finalTargetEnvironment)) {
            logI("switchEnvironment-----environment equals, finalTargetEnvironment = " + finalTargetEnvironment);
            return false;
        }

        i_2 environmentType = i_2.RELEASE;
        // The same mapping as at build time: only DEVELOP selects PRE_RELEASE.
        if (targetEnvironment == TabEnvironment.DEVELOP) {
            environmentType = i_2.PRE_RELEASE;
        }
        // mSetting is replaced before rDelivery switches, so getters running in between already
        // see the new environment in the setting.
        mSetting = shadowCopySettingByEnvironment(mSetting, targetEnvironment);

        final c requestResultListener = new c() {
            @Override
            public void onFail(@NonNull String msg) {
                if (refreshListener != null) {
                    refreshListener.onRefreshFinish(RDeliveryHelper.createTabNetworkFailResult(msg));
                }
            }

            @Override
            public void onSuccess() {
                if (refreshListener != null) {
                    refreshListener.onRefreshFinish(RDeliveryHelper.createTabNetworkSuccessResult());
                }
            }

            @Override
            public void onSuccess(@NotNull List<com.tencent.w.d.c> list, @NotNull List<com.tencent.w.d.c> list1, @NotNull List<com.tencent.w.d.c> list2) {
                b.a(this, list, list1, list2);
            }
        };

        // The refresh is deferred until rDelivery.u reports init finished, and its outcome is
        // relayed to refreshListener.
        e initFinishListener = new e() {
            @Override
            public void onInitFinish() {
                rDelivery.s(requestResultListener);
            }
        };
        rDelivery.u(environmentType, initFinishListener);
        return true;
    }

    //guid
    @Override
    public boolean switchGuid(@Nullable String targetGuid, @Nullable final ITabRefreshListener refreshListener) {
        // Both guids pass through getTextWithCheckEmpty with "" as fallback before comparison;
        // equal values return false without any switch.
        String currGuid = TabUtils.getTextWithCheckEmpty(mSetting.getGuid(), "");
        final String finalTargetGuid = TabUtils.getTextWithCheckEmpty(targetGuid, "");
        if (currGuid.equals(finalTargetGuid)) {
            logI("switchGuid-----guid equals, finalTargetGuid = " + finalTargetGuid);
            return false;
        }
        // The setting and rDelivery.v receive targetGuid as given, not the normalized value used
        // for the comparison.
        mSetting = shadowCopySettingByGuid(mSetting, targetGuid);
        final c requestResultListener = new c() {
            @Override
            public void onFail(@NonNull String msg) {
                if (refreshListener != null) {
                    refreshListener.onRefreshFinish(RDeliveryHelper.createTabNetworkFailResult(msg));
                }
            }

            @Override
            public void onSuccess() {
                if (refreshListener != null) {
                    refreshListener.onRefreshFinish(RDeliveryHelper.createTabNetworkSuccessResult());
                }
            }

            @Override
            public void onSuccess(@NotNull List<com.tencent.w.d.c> list, @NotNull List<com.tencent.w.d.c> list1, @NotNull List<com.tencent.w.d.c> list2) {
                b.a(this, list, list1, list2);
            }
        };

        e initFinishListener = new e() {
            @Override
            public void onInitFinish() {
                rDelivery.s(requestResultListener);
            }
        };
        rDelivery.v(targetGuid, initFinishListener);
        return true;
    }

    /**
     * Carries one request outcome to every ITabConfigEventListener on the notify thread.
     */
    private static class NotifyConfigRequestFinishedTask extends TabWeakTask<RDeliveryConfigComponent> {

        private boolean isSuccess;
        private String errStr;

        protected NotifyConfigRequestFinishedTask(RDeliveryConfigComponent ref, boolean isSuccess, String errStr) {
            super(ref);
            this.isSuccess = isSuccess;
            this.errStr = errStr;
        }

        @Override
        public void run() {
            RDeliveryConfigComponent rDeliveryConfigComponent = getRef();
            // getRef returning null means the component is no longer held, so the task does
            // nothing.
            if (rDeliveryConfigComponent == null) {
                return;
            }

            // One TabNetworkError is built and shared by all listeners for this outcome.
            TabNetworkError tabNetworkError = isSuccess ? RDeliveryHelper.createTabNetworkSuccessResult() : RDeliveryHelper.createTabNetworkFailResult(errStr);
            for (ITabConfigEventListener listener : rDeliveryConfigComponent.getTabConfigEventListeners()) {
                listener.onConfigRequestFinished(tabNetworkError);
            }
        }
    }

    /**
     * Delivers one lookup (key, info, report flag) to every event listener; the info may be null
     * when the key had no item.
     */
    private static class NotifyGetTabConfigInfoTask extends TabWeakTask<RDeliveryConfigComponent> {

        private String key;
        private TabConfigInfo tabConfigInfo;
        private boolean needReport;

        protected NotifyGetTabConfigInfoTask(RDeliveryConfigComponent ref, String key, TabConfigInfo tabConfigInfo, boolean needReport) {
            super(ref);
            this.key = key;
            this.tabConfigInfo = tabConfigInfo;
            this.needReport = needReport;
        }

        @Override
        public void run() {
            RDeliveryConfigComponent rDeliveryConfigComponent = getRef();
            if (rDeliveryConfigComponent == null) {
                return;
            }

            for (ITabConfigEventListener listener : rDeliveryConfigComponent.getTabConfigEventListeners()) {
                listener.onGetConfigInfoInvoked(key, tabConfigInfo, needReport);
            }
        }
    }

}
