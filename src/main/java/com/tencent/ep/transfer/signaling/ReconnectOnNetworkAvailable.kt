/*
 * Runs when the network becomes available and restarts the signaling connection only if the client
 * is the active owner, is neither connected nor connecting, and has device info. It resets
 * reconnect bookkeeping, then either connects directly or hands a connect callback to the token
 * refresher. That callback posts to the client's handler and repeats the ownership, state and
 * deviceInfo checks, because the refresh may finish after another connection has started.
 */
package com.tencent.ep.transfer.signaling

import com.tencent.ep.transfer.log.TransferLog

/**
 * 网络恢复时触发重连：设置了 token 刷新器时先刷新 shortToken，再重新连接。
 */
internal class ReconnectOnNetworkAvailable(private val client: SignalingClient) : Runnable {

    override fun run() {
        if (!client.isActiveOwner()) return

        if (!client.isConnected.get() && !client.isConnecting.get()) {
            val info = client.deviceInfo
            if (info == null) {
                TransferLog.d("SignalingClient", "Network available but deviceInfo is null, skip reconnect")
                return
            }
            TransferLog.i(client.LOG_TAG, "🌐 Network recovered, reset reconnectAttempts and reconnect immediately")
            // The retry count restarts from zero, and the sequence grows so that, for example, a
            // sequence of 2 makes this attempt report attempt=3 in onOpen or onError.
            client.reconnectAttempts = 0
            // 递增 attempt 编号供埋点使用
            client.reconnectAttemptSeq++
            client.waitingForNetwork.set(false)
            // A pending reconnect alarm is cancelled so it does not start a second connect
            // alongside this one.
            client.cancelReconnectAlarm()
            client.lastConnectReason = "network-onAvailable"

            // 有刷新器时先刷新 shortToken 再重连
            val doConnect: () -> Unit = {
                client.handler.post {
                    if (!client.isActiveOwner()) return@post
                    // 已连接 / 连接中时直接跳过
                    if (!client.isConnected.get() && !client.isConnecting.get()) {
                        // deviceInfo is read again instead of using the captured info, since it
                        // may change while the token refreshes.
                        val latestInfo = client.deviceInfo
                        if (latestInfo == null) {
                            TransferLog.d("SignalingClient", "Token refresh done but deviceInfo is null, skip reconnect")
                            return@post
                        }
                        client.lastConnectReason = "network-onAvailable(after-token-refresh)"
                        client.connect(latestInfo)
                    } else {
                        TransferLog.d("SignalingClient", "Token refresh done but already connected/connecting, skip reconnect")
                    }
                }
            }
            val refresher = client.reconnectTokenRefresher
            if (refresher != null) {
                TransferLog.i(client.LOG_TAG, "🌐 Network recovered, refresh shortToken before reconnect")
                try {
                    // The reconnect happens only when the refresher invokes doConnect. If the
                    // refresher throws, doConnect runs immediately with the same posted checks.
                    refresher(doConnect)
                } catch (e: Exception) {
                    TransferLog.w(client.LOG_TAG, "refresh token before reconnect failed, fallback to direct reconnect: ${e.message}")
                    doConnect()
                }
            } else {
                // Without a refresher, the connect runs at once on the current thread with the
                // info captured above, without posting.
                client.connect(info)
            }
        } else {
            TransferLog.d("SignalingClient", "Network available but already connected/connecting, skip")
        }
    }
}
