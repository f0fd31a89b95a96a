/*
 * Persists the list of bound devices as a single JSON array string under one SharedPreferences
 * key. load parses that string back into DeviceInfo objects, and save rewrites the whole array.
 * Before writing, save merges in newer device names from the stored copy. remove is built as load,
 * filter and then save, while clear simply deletes the key.
 */
package com.tencent.ep.transferui.main

import android.content.Context
import android.content.SharedPreferences
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.signaling.DeviceInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * 已绑定设备列表的本地持久化缓存。
 */
class BindedDeviceCache(context: Context) {

    /**
     * Uses the application context, so the cache does not keep a reference to the context that was
     * passed in.
     */
    private val sp: SharedPreferences = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun load(): List<DeviceInfo> {
        return try {
            // A missing key means nothing has been saved yet, or the cache was cleared, so the
            // result is an empty list.
            val raw = sp.getString(KEY_DEVICES, null) ?: return emptyList()
            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    // Array elements that are not JSON objects are skipped rather than failing the
                    // whole load.
                    val obj = arr.optJSONObject(i) ?: continue
                    add(fromJson(obj))
                }
            }.filter { it.deviceId.isNotEmpty() }
        } catch (t: Throwable) {
            // Any parse error makes a corrupt stored value read as no devices instead of throwing.
            TransferLog.w(TAG, "load failed: ${t.message}", t)
            emptyList()
        }
    }

    fun save(devices: List<DeviceInfo>) {
        try {
            // An empty input needs no name merging, so the stored list is not read and "[]" is
            // written.
            val cachedById = if (devices.isEmpty()) {
                emptyMap()
            } else {
                load().associateBy { it.deviceId }
            }
            val arr = JSONArray()
            for (d in devices) {
                val cached = cachedById[d.deviceId]
                // 若缓存中的设备名更新（时间戳更大），保留缓存中的名字，避免把新名字覆盖回旧名字。
                if (cached != null && cached.nameUpdatedAtMs > d.nameUpdatedAtMs && cached.deviceName.isNotEmpty()) {
                    TransferLog.d(
                        TAG,
                        "save: 保留缓存中的新设备名 ${d.deviceId.take(8)}... ${d.deviceName} -> ${cached.deviceName}"
                    )
                    // This mutates the caller's DeviceInfo. For example, if the stored name is "A"
                    // at 200 and the incoming name is "B" at 100, then "A" with 200 is saved and
                    // the caller's object now holds it.
                    d.deviceName = cached.deviceName
                    d.nameUpdatedAtMs = cached.nameUpdatedAtMs
                }
                arr.put(toJson(d))
            }
            // apply updates the in-memory preferences at once, so a following load sees the new
            // list even before the disk write finishes.
            sp.edit().putString(KEY_DEVICES, arr.toString()).apply()
            TransferLog.d(TAG, "save: 已缓存 ${devices.size} 个绑定设备")
        } catch (t: Throwable) {
            TransferLog.w(TAG, "save failed: ${t.message}", t)
        }
    }

    /**
     * 从本地缓存中移除指定 deviceId。
     */
    fun remove(deviceId: String) {
        if (deviceId.isEmpty()) return
        // An id that is not present leaves the list unchanged, but it is still saved again.
        val current = load().filter { it.deviceId != deviceId }
        save(current)
        TransferLog.d(TAG, "remove: 已从缓存移除 $deviceId, 剩余 ${current.size}")
    }

    /** 清空本地已绑定缓存。 */
    fun clear() {
        sp.edit().remove(KEY_DEVICES).apply()
    }

    private fun toJson(d: DeviceInfo): JSONObject {
        return JSONObject().apply {
            put("deviceId", d.deviceId)
            put("deviceName", d.deviceName)
            put("nameUpdatedAtMs", d.nameUpdatedAtMs)
            put("deviceType", d.deviceType)
            put("platform", d.platform)
            put("ipList", JSONArray(d.ipList))
            put("supportedTransports", JSONArray(d.supportedTransports))
            // A null bssid or port omits the key, and fromJson maps the missing key back to null.
            d.bssid?.let { put("bssid", it) }
            d.port?.let { put("port", it) }
        }
    }

    private fun fromJson(o: JSONObject): DeviceInfo {
        val ipArr = o.optJSONArray("ipList")
        val ipList = if (ipArr == null) {
            emptyList()
        } else {
            buildList { for (i in 0 until ipArr.length()) add(ipArr.getString(i)) }
        }
        val trArr = o.optJSONArray("supportedTransports")
        val transports = if (trArr == null) {
            listOf("webrtc")
        } else {
            buildList { for (i in 0 until trArr.length()) add(trArr.getString(i)) }
        }
        // Missing fields get defaults. A port of zero, a negative port or a non-numeric port
        // becomes null.
        return DeviceInfo(
            deviceId = o.optString("deviceId", ""),
            deviceName = o.optString("deviceName", ""),
            deviceType = o.optString("deviceType", "pc"),
            platform = o.optString("platform", "unknown"),
            ipList = ipList,
            supportedTransports = transports,
            bssid = if (o.has("bssid") && !o.isNull("bssid")) o.getString("bssid") else null,
            port = if (o.has("port")) o.optInt("port", 0).takeIf { it > 0 } else null,
            nameUpdatedAtMs = o.optLong("nameUpdatedAtMs", 0L)
        )
    }

    companion object {
        private const val TAG = "BindedDeviceCache"
        private const val SP_NAME = "transferui_binded_device_cache"
        private const val KEY_DEVICES = "binded_devices"
    }
}
