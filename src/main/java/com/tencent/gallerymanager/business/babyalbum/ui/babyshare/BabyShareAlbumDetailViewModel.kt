/*
 * Backs a shared baby album detail screen by turning the album, its upload status and its feeds
 * into one ordered list of row beans that a RecyclerView shows through feedListLive. loadData
 * builds that list on Dispatchers.IO from ShareAlbumRepository, then on the main thread replaces
 * items, adds missing selectMap entries and sets the LiveData. items, feedInfos and selectMap are
 * shared state: click handlers read rows from items, find their feed in feedInfos and keep
 * multi-select flags in selectMap, and most of them then call loadData(true) to rebuild rows from
 * cache. EventBus events either trigger the same reload or patch items in place. setAlbumData must
 * run before loadData, since the ids it stores decide every lookup.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyshare

import BELVELIA.AgentInfo
import BELVELIA.SharedAlbumID
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import common.feed.list.FeedListItem
import common.foundation.platform.app.base.context.AppContextHolder
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager as BabyClusterMgr
import com.tencent.gallerymanager.n.e.message.StatusEvent
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAlbumItem
import com.tencent.gallerymanager.business.babyalbum.bean.PhotoGroup
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumEditFeedActivity
import com.tencent.gallerymanager.privacy.sync.CloudImageManager as CloudAlbumDataMgr
import com.tencent.gallerymanager.privacy.sync.ShareManager as CloudShareDataMgr
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo
import com.tencent.gallerymanager.event2.ShareAlbumEvent
import com.tencent.gallerymanager.event2.ShareFeedEvent
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.model.ImageInfoUtils
import com.tencent.gallerymanager.item.CloudImageItem
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.feeds.send.FeedsAlbumApi
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.EmptyBean
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedFootBean
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedTitleAndImgBean
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedTitleBean
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.HeadBean
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareFeedDetailActivity
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.UploadStatusBean
import com.tencent.gallerymanager.ui.main.cloudspace.CloudPhotoViewActivity
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.util.ScreenUtils
import com.tencent.gallerymanager.util.TimelineDateUtil
import com.tencent.gallerymanager.util.ToastUtils
import com.tencent.gallerymanager.util.UIUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale

class BabyShareAlbumDetailViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Orders feeds newest first by custom date. The Long difference is reduced to its sign instead
     * of cast to Int, so large gaps cannot overflow: o1 at 1000 and o2 at 2000 give diff 1000 and
     * result 1, so o1 sorts after o2.
     */
    class FeedDateComparator<T : ShareFeedInfo> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            val diff = o2.getCustomDate() - o1.getCustomDate()

            return if (diff > 0) {
                1
            } else if (diff < 0) {
                -1
            } else {
                0
            }
        }
    }

    /**
     * True while dumpQuickInvited waits for an invite code; exposed read-only as
     * inviteLoadingLive.
     */
    private val inviteLoading = MutableLiveData<Boolean>()
    val inviteLoadingLive = inviteLoading as LiveData<Boolean>
    /**
     * Row index in items of a feed to scroll to, posted by loadData when it is called with a
     * matching feedId.
     */
    private val selectedIndex = MutableLiveData<Int>()
    /**
     * Holds items itself, not a copy, so any change to items reaches observers once the value is
     * set again.
     */
    private val feedListLive = MutableLiveData<List<FeedListItem>>()

    /**
     * Set by loadData to whether the empty state is shown; updateUploadStatus can clear it.
     */
    private val tipsFlagLive = MutableLiveData<Boolean>()
    /**
     * Rows currently displayed. Index-based handlers such as setItemSelected, openFeedEditor and
     * onGuideAction read from it, so their index must come from the list last posted.
     */
    private val items = ArrayList<FeedListItem>()

    private val repo = ShareAlbumRepository(app)
    /**
     * When true, loadData skips the one-time album list fetch and the guide rows, and builds the
     * head row even with no feeds.
     */
    private var isFromShare = false

    private var album: CloudAlbum? = null
    private var uin = 0L
    private var albumId = 0

    // 默认读缓存和网络各一次
    private var cacheRead = true
    /**
     * Cleared by the first loadData that is neither from cache nor a share entry, so that fetch
     * runs at most once per ViewModel; cacheRead is likewise true only for the first HeadBean
     * built.
     */
    private var netRead = true

    /**
     * Sorted feeds from the last loadData, set on the main thread; used to map a row's feed id
     * back to its full sha list.
     */
    private var feedInfos: List<ShareFeedInfo> = mutableListOf()

    // 保存处于多选模式选中的 image，key 为 feedid
    private val selectMap = mutableMapOf<Int, MutableList<Boolean>>()

    /**
     * While true, image rows carry selection flags and the empty hint is hidden. Each selectMap
     * list is indexed by position in the feed's sha list, not by shown image position.
     */
    private var selectMode = false

    // 相册信息为空时最多请求服务器的次数
    private var pageReqCount: Int = 5
    /**
     * Number of extra album-list fetches loadData has made while the album was not cached; read
     * through getRetryCount, capped by pageReqCount through getPageSize, and written only by
     * setRetryCount.
     */
    private var duration = 0

    fun setAlbum(album1: CloudAlbum?) {
        album = album1
    }

    fun getAlbum(): CloudAlbum? {
        return album
    }

    /**
     * Entering select mode does not rebuild rows; leaving it drops every flag and rebuilds from
     * cache, so rows lose their check state.
     */
    fun setSelectMode(select: Boolean) {
        selectMode = select
        if (!select) {
            selectMap.clear()
            loadData(true)
        }
    }

    fun setFromShare(f: Boolean) {
        isFromShare = f
    }

    fun isFromShareAlbum(): Boolean {
        return isFromShare
    }

    /**
     * Guide row delivered by StatusEvent 21; shown instead of the BabyAlbumItem placeholder when
     * the album has no feeds, and cleared by event 16 or onGuideAction.
     */
    private var guideBean: PhotoGroup? = null
    /**
     * Written on the main thread after each load and read by the IO coroutine of the next one,
     * which hands it to HeadBean when non-zero.
     */
    @Volatile
    private var feedId = 0
    /**
     * hasData, hasEmptyGuide, hasGuide and hasInvite record what the last loadData built;
     * reportPageStatus reads them to choose which events to report.
     */
    private var hasData = false
    private var hasEmptyGuide = false
    private var hasGuide = false
    private var hasInvite = false

    /**
     * Reads the cached album synchronously and starts a repository refresh but builds no rows, so
     * call loadData afterwards. Clearing selectMap drops flags keyed by the previous album's feed
     * ids.
     */
    fun setAlbumData(uin1: Long, albumId1: Int) {
        uin = uin1
        albumId = albumId1
        album = repo.getShareAlbum(uin1, albumId1)
        repo.refreshShareAlbum(uin1, albumId1)
        selectMap.clear()
    }

    fun getUin(): Long {
        return uin
    }

    fun getAlbumId(): Int {
        return albumId
    }

    /**
     * 用于确定相册唯一性，带上uin
     */
    fun getAlbumKey(): String {
        return "${getUin()}_$albumId"
    }

    fun getAlbumName(): String {
        return album?.albumName ?: ""
    }


    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }

    fun buildExitMessage(): String {
        // Fills the album name, or an empty string when no album is loaded, into the exit dialog's
        // format string.
        return String.format(UIUtil.getString(R.string.cloud_album_manager_member_exit_dialog), album?.albumName ?: "")
    }

    fun getPageSize(): Int {
        return pageReqCount
    }

    fun getRetryCount(): Int {
        return duration
    }

    val isGuideEnabled: Boolean
        get() = mEnableGuide

    fun getTipsFlagLive(): LiveData<Boolean> {
        return tipsFlagLive
    }

    /**
     * 是否为当前登录用户创建
     */
    fun canUploadMore(): Boolean {
        // With no album loaded, nothing can be uploaded, and the status and footer rows treat the
        // user as a non-owner.
        if (album == null) return false
        return repo.isOwnAlbum(album!!)
    }

    /**
     * 头部滚出的百分比
     */
    fun getHeadScrollPercent(recyclerView: RecyclerView, layoutManager: RecyclerView.LayoutManager): Int {
        val resources: Resources = recyclerView.context.resources
        // 150dp in pixels is the scroll distance the head is measured against.
        val maxOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, resources.displayMetrics)
        val view: View? = layoutManager.findViewByPosition(0)
        // The head is measured only when row 0 is the head view; otherwise it counts as fully
        // scrolled out.
        val offset = if (view != null && view.id == R.id.rl_share_album_head) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            maxOffset - location[1] - view.height
        } else {
            maxOffset
        }
        // The result is not clamped. At 3 px per dp maxOffset is 450; a 600 px head whose top sits
        // at y = -300 gives 450 + 300 - 600 = 150, and a 75 px status bar makes the divisor 450 -
        // 150 = 300, so the result is 50. It can drop below 0 or exceed 100.
        return (offset / (maxOffset - ScreenUtils.getStatusBarHeight() * 2) * 100).toInt()
    }

    init {
        // Registered once per instance; onCleared unregisters, so events stop reaching a cleared
        // ViewModel.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    public override fun onCleared() {
        super.onCleared()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Returns null when the manager has no photo list for the key, when that list is empty, or
     * when every photo is already in shaList; in the last case it also calls hasCloudPhoto for the
     * key.
     */
    fun buildNewPhotoGuide(uin: Long, albumId: Int, shaList: List<String>): PhotoGroup? {
        val key = "$uin" + "_" + albumId

        val babyPhotos = BabyClusterMgr.getInstance().getBabyPhotos(key) ?: return null
        if (babyPhotos.isNotEmpty()) {
            val result = ArrayList<AbsImageInfo>()
            // 只取还没有上传到相册的照片
            babyPhotos.forEach { ide ->
                val uploaded = shaList.firstOrNull { sha -> (ide as? com.tencent.gallerymanager.model.ImageInfo)?.sha == sha }
                // At most 9 photos are kept. A photo that is not an ImageInfo has no sha to
                // compare, so it never matches and always stays a candidate.
                if (uploaded == null && result.size < 9) {
                    result.add(ide)
                }
            }
            if (result.size > 0) {
                return PhotoGroup("你有新的照片快去看看吧", result, 2)
            } else {
                BabyClusterMgr.getInstance().hasCloudPhoto(key)
            }
        }

        return null
    }

    fun tryUploadTask() {
        // Runs in viewModelScope, so the call is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            repo.tryUploadTask(uin, albumId)
        }
    }

    fun cancelUploadTask() {
        viewModelScope.launch {
            repo.cancelUploadTask(uin, albumId)
        }
    }

    fun setSelectedAlbumUpdate(factivity: FragmentActivity) {
        // Takes the checked images from the rows now in items; nothing is sent when none are
        // checked.
        val selectedImages = getSelectedImages()
        if (selectedImages.isEmpty()) return

        val agentInfo = AgentInfo(true, 1, uin, album?.groupId)
        CloudShareDataMgr.getInstance().addImages(albumId, 9000002, agentInfo,
                selectedImages) { description, isOk, _ ->
            CloudShareDataMgr.getInstance().handler.post {
                if (!isOk) return@post

                when (description) {
                    0 -> ToastUtils.showBottomTipByRes(R.string.transmit_share_album_photo_to_cloud_album_success, ToastUtils.TipType.TYPE_GREEN)
                    1018 -> UIUtil.showSpaceFullDialog(factivity)
                    1020 -> ToastUtils.showBottomTipByRes(R.string.transmit_share_album_photo_to_cloud_album_auth_fail, ToastUtils.TipType.TYPE_ORANGE)
                    1021 -> UIUtil.showTransmitLimitDialog(factivity)
                    else -> ToastUtils.showBottomTipByRes(R.string.transmit_share_album_photo_to_cloud_album_fail, ToastUtils.TipType.TYPE_ORANGE)
                }
            }
        }
    }

    /**
     * Returns feedListLive at once, and the rows arrive later on the main thread. isFromCache
     * picks getShareAlbumItemsNow over getShareAlbumItems and skips the one-time list fetch; a
     * non-zero feedId makes the finished load post that feed's image row index to selectedIndex.
     */
    fun loadData(isFromCache: Boolean = false, feedId: Int = 0): LiveData<List<FeedListItem>> {
        // caller names the ViewModel inside the coroutine, where plain feedId means the parameter
        // and caller.feedId the field.
        val caller = this
        viewModelScope.launch(Dispatchers.IO) {
            // uin and albumId are copied once so the whole build uses one album, even if
            // setAlbumData runs meanwhile.
            val id = uin
            val aid = albumId
            val list = mutableListOf<FeedListItem>()
            var isShowEmpty = true
            // intent stays -1 unless a row matches the requested feedId.
            var intent = -1

            if (!isFromCache && netRead && !isFromShare) {
                netRead = false
                repo.getShareAlbumList(100)
            }

            var shareAlbum: ShareAlbum? = repo.getShareAlbum(id, aid)
            // If the album is not cached, the list is fetched again with argument 1 and the lookup
            // repeated; over the ViewModel's life this happens at most pageReqCount times, after
            // which a missing album stays null.
            if (shareAlbum == null && getRetryCount() < getPageSize()) {
                setRetryCount(getRetryCount() + 1)
                repo.getShareAlbumList(1)
                shareAlbum = repo.getShareAlbum(id, aid)
            }

            //判断特殊情况，上传中转圈，或者是上传失败
            val status = repo.getShareAlbumStatus(id, aid)

            var status2: UploadStatusBean? = null
            // State 1 also hides the empty hint. The bean's second and third values are uploaded
            // and total counts: 10 total with 4 still uploading gives 6 of 10.
            if (status.uploadState == 1) {
                //上传中
                isShowEmpty = false
                status2 = UploadStatusBean(1, status.uploadingFullCount - status.uploadingCount, status.uploadingFullCount, R.drawable.main_tips_loading, UIUtil.getString(R.string.uploading_tips), R.drawable.main_tips_loading, "", false)
            } else if (status.uploadState == 3) {
                //上传失败
                status2 = UploadStatusBean(3, status.uploadingFullCount - status.uploadingCount, status.uploadingFullCount, R.drawable.icon_error, if (!NetworkUtils.isNetworkConnected(AppContextHolder.appContext)) {
                            UIUtil.getString(R.string.no_network_go_to_check)
                        } else {
                            UIUtil.getString(R.string.upload_fail_tips)
                        }, R.mipmap.tab_icon_zhuan_gray, UIUtil.getString(R.string.retry), false)
            } else {
                // Neither uploading nor failed, so space is checked: no account space left, or no
                // visible album space, shows the extend-memory prompt to the owner; a non-owner
                // gets a different prompt only when the album's visible space is out.
                val leftMemorySpace = AccountInfoManager.getInstance().lastSpaceTime - AccountInfoManager.getInstance().spaceUsed

                if ((leftMemorySpace <= 0 || (shareAlbum is ShareAlbum && shareAlbum.visibleSpace <= 0)) && canUploadMore()) {
                    status2 = UploadStatusBean(-10086, status.uploadingFullCount - status.uploadingCount, status.uploadingFullCount, R.drawable.icon_error, UIUtil.getString(R.string.space_max_tips), R.mipmap.icon_right, UIUtil.getString(R.string.uploading_extend_memory), canUploadMore())
                } else if (shareAlbum is ShareAlbum && shareAlbum.visibleSpace <= 0) {
                    status2 = UploadStatusBean(-10086, status.uploadingFullCount - status.uploadingCount, status.uploadingFullCount, R.drawable.icon_error, UIUtil.getString(R.string.share_space_remind_owner), R.mipmap.icon_right, UIUtil.getString(R.string.share_go_wechat), canUploadMore())
                }
            }
            val feedInfos = if (isFromCache) {
                repo.getShareAlbumItemsNow(id, aid)
            } else {
                repo.getShareAlbumItems(id, aid)
            }
            // hasInvite turns true only when the head row is built below.
            hasInvite = false
            // The head row needs a found album, non-zero ids, and either feeds or a share entry.
            if (shareAlbum != null && uin != 0L && albumId != 0 && ((feedInfos != null && feedInfos.isNotEmpty()) || isFromShare)) {
                // 相册不为空
                val enableDeco = mEnableGuide && feedInfos != null && feedInfos.isNotEmpty()
                val headUrls = mutableListOf<String>()
                shareAlbum.members.forEach {
                    headUrls.add(it.headUrl)
                }
                // cacheRead passes true to the first head row and false to every later one. The
                // head's feed id is the field from the previous load when non-zero, otherwise the
                // fresh album's shareFeedId.
                list.add(HeadBean(uin, shareAlbum.albumId, shareAlbum.albumName ?: "", shareAlbum.coverPath ?: "",
                        headUrls, AccountInfoManager.getInstance().uin == shareAlbum.ownerUin,
                        cacheRead.also { cacheRead = false }, shareAlbum.vipType != 0, enableDeco,
                        shareAlbum.photoCount, if (caller.feedId == 0) shareAlbum.shareFeedId else caller.feedId))
                hasInvite = true
            }

            if (feedInfos != null && feedInfos.isNotEmpty()) {
                hasData = true
                if (status2 != null) {
                    list.add(status2)
                }
                val shaList = mutableListOf<String>()
                // count is the row count before any feed rows, after head and status, and marks
                // where a new-photo guide is inserted.
                val count = list.size

                try {
                    // Sorts newest first; if the list cannot be sorted in place, the repository
                    // order is kept.
                    Collections.sort(feedInfos, FeedDateComparator())
                } catch (e: Exception) {
                    // 排序失败时保持原顺序
                }
                // map acts as a set of dates already labelled, so only the newest feed of each
                // calendar day gets a day and month, and later feeds of that day leave both empty.
                val map = mutableMapOf<String, String>()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                for ((index, item) in feedInfos.withIndex()) {
                    val simpleDateFormat = TimelineDateUtil()

                    var mouth = ""
                    var day = ""
                    val customDateStr = "customDate=" + item.getCustomDate()
                    val key = dateFormat.format(Date(item.getCustomDate()))
                    if (!map.containsKey(key)) {
                        map[key] = ""
                        day = simpleDateFormat.getDayOfMonth(item.getCustomDate()).toString()
                        // Feeds from today get a fixed two-line label and no month; other days get
                        // the month plus 1 and a two-digit day, so the 5th shows as 05.
                        if (key == dateFormat.format(Date(System.currentTimeMillis()))) {
                            mouth = ""
                            day = "今\n日"
                        } else {
                            mouth = "${simpleDateFormat.getMonth(item.getCustomDate()) + 1}月"
                            if (day.length == 1) {
                                day = "0" + day
                            }
                        }
                    }

                    // A poster who is no longer a member gets an empty nickname and head URL.
                    val member = shareAlbum?.members?.firstOrNull { it.getUIN() == item.getUin() }
                    val feedNickName: String = member?.nickName ?: ""
                    val feedHeadUrl: String = member?.headUrl ?: ""

                    // Without an album the auth value defaults to 1.
                    val albumAuth = shareAlbum?.babyStatus ?: 1

                    // Outside select mode the label is empty. Inside it, the label is choose_all
                    // while any flag of the feed is false, and the choose-none text once all are
                    // true or the feed has no flags.
                    val allSelect = if (!selectMode) {
                        ""
                    } else {
                        val list = selectMap[item.getFeedId()]?.firstOrNull { !it }?.let { UIUtil.getString(R.string.choose_all) } ?: UIUtil.getString(
                                R.string.str_section_choose_none)
                        list
                    }
                    val feedTitleBean = FeedTitleBean(albumAuth, item.getFeedId(), day, mouth, feedHeadUrl, feedNickName,
                            item.getMessage() ?: "", selectMode, allSelect, item.getUin(), false)

                    val imgList = mutableListOf<FeedTitleAndImgBean.ImgItem>()
                    // Only the first 20 shas are considered, and any beyond them set isShowMore.
                    // Each considered sha enters shaList even without a cached image, but only
                    // cached ones become ImgItems, which is why shown positions need shaIndexOf.
                    for ((sKey, sha) in item.getShaList().withIndex()) {
                        if (sKey >= 20) {
                            feedTitleBean.isShowMore = true
                            continue
                        }
                        val cloudShareImageInfo = repo.getCloudShareImageInfo(sha, uin, albumId)
                        shaList.add(sha)
                        if (cloudShareImageInfo != null) {
                            // A flag list shorter than the sha list throws here, and the image
                            // reads as unselected.
                            val select = try {
                                selectMap[item.getFeedId()]?.get(sKey)
                            } catch (e: Exception) {
                                false
                            } ?: false
                            imgList.add(FeedTitleAndImgBean.ImgItem(cloudShareImageInfo, select, ImageInfoUtils.isGif(cloudShareImageInfo), ImageInfoUtils.isVideo(cloudShareImageInfo)
                            ))
                        }
                    }
                    val feedTitleAndImg = FeedTitleAndImgBean(item.getFeedId(), feedTitleBean, imgList, selectMode)
                    list.add(feedTitleAndImg)

                    // feedId here is the parameter; a match records the position of this feed's
                    // image row.
                    if (feedId != 0 && feedId == item.getFeedId()) {
                        intent = list.indexOf(feedTitleAndImg)
                    }

                    // The footer allows actions when the feed is the user's own or the album is.
                    list.add(FeedFootBean(albumAuth, item.getFeedId(), item.getUin() == AccountInfoManager.getInstance().uin || caller.canUploadMore(), ""))
                }

                // Share entries never get a new-photo guide and leave hasGuide as it was.
                if (!isFromShare) {
                    val newGuide = buildNewPhotoGuide(id, aid, shaList)
                    if (newGuide != null) {
                        list.add(count, newGuide)
                        caller.setHasGuide(true)
                    } else {
                        caller.setHasGuide(false)
                    }
                }

                isShowEmpty = false
            } else {
                hasData = false
                if (status2 != null) {
                    list.add(status2)
                }

                // With no feeds, a stored guide row takes the placeholder's place; share entries
                // always get the placeholder.
                if (guideBean != null && !isFromShare) {
                    guideBean?.let {
                        list.add(it)
                        setHasEmptyGuide(true)
                    }
                } else {
                    list.add(BabyAlbumItem())

                    if (!isFromShare) {
                        setHasEmptyGuide(false)
                    }
                }

                // Uploading or select mode hides the empty hint.
                isShowEmpty = isShowEmpty && !selectMode

                list.add(EmptyBean(isShowEmpty))
            }

            // The rest touches LiveData.value and the shared lists, so it runs on the main thread.
            launch(Dispatchers.Main) {
                // The album is replaced even with null when the lookup failed.
                caller.setAlbum(shareAlbum)
                caller.feedInfos = feedInfos ?: mutableListOf()

                caller.feedId = shareAlbum?.shareFeedId ?: 0

                val fInfos = feedInfos ?: mutableListOf()
                for (fInfo in fInfos) {
                    // New feeds get one false flag per sha. Existing lists are kept, so selections
                    // survive reloads until setSelectMode(false) or setAlbumData clears them;
                    // lists of feeds no longer present also stay.
                    if (!selectMap.containsKey(fInfo.getFeedId())) {
                        selectMap[fInfo.getFeedId()] = ArrayList<Boolean>().also { boolList ->
                            repeat(fInfo.getShaList().size) {
                                boolList.add(false)
                            }
                        }
                    }
                }

                // items is refilled in place instead of swapped, since feedListLive holds this
                // same list.
                caller.items.clear()
                caller.items.addAll(list)
                caller.feedListLive.value = caller.items

                caller.tipsFlagLive.value = isShowEmpty

                // postValue delivers the index on a later main-thread turn, after the list value
                // set above.
                if (intent != -1) {
                    caller.selectedIndex.postValue(intent)
                }
            }
        }

        return feedListLive
    }

    /**
     * Gathers checked ImgItems from the current rows in row order. Flags are copied into rows when
     * they are built, so a selectMap change shows here only after loadData rebuilds them.
     */
    fun getSelectedImages(): ArrayList<CloudImageInfo> {
        val sel = ArrayList<CloudImageInfo>()
        items.forEach {
            if (it is FeedTitleAndImgBean) {
                it.getImgs().forEach {
                    if (it.isSelect) {
                        sel.add(it.url)
                    }
                }
            }
        }
        return sel
    }

    /**
     * index is a row in items and childIndex a shown image position within it, which shaIndexOf
     * turns into a flag position. Rows that are not image rows, or feeds missing from selectMap or
     * feedInfos, are ignored; any exception is only printed.
     */
    fun setItemSelected(index: Int, childIndex: Int, selected: Boolean) {
        try {
            val data = items[index]
            if (data is FeedTitleAndImgBean) {
                val feedId1 = data.getFeedId()
                val selList = selectMap[feedId1] ?: return
                val feedInfo = feedInfos.firstOrNull { it.getFeedId() == feedId1 } ?: return
                selList[shaIndexOf(feedInfo, childIndex)] = selected

                // The reload is what puts the new flag into the row and its select-all label.
                loadData(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps a shown image position to its index in the feed's sha list. A row shows only the first
     * 20 shas that have a cached image, so the two differ once an earlier image is missing.
     */
    private fun shaIndexOf(feedInfo: ShareFeedInfo, shownIndex: Int): Int {
        // shownIndex must be below the number of cached images among the first 20 shas, otherwise
        // the lookup throws. Example: shas a, b, c with b not cached show a and c, so shown
        // position 1 maps to index 2.
        return feedInfo.getShaList().withIndex().filter {
            it.index < 20 && repo.getCloudShareImageInfo(it.value, uin, albumId) != null
        }[shownIndex].index
    }

    /**
     * Counts true flags over the whole sha list of each feed that has an image row, so shas past
     * the first 20 count once setAllSelected has set them.
     */
    fun countSelected(): Int {
        var count = 0
        items.forEach {
            if (it is FeedTitleAndImgBean) {
                count += selectMap[it.getFeedId()]?.count { it } ?: 0
            }
        }
        return count
    }

    fun isSelectMode(): Boolean {
        return selectMode
    }

    fun setHasEmptyGuide(hasEmptyGuide: Boolean) {
        this.hasEmptyGuide = hasEmptyGuide
    }

    /**
     * Read once from PrefStore with default true; setGuideEnabled changes only this instance and
     * writes no pref. When false, HeadBean gets enableDeco false.
     */
    private var mEnableGuide = PrefStore.getInstance().getBoolean("B_L_F_G_N", true)

    fun setGuideEnabled(e: Boolean) {
        mEnableGuide = e
    }

    fun setHasInvite(hasInvite: Boolean) {
        this.hasInvite = hasInvite
    }

    fun setHasGuide(hasGuide: Boolean) {
        this.hasGuide = hasGuide
    }

    fun getSelectedIndexLive(): MutableLiveData<Int> {
        return selectedIndex
    }

    fun setHasData(hasData: Boolean) {
        this.hasData = hasData
    }

    fun setRetryCount(duration: Int) {
        this.duration = duration
    }

    /**
     * Only calls reportAlbumVisit on the repository for the given ids; no rows are reloaded.
     */
    fun refreshFromServer(uin: Long, albumId: Int) {
        repo.reportAlbumVisit(uin, albumId)
    }

    /**
     * 上报当前页面展示的状态
     */
    fun reportPageStatus() {
        // Flags come from the last completed loadData. Outside share entries one event is picked
        // from the data and guide state, plus two invite events when the head row exists; share
        // entries report only when the head row exists.
        if (!isFromShare) {
            if (hasData) {
                if (hasGuide) {
                    ReportFacade.report(84514)
                } else {
                    ReportFacade.report(84517)
                }
            } else if (hasEmptyGuide) {
                ReportFacade.report(84511)
            } else {
                ReportFacade.report(84518)
            }
            if (hasInvite) {
                ReportFacade.report(84610)
                ReportFacade.report(84508)
            }
        } else if (hasInvite) {
            ReportFacade.report(84610)
            ReportFacade.report(84604)
        }
    }

    /**
     * Updates the local album and head row first and posts them, then asks the manager to save; on
     * code 0 with an album back, that album replaces the local one, otherwise the local rename
     * stays. It sets LiveData.value, so it must be called on the main thread.
     */
    fun renameAlbum(newName: String) {
        album?.albumName = newName
        for (item in items) {
            if (item is HeadBean) {
                item.albumName = newName
                feedListLive.value = items
            }
        }
        CloudAlbumDataMgr.getInstance().modifyAlbum(album) { code, cloudAlbum ->
            if (code == 0 && cloudAlbum != null) {
                setAlbum(cloudAlbum)
            }
        }
    }

    /**
     * Delivered on the main thread, so items can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(statusEvent: StatusEvent) {
        when (statusEvent.id) {
            // Event 21 with a PhotoGroup stores it as guideBean and swaps it in for the
            // placeholder row when one exists. feedListLive is not set, so the swap shows with the
            // next post. Share entries ignore this event.
            21 -> {
                val payload = statusEvent.obj
                if (isFromShare) return
                if (payload is PhotoGroup) {
                    guideBean = payload
                    val board = items.firstOrNull { it is BabyAlbumItem } ?: return
                    val indexOf = items.indexOf(board)
                    items.removeAt(indexOf)
                    items.add(indexOf, payload)
                }
            }

            // Event 16 drops the stored guide, for share entries too; a guide row already shown
            // stays until the next rebuild.
            16 -> {
                guideBean = null
            }

            else -> {
            }
        }
    }

    /**
     * Replaces an existing status row in its place, or else inserts one at position 1 for share
     * entries or when a head row exists, and at 0 otherwise. The empty-state flag stays true only
     * if it was true and the new status is not 1.
     */
    private fun updateUploadStatus(statuesBean: UploadStatusBean) {
        viewModelScope.launch(Dispatchers.Main) {
            val statusBean = items.firstOrNull { it is UploadStatusBean } as? UploadStatusBean
            var index: Int
            if (statusBean == null) {
                // 以前没有要刷新，不知道放在哪个位置
                index = if (isFromShare) {
                    1
                } else {
                    if (items.size > 0 && items.any { it is HeadBean }) 1 else 0
                }
            } else {
                index = items.indexOf(statusBean)
                // 此时正在刷新以前的，删除
                items.remove(statusBean)
            }
            try {
                // For a share entry with no rows, position 1 lies past the end; the add then
                // throws, and the exception is only printed.
                items.add(index, statuesBean)
                feedListLive.value = items
                tipsFlagLive.value = statuesBean.status != 1 && (tipsFlagLive.value ?: false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Splits images into feeds with FeedInfo.buildFeeds and shares each through the repository.
     * callback runs once per feed with that feed's result, so it may fire several times, or never
     * when no feed is built; zero ids give a single false.
     */
    fun createFeedsFromImages(factivity: FragmentActivity,
                              cloudImageInfos: List<AbsImageInfo>,
                              message: String, callback: (Boolean) -> Unit) {
        val feedInfos = FeedInfo.buildFeeds(uin, albumId, cloudImageInfos)
        if (albumId == 0 || uin == 0L) {
            callback(false)
            return
        }
        feedInfos.forEach { feed ->
            repo.shareImages(factivity, 4, message,
                    feed.getCreateTime(), feed.photoList, uin, albumId, FeedSource.ALBUM_DETAIL, "") { result, _ ->
                callback(result)
            }
        }
    }

    /**
     * 处理点击事件
     */
    fun onGuideAction(index: Int, action: Int) {
        // Rows that are not guide rows are ignored; index must be a valid position in items, or
        // items[index] throws.
        val item = items[index] as? PhotoGroup ?: return

        when (action) {
            // Action 1 removes the guide; if a guideBean is stored, the placeholder goes back in
            // its place, the bean is forgotten and a pref keyed by the current baby id is set
            // false.
            1 -> {
                items.remove(item)
                if (guideBean != null) {
                    items.add(index, BabyAlbumItem())
                    guideBean = null
                    PrefStore.getInstance().putBoolean("B_T_L_G_" + BabyClusterMgr.getInstance().getCurrentBabyId(), false)
                }

                feedListLive.value = items
            }
            // Action 2 removes the guide and passes this album's key to the baby manager; any
            // other action only removes it.
            2 -> {
                items.remove(item)
                BabyClusterMgr.getInstance().hasCloudPhoto(getAlbumKey())
                feedListLive.value = items
            }
            else -> {
                items.remove(item)
                feedListLive.value = items
            }
        }
    }

    /**
     * viewModelScope runs on the main dispatcher, so inviteLoading.value is set directly. The flag
     * is cleared after the request whatever it returned; only retCode 0 reports and sends the
     * invite with the returned code.
     */
    fun dumpQuickInvited() {
        viewModelScope.launch {
            inviteLoading.value = true

            val request = SharedAlbumID(uin, albumId)

            val resp = FeedsAlbumApi.getInviteCode(request)
            if (resp != null && resp.retCode == 0) {
                ReportFacade.report(84426)
                val cId = resp.inviteCode
                repo.sendShareAlbumInvite(uin, albumId, cId)
            }
            inviteLoading.value = false
        }
    }

    fun exitAlbum(exitListener: (ok: Boolean) -> Unit) {
        repo.quitShareAlbum(uin, albumId, exitListener)
    }

    /**
     * 处理feedEvent事件
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(shareFeedEvent: ShareFeedEvent) {
        // Delivered on a background thread; loadData only starts a coroutine, so it can be called
        // from here. For events 1, 2 and 4 the event's count is passed as the feed id to scroll
        // to.
        when (shareFeedEvent.getEventId()) {
            1, 2, 4 -> {
                loadData(true, shareFeedEvent.getCount())
            }
        }
    }

    /**
     * 处理相册事件
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(cloudAlbumEvent: ShareAlbumEvent) {
        // Events for other albums, or whose data is not a CloudAlbum, are ignored; the match
        // compares the owner uin, so uin must be the album owner's.
        val cloudAlbum = cloudAlbumEvent.data as? CloudAlbum
        if (cloudAlbum != null) {
            if (cloudAlbum.ownerUin != uin || cloudAlbum.albumId != albumId) {
                // 监听的相册不是当前相册，不处理
                return
            }
            when (cloudAlbumEvent.eventId) {
                // 22 and 28 reload from cache and 26 shows the uploading row; 27 ends an upload,
                // where retCode 0 removes the status row, 1018 shows a space row and any other
                // code a failure row.
                22 -> loadData(true)
                26 -> {
                    val statusBean = UploadStatusBean(1, cloudAlbum.uploadingFullCount - cloudAlbum.uploadingCount, cloudAlbum.uploadingFullCount, R.drawable.main_tips_loading, UIUtil.getString(R.string.uploading_tips), R.drawable.main_tips_loading, "", false)

                    updateUploadStatus(statusBean)
                }
                27 -> {
                    val retCode: Int = cloudAlbumEvent.retCode

                    when (retCode) {
                        0 -> {//执行完毕，需要删除
                            //返回之前，删除新增的上传板式
                            viewModelScope.launch(Dispatchers.Main) {
                                val indexOfFirst = items.firstOrNull { it is UploadStatusBean }

                                indexOfFirst?.apply {
                                    items.remove(this)
                                }
                                feedListLive.value = items
                            }

                        }
                        1018 -> {//视为扩容状态
                            // For a non-owner the space row has a close icon, no action text and a
                            // false upload flag.
                            val statusBean = UploadStatusBean(1018, cloudAlbum.uploadingFullCount - cloudAlbum.uploadingCount, cloudAlbum.uploadingFullCount, R.drawable.icon_error, UIUtil.getString(R.string.uploading_max), if (canUploadMore()) {
                                        R.mipmap.icon_right
                                    } else {
                                        R.mipmap.title_icon_close_b
                                    }, if (canUploadMore()) UIUtil.getString(
                                            R.string.uploading_extend_memory) else "", canUploadMore())
                            updateUploadStatus(statusBean)
                        }
                        else -> {//其他情况，所有的失败都按此记录，包括断网
                            val failedText = if (!NetworkUtils.isNetworkConnected(AppContextHolder.appContext)) {
                                UIUtil.getString(R.string.no_network_go_to_check)
                            } else {
                                UIUtil.getString(R.string.upload_fail_tips)
                            }

                            val statusBean = UploadStatusBean(3, cloudAlbum.uploadingFullCount - cloudAlbum.uploadingCount, cloudAlbum.uploadingFullCount, R.drawable.icon_error, failedText, R.mipmap.tab_icon_zhuan_gray, UIUtil.getString(R.string.retry), false)
                            updateUploadStatus(statusBean)
                        }
                    }

                }
                28 -> {
                    loadData(true)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Opens the editor only when position is a footer row whose feed is still in feedInfos.
     */
    fun openFeedEditor(context: Context, position: Int) {
        val item = items[position]

        if (item is FeedFootBean) {
            val feedInfo = feedInfos.firstOrNull { item.getFeedId() == it.getFeedId() }
            feedInfo?.apply {
                BabyAlbumEditFeedActivity.startNewFeed(context, FeedInfo(this), true)
            }
        }
    }

    /**
     * selectAt is a shown position in the row; shaIndexOf maps it to the sha the viewer opens
     * first.
     */
    fun openFeedPhotoView(factivity: FragmentActivity, index: Int, selectAt: Int) {
        val item = items[index] as? FeedTitleAndImgBean ?: return
        val feedInfo = feedInfos.firstOrNull { item.getFeedId() == it.getFeedId() } ?: return
        val shaList = feedInfo.getShaList() ?: return

        val selectInfo = shaList[shaIndexOf(feedInfo, selectAt)] ?: return

        // The viewer gets every shown image of every row, in row order and all marked selected,
        // not only this feed's.
        val dataList = ArrayList<CloudImageItem>()
        items.forEach {
            if (it is FeedTitleAndImgBean) {
                it.getImgs().forEach {
                    dataList.add(CloudImageItem(it.url as CloudImageInfo)
                            .apply { setSelected(true) })
                }
            }
        }

        CloudPhotoViewActivity.startSharedPhoto(factivity, selectInfo, album?.albumName ?: "",
                dataList, 28, true,
                false, true, uin, album?.groupId ?: "")
    }

    /**
     * Outside select mode this opens the feed detail with a fresh image row built from the feed's
     * whole sha list, not limited to 20, skipping shas without a cached image, all unselected. In
     * select mode it sets every flag of the feed, hidden ones included, then reloads so the rows
     * show it.
     */
    fun setAllSelected(context: Context, select: Boolean, index: Int) {
        val item = items[index] as? FeedTitleAndImgBean ?: return
        if (!selectMode) {
            val feedInfo = feedInfos.firstOrNull { item.getFeedId() == it.getFeedId() }
            val imgList = mutableListOf<FeedTitleAndImgBean.ImgItem>()

            feedInfo?.apply {
                getShaList()?.forEachIndexed { _, sha ->
                    val cloudInfo = repo.getCloudShareImageInfo(sha, uin, albumId)
                    cloudInfo?.apply {
                        imgList.add(FeedTitleAndImgBean.ImgItem(cloudInfo, false, ImageInfoUtils.isGif(cloudInfo), ImageInfoUtils.isVideo(cloudInfo)))
                    }
                }
            }
            val itemNew = FeedTitleAndImgBean(item.getFeedId(), item.getTitle(), imgList, false)
            ShareFeedDetailActivity.start(context, album, itemNew)
        } else {
            // 在多选模式，对全选的管理
            val temp = selectMap[item.getFeedId()] ?: return
            repeat(temp.size) {
                temp[it] = select
            }

            loadData(true)
        }
    }
}
