/*
 * Counts the local photos and videos not yet backed up to one PC. It scans media through
 * DefaultMediaProvider and checks each file against that PC's snapshot manifest. Both public
 * methods go through awaitManifest, which turns the asynchronous fetchBackupManifest callback into
 * a blocking wait, so callers must stay off the main thread. A scanned file is pending only when
 * its key, built by snapshotSubPath, mediaRelPath and dedupeKey, is missing from the manifest.
 */
package com.tencent.ep.transferui.devices

import android.content.Context
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.media.DefaultMediaProvider
import com.tencent.ep.transferui.media.MediaItem
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * 用 [DefaultMediaProvider] 扫描 + [HttpsUploadManager.fetchBackupManifest] 拉取
 * PC 端 snapshot manifest，计算"待备份"文件数。阻塞调用，必须在子线程。
 *
 * 设计要点：
 *  - 每次调用都现场取扫描 + 现场取 manifest：Pending = scan 总数 - |scan ∩ manifest|
 *  - manifest 拉取失败时按空清单计算（即全部视为待备份）
 *
 * dedupe key = `snapshotSubPath(media, type) + "/" + media.name | size`
 */
object BackupPendingCounter {

    private const val TAG = "BackupPendingCounter"

    /** 等待 manifest 回调的最长时间（秒） */
    private const val MANIFEST_TIMEOUT_SEC = 15L

    /**
     * Keys must match manifest entries character for character; for example a photo with
     * relativePath " DCIM/Camera/ ", name a.jpg and size 2048 becomes
     * Photos/DCIM/Camera/a.jpg|2048.
     */
    private fun dedupeKey(relPath: String, sizeBytes: Long): String =
        "$relPath|$sizeBytes"

    /** 拼 manifest 子目录：Photos / Videos 加上去掉首尾空白和 '/' 的相对路径 */
    private fun snapshotSubPath(item: MediaItem, mediaType: String): String {
        // Any mediaType other than exactly "video" goes under Photos, and an empty relative path
        // leaves only the base folder, e.g. Photos/a.jpg.
        val base = if (mediaType == "video") "Videos" else "Photos"
        val rel = item.relativePath.trim().trim('/')
        return if (rel.isEmpty()) base else "$base/$rel"
    }

    private fun mediaRelPath(item: MediaItem, mediaType: String): String =
        "${snapshotSubPath(item, mediaType)}/${item.name}"

    /**
     * 阻塞调用 [HttpsUploadManager.fetchBackupManifest] 拉单个 deviceId 的快照清单；
     * deviceId 为空 / 通道未就绪 / 超时 / 失败都返回 null
     */
    private fun awaitManifest(context: Context, expectedPcDeviceId: String): List<String>? {
        if (expectedPcDeviceId.isBlank()) {
            TransferLog.d(TAG, "awaitManifest: blank deviceId")
            return null
        }
        val mgr = HttpsUploadManager.getInstance(context.applicationContext)
        if (!mgr.isHttpBackupReady(expectedPcDeviceId)) {
            TransferLog.d(TAG, "awaitManifest: device ${expectedPcDeviceId.take(8)} not http-ready")
            return null
        }
        val latch = CountDownLatch(1)
        // If the wait times out before the callback assigns result, this preset failure is what
        // gets read, so a timeout is reported like any other failure and yields null.
        var result: TransferResult<List<String>> = TransferResult.failure(java.lang.Exception("timeout"))
        mgr.fetchBackupManifest(expectedPcDeviceId) {
            result = it
            latch.countDown()
        }
        latch.await(MANIFEST_TIMEOUT_SEC, TimeUnit.SECONDS)
        return if (result.isSuccess) {
            result.getOrNull()
        } else {
            TransferLog.w(TAG, "awaitManifest failed: ${result.exceptionOrNull()?.message}")
            null
        }
    }

    /**
     * 算"待备份"文件数（必须在子线程；等待 manifest 至多 [MANIFEST_TIMEOUT_SEC] s）。
     * 返回本次扫描中不在 manifest 里的文件数。
     */
    fun computePendingCount(context: Context, expectedPcDeviceId: String): Int {
        val provider = DefaultMediaProvider(context.applicationContext)
        val (photos, videos) = provider.scanAllMediaFiles()
        val manifest = awaitManifest(context, expectedPcDeviceId)
        // A failed fetch becomes an empty set, so every scanned file counts; duplicate manifest
        // entries collapse here. Example: 3 photos and 2 videos with 2 of their keys in the
        // manifest give pending = 3.
        val manifestSet: Set<String> = manifest?.toSet() ?: emptySet()
        var pending = 0
        for (p in photos) {
            val key = dedupeKey(mediaRelPath(p, "photo"), p.size)
            if (key !in manifestSet) pending++
        }
        for (v in videos) {
            val key = dedupeKey(mediaRelPath(v, "video"), v.size)
            if (key !in manifestSet) pending++
        }
        // In this log, manifest=-1 marks a failed fetch, which keeps it apart from an empty
        // manifest of size 0.
        TransferLog.d(
            TAG,
            "computePendingCount(${expectedPcDeviceId.take(8)}) pending=$pending " +
                "scanned=${photos.size + videos.size} manifest=${manifest?.size ?: -1}"
        )
        return pending
    }

    /**
     * 直接拿 PC 端 manifest 条目数（不扫描本地媒体）。阻塞 ≤ [MANIFEST_TIMEOUT_SEC]s；
     * 拉取失败返回 null。
     */
    fun fetchManifestCount(context: Context, expectedPcDeviceId: String): Int? {
        // Returns the raw list size, so duplicate entries are counted here, unlike the set used in
        // computePendingCount.
        val manifest = awaitManifest(context, expectedPcDeviceId) ?: return null
        TransferLog.d(TAG, "fetchManifestCount(${expectedPcDeviceId.take(8)})=${manifest.size}")
        return manifest.size
    }
}
