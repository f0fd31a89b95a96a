/*
 * A stateless cancel listener whose onCancel does nothing, for dialogs where cancelling needs no
 * follow-up.
 */
package com.tencent.gallerymanager.ui.main.moment.market

import android.content.DialogInterface

/**
 * 一个什么都不做的取消监听器
 */
object NoOpCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        // 什么也不做
    }
}
