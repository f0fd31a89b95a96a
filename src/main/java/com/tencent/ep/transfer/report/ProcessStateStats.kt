/*
 * Collects process-state snapshots passed to add into running totals: the first and last snapshot,
 * the sample count, the largest gap between consecutive elapsedMs values, the worst known standby
 * bucket, importance and OOM adj, and flags that stay set once any snapshot reports a condition.
 * dimensionPairs turns these into a fixed list of report keys. Both methods share one lock.
 * Booleans are reported as 1, 0 or UNKNOWN through flag.
 */
package com.tencent.ep.transfer.report

/**
 * 单次传输期间进程状态快照的运行期聚合者，输出上报维度。
 *
 * - maxGapMs ≥ expectedIntervalMs × [FROZEN_GAP_FACTOR] 判定为疑似冻结。
 *
 * 线程安全：[add] 与 [dimensionPairs] 均在 lock 内访问状态，可在任意线程调用。
 */
class ProcessStateStats(private val expectedIntervalMs: Long) {

    /**
     * Fields left at UNKNOWN or null mean the value could not be read; maxKnown skips those ints,
     * and flag reports those booleans as UNKNOWN.
     */
    data class Snapshot(
        val elapsedMs: Long,
        val standbyBucket: Int = UNKNOWN,
        val importance: Int = UNKNOWN,
        val oomScoreAdj: Int = UNKNOWN,
        val dataSaver: Int = UNKNOWN,
        val powerSave: Boolean? = null,
        val deviceIdle: Boolean? = null,
        val lightIdle: Boolean? = null,
        val backgroundRestricted: Boolean? = null,
        val ignoringBatteryOpt: Boolean? = null,
        val charging: Boolean? = null
    )

    private val lock = Any()
    private var first: Snapshot? = null
    private var last: Snapshot? = null
    private var count = 0
    /**
     * Stays 0 until a second snapshot arrives; gaps follow arrival order, so an earlier elapsedMs
     * gives a negative gap that never raises this.
     */
    private var maxGapMs = 0L

    private var worstBucket = UNKNOWN
    private var worstImportance = UNKNOWN
    private var worstOomAdj = UNKNOWN
    private var everPowerSave = false
    private var everDeviceIdle = false
    /**
     * Nullable, unlike the other flags: it stays null until some snapshot carries a non-null
     * lightIdle, so the report can emit UNKNOWN instead of 0.
     */
    private var everLightIdle: Boolean? = null
    private var everBackgroundRestricted = false
    private var everDataSaverRestricted = false

    fun add(s: Snapshot) {
        synchronized(lock) {
            if (last != null) {
                // Example: last at 1000 and s at 4500 give a gap of 3500.
                val gap = s.elapsedMs - last!!.elapsedMs
                if (gap > maxGapMs) maxGapMs = gap
            }
            if (first == null) first = s
            last = s
            count++
            worstBucket = maxKnown(worstBucket, s.standbyBucket)
            // A larger value counts as worse, and UNKNOWN samples are skipped: a worst of 10 stays
            // 10 for a sample of -1 and becomes 30 for a sample of 30.
            worstImportance = maxKnown(worstImportance, s.importance)
            worstOomAdj = maxKnown(worstOomAdj, s.oomScoreAdj)
            if (s.powerSave == true) everPowerSave = true
            if (s.deviceIdle == true) everDeviceIdle = true
            // Once true it stays true; a false sample can only turn null into false.
            s.lightIdle?.let { everLightIdle = (everLightIdle == true) || it }
            if (s.backgroundRestricted == true) everBackgroundRestricted = true
            // Only dataSaver equal to DATA_SAVER_ENABLED (3) sets this; UNKNOWN and other codes
            // leave it unchanged.
            if (s.dataSaver == DATA_SAVER_ENABLED) everDataSaverRestricted = true
        }
    }

    /** 疑似冻结：至少两个样本，且最大采样间隔 ≥ expectedIntervalMs * [FROZEN_GAP_FACTOR]。 */
    private fun suspectFrozenLocked(): Boolean =
        count >= 2 && maxGapMs >= expectedIntervalMs * FROZEN_GAP_FACTOR

    /**
     * Example frozen check: with expectedIntervalMs 1000 and two or more samples, a maxGapMs of
     * 3000 reports 1 and 2999 reports 0. Battery-optimisation and charging values come only from
     * the first snapshot.
     */
    fun dimensionPairs(): List<Pair<String, Any>> = synchronized(lock) {
        // With no snapshots the result is empty, so no ps* dimensions are added; once first is
        // set, add has also set last.
        val f = first ?: return emptyList()
        val l = last ?: f
        listOf(
            "psSamples" to count,
            "psMaxGapMs" to maxGapMs,
            "psSuspectFrozen" to flag(suspectFrozenLocked()),
            "psBucketStart" to f.standbyBucket,
            "psBucketWorst" to worstBucket,
            "psImpStart" to f.importance,
            "psImpEnd" to l.importance,
            "psImpWorst" to worstImportance,
            "psOomAdjStart" to f.oomScoreAdj,
            "psOomAdjWorst" to worstOomAdj,
            "psPowerSave" to flag(everPowerSave),
            "psDeviceIdle" to flag(everDeviceIdle),
            "psLightIdle" to flag(everLightIdle),
            "psBgRestricted" to flag(everBackgroundRestricted),
            "psDataSaver" to flag(everDataSaverRestricted),
            "psBatteryOptIgnored" to flag(f.ignoringBatteryOpt),
            "psChargingStart" to flag(f.charging)
        )
    }

    companion object {
        /** 最大采样间隔超过期望间隔的倍数即视为疑似冻结。 */
        private const val FROZEN_GAP_FACTOR = 3
        const val UNKNOWN = -1

        const val DATA_SAVER_ENABLED = 3

        /**
         * Example: maxKnown(-1, 5) = 5, maxKnown(5, -1) = 5, maxKnown(3, 5) = 5.
         */
        private fun maxKnown(a: Int, b: Int): Int = if (a == UNKNOWN) b else if (b == UNKNOWN) a else maxOf(a, b)
        private fun flag(v: Boolean?): Int = when (v) {
            true -> 1
            false -> 0
            null -> UNKNOWN
        }
    }
}
