/*
 * Removes a member from a shared album on the server and, on success, removes that member from the
 * locally stored album and saves it. The callback receives 1010 when offline, 1031 for a null or
 * failed server response, or 0 with the updated album.
 */
package com.tencent.gallerymanager.feeds.send

import android.content.Context
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.cloudshare.ShareManager
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey

class FeedsMemberDeleteTool constructor(
        private val context: Context,
        account: String,
        private val callback: ((retCode: Int, album: ShareAlbum?) -> Unit)?) {

    suspend fun deleteFeedsMember(shareID: ShareAlbumKey, uin: Long) {
        if (!NetworkUtils.isConnected(context)) {
            callback?.invoke(1010, null)
            return
        }
        val delRes = FeedsAlbumApi.delSharedAlbumMember(shareID.toSharedAlbumID(), uin)

        // A null response makes the safe call yield null, which counts as failure.
        if (delRes?.retCode == 0) {

            val shareAlbum = ShareManager.obtainInstance().getAlbum(shareID)
            val member = shareAlbum?.members?.find { it.uin == uin }
            shareAlbum?.members?.remove(member)

            shareAlbum?.let { ShareManager.obtainInstance().updateAlbum(it) }
            // Still reports 0 when the album is not stored locally, but then with a null album.
            callback?.invoke(delRes.retCode, shareAlbum)
        } else {
            callback?.invoke(1031, null)
        }
    }
}
