/*
 * A stateless click handler that reports event 83214 on each click; the preview screen uses it for
 * the login dialog's second button.
 */
package com.tencent.gallerymanager.ui.main.moment.market

import android.content.DialogInterface
import com.tencent.gallerymanager.analytics.report.ReportFacade

/**
 * 拒绝登录的 DialogInterface.OnClickListener 实现
 */
object LoginDeclineClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ReportFacade.report(83214)
    }
}
