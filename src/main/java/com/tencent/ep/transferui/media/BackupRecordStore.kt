/*
 * Persists per device the photo and video lists of a backup as one JSON file under the app's files
 * directory, named after the device id. save writes the whole record, load parses it back into a
 * Record, removeDeleted loads, drops given ids and saves again, and clear deletes the file. One
 * shared instance comes from getInstance and holds the application context. Read and write
 * failures in load and save are logged, not thrown.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import android.net.Uri

import com.tencent.ep.transfer.log.TransferLog

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

class BackupRecordStore private constructor(private val context: Context) {

    /**
     * Built on first use and creates the directory if it is missing; every method resolves its
     * file inside it.
     */
    private val recordDir: File by lazy {
        File(context.filesDir, "backup_records").also { if (!it.exists()) it.mkdirs() }
    }

    data class Record(
        val deviceId: String,
        val photos: List<MediaItem>,
        val videos: List<MediaItem>,
        val savedAt: Long
    ) {
        /**
         * Photos are split by whether relativePath contains "Screenshot", ignoring case, so each
         * photo falls in exactly one list; both getters refilter on every access.
         */
        val purePhotos: List<MediaItem> get() = photos.filter { !it.relativePath.contains("Screenshot", true) }
        val screenshots: List<MediaItem> get() = photos.filter { it.relativePath.contains("Screenshot", true) }
    }

    fun clear(deviceId: String) {
        val file = File(recordDir, "$deviceId.json")
        if (file.exists()) {
            file.delete()
            TransferLog.i(TAG, "清除备份记录: deviceId=$deviceId")
        }
    }

    fun load(deviceId: String): Record? {
        val file = File(recordDir, "$deviceId.json")
        // No file means no record; malformed JSON also yields null after logging.
        if (!file.exists()) return null
        return try {
            val json = JSONObject(file.readText())
            val photos = parseList(json.optJSONArray("photos"))
            val videos = parseList(json.optJSONArray("videos"))
            val savedAt = json.optLong("savedAt", 0)
            Record(deviceId, photos, videos, savedAt)
        } catch (e: Exception) {
            TransferLog.e(TAG, "读取备份记录失败: ${e.message}", e)
            null
        }
    }

    fun removeDeleted(deviceId: String, deletedIds: Set<String>) {
        // Empty device id or empty set is a no-op, as is a device with no stored record.
        if (deviceId.isEmpty() || deletedIds.isEmpty()) return
        val current = load(deviceId) ?: return
        val photos = current.photos.filter { it.id !in deletedIds }
        val videos = current.videos.filter { it.id !in deletedIds }
        // Rewriting stamps a new savedAt even when no id matched.
        save(deviceId, photos, videos)
        TransferLog.i(TAG, "更新备份记录: 移除 ${current.photos.size - photos.size} 照片 + ${current.videos.size - videos.size} 视频")
    }

    fun save(deviceId: String, photos: List<MediaItem>, videos: List<MediaItem>) {
        if (deviceId.isEmpty()) {
            TransferLog.w(TAG, "save: deviceId 为空，跳过")
            return
        }
        val file = File(recordDir, "$deviceId.json")
        val json = JSONObject().apply {
            put("deviceId", deviceId)
            put("savedAt", System.currentTimeMillis())
            put("photos", JSONArray().apply { photos.forEach { put(mediaItemToJson(it)) } })
            put("videos", JSONArray().apply { videos.forEach { put(mediaItemToJson(it)) } })
        }
        try {
            // Replaces any earlier record for this device; write errors are logged and swallowed,
            // so callers get no failure signal.
            file.writeText(json.toString())
            TransferLog.i(TAG, "保存备份记录: deviceId=$deviceId photos=${photos.size} videos=${videos.size}")
        } catch (e: Exception) {
            TransferLog.e(TAG, "保存备份记录失败: ${e.message}", e)
        }
    }

    private fun mediaItemToJson(m: MediaItem): JSONObject = JSONObject().apply {
        put("id", m.id)
        put("name", m.name)
        // Uri is stored as its string form and rebuilt with Uri.parse in parseList.
        put("uri", m.uri.toString())
        put("size", m.size)
        put("modTime", m.modTime)
        put("width", m.width)
        put("height", m.height)
        put("relativePath", m.relativePath)
        put("contentId", m.contentId)
        put("duration", m.duration)
    }

    private fun parseList(arr: JSONArray?): List<MediaItem> {
        if (arr == null) return emptyList()
        val list = ArrayList<MediaItem>(arr.length())
        for (i in 0 until arr.length()) {
            // Non-object entries are skipped; missing fields take the optString, optLong or optInt
            // defaults.
            val obj = arr.optJSONObject(i) ?: continue
            list.add(
                MediaItem(
                    id = obj.optString("id"),
                    name = obj.optString("name"),
                    uri = Uri.parse(obj.optString("uri")),
                    size = obj.optLong("size"),
                    modTime = obj.optLong("modTime"),
                    width = obj.optInt("width"),
                    height = obj.optInt("height"),
                    relativePath = obj.optString("relativePath"),
                    contentId = obj.optLong("contentId"),
                    duration = obj.optLong("duration")
                )
            )
        }
        return list
    }

    companion object {
        private const val TAG = "BackupRecordStore"

        @Volatile
        private var instance: BackupRecordStore? = null

        @JvmStatic
        fun getInstance(context: Context): BackupRecordStore {
            // Double-checked locking: the volatile read skips the lock once set, and the second
            // check inside synchronized stops two threads creating separate instances; the
            // application context is stored, not the caller's.
            return instance ?: synchronized(this) {
                instance ?: BackupRecordStore(context.applicationContext).also { instance = it }
            }
        }
    }
}
