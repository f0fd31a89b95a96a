/*
 * Normalizes modification times to epoch milliseconds, with 0 meaning unknown, and rejects values
 * more than a minute in the future.
 */
package com.tencent.ep.transfer.https

object MtimeProtocol {
    private const val MAX_FUTURE_SKEW_MS = 60_000L

    /**
     * Seconds are capped before scaling so the multiplication cannot overflow; date-taken millis
     * is the fallback.
     */
    @JvmStatic fun fromMediaStore(dateModifiedSeconds: Long, dateTakenMillis: Long): Long = when { dateModifiedSeconds > 0L -> dateModifiedSeconds.coerceAtMost(Long.MAX_VALUE / 1000L) * 1000L; dateTakenMillis > 0L -> dateTakenMillis; else -> 0L }

    @JvmStatic fun parse(raw: String?, nowMillis: Long = System.currentTimeMillis()): Long {
        val value = raw?.trim()?.takeIf { it.isNotEmpty() }?.toLongOrNull() ?: return 0L
        return sanitize(value, nowMillis)
    }

    @JvmStatic fun sanitize(value: Long, nowMillis: Long = System.currentTimeMillis()): Long {
        if (value <= 0L) return 0L
        // The limit saturates rather than overflowing when now is near Long.MAX_VALUE.
        val max = if (nowMillis > Long.MAX_VALUE - MAX_FUTURE_SKEW_MS) Long.MAX_VALUE else nowMillis + MAX_FUTURE_SKEW_MS
        return if (value > max) 0L else value
    }

    @JvmStatic fun preferDownload(downloadMtime: Long, listMtime: Long): Long = if (downloadMtime > 0L) downloadMtime else listMtime.coerceAtLeast(0L)
}
