/*
 * Sends one share feed to the server with up to three attempts, recording its state in local
 * storage before and after. The feed is saved as in progress, then either saved again as failed or
 * rebuilt from the server's response. On success, album and feed-list syncs run concurrently and
 * both finish before the callback fires. Every path past the network check reports the result
 * code, with -999 when no response came.
 */
package com.tencent.gallerymanager.feeds.send

import BELVELIA.ManageAlbumFeedResp
import android.content.Context
import com.tencent.gallerymanager.cloudshare.ShareManager
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo
import com.tencent.gallerymanager.feedsalbum.bean.ShareReporter
import android.util.Log
import com.tencent.gallerymanager.util.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedsAlbumSender(val context: Context, val account: String, val mode: Int, val callback: ((retCode: Int, feedInfo: ShareFeedInfo?) -> Unit)?) {

    private val TAG = FeedsAlbumSender::class.java.simpleName

    suspend fun sendFeed(feed: ShareFeedInfo) = withContext(Dispatchers.Default) {
        // No network: report it to the caller and stop without sending
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return@withContext callback?.invoke(1010, null)
        }
        Log.d(TAG, "feed[${feed.uniqueKey}] send start")

        // Mark the feed as being sent
        feed.sortType = 3
        ShareManager.getInstance().insertFeed(feed)
        // Holds the last attempt's response, so it stays null only if every call returned null.
        var resp: ManageAlbumFeedResp? = null
        // The range 0..2 is inclusive, giving three calls; the delay also follows the third
        // failure, so a full failure waits 1.5 seconds in total.
        for (i in 0..2) {   // up to 3 attempts
            resp = FeedsAlbumApi.managerAlbumFeed(mode, feed.albumKey.toSharedAlbumID(), feed.toJce())
            if (resp?.retCode == 0) break else {
                Log.d(TAG, "feed[${feed.uniqueKey}] retry times: $i")
                delay(500)
            }
        }
        if (resp == null || resp.retCode != 0) {
            // Sending failed: mark the feed as failed
            Log.d(TAG, "feed[${feed.index}] send error retCode: ${resp?.retCode}")
            feed.sortType = 2
            ShareManager.getInstance().insertFeed(feed)
            // The callback receives -1 rather than the server code, while the report below still
            // gets the actual code.
            callback?.invoke(-1, null)
        } else {
            // Build the stored feed from the server's answer
            val feed2 = ShareFeedInfo(resp.feedInfoStore)
            // Index, albumKey and photoCount come from the local feed, not from the response.
            feed2.index = feed.index
            feed2.albumKey = feed.albumKey
            feed2.photoCount = feed.photoCount
            feed2.sortType = 4
            ShareManager.getInstance().deleteFeed(feed2)
            Log.d(TAG, "feed[${feed2.uniqueKey}] send success")
            // Sync the album and its feed list in parallel
            val job1 = launch {
                val syncAlbum = FeedsAlbumSyncTool(context, account)
                syncAlbum.syncFeedsAlbumList(feed2.albumKey)
            }
            val job2 = launch {
                val syncFeed = FeedsListGetTool(context, account)
                syncFeed.getFeedList(feed2.albumKey)
            }
            // Both joins come before the callback, so it only fires after both syncs are done.
            job1.join()
            job2.join()
            callback?.invoke(resp.retCode, feed2)
        }
        // Report the result
        ShareReporter.instance.report(2, feed.uniqueKey, resp?.retCode
            ?: -999)
    }
}
