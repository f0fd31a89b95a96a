/*
 * Allows at most one in-flight connection attempt per device id and tags each attempt with a token
 * from a shared counter, so that only the attempt still registered can finish it.
 */
package com.tencent.ep.transfer.transport

import java.util.concurrent.atomic.AtomicLong

class ConnectionAttemptRegistry {
    private val nextToken = AtomicLong(0)
    private val lock = Any()
    private val activeTokens = HashMap<String, Long>()

    fun begin(deviceId: String): Long? {
        // The counter advances even when begin then returns null for a busy device, so tokens can
        // skip numbers but are never reused.
        val token = nextToken.incrementAndGet()
        return synchronized(lock) {
            if (activeTokens.containsKey(deviceId)) return null
            activeTokens[deviceId] = token
            token
        }
    }

    fun finish(deviceId: String, token: Long): Boolean = synchronized(lock) {
        // After invalidate or a later begin, an older token no longer matches, so this returns
        // false and leaves the newer attempt in place.
        if (activeTokens[deviceId] != token) return false
        activeTokens.remove(deviceId)
        true
    }

    fun invalidate(deviceId: String): Boolean = synchronized(lock) {
        activeTokens.remove(deviceId) != null
    }

    fun isConnecting(deviceId: String): Boolean = synchronized(lock) {
        activeTokens.containsKey(deviceId)
    }

    fun isCurrent(deviceId: String, token: Long): Boolean = synchronized(lock) {
        activeTokens[deviceId] == token
    }

    fun clear() {
        synchronized(lock) { activeTokens.clear() }
    }

    fun getSize(): Int = synchronized(lock) { activeTokens.size }
}
