package com.tencent.ep.transfer.https

import android.os.SystemClock

/** Milliseconds elapsed since headStartMs, never negative. */
internal class HeadStartElapsedMs(
    private val headStartMs: Long,
) : () -> Long {
    /**
     * elapsedRealtime ignores wall-clock changes; any negative difference clamps to zero.
     */
    override fun invoke(): Long = (SystemClock.elapsedRealtime() - headStartMs).coerceAtLeast(0L)
}
