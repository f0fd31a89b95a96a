/*
 * A lock-guarded map from string keys to values, whose read methods return copied snapshots and
 * whose conditional remove deletes an entry only when the stored value is the very instance the
 * caller passes.
 */
package com.tencent.ep.transfer.transport

class ConditionalValueRegistry<T : Any> {
    private val lock = Any()
    private val values = HashMap<String, T>()

    fun get(key: String): T? = synchronized(lock) { values[key] }

    fun getCurrentValues(): Collection<T> = synchronized(lock) { values.values.toList() }

    fun replace(key: String, value: T): T? = synchronized(lock) {
        values.put(key, value)
    }

    fun remove(key: String): T? = synchronized(lock) {
        values.remove(key)
    }

    fun remove(key: String, value: T): Boolean = synchronized(lock) {
        // The check uses reference identity rather than equals, so if another call has replaced
        // the value meanwhile, the newer value stays and this returns false.
        if (values[key] !== value) {
            return@synchronized false
        }
        values.remove(key)
        true
    }

    fun clear() {
        synchronized(lock) { values.clear() }
    }

    fun getSize(): Int = synchronized(lock) { values.size }

    fun isEmpty(): Boolean = synchronized(lock) { values.isEmpty() }

    fun getKeys(): Set<String> = synchronized(lock) { values.keys.toSet() }

    fun snapshotEntries(): List<Pair<String, T>> = synchronized(lock) {
        values.entries.map { it.key to it.value }
    }
}
