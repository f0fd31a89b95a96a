/*
 * Keeps one transfer config per target PC deviceId in a concurrent in-memory map and mirrors it to
 * private SharedPreferences. init stores the application context once and loads saved entries. put
 * and remove change the map and then rewrite the whole persisted set, while forDevice and
 * allDeviceIds only read the map. Until init has run, writes stay in memory only, because
 * saveToDisk returns early while appContext is null. Each entry is a JSON string under its own
 * cfg_ key, and a JSON array of ids under device_ids lists which keys to load.
 */
package com.tencent.ep.transfer.https

import android.content.Context
import android.content.SharedPreferences
import com.tencent.ep.transfer.log.TransferLog
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * 以 PC deviceId 为主键的传输配置表。
 *
 * 本 store 按 deviceId 分键存储，每个目标设备各自独立配置，互不覆盖。
 *
 * 持久化模型：每个 device 单独 SharedPreferences key，外加一个 `device_ids` 索引快速 restore。
 */
object PerDeviceTransferConfigStore {

    private const val TAG = "PerDeviceTransferConfig"
    private const val PREFS = "mqq_https_upload_per_device"
    private const val KEY_DEVICE_IDS = "device_ids"

    /**
     * Keyed by targetPcDeviceId; a concurrent map lets readers such as forDevice run without the
     * lock that saveToDisk takes.
     */
    private val configs = ConcurrentHashMap<String, PerDeviceTransferConfig>()

    @Volatile
    private var appContext: Context? = null

    /** 返回当前所有 config 的 deviceId 集合（副本）。 */
    fun allDeviceIds(): Set<String> = HashSet(configs.keys)

    /** 清空内存中及已持久化的所有 per-device config。 */
    fun clear() {
        configs.clear()
        appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()?.clear()?.apply()
    }

    /** 取指定 device 的传输配置；空白或未知 device 返回 null。 */
    fun forDevice(deviceId: String): PerDeviceTransferConfig? =
        if (deviceId.isBlank()) null else configs[deviceId]

    /**
     * 注册 app context。
     * 重复调用 no-op；首次调用后立即从 SharedPreferences 恢复已持久化的 config。
     */
    fun init(context: Context) {
        // Only the first context is kept; later calls return here, before any further restore.
        if (appContext != null) return
        appContext = context.applicationContext
        restoreFromDisk()
    }

    /**
     * 写入或更新某 device 的配置。同 deviceId 不同 config 覆盖。
     *
     * [config] 校验不过直接拒绝进表。
     */
    fun put(config: PerDeviceTransferConfig) {
        if (!config.isValid) {
            TransferLog.w(TAG, "put: invalid config for${config.targetPcDeviceId.take(8)}, skip")
            return
        }
        // Replaces any earlier entry for the same id, and the map already holds the new value when
        // saveToDisk reads it.
        configs[config.targetPcDeviceId] = config
        saveToDisk()
        TransferLog.i(
            TAG,
            "put: device=${config.targetPcDeviceId.take(8)} hosts=${config.hosts} port=${config.httpsPort}",
        )
    }

    /** 移除某 device 的 config。 */
    fun remove(deviceId: String) {
        if (configs.remove(deviceId) != null) {
            saveToDisk()
            TransferLog.i(TAG, "remove config device=${deviceId.take(8)}")
        }
    }

    // ---- 持久化 ------------------------------------------------------------

    private fun keyOf(deviceId: String) = "cfg_$deviceId"

    private fun restoreFromDisk() {
        val ctx = appContext ?: return
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // With no index, nothing has been saved yet, so the map is left unchanged.
        val indexJson = prefs.getString(KEY_DEVICE_IDS, null) ?: return
        try {
            val idsArr = JSONArray(indexJson)
            for (i in 0 until idsArr.length()) {
                // Blank ids are skipped.
                val id = idsArr.optString(i, "").takeIf { it.isNotBlank() } ?: continue
                // An id listed in the index but with no cfg_ entry is skipped.
                val raw = prefs.getString(keyOf(id), null) ?: continue
                val cfg = deserialize(raw)
                if (cfg != null && cfg.isValid) {
                    // The entry is keyed by the id inside its JSON, not by the index string, and
                    // entries that fail isValid are dropped.
                    configs[cfg.targetPcDeviceId] = cfg
                }
            }
            TransferLog.i(TAG, "restored ${configs.size} per-device configs")
        } catch (e: Throwable) {
            TransferLog.w(TAG, "restoreFromDisk failed: ${e.message}")
        }
    }

    /**
     * Synchronized so two writers don't interleave edits; each call rebuilds every entry and the
     * index from the current map, e.g. after removing B from {A, B} the saved index becomes ["A"].
     */
    @Synchronized
    private fun saveToDisk() {
        val ctx = appContext ?: return
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        val idsArr = JSONArray()
        for (cfg in configs.values) {
            idsArr.put(cfg.targetPcDeviceId)
            prefs.putString(keyOf(cfg.targetPcDeviceId), serialize(cfg))
        }
        prefs.putString(KEY_DEVICE_IDS, idsArr.toString())
        prefs.apply()
    }

    private fun serialize(c: PerDeviceTransferConfig): String {
        val o = JSONObject()
        o.put("targetPcDeviceId", c.targetPcDeviceId)
        o.put("hosts", JSONArray(c.hosts))
        o.put("httpsPort", c.httpsPort)
        o.put("certFingerprint", c.certFingerprint)
        o.put("checkCode", c.checkCode)
        o.put("localDeviceId", c.localDeviceId)
        o.put("localDeviceGuid", c.localDeviceGuid)
        // preferredHost is written only when non-null; deserialize turns a missing or blank value
        // back into null.
        c.preferredHost?.let { o.put("preferredHost", it) }
        return o.toString()
    }

    private fun deserialize(raw: String): PerDeviceTransferConfig? = try {
        val o = JSONObject(raw)
        val arr = o.optJSONArray("hosts") ?: JSONArray()
        // A null element makes getString throw; the catch then returns null for the whole entry.
        val hosts = (0 until arr.length()).map { arr.getString(it) }
        PerDeviceTransferConfig(
            targetPcDeviceId = o.optString("targetPcDeviceId", ""),
            hosts = hosts,
            httpsPort = o.optInt("httpsPort", 0),
            certFingerprint = o.optString("certFingerprint", ""),
            checkCode = o.optString("checkCode", ""),
            localDeviceId = o.optString("localDeviceId", ""),
            localDeviceGuid = o.optString("localDeviceGuid", ""),
            preferredHost = o.optString("preferredHost", "").ifBlank { null },
        )
    } catch (e: Throwable) {
        TransferLog.w(TAG, "deserialize failed: ${e.message}")
        null
    }
}
