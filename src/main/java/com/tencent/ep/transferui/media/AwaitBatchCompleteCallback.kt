package com.tencent.ep.transferui.media

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class AwaitBatchCompleteCallback(
  private val ack: Ref.ObjectRef<HttpsBackupOrchestrator.BatchCompleteAck?>,
  private val latch: CountDownLatch,
) : (Boolean, String?) -> Unit {
  override fun invoke(ok: Boolean, err: String?) {
    // Errors of the form "HTTP <code>" carry the status code; anything else maps to 0.
    val code = when {
      ok -> 200
      // "HTTP 503" gives 503; "HTTP abc" gives 0.
      err != null && err.startsWith("HTTP ") -> err.substring(5).trim().toIntOrNull() ?: 0
      else -> 0
    }
    ack.element = HttpsBackupOrchestrator.BatchCompleteAck(ok, code, err)
    // Counted down after storing the ack, so the waiting thread reads it set.
    latch.countDown()
  }
}
