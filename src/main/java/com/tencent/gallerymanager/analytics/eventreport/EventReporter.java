/*
 * Wraps one event, given as a context string and an integer type, into a single-entry
 * CSReportEventBatch and hands it to SharkSender for asynchronous sending under command 6004, with
 * a fresh SCReportEventBatch as the response object.
 */
package com.tencent.gallerymanager.analytics.eventreport;

import DDS.CSReportEventBatch;
import DDS.ReportEventReqEntry;
import DDS.SCReportEventBatch;

import com.tencent.gallerymanager.backup.request.SharkSender;

import java.util.ArrayList;

public class EventReporter {

    public static void reportEvent(String itemEventReportContext, int eventType) {
        ReportEventReqEntry req = new ReportEventReqEntry();
        req.itemEventReportContext = itemEventReportContext;
        req.eventType = eventType;

        CSReportEventBatch data = new CSReportEventBatch();
        data.vecReportEventReqEntry = new ArrayList<>();
        data.vecReportEventReqEntry.add(req);

        SharkSender.sendDataAsync(6004, data, new SCReportEventBatch(), null);
    }
}
