package com.tencent.ep.transferui.media

/**
 * Recounts a cancelled upload from the manifest keys. The client counts are kept when the manifest
 * misses any client-confirmed key or when the recount has fewer files than the client counted.
 */
internal object CancelledUploadManifestReconciler {
    data class PendingFile(
        val key: String,
        val size: Long,
        val isVideo: Boolean
    )

    data class Counts(
        val files: Int,
        val bytes: Long,
        val photos: Int,
        val videos: Int
    )

    fun reconcile(
        pendingFiles: List<PendingFile>,
        manifestKeys: Set<String>,
        clientConfirmedKeys: Set<String>,
        clientCounts: Counts
    ): Counts {
        /**
         * A confirmed key missing from the manifest means the recount would undercount, so client
         * counts win.
         */
        if (!manifestKeys.containsAll(clientConfirmedKeys)) return clientCounts

        var files = 0
        var bytes = 0L
        var photos = 0
        var videos = 0
        /**
         * Only manifest-listed pending files count; a repeated key counts each time.
         */
        pendingFiles.forEach { file ->
            if (!manifestKeys.contains(file.key)) return@forEach
            files++
            bytes += file.size
            if (file.isVideo) videos++ else photos++
        }
        /**
         * A recount below the client's file count is rejected, e.g. 3 recounted vs 5 counted
         * returns client counts.
         */
        return if (files >= clientCounts.files) {
            Counts(files = files, bytes = bytes, photos = photos, videos = videos)
        } else {
            clientCounts
        }
    }
}
