/*
 * Drives a shared album's detail screen: loadData builds, on an IO coroutine, an ordered list of
 * rows (a header, an optional upload or space banner, a title/images/footer group per feed, and an
 * optional empty row), then publishes it on the main thread. The rows in items, the feedAlbums
 * snapshot and the per-feed selectionMap are shared state that the click, selection and photo
 * methods read back by adapter position and feed id, and every selection change rebuilds the rows
 * through loadData. EventBus events about feeds, uploads and storage edit the banner or trigger a
 * rebuild. initAlbum has to run first, because every repository call uses the ownerUin and albumId
 * it stores.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail

import BELVELIA.AgentInfo
import BELVELIA.SharedAlbumID
import android.app.Application
import android.content.Context
import android.util.TypedValue
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import common.feed.list.FeedListItem
import common.foundation.platform.app.base.context.AppContextHolder
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo
import com.tencent.gallerymanager.cloud.album.AlbumModifier
import com.tencent.gallerymanager.cloud.cache.StorageInfoFetcher2 as CloudGetStorageInfoTool
import com.tencent.gallerymanager.event2.ShareAlbumEvent
import com.tencent.gallerymanager.event2.ShareFeedEvent
import com.tencent.gallerymanager.event2.TitledCodeEvent
import com.tencent.gallerymanager.feeds.send.FeedsAlbumApi
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo
import com.tencent.gallerymanager.item.CloudImageItem
import com.tencent.gallerymanager.model.ImageInfoUtils
import com.tencent.gallerymanager.net.device.AccountProvider
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.privacy.sync.CloudImageManager
import com.tencent.gallerymanager.privacy.sync.ShareManager as CloudShareDataMgr
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository
import com.tencent.gallerymanager.ui.main.cloudspace.CloudPhotoViewActivity
import com.tencent.gallerymanager.util.UIUtil
import com.tencent.gallerymanager.util.MobileInfoFactory
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.util.ScreenUtils
import com.tencent.gallerymanager.util.ToastUtils
import com.tencent.gallerymanager.util.TimelineDateUtil
import com.tencent.gallerymanager.cloud.cache.MovePhotoHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class ShareAlbumDetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Source for the album, its feeds, upload status and cached image info; every query is keyed
     * by ownerUin and albumId.
     */
    private val repository = ShareAlbumRepository(application)
    /**
     * Seeded by initAlbum from the repository's album, then replaced on each loadData and by
     * rename or event results; null until an album is found.
     */
    private var currentAlbum: CloudAlbum? = null

    /**
     * Every emission passes the same items instance, so observers see the list as it is after each
     * change.
     */
    private val itemsLiveData = MutableLiveData<List<FeedListItem>>()
    /**
     * Backing row list that adapter positions refer to; only coroutines on the main dispatcher
     * replace it, and the handlers that edit it in place run on the main thread.
     */
    private val items = mutableListOf<FeedListItem>()

    /**
     * Holds the visitCount from the last completed load. It is written on the main thread and read
     * on the IO thread, which is why it is volatile.
     */
    @Volatile
    private var displayMode = 0

    private var selectMode: Boolean = false
    /**
     * Maps a feed id to one flag per entry of that feed's shaList, indexed like shaList rather
     * than like the shown images; loadData seeds missing entries with false.
     */
    private val selectionMap = mutableMapOf<Int, MutableList<Boolean>>()
    /**
     * True only until the first loadData with a known album, so the header's space-check flag is
     * set once per ViewModel.
     */
    private var firstLoad = true
    /**
     * Stays 0 until initAlbum, and loadData uses whatever value it holds.
     */
    var ownerUin: Long = 0
        private set
    var albumId: Int = 0
        private set

    /**
     * Carries loadData's tips flag: it is true only after a cache load with no feeds, no upload in
     * progress and select mode off.
     */
    private val selectAllState = MutableLiveData<Boolean>()

    fun getSelectAllLiveData(): LiveData<Boolean> {
        return selectAllState
    }

    private val dateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }

    /**
     * Pairs with onCleared, which unregisters; the isRegistered check avoids a double
     * registration.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    fun initAlbum(fuin: Long, albumId: Int) {
        this.ownerUin = fuin
        this.albumId = albumId
        // Read synchronously so that getAlbumName and permission checks work before the first
        // loadData finishes.
        currentAlbum = repository.getShareAlbum(fuin, albumId)
        // Reports the visit, then asks the repository to refresh the album; neither call waits for
        // a result here.
        repository.reportAlbumVisit(fuin, albumId)
        repository.refreshShareAlbum(fuin, albumId)
    }

    fun getAlbumName() = currentAlbum?.albumName ?: ""

    fun getCurrentAlbum() = currentAlbum

    fun setCurrentAlbum(album: CloudAlbum?) {
        this.currentAlbum = album
    }

    /**
     * Entering select mode only sets the flag, so rows change on the next load. Leaving it drops
     * every stored selection and rebuilds from cache so all checkboxes reset.
     */
    fun setSelectMode(value: Boolean) {
        this.selectMode = value
        if (!value)       // 非选中模式，清除数据
        {
            selectionMap.clear()
            loadData(true)
        }
    }

    /**
     * Fills the resource's format string with the album name, or with an empty string when no
     * album is loaded.
     */
    fun getMemberExitDialogText(): String {
        return String.format(
            UIUtil.getString(R.string.cloud_album_manager_member_exit_dialog),
            currentAlbum?.albumName ?: ""
        )
    }

    /**
     * True while dumpQuickInvited is waiting for an invite code.
     */
    private val inviteLoadingData = MutableLiveData<Boolean>()

    fun getInviteLoadingLiveData(): LiveData<Boolean> {
        return inviteLoadingData
    }

    /**
     * Turns the header's scroll position into a percentage-like value for the toolbar. It is not
     * clamped, so it can go below 0 or above 100.
     */
    fun calculateScrollProgress(recyclerView: RecyclerView, layoutManager: RecyclerView.LayoutManager): Int {
        // 150 dp converted to pixels; for example 450 px at a density of 3.
        val maxDy = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            150f,
            recyclerView.context.resources.displayMetrics
        )
        val sticky = layoutManager.findViewByPosition(0)
        // Only the album header row changes the value; any other first view gives total = maxDy.
        val total = if (sticky != null && sticky.id == R.id.rl_share_album_head) {
            val shareAlbumHeadCoor = intArrayOf(0, 0)
            sticky.getLocationOnScreen(shareAlbumHeadCoor)
            // total shrinks as the header moves up. At 450 px maxDy, a header top of -100 and a
            // height of 600 give 450 + 100 - 600 = -50.
            maxDy - shareAlbumHeadCoor[1] - sticky.height
        } else {
            maxDy
        }
        // Two status bar heights are subtracted, so a 72 px bar gives max = 306, and the example
        // above returns (-50 / 306 * 100).toInt() = -16.
        val max = maxDy - ScreenUtils.getStatusBarHeight() * 2
        return (total / max * 100).toInt()

    }

    /**
     * Built from the rows, not from selectionMap, so only selected images that a row shows (at
     * most 20 per feed, cached ones only) are returned.
     */
    val selectedImages: ArrayList<CloudImageInfo>
        get() {
            val list = arrayListOf<CloudImageInfo>()
            items.forEach { bean ->
                if (bean is FeedTitleAndImgBean) {
                    bean.imgs.forEach { img ->
                        if (img.isSelect) {
                            // url holds the CloudImageInfo that loadData put into the ImgItem.
                            list.add(img.url)
                        }
                    }
                }
            }
            return list
        }

    fun isSelectMode(): Boolean {
        return selectMode
    }

    /**
     * Upload rights mean ownership: the repository's isOwnAlbum decides, and there is no right
     * without a loaded album.
     */
    fun getHasUploadPermission(): Boolean {
        val cloudAlbum = currentAlbum ?: return false
        return repository.isOwnAlbum(cloudAlbum)
    }

    /**
     * Returns the LiveData at once, before the rows exist. cache = true reads items through
     * getShareAlbumItemsNow and is the only mode that can add the empty row. Overlapping calls
     * each publish their own result, and the last to reach the main thread wins.
     */
    @JvmOverloads
    fun loadData(cache: Boolean = false): LiveData<List<FeedListItem>> {
        // 1、获取相册信息
        // 2、获取动态列表
        // 4、每次点击全选，都要重新获取数据
        viewModelScope.launch(Dispatchers.IO) {
            val tmpData = mutableListOf<FeedListItem>()
            // Cleared when an upload is running, or when there are feeds or the load is not from
            // cache; it ends up in selectAllState.
            var tipsFlag = true
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            // Re-read on every load, so the header and currentAlbum follow the repository's latest
            // copy.
            val albumInfo = repository.getShareAlbum(ownerUin, albumId)
            // With no album the header is a placeholder with ids 0, the default name and no
            // members.
            if (albumInfo == null) {
                val owUin = UIUtil.getString(R.string.cloud_album_share_album_default_name)
                tmpData.add(HeadBean(0, 0, owUin, "", arrayListOf(), false, false, false, false, 0, 0))
            } else {
                // 添加头部
                val album2ListBean = arrayListOf<String>()
                albumInfo.members.forEach { member ->
                    album2ListBean.add(member.headUrl)
                }
                // The current account is the master only when its uin matches the album owner's.
                val isMaster = AccountInfoManager.getInstance().uin == albumInfo.ownerUin
                val firstCheckSpace = firstLoad
                firstLoad = false
                val vip = albumInfo.vipType != 0
                // Read and then cleared at once, so this is true on the first detail load across
                // app runs and false afterwards.
                val isFirstEnter = PrefStore.getInstance().getBoolean("share_space_first_enter_detail", true)
                PrefStore.getInstance().putBoolean("share_space_first_enter_detail", false)
                // displayMode is 0 only before the first completed load. Later loads show the
                // count stored by the previous load: a first load with visitCount 5 shows 5, and a
                // later one returning 7 still shows 5 and stores 7.
                val visitCount = if (displayMode == 0) albumInfo.visitCount else displayMode
                tmpData.add(
                    HeadBean(
                        albumInfo.ownerUin, albumInfo.albumId,
                        albumInfo.albumName, albumInfo.coverPath, album2ListBean,
                        isMaster, firstCheckSpace, vip, isFirstEnter,
                        albumInfo.photoCount, visitCount
                    )
                )
            }
            // At most one banner is added, and the first matching branch decides which.
            val status = repository.getShareAlbumStatus(ownerUin, albumId)
            // Progress is done/total, where done = uploadingFullCount - uploadingCount; for
            // example 10 total with 3 left gives 7/10.
            if (status.uploadState == 1) {
                tipsFlag = false
                tmpData.add(
                    UploadStatusBean(
                        1,
                        status.uploadingFullCount - status.uploadingCount,
                        status.uploadingFullCount,
                        R.drawable.main_tips_loading,
                        UIUtil.getString(R.string.uploading_tips),
                        R.drawable.main_tips_loading
                    , "", false)
                )
            } else if (status.uploadState == 3) {
                // On failure, the text points to the network when the device is offline and to a
                // generic upload failure otherwise.
                val des =  if (!NetworkUtils.isNetConnected(AppContextHolder.appContext))
                    UIUtil.getString(R.string.no_network_go_to_check)
                else
                    UIUtil.getString(R.string.upload_fail_tips)
                tmpData.add(
                    UploadStatusBean(
                        3,
                        status.uploadingFullCount - status.uploadingCount,
                        status.uploadingFullCount,
                        R.drawable.icon_error,
                        des,
                        R.mipmap.tab_icon_zhuan_gray,
                        UIUtil.getString(R.string.retry)
                    , false)
                )
            } else if ((AccountInfoManager.getInstance().lastSpaceTime - AccountInfoManager.getInstance().spaceUsed <= 0 ||
                        (albumInfo is ShareAlbum && albumInfo.visibleSpace <= 0)) && getHasUploadPermission()) {
                // Space banner for owners. The account's lastSpaceTime minus spaceUsed is at most
                // 0, or a ShareAlbum has no visibleSpace left. It offers the extend-storage action
                // and is removed again by checkStorageInfo or TitledCodeEvent codes 4 and 5.
                tmpData.add(
                    UploadStatusBean(
                        -10086,
                        status.uploadingFullCount - status.uploadingCount,
                        status.uploadingFullCount,
                        R.drawable.icon_error,
                        UIUtil.getString(R.string.space_max_tips),
                        R.mipmap.icon_right,
                        UIUtil.getString(
                            R.string.uploading_extend_memory),
                        getHasUploadPermission()
                    )
                )
            } else if (albumInfo is ShareAlbum && albumInfo.visibleSpace <= 0) {
                // Reached only without upload permission, when a ShareAlbum has no visible space
                // left; the text and action differ from the owner's banner but the status is the
                // same.
                tmpData.add(
                    UploadStatusBean(
                        -10086,
                        status.uploadingFullCount - status.uploadingCount,
                        status.uploadingFullCount,
                        R.drawable.icon_error,
                        UIUtil.getString(R.string.share_space_remind_owner),
                        R.mipmap.icon_right,
                        UIUtil.getString(R.string.share_go_wechat),
                        getHasUploadPermission()
                    )
                )
            }

            val feedInfo = if (!cache) {
                repository.getShareAlbumItems(ownerUin, albumId)
            } else {
                repository.getShareAlbumItemsNow(ownerUin, albumId)
            }
            // Each feed becomes three rows in order: title plus images, then footer. Adapter
            // positions depend on this order.
            feedInfo.forEach { feed ->
                // 这里需要处理一下时间的显示问题
                val dateSdf = dateFormat
                val date = dateSdf.format(Date(feed.createDate))
                //时间数据
                val dateUtil = TimelineDateUtil()
                val day = dateUtil.getDayOfMonth(feed.createDate) // 某月的第几天
                val key = dateUtil.getYear(feed.createDate) // 年
                val sdf2 = dateFormat
                val toDay = sdf2.format(Date(System.currentTimeMillis()))
                //今天
                val sdf3: String
                val sdf: String
                // Today's feeds show only the today label, with an empty month field.
                if (date == toDay) {
                    sdf3 = UIUtil.getString(R.string.photo_thumb_timeline_sticker_date_today)
                    sdf = ""
                } else {
                    if (key == dateUtil.getYear(System.currentTimeMillis())) {
                        // Same-year dates become month plus zero-padded day; getMonth returning 2
                        // with day 5 gives sdf "3月" and sdf3 "3月05日".
                        sdf = (dateUtil.getMonth(feed.createDate) + 1).toString() + "月"
                        var gg = day.toString()
                        if (gg.length == 1) {
                            gg = "0$gg"
                        }
                        sdf3 = sdf + gg + "日"
                    } else {
                        // Dates from other years use the util's full Chinese date and leave the
                        // month field empty.
                        sdf3 = dateUtil.formatChineseDate(getApplication<Application>(), feed.createDate)
                        sdf = ""
                    }
                }
                // The author's avatar and nickname come from the album members; an unknown author
                // falls back to an empty avatar and the numeric uin.
                val imagesFeed = albumInfo?.members?.firstOrNull { it.uin == feed.uin }
                //计算全选状态
                val selectText = if (isSelectMode()) {
                    // Any unselected image offers "choose all"; otherwise it offers "choose none".
                    // A feed with no map entry yet (first load) also gets "choose none".
                    if (selectionMap[feed.feedId]?.firstOrNull { !it } != null) {
                        UIUtil.getString(
                            R.string.choose_all)
                    } else {
                        UIUtil.getString(
                            R.string.str_section_choose_none)
                    }
                } else {
                    ""
                }
                // The last argument starts isShowMore as false; the image loop below sets it.
                val titleBean = FeedTitleBean(
                    albumInfo?.babyStatus ?: 0,
                    feed.feedId, sdf3, sdf,
                    imagesFeed?.headUrl ?: "",
                    imagesFeed?.nickName ?: feed.uin.toString(), feed.message,
                    isSelectMode(),
                    selectText,
                    feed.uin,
                    false
                )
                val list = arrayListOf<FeedTitleAndImgBean.ImgItem>()
                // Only sha indices below 20 are shown, and a sha without cached info is skipped,
                // so shown positions can fall behind sha indices; shaIndexOf reverses this.
                feed.shaList.forEachIndexed { index, shaId ->
                    if (index < 20) {
                        val ciInfo = repository.getCloudShareImageInfo(shaId, ownerUin, albumId)
                        if (null != ciInfo) {
                            // The selection is read at the sha index, matching how
                            // setImageSelected writes it.
                            val select = selectionMap[feed.feedId]?.getOrNull(index) ?: false
                            list.add(
                                FeedTitleAndImgBean.ImgItem(
                                    ciInfo,
                                    select,
                                    ImageInfoUtils.isGif(ciInfo),
                                    ImageInfoUtils.isVideo(ciInfo)
                                )
                            )
                        }
                    } else {
                        //当传入的内容大于20个的时候，标示有更多
                        titleBean.isShowMore = true
                    }
                }

                // 需要添加标题等东东了
                tmpData.add(
                    FeedTitleAndImgBean(
                        feed.feedId,
                        titleBean, list, isSelectMode()
                    )
                )

                // The footer's third flag is true when the feed is the current user's own or the
                // user owns the album.
                tmpData.add(
                    FeedFootBean(
                        albumInfo?.babyStatus ?: 0,
                        feed.feedId,
                        feed.uin == AccountInfoManager.getInstance().uin || getHasUploadPermission(),
                        sdf3
                    )
                )
            }
            // The empty row appears only for a cache load with no feeds, and its flag is false
            // while uploading or in select mode.
            if (feedInfo.isEmpty() && cache) {
                tipsFlag = tipsFlag && !isSelectMode()
                tmpData.add(EmptyBean(tipsFlag))
            } else {
                tipsFlag = false
            }

            // 最后回到主线程
            launch(Dispatchers.Main) {
                // Existing selection lists are kept as they are, so selections survive reloads;
                // only new feed ids get all-false lists sized to their shaList.
                feedInfo.forEach { feed ->
                    if (!selectionMap.containsKey(feed.feedId)) {
                        selectionMap[feed.feedId] = mutableListOf<Boolean>().apply {
                            repeat(feed.shaList.size) {
                                add(false)
                            }
                        }
                    }
                }
                // Stored here so the next load's header shows this load's visit count.
                displayMode = albumInfo?.visitCount ?: 0
                setCurrentAlbum(albumInfo)
                // Replaced together with items so position-based lookups find feeds that match the
                // rows on screen.
                this@ShareAlbumDetailViewModel.feedAlbums = feedInfo
                items.clear()
                items.addAll(tmpData)
                itemsLiveData.value = items
                selectAllState.value = tipsFlag
            }
        }
        return itemsLiveData
    }

    /**
     * Removes only the first status banner and re-emits even if none was found.
     */
    private fun removeUploadStatus() {
        viewModelScope.launch(Dispatchers.Main) {
            val bean = items.firstOrNull { it is UploadStatusBean } as? UploadStatusBean
            if (bean != null) {
                items.remove(bean)
            }
            itemsLiveData.value = items
        }
    }

    /**
     * Replaces the banner with newStatus at index 1, just below the header, and re-emits.
     */
    private fun updateUploadStatus(newStatus: UploadStatusBean) {
        viewModelScope.launch(Dispatchers.Main) {
            val oldBean = items.firstOrNull { it is UploadStatusBean } as? UploadStatusBean
            if (oldBean != null) {
                items.remove(oldBean)
            }
            try {
                // Index 1 assumes the header sits at 0; with an empty list the insert throws and
                // the catch below drops the update.
                items.add(1, newStatus)
                val empty = items.firstOrNull { it is EmptyBean } as? EmptyBean
                if (empty != null) {
                    // The empty row is moved to index 2, after the new banner, and its flag turns
                    // false while an upload is in progress (status 1).
                    val newEmpty = empty.copy(empty.empty)
                    newEmpty.empty = newStatus.status != 1
                    items.remove(empty)
                    items.add(2, newEmpty)
                }
                itemsLiveData.value = items
                // selectAllState can only stay true or turn false here, never turn true; status 1
                // always clears it.
                selectAllState.value = newStatus.status != 1 && (selectAllState.value ?: false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun checkStorageInfo() {
        // The snapshot is taken on the calling thread, so the IO coroutine searches a fixed copy
        // of the rows.
        val tmpData = ArrayList(items)
        // 检查空间是否恢复
        viewModelScope.launch(Dispatchers.IO) {
            // Only the -10086 space banner is rechecked; other banners are left alone.
            val uploadStatusBean = tmpData.firstOrNull { it is UploadStatusBean && it.status == -10086 } as? UploadStatusBean
            if (uploadStatusBean != null) {
                val errCode = AtomicInteger()
                val queryStorageInfo = CloudGetStorageInfoTool.queryStorageInfo(
                    MobileInfoFactory.buildAccountMobileInfo(
                        AccountProvider.getGuid()
                    ), errCode
                )
                // The banner is removed once used size is below total size; otherwise nothing
                // changes.
                if (queryStorageInfo.usedSize < queryStorageInfo.totalSize) {
                    launch(Dispatchers.Main) {
                        items.remove(uploadStatusBean)
                        itemsLiveData.value = items
                    }
                }

            }
        }
    }

    /**
     * pos is an adapter index into items, and innerPos is the shown image position, mapped to the
     * feed's shaList. The viewer receives every image in the built rows across all feeds, each
     * marked selected.
     */
    fun openPhoto(activity: FragmentActivity, pos: Int, innerPos: Int) {
        val dataItem = items[pos]
        if (dataItem !is FeedTitleAndImgBean) return
        // feedAlbums and items come from the same load, so the feed id on the row finds its feed
        // unless a newer load has replaced one of them.
        val feed = feedAlbums.firstOrNull { it.feedId == dataItem.feedId } ?: return
        val cIds = feed.shaList ?: return
        // shaIndexOf turns the tapped position into the sha index, skipping images without cached
        // info.
        val id = cIds[shaIndexOf(feed, innerPos)] ?: return

        // 把整个相册的图片打开
        val listDate = ArrayList<CloudImageItem>()
        // The viewer list covers every shown image of every feed, and the id selects which one it
        // opens on.
        items.forEach { item ->
            if (item is FeedTitleAndImgBean) {
                item.imgs.forEach { img ->
                    listDate.add(CloudImageItem(img.url).also {
                        it.isSelected = true
                    })
                }
            }
        }
        val title = currentAlbum?.albumName ?: ""
        CloudPhotoViewActivity.startSharedPhoto(activity, id, title, listDate, 28, false, false, true,
            ownerUin, currentAlbum?.groupId ?: "")

    }

    /**
     * pos is an adapter index; rows other than a feed's title-and-images row are ignored.
     */
    fun onFeedClick(context: Context, checked: Boolean, pos: Int) {
        val dataItem = items[pos]
        if (dataItem !is FeedTitleAndImgBean) return
        // Outside select mode the feed opens in its detail screen with all its images, not only
        // the first 20 shown.
        if (!selectMode) {
            val feed = feedAlbums.firstOrNull { it.feedId == dataItem.feedId }
            val list = arrayListOf<FeedTitleAndImgBean.ImgItem>()
            // Images missing from the cache are left out, and all are passed unselected.
            feed?.shaList?.forEach { shaId ->
                val ciInfo = repository.getCloudShareImageInfo(shaId, ownerUin, albumId)
                if (null != ciInfo) {
                    list.add(
                        FeedTitleAndImgBean.ImgItem(
                            ciInfo,
                            false,
                            ImageInfoUtils.isGif(ciInfo),
                            ImageInfoUtils.isVideo(ciInfo)
                        )
                    )
                }
            }
            val newItem = FeedTitleAndImgBean(
                dataItem.feedId,
                dataItem.title,
                list,
                false
            )
            ShareFeedDetailActivity.start(context, currentAlbum, newItem)
        } else {
            // In select mode, checked is applied to every sha of the feed, hidden ones included,
            // and the rows are rebuilt; a feed with no selection list does nothing.
            selectionMap[dataItem.feedId]?.let {
                it.forEachIndexed { index, _ ->
                    it[index] = checked
                }
                loadData(true)
            }
        }
    }

    /**
     * idx is the shown image position, mapped to the feed's selection list, whose length is its
     * shaList size. An index outside the shown images throws.
     */
    fun setImageSelected(pos: Int, idx: Int, checked: Boolean) {
        val dataItem = items[pos]
        if (dataItem is FeedTitleAndImgBean) {
            // Returns if the row's feed is missing from the current snapshot.
            val feed = feedAlbums.firstOrNull { it.feedId == dataItem.feedId } ?: return
            selectionMap[dataItem.feedId]?.let {
                // The rebuild refreshes both the checkbox and the feed's choose-all text.
                it[shaIndexOf(feed, idx)] = checked
                loadData(true)
            }
        }
    }

    /**
     * Maps a shown image position to its index in the feed's shaList. A row shows only the first
     * 20 shas that have a cached image, so the two differ once an earlier image is missing.
     */
    private fun shaIndexOf(feed: ShareFeedInfo, shownIndex: Int): Int {
        // For shaList [a, b, c] where b has no cached info, the shown list is [a, c], so shown
        // index 1 maps to sha index 2.
        return feed.shaList.withIndex().filter {
            it.index < 20 && repository.getCloudShareImageInfo(it.value, ownerUin, albumId) != null
        }[shownIndex].index
    }

    /**
     * Asks the repository to retry uploads for this album; banner changes come later through
     * ShareAlbumEvent.
     */
    fun tryUploadTask() {

        viewModelScope.launch {
            repository.tryUploadTask(ownerUin, albumId)
        }
    }

    /**
     * The banner is removed after the cancel call returns, without waiting for an upload event.
     */
    fun cancelUploadTask() {
        viewModelScope.launch {
            repository.cancelUploadTask(ownerUin, albumId)
            removeUploadStatus()
        }
    }

    /**
     * The name changes locally first, so the header shows it at once; only a result of 0 with a
     * non-null album replaces currentAlbum.
     */
    fun renameAlbum(newName: String) {
        // modifyAlbum receives this same album object carrying the new name.
        currentAlbum?.setAlbumName(newName)
        items.forEach {
            if (it is HeadBean) {
                it.albumName = newName
                itemsLiveData.value = items
                return@forEach
            }
        }
        CloudImageManager.getInstance().modifyAlbum(currentAlbum, object : AlbumModifier.AlbumModifyCallback {
            override fun onResult(iResult: Int, cloudAlbum: CloudAlbum?) {
                if (iResult == 0 && cloudAlbum != null) {
                    setCurrentAlbum(cloudAlbum)
                }
            }
        })
    }

    /**
     * Unregisters so that EventBus stops delivering to this ViewModel once it is cleared.
     */
    public override fun onCleared() {
        super.onCleared()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Runs on an EventBus background thread; loadData moves its own work onto coroutines.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: ShareFeedEvent) {
        val feed = event.feedData ?: return
        // Events for other albums are ignored, as are events without feed data.
        if (feed.uin != ownerUin || feed.albumId != albumId) return
        when (event.eventId) {
            // Only event ids 1, 2 and 4 trigger a cached reload.
            1, 2, 4 -> loadData(true)
        }
    }

    /**
     * Copies the selected shown images to the user's cloud album; with nothing selected it returns
     * before any request.
     */
    fun transmitToCloudAlbum(activity: FragmentActivity) {
        val transmitInfoList: ArrayList<CloudImageInfo> = selectedImages
        if (transmitInfoList.isEmpty()) {
            return
        }
        val agentInfo = AgentInfo(true, 1, ownerUin, currentAlbum?.groupId)
        CloudShareDataMgr.getInstance().addImages(
            albumId, 9000002, agentInfo, transmitInfoList,
            object : MovePhotoHelper.MoveCallback {
                override fun onResult(code: Int, confirm: Boolean, failList: ArrayList<CloudImageInfo>?) {
                    // The result is handled on the manager's handler, and only when confirm is
                    // true; otherwise nothing is shown.
                    CloudShareDataMgr.getInstance().handler.post {
                        if (confirm) {
                            when (code) {
                                0 -> {
                                    //云相册添加成功
                                    ToastUtils.showBottomTipByRes(
                                        R.string.transmit_share_album_photo_to_cloud_album_success,
                                        ToastUtils.TipType.TYPE_GREEN
                                    )
                                }

                                // Code 1020 shows the auth-fail tip.
                                1020 -> {
                                    ToastUtils.showBottomTipByRes(
                                        R.string.transmit_share_album_photo_to_cloud_album_auth_fail,
                                        ToastUtils.TipType.TYPE_ORANGE
                                    )
                                }

                                1018 -> {
                                    //云相册空间已满
                                    UIUtil.showUpgradeSpaceDialog(activity)
                                }

                                // Code 1021 opens the video upgrade dialog.
                                1021 -> {
                                    UIUtil.showUpgradeVideoDialog(activity)
                                }

                                else -> {
                                    //失败
                                    ToastUtils.showBottomTipByRes(
                                        R.string.transmit_share_album_photo_to_cloud_album_fail,
                                        ToastUtils.TipType.TYPE_ORANGE
                                    )
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Passes ownerUin and albumId to deleteShareAlbum; the current selection is not used.
     */
    fun deleteSelected(deleteListener: (Boolean) -> Unit) {
        repository.deleteShareAlbum(ownerUin, albumId, deleteListener)
    }

    /**
     * i is an adapter index and must point at a footer row, otherwise the method returns without
     * calling callback.
     */
    fun changeMemberStatus(i: Int, callback: (Boolean) -> Unit) {
        val dataItem = items.getOrNull(i) as? FeedFootBean ?: return
        // The report item depends on whether the feed belongs to the current user.
        val feed = feedAlbums.firstOrNull { it.feedId == dataItem.feedId && it.uin == AccountInfoManager.getInstance().uin }
        if (feed != null) {
            ReportFacade.addItem(84577)
        } else {
            ReportFacade.addItem(84578)
        }
        // After the result, the space banner is rechecked, because the change can affect the
        // album's space.
        repository.updateShareAlbumPermission(ownerUin, albumId, dataItem.feedId) {
            callback(it)
            checkStorageInfo()
        }
    }

    /**
     * Runs on the main dispatcher, so the loading flag can be set with value directly.
     */
    fun dumpQuickInvited() {
        viewModelScope.launch {
            inviteLoadingData.value = true
            val ret =
                FeedsAlbumApi.getInviteCode(SharedAlbumID(ownerUin, albumId))
            // The invite is sent only when a result exists with retCode 0; in every case the
            // loading flag is cleared afterwards.
            if (ret != null && ret.retCode == 0) {
                ReportFacade.addItem(84426)
                repository.sendShareAlbumInvite(ownerUin, albumId, ret.inviteCode)
            }
            inviteLoadingData.value = false
        }
    }

    /**
     * Delegates to the repository, which reports the result through exitListener.
     */
    fun exitAlbum(exitListener: (Boolean) -> Unit) {
        repository.quitShareAlbum(ownerUin, albumId, exitListener)
    }

    /**
     * Codes 4 and 5 remove the banner only when it is the -10086 space banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TitledCodeEvent) {
        when (event.code) {
            4, 5 -> {
                val statusBean = items.firstOrNull { it is UploadStatusBean } as? UploadStatusBean
                if (null != statusBean && statusBean.status == -10086) {
                    removeUploadStatus()
                }
            }
            else -> {}
        }
    }

    /**
     * Feeds from the last completed loadData, used to map rows back to feeds and to their shaList.
     */
    private var feedAlbums = listOf<ShareFeedInfo>()

    /**
     * Id 22 is handled for any album. Every other id first needs event.data to be a CloudAlbum
     * with this ViewModel's owner and album id.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: ShareAlbumEvent) {
        when (event.eventId) {
            22 -> {
                viewModelScope.launch(Dispatchers.Main) {
                    currentAlbum?.let {
                        // The album is re-read so the header's vip flag follows the repository's
                        // copy.
                        setCurrentAlbum(repository.getShareAlbum(it.toAlbumIdentity().uin, it.toAlbumIdentity().albumId))
                    }
                    items.forEach { bean ->
                        if (bean is HeadBean) {
                            // A currentAlbum that is not a ShareAlbum counts as non-vip.
                            bean.isVip = ((currentAlbum as? ShareAlbum)?.vipType ?: 0) != 0
                            itemsLiveData.value = items
                            return@forEach
                        }
                    }
                }
            }
            else -> {}
        }
        val cloudAlbum = event.data as? CloudAlbum ?: return
        if (cloudAlbum.ownerUin == ownerUin && cloudAlbum.albumId == albumId) {
            when (event.eventId) {
                // Id 26 shows or refreshes the in-progress banner from the album's counts.
                26 -> {
                    updateUploadStatus(
                        UploadStatusBean(
                            1,
                            cloudAlbum.uploadingFullCount - cloudAlbum.uploadingCount,
                            cloudAlbum.uploadingFullCount,
                            R.drawable.main_tips_loading,
                            UIUtil.getString(R.string.uploading_tips),
                            R.drawable.main_tips_loading,
                            ""
                        , false)
                    )
                }
                // For id 27, retCode 0 removes the banner, 1018 shows the limit banner, and any
                // other code shows the retry banner.
                27 -> {
                    if (event.retCode == 0) {
                        removeUploadStatus()
                    } else if (event.retCode != 1018) {
                        updateUploadStatus(
                            UploadStatusBean(
                                3,
                                cloudAlbum.uploadingFullCount - cloudAlbum.uploadingCount,
                                cloudAlbum.uploadingFullCount,
                                R.drawable.icon_error,
                                if (!NetworkUtils.isNetConnected(AppContextHolder.appContext))
                                    UIUtil.getString(R.string.no_network_go_to_check)
                                else
                                    UIUtil.getString(R.string.upload_fail_tips),
                                R.mipmap.tab_icon_zhuan_gray,
                                UIUtil.getString(R.string.retry)
                            , false)
                        )
                    } else {
                        // Owners get the extend-storage action; other users get a close icon and
                        // no action text.
                        val iconImg = if (getHasUploadPermission()) R.mipmap.icon_right else R.mipmap.title_icon_close_b
                        val moreDes = if (getHasUploadPermission()) UIUtil.getString(R.string.uploading_extend_memory) else ""
                        updateUploadStatus(
                            UploadStatusBean(
                                1018,
                                cloudAlbum.uploadingFullCount - cloudAlbum.uploadingCount,
                                cloudAlbum.uploadingFullCount,
                                R.drawable.icon_error,
                                UIUtil.getString(R.string.uploading_max),
                                iconImg,
                                moreDes,
                                getHasUploadPermission()
                            )
                        )
                    }
                }
                // Id 28 rebuilds the whole list from cache.
                28 -> {
                    loadData(true)
                }
            }
        }
    }


}
