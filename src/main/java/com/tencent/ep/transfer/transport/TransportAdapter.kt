/*
 * Contract for a transport: connect by address and port, send to one connection or broadcast to
 * all, query connection state, disconnect, and take a nullable ConnectionListener.
 */
package com.tencent.ep.transfer.transport

import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.transport.impl.ConnectionListener

interface TransportAdapter {

    val transportType: TransportType

    suspend fun connect(address: String, port: Int): TransferResult<Boolean>

    suspend fun broadcast(data: ByteArray): TransferResult<Unit>

    suspend fun sendMessage(connectionId: String, data: ByteArray): TransferResult<Unit>

    fun setListener(listener: ConnectionListener?)

    fun hasActiveConnection(): Boolean

    fun isConnected(connectionId: String): Boolean

    suspend fun disconnect(connectionId: String)

    suspend fun disconnectAll()
}
