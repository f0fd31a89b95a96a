/*
 * Wraps every shared-album and feed operation behind one singleton, handing each request to a tool
 * object created for that call. Remote calls launch a coroutine on GlobalScope and read the
 * application context and logged-in account. They then build a tool whose callback forwards the
 * result to the caller's listener, and most also post a ShareAlbumEvent or ShareFeedEvent code so
 * other pages can refresh. Photo-sharing paths first upload through
 * GalleryActionUtils.uploadImages and then queue a ShareFeedInfo in FeedsUploadMgr. When nothing
 * needs uploading, the feed is instead rebuilt from existing shas and sent through
 * modifyShareFeed. FeedOrderComparator orders sha strings by a caller-supplied list; the object
 * itself holds no mutable state.
 */
package com.tencent.gallerymanager.cloudshare

import androidx.fragment.app.FragmentActivity
import com.tencent.gallerymanager.AppManager
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum
import com.tencent.gallerymanager.feeds.send.FeedInfoDeleter
import com.tencent.gallerymanager.feeds.send.FeedsAlbumCreator
import com.tencent.gallerymanager.feeds.send.FeedsAlbumDeleter
import com.tencent.gallerymanager.feeds.send.FeedsAlbumSender
import com.tencent.gallerymanager.feeds.send.FeedsAlbumSyncTool
import com.tencent.gallerymanager.feeds.send.FeedsListGetTool
import com.tencent.gallerymanager.feeds.send.FeedsMemberDeleteTool
import com.tencent.gallerymanager.feeds.send.QuitFeedsAlbumTool
import com.tencent.gallerymanager.event2.ShareAlbumEvent
import com.tencent.gallerymanager.event2.ShareFeedEvent
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo
import com.tencent.gallerymanager.fileutil.FileHashUtil
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource
import com.tencent.gallerymanager.util.GalleryActionUtils
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 共享相册管理单例
 */
object ShareBusiness {

    /**
     * 创建共享相册
     *
     * @param cloudAlbum 创建共享相册的相册
     */
    @JvmStatic
    fun createShareAlbum(source: Int, cloudAlbum: CloudAlbum, listener: ((errCode: Int, shareAlbum: CloudAlbum?) -> Unit)?) {
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default and is bound to no
        // lifecycle, so the request continues after the calling screen is gone.
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            // The callback's cloudAlbum parameter shadows the method parameter, so inside the
            // callback it is the album returned by the creator (possibly null), not the input
            // album.
            val tool = FeedsAlbumCreator(appContext, account) { errCode, cloudAlbum ->
                listener?.invoke(errCode, cloudAlbum)

                // The listener has already run for every outcome; only errCode 0 triggers the
                // report, the "share_album_has_create" flag and event 25.
                if (errCode == 0) {
                    ReportFacade.addParamValues(84554, source.toString())
                    PrefStore.getInstance().putBooleanValue("share_album_has_create", true)

                    //创建成功了,通知上层页面切换
                    ShareAlbumEvent.postShareAlbumWithData(25, errCode, cloudAlbum)
                }
            }
            // The callback is wired in the constructor, so it is in place before the request
            // starts.
            tool.createFeedsAlbum(cloudAlbum)
        }
    }

    /**
     * Strings found in mOrderList sort by their first index; strings absent from it map to
     * Int.MAX_VALUE, so they go after every listed one and compare equal among themselves.
     * Kotlin's sortWith and sortedWith are stable, so unlisted strings keep their input order.
     * Example: order [b, a] turns input [x, a, b] into [b, a, x]. Each compare runs indexOf, a
     * linear scan of the order list.
     */
    private class FeedOrderComparator(private val mOrderList: List<String>) : Comparator<String> {
        override fun compare(lhs: String, rhs: String): Int {
            val lhsIndex = mOrderList.indexOf(lhs).let { if (it != -1) it else Int.MAX_VALUE }
            val rhsIndex = mOrderList.indexOf(rhs).let { if (it != -1) it else Int.MAX_VALUE }
            return lhsIndex.compareTo(rhsIndex)
        }
    }

    /**
     * 创建共享Feed
     * @param feedInfo feed数据
     */
    fun createShareFeed(feedInfo: ShareFeedInfo, listener: ((errCode: Int, shareFeed: ShareFeedInfo?) -> Unit)?) {
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            // The third argument is 0 here and 2 in modifyShareFeed; everything else about sending
            // is shared.
            val tool = FeedsAlbumSender(appContext, account, 0) { errCode, shareFeed ->
                listener?.invoke(errCode, shareFeed)
                // Posted for every result, not only success; album key and feed id are null when
                // no feed came back.
                ShareFeedEvent.poster.postFeedWithCount(1, errCode, shareFeed?.albumKey, shareFeed?.feedId)
            }
            tool.sendFeed(feedInfo)
        }
    }

    /**
     * 上传照片到共享相册并发表Feed，无需上传时直接修改Feed
     */
    @JvmStatic
    fun uploadAndShareAlbum(
        activity: FragmentActivity,
        source: Int,
        albumItem: CloudAlbum,
        shaList: List<String>,
        uploadList: List<AbsImageInfo>,
        message: String,
        lastId: Long,
        feedType: Int,
        sortPaths: MutableList<String>?
    ) {
        // A source of 0 returns at once with nothing uploaded or sent; any other value becomes the
        // feedId below.
        if (source == 0) {
            return
        }

        // With files to upload, the feed is queued only after upload succeeds, with sortType 1;
        // with none, it is built from shaList alone, with sortType 2, and sent as a modification.
        if (uploadList.isNotEmpty()) {
            GalleryActionUtils.uploadImages(activity, albumItem, uploadList, feedType, object : GalleryActionUtils.UploadProgressCallback() {

                override fun onSuccess(num: Int, requestId: Long) {
                    // A non-positive requestId ends the callback without queuing any feed.
                    if (requestId <= 0) {
                        return
                    }
                    val feedInfo = ShareFeedInfo().apply {
                        this.sortType = 1
                        this.message = message
                        this.photoCount = 1
                        this.feedId = source
                        this.createDate = lastId
                        this.uin = AccountInfoManager.getInstance().uin
                        // Existing shas come first, then each uploaded item's displayName, which
                        // serves as its sha from here on.
                        this.selectedShas = ArrayList<String>().apply {
                            addAll(shaList)
                            addAll(uploadList.map { it.displayName })
                            if (sortPaths != null) {
                                // 用上传后的sha替换排序列表中对应路径的位置
                                for (item in uploadList) {
                                    val sha = item.path?.uppercase(Locale.ROOT) ?: ""
                                    val index = sortPaths.indexOf(sha)
                                    if (index != -1) {
                                        sortPaths.removeAt(index)
                                        sortPaths.add(index, item.displayName)
                                    }
                                }

                                // Sorting is skipped for zero or one entry, where order cannot
                                // change.
                                if (size > 1) {
                                    sortWith(FeedOrderComparator(sortPaths))
                                }
                            }
                        }
                        // shaList holds only the newly uploaded items, while selectedShas holds
                        // the full ordered selection.
                        this.shaList = uploadList.map { it.displayName }
                        this.albumKey = albumItem.toAlbumIdentity()
                    }
                    // The feed is queued in FeedsUploadMgr instead of being sent here, so this
                    // method reports no result to its caller.
                    FeedsUploadMgr.instance.addUploadFeed(feedInfo)
                }
            }, true)
        } else {
            val feedInfo = ShareFeedInfo().apply {
                this.sortType = 2
                this.message = message
                this.photoCount = 1
                this.feedId = source
                this.createDate = lastId
                this.uin = AccountInfoManager.getInstance().uin
                // Without sortPaths the input order of shaList is kept; selectedShas and shaList
                // end up referring to the same list.
                val sortList = if (sortPaths != null) shaList.sortedWith(FeedOrderComparator(sortPaths)) else shaList
                this.selectedShas = sortList
                this.shaList = sortList
                this.albumKey = albumItem.toAlbumIdentity()
            }
            // No listener is passed, so the outcome shows up only through the ShareFeedEvent that
            // modifyShareFeed posts.
            modifyShareFeed(feedInfo)
        }
    }

    /**
     * 创建共享Feed
     */
    fun createFeedWithMessage(message: String, lastId: Long, shaList: List<String>, shareID: ShareAlbumKey, feedSource: FeedSource) {
        // Nothing is uploaded here: the given shas are assumed to be in the album already, and the
        // feed is queued with no feedId, photoCount or selectedShas set.
        val feedInfo = ShareFeedInfo().apply {
            this.sortType = 2
            this.message = message
            this.createDate = lastId
            this.viewMode = feedSource
            this.uin = AccountInfoManager.getInstance().uin
            this.shaList = shaList
            this.albumKey = shareID
        }
        FeedsUploadMgr.instance.addUploadFeed(feedInfo)
    }

    /**
     * 上传照片到共享相册后发表Feed
     */
    @JvmStatic
    fun sendShareFeed(activity: FragmentActivity, albumItem: CloudAlbum, uploadList: List<AbsImageInfo>, message: String, lastId: Long, createFeedSource: FeedSource) {
        // The feed type is fixed at 29 here, while uploadAndShareAlbum passes its caller's
        // feedType.
        GalleryActionUtils.uploadImages(activity, albumItem, uploadList, 29, object : GalleryActionUtils.UploadProgressCallback() {

            override fun onSuccess(num: Int, requestId: Long) {
                // Runs on Dispatchers.IO because the fallback below may hash whole files from
                // disk.
                GlobalScope.launch(Dispatchers.IO) {
                    if (requestId <= 0) { //requestId 小于等于0  无法创建feed
                        return@launch
                    }
                    val feedInfo = ShareFeedInfo().apply {
                        this.sortType = 1
                        this.message = message
                        this.createDate = lastId
                        this.viewMode = createFeedSource
                        this.uin = AccountInfoManager.getInstance().uin
                        // An item with a null or empty displayName gets its sha from a hash of the
                        // file at its path; otherwise displayName is used as is.
                        this.shaList = uploadList.map {
                            if (it.displayName.isNullOrEmpty()) {
                                FileHashUtil.getFileHash(File(it.path))
                            } else {
                                it.displayName
                            }
                        }
                        this.albumKey = albumItem.toAlbumIdentity()
                    }
                    FeedsUploadMgr.instance.addUploadFeed(feedInfo)
                }
            }

            // A failed upload queues no feed and gives the caller no callback.
            override fun onError(error: Int) {
                // 上传失败时不创建feed
            }
        }, true)
    }

    /**
     * 退出共享相册
     *
     * @param shareID 分享相册ID
     */
    fun quitShareAlbum(shareID: ShareAlbumKey, listener: ((errCode: Int) -> Unit)?) {
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            // The album is read before the request, so the event carries the album as it stood
            // when the call was made.
            val cloudAlbum = ShareManager.getInstance().getAlbum(shareID)
            val tool = QuitFeedsAlbumTool(appContext, account) { errCode ->
                listener?.invoke(errCode)

                if (errCode == 0) {
                    //操作成功了,通知上层页面
                    ShareAlbumEvent.postShareAlbumWithData(23, errCode, cloudAlbum)
                }
            }
            tool.quitFeedsAlbum(shareID)
        }
    }

    /**
     * 获取共享到的相册
     *
     * @param albumType 分享相册类型
     */
    fun getSharedAlbumList(albumType: Int, listener: ((errCode: Int, List<ShareAlbum>?) -> Unit)?) {
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            // The caller's listener goes straight to the sync tool; the zero key with albumType
            // asks for a list, whereas refreshAlbumInfo passes a real key and 100.
            val tool = FeedsAlbumSyncTool(appContext, account, listener)
            tool.syncFeedsAlbumList(ShareAlbumKey(0L, 0), albumType)
        }
    }

    /**
     * 删除FEED
     *
     * @param shareID 分享相册ID
     * @param feedID  动态feed的ID
     */
    fun deleteShareFeed(shareID: ShareAlbumKey, feedID: Int, listener: ((shareFeedInfo: ShareFeedInfo?, errCode: Int) -> Unit)?) {
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            val tool = FeedInfoDeleter(appContext, account) { shareFeedInfo: ShareFeedInfo?, retCode: Int ->
                launch(Dispatchers.Default) {
                    listener?.invoke(shareFeedInfo, retCode)
                }

                // The event always carries 0 as its code, since it is posted only when retCode is
                // 0.
                if (retCode == 0) {
                    //删除成功了,通知上层页面
                    ShareFeedEvent.poster.postFeed(2, 0, shareID)
                }
            }
            tool.delete(shareID, feedID)
        }
    }

    /**
     * 删除共享相册成员
     *
     * @param shareID 分享相册ID
     * @param delUIN  被删除的成员
     */
    fun deleteFeedsMember(shareID: ShareAlbumKey, delUIN: Long, listener: ((errCode: Int, shareAlbum: ShareAlbum?) -> Unit)?) {
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            // Unlike the other callbacks, this one posts the success event before the listener
            // runs.
            val tool = FeedsMemberDeleteTool(appContext, account) { errCode, shareAlbum ->
                if (errCode == 0) {
                    //删除成功了,通知上层页面
                    ShareAlbumEvent.postShareAlbumWithData(28, 0, shareAlbum)
                }
                listener?.invoke(errCode, shareAlbum)
            }
            tool.deleteFeedsMember(shareID, delUIN)
        }
    }

    /**
     * 删除共享相册
     *
     * @param shareID 分享相册ID
     */
    fun deleteShareAlbum(shareID: ShareAlbumKey, listener: ((errCode: Int) -> Unit)?) {
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            // Read before deletion so the event can still carry the album; deletion posts the same
            // code 23 as quitting.
            val cloudAlbum = ShareManager.getInstance().getAlbum(shareID)
            val tool = FeedsAlbumDeleter(appContext, account) { errCode ->
                listener?.invoke(errCode)

                if (errCode == 0) {
                    //删除成功了,通知上层页面
                    ShareAlbumEvent.postShareAlbumWithData(23, errCode, cloudAlbum)
                }
            }
            tool.deleteFeedsAlbum(shareID)
        }
    }

    /**
     * 拉取该相册下所有的FEED数据
     *
     * @param shareID 分享相册ID
     */
    fun getShareFeed(shareID: ShareAlbumKey, listener: ((errCode: Int, feedInfoList: List<ShareFeedInfo>?) -> Unit)?) {
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            // Results go to the listener only; no event is posted for a feed fetch.
            val tool = FeedsListGetTool(appContext, account) { errCode, feedInfoList ->
                listener?.invoke(errCode, feedInfoList)
            }
            tool.getFeedList(shareID)
        }
    }

    /**
     * 修改Feed
     *
     * @param feedInfoStore feed数据
     */
    fun modifyShareFeed(feedInfoStore: ShareFeedInfo, listener: ((errCode: Int, shareFeed: ShareFeedInfo?) -> Unit)? = null) {
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            // shaList becomes a fresh copy of selectedShas, so the two lists hold the same entries
            // but later changes to one do not reach the other.
            val sortedArray = ArrayList<String>()
            feedInfoStore.selectedShas
            sortedArray.addAll(feedInfoStore.selectedShas)
            feedInfoStore.shaList = sortedArray
            val tool = FeedsAlbumSender(appContext, account, 2) { errCode, shareFeed ->
                listener?.invoke(errCode, shareFeed)
                // Posted for every result; the album key is sent only when a feed came back,
                // otherwise null.
                ShareFeedEvent.poster.postFeed(3, errCode, shareFeed?.let { feedInfoStore.albumKey })
            }
            tool.sendFeed(feedInfoStore)
        }
    }

    /**
     * 重置相册数量并更新本地共享相册数据
     *
     * @param shareAlbum 分享相册数据
     */
    fun saveShareAlbum(shareAlbum: ShareAlbum) {
        // Mutates the caller's object: photoCount is zeroed before the album is stored through
        // ShareManager.
        shareAlbum.photoCount = 0
        ShareManager.getInstance().updateAlbum(shareAlbum)
    }

    /**
     * 刷新共享相册信息
     *
     * @param shareID 分享相册ID
     */
    fun refreshAlbumInfo(shareID: ShareAlbumKey) {
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            // No listener is given, so any result of the refresh is left to what the sync tool
            // does itself.
            val tool = FeedsAlbumSyncTool(appContext, account, null)
            tool.syncFeedsAlbumList(shareID, 100)
        }
    }

    /**
     * 上报云相册访问
     *
     * @param shareID 分享相册ID
     */
    fun reportVisit(shareID: ShareAlbumKey, listener: ((errCode: Int, List<ShareAlbum>?) -> Unit)?) {
        GlobalScope.launch {
            val appContext = AppManager.getInstance().application
            val account = AccountInfoManager.getInstance().loginAccount
            // The listener goes straight to the sync tool, which calls it with a result shaped
            // like an album list.
            val tool = FeedsAlbumSyncTool(appContext, account, listener)
            tool.reportFeedAlbumVisit(shareID)
        }
    }
}
