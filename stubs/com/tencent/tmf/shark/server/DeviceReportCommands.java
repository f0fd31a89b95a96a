// Stand-in for the app's server logic: the device's reports (1115 push click, 3402 push league results, 2153 event batches), kept in memory and acknowledged.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import Protocol.AuroraClient.EventInfo;
import Protocol.AuroraClient.EventReportRequest;
import Protocol.MManufacturerPush.CSManuPushResultReport;
import Protocol.MManufacturerPush.SCTokenReport;
import lanrotix.ReportInfo;
import lanrotix.ReportReq;
import lanrotix.ReportRsp;

/**
 * As ReportCommands: each report is kept and answered 0, so the sender counts it sent. The event
 * reporter's batches (EventSender) carry their events under either list of the request; its sender
 * reads no answer body.
 */
final class DeviceReportCommands {
    final List<CSManuPushResultReport> pushClicks = new ArrayList<>();
    final List<ReportInfo> leagueReports = new ArrayList<>();
    final List<EventInfo> events = new ArrayList<>();

    static DeviceReportCommands register(Map<Integer, SharkCommands.Command> commands) {
        DeviceReportCommands r = new DeviceReportCommands();
        SecurityCommands.put(commands, 1115, CSManuPushResultReport.class, req -> {
            r.keep(r.pushClicks, Collections.singletonList(req));
            return new SCTokenReport();
        });
        SecurityCommands.put(commands, 3402, ReportReq.class, req -> {
            ReportRsp resp = new ReportRsp();
            resp.retCode = r.keep(r.leagueReports, req.reportInfos);
            return resp;
        });
        SecurityCommands.put(commands, 2153, EventReportRequest.class, req -> {
            r.keep(r.events, req.eventList);
            r.keep(r.events, req.events);
            return new JceStruct() {
                @Override
                public void writeTo(JceOutputStream out) {
                }

                @Override
                public void readFrom(JceInputStream in) {
                }
            };
        });
        return r;
    }

    private synchronized <T> int keep(List<T> into, List<T> items) {
        if (items != null) {
            into.addAll(items);
        }
        return SharkCommands.RET_OK;
    }
}
