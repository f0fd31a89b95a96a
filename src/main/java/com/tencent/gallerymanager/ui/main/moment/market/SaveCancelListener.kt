/*
 * A stateless cancel listener that calls SaveFlow.cancel to stop the save flow whenever the dialog
 * it is attached to is cancelled.
 */
package com.tencent.gallerymanager.ui.main.moment.market

import android.content.DialogInterface
import com.tencent.gallerymanager.business.save.SaveFlow

/**
 * 取消保存的 DialogInterface.OnCancelListener 实现
 */
object SaveCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        SaveFlow.cancel()
    }
}
