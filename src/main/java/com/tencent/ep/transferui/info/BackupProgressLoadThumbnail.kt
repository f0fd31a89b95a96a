/*
 * Decodes a video frame or sampled bitmap for the uri, then shows it only if its token is still
 * current.
 */
package com.tencent.ep.transferui.info

import android.net.Uri

/**
 * BackupProgressLoadThumbnail — 加载缩略图。
 */
suspend fun BackupProgressActivity.loadThumbnail(isVideo: Boolean, uri: Uri, token: String) {
    val bmp = if (isVideo) extractVideoFrame(uri) else decodeSampledBitmap(uri, 400)
    runOnUiThread(Runnable {
        // A changed lastThumbnailName or a null decode leaves the current image in place.
        if (lastThumbnailName == token && bmp != null) {
            ivThumbnail.setImageBitmap(bmp)
        }
    })
}
