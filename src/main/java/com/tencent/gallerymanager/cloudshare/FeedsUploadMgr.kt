/*
 * Pushes share-album feeds one at a time once all their photos have finished uploading. syncFeeds
 * scans ShareManager's feeds and stops while any feed is sending. Otherwise it shares a feed
 * already marked ready, or else promotes the first feed whose photos all appear among the finished
 * uploads. A successful share calls syncFeeds again, which moves the chain to the next feed.
 * Construction, addUploadFeed and event 27 also start a sync, and the synchronized methods share
 * the instance lock. The two suspend functions cancel or retry an album's uploads on the IO
 * dispatcher.
 */
package com.tencent.gallerymanager.cloudshare

import android.util.Log
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum
import com.tencent.gallerymanager.event2.ShareAlbumEvent
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo
import com.tencent.gallerymanager.feedsalbum.bean.ShareReporter
import com.tencent.gallerymanager.model.ImageInfoUtils
import com.tencent.gallerymanager.transmitcore.TransmitServiceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedsUploadMgr {
    private val tag = FeedsUploadMgr::class.java.simpleName

    @Synchronized
    private fun syncFeeds() {
        Log.d(tag, "start")

        //优先使用已有动态
        val allFeeds = ShareManager.getInstance().allFeeds
        if (allFeeds.isEmpty()) {
            Log.d(tag, "pass empty")
            return
        }

        // A feed with sortType 3, logged as sending, blocks every other feed until a later sync
        // finds it gone.
        val sendingFeed = allFeeds.firstOrNull { it.sortType == 3 }
        if (sendingFeed != null) {
            Log.d(tag, "[${sendingFeed.uniqueKey}] pass has sending")
            return
        }

        val readyFeed = allFeeds.firstOrNull { it.sortType == 2 }
        if (readyFeed != null) {
            Log.d(tag, "[${readyFeed.uniqueKey}] wait goto push  ")
            shareFeed(readyFeed)
            return
        }

        // Maps each album key to the fileIds of uploads in state 2 with a non-empty fileId, for
        // example key K to {a, b, c}.
        val uploadMap = HashMap<String, HashSet<String>>()

        val list = TransmitServiceManager.getInstance().getUploadPhotoList(6)
        if (!list.isNullOrEmpty()) {
            for (info in list) {
                if (info.uploadState == 2 && !info.fileId.isNullOrEmpty()) {
                    val key = info.buildAlbumKey()
                    var shaSet = uploadMap[key]
                    if (shaSet != null) {
                        shaSet.add(info.fileId)
                    } else {
                        uploadMap[key] = hashSetOf(info.fileId)
                    }
                }
            }
        }

        Log.d(tag, "check start")
        for (feed in allFeeds) {
            val shaList = feed.shaList
            // The lookup relies on feed.albumKey.toString() giving the same string as
            // buildAlbumKey() on the uploads. A missing entry never matches. With K to {a, b, c},
            // a feed listing {a, b} passes, while one listing {a, d} keeps waiting.
            val shaSet = uploadMap[feed.albumKey.toString()]
            // 如果等待监听的 shaList 中的内容已经在 uploadMap 中
            if (shaSet?.containsAll(shaList) == true) {
                Log.d(tag, "[${feed.uniqueKey}] check pass")
                feed.sortType = 2
                ShareManager.getInstance().insertFeed(feed)
                shareFeed(feed)
                // Only one feed is promoted per sync; the next one waits for this share's success
                // callback.
                break
            }
        }
        Log.d(tag, "check end")
    }

    @Synchronized
    private fun shareFeed(feed: ShareFeedInfo) {
        ShareReporter.instance.report(1, feed.uniqueKey, 0)
        // A single-photo feed modifies an existing share feed, and any other count creates a new
        // one. In both paths only code 0 triggers the next sync.
        if (feed.photoCount == 1) {
            ShareBusiness.modifyShareFeed(feed) { code, _ ->
                if (code == 0) {
                    syncFeeds()
                }
            }
        } else {
            ShareBusiness.createShareFeed(feed) { code, _ ->
                if (code == 0) {
                    syncFeeds()
                    ReportFacade.addItem(84424)
                    ReportFacade.addParamValues(84917, feed.viewMode.ordinal.toString())
                    // The video report is chosen if any listed sha resolves to a video image in
                    // the feed's album.
                    if (feed.shaList.firstOrNull { ImageInfoUtils.isVideo(ShareManager.getInstance().getImage(feed.albumKey, it)) } != null) {
                        ReportFacade.addItem(84572)
                    } else {
                        ReportFacade.addItem(84573)
                    }
                } else {
                    ReportFacade.addItem(84425)
                }
            }
        }
    }

    @Synchronized
    fun addUploadFeed(uploadFeeds: ShareFeedInfo) {
        ShareManager.getInstance().addFeed(uploadFeeds)
        ShareReporter.instance.report(0, uploadFeeds.uniqueKey, 0)
        syncFeeds()
    }

    /**
     *  删除没有上传完的图片，和已经传完的图片动态
     */
    suspend fun cancelAlbumUploader(uin: Long, albumId: Int) = withContext(Dispatchers.IO) {
        // Picks this album's uploads in states 3, 4 or 1. The album's feeds are removed before
        // cancelling, so a sync cannot promote them. The list is null if the upload list itself
        // was null.
        val list = TransmitServiceManager.getInstance().getUploadPhotoList(6)?.filter {
            (it.buildAlbumKey() == CloudAlbum.buildAlbumKey(uin, albumId)) && (it.uploadState == 3 || it.uploadState == 4
                    || it.uploadState == 1)
        }
        ShareManager.getInstance().allFeeds.filter { it.albumKey == ShareAlbumKey(uin, albumId) }.let {
            if (it.isNotEmpty()) {
                ShareManager.getInstance().removeFeeds(it)
            }
        }
        return@withContext TransmitServiceManager.getInstance().cancelUploads(list)
    }

    suspend fun resumeAlbumUploader(uin: Long, albumId: Int) = withContext(Dispatchers.IO) {
        // Only states 3 and 4 are retried; state 1, which cancel also picks, is left as it is.
        val list = TransmitServiceManager.getInstance().getUploadPhotoList(6)?.filter {
            (it.buildAlbumKey() == CloudAlbum.buildAlbumKey(uin, albumId)) && (it.uploadState == 3 || it.uploadState == 4)
        }
        return@withContext TransmitServiceManager.getInstance().retryUploads(list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShareAlbumEvent) {
        when (event.eventId) {
            // Runs on the main thread, so the sync's scan and bookkeeping happen there too; other
            // event ids are ignored.
            27 -> syncFeeds()
        }
    }

    companion object {
        /**
         * The default lazy mode creates one instance on first access, which also runs init.
         */
        @JvmStatic
        val instance by lazy { FeedsUploadMgr() }
    }

    init {
        // The first sync runs before registering, so events sent meanwhile are not received. The
        // isRegistered check keeps the subscriber from being registered twice.
        syncFeeds()
        if (EventBus.getDefault().isRegistered(this).not()) {
            EventBus.getDefault().register(this)
        }
    }
}
