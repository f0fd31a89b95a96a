package com.tencent.ep.transfer.https

import android.content.Context
import android.os.SystemClock
import com.tencent.ep.transfer.TransferResult
import com.tencent.ep.transfer.log.TransferLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class HttpsUploadManager(
    private val appContext: Context
) {

    private val activeCalls = ConcurrentHashMap<String, Pair<String, Call>>()

    // ---- Restore download from PC ----

    /**
     * Download a PC backup file to the phone for restore.
     * Returns the downloaded temp file via the callback.
     */
    fun downloadRestoreFile(
        pcDeviceId: String,
        snapshotId: String,
        filePath: String,
        callback: (TransferResult<RestoreDownloadResult>) -> Unit
    ) {
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            callback(TransferResult.failure(Exception("HTTPS not configured for device")))
            return
        }

        val url = endpoint.urlOf("restore/download")
        val body = JSONObject()
            .put("snapshotId", snapshotId)
            .put("filePath", filePath)
        val requestBody = body.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val request = endpoint.authRequest(url)
            .post(requestBody)
            .build()

        // Only the first 8 characters of the device id are logged.
        TransferLog.i("HttpsUploadManager", "restore/download -> $url device=${endpoint.pcDeviceId.take(8)} filePath=$filePath")

        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                TransferLog.w("HttpsUploadManager", "restore/download failed: $filePath ${e.message}")
                reportRestoreDownload(false, 0, 0, e.message)
                callback(TransferResult.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path. Because use is inline, the early return
                // below leaves onResponse itself.
                response.use {
                    if (response.code != 200) {
                        val errBody = response.body?.string()
                        TransferLog.w("HttpsUploadManager", "restore/download HTTP ${response.code}: $filePath body=$errBody")
                        reportRestoreDownload(false, response.code, 0, "HTTP ${response.code}")
                        callback(TransferResult.failure(Exception("HTTP ${response.code}")))
                        return
                    }
                    try {
                        val fileName = response.header("X-File-Name")
                            ?.let { urlDecode(it) } ?: ""
                        val fileSize = response.header("X-File-Size")?.toLongOrNull() ?: -1L
                        // Missing or invalid mtime header falls back to the protocol's default.
                        val fileMtimeMs = com.tencent.ep.transfer.https.MtimeProtocol.parse(response.header("X-File-Mtime"))

                        // On success the temp file is handed to the callback, and from then on the
                        // caller is responsible for deleting it.
                        val tempFile = File.createTempFile("restore_", ".tmp", appContext.cacheDir)
                        try {
                            val source = response.body?.source() ?: throw IOException("empty response body")
                            FileOutputStream(tempFile).use { output ->
                                val buffer = Buffer()
                                // Each read moves at most 64 KiB into the buffer, and
                                // readByteArray empties it again, so memory stays at one chunk and
                                // no byte is written twice. The loop ends when read returns -1 at
                                // end of stream.
                                while (source.read(buffer, 64 * 1024L) != -1L) {
                                    output.write(buffer.readByteArray())
                                }
                            }
                        } catch (e: Exception) {
                            // A partial temp file is removed before rethrowing, so the cache never
                            // keeps a truncated download. The rethrow lands in the outer catch,
                            // which reports the failure.
                            try {
                                tempFile.delete()
                            } catch (ignored: Exception) {
                            }
                            throw e
                        }

                        val actualSize = tempFile.length()
                        // A size mismatch is only logged and the download still succeeds. A
                        // fileSize of -1 means the header was missing or not numeric, so the check
                        // is skipped.
                        if (fileSize >= 0 && fileSize != actualSize) {
                            TransferLog.w("HttpsUploadManager", "restore/download size mismatch header=$fileSize actual=$actualSize file=$filePath")
                        }
                        // A blank or missing X-File-Name falls back to the last segment of the
                        // requested path: "a/b/c.jpg" gives "c.jpg", and a path with no '/' is
                        // used whole.
                        val resolvedFileName = fileName.ifBlank { filePath.substringAfterLast('/') }
                        TransferLog.i("HttpsUploadManager", "restore/download OK: $filePath -> ${tempFile.absolutePath} size=$actualSize mtime=$fileMtimeMs")
                        reportRestoreDownload(true, 200, actualSize, null)

                        callback(TransferResult.success(RestoreDownloadResult(tempFile, actualSize, resolvedFileName, fileMtimeMs)))
                    } catch (e: Exception) {
                        TransferLog.e("HttpsUploadManager", "restore/download parse failed: $filePath ${e.message}", e)
                        // Status 200 is reported because the HTTP exchange itself succeeded; only
                        // reading or parsing the body failed.
                        reportRestoreDownload(false, 200, 0, e.message)
                        callback(TransferResult.failure(e))
                    }
                }
            }
        })
    }

    /**
     * Download a file sent by the PC, retrying once on another host.
     */
    fun downloadSendFile(
        pcDeviceId: String,
        sessionId: String,
        fileId: String,
        callback: (TransferResult<SendDownloadResult>) -> Unit
    ) {
        downloadSendFileOnce(pcDeviceId, sessionId, fileId, true, callback)
    }

    /**
     * Fetch the backup manifest: the list of keys reported by the PC.
     */
    fun fetchBackupManifest(
        pcDeviceId: String,
        callback: (TransferResult<List<String>>) -> Unit
    ) {
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            // A missing config is reported under the same "network" category as a transport
            // failure, with zero duration.
            reportManifestSync(false, 0, 0, "network", 0L)
            callback(TransferResult.failure(Exception("HTTPS not configured for device")))
            return
        }

        val url = endpoint.urlOf("backup-manifest")
        val body = "{}".toRequestBody("application/json".toMediaTypeOrNull())
        val request = endpoint.authRequest(url).post(body).build()
        // elapsedRealtime is monotonic, so durations are not skewed by wall-clock changes.
        val startMs = SystemClock.elapsedRealtime()

        TransferLog.i("HttpsUploadManager", "backup-manifest -> $url device=${endpoint.pcDeviceId.take(8)}")

        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val duration = SystemClock.elapsedRealtime() - startMs
                reportManifestSync(false, 0, 0, "network", duration)
                callback(TransferResult.failure(e))
            }
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val duration = SystemClock.elapsedRealtime() - startMs
                    if (response.code != 200) {
                        reportManifestSync(false, response.code, 0, "http_error", duration)
                        callback(TransferResult.failure(Exception("HTTP ${response.code}")))
                        return
                    }
                    try {
                        // A null body is treated as an empty manifest and still reported as
                        // success.
                        val text = response.body?.string() ?: "[]"
                        val array = org.json.JSONArray(text)
                        val list = ArrayList<String>(array.length())
                        for (i in 0 until array.length()) list.add(array.getString(i))
                        TransferLog.i(
                            "HttpsUploadManager",
                            "backup-manifest OK: ${list.size} keys device=${endpoint.pcDeviceId.take(8)}"
                        )
                        reportManifestSync(true, response.code, list.size, "", duration)
                        callback(TransferResult.success(list))
                    } catch (e: Throwable) {
                        reportManifestSync(false, response.code, 0, "invalid_response", duration)
                        callback(TransferResult.failure(Exception(e.message, e)))
                    }
                }
            }
        })
    }

    /**
     * This reads the concurrent map's size without locking, so the count is a snapshot that may
     * already be stale.
     */
    val activeUploadCount: Int
        get() = activeCalls.size

    fun hasAnyConfiguredDevice(): Boolean =
        PerDeviceTransferConfigStore.allDeviceIds().any { id ->
            val config = PerDeviceTransferConfigStore.forDevice(id)
            // A device counts only if it has a config that also passes isValid.
            config != null && config.isValid()
        }

    /**
     * Marks [host] as the preferred host of the device, adding it in front of
     * the known hosts when it is not among them yet.
     */
    @Synchronized
    fun hintPreferredHost(pcDeviceId: String, host: String?) {
        // Null, empty and whitespace-only hosts are ignored, and all later comparisons use the
        // trimmed value.
        val trimmed = host?.trim()?.takeIf { it.isNotEmpty() } ?: return
        if (pcDeviceId.isBlank()) return
        if (isVirtualOrUnusableIp(trimmed)) {
            TransferLog.d("HttpsUploadManager", "hintPreferredHost: ignore virtual/unusable $trimmed")
            return
        }
        val store = PerDeviceTransferConfigStore
        val config = store.forDevice(pcDeviceId)
        if (config == null) {
            TransferLog.d("HttpsUploadManager", "hintPreferredHost: no config for ${pcDeviceId.take(8)}, ignore")
            return
        }
        // Skipping this case avoids rewriting the store when nothing would change.
        if (config.preferredHost == trimmed) return
        // A host that is already known keeps the list order and only becomes preferred. A new host
        // is put in front: hosts [a, b] with hint c gives [c, a, b], and hint b leaves [a, b].
        val hosts = if (config.hosts.contains(trimmed)) config.hosts else (listOf(trimmed) + config.hosts).distinct()
        store.put(config.copy(hosts = hosts, preferredHost = trimmed))
        TransferLog.i(
            "HttpsUploadManager",
            "hintPreferredHost: device=${pcDeviceId.take(8)} preferredHost=$trimmed" +
                if (hosts != config.hosts) " mergedIntoHosts=$hosts" else ""
        )
    }

    fun isHttpBackupReady(deviceId: String): Boolean {
        if (deviceId.isBlank()) return false
        val config = PerDeviceTransferConfigStore.forDevice(deviceId)
        return config != null && config.isValid()
    }

    // ---- Restore file listing from PC ----

    /**
     * List files in a PC backup directory.
     * @param dirPath relative path within the backup, or "" for the root
     */
    fun listRestoreFiles(
        pcDeviceId: String,
        snapshotId: String,
        dirPath: String,
        callback: (TransferResult<List<RestoreListEntry>>) -> Unit
    ) {
        val endpoint = resolve(pcDeviceId)
        if (endpoint == null) {
            callback(TransferResult.failure(Exception("HTTPS not configured for device")))
            return
        }

        val url = endpoint.urlOf("restore/list")
        val body = JSONObject()
            .put("snapshotId", snapshotId)
            .put("dirPath", dirPath)
        val requestBody = body.toString().toRequestBody("application/json".toMediaTypeOrNull())
        val request = endpoint.authRequest(url)
            .post(requestBody)
            .build()

        TransferLog.i("HttpsUploadManager", "restore/list -> $url device=${endpoint.pcDeviceId.take(8)} dirPath=$dirPath")

        endpoint.uploadClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                TransferLog.w("HttpsUploadManager", "restore/list failed: $dirPath ${e.message}")
                reportRestoreList(false, 0, 0, e.message)
                callback(TransferResult.failure(e))
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (response.code != 200) {
                        val errBody = response.body?.string()
                        TransferLog.w("HttpsUploadManager", "restore/list HTTP ${response.code}: $dirPath body=$errBody")
                        reportRestoreList(false, response.code, 0, "HTTP ${response.code}")
                        callback(TransferResult.failure(Exception("HTTP ${response.code}")))
                        return
                    }
                    try {
                        val bodyStr = response.body?.string() ?: "{}"
                        val json = JSONObject(bodyStr)
                        // A body without "entries" yields an empty list and success, not an error.
                        val entriesArray = json.optJSONArray("entries") ?: JSONArray()
                        val list = ArrayList<RestoreListEntry>(entriesArray.length())
                        for (i in 0 until entriesArray.length()) {
                            val obj = entriesArray.getJSONObject(i)
                            val name = obj.optString("name", "")
                            // Entries without a name are dropped, so the result can be shorter
                            // than the array.
                            if (name.isEmpty()) continue
                            val type = obj.optString("type", "file")
                            // An explicit isFile flag wins over type. Otherwise anything that is
                            // not "dir" counts as a file, including a missing type.
                            val isFile = if (obj.has("isFile")) obj.optBoolean("isFile", true) else type != "dir"
                            // A non-blank server path is used as given. Otherwise the path is
                            // built from dirPath and name: "photos" and "a.jpg" give
                            // "photos/a.jpg", and the root "" gives just "a.jpg".
                            val path = obj.takeIf { it.has("path") }?.optString("path")
                                ?.takeIf { it.isNotBlank() }
                                ?: if (dirPath.isEmpty()) name else "$dirPath/$name"
                            val size = obj.optLong("size", 0L)
                            // A missing mtime is read as 0 and then passed through the protocol's
                            // sanitize.
                            val entryMtime = com.tencent.ep.transfer.https.MtimeProtocol.sanitize(obj.optLong("mtime", 0L))
                            list.add(RestoreListEntry(name, path, size, isFile, entryMtime))
                        }
                        TransferLog.i("HttpsUploadManager", "restore/list OK: $dirPath -> ${list.size} entries")
                        reportRestoreList(true, 200, list.size, null)
                        callback(TransferResult.success(list))
                    } catch (e: Exception) {
                        TransferLog.e("HttpsUploadManager", "restore/list parse failed: $dirPath ${e.message}", e)
                        reportRestoreList(false, 200, 0, e.message)
                        callback(TransferResult.failure(e))
                    }
                }
            }
        })
    }

}
