/*
 * Turns scanned QR content into QRCodeData and tries the QR port on each listed host in order, on
 * an IO coroutine. It keeps the first TCP socket that connects and reads UTF-8 lines from it until
 * the stream ends or fails. The flags isConnecting and isConnected, and the socket, are shared
 * between the caller and the coroutines. connect refuses to start while either flag is set, and
 * disconnect clears both flags. Listener callbacks are posted to the main thread, so set the
 * listener before scanning to receive them.
 */
package com.tencent.ep.scanner

import android.content.Context

import com.tencent.ep.scanner.model.QRCodeData
import com.tencent.ep.transfer.log.TransferLog

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.InetSocketAddress
import java.net.Socket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 扫码连接管理类
 *
 * 1. 解析二维码内容
 * 2. 依次尝试连接二维码中的 PC 地址
 * 3. 通过 Socket 收发消息
 */
class ScannerManager(private val context: Context) {

    companion object {
        private const val TAG = "ScannerManager"
        /**
         * This limit applies per host. With three unreachable hosts, onError can come after up to
         * 15 s.
         */
        private const val CONNECT_TIMEOUT_MS = 5000
        /**
         * If no data arrives for 10 s, readLine throws. The read loop's catch then ends it, and
         * the finally block disconnects.
         */
        private const val READ_TIMEOUT_MS = 10000
    }

    /**
     * SupervisorJob stops one failed coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** 最近一次扫码得到的连接数据 */
    var currentData: QRCodeData? = null
        private set

    interface ConnectionListener {
        fun onConnecting(host: String, port: Int)
        fun onConnected(data: QRCodeData, host: String)
        fun onMessageReceived(message: String)
        fun onDisconnected()
        fun onError(error: String)
    }

    private var connectionListener: ConnectionListener? = null
    private var isConnected = false
    private var isConnecting = false
    private var socket: Socket? = null

    /**
     * Each call creates a new Main scope, so the callback runs later, not before this returns.
     */
    private fun notifyOnMainThread(action: () -> Unit) {
        CoroutineScope(Dispatchers.Main).launch { action() }
    }

    /**
     * The loop ends in three ways: end of stream, isConnected turning false, or any exception. In
     * every case the finally block calls disconnect, which fires onDisconnected.
     */
    private fun startReading() {
        scope.launch {
            try {
                val reader = BufferedReader(
                    InputStreamReader(socket?.getInputStream(), Charsets.UTF_8)
                )

                while (isConnected && socket?.isConnected == true) {
                    // null means the peer closed the stream.
                    val line = reader.readLine() ?: break
                    TransferLog.d(TAG, "Received: $line")
                    notifyOnMainThread { connectionListener?.onMessageReceived(line) }
                }
            } catch (e: Exception) {
                TransferLog.e(TAG, "Read error: ${e.message}")
            } finally {
                disconnect()
            }
        }
    }

    /**
     * tryConnect catches every exception itself and returns false. The catch in connect therefore
     * rarely sets lastError, and onError falls back to its default text.
     */
    private fun tryConnect(host: String, port: Int): Boolean {
        return try {
            val s = Socket()
            s.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
            s.soTimeout = READ_TIMEOUT_MS
            socket = s
            true
        } catch (e: Exception) {
            TransferLog.e(TAG, "Connect failed: ${e.message}")
            false
        }
    }

    /**
     * Returns true as soon as the attempt has started, not once it has connected. The result
     * arrives later through onConnected or onError.
     */
    fun connect(data: QRCodeData): Boolean {
        if (isConnecting || isConnected) {
            TransferLog.w(TAG, "Already connecting or connected")
            return false
        }
        TransferLog.d(TAG, "Connecting to PC: ${data.deviceName}, hosts=${data.hosts}, port=${data.port}")
        // This is set before the launch, so a second call made while hosts are still being tried
        // is refused.
        isConnecting = true
        currentData = data

        scope.launch {
            var lastError: String? = null
            var connected = false

            // 依次尝试二维码中的每个地址，连上一个即停止
            for (host in data.hosts) {
                TransferLog.d(TAG, "Trying to connect to $host:${data.port}")
                notifyOnMainThread { connectionListener?.onConnecting(host, data.port) }
                try {
                    if (tryConnect(host, data.port)) {
                        connected = true
                        // isConnected must be true before startReading, because the read loop
                        // checks it.
                        isConnected = true
                        isConnecting = false
                        TransferLog.d(TAG, "Connected to $host:${data.port}")
                        notifyOnMainThread { connectionListener?.onConnected(data, host) }
                        startReading()
                        break
                    }
                } catch (e: Exception) {
                    TransferLog.w(TAG, "Failed to connect to $host:${data.port}: ${e.message}")
                    lastError = e.message
                }
            }

            // An empty hosts list also ends up here and reports the fallback error.
            if (!connected) {
                isConnecting = false
                notifyOnMainThread { connectionListener?.onError("无法连接到 PC: ${lastError ?: "未知错误"}") }
            }
        }
        return true
    }

    /**
     * Also called from the read loop's finally block. onDisconnected fires even when nothing was
     * connected.
     */
    fun disconnect() {
        TransferLog.d(TAG, "Disconnecting...")
        isConnecting = false
        isConnected = false

        try {
            socket?.close()
        } catch (e: Exception) {
            TransferLog.e(TAG, "Close socket error: ${e.message}")
        }
        socket = null

        notifyOnMainThread { connectionListener?.onDisconnected() }
    }

    fun handleScanResult(content: String): Boolean {
        TransferLog.d(TAG, "Handling scan result: ${content.take(50)}...")

        val data = QRCodeParser.parse(content)
        if (data == null) {
            TransferLog.w(TAG, "Failed to parse QR code")
            // Unlike the other callbacks, this one runs directly on the caller's thread.
            connectionListener?.onError("无法解析二维码内容")
            return false
        }

        return connect(data)
    }

    /**
     * Requires both the flag and the socket's own connected state.
     */
    fun isConnected(): Boolean = isConnected && socket?.isConnected == true

    /**
     * Returns true once the write is queued. A failed write inside the coroutine is only logged.
     * Each call wraps the stream in a new auto-flushing PrintWriter, so println sends at once.
     */
    fun sendMessage(message: String): Boolean {
        if (!isConnected || socket == null) {
            TransferLog.w(TAG, "Not connected")
            return false
        }
        return try {
            scope.launch {
                try {
                    val writer = PrintWriter(
                        OutputStreamWriter(socket?.getOutputStream(), Charsets.UTF_8),
                        true
                    )
                    writer.println(message)
                    TransferLog.d(TAG, "Sent: $message")
                } catch (e: Exception) {
                    TransferLog.e(TAG, "Send failed: ${e.message}")
                }
            }
            true
        } catch (e: Exception) {
            TransferLog.e(TAG, "Send error: ${e.message}")
            false
        }
    }

    fun setConnectionListener(listener: ConnectionListener) {
        this.connectionListener = listener
    }
}
