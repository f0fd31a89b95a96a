package com.tencent.ep.transfer.transport.impl.webrtc

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.transport.ConditionalValueRegistry
import com.tencent.ep.transfer.transport.TransportAdapter
import com.tencent.ep.transfer.transport.TransportType
import com.tencent.ep.transfer.transport.impl.ConnectionListener

/**
 * WebRTC transport adapter
 * Manages multiple WebRTC connections and implements TransportAdapter interface
 */
class WebRTCTransport : TransportAdapter {

    companion object {
        private const val TAG = "WebRTCTransport"
    }

    // Connection management (deviceId -> WebRTCConnection)
    private val connections = ConditionalValueRegistry<WebRTCConnection>()

    // ==================== Connection Management ====================

    /**
     * Add an established WebRTC connection
     * 
     * If a connection already exists for this device, the old one will be closed
     * 
     * @param deviceId Device identifier
     * @param connection Established WebRTC connection
     */
    fun addConnection(deviceId: String, connection: WebRTCConnection) {
        TransferLog.i(TAG, "Adding connection: $deviceId")
        val oldConnection = connections.replace(deviceId, connection)
        if (oldConnection != null && oldConnection !== connection) {
            TransferLog.w(TAG, "Replacing existing connection for $deviceId, closing old one")
            oldConnection.close()
        }
    }

    /**
     * Remove a connection reference without closing it.
     */
    fun removeConnection(deviceId: String) {
        TransferLog.i(TAG, "Removing connection: $deviceId")
        connections.remove(deviceId)
    }

    /**
     * Remove only if the registry still points to [connection].
     */
    fun removeConnectionIfCurrent(deviceId: String, connection: WebRTCConnection): Boolean {
        return connections.remove(deviceId, connection)
    }

    // ==================== TransportAdapter Implementation ====================

    override suspend fun connect(address: String, port: Int): TransferResult<Boolean> {
        // For WebRTCTransport, connection is already established through TransferManager.connectDevice()
        // This method is for interface compliance
        val connection = connections.get(address)
        return if (connection != null && connection.isRunning()) {
            TransferLog.i(TAG, "Connection available: $address")
            TransferResult.success(true)
        } else {
            TransferLog.w(TAG, "Connection not available: $address")
            TransferResult.failure(
                Exception("Connection not available: $address. Use TransferManager.connectDevice() first.")
            )
        }
    }

    /**
     * Broadcast message to all connected devices
     * Continues sending even if some devices fail
     * 
     * @param data Message data
     * @return Success if every device received the message, otherwise failure with the last error
     */
    override suspend fun broadcast(data: ByteArray): TransferResult<Unit> {
        if (connections.isEmpty()) {
            return TransferResult.failure(Exception("No active connections"))
        }

        var lastError: Throwable? = null

        connections.snapshotEntries().forEach { (deviceId, connection) ->
            val sendResult = connection.send(data)
            if (sendResult is TransferResult.Failure) {
                val error = sendResult.exception
                TransferLog.e(TAG, "Send to $deviceId failed: ${error.message}")
                lastError = error
            }
        }

        return if (lastError != null) {
            TransferResult.failure(lastError!!)
        } else {
            TransferResult.success(Unit)
        }
    }

    /**
     * Send message to specific device
     * @param connectionId Target device ID
     * @param data Message data
     */
    override suspend fun sendMessage(connectionId: String, data: ByteArray): TransferResult<Unit> {
        val connection = connections.get(connectionId)
        return if (connection != null) {
            connection.send(data)
        } else {
            TransferResult.failure(Exception("Device $connectionId not connected"))
        }
    }

    /**
     * Clear all connections
     * This will remove all connection references
     */
    fun clearConnections() {
        TransferLog.i(TAG, "Clearing all connections")
        connections.clear()
    }

    /**
     * Disconnect a specific connection
     * @param connectionId Connection ID
     */
    override suspend fun disconnect(connectionId: String) {
        TransferLog.i(TAG, "Disconnecting: $connectionId")
        connections.remove(connectionId)
    }

    /**
     * Disconnect all connections
     */
    override suspend fun disconnectAll() {
        TransferLog.i(TAG, "Disconnecting all connections")
        connections.clear()
    }

    /**
     * Check if there are any active connections
     */
    override fun hasActiveConnection(): Boolean {
        return connections.getCurrentValues().any { it.isRunning() }
    }

    /**
     * Check if a specific device is connected
     * @param connectionId Connection ID
     */
    override fun isConnected(connectionId: String): Boolean {
        val connection = connections.get(connectionId)
        return connection?.isRunning() == true
    }

    /**
     * Get number of registered connections
     */
    fun getConnectionCount(): Int {
        return connections.getSize()
    }

    /**
     * Get all connected device IDs
     */
    fun getConnectedDevices(): Set<String> {
        return connections.getKeys()
    }

    /**
     * Get transport type
     */
    override val transportType: TransportType
        get() {
        return TransportType.WEBRTC
    }

    /**
     * Set listener (not used by this transport)
     */
    override fun setListener(listener: ConnectionListener?) {
    }

    /**
     * Get a specific connection
     * @param deviceId Device ID
     * @return WebRTCConnection or null if not found
     */
    fun getConnection(deviceId: String): WebRTCConnection? {
        return connections.get(deviceId)
    }
}
