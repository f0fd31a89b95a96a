/*
 * Gives the cloud-album feed screens one entry point to the share-album singletons: ShareBusiness
 * for remote operations, ShareManager for cached albums and feeds, and FeedsUploadMgr and
 * TransmitStateManager for upload state. Each album is addressed by a ShareAlbumKey built from a
 * uin and an album id. Callback-based ShareBusiness calls become Boolean callbacks that treat
 * result 0 as success, or suspend functions built with suspendCoroutine. The class keeps no state
 * of its own and does not store the application argument.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.feed

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory

import androidx.fragment.app.FragmentActivity

import com.tencent.gallerymanager.AppManager
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo
import com.tencent.gallerymanager.cloudshare.FeedsUploadMgr
import com.tencent.gallerymanager.cloudshare.ShareBusiness
import com.tencent.gallerymanager.cloudshare.ShareManager
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.transmitcore.TransmitStateManager
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.share.ShareHelper
import common.foundation.platform.app.base.context.AppContextHolder

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShareAlbumRepository(application: Application) {

    /**
     * albumId为0时先创建共享相册，创建成功后再发送动态；否则直接发送到已有相册
     */
    fun shareImages(
        activity: FragmentActivity,
        createSource: Int,
        feedMessage: String,
        customData: Long,
        imgList:List<AbsImageInfo>,
        uin: Long = 0,
        albumId: Int = 0,
        feedSource: FeedSource,
        albumName: String = "",
        callback:(success: Boolean, album: CloudAlbum?)->Unit
    ) {
        // A zero albumId takes the create-then-send path. Any other id sends into an album that
        // must already be in ShareManager's cache.
        if (albumId == 0) {
            // A new album starts with empty cover fields, albumType 6 and the current account as
            // owner before it is sent for creation.
            val album = CloudAlbum()
            album.coverId = ""
            album.coverPath = ""
            album.albumType = 6
            val accountInfo = AccountInfoManager.getInstance()
            album.ownerUin = accountInfo.uin
            // An empty albumName falls back to the default name string resource. Any other value
            // is used as given.
            album.albumName = if (albumName.isEmpty()) {
                GalleryActionUtils.getStringRes(
                    R.string.add_photo_to_cloud_default_name)
            } else {
                albumName
            }
            // Creation finishes asynchronously. Only ret 0 together with a non-null album counts
            // as success.
            ShareBusiness.createShareAlbum(createSource, album) { ret, createdAlbum ->
                if (ret == 0 && createdAlbum != null) {
                    // Runs the send and the callback on the app handler. If the activity is
                    // finishing or destroyed, sending is skipped, but callback(true, createdAlbum)
                    // still runs because the album was created.
                    AppManager.getInstance().handler.post {
                        if (!activity.isDestroyed && !activity.isFinishing) {
                            ShareBusiness.sendShareFeed(
                                activity,
                                createdAlbum,
                                imgList,
                                feedMessage,
                                customData,
                                feedSource
                            )
                        }
                        callback(true, createdAlbum)
                    }
                } else {
                    // Failure is reported at once on whatever thread ShareBusiness calls back on,
                    // before any dialog is posted.
                    callback(false, null)
                    // Only result -12 shows a notice dialog, and only while the activity is alive.
                    // Other failure codes show nothing here.
                    if (ret == -12 && !activity.isDestroyed && !activity.isFinishing) {
                        AppManager.getInstance().handler.post {
                            val builder = DialogManager.DialogBuilder(
                                activity,
                                activity.javaClass)
                            builder.setTitleRes(R.string.share_album_num_tips)
                            builder.setMessageRes(R.string.share_album_num_over)
                            builder.setNegativeButton(R.string.known, CancelDialogClickListener)
                            builder.createDialog(52).show()
                        }
                    }
                }
            }
        } else {
            val manager = ShareManager.getInstance()
            // This lookup reads only ShareManager's cache and does not go to the network.
            val album = manager.getAlbum(ShareAlbumKey(uin, albumId))
            album?.let { ShareBusiness.sendShareFeed(activity, it, imgList, feedMessage, customData, feedSource) }
            // Reports true whatever the lookup returned, so the caller may receive a null album
            // when nothing is cached under the key.
            callback(true, album)
        }
    }

    fun deleteShareAlbum(uin: Long, albumId: Int, callback:(success: Boolean)->Unit) {
        // Success means ShareBusiness returned result 0.
        ShareBusiness.deleteShareAlbum(ShareAlbumKey(uin, albumId), { ret ->
            callback.invoke(ret == 0)
        })
    }


    fun updateShareAlbumPermission(uin: Long, albumId: Int, currentPermission:Int, callback:(success: Boolean)->Unit) {
        // Passes currentPermission on to ShareBusiness.deleteShareFeed for this album key. Success
        // means result 0.
        ShareBusiness.deleteShareFeed(ShareAlbumKey(uin, albumId), currentPermission,
            { _, ret ->
                callback.invoke(ret == 0)
            })
    }

    fun changeShareAlbumOwner(
        toUin: Long,
        uin: Long,
        albumId: Int,
        callback:(success: Boolean)->Unit
    ) {

        // Passes toUin to ShareBusiness.deleteFeedsMember for the album key. Success means result
        // 0.
        ShareBusiness.deleteFeedsMember(ShareAlbumKey(uin, albumId), toUin, { ret, _ ->
            callback(ret == 0)
        })
    }

    fun sendShareAlbumInvite(uin: Long, albumId: Int, inviteCode: String, ) {
        // Picks one of two report items depending on whether ShareManager holds any cached feeds
        // for the album at this moment.
        if (getShareAlbumItemsNow(uin, albumId).isNotEmpty()) {
            ReportFacade.addItem(84428)
        } else {
            ReportFacade.addItem(84429)
        }
        val accountInfo = AccountInfoManager.getInstance()
        // For albumId 5, uin 100 and inviteCode "abc", this builds
        // "pages/invitation/invitation?albumId=5&UIN=100&inviteId=<current
        // millis>&inviteCode=abc". The millisecond timestamp makes each invite's inviteId
        // different.
        val pagePath = "pages/invitation/invitation?albumId=" + albumId +
                "&UIN=" + uin +
                "&inviteId=" + System.currentTimeMillis() +
                "&inviteCode=" + inviteCode
        val title: String = (accountInfo.nickname + "邀请你加入共享相册")
        val context: Context = AppContextHolder.CONTEXT
        // Shares a mini-program card using the share_wechat drawable as its bitmap. Nothing is
        // returned to the caller.
        ShareHelper.shareMiniProgram(
            pagePath,
            title,
            "邀请你加入共享相册",
            null,
            BitmapFactory.decodeResource(
                context.resources,
                R.drawable.share_wechat
            ),
            "gh_placeholder"
        ).toString()
    }

    fun quitShareAlbum(uin: Long, albumId: Int, callback:(success: Boolean)->Unit) {
        ShareBusiness.quitShareAlbum(ShareAlbumKey(uin,
            albumId
        ), { ret -> callback(ret == 0) }
        )
    }

    fun getShareAlbum(uin: Long, albumId: Int): ShareAlbum? {
        val manager = ShareManager.getInstance()
        return manager.getAlbum(ShareAlbumKey(uin, albumId))
    }

    /**
     * Suspends until ShareBusiness calls back, then resumes with the list, or with an empty list
     * when it is null. A second callback would make resume throw IllegalStateException.
     */
    suspend fun getShareAlbumList(type: Int): List<ShareAlbum> =
            suspendCoroutine { continuation ->
                ShareBusiness.getSharedAlbumList(type, { ret, list ->
                    continuation.resume(list ?: ArrayList())
                })
            }

    /**
     * Runs the fetch of type 101 on the IO dispatcher. getAllShareAlbums reads the cached list for
     * the same type.
     */
    suspend fun getAllShareAlbumListWithSpaceUse(): List<ShareAlbum> =
            withContext(Dispatchers.IO) {
                getShareAlbumList(101)
            }

    /**
     * Works the same way as getShareAlbumList, but fetches feeds for one album key. A null result
     * becomes an empty list.
     */
    suspend fun getShareAlbumItems(
        uin: Long,
        shareAlbumId: Int,
        useLocalCache: Int = 0,
    ): List<ShareFeedInfo> =
            suspendCoroutine { continuation ->
                ShareBusiness.getShareFeed(ShareAlbumKey(uin, shareAlbumId),
                        { ret, info ->
                            continuation.resume(info ?: ArrayList())
                        })
            }

    /**
     * Reads ShareManager's cached feeds synchronously, so the result may be stale or empty until a
     * fetch has filled the cache.
     */
    fun getShareAlbumItemsNow(
        uin: Long,
        shareAlbumId: Int,
        useLocalCache: Int = 0,
    ): List<ShareFeedInfo> {
        return ShareManager.getInstance().getFeedsOf(ShareAlbumKey(uin, shareAlbumId))
    }

    fun getCloudShareImageInfo(
        sha: String,
        uin: Long,
        shareAlbumId: Int,
    ): CloudShareImageInfo? {
        return ShareManager.getInstance().getImage(ShareAlbumKey(uin, shareAlbumId), sha)
    }

    /**
     * Returns the cached albums for type 101 without any remote call.
     */
    fun getAllShareAlbums(): List<ShareAlbum> =
            ShareManager.getInstance().getCachedAlbums(101)

    /**
     * Builds the album's transfer state on the IO dispatcher so that the calling thread is not
     * blocked.
     */
    suspend fun getShareAlbumStatus(uin: Long, albumId: Int): CloudAlbum =
            withContext(Dispatchers.IO) {
                TransmitStateManager.getInstance().buildAlbumInfo(uin, albumId)
            }

    /**
     * Cancels the album's upload on the IO dispatcher and passes FeedsUploadMgr's Boolean result
     * straight through.
     */
    suspend fun cancelUploadTask(uin: Long, albumId: Int): Boolean =
            withContext(Dispatchers.IO) {
                FeedsUploadMgr.instance.cancelAlbumUploader(uin, albumId)
            }

    /**
     * Resumes the album's upload on the IO dispatcher and passes FeedsUploadMgr's Boolean result
     * straight through.
     */
    suspend fun tryUploadTask(uin: Long, albumId: Int): Boolean =
            withContext(Dispatchers.IO) {
                FeedsUploadMgr.instance.resumeAlbumUploader(uin, albumId)
            }

    fun isOwnAlbum(cloudAlbum: CloudAlbum): Boolean {
        // An album counts as the user's own when its owner uin equals the logged-in account's uin.
        return cloudAlbum.ownerUin == AccountInfoManager.getInstance().uin
    }

    fun shareFeedToAlbum(
        activity: FragmentActivity,
        feedInfo: FeedInfo,
        callback:(success: Boolean)->Unit,
        tagList: List<String>?
    ) {
        // Returns early when either id is zero. The callback is not invoked in that case.
        if (feedInfo.albumId == 0 || feedInfo.feedId == 0) return

        val manager = ShareManager.getInstance()
        val album = manager.getAlbum(ShareAlbumKey(feedInfo.uin, feedInfo.albumId))
        // When the album is missing from the cache, nothing is uploaded, but the callback below
        // still reports true.
        if (album != null) {
            ShareBusiness.uploadAndShareAlbum(
                activity,
                feedInfo.feedId,
                album,
                feedInfo.cloudList,
                feedInfo.photoList,
                feedInfo.desc,
                feedInfo.createTime,
                0,
                tagList?.toMutableList()
            )
        }

        callback(true)
    }

    fun refreshShareAlbum(uin: Long, albumId: Int) {
        // Starts a refresh of the album's info through ShareBusiness. This method returns nothing
        // and takes no callback.
        ShareBusiness.refreshAlbumInfo(ShareAlbumKey(uin, albumId))
    }

    fun reportAlbumVisit(uin: Long, albumId: Int) {
        // Records a visit to the album. The result codes are received and ignored.
        ShareBusiness.reportVisit(ShareAlbumKey(uin,
            albumId
        ),
            { _, _ ->
            }
        )
    }

    fun removeShareAlbum(uin: Long, albumId: Int) {
        // Passes the cached album to ShareBusiness.saveShareAlbum. Does nothing when no album is
        // cached under the key.
        val tmp = getShareAlbum(uin, albumId)
        tmp?.let { ShareBusiness.saveShareAlbum(it) }
    }
}
