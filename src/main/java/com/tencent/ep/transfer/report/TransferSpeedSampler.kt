package com.tencent.ep.transfer.report

import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.roundToLong

/**
 * 传输速度采样器，每秒采样一次传输速度，支持传输暂停期间的样本排除。
 */
class TransferSpeedSampler private constructor(
    private val benchmarkMBps: Double,
    private val nanoTime: () -> Long,
    private val scheduler: ScheduledExecutorService?
) {

    /**
     * Uses the monotonic System.nanoTime clock and one daemon scheduler thread. Through the
     * private constructor the scheduler may be null, in which case start() arms no timer.
     */
    constructor(benchmarkMBps: Double) : this(
        benchmarkMBps,
        System::nanoTime,
        Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "transfer-speed-sampler").apply { isDaemon = true }
        }
    )

    /**
     * Each quantile string holds 21 comma-separated values, for 0%, 5%, … 100%. The confirm fields
     * stay empty or zero unless a health fail streak was still active when stop() ran.
     */
    data class Result(
        val sampleCount: Int,
        val sampleWindowMs: Long,
        val speedQuantiles: String,
        val speedHistogram: String,
        val preConfirmSpeedQuantiles: String = "",
        val confirmSpeedQuantiles: String = "",
        val disconnectConfirmSampleCount: Int = 0,
        val disconnectConfirmZeroCount: Int = 0,
        val disconnectConfirmBytes: Long = 0L
    )

    /**
     * Holds the cumulative byte total, not a delta. updateBytesSent writes it from any thread
     * without taking the lock, and sampleNow reads it under the lock.
     */
    private val currentBytesSent = AtomicLong(0L)
    /**
     * Consumed by the next sampleNow, which drops that one interval's sample but still moves the
     * baseline forward.
     */
    private val pendingSuspendGap = AtomicBoolean(false)
    /**
     * Kept in arrival order under lock, because the health sample indices point into this list.
     */
    private val samples = ArrayList<Double>()
    private var lastSampleBytes = 0L
    private var lastSampleNanos = 0L
    private val lock = Any()
    private var started = false
    /**
     * Adds up dt only for accepted samples, so rejected intervals do not count toward
     * sampleWindowMs.
     */
    private var totalSampleWindowNanos = 0L
    private var timer: ScheduledFuture<*>? = null

    /**
     * The latest alive mark records the sample index and byte count at that moment.
     * beginHealthFailStreak uses it to date a streak back to the last known-good point.
     */
    private var hasHealthAliveMark = false
    private var healthAliveSampleIndex = 0
    private var healthAliveBytes = 0L
    private var healthFailStreakActive = false
    private var healthFailStreakSampleIndex = 0
    private var healthFailStreakBytes = 0L

    /**
     * Calling this again while started does nothing. The baseline is re-read here, so the first
     * sample measures from start() rather than from zero, and any stale suspend gap is cleared.
     */
    fun start() {
        synchronized(lock) {
            if (started) {
                return
            }
            started = true
            lastSampleNanos = nanoTime()
            lastSampleBytes = currentBytesSent.get()
            pendingSuspendGap.set(false)
            // Uses a fixed delay, so real intervals can stretch beyond one second. For that reason
            // sampleNow measures dt itself each time.
            timer = scheduler?.scheduleWithFixedDelay(
                { sampleNow() },
                SAMPLE_INTERVAL_MS,
                SAMPLE_INTERVAL_MS,
                TimeUnit.MILLISECONDS
            )
        }
    }

    fun updateBytesSent(totalBytesSent: Long) {
        currentBytesSent.set(totalBytesSent)
    }

    fun markPendingSuspendGap() {
        pendingSuspendGap.set(true)
    }

    fun noteHealthAlive() {
        synchronized(lock) {
            hasHealthAliveMark = true
            healthAliveSampleIndex = samples.size
            healthAliveBytes = currentBytesSent.get()
        }
    }

    /**
     * Only the first call of a streak captures its start. Later calls are ignored until
     * cancelHealthFailStreak resets the flag.
     */
    fun beginHealthFailStreak() {
        synchronized(lock) {
            if (healthFailStreakActive) {
                return
            }
            healthFailStreakActive = true
            if (hasHealthAliveMark) {
                healthFailStreakSampleIndex = healthAliveSampleIndex.coerceAtMost(samples.size)
                healthFailStreakBytes = healthAliveBytes
            } else {
                healthFailStreakSampleIndex = samples.size
                healthFailStreakBytes = currentBytesSent.get()
            }
        }
    }

    /**
     * The alive mark is kept, so a later streak can still be dated back to it.
     */
    fun cancelHealthFailStreak() {
        synchronized(lock) {
            healthFailStreakActive = false
            healthFailStreakSampleIndex = 0
            healthFailStreakBytes = 0L
        }
    }

    /**
     * The result is built under the same lock that sampleNow holds, so no sample can be added
     * while it is assembled. The confirm window ends at the byte count read at this moment.
     */
    fun stop(): Result {
        synchronized(lock) {
            timer?.cancel(false)
            timer = null
            started = false
            scheduler?.shutdownNow()
            val confirmWindow = if (healthFailStreakActive) {
                ConfirmWindow(
                    startIndex = healthFailStreakSampleIndex,
                    startBytes = healthFailStreakBytes,
                    endBytes = currentBytesSent.get()
                )
            } else {
                null
            }
            return buildResult(samples, totalSampleWindowNanos, benchmarkMBps, confirmWindow)
        }
    }

    /**
     * Stops sampling but keeps the collected samples and the scheduler. A later start() re-reads
     * the baseline, so the frozen period is never measured.
     */
    fun freeze() {
        synchronized(lock) {
            timer?.cancel(false)
            timer = null
            started = false
        }
    }

    private fun sampleNow() {
        synchronized(lock) {
            if (!started) {
                return
            }
            val nowNanos = nanoTime()
            val sentNow = currentBytesSent.get()
            // The baseline advances before any rejection check. Because of this, a discarded
            // interval's bytes never spill into the next sample.
            val dtNanos = nowNanos - lastSampleNanos
            val deltaBytes = sentNow - lastSampleBytes
            lastSampleNanos = nowNanos
            lastSampleBytes = sentNow
            if (pendingSuspendGap.getAndSet(false)) {
                return
            }
            // Gaps over 5 s are dropped, for example when the process was not running the timer.
            if (dtNanos <= 0L || dtNanos > MAX_SAMPLE_DT_NANOS) {
                return
            }
            // For example, 3,145,728 bytes over 1.5e9 ns gives 3 MB / 1.5 s = 2.0 MB/s.
            val speedMBps = deltaBytes / BYTES_PER_MB / (dtNanos / NANOS_PER_SECOND)
            // A negative delta, from the counter moving backwards, and speeds above 500 MB/s are
            // both discarded.
            if (speedMBps.isInfinite() || speedMBps.isNaN() || speedMBps < 0 || speedMBps > ABSOLUTE_SANITY_CEILING_MBPS) {
                return
            }
            samples.add(speedMBps)
            totalSampleWindowNanos += dtNanos
        }
    }

    /**
     * startIndex splits the sample list. The byte fields come from the cumulative counter, not
     * from the samples.
     */
    data class ConfirmWindow(
        val startIndex: Int,
        val startBytes: Long,
        val endBytes: Long
    )

    companion object {
        private const val SAMPLE_INTERVAL_MS = 1_000L
        private const val MAX_SAMPLE_DT_NANOS = 5_000_000_000L
        private const val BYTES_PER_MB = 1024.0 * 1024.0
        private const val NANOS_PER_SECOND = 1_000_000_000.0
        private const val HISTOGRAM_BUCKET_COUNT = 6
        private const val ABSOLUTE_SANITY_CEILING_MBPS = 500.0
        private const val QUANTILE_STEP = 5

        internal fun buildResult(
            samples: List<Double>,
            totalSampleWindowNanos: Long,
            benchmarkMBps: Double,
            confirmWindow: ConfirmWindow? = null
        ): Result {
            val all = samples.sorted()
            // The window start is clamped into the list range. Both parts keep time order before
            // each is sorted on its own.
            val splitIndex = confirmWindow?.startIndex?.coerceIn(0, samples.size) ?: 0
            val preConfirm = if (confirmWindow == null) emptyList() else samples.subList(0, splitIndex)
            val confirm = if (confirmWindow == null) emptyList() else samples.subList(splitIndex, samples.size)
            val confirmBytes = if (confirmWindow == null) {
                0L
            } else {
                (confirmWindow.endBytes - confirmWindow.startBytes).coerceAtLeast(0L)
            }
            return Result(
                sampleCount = all.size,
                sampleWindowMs = (totalSampleWindowNanos / 1_000_000.0).roundToLong(),
                speedQuantiles = quantilesString(all),
                speedHistogram = histogramString(all, benchmarkMBps),
                preConfirmSpeedQuantiles = if (confirmWindow == null) "" else quantilesString(preConfirm.sorted()),
                confirmSpeedQuantiles = if (confirmWindow == null) "" else quantilesString(confirm.sorted()),
                disconnectConfirmSampleCount = confirm.size,
                disconnectConfirmZeroCount = confirm.count { it == 0.0 },
                disconnectConfirmBytes = confirmBytes
            )
        }

        /**
         * Picks the nearest rank by rounding. With n=5, 15% gives 0.6, which becomes index 1, and
         * 50% gives index 2. Locale.US keeps the decimal point a dot.
         */
        private fun quantilesString(sorted: List<Double>): String {
            if (sorted.isEmpty()) {
                return ""
            }
            val n = sorted.size
            return (0..100 step QUANTILE_STEP).joinToString(",") { pct ->
                val idx = Math.round(pct / 100.0 * (n - 1)).toInt().coerceIn(0, sorted.lastIndex)
                String.format(Locale.US, "%.2f", sorted[idx])
            }
        }

        /**
         * Each bucket spans 20% of the benchmark, and ratios of 1.0 or more all land in b5. With a
         * benchmark of 10, a sample of 7.3 gives 0.73/0.2=3.65, which goes to b3. A non-positive
         * or non-finite benchmark leaves all six counts at zero.
         */
        private fun histogramString(sorted: List<Double>, benchmarkMBps: Double): String {
            val counts = IntArray(HISTOGRAM_BUCKET_COUNT)
            if (benchmarkMBps > 0 && !benchmarkMBps.isInfinite() && !benchmarkMBps.isNaN()) {
                for (v in sorted) {
                    val ratio = v / benchmarkMBps
                    val bucket = (ratio / 0.2).toInt().coerceIn(0, HISTOGRAM_BUCKET_COUNT - 1)
                    counts[bucket]++
                }
            }
            return counts.indices.joinToString(",") { i -> "b$i:${counts[i]}" }
        }
    }
}
