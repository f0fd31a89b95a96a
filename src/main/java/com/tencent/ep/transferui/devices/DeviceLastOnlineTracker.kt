/*
 * Keeps each device's last-online time in a process-wide ConcurrentHashMap, with
 * DeviceCardStateStore's online_ key as the stored layer. attachContext must run first: until it
 * sets appContext, every call stays in memory only. markOnline overwrites both layers with the
 * current time. markOffline only fills gaps and prefers the stored value.
 */
package com.tencent.ep.transferui.devices

import android.content.Context

import java.util.concurrent.ConcurrentHashMap

/**
 * 进程内 + SP 双层记录设备"上次在线时间"。
 *
 * - 上线：调 [markOnline]，记录当前时间戳并落 SP；
 * - 离线：调 [markOffline]，进程内没有记录时以 SP 值（没有则当前时间）补上，SP 没有值时落 SP；
 * - [get]：先看进程内 ConcurrentHashMap，再回退 SP；都没有时返回 null
 */
object DeviceLastOnlineTracker {

    private val lastOnlineAtMs = ConcurrentHashMap<String, Long>()
    @Volatile private var appContext: Context? = null

    /** 记下 applicationContext 并初始化 DeviceCardStateStore。 */
    fun attachContext(context: Context) {
        if (appContext != null) return
        appContext = context.applicationContext
        DeviceCardStateStore.init(context)
    }

    fun markOnline(deviceId: String) {
        val now = System.currentTimeMillis()
        lastOnlineAtMs[deviceId] = now
        // Overwrites both layers, unlike markOffline.
        appContext?.let { DeviceCardStateStore.touchLastOnline(it, deviceId, now) }
    }

    fun markOffline(deviceId: String) {
        val now = System.currentTimeMillis()
        val stored = appContext?.let { DeviceCardStateStore.getLastOnlineAtMs(it, deviceId) } ?: 0L
        // putIfAbsent keeps any existing in-memory value. With nothing in memory and 5000 stored,
        // 5000 is put; if neither layer has a value, the current time is put.
        lastOnlineAtMs.putIfAbsent(deviceId, if (stored > 0L) stored else now)
        val effective = lastOnlineAtMs[deviceId] ?: now
        appContext?.let {
            // Persists only when storage has no positive value, so an earlier stored time is never
            // replaced here.
            if (DeviceCardStateStore.getLastOnlineAtMs(it, deviceId) <= 0L) {
                DeviceCardStateStore.touchLastOnline(it, deviceId, effective)
            }
        }
    }

    /**
     * 查询"上次在线时间戳"。null 表示没有记录。
     * 优先读进程内缓存，未命中再读 SP。
     */
    fun get(deviceId: String): Long? {
        lastOnlineAtMs[deviceId]?.let { return it }
        val ctx = appContext ?: return null
        val sp = DeviceCardStateStore.getLastOnlineAtMs(ctx, deviceId)
        return sp.takeIf { it > 0L }
    }

    fun clear(deviceId: String) {
        // Drops only the in-memory entry; the stored value remains, so get can still return it.
        lastOnlineAtMs.remove(deviceId)
    }
}
