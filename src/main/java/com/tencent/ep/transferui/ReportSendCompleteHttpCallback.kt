/*
 * Callback for a send session's final-state report; it logs failures with the first eight
 * characters of sessionId and the reason, and ignores success.
 */
package com.tencent.ep.transferui

        internal class ReportSendCompleteHttpCallback(
        val sessionId: String,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, failReason: String?) {
            if (!success) {
                com.tencent.ep.transfer.log.TransferLog.w(
                    "RemoteTransferImpl",
                    "[send] 终态上报失败 session=${sessionId.take(8)} err=$failReason",
                )
            }
        }

    }
