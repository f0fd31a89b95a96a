/*
 * Leaves a shared album on the server and, on success, removes the album and its cached images
 * locally. The callback receives 1010 when offline, -1 for a null or failed response, and 0 on
 * success.
 */
package com.tencent.gallerymanager.feeds.send

import android.content.Context
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.cloudshare.ShareManager
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey

class QuitFeedsAlbumTool constructor(
        private val context: Context,
        account: String,
        private val callback: ((retCode: Int) -> Unit)?) {

    suspend fun quitFeedsAlbum(shareID: ShareAlbumKey) {
        if (!NetworkUtils.isConnected(context)) {
            callback?.invoke(1010)
            return
        }
        val quitRes = FeedsAlbumApi.quitShareAlbum(shareID.toSharedAlbumID())

        if (quitRes?.retCode == 0) {
            ShareManager.obtainInstance().removeAlbum(shareID)
            ShareManager.obtainInstance().hasFeedsOf(shareID)
            // Local data is removed only after the server confirms, so a failed quit leaves the
            // album intact.
            ShareManager.obtainInstance().clearImages(shareID)
            callback?.invoke(quitRes.retCode)
        } else {
            callback?.invoke(-1)
        }
    }
}
