/*
 * Records a health result in the shared reference, then counts down the latch, so a thread
 * awaiting it finds the result already set.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.https.HttpsUploadManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class AwaitHealthCallback(
  private val result: Ref.ObjectRef<HttpsUploadManager.HealthResult?>,
  private val latch: CountDownLatch,
) : (HttpsUploadManager.HealthResult) -> Unit {
  override fun invoke(r: HttpsUploadManager.HealthResult) {
    result.element = r
    latch.countDown()
  }
}
