/*
 * Polls the PC's HTTPS health endpoint through HttpsUploadManager.checkHealth on one scheduled
 * thread. It probes every 10 s while the PC is healthy and every 2 s once a failure streak begins.
 * Each probe result is passed to HealthStreakTracker under the monitor lock. A success returns the
 * monitor to the normal interval, and a failure reschedules at the fast interval. When the tracker
 * reports that its threshold is reached, the loss is handled once and the monitor stops. start and
 * stop flip the active flag that every scheduled step rechecks, so a callback arriving after stop
 * does nothing.
 */
package com.tencent.ep.transferui.media

import android.os.SystemClock

import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.HealthStreakTracker

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * HTTPS 健康监听器
 * 定时检测 PC 端 HTTPS 服务是否存活
 * 连续 MAX_FAIL_COUNT 次失败 → 判定 PC 掉线 → 回调 onConnectionLost
 */
internal class HttpsHealthMonitor(
    private val https: HttpsUploadManager,
    private val pcDeviceId: String,
    private val onConnectionLost: () -> Unit,
    private val onLog: ((String) -> Unit)? = null,
    private val onHealthSuccess: ((HealthStreakTracker.SuccessResult) -> Unit)? = null,
    private val onHealthFailStreakStart: (() -> Unit)? = null,
    private val onHealthJitter: ((Long) -> Unit)? = null,
    private val onDisconnectConfirmed: ((Long) -> Unit)? = null,
) {

    companion object {
        private const val TAG = "HttpsHealthMonitor"
        private const val NORMAL_INTERVAL_MS = 10_000L
        private const val FAST_INTERVAL_MS = 2_000L
        /**
         * Passed to the tracker as its failure threshold and used in the log text.
         */
        private const val MAX_FAIL_COUNT = 3
    }

    /**
     * active gates every scheduling step. probing keeps at most one checkHealth call outstanding.
     * lostHandled lets handleLost act once per start and is also passed to takeOpenStreak.
     */
    private val active = AtomicBoolean(false)
    private val probing = AtomicBoolean(false)
    private val lostHandled = AtomicBoolean(false)

    private val scheduler = Executors.newSingleThreadScheduledExecutor(
        HealthMonitorThreadFactory
    )
    private val tracker = HealthStreakTracker(MAX_FAIL_COUNT)
    /**
     * Holds the most recently scheduled check so that the next scheduleAfter or stop can cancel
     * it; it is volatile because it is written from more than one thread.
     */
    @Volatile
    private var pending: ScheduledFuture<*>? = null

    val isActive: Boolean get() = active.get()

    /**
     * This is terminal: a later start would set active, but scheduling on the shut-down executor
     * throws.
     */
    fun shutdown() {
        stop()
        scheduler.shutdownNow()
    }

    @Synchronized
    fun start() {
        // A second start while running does nothing, so the streak and loss flag are reset only on
        // a real off-to-on change.
        if (!active.compareAndSet(false, true)) return
        lostHandled.set(false)
        tracker.reset()
        TransferLog.i(
            TAG,
            "start health monitor (normal=${NORMAL_INTERVAL_MS}ms / fast=${FAST_INTERVAL_MS}ms / maxFail=$MAX_FAIL_COUNT)"
        )
        onLog?.invoke("HTTPS 健康监控已启动（正常 ${NORMAL_INTERVAL_MS / 1000}s / 告警 ${FAST_INTERVAL_MS / 1000}s / 阈值 $MAX_FAIL_COUNT）")
        scheduleAfter(NORMAL_INTERVAL_MS)
    }

    @Synchronized
    fun stop() {
        if (!active.compareAndSet(true, false)) return
        // cancel(false) lets a check that is already running finish; its callback then sees active
        // false and returns.
        pending?.cancel(false)
        pending = null
        tracker.reset()
        TransferLog.i(TAG, "stop health monitor")
    }

    @Synchronized
    fun takeOpenStreak(): HealthStreakTracker.OpenStreak? {
        return tracker.takeOpenStreak(now(), lostHandled.get())
    }

    private fun scheduleAfter(delayMs: Long) {
        if (!active.get()) return
        pending?.cancel(false)
        pending = scheduler.schedule({ performCheck() }, delayMs, TimeUnit.MILLISECONDS)
    }

    private fun performCheck() {
        if (!active.get()) return
        // A probe still in flight when the timer fires is not duplicated; the check is retried
        // after the fast interval instead.
        if (!probing.compareAndSet(false, true)) {
            scheduleAfter(FAST_INTERVAL_MS)
            return
        }
        https.checkHealth(
            pcDeviceId = pcDeviceId,
            host = null,
            purpose = "backup_heartbeat",
            reportContext = null,
        ) { result ->
            try {
                // The lock serialises tracker updates with start, stop and takeOpenStreak, and the
                // active check drops any result that arrives after stop.
                synchronized(this@HttpsHealthMonitor) {
                    if (!active.get()) return@checkHealth
                    if (result.success) {
                        onProbeSuccess()
                    } else {
                        onProbeFailure(result.error)
                    }
                }
            } finally {
                // Cleared even on the early return above, so a later check can probe again.
                probing.set(false)
            }
        }
    }

    private fun onProbeSuccess() {
        val result = tracker.onHealthSuccess(now())
        if (result.recovered) {
            notifySafely("onHealthJitter") { onHealthJitter?.invoke(result.jitterMs) }
            TransferLog.i(TAG, "health recovered (jitter ${result.jitterMs}ms), back to normal interval")
            onLog?.invoke("HTTPS /health 恢复正常（此前失败判定为抖动，持续 ${result.jitterMs}ms）")
        }
        notifySafely("onHealthSuccess") { onHealthSuccess?.invoke(result) }
        scheduleAfter(NORMAL_INTERVAL_MS)
    }

    private fun onProbeFailure(error: String?) {
        val failResult = tracker.onHealthFailure(now())
        val failCount = tracker.currentFailCount()
        TransferLog.w(TAG, "health fail $failCount/$MAX_FAIL_COUNT: $error")
        onLog?.invoke("HTTPS /health 失败 $failCount/$MAX_FAIL_COUNT: ${error ?: "unknown"}")
        // Fires only on the first failure of a streak: failure counts of 1, 2 and 3 give a single
        // call.
        if (failCount == 1) notifySafely("onHealthFailStreakStart") { onHealthFailStreakStart?.invoke() }

        // Example: if the tracker reaches its threshold on the third failure, the two fast
        // reschedules place it about 4 s plus probe time after the first failure.
        if (failResult.reachedThreshold) {
            notifySafely("onDisconnectConfirmed") { onDisconnectConfirmed?.invoke(failResult.disconnectConfirmMs) }
            handleLost()
        } else {
            scheduleAfter(FAST_INTERVAL_MS)
        }
    }

    private fun handleLost() {
        if (!lostHandled.compareAndSet(false, true)) return
        TransferLog.w(TAG, "consecutive $MAX_FAIL_COUNT health failures → connection lost")
        onLog?.invoke("HTTPS 连续 $MAX_FAIL_COUNT 次健康检查失败，判定 PC 已断开")
        // stop is re-entered while the probe callback holds the monitor lock, which works because
        // JVM monitors are reentrant. It runs before onConnectionLost, so the listener already
        // sees isActive false.
        stop()
        try {
            onConnectionLost()
        } catch (e: Exception) {
            TransferLog.e(TAG, "onConnectionLost threw: ${e.message}", e)
        }
    }

    /**
     * Listener exceptions are logged and swallowed, so a faulty callback cannot stop the
     * rescheduling that follows it.
     */
    private fun notifySafely(action: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            TransferLog.w(TAG, "$action callback threw: ${e.message}")
        }
    }

    /**
     * elapsedRealtime is monotonic and counts deep sleep, so streak durations survive wall-clock
     * changes.
     */
    private fun now(): Long = SystemClock.elapsedRealtime()
}
