/*
 * Logs the storage-permission request result together with a fresh write-access check against the
 * task's context, and changes no state.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.permission.MediaAccessPermission

/**
 * 存储权限申请结果回调：记录授权结果与当前写权限
 */
internal class WriteAccessResultCallback(private val prompt: PromptWriteAccessForSendTask) : Function1<Boolean, Unit> {
    override fun invoke(granted: Boolean) {
        // hasWrite is checked again here, so the log shows the access actually held, which can
        // differ from the granted flag.
        TransferLog.i("RemoteTransferImpl", "[send] 存储权限申请回调 granted=$granted, hasWrite=${MediaAccessPermission.hasWriteAccess(prompt.impl.context)}")
    }
}
