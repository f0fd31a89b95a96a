/*
 * Delivers a manifest transfer result, a list of strings, to a waiting thread by storing it before
 * counting down the latch.
 */
package com.tencent.ep.transferui.media

import com.tencent.ep.transfer.TransferResult
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class AwaitManifestCallback(
  private val result: Ref.ObjectRef<TransferResult<List<String>>?>,
  private val latch: CountDownLatch,
) : (TransferResult<List<String>>) -> Unit {
  override fun invoke(r: TransferResult<List<String>>) {
    result.element = r
    latch.countDown()
  }
}
