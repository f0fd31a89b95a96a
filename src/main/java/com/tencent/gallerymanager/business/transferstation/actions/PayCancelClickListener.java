/*
 * Handles the positive button of the storage-full dialog shown by UploadCheckRunnable. It opens
 * payment from the activity held by that runnable's callback, with the transfer_station source,
 * and records three report items.
 */
package com.tencent.gallerymanager.business.transferstation.actions;

import android.content.DialogInterface;

import com.tencent.gallerymanager.ui.main.payment.business.PaymentManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;

class PayCancelClickListener implements DialogInterface.OnClickListener {
    final UploadCheckRunnable runnable;

    PayCancelClickListener(UploadCheckRunnable uploadCheckRunnable) {
        this.runnable = uploadCheckRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PaymentManager.getInstance().startPay(this.runnable.callback.activity, "transfer_station");
        ReportFacade.addItem(80607);
        ReportFacade.addItem(83153);
        ReportFacade.addItem(83411);
    }
}
