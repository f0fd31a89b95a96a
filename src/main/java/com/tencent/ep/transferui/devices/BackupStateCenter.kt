/*
 * Holds the latest in-process backup session state for each PC device and tells subscribers when
 * it changes. Every writer (onProgress, onInterrupted, onComplete, clear) replaces or removes the
 * device's map entry, then posts the deviceId to all listeners on the main thread, where they pull
 * the current state with get. attachContext must run before a successful onComplete for the
 * success timestamp to be persisted.
 */
package com.tencent.ep.transferui.devices

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.ep.transfer.log.TransferLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 进程内的**短期**备份事件通道（会话级进度 + UI 反馈通道）
 *
 * 业务分工：
 *  - [DeviceCardStateStore]（本地持久化）：负责"上次备份成功"时间戳/数量
 *  - 本 Center（会话级 map + 轻量 app context）：
 *      * 保存会话内 `DeviceBackupProgressInfo`（onProgress/onComplete/onInterrupted），变更后在主线程通知 listener
 *      * **桥接**到 [DeviceCardStateStore]：`onComplete(success=true)` 时调 [DeviceCardStateStore.markSuccess] 持久化"上次备份成功"时间戳
 *
 * 上层用法：
 *  - 卡片/UI 通过 `addListener { deviceId -> ... }` 收变更回调，再 `BackupStateCenter.get(deviceId)` 读 LIVE 进度
 *  - 通道断开时调 `onChannelDisconnected(deviceId)`
 */
object BackupStateCenter {

    private const val TAG = "BackupStateCenter"

    /** 上层 UI 订阅者：收到 deviceId 即触发订阅方 refresh */
    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()
    private val map = ConcurrentHashMap<String, Entry>()
    /**
     * Listeners always run on the main thread whatever thread reported the change; because the
     * post is asynchronous, a listener may read a newer state than the one that triggered it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * App context：用于 `onComplete(success=true)` 时调
     * [DeviceCardStateStore.markSuccess]；缺失时跳过持久化，不影响 in-memory map。
     */
    @Volatile
    private var appContext: Context? = null

    /** 注入 app context 并初始化 [DeviceCardStateStore]；幂等 */
    fun attachContext(context: Context) {
        // Once a context is set, later calls are ignored, even if they pass a different context.
        if (appContext == null) {
            appContext = context.applicationContext
            DeviceCardStateStore.init(context)
        }
    }

    /**
     * 任意进度变更都会在主线程 **notify**（UI 订阅方再 `get(deviceId)` 读 LIVE 进度）。
     */
    private fun notifyChanged(deviceId: String) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener that adds or removes
        // listeners during dispatch does not disturb this loop.
        mainHandler.post { listeners.forEach { it(deviceId) } }
    }

    /** 读指定设备当前会话级进度；null 表示无会话记录 */
    fun get(deviceId: String): DeviceBackupProgressInfo? = map[deviceId]?.info

    /** 添加 UI 监听 */
    fun addListener(listener: (String) -> Unit) {
        listeners.add(listener)
    }

    /** 移除 UI 监听 */
    fun removeListener(listener: (String) -> Unit) {
        // Must receive the same function instance that was passed to addListener; a new lambda
        // with the same body does not match it.
        listeners.remove(listener)
    }

    /**
     * 清除指定设备的会话进度：调后 `get(deviceId)` 返回 null，**持久化数字不动**；
     * 有记录被移除时才通知。
     */
    fun clear(deviceId: String) {
        if (map.remove(deviceId) != null) notifyChanged(deviceId)
    }

    /**
     * 业务侧调用：deviceId PC 端下线 / https 通道 disconnected →
     * 进行中的会话转为中断或失败态；持久化卡片状态不动。
     */
    fun onChannelDisconnected(deviceId: String) {
        val e = map[deviceId] ?: return
        val info = e.info ?: return
        if (!info.isBackingUp) {
            // 已是结束/中断静态状态：不动，让状态保留给下次进度页读
            TransferLog.d(TAG, "onChannelDisconnected: 保留失败/中断态 deviceId=${deviceId.take(8)}")
            return
        }
        TransferLog.i(TAG, "onChannelDisconnected: 进行中断线 deviceId=${deviceId.take(8)} done=${info.completedFiles}/${info.totalFiles}")
        // Example: a disconnect at 5/20 files records an interrupted entry with progress 25, while
        // one at 0/20 records a failed, complete entry with isPartialFailure false.
        if (info.completedFiles > 0) {
            onInterrupted(deviceId, info.completedFiles, info.totalFiles, "连接断开")
        } else {
            // 0 已传文件：直接记为失败，不作 interrupted
            onComplete(deviceId, false, "连接断开", false, info.completedFiles, info.totalFiles)
        }
    }

    /**
     * 一次完整备份结束（notify listener 通知 UI 放置结尾态）：
     *  - success=true：移除会话 entry，调 [DeviceCardStateStore.markSuccess] 写"上次备份成功"时间戳/数量
     *  - success=false：写入完成且失败的会话 entry
     */
    fun onComplete(
        deviceId: String,
        success: Boolean,
        message: String = "",
        isPartialFailure: Boolean = false,
        completedFiles: Int? = null,
        totalFiles: Int? = null,
        backedUpCount: Int? = null,
    ) {
        val ctx = appContext
        if (success) {
            // After a success, get returns null, and the UI relies on the persisted store. Without
            // attachContext the persistence step is skipped, but listeners are still notified.
            map.remove(deviceId)
            ctx?.let { DeviceCardStateStore.markSuccess(it, deviceId, System.currentTimeMillis(), backedUpCount) }
            notifyChanged(deviceId)
            return
        }
        // success=false：传入值优先，缺失时沿用当前会话 entry 的值，再缺失则为 0
        val existing = map[deviceId]?.info
        // Example: an existing entry at 7/10 with progress 70, updated with both counts null,
        // stays at 7/10 and 70. Progress is never recomputed, so passing new counts can leave it
        // out of line with them.
        val completed = completedFiles ?: existing?.completedFiles ?: 0
        val total = totalFiles ?: existing?.totalFiles ?: 0
        val progress = existing?.progress ?: 0
        val failedInfo = DeviceBackupProgressInfo(
            completedFiles = completed, totalFiles = total, progress = progress,
            isComplete = true, isFailed = true, isPartialFailure = isPartialFailure, message = message
        )
        map[deviceId] = Entry(failedInfo)
        notifyChanged(deviceId)
    }

    /** 标记备份中断：按已完成/总数算百分比（限制在 0..100） */
    fun onInterrupted(deviceId: String, completedFiles: Int, totalFiles: Int, message: String = "PAUSED") {
        // Example: 3 of 8 gives 37.5, truncated to 37; a total of 0 gives 0 instead of dividing by
        // zero, and the clamp bounds counts above the total or below zero.
        val progress = if (totalFiles > 0) (completedFiles.toDouble() / totalFiles * 100).toInt().coerceIn(0, 100) else 0
        val info = DeviceBackupProgressInfo(
            completedFiles = completedFiles, totalFiles = totalFiles,
            progress = progress, isInterrupted = true, message = message
        )
        map[deviceId] = Entry(info)
        notifyChanged(deviceId)
    }

    /** 标记备份中（更新进度） */
    fun onProgress(deviceId: String, completedFiles: Int, totalFiles: Int, progress: Int) {
        // Progress is stored exactly as passed, not clamped or derived from the counts. Replacing
        // the entry clears any earlier failed or interrupted flags.
        val info = DeviceBackupProgressInfo(
            isBackingUp = true, completedFiles = completedFiles,
            totalFiles = totalFiles, progress = progress
        )
        map[deviceId] = Entry(info)
        notifyChanged(deviceId)
    }

    /** 每设备最近一次会话进度 */
    private data class Entry(val info: DeviceBackupProgressInfo)
}
