/*
 * Collects repeated snapshots of this process's power and scheduling state into a
 * ProcessStateStats. start() takes a baseline sample on the caller's thread, then a single daemon
 * thread samples every 5000 ms. stop() ends that thread, takes one last sample and returns the
 * stats' dimension pairs. Each reader turns an unsupported API level or any thrown error into -1
 * or null, so a snapshot can still be built when individual reads fail. The same stats object
 * receives snapshots from both the caller's thread and the scheduler thread.
 */
package com.tencent.ep.transferui.media

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.ProcessStateStats
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * [ProcessStateStats] 的轻量采样器：在[start]/[stop]之间每 [SAMPLE_INTERVAL_MS] 采样一次
 * 省电策略状态。全部系统采样包在 try/catch 里——任何系统调用抛异常都只记未知值，不影响传输。
 */
class ProcessStateProbe(context: Context) {

    /**
     * Every system service lookup goes through the application context, so the probe does not hold
     * on to the caller's context.
     */
    private val appContext = context.applicationContext
    private val stats = ProcessStateStats(SAMPLE_INTERVAL_MS)
    /**
     * Non-null only between start and stop, so it also serves as the "running" flag that makes
     * start idempotent.
     */
    private var scheduler: ScheduledExecutorService? = null

    /** 开始采样：先采一次基线，再按 [SAMPLE_INTERVAL_MS] 周期采样。幂等。 */
    fun start() {
        synchronized(this) {
            if (scheduler != null) return
            // The baseline is taken synchronously because the first scheduled run fires only after
            // a full 5000 ms delay.
            sampleNow()
            // With a fixed delay, each run starts 5000 ms after the previous one ends, so slow
            // system calls never overlap. The daemon thread does not keep the process alive.
            scheduler = Executors.newSingleThreadScheduledExecutor { r ->
                Thread(r, "process-state-probe").apply { isDaemon = true }
            }.also { executor ->
                executor.scheduleWithFixedDelay(
                    { sampleNow() },
                    SAMPLE_INTERVAL_MS,
                    SAMPLE_INTERVAL_MS,
                    TimeUnit.MILLISECONDS
                )
            }
        }
    }

    /** 停止采样，补一次最终采样后返回归因维度值。 */
    fun stop(): List<Pair<String, Any>> {
        synchronized(this) {
            // shutdownNow cancels pending runs and interrupts a running one. Clearing the field
            // lets start be called again later.
            scheduler?.shutdownNow()
            scheduler = null
        }
        // Runs even if start was never called, so stats always receives at least this one
        // snapshot.
        sampleNow()
        return stats.dimensionPairs()
    }

    private fun sampleNow() {
        // Catching Throwable here matters, because an exception escaping a scheduleWithFixedDelay
        // task would silently cancel all later runs.
        try {
            stats.add(readSnapshot())
        } catch (t: Throwable) {
            TransferLog.w(TAG, "process state sample failed: ${t.message}")
        }
    }

    private fun readSnapshot(): ProcessStateStats.Snapshot {
        // Each field that needs a newer API is gated on SDK_INT and left null below it, so a
        // missing method is never called.
        val api = Build.VERSION.SDK_INT
        val pm = appContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val am = appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return ProcessStateStats.Snapshot(
            elapsedMs = SystemClock.elapsedRealtime(),
            standbyBucket = readStandbyBucket(),
            importance = readImportance(),
            oomScoreAdj = readOomScoreAdj(),
            dataSaver = readDataSaver(),
            powerSave = safe { pm?.isPowerSaveMode },
            deviceIdle = if (api >= Build.VERSION_CODES.M) safe { pm?.isDeviceIdleMode } else null,
            lightIdle = readLightIdle(pm),
            backgroundRestricted = if (api >= Build.VERSION_CODES.P) safe { am?.isBackgroundRestricted } else null,
            ignoringBatteryOpt = if (api >= Build.VERSION_CODES.M) {
                // Asks whether this app's own package is exempt from battery optimizations.
                safe { pm?.isIgnoringBatteryOptimizations(appContext.packageName) }
            } else {
                null
            },
            charging = readCharging()
        )
    }

    /**
     * Returns -1 below API 28, when the service is unavailable, or on any error.
     */
    private fun readStandbyBucket(): Int {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val usm = appContext.getSystemService(Context.USAGE_STATS_SERVICE)
                    as? UsageStatsManager
                usm?.appStandbyBucket ?: -1
            } else {
                -1
            }
        } catch (_: Throwable) {
            -1
        }
    }

    private fun readImportance(): Int {
        return try {
            val info = ActivityManager.RunningAppProcessInfo()
            // Fills the passed object with the calling process's own state, including its
            // importance.
            ActivityManager.getMyMemoryState(info)
            info.importance
        } catch (_: Throwable) {
            -1
        }
    }

    private fun readOomScoreAdj(): Int {
        return try {
            // Reads the kernel's OOM adjustment for this process. Content that is not an integer
            // also gives -1.
            File("/proc/self/oom_score_adj").readText().trim().toIntOrNull()
                ?: -1
        } catch (_: Throwable) {
            -1
        }
    }

    private fun readDataSaver(): Int {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as? ConnectivityManager
                // Returns the ConnectivityManager restrict-background status constant, or -1 below
                // API 24.
                cm?.restrictBackgroundStatus ?: -1
            } else {
                -1
            }
        } catch (_: Throwable) {
            -1
        }
    }

    private fun readLightIdle(pm: PowerManager?): Boolean? {
        // Yields null below API 33 or when no PowerManager is available.
        if (pm == null || Build.VERSION.SDK_INT < API_TIRAMISU) return null
        return try {
            // isDeviceLightIdleMode 未在旧 SDK 中公开，通过反射调用
            PowerManager::class.java.getMethod("isDeviceLightIdleMode").invoke(pm) as? Boolean
        } catch (_: Throwable) {
            null
        }
    }

    private fun readCharging(): Boolean? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val bm = appContext.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
                bm?.isCharging
            } else {
                null
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Null means either that the value was unavailable or that the call threw; the two cases are
     * not told apart.
     */
    private inline fun <T> safe(block: () -> T): T? =
        try {
            block()
        } catch (_: Throwable) {
            null
        }

    private companion object {
        const val TAG = "ProcessStateProbe"
        /**
         * A plain number is compared against SDK_INT directly.
         */
        const val API_TIRAMISU = 33
        const val SAMPLE_INTERVAL_MS: Long = 5_000
    }
}
