/*
 * Logs an error with the restore id when reporting the final restore state over HTTPS fails; a
 * successful report produces no output.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transfer.log.TransferLog

/**
 * 还原终态上报失败时记录日志
 */
internal class RestoreOutcomeCallback(private val restoreId: String) : Function2<Boolean, String?, Unit> {
    override fun invoke(success: Boolean, error: String?) {
        if (!success) {
            TransferLog.e("RemoteTransferImpl", "[restore] HTTPS 上报还原终态失败(${error})，PC 将由心跳超时兜底: restoreId=$restoreId")
        }
    }
}
