/*
 * Compares config values read from the TAB component with those from the RDelivery component and
 * reports mismatches. The constructor registers one listener on each component; each sets its
 * success flag when a request finishes with result code 1. Once both flags are set, each TAB-side
 * config lookup fetches the same key from RDelivery and compares the two with equals. The first
 * mismatch for a key is logged and handed to the report thread; later mismatches for that key are
 * skipped.
 */
package com.tencent.tab.sdk.core.impl;

import com.tencent.tab.sdk.core.export.injector.network.TabNetworkError;
import com.tencent.tab.sdk.core.export.listener.ITabConfigEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 内部类，获取数据的 比较器，
 当 TAB 和 RDelivery 两边的网络请求都成功了，数据不一致时，把数据上报到 Atta 去查看差异
 */
public class ConfigDataChecker {

    private static final String TAG = "ConfigDataChecker";

    private TabConfigComponentSetting setting;
    private TabDependInjector dependInjector;
    private TabConfigComponent configComponent;
    private RDeliveryConfigComponent rdeliveryComponent;

    private boolean tabNetRequestSuccess;
    private boolean shiplyNetRequestSuccess;
    /**
     * addIfAbsent is atomic, so concurrent lookups of the same key report it at most once. The
     * list grows by one entry for each distinct mismatched key and is never cleared.
     */
    private CopyOnWriteArrayList<String> reportedKeyList = new CopyOnWriteArrayList<>();

    public ConfigDataChecker(TabConfigComponentSetting setting,
                             TabDependInjector dependInjector,
                             TabConfigComponent configComponent,
                             RDeliveryConfigComponent rdeliveryConfigComponent
    ) {
        this.setting = setting;
        this.dependInjector = dependInjector;
        this.configComponent = configComponent;
        this.rdeliveryComponent = rdeliveryConfigComponent;

        // The listener fields are initialized before this constructor body runs, so the references
        // passed here are not null.
        configComponent.addConfigEventListener(tabConfigEventListener);
        rdeliveryComponent.addConfigEventListener(shiplyConfigEventListener);
    }

    private ITabConfigEventListener tabConfigEventListener = new ITabConfigEventListener() {
        @Override
        public void onConfigRequestFinished(TabNetworkError error) {
            // A null error or any other result code leaves the flag unchanged; nothing resets it
            // to false afterwards.
            if (error != null && error.getResultCode() == 1) {
                tabNetRequestSuccess = true;
            }
        }

        @Override
        public void onGetConfigInfoInvoked(final String key, TabConfigInfo configInfo, boolean fromMemory) {
            // Skips null values and every lookup made before both components have had a request
            // finish with result code 1.
            if (!shouldCheckData(configInfo)) {
                return;
            }

            final TabConfigInfo rdConfigInfo = rdeliveryComponent.getConfigInfoByKey(key);

            if (!configInfo.equals(rdConfigInfo)) {
                if (reportedKeyList.addIfAbsent(key)) {

                    RDeliveryHelper.printInfo(dependInjector.getLogImpl(), TAG,
                            "data not equals, key = " + key
                                    + ", tabNetRequestSuccess = " + tabNetRequestSuccess
                                    + ", shiplyNetRequestSuccess = " + shiplyNetRequestSuccess
                                    + ",\n configInfo = " + (configInfo == null ? "null" : configInfo.getDetailInfo())
                                    + ",\n rdConfigInfo = " + (rdConfigInfo == null ? "null" : rdConfigInfo.getDetailInfo()));
                    // The map is built on the calling thread, so the flags it records are those at
                    // the moment the mismatch was found; a null RDelivery value is recorded as the
                    // text "null".
                    final Map<String, String> reportMap = getReportParam(key, configInfo.getDetailInfo(), rdConfigInfo != null ? rdConfigInfo.getDetailInfo() : "null");
                    dependInjector.getThreadImpl().execReportTask(new Runnable() {
                        @Override
                        public void run() {
                            RDeliveryHelper.reportDataCheckResultToAtta(reportMap, dependInjector.getLogImpl());
                        }
                    });
                }
            }
        }
    };

    private ITabConfigEventListener shiplyConfigEventListener = new ITabConfigEventListener() {
        @Override
        public void onConfigRequestFinished(TabNetworkError error) {
            if (error != null && error.getResultCode() == 1) {
                shiplyNetRequestSuccess = true;
            }
        }

        // RDelivery-side lookups are not compared; this listener only tracks that component's
        // request result.
        @Override
        public void onGetConfigInfoInvoked(String key, TabConfigInfo configInfo, boolean fromMemory) {
        }
    };

    /**
     * Collects nine string entries: identity fields from the setting, the app version from its
     * profiles, the key, both values and both success flags as "true" or "false".
     */
    public Map<String, String> getReportParam(String key, String configInfo, String rdConfigInfo) {
        Map<String, String> map = new HashMap<>(9);
        map.put("originSDKAppId", setting.getAppId());
        map.put("uid", setting.getGuid());
        map.put("deviceId", setting.getQimei());
        String appVersion = RDeliveryHelper.getAppVersion(setting.getProfiles());
        map.put("appVersion", appVersion);
        map.put("key", key);
        map.put("shiplySDKValue", rdConfigInfo);
        map.put("originSDKValue", configInfo);
        map.put("originNet", String.valueOf(tabNetRequestSuccess));
        map.put("shiplyNet", String.valueOf(shiplyNetRequestSuccess));

        return map;
    }

    protected boolean shouldCheckData(TabConfigInfo configInfo) {
        // All three conditions are required; for example, if only the TAB request has succeeded,
        // this returns false and no comparison is made.
        return configInfo != null && tabNetRequestSuccess && shiplyNetRequestSuccess;
    }

}
