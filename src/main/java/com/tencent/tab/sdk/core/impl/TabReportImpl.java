/*
 * Turns a TabBeaconReportInfo into a BeaconEvent, submits it through the shared BeaconReport
 * instance and returns whether the report succeeded.
 */
package com.tencent.tab.sdk.core.impl;

import androidx.annotation.NonNull;

import com.tencent.tab.sdk.core.export.injector.report.ITabReport;
import com.tencent.tab.sdk.core.export.injector.report.TabBeaconReportInfo;
import com.tencent.tabbeacon.event.open.BeaconEvent;
import com.tencent.tabbeacon.event.open.BeaconReport;
import com.tencent.tabbeacon.event.open.EventResult;
import com.tencent.tabbeacon.event.open.EventType;

/**
 * Tab Report Impl
 */
final class TabReportImpl implements ITabReport {

    @NonNull
    private final BeaconReport mBeaconReport;

    TabReportImpl() {
        mBeaconReport = BeaconReport.getInstance();
    }

    @Override
    public boolean reportBeaconEvent(@NonNull TabBeaconReportInfo reportInfo) {
        // Real-time infos are sent as REALTIME events, and all others as NORMAL.
        EventType eventType = reportInfo.isRealTime() ? EventType.REALTIME : EventType.NORMAL;
        EventResult eventResult = mBeaconReport.report(BeaconEvent.builder()
                .withAppKey(reportInfo.getAppKey())
                .withCode(reportInfo.getEventName())
                .withParams(reportInfo.getEventParams())
                .withType(eventType)
                .withIsSucceed(reportInfo.isSuccess())
                .build());
        // A null result from report counts as failure, so true means the beacon library returned a
        // result that reports success.
        return eventResult != null && eventResult.isSuccess();
    }
}
