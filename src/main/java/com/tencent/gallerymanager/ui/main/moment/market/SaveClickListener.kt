/*
 * A stateless click handler for the VIP dialog's second button: each click reports event 83222,
 * then stops the save flow through the same SaveFlow.cancel call that SaveCancelListener makes.
 */
package com.tencent.gallerymanager.ui.main.moment.market

import android.content.DialogInterface
import com.tencent.gallerymanager.business.save.SaveFlow
import com.tencent.gallerymanager.analytics.report.ReportFacade

/**
 * 会员弹窗拒绝按钮的 DialogInterface.OnClickListener 实现
 */
object SaveClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ReportFacade.report(83222)
        SaveFlow.cancel()
    }
}
