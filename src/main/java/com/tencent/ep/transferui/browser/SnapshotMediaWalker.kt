/*
 * Collects image and video files from a snapshot directory tree. walk runs a breadth-first
 * traversal from the root "" and calls the supplied listDir for each directory. It hands each
 * listing to parse, which turns one level into media items and child paths that walk then queues.
 * The extension sets decide what counts as media, and the depth and directory-count caps bound the
 * work.
 */
package com.tencent.ep.transferui.browser

import com.tencent.ep.transfer.https.MtimeProtocol
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.util.KopiaPathMapper
import java.util.ArrayDeque
import org.json.JSONArray

internal object SnapshotMediaWalker {
    private const val TAG = "SnapshotMediaWalker"
    /** 可展示的媒体扩展名（小写，无点号）。 */
    private val IMAGE_EXTS = hashSetOf(
        "jpg", "jpeg", "png", "heic", "heif", "webp", "gif", "bmp",
        "dng", "avif", "tif", "tiff"
    )
    /**
     * isVideoName checks only this set, so image extensions always produce isVideo = false.
     */
    private val VIDEO_EXTS = hashSetOf(
        "mp4", "mov", "avi", "mkv", "3gp", "3gpp", "webm", "m4v",
        "ts", "flv", "wmv", "mpg", "mpeg", "mts", "m2ts"
    )

    /** 防止目录图成环/超深。 */
    private const val MAX_DEPTH = 16
    /**
     * Counts every directory that is attempted, including those whose listing throws.
     */
    private const val MAX_DIRS = 4096

    /** 小写扩展名，无扩展名时为空串。 */
    private fun extOf(name: String): String = name.substringAfterLast('.', "").lowercase()

    fun isMediaName(name: String): Boolean {
        val e = extOf(name)
        return e in IMAGE_EXTS || e in VIDEO_EXTS
    }

    fun isVideoName(name: String): Boolean =
        extOf(name) in VIDEO_EXTS

    class Entries(val files: List<MediaFileItem>, val dirs: List<String>)

    /**
     * 解析单层目录 JSON 为 [Entries]；不安全的目录或文件名被跳过。
     * files 内含全部媒体文件，dirs 为子目录的完整路径。
     */
    fun parse(json: String, parentDir: String): Entries {
        val files = mutableListOf<MediaFileItem>()
        val dirs = mutableListOf<String>()

        if (json.isBlank()) {
            return Entries(files, dirs)
        }
        /**
         * If the parent fails the relative-path check after its virtual prefix is stripped,
         * nothing from this listing is used.
         */
        if (!KopiaPathMapper.isSafeRelativePath(KopiaPathMapper.cleanVirtualPrefix(parentDir), true)) {
            return Entries(files, dirs)
        }
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val name = obj.optString("name", "")
                if (!KopiaPathMapper.isSafeFileName(name)) continue
                // At the root, "a.jpg" stays "a.jpg"; under "DCIM" it becomes "DCIM/a.jpg".
                val path = if (parentDir.isEmpty()) name else "$parentDir/$name"
                // Entries with a missing or unknown type are ignored.
                when (obj.optString("type", "")) {
                    "dir" -> dirs.add(path)
                    "file" -> {
                        if (isMediaName(name)) {
                            val size = obj.optLong("size", 0)
                            // When the mtime key exists it wins, even if its value is 0; modTime
                            // is read only when mtime is absent.
                            val modTime = MtimeProtocol.sanitize(if (obj.has("mtime")) obj.optLong("mtime", 0) else obj.optLong("modTime", 0))
                            val video = isVideoName(name)
                            val duration = obj.optLong("duration", 0)
                            files.add(MediaFileItem(name, path, size, modTime, video, duration))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "解析目录 ${parentDir.ifEmpty { "/" }} 失败: ${e.message}", e)
        }
        return Entries(files, dirs)
    }

    /**
     * 同步 BFS 遍历快照，汇总根目录（""）下全部媒体文件。
     * [listDir] 同步返回单层目录 JSON；单目录失败记日志跳过（不中断）；目录数/深度设上限。
     */
    fun walk(listDir: (String) -> String): List<MediaFileItem> {
        val files = mutableListOf<MediaFileItem>()
        var dirCount = 0
        val queue = ArrayDeque<Pair<String, Int>>()
        queue.addLast("" to 0)
        while (queue.isNotEmpty()) {
            val (dir, depth) = queue.removeFirst()
            // The cap is checked before counting, so at most MAX_DIRS listings run and any
            // directories still queued are dropped.
            if (dirCount >= MAX_DIRS) {
                TransferLog.w(TAG, "目录数达到上限 $MAX_DIRS，停止遍历")
                break
            }
            dirCount++
            val json = try {
                listDir(dir)
            } catch (e: Exception) {
                TransferLog.w(TAG, "列出目录 ${dir.ifEmpty { "/" }} 失败: ${e.message}")
                // Only this directory is skipped, and its subtree is never reached because its
                // children are never queued.
                continue
            }
            val entries = parse(json, dir)
            files.addAll(entries.files)
            // 子目录排队（深度控制防成环）。
            if (depth < MAX_DEPTH) {
                for (d in entries.dirs) queue.addLast(d to depth + 1)
            }
        }
        TransferLog.d(TAG, "遍历完成: 目录 $dirCount 个，媒体文件 ${files.size} 个")
        return files
    }
}
