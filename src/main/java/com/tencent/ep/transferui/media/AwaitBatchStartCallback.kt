/*
 * Hands a batch-start result to a thread that waits on the latch.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.https.HttpsUploadManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class AwaitBatchStartCallback(
  private val result: Ref.ObjectRef<HttpsUploadManager.BatchStartResult?>,
  private val latch: CountDownLatch,
) : (HttpsUploadManager.BatchStartResult) -> Unit {
  override fun invoke(r: HttpsUploadManager.BatchStartResult) {
    result.element = r
    // The count-down follows the store, so the waiter can read the result once await returns.
    latch.countDown()
  }
}
