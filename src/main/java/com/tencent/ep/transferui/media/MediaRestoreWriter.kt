/*
 * Restores a media file delivered as a stream into shared external storage, choosing a target
 * folder and MIME type first and then trying one or more write paths. writeWithOutcome validates
 * the name and directory and derives the effective kind, MIME type and relative directory. It
 * tries writeDirect when all-files access is held, then walks an ordered list of
 * collection/directory pairs through writeViaMediaStore. One FailureFlags instance is shared by
 * all attempts: invalidPath aborts everything that remains, and permissionDenied is reported in
 * the final outcome. Under RENAME, resolveName picks a free name, probing either the file system
 * or mediaStoreHasName.
 */
package com.tencent.ep.transferui.media

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.util.KopiaPathMapper
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Locale

object MediaRestoreWriter {

    private const val TAG = "MediaRestoreWriter"
    /**
     * Used only when the original directory is empty and allowFallback is false; otherwise
     * fallbackDir supplies the folder.
     */
    const val DEFAULT_RELATIVE_DIR = "DCIM/Camera"
    /**
     * Appended under Movies or Pictures by fallbackDir.
     */
    private const val FALLBACK_DIR_NAME = "EP传输助手"

    /**
     * OVERWRITE keeps the given name, truncating an existing file or deleting a matching
     * MediaStore row on Q+. RENAME picks "name(n).ext" through resolveName and opens direct files
     * with O_EXCL.
     */
    enum class ConflictPolicy {
        OVERWRITE,
        RENAME
    }

    /**
     * Validation rejections always return (false, false); permissionDenied can be true only after
     * every write attempt has failed.
     */
    data class WriteOutcome(
        val ok: Boolean,
        val permissionDenied: Boolean = false
    )

    /**
     * For example, a video goes to "Movies/EP传输助手" and an image to "Pictures/EP传输助手".
     */
    private fun fallbackDir(isVideo: Boolean): String =
        if (isVideo) {
            "${Environment.DIRECTORY_MOVIES}/$FALLBACK_DIR_NAME"
        } else {
            "${Environment.DIRECTORY_PICTURES}/$FALLBACK_DIR_NAME"
        }

    private fun hasAllFilesAccess(): Boolean {
        // Below Android 11 there is no all-files permission to check, so a direct write is always
        // attempted; an exception from the check counts as no access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return true
        return try {
            Environment.isExternalStorageManager()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Beyond SecurityException, matches are made on message text; "Permission den" covers both
     * "denied" and "Denied", and a null message never counts.
     */
    private fun isPermissionFailure(t: Throwable): Boolean {
        if (t is SecurityException) return true
        val msg = t.message ?: return false
        return msg.contains("Permission den", ignoreCase = true) ||
            msg.contains("EACCES", ignoreCase = true)
    }

    /**
     * Created once per writeWithOutcome call and never reset, so a permission failure in an early
     * attempt still shows up in the final outcome.
     */
    private class FailureFlags {
        var invalidPath: Boolean = false
        var permissionDenied: Boolean = false
    }

    private fun knownMimeTypeOf(fileName: String): String? {
        // Takes the text after the last dot, lowercased with Locale.ROOT, so "IMG.JPG" matches
        // "jpg"; a name with no dot yields "" and so null.
        return when (fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "heic" -> "image/heic"
            "heif" -> "image/heif"
            "avif" -> "image/avif"
            "dng" -> "image/x-adobe-dng"
            "bmp" -> "image/bmp"
            "ico" -> "image/x-icon"
            "tif", "tiff" -> "image/tiff"
            "svg" -> "image/svg+xml"
            "mp4", "m4v" -> "video/mp4"
            "mov" -> "video/quicktime"
            "mkv" -> "video/x-matroska"
            "avi" -> "video/x-msvideo"
            "3gp", "3gpp" -> "video/3gpp"
            "webm" -> "video/webm"
            "ts", "mts", "m2ts" -> "video/mp2t"
            "wmv" -> "video/x-ms-wmv"
            "flv" -> "video/x-flv"
            "mpg", "mpeg" -> "video/mpeg"
            else -> null
        }
    }

    /**
     * Both checks must pass, so a safe name like "notes.txt" is still rejected before any write is
     * tried.
     */
    fun isMediaFileName(fileName: String): Boolean =
        KopiaPathMapper.isSafeFileName(fileName) && knownMimeTypeOf(fileName) != null

    /**
     * Passing isVideo = false makes an unknown extension fall back to "image/jpeg" and answer
     * false; "clip.MOV" maps to "video/quicktime" and answers true.
     */
    fun isVideoFileName(fileName: String): Boolean =
        mimeTypeOf(fileName, isVideo = false).startsWith("video/")

    fun mimeTypeOf(fileName: String, isVideo: Boolean): String {
        // A known extension always wins over the isVideo flag; only unknown extensions use the
        // defaults below.
        knownMimeTypeOf(fileName)?.let { return it }
        return if (isVideo) "video/mp4" else "image/jpeg"
    }

    /**
     * Same as writeWithOutcome, but drops the permissionDenied detail.
     */
    fun write(
        context: Context,
        snapshotPath: String,
        fileName: String,
        isVideo: Boolean,
        modTime: Long,
        mimeType: String,
        relativeDir: String? = null,
        conflictPolicy: ConflictPolicy = ConflictPolicy.OVERWRITE,
        allowFallback: Boolean = true,
        writeTo: (OutputStream) -> Unit
    ): Boolean = writeWithOutcome(
        context = context,
        snapshotPath = snapshotPath,
        fileName = fileName,
        isVideo = isVideo,
        modTime = modTime,
        mimeType = mimeType,
        relativeDir = relativeDir,
        conflictPolicy = conflictPolicy,
        allowFallback = allowFallback,
        writeTo = writeTo
    ).ok

    fun writeWithOutcome(
        context: Context,
        snapshotPath: String,
        fileName: String,
        isVideo: Boolean,
        modTime: Long,
        mimeType: String,
        relativeDir: String? = null,
        conflictPolicy: ConflictPolicy = ConflictPolicy.OVERWRITE,
        allowFallback: Boolean = true,
        writeTo: (OutputStream) -> Unit
    ): WriteOutcome {
        if (!isMediaFileName(fileName)) return WriteOutcome(false, false)
        // An explicit directory must be relative and loses one trailing slash, so "DCIM/Camera/"
        // becomes "DCIM/Camera".
        val originalDir = relativeDir?.let {
            if (it.startsWith('/')) return WriteOutcome(false, false)
            it.removeSuffix("/")
        } ?: run {
            // Without an explicit directory, one is derived from snapshotPath, but only after it
            // passes the snapshot-path check.
            if (!KopiaPathMapper.isSafeSnapshotPath(snapshotPath)) return WriteOutcome(false, false)
            KopiaPathMapper.subDirOf(snapshotPath)
        }
        // An empty directory skips this check and is given a default below.
        if (originalDir.isNotEmpty() && !KopiaPathMapper.isSharedMediaPath(originalDir)) {
            return WriteOutcome(false, false)
        }

        val flags = FailureFlags()
        // The kind is video if either the caller says so or the MIME type does. A MIME type that
        // disagrees with the kind is re-derived from the extension; for example, isVideo = true
        // with "application/octet-stream" for "a.mkv" becomes "video/x-matroska".
        val effectiveIsVideo = isVideo || mimeType.startsWith("video/")
        var effectiveMime = mimeType
        if (effectiveIsVideo && !mimeType.startsWith("video/")) {
            effectiveMime = mimeTypeOf(fileName, isVideo = true)
        } else if (!effectiveIsVideo && !mimeType.startsWith("image/")) {
            effectiveMime = mimeTypeOf(fileName, isVideo = false)
        }

        // For example, an empty original directory with allowFallback gives "Pictures/EP传输助手" for
        // an image.
        val targetRelativeDir = originalDir.ifEmpty {
            if (allowFallback) fallbackDir(effectiveIsVideo) else DEFAULT_RELATIVE_DIR
        }

        val external = Environment.getExternalStorageDirectory() ?: return WriteOutcome(false, false)
        // The full target path is checked once before any attempt, so a rejected combination never
        // reaches the file system or the resolver.
        if (KopiaPathMapper.resolveContainedFile(external, "$targetRelativeDir/$fileName") == null) {
            return WriteOutcome(false, false)
        }

        // Direct success returns at once, and an invalid path aborts with no MediaStore retry. Any
        // other direct failure falls through to MediaStore.
        if (hasAllFilesAccess()) {
            if (writeDirect(
                    context = context,
                    relativeDir = targetRelativeDir,
                    fileName = fileName,
                    modTime = modTime,
                    conflictPolicy = conflictPolicy,
                    flags = flags,
                    writeTo = writeTo
                )
            ) {
                return WriteOutcome(true, false)
            }
            if (flags.invalidPath) return WriteOutcome(false, false)
            TransferLog.w(TAG, "[$fileName] 直写失败，降级 MediaStore")
        }

        val primaryCollection = if (effectiveIsVideo) {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        // (collection, relative dir) pairs tried in order
        val attempts = ArrayList<Pair<Uri, String>>(4)
        attempts += primaryCollection to targetRelativeDir
        // With allowFallback on Q+ and a non-empty original directory, for a video in "DCIM/Trip"
        // the attempts are Video→DCIM/Trip, Downloads→DCIM/Trip, Files→DCIM/Trip and then
        // Video→Movies/EP传输助手.
        if (allowFallback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && originalDir.isNotEmpty()) {
                attempts += MediaStore.Downloads.EXTERNAL_CONTENT_URI to targetRelativeDir
                attempts += MediaStore.Files.getContentUri("external_primary") to targetRelativeDir
            }
            val fb = fallbackDir(effectiveIsVideo)
            // Skipped when the target already is the fallback folder, which happens when the
            // original directory was empty and allowFallback is true.
            if (targetRelativeDir != fb) attempts += primaryCollection to fb
        }

        // The first success wins; invalidPath from any attempt stops the remaining ones.
        for ((collection, attemptDir) in attempts) {
            if (writeViaMediaStore(
                    context = context,
                    collection = collection,
                    relativeDir = attemptDir,
                    fileName = fileName,
                    modTime = modTime,
                    mimeType = effectiveMime,
                    conflictPolicy = conflictPolicy,
                    flags = flags,
                    writeTo = writeTo
                )
            ) {
                // Logged only when the file landed outside the target directory.
                if (attemptDir != targetRelativeDir) {
                    TransferLog.w(TAG, "[$fileName] 原目录 $originalDir 不可写，已还原到 $attemptDir")
                }
                return WriteOutcome(true, false)
            }
            if (flags.invalidPath) return WriteOutcome(false, false)
        }

        TransferLog.e(
            TAG,
            "[$fileName] 所有写入方式均失败, originalDir=$originalDir permissionDenied=${flags.permissionDenied}"
        )
        // Reports whether any attempt in the sequence hit a permission failure.
        return WriteOutcome(false, flags.permissionDenied)
    }

    private fun writeDirect(
        context: Context,
        relativeDir: String,
        fileName: String,
        modTime: Long,
        conflictPolicy: ConflictPolicy,
        flags: FailureFlags,
        writeTo: (OutputStream) -> Unit
    ): Boolean {
        return try {
            val external = Environment.getExternalStorageDirectory() ?: return false
            // A null result is treated as an invalid path, which stops the whole sequence rather
            // than letting MediaStore retry.
            val dir = KopiaPathMapper.resolveContainedFile(external, relativeDir) ?: run {
                flags.invalidPath = true
                return false
            }
            // Under OVERWRITE the name is kept as is; under RENAME, existing files in dir are
            // probed.
            val resolvedName = resolveName(fileName, conflictPolicy) { candidate ->
                File(dir, candidate).exists()
            }
            // The final name is checked before mkdirs, so a rejected name does not leave new empty
            // directories behind.
            if (KopiaPathMapper.resolveContainedFile(external, "$relativeDir/$resolvedName") == null) {
                flags.invalidPath = true
                return false
            }
            // A mkdirs failure does not set invalidPath, so the MediaStore attempts still run.
            if (!dir.exists() && !dir.mkdirs()) {
                TransferLog.w(TAG, "[$fileName] 创建目录失败: ${dir.absolutePath}")
                return false
            }
            val target = KopiaPathMapper.resolveContainedFile(external, "$relativeDir/$resolvedName") ?: run {
                flags.invalidPath = true
                return false
            }
            // A directory sitting at the target name is treated as an invalid path.
            if (target.exists() && !target.isFile) {
                flags.invalidPath = true
                return false
            }
            // O_TRUNC makes overwrite replace the old content. O_NOFOLLOW makes open fail with
            // ELOOP when the last path component is a symlink, and the catch below turns that into
            // invalidPath.
            var flagsValue = OsConstants.O_WRONLY or
                OsConstants.O_CREAT or
                OsConstants.O_TRUNC or
                OsConstants.O_NOFOLLOW
            if (conflictPolicy == ConflictPolicy.RENAME) {
                // If another file took the chosen name after resolveName checked, open fails
                // instead of overwriting it.
                flagsValue = flagsValue or OsConstants.O_EXCL
            }
            // 438 == octal 0666
            FileOutputStream(
                Os.open(target.path, flagsValue, 438)
            ).use { out ->
                writeTo(out)
                out.flush()
            }
            // modTime is in milliseconds; zero or negative values are skipped, and the
            // setLastModified result is ignored.
            if (modTime > 0L) {
                target.setLastModified(modTime)
            }
            // Lets the media index pick up a file written outside MediaStore; no completion
            // callback is used.
            MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), null, null)
            TransferLog.d(TAG, "[$fileName] 直写成功: ${target.absolutePath}")
            true
        } catch (t: Throwable) {
            // ELOOP means a symlink target, so further attempts are blocked; other errors leave
            // invalidPath unset and allow the MediaStore fallback.
            if (t is ErrnoException && t.errno == OsConstants.ELOOP) {
                flags.invalidPath = true
            }
            if (isPermissionFailure(t)) flags.permissionDenied = true
            TransferLog.w(TAG, "[$fileName] 直写异常: ${t.message}")
            false
        }
    }

    private fun writeViaMediaStore(
        context: Context,
        collection: Uri,
        relativeDir: String,
        fileName: String,
        modTime: Long,
        mimeType: String,
        conflictPolicy: ConflictPolicy,
        flags: FailureFlags,
        writeTo: (OutputStream) -> Unit
    ): Boolean {
        val sdk = Build.VERSION.SDK_INT
        val external = Environment.getExternalStorageDirectory() ?: return false
        // The path is checked before the resolver is touched, for the same reason as in
        // writeWithOutcome.
        if (KopiaPathMapper.resolveContainedFile(external, "$relativeDir/$fileName") == null) {
            flags.invalidPath = true
            return false
        }

        val resolver = context.contentResolver
        // RELATIVE_PATH is stored and queried with a trailing slash, so the same form is used for
        // the insert, the delete and the lookups.
        val relativePathWithSlash = if (relativeDir.endsWith("/")) {
            relativeDir
        } else {
            "$relativeDir/"
        }

        // Below Q, mediaStoreHasName always answers false, so RENAME keeps the original name
        // there.
        val finalFileName = resolveName(
            fileName = fileName,
            conflictPolicy = conflictPolicy,
            exists = { candidate ->
                mediaStoreHasName(resolver, collection, relativePathWithSlash, candidate)
            }
        )
        if (KopiaPathMapper.resolveContainedFile(external, "$relativeDir/$finalFileName") == null) {
            flags.invalidPath = true
            return false
        }

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, finalFileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            if (modTime > 0L) {
                // DATE_MODIFIED is in seconds, so 5000 ms becomes 5.
                put(MediaStore.MediaColumns.DATE_MODIFIED, modTime / 1000L)
            }
            // Below Q, neither a relative path nor a pending flag goes into the values.
            if (sdk >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePathWithSlash)
                // Keeps the item pending until the write completes and the flag is cleared below.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }

        var uri: Uri? = null
        return try {
            // On Q+ OVERWRITE, rows with the same name and path are deleted first; a failed delete
            // is only logged, and the insert still runs.
            if (conflictPolicy == ConflictPolicy.OVERWRITE && sdk >= Build.VERSION_CODES.Q) {
                try {
                    resolver.delete(
                        collection,
                        "${MediaStore.MediaColumns.DISPLAY_NAME} = ? AND ${MediaStore.MediaColumns.RELATIVE_PATH} = ?",
                        arrayOf(finalFileName, relativePathWithSlash)
                    )
                } catch (t: Throwable) {
                    TransferLog.d(TAG, "[$finalFileName] 删除已有记录失败（忽略）: ${t.message}")
                }
            }
            uri = resolver.insert(collection, values)
            // If the insert returns null, the write reuses an existing row with the same name and
            // path, if one is found.
            if (uri == null && conflictPolicy == ConflictPolicy.OVERWRITE && sdk >= Build.VERSION_CODES.Q) {
                resolver.query(
                    collection,
                    arrayOf(MediaStore.MediaColumns._ID),
                    "${MediaStore.MediaColumns.DISPLAY_NAME} = ? AND ${MediaStore.MediaColumns.RELATIVE_PATH} = ?",
                    arrayOf(finalFileName, relativePathWithSlash),
                    null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val id = cursor.getLong(0)
                        uri = ContentUris.withAppendedId(collection, id)
                    }
                }
            }
            // A missing uri or stream returns false without setting any flag.
            val openUri = uri ?: return false

            resolver.openOutputStream(openUri)?.use { out ->
                writeTo(out)
            } ?: return false

            // Clears IS_PENDING so the finished item becomes visible.
            if (sdk >= Build.VERSION_CODES.Q) {
                val done = ContentValues().apply {
                    put(MediaStore.MediaColumns.IS_PENDING, 0)
                }
                resolver.update(openUri, done, null, null)
            }
            TransferLog.d(TAG, "[$fileName] MediaStore 写入成功: collection=$collection path=$relativePathWithSlash")
            true
        } catch (t: Throwable) {
            if (isPermissionFailure(t)) flags.permissionDenied = true
            TransferLog.d(
                TAG,
                "[$fileName] MediaStore 写入失败: collection=$collection path=$relativePathWithSlash err=${t.message}"
            )
            // Deletes the row this call inserted or reused, including a reused pre-existing row;
            // errors from the delete are swallowed.
            uri?.let {
                try {
                    resolver.delete(it, null, null)
                } catch (e: Throwable) {
                }
            }
            false
        }
    }

    /**
     * For example, "IMG.jpg" taken gives "IMG(1).jpg". For ".hidden", dot is 0, so the whole name
     * is the base and the result is ".hidden(1)".
     */
    private fun resolveName(
        fileName: String,
        conflictPolicy: ConflictPolicy,
        exists: (String) -> Boolean
    ): String {
        if (conflictPolicy == ConflictPolicy.OVERWRITE || !exists(fileName)) {
            return fileName
        }
        val dot = fileName.lastIndexOf('.')
        val baseName = if (dot > 0) fileName.substring(0, dot) else fileName
        val extension = if (dot > 0) fileName.substring(dot) else ""
        for (index in 1..999) {
            val candidate = "$baseName($index)$extension"
            if (!exists(candidate)) return candidate
        }
        // After 999 taken candidates, a time-based suffix is returned without an existence check.
        return "$baseName(${System.currentTimeMillis()})$extension"
    }

    internal fun mediaStoreHasName(
        resolver: ContentResolver,
        collection: Uri,
        relativePath: String,
        displayName: String
    ): Boolean {
        // Below Q, no lookup is made and the name always counts as free.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        // Returns true if any row matches; a null cursor or a query error counts as no match, so
        // the name is treated as free.
        return try {
            resolver.query(
                collection,
                arrayOf(MediaStore.MediaColumns._ID),
                "${MediaStore.MediaColumns.DISPLAY_NAME} = ? AND ${MediaStore.MediaColumns.RELATIVE_PATH} = ?",
                arrayOf(displayName, relativePath),
                null
            )?.use { c ->
                c.moveToFirst()
            } ?: false
        } catch (t: Throwable) {
            TransferLog.d(TAG, "[$displayName] 查询同名记录失败（忽略）: ${t.message}")
            false
        }
    }
}
