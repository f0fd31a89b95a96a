/*
 * Wraps one WebSocket connection for a SignalingClient and tags it with the generation it was
 * created under. Every callback first asks the owner whether this instance and generation are
 * still current, so a superseded socket cannot touch shared state or reach the listener. On open
 * it resets the owner's reconnect counters, reports metrics, starts the heartbeat and sends the
 * device registration. On close it classifies the disconnect and hands off to handleDisconnect,
 * and on error it reports a failed connect only if the link never came up. Listener calls are
 * posted to the owner's handler and re-check currency when they run.
 */
package com.tencent.ep.transfer.signaling

import android.os.Build
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import java.net.URI
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import org.java_websocket.WebSocket
import org.java_websocket.client.WebSocketClient
import org.java_websocket.framing.Framedata
import org.java_websocket.handshake.ServerHandshake

/**
 * WebSocket 客户端
 */
class ConnectSocket internal constructor(
    private val generation: Long,
    val authUrl: String,
    uri: URI,
    private val owner: SignalingClient,
    private val device: DeviceInfo
) : WebSocketClient(uri) {

    override fun onOpen(handshakedata: ServerHandshake?) {
        // stale 实例：关掉自己，不允许它继续向共享 handler/listener 派发事件
        if (!owner.isCurrentSocket(this, generation)) {
            TransferLog.w(owner.LOG_TAG, "Ignoring stale WebSocket onOpen (generation=$generation)")
            // Any exception from closing the stale socket is swallowed so onOpen still returns
            // normally.
            try { close() } catch (_: Throwable) {}
            return
        }
        TransferLog.i(
            owner.LOG_TAG,
            "WebSocket connected, sending device info... (instance=${owner.instanceId}, alive=${SignalingClient.LIVE_INSTANCES.size})"
        )
        // Setting isConnected here is what later makes onError skip the connect-failure report for
        // this session.
        owner.isConnected.set(true)
        owner.isConnecting.set(false)

        // 埋点：记录本次连接耗时与重连序号（attemptSeq>0 即重连成功）
        val connectDuration = if (owner.connectStartAtMs > 0) (android.os.SystemClock.elapsedRealtime() - owner.connectStartAtMs) else 0L
        // The sequence is read before being zeroed below, so a success on the third retry reports
        // attempt=3 and also emits the reconnect success event, while a first connection (seq 0)
        // emits only connect_result.
        val attemptSeq = owner.reconnectAttemptSeq
        owner.reconnectAttempts = 0
        owner.reconnectAttemptSeq = 0
        owner.connectedAtMs = android.os.SystemClock.elapsedRealtime()
        owner.reportProto(
            "tf_proto_wss_connect_result",
            TransferEvents.dimOf(
                "result" to "success",
                "reason" to "",
                "duration_ms" to connectDuration,
                "attempt" to attemptSeq.coerceAtLeast(0)
            )
        )
        if (attemptSeq > 0) {
            owner.reportProto(
                "tf_proto_wss_reconnect_attempt",
                TransferEvents.dimOf(
                    "attempt" to attemptSeq,
                    "result" to "success"
                )
            )
        }

        // A pending reconnect alarm is cancelled so it cannot start another connect once this one
        // is open.
        owner.cancelReconnectAlarm()
        owner.startHeartbeat()

        // 每次 onOpen 优先取最新的 deviceInfo（含当前 IP），失败时回退到缓存
        val freshDevice = try {
            owner.freshLocalDeviceProvider?.invoke()
        } catch (e: Exception) {
            TransferLog.w(owner.LOG_TAG, "freshLocalDeviceProvider 失败，回退到缓存 deviceInfo: ${e.message}")
            null
        }
        val deviceToSend = freshDevice
            ?: owner.deviceInfo

        // 如果最新 IP 与上次上报的不同，补发一次 modify_config
        if (deviceToSend != null) {
            val lastIp = owner.lastReportedIpList
            // ipChanged needs an earlier report: on the first registration lastIp is null, so no
            // modify_config is queued even though the log line below may still print.
            val ipChanged = lastIp != null && lastIp != deviceToSend.ipList
            if (freshDevice != null) {
                // 缓存更新为本次 fresh 值
                if (lastIp != deviceToSend.ipList) {
                    TransferLog.i(owner.LOG_TAG, "🌐 注册包刷新本机 IP: $lastIp -> ${deviceToSend.ipList}${if (ipChanged) " (将补发 modify_config)" else ""}")
                }
                // Only a fresh value replaces the cache; a fallback send leaves deviceInfo as it
                // was.
                owner.deviceInfo = freshDevice
            }
            owner.send(SignalingMessage.deviceInfo(deviceToSend))

            // 记录本次上报的 IP 列表
            owner.lastReportedIpList = deviceToSend.ipList.toMutableList()
            // 等待注册确认，超时兜底
            owner.registerReported = false
            // The previous timeout is removed before re-arming for 30 seconds, so repeated opens
            // leave only one pending timeout.
            owner.handler.removeCallbacks(owner.registerTimeoutRunnable)
            owner.handler.postDelayed(owner.registerTimeoutRunnable, 30_000L)
            if (ipChanged) {
                // The new IP list is parked as pending, and the flush is attempted right away.
                owner.pendingSyncIpToBindings = deviceToSend.ipList.toMutableList()
                owner.tryFlushPendingIpModifyConfig()
            }
        }

        owner.handler.post {
            // The socket may be replaced between post and execution, so currency is checked again
            // on the handler.
            if (owner.isCurrentSocket(this, generation)) {
                owner.listener?.onConnected()
            }
        }
    }

    override fun onMessage(message: String?) {
        if (!owner.isCurrentSocket(this, generation)) {
            TransferLog.d(owner.LOG_TAG, "Ignoring stale WebSocket message (generation=$generation)")
            return
        }
        // Null frames are dropped, and only non-null text reaches the owner.
        message?.let { owner.handleMessage(it) }
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        if (!owner.isCurrentSocket(this, generation)) {
            TransferLog.d(owner.LOG_TAG, "Ignoring stale WebSocket close (generation=$generation)")
            return
        }
        TransferLog.i(
            owner.LOG_TAG,
            "WebSocket closed: code=$code reason=$reason remote=$remote (instance=${owner.instanceId}, alive=${SignalingClient.LIVE_INSTANCES.size})"
        )

        // 断开原因细分（network / server_close / auth_fail / manual）
        val reasonTag = when {
            // Order matters: a silent kick wins, then a locally initiated 1000 close is manual,
            // any other remote close is server_close, and the rest is network. For example, remote
            // close with code 1000 gives server_close.
            owner.kickedSilently.get() -> "auth_fail"
            code == 1000 && !remote -> "manual"
            remote -> "server_close"
            else -> "network"
        }
        owner.lastDisconnectReason = reasonTag
        // This measures connected lifetime from connectedAtMs set in onOpen, or 0 if that was
        // never set.
        val lastDuration = if (owner.connectedAtMs > 0) (android.os.SystemClock.elapsedRealtime() - owner.connectedAtMs) else 0L
        owner.reportProto(
            "tf_proto_wss_disconnect_reason",
            TransferEvents.dimOf(
                "reason" to reasonTag,
                "lastConnectedDuration" to lastDuration
            )
        )

        // handleDisconnect runs only after the reason is stored and reported.
        owner.handleDisconnect()
    }

    override fun onError(ex: Exception?) {
        if (!owner.isCurrentSocket(this, generation)) {
            TransferLog.d(owner.LOG_TAG, "Ignoring stale WebSocket error (generation=$generation)")
            return
        }
        TransferLog.e(owner.LOG_TAG, "WebSocket error: ${ex?.message} (instance=${owner.instanceId})")
        // Only isConnecting is cleared here; isConnected keeps its value, and the check below
        // depends on it.
        owner.isConnecting.set(false)

        // 埋点：仅在尚未连上时记连接失败事件
        val durationMs = if (owner.connectStartAtMs > 0) (android.os.SystemClock.elapsedRealtime() - owner.connectStartAtMs) else 0L
        // An error after a successful open is not counted as a connect failure.
        if (!owner.isConnected.get()) {
            owner.reportProto(
                "tf_proto_wss_connect_result",
                TransferEvents.dimOf(
                    "result" to "fail",
                    "reason" to "network",
                    "duration_ms" to durationMs,
                    "attempt" to owner.reconnectAttemptSeq
                )
            )
            // The reconnect failure event is emitted only for retries (seq > 0), mirroring the
            // success case in onOpen.
            if (owner.reconnectAttemptSeq > 0) {
                owner.reportProto(
                    "tf_proto_wss_reconnect_attempt",
                    TransferEvents.dimOf(
                        "attempt" to owner.reconnectAttemptSeq,
                        "result" to "fail"
                    )
                )
            }
        }

        owner.handler.post {
            if (owner.isCurrentSocket(this, generation)) {
                owner.listener?.onError("Connection error: ${ex?.message}")
            }
        }
    }

    override fun onWebsocketPong(conn: WebSocket?, frame: Framedata?) {
        // Pongs from stale sockets are ignored silently.
        if (owner.isCurrentSocket(this, generation)) {
            TransferLog.d(owner.LOG_TAG, "Received pong from server")
        }
    }

    /**
     * Android 7.0（API 24）及以上由基类开启主机名校验；低版本没有该接口，改为在 TLS 握手后、发出
     * WebSocket 握手前，用系统默认的 HostnameVerifier 校验服务器主机名，不符则连接以 onError 失败。
     */
    override fun onSetSSLParameters(sslParameters: SSLParameters?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.onSetSSLParameters(sslParameters)
        } else if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(uri.host, (socket as SSLSocket).session)) {
            throw SSLPeerUnverifiedException("Host name not verified: ${uri.host}")
        }
    }
}
