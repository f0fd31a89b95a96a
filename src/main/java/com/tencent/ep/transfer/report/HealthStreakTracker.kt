/*
 * Tracks consecutive health failures using timestamps the caller passes in, and returns plain
 * result objects instead of calling out. Timestamps use 0 to mean unset, so a nowMs of 0 cannot be
 * told apart from no timestamp.
 */
package com.tencent.ep.transfer.report

/**
 * health 心跳**连续失败/恢复链**纯逻辑。
 *
 * 连续失败达到 [maxFailCount]（默认 3）次即视为断链；据返回的 [FailureResult] / [SuccessResult] /
 * [OpenStreak] 驱动上报。
 */
class HealthStreakTracker(
    private val maxFailCount: Int = DEFAULT_MAX_FAIL_COUNT
) {
    private var failCount = 0
    /** 本轮首次失败时刻（0=无进行中的失败段）；达阈值、恢复成功或 reset 后清零。 */
    private var failStreakStartMs = 0L
    /** 最近一次成功时刻（0=尚未成功过）。 */
    private var lastSuccessMs = 0L

    /** 当前连续失败次数（0=healthy）。 */
    fun currentFailCount(): Int = failCount

    /**
     * 记一次 health 失败。失败数达到 [maxFailCount] 后 reachedThreshold 为 true，
     * disconnectConfirmMs 为最近一次成功（无则本轮首次失败）到现在的时长，并结束本轮失败段计时。
     */
    fun onHealthFailure(nowMs: Long): FailureResult {
        failCount++
        if (failCount == 1) failStreakStartMs = nowMs
        // Every failure at or past the threshold returns reachedThreshold=true, not just the first
        // one; with a threshold of 3, failures 3, 4 and 5 all do.
        if (failCount >= maxFailCount) {
            val ref = if (lastSuccessMs > 0L) lastSuccessMs else failStreakStartMs
            // With a last success at 1000 and failures at 2000, 3000 and 4000, the result is 3000;
            // with no prior success it is 4000-2000=2000. Past the threshold with no success, the
            // start is already cleared, so the result is 0.
            val disconnectConfirmMs = if (ref > 0L) (nowMs - ref).coerceAtLeast(0L) else 0L
            failStreakStartMs = 0L
            return FailureResult(disconnectConfirmMs, true)
        }
        return FailureResult(0L, false)
    }

    /**
     * 记一次 health 成功并清零失败计数。此前有失败时 recovered=true；jitterMs 为本轮首次失败到现在的时长，
     * 失败段计时已结束时为 0。
     */
    fun onHealthSuccess(nowMs: Long): SuccessResult {
        // After a failure that reached the threshold the start is already 0, so the recovery that
        // follows reports jitterMs 0 even though recovered is true.
        val jitterMs = if (failCount > 0 && failStreakStartMs > 0L) {
            (nowMs - failStreakStartMs).coerceAtLeast(0L)
        } else {
            0L
        }
        val recovered = failCount > 0
        failCount = 0
        failStreakStartMs = 0L
        lastSuccessMs = nowMs
        return SuccessResult(recovered = recovered, jitterMs = jitterMs)
    }

    /**
     * teardown 时取出未达阈值、仍在进行中的失败段，并结束其计时。
     * [connectionLost] 为 true 时不上报。返回 null=不上报，否则返回事件体。
     */
    fun takeOpenStreak(nowMs: Long, connectionLost: Boolean): OpenStreak? {
        if (connectionLost) return null
        val start = failStreakStartMs
        val fails = failCount
        // A streak that already reached the threshold is left out here, because its start was
        // cleared at that point.
        if (fails > 0 && fails < maxFailCount && start > 0L) {
            val elapsedMs = (nowMs - start).coerceAtLeast(0L)
            failStreakStartMs = 0L
            return OpenStreak(failCount = failCount, elapsedMs = elapsedMs)
        }
        return null
    }

    data class OpenStreak(val failCount: Int, val elapsedMs: Long)

    /** 清空全部状态。 */
    fun reset() {
        failCount = 0
        failStreakStartMs = 0L
        lastSuccessMs = 0L
    }

    /** [reachedThreshold]: 失败数已达阈值时为 true（口径见 [onHealthFailure]）。 */
    data class FailureResult(val disconnectConfirmMs: Long, val reachedThreshold: Boolean)

    data class SuccessResult(val recovered: Boolean, val jitterMs: Long)

    companion object {
        const val DEFAULT_MAX_FAIL_COUNT = 3
    }
}
