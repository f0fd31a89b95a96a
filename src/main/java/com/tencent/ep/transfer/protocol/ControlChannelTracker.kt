/*
 * Remembers, per device and message id, which channel a control request came from and the reply
 * bytes sent for it, so a repeated request can be detected and answered from cache. register must
 * come first, because cacheReply ignores unknown keys. Every public method is synchronized on the
 * instance.
 */
package com.tencent.ep.transfer.protocol

/**
 * Tracks live control requests by origin channel.
 */
internal class ControlChannelTracker(
    private val maxEntries: Int = 256
) {
    /**
     * Insertion-ordered, so trim evicts the earliest registered entries once more than maxEntries
     * exist, and a rejected duplicate register does not refresh an entry's position.
     */
    private val entries = LinkedHashMap<Key, Entry>()

    @Synchronized
    fun register(deviceId: String, messageId: String, origin: ControlChannel): Boolean {
        val key = Key(deviceId, messageId)
        if (entries.containsKey(key)) {
            return false
        }

        entries[key] = Entry(origin = origin)
        trim()
        return true
    }

    @Synchronized
    fun origin(deviceId: String, messageId: String): ControlChannel? {
        return entries[Key(deviceId, messageId)]?.origin
    }

    @Synchronized
    fun cacheReply(deviceId: String, messageId: String, replyBytes: ByteArray) {
        val entry = entries[Key(deviceId, messageId)] ?: return
        // Bytes are copied on store and on read, so changes to a caller's array never alter the
        // cached reply.
        entry.replyBytes = replyBytes.copyOf()
    }

    @Synchronized
    fun cachedReply(deviceId: String, messageId: String): ByteArray? {
        return entries[Key(deviceId, messageId)]?.replyBytes?.copyOf()
    }

    @Synchronized
    fun clear() {
        entries.clear()
    }

    private fun trim() {
        while (entries.size > maxEntries) {
            val oldestKey = entries.keys.iterator()
            if (!oldestKey.hasNext()) return
            entries.remove(oldestKey.next())
        }
    }

    private data class Key(
        val deviceId: String,
        val messageId: String
    )

    private data class Entry(
        val origin: ControlChannel,
        var replyBytes: ByteArray? = null
    )
}
