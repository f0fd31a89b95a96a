/*
 * Keeps a per-PC history of backup, restore, migration and delete runs as one JSON array file per
 * pcDeviceId under the app's files directory, newest entry first and capped at 200 entries. A
 * single process-wide instance comes from getInstance, and one ReentrantReadWriteLock guards all
 * file access: load reads under the read lock, while add and clear take the write lock. Before
 * taking the write lock, add and clear release any read locks the calling thread holds, then
 * restore them afterwards. recordDelete builds a DELETE entry and goes through add, and
 * isVideoPath is a standalone path classifier.
 */
package com.tencent.ep.transferui.media

import android.content.Context
import com.tencent.ep.transfer.log.TransferLog
import java.io.File
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * 备份历史记录存储。
 *
 * 以 JSON 文件形式本地持久化每次备份/恢复/迁移的记录。
 *
 * 存储路径：context.filesDir/backup_history/{pcDeviceId}.json
 * 每个 pcDeviceId 维护独立的记录文件，最多保留 MAX_HISTORY_PER_DEVICE 条。
 *
 * 数据格式（JSON 数组）：
 * ```json
 * [
 *   {
 *     "backupId": "1714200000000",
 *     "trigger": "MANUAL",
 *     "result": "SUCCESS",
 *     "success": true,
 *     "photoCount": 15,
 *     "videoCount": 3,
 *     "totalSize": 268435456,
 *     "timestamp": 1714200000000,
 *     "errorMessage": ""
 *   }
 * ]
 * ```
 */
class BackupHistoryStore private constructor(private val context: Context) {

    /** 备份触发方式 */
    enum class BackupTrigger {
        /** 手动触发备份 */
        MANUAL,
        /** 自动备份 */
        AUTO,
        /** 迁移备份 */
        MIGRATION,
        /** 恢复操作 */
        RESTORE,
        /** 移动到最近删除 */
        DELETE
    }

    /**
     * 单条备份结果分类（三态）。
     */
    enum class BackupResult {
        /** 全部成功 */
        SUCCESS,
        /** 全部失败 */
        FAILED,
        /** 部分成功（有成功也有失败，或用户终止传输） */
        PARTIAL
    }

    /**
     * 备份历史记录（不可变数据类）。
     *
     * @property backupId      备份任务 ID
     * @property trigger       触发方式 [BackupTrigger]
     * @property result        结果分类 [BackupResult]
     * @property photoCount     成功传输的图片数量
     * @property videoCount     成功传输的视频数量
     * @property totalSize      成功传输的总大小（字节）
     * @property timestamp      备份结束时间戳（毫秒）
     * @property errorMessage  备份过程出现的错误描述
     * @property pcDeviceId     所属 PC 的设备 ID
     */
    data class BackupHistoryEntry(
        val backupId: String,
        val pcDeviceId: String,
        val trigger: BackupTrigger,
        val result: BackupResult,
        val photoCount: Int,
        val videoCount: Int,
        val totalSize: Long,
        val timestamp: Long,
        val errorMessage: String = ""
    ) {
        /** 是否成功（非失败即成功，部分成功也算成功） */
        val success: Boolean
            get() = result != BackupResult.FAILED

        /** 人类可读的内容描述，如 "15 张照片、3 个视频" */
        fun contentDescription(): String = when {
            // The branch order matters: a negative count is treated like zero, so photoCount=-1
            // with videoCount=2 skips the first three branches and yields "2 个视频".
            photoCount <= 0 && videoCount <= 0 -> "无新增照片和视频"
            photoCount > 0 && videoCount > 0 -> "$photoCount 张照片、$videoCount 个视频"
            photoCount > 0 -> "$photoCount 张照片"
            else -> "$videoCount 个视频"
        }
    }

    companion object {
        private const val TAG = "BackupHistoryStore"
        private const val DIR_NAME = "backup_history"
        /**
         * add inserts at index 0 and then trims, so when a file already holds 200 entries, the
         * next add drops the last (oldest) one.
         */
        private const val MAX_HISTORY_PER_DEVICE = 200

        // 视频扩展名白名单（小写）
        private val VIDEO_EXTS = setOf(
            "mp4", "mov", "mkv", "avi", "3gp", "webm", "m4v", "mpeg", "mpg", "wmv"
        )

        /**
         * 判断文件路径是否为视频文件。
         *
         * 判断依据：路径段匹配 /videos/、/media/videos/ 则为视频；
         * 匹配 /photos/、/media/photos/ 则不是视频；
         * 否则看文件扩展名是否在视频扩展名白名单中。
         *
         * @param path 文件路径或 URI 字符串
         * @return 若判定为视频文件则返回 true
         */
        fun isVideoPath(path: String): Boolean {
            // Backslashes become slashes and the text is lowercased with Locale.US, so
            // "D:\Media\Videos\A.MP4" turns into "d:/media/videos/a.mp4" before matching.
            val normalized = path.replace('\\', '/').lowercase(Locale.US)
            // && binds tighter than ||, so the extension test applies only when neither photo
            // folder appears. "/dcim/clip.mp4" is a video, "/x/photos/clip.mp4" is not, and a name
            // with no dot yields "" and is not a video.
            return normalized.contains("/media/videos/")
                || normalized.contains("/videos/")
                || normalized.contains("/media/photos/").not() && normalized.contains("/photos/").not() && normalized.substringAfterLast('.', "") in VIDEO_EXTS
        }

        @Volatile
        private var INSTANCE: BackupHistoryStore? = null

        /**
         * 获取单例实例。
         *
         * @param context Android Context，内部会转换为 Application Context
         * @return BackupHistoryStore 单例
         */
        fun getInstance(context: Context): BackupHistoryStore {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside synchronized stops two racing threads from each
                // creating an instance. Only the first caller's context is kept, as its
                // application context.
                INSTANCE ?: BackupHistoryStore(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /** 历史记录文件所在目录 */
    private val historyDir by lazy {
        // The directory is created on first use by any read or write, not at construction.
        File(context.filesDir, DIR_NAME).also { if (!it.exists()) it.mkdirs() }
    }

    /** 读写锁，保证多线程安全 */
    private val lock = java.util.concurrent.locks.ReentrantReadWriteLock()

    /**
     * 读取指定 PC 的历史记录列表（不加锁，内部使用）。
     */
    private fun readListInternal(pcDeviceId: String): List<BackupHistoryEntry> {
        // The file name is pcDeviceId plus ".json". A device that has no file yet reads as an
        // empty list.
        val file = File(historyDir, "$pcDeviceId.json")
        if (!file.exists()) return emptyList()
        return try {
            val json = file.readText()
            val array = JSONArray(json)
            val list = mutableListOf<BackupHistoryEntry>()
            for (i in 0 until array.length()) {
                // getJSONObject throws when an element is not an object, so one bad element sends
                // the whole read to the catch.
                val obj = array.getJSONObject(i)

                // 兼容旧数据：尝试读取 result 字段，不存在则从 success+errorMessage 推断
                val result = when (obj.optString("result")) {
                    "SUCCESS" -> BackupResult.SUCCESS
                    "FAILED" -> BackupResult.FAILED
                    "PARTIAL" -> BackupResult.PARTIAL
                    else -> {
                        // 旧数据兼容：错误信息为 USER_END_TRANSFER 视为用户终止传输，展示为"部分成功"
                        if (obj.optString("errorMessage") == "USER_END_TRANSFER") BackupResult.PARTIAL
                        else if (!obj.optBoolean("success")) BackupResult.FAILED
                        else BackupResult.SUCCESS
                    }
                }

                // Missing counts, sizes and timestamps default to 0 through optInt/optLong, and an
                // unknown or missing trigger becomes MANUAL.
                list.add(BackupHistoryEntry(
                    backupId = obj.optString("backupId"),
                    pcDeviceId = pcDeviceId,
                    trigger = when (obj.optString("trigger")) {
                        "MANUAL" -> BackupTrigger.MANUAL
                        "AUTO" -> BackupTrigger.AUTO
                        "RESTORE" -> BackupTrigger.RESTORE
                        "MIGRATION" -> BackupTrigger.MIGRATION
                        "DELETE" -> BackupTrigger.DELETE
                        else -> BackupTrigger.MANUAL
                    },
                    result = result,
                    photoCount = obj.optInt("photoCount"),
                    videoCount = obj.optInt("videoCount"),
                    totalSize = obj.optLong("totalSize"),
                    timestamp = obj.optLong("timestamp"),
                    errorMessage = obj.optString("errorMessage", "")
                ))
            }
            list
        } catch (e: Exception) {
            // Any read or parse failure returns an empty list, so the next add rewrites the file
            // holding only the new entry.
            TransferLog.e(TAG, "读取历史记录失败: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 将历史记录列表写入文件（不加锁，内部使用）。
     */
    private fun writeListInternal(pcDeviceId: String, list: List<BackupHistoryEntry>) {
        val array = JSONArray()
        for (entry in list) {
            val obj = JSONObject()
            obj.put("backupId", entry.backupId)
            obj.put("trigger", entry.trigger.name)
            obj.put("result", entry.result.name)
            // success is derived from result. readListInternal only consults it when result is
            // absent.
            obj.put("success", entry.success)
            obj.put("photoCount", entry.photoCount)
            obj.put("videoCount", entry.videoCount)
            obj.put("totalSize", entry.totalSize)
            obj.put("timestamp", entry.timestamp)
            obj.put("errorMessage", entry.errorMessage)
            array.put(obj)
        }
        // writeText replaces the whole file on every call; nothing is appended.
        File(historyDir, "$pcDeviceId.json").writeText(array.toString())
    }

    /**
     * 添加一条历史记录到指定 PC 的历史中。
     *
     * 在写锁保护下执行读-改-写（RMW）操作，保证多线程安全。
     * 若当前持有写锁则直接执行 RMW 逻辑；
     * 否则脱读锁 → 加写锁 → 执行 → 回读锁 → 脱写锁。
     * 超出 MAX_HISTORY_PER_DEVICE 时自动裁剪最旧的记录。
     *
     * @param pcDeviceId PC 设备 ID
     * @param entry      新增的历史记录条目
     */
    fun add(pcDeviceId: String, entry: BackupHistoryEntry) {
        // An empty id would name the file ".json", so the entry is logged and dropped.
        if (pcDeviceId.isEmpty()) {
            TransferLog.w(TAG, "add: pcDeviceId 为空，跳过")
            return
        }

        val readLock = lock.readLock()

        // 检测当前线程是否已持有写锁（可重入）。
        // ReentrantReadWriteLock 不支持将已持有的读锁升级为写锁（会死锁），
        // 因此未持有写锁时需先释放全部读锁；已持有写锁时直接执行 RMW 逻辑。
        val alreadyHasWriteLock = lock.writeHoldCount > 0
        // When this thread already holds the write lock, it can write again reentrantly, so no
        // read locks are touched. Otherwise every read hold must be released first, because a read
        // lock cannot be upgraded to the write lock.
        val originalReadCount = if (alreadyHasWriteLock) 0 else lock.readHoldCount

        // 完全释放当前线程持有的所有读锁（若未持有写锁）
        repeat(originalReadCount) { readLock.unlock() }

        val writeLock = lock.writeLock()
        // The lock is taken before try, so the finally block unlocks only a lock that was actually
        // acquired.
        writeLock.lock()
        try {
            val list = readListInternal(pcDeviceId).toMutableList()
            list.add(0, entry) // 最新记录在前
            if (list.size > MAX_HISTORY_PER_DEVICE) {
                // Clearing the subList removes indices from 200 up in place. For example, a size
                // of 201 after the insert loses only index 200.
                list.subList(MAX_HISTORY_PER_DEVICE, list.size).clear()
            }
            writeListInternal(pcDeviceId, list)
            TransferLog.i(TAG, "add: pcDeviceId=$pcDeviceId, trigger=${entry.trigger}, result=${entry.result}, total=${list.size}")
        } catch (e: Exception) {
            // Failures are logged and swallowed; callers get no signal that the entry was not
            // saved.
            TransferLog.e(TAG, "add 失败: ${e.message}", e)
        } finally {
            // 恢复线程原来的读锁持有数（若未持有写锁）
            repeat(originalReadCount) { readLock.lock() }
            writeLock.unlock()
        }
    }

    /**
     * 清空指定 PC 的所有历史记录。
     *
     * @param pcDeviceId PC 设备 ID
     */
    fun clear(pcDeviceId: String) {
        val readLock = lock.readLock()
        // 若当前线程已持有写锁（可重入），直接以写锁执行删除；
        // 否则先释放当前线程持有的全部读锁，再获取写锁。
        val alreadyHasWriteLock = lock.writeHoldCount > 0
        // Same release-then-restore scheme as add, but clear has no catch, so a failure inside the
        // try still reaches the caller after the locks are restored.
        val toRestore = if (alreadyHasWriteLock) 0 else lock.readHoldCount
        repeat(toRestore) { readLock.unlock() }

        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            val file = File(historyDir, "$pcDeviceId.json")
            if (file.exists()) {
                file.delete()
                TransferLog.i(TAG, "clear: 已清除 pcDeviceId=$pcDeviceId 的历史记录")
            }
        } finally {
            repeat(toRestore) { readLock.lock() }
            writeLock.unlock()
        }
    }

    /**
     * 获取指定 PC 的所有历史记录（读锁）。
     *
     * @param pcDeviceId PC 设备 ID
     * @return 历史记录列表，按时间倒序（最新在前）
     */
    fun load(pcDeviceId: String): List<BackupHistoryEntry> {
        if (pcDeviceId.isEmpty()) return emptyList()
        val readLock = lock.readLock()
        // Several threads may load at once, and each call parses the file afresh into a new list.
        readLock.lock()
        try {
            return readListInternal(pcDeviceId)
        } finally {
            readLock.unlock()
        }
    }

    /**
     * 记录一次"移动到最近删除"操作。
     *
     * 写入一条 DELETE 触发类型的历史记录。
     *
     * @param pcDeviceId 目标 PC 设备 ID
     * @param photoCount 实际成功移动到最近删除的图片数量
     * @param videoCount 实际成功移动到最近删除的视频数量
     */
    fun recordDelete(pcDeviceId: String, photoCount: Int, videoCount: Int) {
        if (pcDeviceId.isEmpty()) {
            TransferLog.w(TAG, "recordDelete: pcDeviceId 为空，跳过")
            return
        }
        // 仅在实际有成功删除时才记录，避免写入无意义的空记录
        if (photoCount <= 0 && videoCount <= 0) {
            TransferLog.i(TAG, "recordDelete: 无成功删除，跳过")
            return
        }
        // System.currentTimeMillis is called twice, so backupId and timestamp can differ by a
        // millisecond. coerceAtLeast matters when one count is negative and the other positive,
        // e.g. (3, -1) stores videoCount 0.
        add(pcDeviceId, BackupHistoryEntry(
            backupId = "del_${System.currentTimeMillis()}",
            pcDeviceId = pcDeviceId,
            trigger = BackupTrigger.DELETE,
            result = BackupResult.SUCCESS,
            photoCount = photoCount.coerceAtLeast(0),
            videoCount = videoCount.coerceAtLeast(0),
            totalSize = 0L,
            timestamp = System.currentTimeMillis()
        ))
    }
}
