/*
 * Keeps one process-wide instance that indexes every image and video in MediaStore's external
 * collections by display name, then uses that index to tell whether a transfer item is already on
 * the device, and decodes small previews near THUMB_SIZE pixels. buildLocalMediaIndex runs two
 * cursor queries into a shared name-keyed map and sets a volatile flag. isFileExistsLocally builds
 * the index lazily on first use, then checks size, file path and finally the content Uri. Images
 * are thumbnailed by a two-pass sampled decode, videos by grabbing a first frame and scaling it.
 */
package com.tencent.ep.transferui.browser

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import com.tencent.ep.transfer.log.TransferLog
import java.io.File
import kotlin.math.max

/**
 * 缩略图按需发现中心
 *
 * 负责：
 * - 本地缩略图加载
 * - contentUri 本地存在性判断
 *
 * 优化：构建本地媒体索引，避免逐条系统查询
 */
class ThumbnailManager private constructor(private val context: Context) {

    companion object {
        private const val TAG = "ThumbnailManager"
        /**
         * Target edge in pixels, used both as the sampling threshold and as the longest edge
         * produced by scale.
         */
        private const val THUMB_SIZE = 200

        @Volatile
        private var instance: ThumbnailManager? = null

        @JvmStatic
        fun getInstance(context: Context): ThumbnailManager {
            // Double-checked locking on the volatile field; storing applicationContext avoids
            // holding on to an Activity passed in.
            return instance ?: synchronized(this) {
                instance ?: ThumbnailManager(context.applicationContext).also { instance = it }
            }
        }
    }

    private val contentResolver: ContentResolver = context.contentResolver

    // 本地媒体索引：fileName -> LocalMediaInfo（包含大小信息用于快速校验）
    private val localMediaIndex = HashMap<String, LocalMediaInfo>()

    // 标记索引是否已构建
    @Volatile
    private var localMediaIndexBuilt = false

    /**
     * 本地媒体文件信息
     */
    private data class LocalMediaInfo(
        val contentUri: Uri,
        val filePath: String?,
        val size: Long
    )

    /**
     * 构建本地媒体文件索引
     * 一次性查询所有图片和视频，避免后续逐条查询系统
     */
    fun buildLocalMediaIndex() {
        /**
         * A build that threw leaves the flag false, so the next call tries again.
         */
        if (localMediaIndexBuilt) return
        try {
            // 查询所有本地图片
            val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            queryLocalMedia(imageUri)

            // 查询所有本地视频
            val videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            queryLocalMedia(videoUri)

            // Set only after both queries finish; if the video query throws, image entries already
            // in the map stay and are overwritten by name on retry.
            localMediaIndexBuilt = true
            TransferLog.d(TAG, "本地媒体索引构建完成: ${localMediaIndex.size} 个文件")
        } catch (e: Exception) {
            TransferLog.w(TAG, "构建本地媒体索引失败: ${e.message}")
        }
    }

    /**
     * 查询指定 Uri 的本地媒体文件
     */
    private fun queryLocalMedia(uri: Uri) {
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA
        )
        // A null cursor adds nothing; use closes the cursor even when a row read throws.
        contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
            // getColumnIndex returns -1 for an absent column, hence the >= 0 guards below; only
            // _ID must exist.
            val nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            val sizeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
            val dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idColumn)
                val fileName = if (nameColumn >= 0) cursor.getString(nameColumn) ?: "" else ""
                // The name is the map key, so nameless rows cannot be indexed.
                if (fileName.isEmpty()) continue

                val size = if (sizeColumn >= 0) cursor.getLong(sizeColumn) else 0L
                val filePath = if (dataColumn >= 0) cursor.getString(dataColumn) else null

                val contentUri = ContentUris.withAppendedId(uri, id)
                // Same display name means same key: a later row replaces an earlier one, so a
                // video can replace an image of equal name.
                localMediaIndex[fileName] = LocalMediaInfo(contentUri, filePath, size)
            }
        }
    }

    /**
     * 加载本地缩略图
     * Bitmap 所有权转移给调用者
     */
    fun loadLocalThumbnail(contentUri: Uri, isVideo: Boolean): Bitmap? {
        return try {
            if (isVideo) {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(context, contentUri)
                    // A null frame flows through scale and comes back as null.
                    val frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    scale(frame)
                } finally {
                    // A failing release is swallowed so it does not replace the frame result or
                    // the original exception.
                    try {
                        retriever.release()
                    } catch (e: Exception) {
                    }
                }
            } else {
                decodeThumbnail(contentUri)
            }
        } catch (e: Exception) {
            TransferLog.w(TAG, "加载本地缩略图失败: $contentUri - ${e.message}")
            null
        }
    }

    /**
     * 判断文件是否存在于本地
     * 优化：使用本地索引快速查询，避免逐条系统查询
     */
    internal fun isFileExistsLocally(file: MediaFileItem): Boolean {
        // 确保索引已构建
        ensureLocalMediaIndex()

        // 通过文件名从索引中查找
        val localInfo = localMediaIndex[file.name] ?: return false

        // 校验文件大小（如果有）
        if (file.size > 0 && localInfo.size > 0 && file.size != localInfo.size) {
            // Rejects only when both sizes are known; a size of 0 on either side skips the check.
            return false
        }

        // 校验文件是否真实存在且可读
        val filePath = localInfo.filePath
        if (!filePath.isNullOrEmpty()) {
            val physicalFile = File(filePath)
            // A missing or zero-length file falls through to the Uri check instead of failing
            // here.
            if (physicalFile.exists() && physicalFile.length() > 0) {
                return true
            }
        }

        // 路径为空或文件不存在，通过Uri检验
        return try {
            // Reads one byte to prove the Uri opens; a null stream still returns true, since only
            // an exception gives false.
            contentResolver.openInputStream(localInfo.contentUri)?.use { it.read() }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 确保本地媒体索引已构建
     */
    private fun ensureLocalMediaIndex() {
        if (!localMediaIndexBuilt) {
            buildLocalMediaIndex()
        }
    }

    /**
     * 清空并重新构建本地媒体索引
     */
    fun rebuildLocalMediaIndex() {
        // Clearing before resetting the flag makes the rebuild start from an empty map.
        localMediaIndex.clear()
        localMediaIndexBuilt = false
        buildLocalMediaIndex()
    }

    private fun decodeThumbnail(uri: Uri): Bitmap? {
        val options = android.graphics.BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        // Bounds-only pass fills outWidth and outHeight without pixels; the stream is consumed, so
        // a second one is opened for the real decode.
        contentResolver.openInputStream(uri)?.use { stream ->
            android.graphics.BitmapFactory.decodeStream(stream, null, options)
        }
        options.inSampleSize = calculateInSampleSize(options)
        options.inJustDecodeBounds = false

        return contentResolver.openInputStream(uri)?.use { stream ->
            android.graphics.BitmapFactory.decodeStream(stream, null, options)
        }
    }

    private fun calculateInSampleSize(options: android.graphics.BitmapFactory.Options): Int {
        // Dimensions are halved first. For 1600x1200: 800x600, sample 1 passes, 2 gives 400x300, 4
        // gives 200x150 and stops, returning 4 for a 400x300 decode. Unknown bounds (0 or -1)
        // return 1.
        val height = options.outHeight / 2
        val width = options.outWidth / 2
        var inSampleSize = 1
        while (height / inSampleSize >= THUMB_SIZE && width / inSampleSize >= THUMB_SIZE) {
            inSampleSize *= 2
        }
        return inSampleSize
    }

    private fun scale(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        // Small enough bitmaps are returned as the same object.
        if (bitmap.width <= THUMB_SIZE && bitmap.height <= THUMB_SIZE) return bitmap
        // For 1920x1080 the ratio is 200/1920, giving 200x112; the unscaled frame is not recycled.
        val ratio = THUMB_SIZE.toFloat() / max(bitmap.width, bitmap.height)
        val width = (bitmap.width * ratio).toInt()
        val height = (bitmap.height * ratio).toInt()
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
