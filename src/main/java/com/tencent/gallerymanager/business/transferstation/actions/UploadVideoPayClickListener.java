/*
 * Handles the pay button of the video-privilege dialog shown by UploadCheckRunnable. It starts
 * payment from that runnable's activity with the upload_video source, then records three report
 * items and a Beacon pay action. The upload itself is not resumed here.
 */
package com.tencent.gallerymanager.business.transferstation.actions;

import android.content.DialogInterface;

import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

class UploadVideoPayClickListener implements DialogInterface.OnClickListener {
    final UploadCheckRunnable runnable;

    UploadVideoPayClickListener(UploadCheckRunnable uploadCheckRunnable) {
        this.runnable = uploadCheckRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PaymentManager.getInstance().startPay(this.runnable.callback.activity, "upload_video");
        ReportFacade.addItem(83156);
        ReportFacade.addItem(81662);
        BeaconReporter.reportPayAction("EnterPay_UploadVideo");
        ReportFacade.addItem(83409);
    }
}
