/*
 * Relogin button of the waiting dialog: it dismisses the dialog, sets LoginPrompt.autoLoginDone,
 * and toasts that logging in again restores the account.
 */
package com.tencent.gallerymanager.ui.main.account.destory

import android.content.DialogInterface
import android.widget.Toast
import com.tencent.gallerymanager.ui.main.account.LoginPrompt
import com.tencent.gallerymanager.util.ToastUtils

object ReloginClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        LoginPrompt.autoLoginDone = true
        ToastUtils.showCustomToast("重新登录即可恢复账号！", Toast.LENGTH_LONG)
    }
}
