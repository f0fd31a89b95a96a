/*
 * Reports a notification click both to the server and to ReportFacade. reportPush picks a maker
 * code from the device brand or ROM. sendReport builds a CSManuPushResultReport, optionally packs
 * the click context into an encoded PartnerAbtestReportVec payload, and hands it to ReportSender
 * before logging a parameter string.
 */
package com.tencent.gallerymanager.push;

import Protocol.MManufacturerPush.CSManuPushResultReport;
import Protocol.MManufacturerPush.PartnerAbtestReport;
import Protocol.MManufacturerPush.PartnerAbtestReportVec;

import android.text.TextUtils;

import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.push.report.ReportCallback;
import com.tencent.gallerymanager.push.report.ReportSender;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.RomChecker;

import com.tencent.qqpimsecure.pushcore.common.util.JceStructUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ManuPushReporter {
    /**
     * notificaion点击上报
     */
    public static void reportPush(String taskid, String context) {
        String brand = DeviceInfo2.getBrand();
        boolean isHuawei = "huawei".equalsIgnoreCase(brand) || "honor".equalsIgnoreCase(brand);
        boolean isOppo = "oppo".equalsIgnoreCase(brand);
        boolean isVivo = "vivo".equalsIgnoreCase(brand);
        boolean isMiui = RomChecker.isMiui();

        // Checks run in this order, so Huawei or Honor, then OPPO, then vivo win over the MIUI ROM
        // check. Their codes are 1, 3, 4 and 2, with 0 for any other device. pushType and
        // pushResult are 0 on this path.
        if (isHuawei) {
            sendReport(0, 0, 1, taskid, context);
        } else if (isOppo) {
            sendReport(0, 0, 3, taskid, context);
        } else if (isVivo) {
            sendReport(0, 0, 4, taskid, context);
        } else if (isMiui) {
            sendReport(0, 0, 2, taskid, context);
        } else {
            sendReport(0, 0, 0, taskid, context);
        }
    }

    private static void sendReport(int pushType, int pushResult, int manu, String taskid, String context) {
        CSManuPushResultReport report = new CSManuPushResultReport();
        report.pushType = pushType;
        report.pushResult = pushResult;
        report.manu = manu;
        // Concatenating with an empty string turns a null taskid into the text "null" rather than
        // leaving the field null.
        report.taskid = "" + taskid;

        // A non-empty context becomes the single entry of a PartnerAbtestReportVec with an empty
        // reportItems map, encoded by JceStructUtil into respData, and eClientT becomes 1.
        // Otherwise eClientT is 0 and respData is left unset.
        if (!TextUtils.isEmpty(context)) {
            PartnerAbtestReport oneValue = new PartnerAbtestReport();
            oneValue.abtestContext = context;
            oneValue.reportItems = new HashMap<>();

            PartnerAbtestReportVec value = new PartnerAbtestReportVec();
            value.reportData = new ArrayList<>();
            value.reportData.add(oneValue);
            report.eClientT = 1;
            report.respData = JceStructUtil.encode(value);
        } else {
            report.eClientT = 0;
        }

        // The callback ignores its result, so a send refused with code 4 is not retried.
        ReportSender.getInstance().sendReport(report, new ReportCallback() {
            @Override
            public void onResult(int code, Object busiRsp) {
            }
        });
        String reportMsp = "Noticafication Clicked report, start report (by cmdid:1115) push result[pushType=" + report.pushType + ", pushResult=" + report.pushResult + ", manu=" + report.manu + ", taskid=" + report.taskid + ", context=" + context + "]";

        // Logged right after the send is queued, whatever its outcome, as
        // manu;taskid;pushType;pushResult, e.g. 3;abc;0;0 for an OPPO click.
        ReportFacade.addParamValues(82551, manu + ";" + taskid + ";" + pushType + ";" + pushResult);
    }
}
