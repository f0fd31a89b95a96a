/*
 * Settles a shared benchmark aggregate as failed, once. Whichever caller first flips the shared
 * settled flag cancels the handle, logs, and passes one BenchmarkResult to the callback. Any later
 * call returns at once, including calls from other paths holding the same flag.
 */
package com.tencent.ep.transfer.https

import com.tencent.ep.transfer.log.TransferLog
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** Settle-once benchmark aggregate; timeout maps to the configured timeout wall-clock. */
class BenchmarkCompletion(
    private val aggregateSettled: AtomicBoolean,
    private val elapsedMs: () -> Long,
    private val safeTimeoutMs: Long,
    private val writtenBytes: AtomicLong,
    private val handle: HttpsUploadManager.BenchmarkHandle,
    private val safeParallelism: Int,
    private val callback: (HttpsUploadManager.BenchmarkResult) -> Unit
) : (String, Boolean) -> Unit {

    override fun invoke(error: String, timedOut: Boolean) {
        if (!aggregateSettled.compareAndSet(false, true)) return  // already settled
        // On timeout the configured limit is reported instead of the clock, so a 30000 ms limit
        // yields 30.0 seconds in the result.
        val timeoutElapsedMs = if (timedOut) safeTimeoutMs else elapsedMs()
        // Only the timeout path computes a throughput from the bytes written so far; a non-timeout
        // failure reports 0.0.
        val speed = if (timedOut) {
            HttpsUploadManager.aggregateClientBenchmarkSpeedMBps(writtenBytes.get(), timeoutElapsedMs)
        } else {
            0.0
        }
        handle.cancel()
        TransferLog.w(
            "HttpsUploadManager",
            "benchmark aggregate failed streams=$safeParallelism timeout=$timedOut " +
                "written=${writtenBytes.get()} elapsedMs=$timeoutElapsedMs error=$error"
        )
        callback(
            HttpsUploadManager.BenchmarkResult(
                speed,
                -1.0,
                timeoutElapsedMs.toDouble() / 1000.0,
                error,
                timedOut
            )
        )
    }
}
