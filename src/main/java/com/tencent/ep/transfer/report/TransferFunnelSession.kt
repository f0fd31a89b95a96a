/*
 * Keeps process-wide state for one transfer funnel: source and scene labels, scan-open and
 * pair-start times from SystemClock.elapsedRealtime, and a single in-flight pairing slot. begin
 * starts a funnel and clear ends it; both reset the times and call abortPair. Each duration reads
 * 0 while its start time is unset (0). markScene and the pair-slot methods are @Synchronized,
 * while the other members use volatile fields without a lock.
 */
package com.tencent.ep.transfer.report

import android.os.SystemClock

import kotlin.jvm.JvmStatic

/**
 * 上报需要的跨方法上下文：source（入口）与 scene。
 */
object TransferFunnelSession {

    @Volatile
    var funnelSource: String = ""
        private set

    @Volatile
    private var funnelScene: String = ""

    @Volatile
    private var scanOpenAtMs: Long = 0L

    @Volatile
    private var pairStartAtMs: Long = 0L

    private var pairInFlight: Boolean = false

    @JvmStatic
    fun begin(source: String) {
        funnelSource = source
        funnelScene = ""
        // Because begin already records the open time, a later markScanOpened keeps it.
        scanOpenAtMs = SystemClock.elapsedRealtime()
        pairStartAtMs = 0L
        abortPair()
    }

    @JvmStatic
    fun clear() {
        funnelSource = ""
        funnelScene = ""
        scanOpenAtMs = 0L
        pairStartAtMs = 0L
        abortPair()
    }

    @JvmStatic
    @Synchronized
    fun markScene(scene: String) {
        funnelScene = scene
    }

    @JvmStatic
    fun sceneOrNull(): String? = funnelScene.takeIf { it.isNotBlank() }

    @JvmStatic
    fun sourceOrEmpty(): String = funnelSource

    /** 记录扫描会话打开时间（仅在尚未记录时） */
    @JvmStatic
    fun markScanOpened() {
        // Records only when unset, which is after clear or before any begin.
        if (scanOpenAtMs <= 0L) {
            scanOpenAtMs = SystemClock.elapsedRealtime()
        }
    }

    /** 从扫描会话打开到本次调用的耗时（ms） */
    @JvmStatic
    fun connectDurationMs(): Long {
        if (scanOpenAtMs <= 0L) return 0L
        // Example: opened at 5000 and now 7300 returns 2300.
        return (SystemClock.elapsedRealtime() - scanOpenAtMs).coerceAtLeast(0L)
    }

    /** 记录一次设备配对的开始时间 */
    @JvmStatic
    fun markPairStart() {
        // Overwrites any earlier start; beginPair and tryBeginPair reset it to 0, so
        // pairDurationMs reads 0 until this runs.
        pairStartAtMs = SystemClock.elapsedRealtime()
    }

    /** 标记配对进行中并重置配对开始时间 */
    @JvmStatic
    @Synchronized
    fun beginPair() {
        // Claims the slot without checking it, unlike tryBeginPair, and keeps the scene.
        pairInFlight = true
        pairStartAtMs = 0L
    }

    /** 配对结束（成功或失败）后释放槽位 */
    @JvmStatic
    @Synchronized
    fun finishPair(): Boolean {
        // Returns false when the slot was already free, so the caller can spot a second finish.
        if (!pairInFlight) return false
        pairInFlight = false
        return true
    }

    @JvmStatic
    @Synchronized
    fun tryBeginPair(): Boolean {
        // While a pairing holds the slot, a second attempt returns false and changes nothing; on
        // success the previous scene is also cleared.
        if (pairInFlight) return false
        pairInFlight = true
        pairStartAtMs = 0L
        funnelScene = ""
        return true
    }

    @JvmStatic
    @Synchronized
    fun abortPair() {
        pairInFlight = false
        funnelScene = ""
    }

    /** 从 markPairStart 到本次调用的耗时（ms） */
    @JvmStatic
    fun pairDurationMs(): Long {
        if (pairStartAtMs <= 0L) return 0L
        return (SystemClock.elapsedRealtime() - pairStartAtMs).coerceAtLeast(0L)
    }
}
