/*
 * Loads a shared album's feeds. It first hands the locally stored feed list to the listener, then,
 * when online, pages through the server by update time until a page reports it is finished or a
 * request fails. Only a fully finished fetch replaces the album's cached images and stores the
 * non-deleted feeds in ShareManager, and every outcome is posted through ShareFeedEvent. The
 * listener only ever receives the local list; server results reach callers through ShareManager
 * and the event posts.
 */
package com.tencent.gallerymanager.feeds.send

import BELVELIA.DownloadPhotoInfo
import BELVELIA.SharedFeedInfoStore
import android.content.Context
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.cloud.CosSignManager
import com.tencent.gallerymanager.cloud.convert.DownloadInfoConverter
import com.tencent.gallerymanager.cloudshare.ShareManager
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo
import com.tencent.gallerymanager.download.DownloadPhotoGrouper
import com.tencent.gallerymanager.event2.ShareFeedEvent
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo
import com.tencent.gallerymanager.feedsalbum.bean.feedlist.FeedListPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FeedsListGetTool constructor(
        val context: Context,
        account: String,
        val listener: ((errorCode: Int, list: List<ShareFeedInfo>?) -> Unit)? = null) {


    suspend fun getFeedList(shareID: ShareAlbumKey) {
        // Runs on Dispatchers.Default, so the listener is invoked on a background thread, not the
        // caller's.
        withContext(Dispatchers.Default) {
            //先读取本地列表
            val localFeedList = ShareManager.obtainInstance().getFeedList(shareID)
            ShareManager.obtainInstance().getImages(shareID)

            if (!NetworkUtils.isConnected(context)) {
                //无网络，返回本地列表
                listener?.invoke(1010, localFeedList)
                //上报失败
                ShareFeedEvent.poster.postFeed(4, 20001, null)
                return@withContext
            }
            // Cached data is delivered with code 0 before any server request, so the UI can show
            // it while paging runs.
            listener?.invoke(0, localFeedList)

            val list = ArrayList<FeedListPage>()
            //开始搜索动态
            var updateTime = 0L
            do {
                val feedListPage = FeedsAlbumApi.getFeedListPage(shareID.toSharedAlbumID(), updateTime)
                // A null page or a non-zero retCode ends paging early; the pages already collected
                // are then discarded, because none of them is finished.
                if (feedListPage == null || feedListPage.retCode != 0) {
                    break
                }
                list.add(feedListPage)
                updateTime = feedListPage.updateTime
            } while (!feedListPage.isFinished)

            // The loop only exits normally after a finished page, so this is true only when every
            // page up to the last one was fetched.
            if (list.any { it.isFinished }) {//如果结束了，那么认为数据获取完毕
                // Images are cached before the feeds are stored, using the same set of pages.
                cacheShareImages(list, shareID)
                val feedList = ArrayList<SharedFeedInfoStore>().apply {
                    list.forEach {
                        this.addAll(it.feedInfoList ?: emptyList())
                    }
                }.filter { it.feedStatus == 0 }  //过滤已经删除的动态
                val shareFeedList = ArrayList<ShareFeedInfo>().apply {
                    feedList.forEach {
                        // Each feed is tagged with the album key so ShareManager can file it under
                        // this album.
                        this.add(ShareFeedInfo(it).also { it.albumKey = shareID })
                    }
                }

                ShareManager.obtainInstance().hasFeedsOf(shareID)
                ShareManager.obtainInstance().addFeeds(shareFeedList)
                // A finished fetch where every feed was filtered out still stores an empty list
                // but posts 30002 instead of 0.
                if (shareFeedList.isNotEmpty()) {
                    //上报成功了
                    ShareFeedEvent.poster.postFeed(4, 0, shareID)
                } else {
                    ShareFeedEvent.poster.postFeed(4, 30002, shareID)
                }
            } else {
                //上报
                ShareFeedEvent.poster.postFeed(4, -1, null)
            }
        }
    }

    /**
     * Collects the photos of every page, completes their download URLs, groups them by sha and
     * replaces this album's cached image list.
     */
    private fun cacheShareImages(list: java.util.ArrayList<FeedListPage>, shareID: ShareAlbumKey) {
        //补全下载地址，按sha分组后缓存到本地
        val allList = ArrayList<DownloadPhotoInfo>()
        list.forEach {
            val photoList = it.downloadPhotoList
            if (!photoList.isNullOrEmpty()) {
                // Signing uses the current configuration, so each page's cosKey must be set before
                // that page's URLs are supplied.
                CosSignManager.getInstance().setCurrentConfig(it.cosKey, null)
                CosSignManager.getInstance().supplyDownloadListUrls(photoList, CosSignManager.getInstance().currentCosDMConfig)
                allList.addAll(photoList)
            }
        }

        // Returning here leaves the existing cached images untouched rather than clearing them.
        if (allList.isEmpty()) {
            return
        }
        val grouperList = DownloadPhotoGrouper.groupBySha(allList)
        if (grouperList == null || grouperList.size <= 0) {
            return
        }
        val downloadList = grouperList.values.flatten()
        val list = ArrayList<CloudShareImageInfo>()
        downloadList.forEach {
            val photo = DownloadInfoConverter.toCloudShareImageInfo(it)
            // Every image is bound to the album through the key's uin.
            photo.albumId = shareID.uin
            list.add(photo)
        }
        // Clearing first makes the cache hold only this fetch's images.
        ShareManager.obtainInstance().clearImages(shareID)
        ShareManager.obtainInstance().saveImages(list)
    }

}
