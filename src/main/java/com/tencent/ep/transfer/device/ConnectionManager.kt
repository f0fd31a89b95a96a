/*
 * Tracks each device's connection state in DeviceSessionRegistry around the connect, disconnect
 * and liveness callbacks passed in. connect marks a session CONNECTING, runs the connector, and
 * records FAILED with the message if it throws. It never writes CONNECTED itself, so a successful
 * link has to be reported through markConnected. heal reconnects only when isConnected reports the
 * device as down. healAll runs heal over a snapshot of registry ids in one coroutine, with a fixed
 * gap between devices. The inflight set is the only state shared between calls.
 */
package com.tencent.ep.transfer.device

import com.tencent.ep.transfer.log.TransferLog
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * **连接管理器**——设备连接生命周期的统一收口。
 *
 * connect/disconnect/heal 都经过它，并统一更新 `DeviceSession.connectionState`。
 *
 * ## 关键 API
 * - [connect]：调用 [connector]，状态切到 CONNECTING，失败时切到 FAILED；
 * - [disconnect]：关闭连接，状态切到 DISCONNECTING → DISCONNECTED；
 * - [heal]：若设备已连接则标记为 CONNECTED，否则重新 connect；
 * - [markConnected] / [markFailed] 用于回写状态。
 *
 * ## 线程安全
 * - 状态写入走 `DeviceSessionRegistry.update`（单设备粒度）；
 * - 同一设备的并发 connect 由 `inflight` 集合去重；
 * - `healAll()` 内部逐台间隔 [HEAL_STAGGER_MS] 执行，避免同时大量重连。
 *
 * @property scope 用于 healAll 分批执行的协程作用域。
 * @property connector 真正执行连接的回调。
 * @property disconnector 真正执行断开的回调。
 * @property isConnected 判断某设备是否已连接。
 */
class ConnectionManager(
    private val scope: CoroutineScope,
    private val connector: (deviceId: String) -> Unit,
    private val disconnector: (deviceId: String) -> Unit,
    private val isConnected: (deviceId: String) -> Boolean,
) {
    /**
     * Backed by ConcurrentHashMap, so add is atomic and returns false when the id is already
     * present. connect relies on that to reject a second concurrent attempt.
     */
    private val inflight: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    /**
     * 发起连接；同一设备已有进行中的连接时直接返回。
     */
    fun connect(deviceId: String) {
        if (deviceId.isBlank()) return
        if (!inflight.add(deviceId)) {
            // take(8) shortens the id in logs; ids shorter than eight characters are logged whole.
            TransferLog.d(TAG, "connect:${deviceId.take(8)} already inflight")
            return
        }
        // lastError is cleared so a message from an earlier failure isn't shown while the new
        // attempt runs.
        DeviceSessionRegistry.update(deviceId) {
            it.copy(connectionState = DeviceSession.ConnectionState.CONNECTING, lastError = null)
        }
        try {
            connector(deviceId)
        } catch (throwable: Throwable) {
            TransferLog.w(TAG, "connect ${deviceId.take(8)} failed: ${throwable.message}")
            DeviceSessionRegistry.update(deviceId) {
                it.copy(
                    connectionState = DeviceSession.ConnectionState.FAILED,
                    lastError = throwable.message,
                )
            }
        } finally {
            // Removing the id in finally matters: a throwing connector would otherwise leave it
            // stuck, and every later connect for that id would return early.
            inflight.remove(deviceId)
        }
    }

    /** 发起断连；状态展示上会先 DISCONNECTING 后 DISCONNECTED。 */
    fun disconnect(deviceId: String) {
        if (deviceId.isBlank()) return
        DeviceSessionRegistry.update(deviceId) {
            it.copy(connectionState = DeviceSession.ConnectionState.DISCONNECTING)
        }
        try {
            disconnector(deviceId)
        } finally {
            // This write sits in finally, so the state ends DISCONNECTED even when disconnector
            // throws; that exception still reaches the caller.
            DeviceSessionRegistry.update(deviceId) {
                it.copy(connectionState = DeviceSession.ConnectionState.DISCONNECTED)
            }
        }
    }

    /**
     * 若 [isConnected] 判定设备仍连接则只标记为 CONNECTED；否则重新 connect。
     */
    fun heal(deviceId: String) {
        if (deviceId.isBlank()) return
        if (isConnected(deviceId)) {
            markConnected(deviceId)
            return
        }
        TransferLog.i(TAG, "heal ${deviceId.take(8)}")
        // connect does its own inflight check, so healing a device whose connect is already
        // running only adds this log line.
        connect(deviceId)
    }

    /**
     * 对所有当前已知设备做 heal，每台之间间隔 [HEAL_STAGGER_MS]；单台失败只记日志。
     */
    fun healAll() {
        // The ids are copied before launching, so devices registered afterwards are not healed in
        // this pass.
        val ids = DeviceSessionRegistry.snapshot().keys.toList()
        if (ids.isEmpty()) return
        scope.launch(Dispatchers.Default) {
            for ((i, id) in ids.withIndex()) {
                // heal runs in line, so each start waits for the previous heal plus 800 ms. For
                // example, three fast heals start at about 0, 800 and 1600 ms.
                if (i > 0) delay(HEAL_STAGGER_MS)
                // connect already catches connector errors, so failures here come from isConnected
                // or the registry update; catching them keeps the loop going to the next device.
                runCatching { heal(id) }
                    .onFailure { e ->
                        TransferLog.w(TAG, "healAll ${id.take(8)} failed: ${e.message}")
                    }
            }
        }
    }

    /** 将设备会话标记为 CONNECTED，并清空错误信息。 */
    fun markConnected(deviceId: String) {
        if (deviceId.isBlank()) return
        DeviceSessionRegistry.update(deviceId) {
            it.copy(connectionState = DeviceSession.ConnectionState.CONNECTED, lastError = null)
        }
    }

    /** 将设备会话标记为 FAILED 并记录错误。 */
    fun markFailed(deviceId: String, error: String?) {
        if (deviceId.isBlank()) return
        DeviceSessionRegistry.update(deviceId) {
            it.copy(connectionState = DeviceSession.ConnectionState.FAILED, lastError = error)
        }
    }

    /** 写入本设备当前选取的传输方式及 HTTP 是否就绪。 */
    fun setSelectedTransport(deviceId: String, transport: String?, httpReady: Boolean) {
        // Only the transport fields change; connectionState and lastError are left untouched.
        if (deviceId.isBlank()) return
        DeviceSessionRegistry.update(deviceId) {
            it.copy(selectedTransport = transport, httpReady = httpReady)
        }
    }

    companion object {
        private const val TAG = "ConnectionManager"
        private const val HEAL_STAGGER_MS = 800L
    }
}
