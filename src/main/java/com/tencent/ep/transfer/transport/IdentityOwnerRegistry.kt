/*
 * Keeps one owner per key, and isCurrent and clear compare by reference, so only the instance last
 * passed to replace counts as current or can clear the entry.
 */
package com.tencent.ep.transfer.transport

class IdentityOwnerRegistry<T : Any> {
    private val lock = Any()
    private val owners = HashMap<String, T>()

    fun replace(key: String, owner: T): T? = synchronized(lock) {
        owners.put(key, owner)
    }

    fun isCurrent(key: String, owner: T): Boolean = synchronized(lock) {
        owners[key] === owner
    }

    fun clear(key: String, owner: T): Boolean = synchronized(lock) {
        if (owners[key] !== owner) return@synchronized false
        owners.remove(key)
        true
    }
}
