/*
 * Keeps a newest-first history of restore and send-to-phone results per PC device id, stored as
 * one JSON array file for each id. add rereads the whole file under the write lock, puts the new
 * entry first, trims the list to 200 and rewrites the file. load and readListInternal map a
 * missing or unparsable file to an empty list. A single instance, bound to the application
 * context, is handed out by getInstance. Its read-write lock lets load calls run together, while
 * add and clear run alone against each other and against load.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 还原历史持久化存储
 *
 * 以 pcDeviceId 为维度隔离，每个 PC 端设备的还原历史独立保存。
 * 格式：JSON 文件存储在 filesDir/restore_history/{pcDeviceId}.json
 *
 * 单例，线程安全（ReentrantReadWriteLock）。
 */
class RestoreHistoryStore private constructor(private val context: Context) {

    /**
     * 还原历史条目
     */
    data class RestoreHistoryEntry(
        val restoreId: String,
        val pcDeviceId: String,
        val success: Boolean,
        val photoCount: Int,
        val videoCount: Int,
        /** 时间戳（毫秒） */
        val timestamp: Long,
        val errorMessage: String = "",
        /** 操作类型 */
        val type: RestoreType = RestoreType.RESTORE,
    ) {
        /** 格式化为可读时间字符串 */
        fun formattedTime(): String {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. Output
            // follows the device's default locale and time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return sdf.format(Date(timestamp))
        }
    }

    /** 操作类型 */
    enum class RestoreType {
        /**
         * Also used for stored entries whose type is missing or unrecognized; see parseType.
         */
        RESTORE,
        SEND_TO_PHONE,
    }

    /** 存储目录 */
    private val historyDir: File by lazy {
        // The folder under the app-private filesDir is created on first access only.
        File(context.filesDir, DIR_NAME).apply { if (!exists()) mkdirs() }
    }

    /**
     * Holding the write lock makes add's read-modify-write a single step for all callers of this
     * instance.
     */
    private val lock = ReentrantReadWriteLock()

    /**
     * 加载指定 PC 端设备的还原历史
     */
    fun load(pcDeviceId: String): List<RestoreHistoryEntry> {
        // An empty id returns at once without touching disk.
        if (pcDeviceId.isEmpty()) return emptyList()
        return lock.read { readListInternal(pcDeviceId) }
    }

    /**
     * 添加一条还原历史记录
     */
    fun add(pcDeviceId: String, entry: RestoreHistoryEntry) {
        if (pcDeviceId.isEmpty()) {
            TransferLog.w(TAG, "add: pcDeviceId 为空，跳过")
            return
        }
        lock.write {
            try {
                // A missing or corrupt file reads as an empty list here, so the rewrite below
                // starts from just the new entry.
                val list = readListInternal(pcDeviceId).toMutableList()
                // Index 0 holds the newest entry.
                list.add(0, entry)
                // 限制最大条目数
                if (list.size > MAX_HISTORY_PER_DEVICE) {
                    // For example, 200 stored entries plus one new entry gives 201; subList(200,
                    // 201) is cleared, dropping the oldest.
                    list.subList(MAX_HISTORY_PER_DEVICE, list.size).clear()
                }
                writeListInternal(pcDeviceId, list)
                TransferLog.i(TAG, "add: pcDeviceId=$pcDeviceId, type=${entry.type}, success=${entry.success}, total=${list.size}")
            } catch (e: Exception) {
                TransferLog.e(TAG, "add 失败: ${e.message}", e)
            }
        }
    }

    /**
     * 清除指定 PC 端设备的还原历史
     */
    fun clear(pcDeviceId: String) {
        lock.write {
            // The file name is the id followed by ".json", matching readListInternal and
            // writeListInternal.
            val file = File(historyDir, "$pcDeviceId.json")
            if (file.exists()) {
                file.delete()
                TransferLog.i(TAG, "clear: 已清除 pcDeviceId=$pcDeviceId 的还原历史")
            }
        }
    }

    // ---- 内部方法 ----

    private fun readListInternal(pcDeviceId: String): List<RestoreHistoryEntry> {
        val file = File(historyDir, "$pcDeviceId.json")
        if (!file.exists()) return emptyList()
        return try {
            // The file is parsed as a whole, so one malformed element fails the read and yields an
            // empty list.
            val json = JSONArray(file.readText())
            (0 until json.length()).map { i ->
                val obj = json.getJSONObject(i)
                // pcDeviceId comes from the argument and is not stored in JSON. Missing fields
                // default to "", false or 0.
                RestoreHistoryEntry(
                    restoreId = obj.optString("restoreId"),
                    pcDeviceId = pcDeviceId,
                    success = obj.optBoolean("success"),
                    photoCount = obj.optInt("photoCount"),
                    videoCount = obj.optInt("videoCount"),
                    timestamp = obj.optLong("timestamp"),
                    errorMessage = obj.optString("errorMessage", ""),
                    type = parseType(obj.optString("type", "")),
                )
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "读取还原历史失败: ${e.message}", e)
            emptyList()
        }
    }

    @Throws(IOException::class, JSONException::class)
    private fun writeListInternal(pcDeviceId: String, list: List<RestoreHistoryEntry>) {
        val array = JSONArray()
        for (entry in list) {
            val obj = JSONObject().apply {
                put("restoreId", entry.restoreId)
                put("success", entry.success)
                put("photoCount", entry.photoCount)
                put("videoCount", entry.videoCount)
                put("timestamp", entry.timestamp)
                put("errorMessage", entry.errorMessage)
                put("type", entry.type.name)
            }
            array.put(obj)
        }
        val file = File(historyDir, "$pcDeviceId.json")
        // The whole file is overwritten each time.
        file.writeText(array.toString())
    }

    private fun parseType(raw: String): RestoreType = try {
        // "SEND_TO_PHONE" maps back to its constant, while "" or an unknown name such as "FOO"
        // falls back to RESTORE.
        if (raw.isEmpty()) RestoreType.RESTORE else RestoreType.valueOf(raw)
    } catch (_: Exception) {
        RestoreType.RESTORE
    }

    companion object {
        private const val TAG = "RestoreHistoryStore"

        private const val DIR_NAME = "restore_history"

        /** 每个设备最多保留 200 条 */
        private const val MAX_HISTORY_PER_DEVICE = 200

        /**
         * Volatile makes an instance published by one thread visible to the unlocked first check
         * in others.
         */
        @Volatile
        private var instance: RestoreHistoryStore? = null

        fun getInstance(context: Context): RestoreHistoryStore {
            return instance ?: synchronized(this) {
                // The second check inside the lock means two racing first calls create only one
                // instance.
                instance ?: RestoreHistoryStore(context.applicationContext).also { instance = it }
            }
        }
    }
}
