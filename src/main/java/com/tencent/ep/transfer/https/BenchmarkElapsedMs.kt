package com.tencent.ep.transfer.https

import android.os.SystemClock

/** Milliseconds elapsed since the benchmark started, never negative. */
internal class BenchmarkElapsedMs(
    private val startedAtMs: Long,
) : () -> Long {
    /**
     * elapsedRealtime ignores wall-clock changes; any negative difference clamps to zero.
     */
    override fun invoke(): Long = (SystemClock.elapsedRealtime() - startedAtMs).coerceAtLeast(0L)
}
