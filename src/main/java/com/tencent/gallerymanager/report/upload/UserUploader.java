package com.tencent.gallerymanager.report.upload;

import DDS.CSReportEventBatch;
import DDS.ReportEventReqEntry;
import DDS.SCReportEventBatch;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.prefs.ChannelManager;

import java.util.ArrayList;

/**
 * Reports this install's channel, version and build (ChannelManager.getKey) to the server, as a
 * one-entry event batch under command 6004 (the command analytics.eventreport.EventReporter sends
 * events with), and waits for the answer.
 */
public class UserUploader {

    private static final UserUploader INSTANCE = new UserUploader();

    public static UserUploader getInstance() {
        return INSTANCE;
    }

    /** True when the server answered; false when the send failed, so the caller retries later. */
    public boolean upload(ChannelManager cm) {
        ReportEventReqEntry req = new ReportEventReqEntry();
        req.itemEventReportContext = cm.getKey();
        CSReportEventBatch data = new CSReportEventBatch();
        data.vecReportEventReqEntry = new ArrayList<>();
        data.vecReportEventReqEntry.add(req);
        return SharkSender.sendData(6004, data, new SCReportEventBatch()) != null;
    }
}
