/*
 * Builds the beacon event reported when a config entry is exposed. Both static factories funnel
 * into generateExpose. It fills a parameter map from the source id, the QIMEI, and the config's
 * key, condition id, experiment id and experiment name, then passes the map through the private
 * Builder. The two factories differ only in the report_method value: "1" when the SDK reports on
 * its own and "0" when the user does.
 */
package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tab.sdk.core.export.injector.report.TabBeaconReportInfo;

import java.util.HashMap;
import java.util.Map;

final class TabConfigBeaconReportInfo extends TabBeaconReportInfo {

    private static final String EXPOSE_EVENT_NAME = "rqd_config_expimpression";

    private static final String EXPOSE_EVENT_PARAM_KEY_CONFIG_KEY = "config_key";
    private static final String EXPOSE_EVENT_PARAM_KEY_CONDITION_ID = "condition_id";

    @NonNull
    static TabConfigBeaconReportInfo generateExposeFromSDK(
            @NonNull String sourceId,
            @Nullable String qimei,
            @NonNull TabConfigInfo tabConfigInfo) {
        return generateExpose(sourceId, qimei, true, tabConfigInfo);
    }

    @NonNull
    static TabConfigBeaconReportInfo generateExposeFromUser(
            @NonNull String sourceId,
            @Nullable String qimei,
            @NonNull TabConfigInfo tabConfigInfo) {
        return generateExpose(sourceId, qimei, false, tabConfigInfo);
    }

    @NonNull
    private static TabConfigBeaconReportInfo generateExpose(
            @NonNull String sourceId,
            @Nullable String qimei,
            boolean isFromSDK,
            @NonNull TabConfigInfo tabConfigInfo) {
        // Entries are added through the inherited putReportParam helper instead of by calling put
        // directly; qimei may arrive here as null.
        Map<String, String> eventParams = new HashMap<>();
        putReportParam(eventParams, "tab_sdk_version", "3.2.0.9");
        putReportParam(eventParams, "A71", sourceId);
        putReportParam(eventParams, "A70", qimei);
        putReportParam(eventParams, "report_method", isFromSDK ? "1" : "0");
        putReportParam(eventParams, EXPOSE_EVENT_PARAM_KEY_CONFIG_KEY, tabConfigInfo.getKey());
        putReportParam(eventParams, EXPOSE_EVENT_PARAM_KEY_CONDITION_ID, tabConfigInfo.getConditionId());
        putReportParam(eventParams, "A148", tabConfigInfo.getExperimentId());
        putReportParam(eventParams, "A149", tabConfigInfo.getExperimentName());
        // Every exposure event gets the same fixed app key and event name and is marked as
        // real-time and successful.
        return new Builder()
                .appKey("YOUR_BEACON_APP_KEY")
                .eventName(EXPOSE_EVENT_NAME)
                .eventParams(eventParams)
                .realTime(true)
                .success(true)
                .build();
    }

    private TabConfigBeaconReportInfo(@NonNull Builder builder) {
        super(builder);
    }

    /**
     * Minimal concrete builder: build wraps this builder in the private constructor, and getSelf
     * satisfies the self-typed parent.
     */
    private static final class Builder extends TabBeaconReportInfo.Builder<Builder, TabConfigBeaconReportInfo> {

        @NonNull
        @Override
        protected TabConfigBeaconReportInfo build() {
            return new TabConfigBeaconReportInfo(this);
        }

        @NonNull
        @Override
        protected Builder getSelf() {
            return this;
        }
    }
}
