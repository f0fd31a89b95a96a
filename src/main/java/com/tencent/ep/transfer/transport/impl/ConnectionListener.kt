package com.tencent.ep.transfer.transport.impl

/**
 * Connection listener
 *
 */
interface ConnectionListener {

    /**
     * When a message is received
     *
     * @param data The bytes of the received message
     */
    fun onMessage(data: ByteArray)

    /**
     * When the connection has an error
     *
     * @param error The error message
     */
    fun onError(error: String)

    /**
     * When the connection closes
     */
    fun onDisconnect()
}
