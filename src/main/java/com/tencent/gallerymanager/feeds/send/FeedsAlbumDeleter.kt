/*
 * Deletes a shared album on the server and, if the server accepts it, clears the album's local
 * share data. The callback receives 1010 when offline, -1 when there is no response or a nonzero
 * retCode, and otherwise the retCode, which is then 0.
 */
package com.tencent.gallerymanager.feeds.send

import android.content.Context
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.cloudshare.ShareManager
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey

class FeedsAlbumDeleter(
    private val context: Context,
    account: String,
    private val callback: ((Int) -> Unit)?
) {
    // deleteFeedsAlbum
    suspend fun deleteFeedsAlbum(album: ShareAlbumKey) {
        if(!NetworkUtils.isNetworkAvailable(context)) {
            callback?.invoke(1010)
            return
        }
        val albumKeyInfo = album.toSharedAlbumID()
        val response = FeedsAlbumApi.managerShareAlbum(
            1, sharedAlbumID = albumKeyInfo)
        if(response == null || response.retCode != 0) {
            callback?.invoke(-1)
        } else {
            // Local cleanup runs only after the server succeeds, so a failed delete leaves the
            // album, its feeds and its images in place.
            ShareManager.obtainInstance().removeAlbum(album)
            ShareManager.obtainInstance().hasFeedsOf(album)
            ShareManager.obtainInstance().clearImages(album)
            callback?.invoke(response.retCode)
        }
    }
}
