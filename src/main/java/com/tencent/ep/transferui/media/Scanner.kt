/*
 * Scans the device media store for photos and videos, keeps a short-lived snapshot of the results
 * and cheaper aggregate statistics, and watches the store so registered listeners are told about
 * changes. A generation counter ties these together. Every observed change or explicit
 * invalidation increments it and drops both caches, and a scan result is cached only if the
 * counter did not move while the scan ran. obtainSnapshot reuses a snapshot younger than 30
 * seconds; otherwise one caller runs the full scan while others await the same deferred and share
 * its progress. init must run before any scan or observer call, because the resolver is lateinit
 * and any earlier access throws.
 */
package com.tencent.ep.transferui.media

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.tencent.ep.transfer.https.MtimeProtocol
import com.tencent.ep.transfer.log.TransferLog
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The object stores the Context passed to init for the life of the process, which is the lint
 * warning being suppressed.
 */
@SuppressLint("StaticFieldLeak")
object Scanner {

    private const val TAG = "Scanner"
    /**
     * Maximum age, in milliseconds, of a snapshot that obtainSnapshot will still hand out.
     */
    private const val SNAPSHOT_TTL_MS = 30_000L
    /**
     * Progress is pushed on every 100th scanned item, whatever the time since the last push.
     */
    private const val PROGRESS_EVERY_N = 100
    /**
     * Between those items, pushes are also allowed once at least 200 ms have passed since the last
     * one.
     */
    private const val PROGRESS_MIN_INTERVAL_MS = 200L
    /**
     * Quiet period, in milliseconds, after the last media change before auto-backup callbacks run.
     */
    private const val DEBOUNCE_INTERVAL = 3000L

    /**
     * Byte totals are sums of the SIZE column. generation is the counter value read when the scan
     * began, and the cache hit test compares against it.
     */
    data class OnboardingMediaStats(
        val oldPhotosBytes: Long,
        val videoBytes: Long,
        val videoCount: Int,
        val screenshotBytes: Long,
        val screenshotCount: Int,
        val generation: Long
    )

    private lateinit var contentResolver: ContentResolver
    private var context: Context? = null

    /**
     * Callbacks keyed by caller tag. Registering the same tag again replaces its callback rather
     * than adding a second one.
     */
    private val autoBackupCallbacks = ConcurrentHashMap<String, () -> Unit>()
    private var mediaObserver: ContentObserver? = null
    private var pendingTrigger: Runnable? = null

    /**
     * Increases by one on each invalidation. Snapshots and stats stamped with an older value are
     * never reused.
     */
    @Volatile
    private var mediaGeneration: Long = 0L

    @Volatile
    private var latestSnapshot: MediaScanSnapshot? = null

    @Volatile
    private var cachedOnboardingStats: OnboardingMediaStats? = null

    private val scanLock = Any()

    /**
     * Non-null only while an owner is running a full scan. It is read and replaced only under
     * scanLock.
     */
    private var inFlightDeferred: CompletableDeferred<MediaScanSnapshot>? = null

    /**
     * Listeners for the scan in flight, cleared when a new owner starts and when the owner
     * finishes. A waiter that joins late gets only the later pushes.
     */
    private val inFlightProgressListeners = CopyOnWriteArrayList<(Int) -> Unit>()

    private var pendingScheduledAt = 0L
    private val debounceHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var observerPaused = false

    @Volatile
    private var lastPauseAt = 0L

    @Volatile
    private var lastResumeAt = 0L

    @Volatile
    private var lastPauseCaller = ""

    @Volatile
    private var lastResumeCaller = ""

    fun init(context: Context) {
        this.context = context
        contentResolver = context.contentResolver
    }

    fun currentGeneration(): Long = mediaGeneration

    /**
     * An empty reason is logged as "explicit".
     */
    fun invalidateSnapshot(reason: String = "") {
        bumpMediaGeneration(reason.ifEmpty { "explicit" })
    }

    /**
     * All three conditions must hold: the snapshot exists, its generation matches the current one,
     * and it is at most 30 s old. Example: scanned at t, it is still reusable at t+30000 ms but
     * not at t+30001 ms.
     */
    fun isSnapshotReusable(snap: MediaScanSnapshot?): Boolean {
        if (snap == null) return false
        if (snap.generation != mediaGeneration) return false
        return System.currentTimeMillis() - snap.scannedAtMs <= SNAPSHOT_TTL_MS
    }

    suspend fun obtainSnapshot(
        onProgress: ((Int) -> Unit)? = null
    ): MediaScanSnapshot = withContext(Dispatchers.IO) {
        // Lock-free fast path. The same test is repeated after the lock, because another scan may
        // finish in between.
        latestSnapshot?.let { cached ->
            if (isSnapshotReusable(cached)) {
                TransferLog.d(TAG, "obtainSnapshot: 复用短快照 photos=${cached.photos.size} videos=${cached.videos.size} age=${System.currentTimeMillis() - cached.scannedAtMs}ms")
                onProgress?.invoke(cached.scannedCount)
                return@withContext cached
            }
        }

        // Only one full scan runs at a time; later callers wait on the in-flight deferred.
        val (deferred, owner) = synchronized(scanLock) {
            // A scan is already running, so this caller becomes a waiter and its listener receives
            // that scan's live progress.
            inFlightDeferred?.let { existing ->
                if (onProgress != null) inFlightProgressListeners.add(onProgress)
                existing to false
            } ?: run {
                val created = CompletableDeferred<MediaScanSnapshot>()
                inFlightDeferred = created
                // Listeners left by an earlier scan are dropped before this caller's listener is
                // added.
                inFlightProgressListeners.clear()
                if (onProgress != null) inFlightProgressListeners.add(onProgress)
                created to true
            }
        }

        // Waiters rethrow the owner's failure from await, because the owner completes the deferred
        // exceptionally.
        if (!owner) {
            TransferLog.d(TAG, "obtainSnapshot: 等待 inFlight 扫描")
            val awaited = deferred.await()
            onProgress?.invoke(awaited.scannedCount)
            return@withContext awaited
        }

        // An earlier owner may have cached a fresh snapshot after the fast-path check. Reusing it
        // avoids a second full scan.
        val reusable = latestSnapshot
        if (reusable != null && isSnapshotReusable(reusable)) {
            TransferLog.d(TAG, "obtainSnapshot: 锁后复用短快照")
            onProgress?.invoke(reusable.scannedCount)
            deferred.complete(reusable)
            // Only clear the slot if it still holds this deferred, so a newer scan's state is
            // never wiped.
            synchronized(scanLock) {
                if (inFlightDeferred === deferred) {
                    inFlightDeferred = null
                    inFlightProgressListeners.clear()
                }
            }
            return@withContext reusable
        }

        try {
            // The generation is captured before scanning so any bump during the scan can be
            // detected afterwards.
            val generation = mediaGeneration
            var scannedCount = 0
            var lastEmitAt = 0L
            // lastEmitAt starts at 0, so the first item always emits. Otherwise item 100 emits at
            // once, while item 37 emits only if 200 ms have passed since the last emit.
            fun emitProgress(forceEmit: Boolean = false) {
                val now = System.currentTimeMillis()
                if (!forceEmit &&
                    scannedCount % PROGRESS_EVERY_N != 0 &&
                    now - lastEmitAt < PROGRESS_MIN_INTERVAL_MS
                ) return
                lastEmitAt = now
                val snapshot = scannedCount
                // The list is copy-on-write, so a listener added mid-scan does not disturb this
                // iteration. One throwing listener is logged and the rest still run.
                inFlightProgressListeners.forEach { listener ->
                    try {
                        listener(snapshot)
                    } catch (e: Throwable) {
                        TransferLog.w(TAG, "scan progress listener failed: ${e.message}")
                    }
                }
            }

            TransferLog.i(TAG, "obtainSnapshot: 开始全量扫描 generation=$generation")
            // scannedCount is shared by both passes, so progress counts photos and videos
            // together.
            val photos = scanAllMedia("photo") {
                scannedCount++
                emitProgress(false)
            }
            val videos = scanAllMedia("video") {
                scannedCount++
                emitProgress(false)
            }
            // The forced emit delivers the exact final total even when it was throttled away.
            emitProgress(true)

            val snapshot = MediaScanSnapshot(
                photos = photos,
                videos = videos,
                generation = generation,
                scannedAtMs = System.currentTimeMillis()
            )
            // A media change during the scan makes the result stale, so it is not cached.
            if (mediaGeneration == generation) {
                latestSnapshot = snapshot
            } else {
                TransferLog.i(TAG, "obtainSnapshot: 扫描期间 generation 已变，不缓存快照")
            }
            TransferLog.i(TAG, "📊 媒体库记录: ${photos.size} 张照片, ${videos.size} 个视频 (scanned=$scannedCount, reusedCache=false)")
            // Waiters are released with the snapshot even when it was not cached.
            deferred.complete(snapshot)
            snapshot
        } catch (e: Exception) {
            TransferLog.e(TAG, "obtainSnapshot 失败: ${e.message}", e)
            deferred.completeExceptionally(e)
            throw e
        } finally {
            // Runs on success and on failure, so a failed scan never leaves a stale deferred that
            // would block later callers.
            synchronized(scanLock) {
                if (inFlightDeferred === deferred) {
                    inFlightDeferred = null
                    inFlightProgressListeners.clear()
                }
            }
        }
    }

    suspend fun scanOnboardingStats(): OnboardingMediaStats = withContext(Dispatchers.IO) {
        // Unlike the snapshot, these stats have no age limit. They stay valid until the generation
        // changes.
        cachedOnboardingStats?.let { cached ->
            if (cached.generation == mediaGeneration) {
                TransferLog.d(TAG, "scanOnboardingStats: 缓存命中 generation=${cached.generation}")
                return@withContext cached
            }
        }

        val generation = mediaGeneration
        // One year as 365 days in milliseconds, that is 31,536,000,000 ms before now.
        val oneYearAgo = System.currentTimeMillis() - 365L * 24 * 60 * 60 * 1000L
        TransferLog.i(TAG, "scanOnboardingStats: 开始轻量聚合扫描 generation=$generation")

        // From Android Q on, the folder comes from RELATIVE_PATH. Older versions match against the
        // DATA file path instead.
        val hasRelativePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        var oldPhotosBytes = 0L
        var screenshotBytes = 0L
        var screenshotCount = 0
        var videoBytes = 0L
        var videoCount = 0

        run {
            val cols = mutableListOf(
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATE_TAKEN,
            )
            if (hasRelativePath) cols += MediaStore.Images.Media.RELATIVE_PATH
            else cols += MediaStore.Images.Media.DATA
            try {
                contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    cols.toTypedArray(), null, null, null
                )?.use { cursor ->
                    val sizeIdx = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
                    val dateAddedIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                    val dateTakenIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
                    val relPathIdx = if (hasRelativePath) cursor.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH) else -1
                    val dataIdx = if (hasRelativePath) -1 else cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    TransferLog.d(TAG, "scanOnboardingStats: photo cursor count=${cursor.count}")
                    while (cursor.moveToNext()) {
                        val size = if (sizeIdx >= 0) cursor.getLong(sizeIdx) else 0L
                        val dateAdded = if (dateAddedIdx >= 0) cursor.getLong(dateAddedIdx) else 0L
                        var dateTaken = if (dateTakenIdx >= 0) cursor.getLong(dateTakenIdx) else 0L
                        // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, hence the ×1000
                        // fallback. If both are 0 the photo is never counted as old, because the
                        // range starts at 1.
                        if (dateTaken <= 0L) dateTaken = dateAdded * 1000L
                        if (dateTaken in 1L until oneYearAgo) oldPhotosBytes += size
                        val path = when {
                            relPathIdx >= 0 -> cursor.getString(relPathIdx)
                            dataIdx >= 0 -> cursor.getString(dataIdx)
                            else -> null
                        } ?: ""
                        // A row counts toward screenshots if its folder or path contains any of
                        // three markers. The Latin marker is matched ignoring case, the other two
                        // exactly.
                        if (path.contains("Screenshot", ignoreCase = true) ||
                            path.contains("截屏") || path.contains("屏幕截图")) {
                            screenshotBytes += size
                            screenshotCount++
                        }
                    }
                }
            } catch (e: Exception) {
                TransferLog.e(TAG, "scanOnboardingStats photo 扫描异常: ${e.message}", e)
            }
        }

        run {
            val cols = arrayOf(
                MediaStore.Video.Media.SIZE,
            )
            try {
                contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    cols, null, null, null
                )?.use { cursor ->
                    val sizeIdx = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)
                    TransferLog.d(TAG, "scanOnboardingStats: video cursor count=${cursor.count}")
                    while (cursor.moveToNext()) {
                        val size = if (sizeIdx >= 0) cursor.getLong(sizeIdx) else 0L
                        // Every video row is counted, and a missing SIZE column adds 0 bytes.
                        videoBytes += size
                        videoCount++
                    }
                }
            } catch (e: Exception) {
                TransferLog.e(TAG, "scanOnboardingStats video 扫描异常: ${e.message}", e)
            }
        }

        TransferLog.i(TAG, "scanOnboardingStats 完成: oldPhotos=${oldPhotosBytes / 1024 / 1024}MB, video=${videoBytes / 1024 / 1024}MB(${videoCount}个), screenshot=${screenshotBytes / 1024 / 1024}MB(${screenshotCount}个)")
        val result = OnboardingMediaStats(oldPhotosBytes, videoBytes, videoCount, screenshotBytes, screenshotCount, generation)
        // Stale stats are still returned to this caller, but they are not cached once the
        // generation moved.
        if (mediaGeneration == generation) {
            cachedOnboardingStats = result
        }
        result
    }

    /**
     * Any query failure, including a missing _ID column, is logged and the items read so far are
     * returned. Because of this, obtainSnapshot never sees these errors.
     */
    private suspend fun scanAllMedia(
        type: String,
        onItem: (() -> Unit)? = null
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        val items = mutableListOf<MediaItem>()
        // Any type other than "photo" queries the video table.
        val uri = when (type) {
            "photo" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        TransferLog.d(TAG, "🔍 开始扫描 $type，URI: $uri")

        val hasRelativePath = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
        val projection = mutableListOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
        )
        // RELATIVE_PATH is inserted before DATA. Columns are later found by name, so their
        // position in the projection does not matter.
        if (hasRelativePath) projection.add(5, MediaStore.MediaColumns.RELATIVE_PATH)
        projection.add(MediaStore.MediaColumns.DATE_TAKEN)
        if (type == "video") projection.add(MediaStore.Video.Media.DURATION)

        try {
            // Results are ordered newest-added first, and the snapshot lists keep that order.
            contentResolver.query(
                uri,
                projection.toTypedArray(),
                null,
                null,
                "${MediaStore.MediaColumns.DATE_ADDED} DESC"
            )?.use { cursor ->
                TransferLog.d(TAG, "📊 $type 查询结果: ${cursor.count} 个")
                TransferLog.d(TAG, "📊 可用列: ${cursor.columnNames.joinToString()}")

                if (cursor.moveToFirst()) {
                    val idCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                    val nameCol = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                    val sizeCol = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                    val dateAddedCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)
                    val dateModifiedCol =
                        cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)
                    val relPathCol = if (hasRelativePath) {
                        cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)
                    } else {
                        -1
                    }
                    val dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    val widthCol = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)
                    val heightCol = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
                    val durCol =
                        if (type == "video") cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
                        else -1
                    val dateTakenCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_TAKEN)

                    do {
                        val id = cursor.getLong(idCol)
                        val size = if (sizeCol >= 0) cursor.getLong(sizeCol) else 0L
                        val dateAdded =
                            if (dateAddedCol >= 0) cursor.getLong(dateAddedCol) * 1000 else 0L
                        val dateTakenMs = if (dateTakenCol >= 0) cursor.getLong(dateTakenCol) else 0L
                        val dateModifiedSec =
                            if (dateModifiedCol >= 0) cursor.getLong(dateModifiedCol) else 0L
                        val mtimeProtocol = MtimeProtocol.fromMediaStore(
                            dateModifiedSeconds = dateModifiedSec,
                            dateTakenMillis = dateTakenMs
                        )
                        val absPath = if (dataCol >= 0) cursor.getString(dataCol) else null
                        val relPath = when {
                            // If the RELATIVE_PATH column exists but is null, the result is ""
                            // with no fallback to the absolute path.
                            relPathCol >= 0 -> cursor.getString(relPathCol) ?: ""
                            absPath.isNullOrEmpty() -> ""
                            else -> deriveRelativePathFromAbsolute(absPath)
                        }
                        val displayName = if (nameCol >= 0) cursor.getString(nameCol) else null
                        // Prefer the on-disk file name; otherwise make the display name unique by id.
                        val name = absPath?.let { File(it).name?.takeIf { s -> s.isNotBlank() } }
                            ?: displayName?.let { appendUniqueSuffix(it, id) }
                            ?: ("unknown_$id")
                        val width = if (widthCol >= 0) cursor.getInt(widthCol) else 0
                        val height = if (heightCol >= 0) cursor.getInt(heightCol) else 0
                        val duration = if (durCol >= 0) cursor.getLong(durCol) else 0L
                        // The item URI is the table URI with the row id appended.
                        val itemUri = android.content.ContentUris.withAppendedId(uri, id)

                        items.add(
                            MediaItem(
                                id = id.toString(),
                                name = name,
                                uri = itemUri,
                                size = size,
                                modTime = dateAdded,
                                width = width,
                                height = height,
                                relativePath = relPath,
                                contentId = id,
                                duration = duration,
                                dateTaken = dateTakenMs,
                                absolutePath = absPath ?: "",
                                sourceMtime = mtimeProtocol,
                            )
                        )
                        onItem?.invoke()
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "❌ 扫描 $type 失败: ${e.message}", e)
        }

        TransferLog.d(TAG, "✅ $type 扫描完成: ${items.size} 条 MediaStore 记录")
        items
    }

    /**
     * Returns the parent folder relative to external storage, with a trailing slash. Example:
     * "/storage/emulated/0/DCIM/Camera/a.jpg" under root "/storage/emulated/0" gives
     * "DCIM/Camera/". A file directly in the root, or outside it, gives "".
     */
    private fun deriveRelativePathFromAbsolute(absolutePath: String): String {
        if (absolutePath.isBlank()) return ""
        val parent = File(absolutePath).parent ?: return ""
        val storageRoot = try {
            @Suppress("DEPRECATION")
            Environment.getExternalStorageDirectory()?.absolutePath
        } catch (e: Exception) {
            TransferLog.w(TAG, "getExternalStorageDirectory failed: ${e.message}")
            null
        } ?: return ""
        val normalizedRoot = storageRoot.trimEnd('/')
        val normalizedParent = parent.trimEnd('/')
        // The prefix test ignores case, so root and parent spellings that differ only in case
        // still match.
        if (!normalizedParent.startsWith(normalizedRoot, ignoreCase = true)) {
            TransferLog.w(TAG, "无法从绝对路径推导相对目录（前缀不匹配）: path=$absolutePath root=$normalizedRoot")
            return ""
        }
        val relative = normalizedParent.substring(normalizedRoot.length).trimStart('/')
        if (relative.isEmpty()) return ""
        return if (relative.endsWith("/")) relative else "$relative/"
    }

    /**
     * The observer is registered only for the first caller; later calls just add or replace their
     * tag's callback.
     */
    fun startMediaObserver(tag: String, onAutoBackupRequested: () -> Unit) {
        autoBackupCallbacks[tag] = onAutoBackupRequested
        ensureObserverRegistered()
        TransferLog.i(TAG, "📡 媒体库监听注册: tag=$tag, 当前监听方=${autoBackupCallbacks.keys}")
    }

    /**
     * Pausing is a single flag, not a counter, so one resumeObserver call undoes any number of
     * pauses. Changes seen while paused still invalidate caches but do not trigger callbacks.
     */
    fun pauseObserver() {
        val caller = callerInfo()
        val prev = observerPaused
        observerPaused = true
        lastPauseAt = System.currentTimeMillis()
        lastPauseCaller = caller
        TransferLog.i(TAG, "📡 媒体库监听已暂停（还原/备份期间）prevPaused=$prev caller=[$caller]")
        // A repeated pause is logged as a warning, but state is set the same way.
        if (prev) {
            TransferLog.w(TAG, "⚠️ pauseObserver 被重复调用！可能是双链路并发触发的征兆。$caller")
        }
    }

    fun resumeObserver() {
        val caller = callerInfo()
        val prev = observerPaused
        observerPaused = false
        lastResumeAt = System.currentTimeMillis()
        lastResumeCaller = caller
        TransferLog.i(TAG, "📡 媒体库监听已恢复 prevPaused=$prev caller=[$caller]")
        if (!prev) {
            TransferLog.w(TAG, "⚠️ resumeObserver 在未暂停状态下被调用，可能是状态机错乱。$caller")
        }
    }

    /**
     * An unknown tag is ignored. Removing the last tag unregisters the observer and resets all
     * state through stopAllMediaObservers.
     */
    fun stopMediaObserver(tag: String) {
        val removed = autoBackupCallbacks.remove(tag) != null
        if (!removed) return
        if (autoBackupCallbacks.isEmpty()) {
            TransferLog.i(TAG, "📡 媒体库监听注销: tag=$tag, 已无监听方，解绑 observer")
            stopAllMediaObservers()
        } else {
            TransferLog.i(TAG, "📡 媒体库监听注销: tag=$tag, 剩余监听方=${autoBackupCallbacks.keys}")
        }
    }

    /**
     * This also clears every tag's callback and forces the observer out of the paused state. A
     * later startMediaObserver therefore starts unpaused.
     */
    fun stopAllMediaObservers() {
        mediaObserver?.let {
            contentResolver.unregisterContentObserver(it)
            mediaObserver = null
        }
        // Cancels any debounce still waiting, so no callback fires after stopping.
        pendingTrigger?.let { debounceHandler.removeCallbacks(it) }
        pendingTrigger = null
        pendingScheduledAt = 0L
        autoBackupCallbacks.clear()
        observerPaused = false
        TransferLog.i(TAG, "📡 媒体库监听已停止")
    }

    @JvmStatic
    fun isObserverPaused(): Boolean = observerPaused

    @JvmStatic
    fun dumpObserverState(): String {
        val now = System.currentTimeMillis()
        return buildString {
            append("observerPaused=").append(observerPaused)
            append(", lastPauseAt=")
                .append(if (lastPauseAt > 0) "${(now - lastPauseAt) / 1000}s前" else "never")
            append(" by [").append(lastPauseCaller).append("]")
            append(", lastResumeAt=")
                .append(if (lastResumeAt > 0) "${(now - lastResumeAt) / 1000}s前" else "never")
            append(" by [").append(lastResumeCaller).append("]")
        }
    }

    private fun bumpMediaGeneration(reason: String) {
        // Both caches are cleared at once, so nothing stamped with the old generation survives the
        // bump.
        mediaGeneration += 1
        latestSnapshot = null
        cachedOnboardingStats = null
        TransferLog.d(TAG, "mediaGeneration=$mediaGeneration reason=$reason")
    }

    private fun ensureObserverRegistered() {
        if (mediaObserver != null) return
        // The observer runs on the main looper, so onChange, the debounce handler and the trigger
        // all run on the same thread.
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                // The bump happens before the pause check, so media changed during a pause still
                // makes the next scan fresh.
                bumpMediaGeneration("content_observer")
                if (observerPaused) {
                    val ago = if (lastPauseAt > 0) "${(System.currentTimeMillis() - lastPauseAt) / 1000}s" else "?"
                    TransferLog.w(TAG, "📡 媒体库变化检测(已暂停，忽略回调): $uri | pausedFor=$ago by [$lastPauseCaller]")
                    return
                }
                scheduleTrailingTrigger(uri)
            }
        }
        mediaObserver = observer
        // Both registrations pass notifyForDescendants = true, so changes to individual item URIs
        // under either table are reported.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer)
        TransferLog.i(TAG, "📡 媒体库实时监听已启动")
    }

    // Trailing debounce: each change pushes the callback back until the media store stays quiet.
    private fun scheduleTrailingTrigger(uri: Uri?) {
        // Example: changes at 0, 1000 and 2500 ms each repost the trigger, and the callbacks run
        // once, at 5500 ms.
        val now = System.currentTimeMillis()
        pendingTrigger?.let { debounceHandler.removeCallbacks(it) }
        // pendingScheduledAt is reset on every change, so the logged wait is the time since the
        // previous change, not the first.
        val label = if (pendingScheduledAt > 0) "续期(已等${now - pendingScheduledAt}ms)" else "新建"
        TransferLog.i(TAG, "📡 媒体库变化检测(trailing debounce $label): $uri")
        pendingScheduledAt = now

        val trigger = Runnable {
            pendingTrigger = null
            pendingScheduledAt = 0L
            // The pause is checked again here, because a pause may start during the quiet window.
            if (observerPaused) {
                TransferLog.w(TAG, "📡 trailing debounce 触发时发现 observer 已暂停，跳过本次回调")
                return@Runnable
            }
            // Iterating a copy of the tags and re-reading each callback means a tag removed
            // meanwhile is skipped. A throwing callback does not stop the others.
            val callbacksList = autoBackupCallbacks.keys.toList()
            TransferLog.i(TAG, "📡 媒体库变化检测(静默期已满，触发回调) 监听方=$callbacksList")
            for (tag in callbacksList) {
                val callback = autoBackupCallbacks[tag] ?: continue
                try {
                    callback()
                } catch (t: Throwable) {
                    TransferLog.e(TAG, "📡 媒体变化回调异常 tag=$tag: ${t.message}", t)
                }
            }
        }
        pendingTrigger = trigger
        debounceHandler.postDelayed(trigger, DEBOUNCE_INTERVAL)
    }

    /**
     * drop(2) skips the frames of callerInfo and of the pause or resume method that called it. The
     * next three frames are joined as simple class name, method and line.
     */
    private fun callerInfo(): String {
        return try {
            val frames = Throwable().stackTrace.drop(2).take(3)
            frames.joinToString(" <- ") { f ->
                val cls = f.className.substringAfterLast('.')
                "$cls.${f.methodName}:${f.lineNumber}"
            }.ifEmpty { "<unknown>" }
        } catch (t: Throwable) {
            "<error:${t.message}>"
        }
    }

    /**
     * The first dot is treated as the extension only if 1 to 5 letters or digits follow it.
     * Example: "a.jpg" with id 7 gives "a_7.jpg", while "notes" gives "notes_7".
     */
    internal fun appendUniqueSuffix(displayName: String, id: Long): String {
        val dot = displayName.indexOf('.')
        val looksLikeExt = dot > 0 && dot < displayName.length - 1 &&
            displayName.length - dot - 1 in 1..5 &&
            displayName.substring(dot + 1).all { ch -> ch.isLetterOrDigit() }
        return if (looksLikeExt) {
            "${displayName.substring(0, dot)}_${id}${displayName.substring(dot)}"
        } else {
            "${displayName}_${id}"
        }
    }
}
