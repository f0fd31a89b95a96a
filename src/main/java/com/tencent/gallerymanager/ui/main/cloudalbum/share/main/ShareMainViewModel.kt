/*
 * Builds and maintains the rows of the shared-album main list: shared albums with their upload
 * status, a switch or footer row when there are no albums, and recommended stories appended at the
 * end. loadData fetches albums and recommendations on the IO dispatcher, builds a temporary list,
 * then swaps it into items on the main thread and publishes it through listData. EventBus events
 * either trigger a reload, replace single rows in place, or rebuild only the recommendation
 * section. The adapter-facing methods getItemViewType and onItemClick index directly into the same
 * items list. The bus registration made in init is undone in onCleared.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.main

import android.app.Application
import android.content.Context

import androidx.annotation.MainThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumShareActivity
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum
import com.tencent.gallerymanager.event2.ResultEvent
import com.tencent.gallerymanager.event2.ShareAlbumEvent
import com.tencent.gallerymanager.event2.ShareFeedEvent
import com.tencent.gallerymanager.event2.TitledCodeEvent
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum
import com.tencent.gallerymanager.glide.ImageLoadKey
import com.tencent.gallerymanager.model.CosDMConfig
import com.tencent.gallerymanager.model.PhotoSignSet
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.RecommendRepository
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.CloudAlbumEntry
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareAlbumDetailActivity
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.StoryBean
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.util.UIUtil
import common.feed.list.FeedListItem
import common.foundation.platform.app.base.context.AppContextHolder

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every change to the displayed rows ends by assigning items to listData, so observers always
 * receive the same list instance.
 */
class ShareMainViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val shareAlbumRepository = ShareAlbumRepository(application)
    private val recommendRepository = RecommendRepository()
    /**
     * The single LiveData returned by every loadData call; its value is always the items list
     * itself, never a copy.
     */
    private val listData = MutableLiveData<MutableList<FeedListItem>>()
    /**
     * Current rows in adapter order; positions passed to onItemClick and getItemViewType index
     * into this list.
     */
    private val items = mutableListOf<FeedListItem>()
    /**
     * Makes event 84415 be reported at most once per ViewModel instance, whether from loadData or
     * from a story refresh.
     */
    private var recommendShown = false

    init {
        // Guarded so a second registration of the same instance is never attempted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * target is either loadData's temporary list or the live items list (from
     * refreshRecommendAlbumData); exposure only controls whether the appended stories are also
     * reported.
     */
    private fun updateItems(
        recommendEmpty: Boolean,
        target: MutableList<FeedListItem>,
        items: List<StoryBean>,
        exposure: Boolean
    ) {
        // When there are no recommendations, nothing is appended. Otherwise, a title comes first
        // and then one RecommendStoryItem per story, in the given order.
        if (!recommendEmpty) {
            val title = UIUtil.getString(R.string.cloud_album_recommend_albums)
            target.add(ShareAlbumsTitle(title, R.drawable.recommend_ai_title))
            items.forEach {
                target.add(
                    RecommendStoryItem(
                        it.type,
                        it.storyTitle,
                        it.imageCount,
                        it.coverPhotoList,
                        it.storyMonth,
                        it.tag,
                        it.date
                    )
                )
            }
            if (exposure) {
                reportRecommendExposure(items)
            }
        }
    }

    private fun reportRecommendExposure(stories: List<StoryBean>) {
        if (stories.isNotEmpty()) {
            stories.forEach {
                // Each story adds one value to parameter 84437, formed as its total and tag joined
                // by a semicolon; an empty list reports nothing.
                ReportFacade.addParamValues(84437, "${it.total};${it.tag}")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        if (EventBus.getDefault().isRegistered(this)) {
            // Unregistering here stops the bus from delivering events to a cleared ViewModel.
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * Looks up the album's upload status and writes uploadState back onto the passed album object.
     * The tip text is chosen as: state 1 shows the uploading text; any other state shows the
     * no-network text when offline and the upload-failed text when online.
     */
    private suspend fun add1Album(album: ShareAlbum): FeedListItem {
        val shareAlbumStatus = shareAlbumRepository.getShareAlbumStatus(album.ownerUin, album.albumId)
        album.uploadState = shareAlbumStatus.uploadState
        val statusStr = if (shareAlbumStatus.uploadState == 1) {
            UIUtil.getString(R.string.uploading_tips)
        } else {
            if (!NetworkUtils.isNetConnected(AppContextHolder.appContext)) {
                UIUtil.getString(R.string.no_network_go_to_check)
            } else {
                UIUtil.getString(R.string.upload_fail)
            }
        }
        val glideKey = ImageLoadKey(
            album.toGlideKey(),
            album.coverPath,
            album.coverId,
            PhotoSignSet.PhotoSize.THUMBNAIL,
            CosDMConfig.getSignType(album.sourceType, album.coverType, album.isSecret)
        )
        // The value shown is the full count minus uploadingCount, e.g. full 10 and uploadingCount
        // 3 gives the text "… 7/10".
        val uploading = shareAlbumStatus.uploadingFullCount - shareAlbumStatus.uploadingCount
        val uploadText =
            UIUtil.getString(R.string.transmit_section_upload_tasks) + " " + uploading + "/" + shareAlbumStatus.uploadingFullCount
        return ShareMainItem(
            album.ownerUin, album.albumId.toString(), album.babyStatus,
            glideKey, album.albumName, album.photoCount, uploadText, album.addedCount,
            album.uploadState, statusStr
        )
    }


    /**
     * Out-of-range positions and rows other than ShareMainItem are ignored. albumId is stored as a
     * String and converted with toInt, which throws for non-numeric text.
     */
    fun onItemClick(context: Context, position: Int) {
        if (position in items.indices) {
            items[position].let {
                if (it is ShareMainItem) {
                    // 0: 普通共享相册,否则为宝宝相册
                    if (it.type == 0) {
                        ShareAlbumDetailActivity.start(context, it.uin, it.albumId.toInt())
                        // Own albums (uin equal to the logged-in account) report 84550, others
                        // 84549.
                        if (it.uin == AccountInfoManager.getInstance().uin) {
                            ReportFacade.addItem(84550)
                        } else {
                            ReportFacade.addItem(84549)
                        }
                    } else {
                        BabyAlbumShareActivity.start(context, it.uin, it.albumId.toInt())
                        ReportFacade.addItem(84493)
                    }
                    // Called after the detail screen has been started, for both album types.
                    shareAlbumRepository.removeShareAlbum(it.uin, it.albumId.toInt())
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TitledCodeEvent) {
        // Only codes 4 and 5 trigger a network fetch; its returned list is not used here.
        if (event.code == 4
            || event.code == 5
        ) {
            viewModelScope.launch(Dispatchers.IO) {
                shareAlbumRepository.getShareAlbumList(101)
            }
        }
    }


    fun getItemViewType(position: Int): Int {
        return try {
            // Switch, footer, title and recommendation rows are type 3; album rows and the blank
            // spacer are type 1.
            when {
                items[position] is ShareSwitchItem
                        || items[position] is ShareFooterItem
                        || items[position] is ShareAlbumsTitle
                        || items[position] is RecommendStoryItem -> 3
                else -> 1
            }
        } catch (e: Exception) {
            // An out-of-range index throws, and the catch maps that case to type 3.
            3 //防止数组为空时候报错
        }
    }

    /**
     * 处理上传状态
     */
    @MainThread
    fun handleAlbumUpload(event: ShareAlbumEvent) {
        event.toString()
        // Only CloudAlbum payloads matching an existing album row by owner and album id are
        // handled. The row is copied and the copy swapped in, so the original row object is not
        // modified.
        val album = event.data as? CloudAlbum ?: return
        val albumItem = items.firstOrNull {
            it is ShareMainItem && it.uin == album.ownerUin && it.albumId.toInt() == album.albumId
        } as? ShareMainItem ?: return
        val index = items.indexOf(albumItem)
        if (index == -1) return
        val shareMainItem = albumItem.copy()
        when (event.eventId) {
            // 开始上传
            26 -> {
                // For example, uploadingFullCount 5 and uploadingCount 2 give "… 3/5", with status
                // 1 and no tip.
                val uploading = album.uploadingFullCount - album.uploadingCount
                val uploadText =
                    UIUtil.getString(R.string.transmit_section_upload_tasks) + " " + uploading + "/" + album.uploadingFullCount
                shareMainItem.uploadText = uploadText
                shareMainItem.status = 1
                shareMainItem.statusTips = ""
                replaceItem(index, shareMainItem)
            }
            // 上传结束
            27 -> {
                // retCode 0 gives status 2 with no tip; 1018 gives status 3 with the space-full
                // tip; any other code gives status 3 with the generic upload-error tip. Event ids
                // other than 26 and 27 change nothing.
                if (event.retCode == 0) {
                    shareMainItem.status = 2
                    shareMainItem.statusTips = ""
                } else if (event.retCode != 1018) {
                    shareMainItem.status = 3
                    shareMainItem.statusTips =
                        UIUtil.getString(R.string.cloud_album_main_tips_upload_error_2)
                } else {
                    shareMainItem.status = 3
                    shareMainItem.statusTips = UIUtil.getString(R.string.space_max)
                }
                replaceItem(index, shareMainItem)
            }
        }
    }

    /**
     * index must come from an indexOf on the current list, since the row is removed before the new
     * one is inserted at the same place. Assigning value to a LiveData must happen on the main
     * thread.
     */
    private fun replaceItem(index: Int, item: ShareMainItem) {
        items.removeAt(index)
        try {
            items.add(index, item)
            listData.value = items
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns listData at once; the rows arrive later. cache true reads getAllShareAlbums,
     * otherwise getShareAlbumList(101) is fetched. With no albums and cache false the coroutine
     * stops, so the existing rows stay unchanged.
     */
    fun loadData(cache: Boolean = false): LiveData<MutableList<FeedListItem>> {
        viewModelScope.launch(Dispatchers.IO) {
            val tmpData = mutableListOf<FeedListItem>()
            val albums = if (cache) {
                shareAlbumRepository.getAllShareAlbums()
            } else {
                shareAlbumRepository.getShareAlbumList(101)
            }
            tmpData.clear()
            val recommend = recommendRepository.getRecommend()
            val recommendEmpty = recommend.isEmpty()
            if (albums.isEmpty()) {
                // With no albums, a switch row carries whether recommendations are empty. Until
                // recommendShown is set, 84416 is reported on every such load without
                // recommendations, while 84415 is reported once when some exist.
                if (cache) {
                    tmpData.add(ShareSwitchItem(recommendEmpty))
                    if (!recommendShown) {
                        if (!recommendEmpty) { //无相册但是有推荐
                            recommendShown = true
                            ReportFacade.addItem(84415);
                        } else { //无相册无推荐
                            ReportFacade.addItem(84416);
                        }
                    }
                } else {
                    return@launch
                }
            } else {
                //有相册,无论是否有推荐都需要添加相册信息
                val tempAlbums = mutableListOf<FeedListItem>()
                // Album rows are built one at a time in repository order, each suspending on its
                // own status lookup.
                for(ShareAlbum in albums){
                    tempAlbums.add(add1Album(ShareAlbum))
                }
                // 84492 is reported once per load if any album has babyStatus 1.
                if (albums.find { it.babyStatus == 1 } != null) {
                    ReportFacade.addItem(84492);
                }
                val title = UIUtil.getString(R.string.cloud_album_share_albums)
                tmpData.add(ShareAlbumsTitle(title))
                tmpData.addAll(tempAlbums)
                //有相册时添加空白item
                tmpData.add(ShareEmptyItem())
            }
            // Recommendations are appended after the albums' blank spacer (or after the switch
            // row) and their exposure is reported on every load.
            updateItems(recommendEmpty, tmpData, recommend, true)
            // items is replaced only on the main thread, after the whole new list is built, so
            // adapter reads never see a half-built list.
            withContext(Dispatchers.Main) {
                items.clear()
                items.addAll(tmpData)
                listData.value = items
            }
        }
        return listData
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: ShareFeedEvent) {
        // Event ids 1 and 2 reload from the local album source, and only while the network is
        // connected.
        if (event.eventId == 1 ||
            event.eventId == 2
        ) {
            if (NetworkUtils.isNetConnected(AppContextHolder.appContext)) {
                loadData(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: ShareAlbumEvent) {
        event.toString()
        when (event.eventId) {
            // When the event failed and at most one row is shown, the list is replaced by a single
            // footer row; otherwise, when online, data is reloaded from the local source.
            22 -> {
                if (event.retCode != 0 && items.size <= 1) {
                    // viewModelScope runs on the main dispatcher by default, so items and listData
                    // are changed on the main thread here.
                    viewModelScope.launch {
                        items.clear()
                        items.add(ShareFooterItem())
                        listData.value = items
                    }
                } else if (NetworkUtils.isNetConnected(AppContextHolder.appContext)) {
                    loadData(true)
                }
            }
            23,
            25 -> {
                // These early returns also skip the handleAlbumUpload call below, which only acts
                // on ids 26 and 27.
                if (event.retCode != 0) return
                if (NetworkUtils.isNetConnected(AppContextHolder.appContext)) {
                    loadData(true);
                }
            }
            24 -> {
                if (event.retCode != 0) return
                val changeItem = event.data as? ShareAlbum ?: return
                // Id 24 renames an album row: the matching row is copied with the new name and put
                // back at its old index.
                viewModelScope.launch(Dispatchers.Main) {
                    val albumItem = items.firstOrNull {
                        it is ShareMainItem && it.uin == changeItem.ownerUin && it.albumId.toInt() == changeItem.albumId
                    } as? ShareMainItem ?: return@launch
                    val shareMainItem = albumItem.copy()
                    shareMainItem.name = changeItem.albumName
                    val index = items.indexOf(albumItem)
                    items.remove(albumItem)
                    try {
                        items.add(index, shareMainItem);
                        listData.value = items
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Every event that reaches this point is also passed to handleAlbumUpload on the main
        // thread, which ignores ids other than 26 and 27.
        viewModelScope.launch(Dispatchers.Main) {
            handleAlbumUpload(event)
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: ResultEvent?) {
        // Id 1 rebuilds recommendations with exposure reporting; a null event or any other id is
        // ignored.
        when (event?.eventId) {
            //更新推荐列表
            1 -> {
                refreshRecommendAlbumData(true)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(event: CloudAlbumEntry?) {
        // Types 1 and 2 rebuild recommendations without exposure reporting or the 84415 check.
        when (event?.type) {
            //更新推荐列表
            1 -> {
                refreshRecommendAlbumData(false)
            }
            2 -> {
                refreshRecommendAlbumData(false)
            }
        }
    }

    /**
     * Rebuilds only the recommendation section of the current list. For example [title, album,
     * spacer, recTitle, rec1, rec2] loses rec1 and rec2, then recTitle because it is now last; the
     * album title is kept because the spacer follows the album rows.
     */
    private fun refreshRecommendAlbumData(isFromStoryRefresh: Boolean) {
        viewModelScope.launch {
            //更新故事
            val recommendAlbumItem = recommendRepository.getRecommend()
            withContext(Dispatchers.Main) {
                //删除故事类型并且删除故事下面的title
                items.removeAll { it is RecommendStoryItem }
                if (items.isNotEmpty() && items.last() is ShareAlbumsTitle) {
                    items.removeAt(items.lastIndex)
                }
                val recommendAlbumEmpty = recommendAlbumItem.isEmpty()
                val switchItem = items.firstOrNull { it is ShareSwitchItem } as? ShareSwitchItem
                if (switchItem != null) {
                    // 84415 is reported here only if a switch row exists (the no-album layout),
                    // the refresh came from a ResultEvent and recommendations are now non-empty.
                    if (isFromStoryRefresh && !recommendShown && !recommendAlbumEmpty) {
                        recommendShown = true
                        ReportFacade.addItem(84415);
                    }
                }
                // The switch row is replaced by a new instance when its checked flag no longer
                // equals the recommendations-empty state.
                if (switchItem != null && switchItem.checked != recommendAlbumEmpty) {
                    //更新开关
                    val index = items.indexOf(switchItem)
                    items[index] = ShareSwitchItem(recommendAlbumEmpty)
                }
                // Appends the fresh title and stories directly to items; with no recommendations
                // nothing is added back.
                updateItems(recommendAlbumEmpty, items, recommendAlbumItem, isFromStoryRefresh)
                listData.value = items
            }
        }
    }
}
