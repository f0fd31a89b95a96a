/*
 * Deletes a single feed from a shared album on the server and, once the server accepts it, updates
 * the local share state and resyncs the album's feed list. The callback receives (null, 1010) when
 * offline, (null, -1) when there is no response or a nonzero retCode, and (info, 0) on success.
 */
package com.tencent.gallerymanager.feeds.send

import BELVELIA.SharedFeedInfoStore
import android.content.Context
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.cloudshare.ShareManager
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo

class FeedInfoDeleter(
    private val context: Context,
    private val account: String,
    private val callback: ((ShareFeedInfo?, Int) -> Unit)?
) {
    // 删除Feed
    suspend fun delete(one: ShareAlbumKey, id: Int) {
        if(!NetworkUtils.isNetworkAvailable(context)) {
            callback?.invoke(null, 1010)
            return
        }
        val storeInfo = SharedFeedInfoStore()
        storeInfo.feedId = id
        val albumKeyInfo = one.toSharedAlbumID()
        val response = FeedsAlbumApi.managerAlbumFeed(1, albumKeyInfo, storeInfo)
        if(response == null || response.retCode != 0) {
            callback?.invoke(null, -1)
            return
        }
        // albumKey and feedId are taken from the arguments, so the local removal and the sync
        // match the caller's key and id.
        val shareInfo = ShareFeedInfo(response.feedInfoStore)
        shareInfo.albumKey = one
        shareInfo.feedId = id
        ShareManager.obtainInstance().removeFeed(shareInfo)
        FeedsAlbumSyncTool(context, account).syncFeedsAlbumList(one)
        callback?.invoke(shareInfo, 0)
    }
}
