/*
 * Shared listener for the confirm-destroy cancel button: it dismisses the dialog, then records a
 * report item.
 */
package com.tencent.gallerymanager.ui.main.account.destory

import android.content.DialogInterface
import com.tencent.gallerymanager.analytics.report.ReportFacade

object DismissStatsClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        ReportFacade.addItem(83692)
    }
}
