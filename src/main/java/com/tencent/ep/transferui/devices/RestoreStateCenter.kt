/*
 * Keeps each device's restore progress in a concurrent map and tells registered listeners, on the
 * main thread, which device id changed. onProgress replaces the entry with a restoring snapshot,
 * and onComplete either removes it on success or stores a failed snapshot that keeps the last
 * counts. clear removes an entry and notifies only if one existed. DeviceStateResolver reads get
 * to decide on a restoring card.
 */
package com.tencent.ep.transferui.devices

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 设备还原状态中心：按设备 ID 记录还原进度，状态变化时在主线程通知监听者。
 */
object RestoreStateCenter {
    private val map = ConcurrentHashMap<String, Entry>()
    /**
     * Notifications are posted to the main looper, so listeners run on the main thread whatever
     * thread wrote the change, and only after the write.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()

    data class RestoreInfo(
        val isRestoring: Boolean = false,
        val isComplete: Boolean = false,
        val isFailed: Boolean = false,
        val success: Boolean = false,
        val completedFiles: Int = 0,
        val totalFiles: Int = 0,
        val progress: Int = 0,
        val message: String = ""
    )

    private data class Entry(val info: RestoreInfo)

    fun get(deviceId: String): RestoreInfo? = map[deviceId]?.info

    /**
     * Each call replaces the whole entry, so fields not passed, such as message, go back to their
     * defaults.
     */
    fun onProgress(deviceId: String, completedFiles: Int, totalFiles: Int, progress: Int) {
        map[deviceId] = Entry(
            RestoreInfo(
                isRestoring = true,
                completedFiles = completedFiles,
                totalFiles = totalFiles,
                progress = progress
            )
        )
        notifyChanged(deviceId)
    }

    /**
     * Success leaves no entry, so get then returns null. On failure the last counts are kept:
     * progress at 40/100 followed by a failure gives a failed entry still showing 40/100 with
     * isRestoring false.
     */
    fun onComplete(deviceId: String, success: Boolean, message: String = "") {
        if (success) {
            clear(deviceId)
        } else {
            val previous = map[deviceId]?.info
            map[deviceId] = Entry(
                RestoreInfo(
                    isRestoring = false,
                    isComplete = true,
                    isFailed = true,
                    success = false,
                    completedFiles = previous?.completedFiles ?: 0,
                    totalFiles = previous?.totalFiles ?: 0,
                    progress = previous?.progress ?: 0,
                    message = message
                )
            )
            notifyChanged(deviceId)
        }
    }

    fun clear(deviceId: String) {
        // Clearing an id with no entry sends no notification.
        if (map.remove(deviceId) != null) notifyChanged(deviceId)
    }

    fun addListener(listener: (String) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (String) -> Unit) {
        listeners.remove(listener)
    }

    private fun notifyChanged(deviceId: String) {
        // Listeners run in the order they were added, and one added twice is called twice. The
        // copy-on-write list lets a listener be added or removed during a pass without changing
        // the pass in progress.
        mainHandler.post {
            listeners.forEach { it.invoke(deviceId) }
        }
    }
}
