/*
 * Reads and writes files that must stay inside a single root directory set through
 * setRootDirectory. Every relative path goes through resolveInRoot, which returns null for
 * anything that escapes the root. Receiving follows prepareReceive or prepareReceiveWithOffset,
 * then writeChunk calls, then finishReceive or cancelReceive. Sending follows prepareSend, then
 * readChunk calls, then finishSend or cancelSend. Open RandomAccessFile handles are kept per
 * transferId in two concurrent maps until one of those closing calls or cleanup removes and closes
 * them.
 */
package com.tencent.ep.transfer.file

import android.webkit.MimeTypeMap
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.protocol.model.FileMeta
import com.tencent.ep.transfer.protocol.model.FileType
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * 文件传输处理器
 *
 * 处理发送端的文件读取和接收端的文件写入
 */
class FileTransferHandler {

    companion object {
        private const val TAG = "FileTransferHandler"
    }

    // 根目录（所有相对路径基于此目录）
    private var rootDirectory: File? = null

    // 接收中的文件流
    private val receiveStreams = ConcurrentHashMap<String, ReceiveContext>()

    // 发送中的文件流
    private val sendStreams = ConcurrentHashMap<String, SendContext>()

    /**
     * 设置根目录
     *
     * @param path 根目录路径
     * @return 是否设置成功
     */
    fun setRootDirectory(path: String): TransferResult<Unit> {
        // The path is only wrapped in a File here; creating and checking the directory happens in
        // the File overload.
        val dir = File(path)
        return setRootDirectory(dir)
    }

    /**
     * 设置根目录
     *
     * @param dir 根目录
     * @return 是否设置成功
     */
    fun setRootDirectory(dir: File): TransferResult<Unit> {
        return try {
            // The result of mkdirs is not checked; if it fails the directory still does not exist,
            // so the isDirectory check below catches it and returns a failure.
            if (!dir.exists()) {
                dir.mkdirs()
            }

            if (!dir.isDirectory) {
                return TransferResult.failure(Exception("路径不是目录: ${dir.absolutePath}"))
            }

            // The root is replaced only on success, so a failed call leaves any earlier root in
            // place.
            rootDirectory = dir
            TransferLog.i(TAG, "Root directory set to: ${dir.absolutePath}")
            TransferResult.success(Unit)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to set root directory: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * 获取根目录
     */
    fun getRootDirectory(): File? = rootDirectory

    /**
     * 检查是否已设置根目录
     */
    fun isRootDirectorySet(): Boolean = rootDirectory != null

    /**
     * 获取绝对路径
     */
    fun getAbsoluteFile(relativePath: String): File? {
        // Returns null when no root has been set or when the path resolves outside the root.
        val root = rootDirectory ?: return null
        return resolveInRoot(root, relativePath)
    }

    /**
     * 将相对路径解析到根目录下，若结果位于根目录之外则返回 null
     */
    private fun resolveInRoot(root: File, relativePath: String): File? {
        // Both paths are made canonical so that ".." segments and symlinks are resolved before
        // comparing. For example, with root /data/r, "../x" becomes /data/x, which does not start
        // with "/data/r/", so null is returned.
        val file = File(root, relativePath)
        return try {
            val base = root.canonicalFile
            val target = file.canonicalFile
            // The trailing separator keeps a sibling such as /data/rx from matching root /data/r.
            // The uncanonicalized file is what gets returned.
            val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
            // target == base accepts the root itself, for example for "" or ".".
            if (target == base || target.path.startsWith(prefix)) file else null
        } catch (e: IOException) {
            // A canonicalization failure is treated the same as a path outside the root.
            null
        }
    }

    /**
     * 获取文件元信息
     */
    fun getFileMeta(relativePath: String): FileMeta? {
        val file = getAbsoluteFile(relativePath) ?: return null

        // For a missing path, a meta entry is still built, with size and time set to 0. The MD5
        // field is left as an empty string in both branches.
        return if (file.exists()) {
            FileMeta(
                relativePath,
                true,
                file.length(),
                "",
                file.name,
                getFileType(file.name).name,
                file.lastModified()
            )
        } else {
            FileMeta(
                relativePath,
                false,
                0,
                "",
                file.name,
                getFileType(file.name).name,
                0
            )
        }
    }

    /**
     * 获取文件类型
     *
     * @param filePath 文件路径或文件名
     * @return 文件类型
     */
    fun getFileType(filePath: String): FileType {
        // Takes the text after the last dot, lowercased, so "Photo.JPG" gives "jpg". A name with
        // no dot, such as "README", gives "" and therefore OTHER.
        val extension = filePath.substringAfterLast('.', "").lowercase(Locale.getDefault())

        if (extension.isEmpty()) {
            return FileType.OTHER
        }

        // Returns null for extensions the platform table does not know, and the null-safe checks
        // below turn that into OTHER.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

        return when {
            mimeType?.startsWith("image/") == true -> FileType.IMAGE
            mimeType?.startsWith("video/") == true -> FileType.VIDEO
            else -> FileType.OTHER
        }
    }

    /**
     * 列出目录内容
     */
    fun listDirectory(relativePath: String): List<FileMeta> {
        val root = rootDirectory ?: return emptyList()
        // An empty relativePath lists the root itself. Any other path must resolve inside the
        // root, or the result is an empty list.
        val dir = if (relativePath.isEmpty()) root else resolveInRoot(root, relativePath) ?: return emptyList()

        if (!dir.exists() || !dir.isDirectory) {
            TransferLog.w(TAG, "Directory not found or not a directory: ${dir.absolutePath}")
            return emptyList()
        }

        // listFiles returns null on an I/O error, which becomes an empty list. The result is
        // sorted with directories first, because their first key is false and false sorts before
        // true, and then by lowercased name.
        return dir.listFiles()?.map { file ->
            val filePath = if (relativePath.isEmpty()) {
                // Child paths are joined with "/" onto the caller's path, so the entries can be
                // passed back into the other relative-path methods.
                file.name
            } else {
                "$relativePath/${file.name}"
            }

            // Directories report size 0. Every listed entry is marked as existing.
            FileMeta(
                filePath,
                true,
                if (file.isFile) file.length() else 0,
                "",
                file.name,
                getFileType(file.name).name,
                file.lastModified()
            )
        }?.sortedWith(compareBy<FileMeta>(
            // 目录在前，文件在后
            { !File(root, it.path).isDirectory },
            { it.name.lowercase(Locale.getDefault()) }
        )) ?: emptyList()
    }

    /**
     * 检查文件是否存在
     */
    fun fileExists(relativePath: String): Boolean {
        val file = getAbsoluteFile(relativePath) ?: return false
        // Only regular files count, so a directory at that path gives false.
        return file.exists() && file.isFile
    }

    /**
     * 检查是否为目录
     */
    fun isDirectory(relativePath: String): Boolean {
        val file = getAbsoluteFile(relativePath) ?: return false
        return file.exists() && file.isDirectory
    }

    /**
     * 获取文件大小
     */
    fun getFileSize(relativePath: String): Long {
        val file = getAbsoluteFile(relativePath) ?: return -1
        // -1 covers three cases: no root, a path outside the root, and a missing file or a
        // directory.
        return if (file.exists() && file.isFile) file.length() else -1
    }

    /**
     * 删除文件
     */
    fun deleteFile(relativePath: String): TransferResult<Unit> {
        val file = getAbsoluteFile(relativePath)
            ?: return TransferResult.failure(Exception("根目录未设置"))

        return try {
            when {
                // Deleting a path that does not exist counts as success. File.delete fails on a
                // non-empty directory, which gives the failure branch.
                !file.exists() -> TransferResult.success(Unit)
                file.delete() -> TransferResult.success(Unit)
                else -> TransferResult.failure(Exception("删除失败"))
            }
        } catch (e: Exception) {
            TransferResult.failure(e)
        }
    }

    // ==================== 接收端操作 ====================

    /**
     * 准备接收文件
     *
     * @param transferId 传输ID
     * @param relativePath 相对路径
     * @param size 文件大小
     * @return 是否准备成功
     */
    fun prepareReceive(transferId: String, relativePath: String, size: Long): TransferResult<File> {
        val root = rootDirectory ?: return TransferResult.failure(Exception("根目录未设置"))

        return try {
            // This early return exits the whole function from inside the try, so escaping paths
            // never create directories or files.
            val file = resolveInRoot(root, relativePath)
                ?: return TransferResult.failure(Exception("路径超出根目录: $relativePath"))

            // 确保父目录存在
            file.parentFile?.mkdirs()

            // 创建文件
            if (!file.exists()) {
                file.createNewFile()
            }

            // Mode "rw" keeps the handle open for writing until finishReceive, cancelReceive or
            // cleanup closes it.
            val raf = RandomAccessFile(file, "rw")
            // 预分配空间
            try {
                // setLength both extends and truncates. An existing 10 MB file prepared with size
                // 4 MB is cut to 4 MB. On failure the handle is closed before the exception is
                // rethrown, so it is not leaked, and the outer catch returns the failure.
                raf.setLength(size)
            } catch (e: Exception) {
                raf.close()
                throw e
            }

            // A context with the same transferId replaces the earlier entry, which is closed.
            receiveStreams.put(transferId, ReceiveContext(
                transferId = transferId,
                relativePath = relativePath,
                file = file,
                raf = raf,
                size = size
            ))?.close()

            // Reached only after the context is registered, so writeChunk can be called for this
            // transferId.
            TransferLog.d(TAG, "Prepared to receive: ${file.absolutePath}")
            TransferResult.success(file)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to prepare receive: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * 准备接收文件（支持断点续传）
     *
     * @param transferId 传输ID
     * @param relativePath 相对路径
     * @param size 剩余接收字节数
     * @param writeOffset 写入起始偏移
     * @return 是否准备成功
     */
    fun prepareReceiveWithOffset(
        transferId: String,
        relativePath: String,
        size: Long,
        writeOffset: Long
    ): TransferResult<File> {
        val root = rootDirectory ?: return TransferResult.failure(Exception("根目录未设置"))

        return try {
            val file = resolveInRoot(root, relativePath)
                ?: return TransferResult.failure(Exception("路径超出根目录: $relativePath"))

            // 确保父目录存在
            file.parentFile?.mkdirs()

            // 创建文件（不删除已有文件）
            if (!file.exists()) {
                file.createNewFile()
            }

            // Unlike prepareReceive, an existing file is opened without being truncated, so bytes
            // already received before writeOffset are kept.
            val raf = RandomAccessFile(file, "rw")
            // 确保文件至少有 writeOffset + size 的空间
            val requiredLength = writeOffset + size
            try {
                // The file is only ever grown. With writeOffset 3000 and size 7000, requiredLength
                // is 10000; a 6000-byte file grows to 10000, while a 12000-byte file stays at
                // 12000.
                if (raf.length() < requiredLength) {
                    raf.setLength(requiredLength)
                }
            } catch (e: Exception) {
                raf.close()
                throw e
            }

            // baseOffset is stored so that writeChunk offsets are relative to the resume point.
            // Any earlier context with the same id is closed.
            receiveStreams.put(transferId, ReceiveContext(
                transferId = transferId,
                relativePath = relativePath,
                file = file,
                raf = raf,
                size = size,
                baseOffset = writeOffset
            ))?.close()

            TransferLog.d(TAG, "Prepared to receive with offset: ${file.absolutePath}, writeOffset=$writeOffset, size=$size")
            TransferResult.success(file)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to prepare receive with offset: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * 写入接收数据块
     *
     * @param transferId 传输ID
     * @param offset 偏移量
     * @param data 数据
     * @return 是否写入成功
     */
    fun writeChunk(transferId: String, offset: Long, data: ByteArray): TransferResult<Unit> {
        // Works only between a prepare call and finishReceive or cancelReceive for the same id.
        val context = receiveStreams[transferId]
            ?: return TransferResult.failure(Exception("接收上下文不存在: $transferId"))

        return try {
            // 定位到offset，加上baseOffset
            val actualOffset = context.baseOffset + offset
            // With baseOffset 3000 and a chunk offset of 512, the bytes land at 3512. For
            // prepareReceive, baseOffset is 0, so offsets are absolute.
            context.raf.seek(actualOffset)
            context.raf.write(data)
            // Adds data.size after every successful write. getReceiveProgress is computed from
            // this total.
            context.receivedBytes += data.size

            TransferResult.success(Unit)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to write chunk: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * 完成接收
     *
     * @param transferId 传输ID
     * @return 接收结果
     */
    fun finishReceive(transferId: String): TransferResult<File> {
        // The context is removed before closing, so it is gone from the map even if close throws.
        val context = receiveStreams.remove(transferId)
            ?: return TransferResult.failure(Exception("接收上下文不存在: $transferId"))

        return try {
            context.close()
            TransferLog.d(TAG, "Finished receive: ${context.file.absolutePath}")
            TransferResult.success(context.file)
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to finish receive: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * 取消接收
     */
    fun cancelReceive(transferId: String) {
        // Removes and closes the handle, then deletes the file on disk. Errors are only logged,
        // and nothing is reported to the caller.
        receiveStreams.remove(transferId)?.let {
            try {
                it.close()
                it.file.delete()
                TransferLog.d(TAG, "Cancelled receive: ${it.file.absolutePath}")
            } catch (e: Exception) {
                TransferLog.e(TAG, "Failed to cancel receive: ${e.message}")
            }
        }
    }

    // ==================== 发送端操作 ====================

    /**
     * 准备发送文件
     *
     * @param transferId 传输ID
     * @param relativePath 相对路径
     * @return 文件大小
     */
    fun prepareSend(transferId: String, relativePath: String): TransferResult<Long> {
        // These checks run before any handle is opened, so a failure here leaves sendStreams
        // untouched.
        val root = rootDirectory ?: return TransferResult.failure(Exception("根目录未设置"))

        val file = resolveInRoot(root, relativePath)
            ?: return TransferResult.failure(Exception("路径超出根目录: $relativePath"))

        if (!file.exists() || !file.isFile) {
            return TransferResult.failure(Exception("文件不存在: $relativePath"))
        }

        return try {
            // Mode "r" opens the file read-only; it throws if the file cannot be opened, which the
            // catch turns into a failure.
            val raf = RandomAccessFile(file, "r")
            // The size is taken from the file at prepare time. A replaced context with the same id
            // is closed.
            sendStreams.put(transferId, SendContext(
                transferId = transferId,
                relativePath = relativePath,
                file = file,
                raf = raf,
                size = file.length()
            ))?.close()

            TransferLog.d(TAG, "Prepared to send: $relativePath, size=${file.length()}")
            TransferResult.success(file.length())
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to prepare send: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * 读取发送数据块
     *
     * @param transferId 传输ID
     * @param offset 偏移量
     * @param length 读取长度
     * @return 数据块，如果超出文件范围返回空数组
     */
    fun readChunk(transferId: String, offset: Long, length: Int): TransferResult<ByteArray> {
        // Works only between prepareSend and finishSend or cancelSend for the same id.
        val context = sendStreams[transferId]
            ?: return TransferResult.failure(Exception("发送上下文不存在: $transferId"))

        return try {
            // Seeking past the end is allowed; the read then returns -1 and an empty array is
            // returned.
            context.raf.seek(offset)
            // A negative length throws here, and the catch turns that into a failure.
            val buffer = ByteArray(length)
            // A single read call fills as much of the buffer as it returns. For example, with a
            // 10000-byte file, offset 8192 and length 4096, it reads 1808 bytes, and copyOf trims
            // the buffer to 1808.
            val bytesRead = context.raf.read(buffer)

            TransferResult.success(
                when {
                    bytesRead <= 0 -> ByteArray(0)
                    bytesRead == length -> buffer
                    else -> buffer.copyOf(bytesRead)
                }
            )
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to read chunk: ${e.message}")
            TransferResult.failure(e)
        }
    }

    /**
     * 完成发送
     */
    fun finishSend(transferId: String) {
        // Closes the read handle only; the source file is left on disk.
        sendStreams.remove(transferId)?.close()
        TransferLog.d(TAG, "Finished send: $transferId")
    }

    /**
     * 取消发送
     */
    fun cancelSend(transferId: String) {
        // Behaves the same as finishSend; only the log line differs.
        sendStreams.remove(transferId)?.close()
        TransferLog.d(TAG, "Cancelled send: $transferId")
    }

    // ==================== 工具方法 ====================

    /**
     * 计算文件MD5（同步）
     */
    fun calculateMd5(relativePath: String): String? {
        val file = getAbsoluteFile(relativePath) ?: return null
        // Only existence is checked, so a directory reaches inputStream, throws, and null is
        // returned through the catch.
        if (!file.exists()) return null

        return try {
            val md = MessageDigest.getInstance("MD5")
            // The file is streamed in 8 KB blocks, so large files are never loaded into memory at
            // once.
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    md.update(buffer, 0, bytesRead)
                }
            }
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving a 32-character
            // string.
            md.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            TransferLog.e(TAG, "Failed to calculate MD5: ${e.message}")
            null
        }
    }

    /**
     * 获取接收进度
     */
    fun getReceiveProgress(transferId: String): Float {
        // An unknown or already finished transfer reports 0.
        val context = receiveStreams[transferId] ?: return 0f
        // Gives a percentage from 0 to 100, for example 2500 of 10000 bytes gives 25.0. A size of
        // 0 returns 0 instead of dividing by zero. After prepareReceiveWithOffset, size is the
        // remaining byte count, so the percentage covers only the resumed part.
        return if (context.size > 0) {
            (context.receivedBytes.toFloat() / context.size) * 100
        } else {
            0f
        }
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // All handles are closed, but no received files are deleted, unlike cancelReceive.
        receiveStreams.values.forEach { it.close() }
        receiveStreams.clear()
        sendStreams.values.forEach { it.close() }
        sendStreams.clear()
        TransferLog.d(TAG, "Cleaned up all resources")
    }

    /** 接收中的文件：写入位置为 baseOffset + offset，receivedBytes 累计已写入字节数 */
    private class ReceiveContext(
        val transferId: String,
        val relativePath: String,
        val file: File,
        val raf: RandomAccessFile,
        val size: Long,
        val baseOffset: Long = 0L
    ) {
        var receivedBytes: Long = 0L

        /**
         * Closing the handle is the only cleanup; the file on disk is kept.
         */
        fun close() {
            raf.close()
        }
    }

    /** 发送中的文件 */
    private class SendContext(
        val transferId: String,
        val relativePath: String,
        val file: File,
        val raf: RandomAccessFile,
        val size: Long
    ) {
        /**
         * Closing the handle is the only cleanup; the file on disk is kept.
         */
        fun close() {
            raf.close()
        }
    }
}
