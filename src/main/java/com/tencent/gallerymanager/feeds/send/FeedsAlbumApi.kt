/*
 * Sends the shared-album and feed requests to the server and returns their replies, as one suspend
 * function per request. Each function moves onto a background dispatcher, copies its arguments
 * into a new request object and passes that object, together with an empty response object of the
 * matching type, to SharkCoroutines.instance. The result is then cast to the type the caller
 * expects. Apart from that singleton, the functions share no state, so they can be called in any
 * order.
 */
package com.tencent.gallerymanager.feeds.send

import BELVELIA.AlbumInfo
import BELVELIA.CreateSAInviteCodeReq
import BELVELIA.CreateSAInviteCodeResp
import BELVELIA.DelSharedAlbumMemberReq
import BELVELIA.DelSharedAlbumMemberResp
import BELVELIA.GetFeedListPageReq
import BELVELIA.GetFeedListPageResp
import BELVELIA.GetSharedAlbumListReq
import BELVELIA.GetSharedAlbumListResp
import BELVELIA.ManageAlbumFeedReq
import BELVELIA.ManageAlbumFeedResp
import BELVELIA.ManageSharedAlbumReq
import BELVELIA.ManageSharedAlbumResp
import BELVELIA.QuitSharedAlbumReq
import BELVELIA.QuitSharedAlbumResp
import BELVELIA.SharedAlbumID
import BELVELIA.SharedFeedInfoStore
import BELVELIA.SharedInfoCommon
import com.tencent.gallerymanager.feedsalbum.bean.feedlist.FeedListPage
import com.tencent.gallerymanager.net.http.SharkCoroutines
import com.tencent.gallerymanager.net.response.SharkRespData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each call builds a fresh request, stamps it with SharkCoroutines.instance.mobileInfo and sends it under
 * its own command id. A result that cannot be cast to the expected type comes back as null, so
 * callers must handle null from every method here.
 */
object FeedsAlbumApi {

    /**
     * 获取分享FEED列表分页
     */
    suspend fun getFeedListPage(sharedAlbumID: SharedAlbumID, updateTime: Long, clientCacheDate: Long = 0L): FeedListPage? {
        // withContext suspends the caller until the send and the cast finish, and the network work
        // runs on the IO pool instead of the caller's thread.
        return withContext(Dispatchers.IO) {
            val getFeedListPageReq = GetFeedListPageReq()
            getFeedListPageReq.mobileInfo = SharkCoroutines.instance.mobileInfo
            getFeedListPageReq.sharedAlbumID = sharedAlbumID
            getFeedListPageReq.updateTime = updateTime
            // The default of 0L is sent unchanged when the caller passes no clientCacheDate.
            getFeedListPageReq.clientCacheDate = clientCacheDate
            // This empty response is given to the send call as the template for the reply; only
            // the value the call returns is used afterwards.
            val getFeedListPageResp = GetFeedListPageResp()
            // Any result that is not a GetFeedListPageResp, including null, makes the as? cast
            // yield null.
            val respData = SharkCoroutines.instance.sendDataWithDefaultTimeout(0x1DF2, getFeedListPageReq, getFeedListPageResp) as? GetFeedListPageResp
            // FeedListPage is built only from a reply that passed the cast; otherwise null is
            // returned unwrapped.
            respData?.let { FeedListPage(respData) }
        }
    }

    /**
     * 获取共享人列表
     */
    suspend fun getSharedAlbumList(sharedAlbumID: SharedAlbumID, lastQueryDate: Long = 0L, sharedAlbumType: Int = 100): GetSharedAlbumListResp? {
        return withContext(Dispatchers.IO) {
            // 获取新的分享列表
            val getSharedAlbumListReq = GetSharedAlbumListReq()
            getSharedAlbumListReq.mobileInfo = SharkCoroutines.instance.mobileInfo
            getSharedAlbumListReq.sharedAlbumID = sharedAlbumID
            getSharedAlbumListReq.sharedAlbumType = sharedAlbumType
            // The lastQueryDate parameter goes into the request field named lastQueryData; with
            // the default, 0L is sent.
            getSharedAlbumListReq.lastQueryData = lastQueryDate

            val getSharedAlbumListResp = GetSharedAlbumListResp()
            // This is the only function here that sends through sendBigDataAsync instead of
            // sendDataWithDefaultTimeout; the cast-to-null rule is the same.
            SharkCoroutines.instance.sendBigDataAsync(0x1DEF, getSharedAlbumListReq, getSharedAlbumListResp) as? GetSharedAlbumListResp
        }
    }

    /**
     * 管理分享相册
     *
     */
    suspend fun managerShareAlbum(
        manageType: Int,
        sharedAlbumType: Int = 0,
        albumInfo: AlbumInfo? = null,
        sharedCommonInfo: SharedInfoCommon? = null,
        sharedAlbumID: SharedAlbumID? = null,
        nickName: String? = null,
        headUrl: String? = null
    ): ManageSharedAlbumResp? {
        return withContext(Dispatchers.IO) {
            val mgrShareAlbumReq = ManageSharedAlbumReq()
            // sharedAlbumType defaults to 0 here, while getSharedAlbumList defaults it to 100, so
            // callers must pass the type explicitly when the two should match.
            mgrShareAlbumReq.sharedAlbumType = sharedAlbumType
            mgrShareAlbumReq.mobileInfo = SharkCoroutines.instance.mobileInfo
            mgrShareAlbumReq.manageType = manageType
            // Null arguments are assigned as they are, so any optional field the caller leaves out
            // goes into the request as null.
            mgrShareAlbumReq.albumInfo = albumInfo
            mgrShareAlbumReq.sharedInfoCommon = sharedCommonInfo
            mgrShareAlbumReq.sharedAlbumID = sharedAlbumID
            mgrShareAlbumReq.nickName = nickName
            mgrShareAlbumReq.headUrl = headUrl
            val getSharedAlbumListResp = ManageSharedAlbumResp()
            // The command id and the request layout are the same as in
            // managerShareAlbumWithSharkRetCode; only the send call and the return type differ.
            SharkCoroutines.instance.sendDataWithDefaultTimeout(0x1DEC, mgrShareAlbumReq, getSharedAlbumListResp) as? ManageSharedAlbumResp
        }
    }

    /**
     * 管理分享相册, 返回shark 返回码
     */
    suspend fun managerShareAlbumWithSharkRetCode(
        manageType: Int,
        sharedAlbumType: Int = 0,
        albumInfo: AlbumInfo? = null,
        sharedCommonInfo: SharedInfoCommon? = null,
        sharedAlbumID: SharedAlbumID? = null,
        nickName: String? = null,
        headUrl: String? = null,
    ): SharkRespData? {
        return withContext(Dispatchers.IO) {
            val mgrShareAlbumReq = ManageSharedAlbumReq()
            mgrShareAlbumReq.sharedAlbumType = sharedAlbumType
            // The request is filled exactly as in managerShareAlbum, so any change to one builder
            // needs the same change in the other.
            mgrShareAlbumReq.mobileInfo = SharkCoroutines.instance.mobileInfo
            mgrShareAlbumReq.manageType = manageType
            mgrShareAlbumReq.albumInfo = albumInfo
            mgrShareAlbumReq.sharedInfoCommon = sharedCommonInfo
            mgrShareAlbumReq.sharedAlbumID = sharedAlbumID
            mgrShareAlbumReq.nickName = nickName
            mgrShareAlbumReq.headUrl = headUrl

            val getSharedAlbumListResp = ManageSharedAlbumResp()
            // sendDataForResult takes an explicit 20000L timeout, and its result is cast to
            // SharkRespData rather than ManageSharedAlbumResp, which lets callers read the shark
            // return code.
            SharkCoroutines.instance.sendDataForResult(0x1DEC, mgrShareAlbumReq, getSharedAlbumListResp, 20000L) as? SharkRespData
        }
    }

    /**
     * 管理FEED
     *
     */
    suspend fun managerAlbumFeed(
        manageType: Int,
        sharedAlbumID: SharedAlbumID,
        feedInfoStore: SharedFeedInfoStore,
    ): ManageAlbumFeedResp? {
        return withContext(Dispatchers.IO) {
            val mgrAlbumFeedReq = ManageAlbumFeedReq()
            mgrAlbumFeedReq.mobileInfo = SharkCoroutines.instance.mobileInfo
            mgrAlbumFeedReq.manageType = manageType
            mgrAlbumFeedReq.sharedAlbumID = sharedAlbumID
            // The whole feedInfoStore object is attached, so one type of request can carry
            // whatever change manageType selects.
            mgrAlbumFeedReq.feedInfoStore = feedInfoStore

            val getSharedAlbumListResp = ManageAlbumFeedResp()
            SharkCoroutines.instance.sendDataWithDefaultTimeout(0x1DF1, mgrAlbumFeedReq, getSharedAlbumListResp) as? ManageAlbumFeedResp
        }
    }

    /**
     * 删除共享人
     */
    suspend fun delSharedAlbumMember(sharedAlbumID: SharedAlbumID, del_uin: Long): DelSharedAlbumMemberResp? {
        return withContext(Dispatchers.IO) {
            val delSharedAlbumMemberReq = DelSharedAlbumMemberReq()
            delSharedAlbumMemberReq.mobileInfo = SharkCoroutines.instance.mobileInfo
            delSharedAlbumMemberReq.sharedAlbumID = sharedAlbumID
            // The del_uin parameter is copied into delUIN, which names the member to remove from
            // the album given by sharedAlbumID.
            delSharedAlbumMemberReq.delUIN = del_uin
            val delSharedAlbumMemberResp = DelSharedAlbumMemberResp()

            SharkCoroutines.instance.sendDataWithDefaultTimeout(0x1DF0, delSharedAlbumMemberReq, delSharedAlbumMemberResp) as? DelSharedAlbumMemberResp
        }
    }

    /**
     * 退出分享相册
     */
    suspend fun quitShareAlbum(sharedAlbumID: SharedAlbumID): QuitSharedAlbumResp? {
        return withContext(Dispatchers.IO) {
            val quitSharedAlbumReq = QuitSharedAlbumReq()
            quitSharedAlbumReq.mobileInfo = SharkCoroutines.instance.mobileInfo
            quitSharedAlbumReq.sharedAlbumID = sharedAlbumID
            val delSharedAlbumMemberResp = QuitSharedAlbumResp()

            // A reply that is not a QuitSharedAlbumResp gives null, so a caller cannot tell a
            // failed send apart from a reply of the wrong type.
            SharkCoroutines.instance.sendDataWithDefaultTimeout(0x1DEE, quitSharedAlbumReq, delSharedAlbumMemberResp) as? QuitSharedAlbumResp
        }
    }

    /**
     * 获取邀请码
     */
    suspend fun getInviteCode(sharedAlbumID: SharedAlbumID): CreateSAInviteCodeResp? {
        // This call runs on Dispatchers.Default, while every other function here uses
        // Dispatchers.IO.
        return withContext(Dispatchers.Default) {
            val createSAInviteCodeReq = CreateSAInviteCodeReq()
            createSAInviteCodeReq.mobileInfo = SharkCoroutines.instance.mobileInfo
            createSAInviteCodeReq.sharedAlbumID = sharedAlbumID
            val quitSharedAlbumResp = CreateSAInviteCodeResp()

            // The returned value is cast to CreateSAInviteCodeResp, and any other result gives
            // null.
            SharkCoroutines.instance.sendDataWithDefaultTimeout(0x1E07, createSAInviteCodeReq, quitSharedAlbumResp) as? CreateSAInviteCodeResp
        }
    }

}
