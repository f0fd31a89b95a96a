/*
 * Logs a batch-complete outcome with the failure and success counts fixed at construction; it
 * stores nothing and releases no waiter.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.log.TransferLog

internal class NotifyBatchCompleteAsyncCallback(
  private val failedFiles: Int,
  private val successFiles: Int,
) : (Boolean, String?) -> Unit {
  override fun invoke(ok: Boolean, err: String?) {
    TransferLog.i(
      "HttpsBackupOrchestrator",
      "batchComplete (async) ok=$ok fail=$failedFiles success=$successFiles err=$err"
    )
  }
}
