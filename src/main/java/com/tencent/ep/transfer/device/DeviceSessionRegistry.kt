package com.tencent.ep.transfer.device

import com.tencent.ep.transfer.log.TransferLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicReference

/**
 * 多设备会话中央 Registry。
 *
 * 设计要点:
 * - 数据结构:`ConcurrentHashMap<deviceId, DeviceSession>`。
 * - 写入串行化:`update(deviceId) { ... }` 在 synchronized block 内做 read-modify-write。
 *   读路径(get/getOrCreate)仍走纯 ConcurrentHashMap,无锁。
 * - "选中"槽:独立于 sessions 维护 [getSelectedDeviceId],由 registry 持有,
 *   即便对应 session 暂时缺失也保留。
 * - 监听器:回调触发时不持 lock,避免上层在监听器里重入 registry 时引发死锁。
 * - 默认无 active 概念:[getActiveOrSelectedDeviceId] 返回最近更新过的 connected 设备或 selected,
 *   不强制单活跃。
 */
object DeviceSessionRegistry {

    private val sessions = ConcurrentHashMap<String, DeviceSession>()
    private val selected = AtomicReference<String?>(null)
    private val listeners = CopyOnWriteArraySet<Listener>()

    /** 订阅 session 变更的监听器。回调在更新源线程执行,不要做阻塞操作。 */
    interface Listener {
        fun onSessionChanged(deviceId: String, session: DeviceSession)
    }

    /** 注册监听器;幂等(去重)。 */
    fun addListener(l: Listener) {
        listeners.add(l)
    }

    /** 进程级清空。 */
    fun clear() {
        // Listeners stay registered and are not notified.
        sessions.clear()
        selected.set(null)
        TransferLog.i(TAG, "all sessions cleared")
    }

    /** 取指定 device 的 session 快照;不存在返回 null。 */
    fun get(deviceId: String): DeviceSession? {
        if (deviceId.isBlank()) return null
        return sessions[deviceId]
    }

    /**
     * 当前活跃 deviceId:
     * 1. 优先按 updatedAtMs 挑最后活跃的 CONNECTED session;
     * 2. 否则返回 selected;
     * 3. 再不行返回最后更新的任意 session;
     * 4. 全无返回 null。
     */
    fun getActiveOrSelectedDeviceId(): String? {
        val connectedNewest = sessions.values
            .filter { it.isConnected }
            .maxByOrNull { it.updatedAtMs }
        if (connectedNewest != null) return connectedNewest.deviceId
        val cur = selected.get()
        if (cur != null) return cur
        val any = sessions.values.maxByOrNull { it.updatedAtMs }
        return any?.deviceId
    }

    /**
     * 取或创建指定 device 的 session(状态默认 DISCONNECTED)。
     */
    fun getOrCreate(deviceId: String): DeviceSession {
        require(deviceId.isNotBlank()) { "deviceId must not be blank" }
        // Creating a session here notifies no listener.
        return sessions.getOrPut(deviceId) { DeviceSession(deviceId) }
    }

    /** 取 selected deviceId(可能为 null)。 */
    fun getSelectedDeviceId(): String? = selected.get()

    /** 移除指定 device 的 session。 */
    fun remove(deviceId: String): DeviceSession? {
        if (deviceId.isBlank()) return null
        // Clears the selection only when it still names this device.
        selected.compareAndSet(deviceId, null)
        val removed = sessions.remove(deviceId)
        if (removed != null) {
            TransferLog.d(TAG, "remove session deviceId=${deviceId.take(8)}")
        }
        return removed
    }

    /** 移除监听器。 */
    fun removeListener(l: Listener) {
        listeners.remove(l)
    }

    /**
     * 设置 selected deviceId。传 null 表示清除选中。
     * 不强制 selected 对应 session 已存在。
     */
    fun setSelectedDeviceId(value: String?) {
        // Blank ids become null, so a blank id is never selected.
        val normalized = if (value.isNullOrBlank()) null else value
        selected.set(normalized)
        TransferLog.d(TAG, "selectedDeviceId=${normalized?.take(8) ?: "null"}")
    }

    /** 整体快照。 */
    fun snapshot(): Map<String, DeviceSession> {
        // A copy of the map, so later registry changes don't show in it.
        return HashMap(sessions)
    }

    /**
     * 原子更新指定 device 的 session。`mutator` 接收当前快照(或新建的 DISCONNECTED 占位),
     * 返回新快照;registry 自动刷新 updatedAtMs 并通知监听器。
     *
     * 实现要点:用 `synchronized(sessions)` 串行读-改-写。
     */
    fun update(deviceId: String, mutator: (DeviceSession) -> DeviceSession): DeviceSession {
        require(deviceId.isNotBlank()) { "deviceId must not be blank" }
        val updated = synchronized(sessions) {
            // An unknown device gets a DISCONNECTED placeholder, so update also creates sessions.
            val base = sessions[deviceId] ?: DeviceSession(deviceId = deviceId)
            // The mutator runs under the lock, so it must not block; whatever it returns, deviceId
            // is reset to the key and updatedAtMs is refreshed.
            val next = mutator(base).copy(
                deviceId = deviceId,
                updatedAtMs = System.currentTimeMillis()
            )
            sessions[deviceId] = next
            next
        }
        // Listeners run outside the lock so they can re-enter the registry; notifications from
        // concurrent updates may arrive out of order.
        notifyChanged(deviceId, updated)
        return updated
    }

    private fun notifyChanged(deviceId: String, session: DeviceSession) {
        for (listener in listeners) {
            try {
                listener.onSessionChanged(deviceId, session)
            } catch (t: Throwable) {
                TransferLog.w(TAG, "listener onSessionChanged failed: ${t.message}")
            }
        }
    }

    private const val TAG = "DeviceSessionRegistry"
}
