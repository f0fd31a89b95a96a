/*
 * Keeps the latest send state per device id in a thread-safe map and tells listeners which device
 * changed. Progress calls replace the state, a failed completion keeps the last counts, and a
 * successful completion removes the entry. Every notification is posted to the main looper, so
 * listeners run on the main thread and read the new state through get.
 */
package com.tencent.ep.transferui.devices

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object SendStateCenter {
    data class SendInfo(
        val isSending: Boolean = false,
        val isComplete: Boolean = false,
        val isFailed: Boolean = false,
        val success: Boolean = false,
        val completedFiles: Int = 0,
        val totalFiles: Int = 0,
        val progress: Int = 0,
        val message: String = ""
    )

    private data class Entry(val info: SendInfo)

    private val map = ConcurrentHashMap<String, Entry>()
    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(listener: (String) -> Unit) { listeners.add(listener) }
    fun removeListener(listener: (String) -> Unit) { listeners.remove(listener) }

    fun get(deviceId: String): SendInfo? = map[deviceId]?.info

    fun onProgress(deviceId: String, completedFiles: Int, totalFiles: Int, progress: Int) {
        // Each call replaces the whole entry, so any earlier failure flags and message are
        // dropped.
        map[deviceId] = Entry(SendInfo(isSending = true,
            completedFiles = completedFiles, totalFiles = totalFiles, progress = progress))
        notifyChanged(deviceId)
    }

    fun onComplete(deviceId: String, success: Boolean, message: String = "") {
        if (success) {
            // A successful send drops the stored state
            clear(deviceId)
        } else {
            // A failure keeps the last counts: 3 of 5 files at 60 stays 3, 5, 60. With no earlier
            // entry, all three counts become zero.
            val prev = map[deviceId]?.info
            map[deviceId] = Entry(SendInfo(
                isSending = false, isComplete = true, isFailed = true,
                completedFiles = prev?.completedFiles ?: 0,
                totalFiles = prev?.totalFiles ?: 0,
                progress = prev?.progress ?: 0,
                message = message
            ))
            notifyChanged(deviceId)
        }
    }

    fun clear(deviceId: String) {
        // Listeners are notified only if an entry existed, so clearing an unknown id stays silent.
        if (map.remove(deviceId) != null) notifyChanged(deviceId)
    }

    private fun notifyChanged(deviceId: String) {
        // The callback runs later, so a listener may read a newer state than the one that
        // triggered it.
        mainHandler.post {
            listeners.forEach { it(deviceId) }
        }
    }
}
