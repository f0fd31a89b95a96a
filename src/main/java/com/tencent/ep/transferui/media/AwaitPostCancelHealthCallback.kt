/*
 * Stores a health result, then counts down the latch and releases the thread waiting for it; the
 * store comes first so that thread can read it.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.https.HttpsUploadManager
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class AwaitPostCancelHealthCallback(
  private val result: Ref.ObjectRef<HttpsUploadManager.HealthResult?>,
  private val latch: CountDownLatch,
) : (HttpsUploadManager.HealthResult) -> Unit {
  override fun invoke(health: HttpsUploadManager.HealthResult) {
    result.element = health
    latch.countDown()
  }
}
