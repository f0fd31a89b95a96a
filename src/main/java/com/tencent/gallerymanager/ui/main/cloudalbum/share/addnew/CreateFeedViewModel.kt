/*
 * Holds the state of the create-feed screen: the title, the selected images and the feed rows
 * published through LiveData. Row 0 is the title text, and each later image row maps to
 * selectedImages[index - 1]. The companion's cachedPhotos list is merged into the selection by
 * syncSelection at construction and then emptied. observeFeed rebuilds the rows off the main
 * thread and swaps both lists in on Main. removeAt, moveItem and previewImage rely on the one-row
 * offset, and publish sends the selection on one of two upload paths chosen by album.position.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.model.GalleryItem
import com.tencent.gallerymanager.model.ImageInfoUtils
import com.tencent.gallerymanager.model.TimeLineItem
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.CloudAlbumEntry
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.recommend.SendPhoto2ShareAlbumManager
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceFragment
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.NetworkUtils
import com.tencent.gallerymanager.util.ToastUtils
import common.feed.list.FeedListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class CreateFeedViewModel(
    application: Application,
    albumInfo: CloudAlbum,
    feedSource: FeedSource
) : AndroidViewModel(application) {

    companion object {

        /**
         * Shared by every instance; getCachedPhotos returns this list itself rather than a copy,
         * and syncSelection empties it after merging.
         */
        private val cachedPhotos: MutableList<AbsImageInfo> = mutableListOf()

        fun getCachedPhotos() = cachedPhotos

    }

    private val album = albumInfo
    private val feedSource = feedSource
    private val repository = ShareAlbumRepository(application)
    var title: CharSequence = ""
    private val feedLiveData = MutableLiveData<List<FeedListItem>>()
    private val feedItems = mutableListOf<FeedListItem>()
    private val selectedImages = mutableListOf<AbsImageInfo>()
    var loadingMore = false
        set(value) {
            field = value
            // 未在加载且数量未满时补上添加按钮
            if (value) {
                return
            }
            // With the title at index 0, 21 rows is the title plus 20 others, matching the
            // 20-image limit in observeFeed.
            if (feedItems.size >= 21) {
                return
            }
            if (feedItems.none {
                    it is AddItem
                }) {
                feedItems.add(AddItem())
                // Reassigns the same list instance so observers are notified.
                feedLiveData.value = feedItems
            }
        }

    init {
        // selectedImages is still empty here, so the selection becomes every cached photo in cache
        // order.
        syncSelection()
    }

    fun isSelectionEmpty() = selectedImages.isEmpty()

    /**
     * Index 0, the title row, gets type 3; every other row gets type 1.
     */
    fun getViewType(index: Int) = when (index) {
        0 -> 3
        else -> 1
    }

    /**
     * Builds the rows on IO from a snapshot of selectedImages: the title row, one image row per
     * item with a GIF label and a video flag, then an AddItem. The result is copied into
     * selectedImages and feedItems on the Main dispatcher, where the LiveData value is set. Each
     * call launches a new job and returns the same LiveData.
     */
    fun observeFeed(): LiveData<List<FeedListItem>> {
        viewModelScope.launch(Dispatchers.IO) {
            val oldList = mutableListOf<FeedListItem>()
            val newCache = mutableListOf<AbsImageInfo>().apply {
                addAll(selectedImages)
            }
            oldList.clear()
            oldList.add(FeedTextBean(title.toString(), 0))
            (newCache).forEach {
                val type = if (ImageInfoUtils.isGif(it)) GalleryActionUtils.getStringRes(R.string.gif) else ""
                oldList.add(FeedImageBean(it, type, ImageInfoUtils.isVideo(it), ""))
            }
            // For example, 19 images give 21 rows including AddItem, and 20 images give 21 rows
            // without it.
            if (newCache.size < 20) {
                oldList.add(AddItem())
            }
            launch(context = Dispatchers.Main) {
                selectedImages.clear()
                selectedImages.addAll(newCache)
                feedItems.clear()
                feedItems.addAll(oldList)
                feedLiveData.value = feedItems
            }
        }
        return feedLiveData
    }

    /**
     * Keeps cached photos whose path matches a current selection, in selection order, then appends
     * the remaining cached photos. Selected images with no matching cached path are dropped. For
     * example, selection [A, B] and cache [B', C] become [B', C].
     */
    fun syncSelection() {
        // 同步选择
        val syncList = mutableListOf<AbsImageInfo>()
        selectedImages.forEach { item ->
            cachedPhotos.find {
                it.path == item.path
            }?.let { cachedItem ->
                syncList.add(cachedItem)
                cachedPhotos.remove(cachedItem)
            }
        }
        syncList.addAll(cachedPhotos)
        selectedImages.clear()
        selectedImages.addAll(syncList)
        cachedPhotos.clear()
    }

    /**
     * When offline, shows a toast and calls callback(false). Position 1 goes to
     * SendPhoto2ShareAlbumManager with the album and callback; any other position goes to
     * repository.shareImages. On success of that second path, a CloudAlbumEntry with 3 and the
     * returned album is posted on EventBus after the callback runs.
     */
    fun publish(activity: FragmentActivity, callback: (Boolean) -> Unit) {
        // 分享数据
        if (NetworkUtils.isNetConnected(activity).not()) {
            ToastUtils.showBottomTipByRes(R.string.no_network_go_to_check, ToastUtils.TipType.TYPE_ORANGE)
            callback(false)
            return
        }
        val logMessage = "dataSource = ${album.position}"
        if (album.position == 1) {
            SendPhoto2ShareAlbumManager.addPhotosToCloudAlbum(
                activity,
                ArrayList<AbsImageInfo>(selectedImages.toList()),
                0,
                title.toString(),
                album, callback
            )
        } else {
            repository.shareImages(
                activity,
                album.sortOrder,
                title.toString(),
                0,
                selectedImages.toList(),
                album.ownerUin,
                album.albumId,
                feedSource,
                album.albumName
            ) { result, newAlbum ->
                callback(result)
                if (result) {
                    EventBus.getDefault().post(CloudAlbumEntry(3, newAlbum))
                }
            }
        }
    }

    /**
     * index is a feed row, so the image at index - 1 is removed too, because row 0 is the title.
     */
    fun removeAt(index: Int) {
        feedItems.removeAt(index)
        // 去掉标题
        selectedImages.removeAt(index - 1)
    }

    /**
     * Copies the selection into SelectPhotoManager.selectedImages, ignoring any exception from
     * that step, then opens the album source dialog with 20 and album.position.
     */
    fun saveSelection(activity: FragmentActivity) {
        // 保存到静态缓存
        val cacheCanAdd = linkedSetOf<AbsImageInfo>().let { result ->
            selectedImages.forEach {
                result.add(it)
            }
            result
        }
        try {
            SelectPhotoManager.selectedImages.clear()
            SelectPhotoManager.selectedImages.addAll(selectedImages)
        } catch (e: Exception) {
        }
        CloudSpaceFragment.ACTIONS.showAlbumSourceDialog(
            album,
            activity,
            true,
            20,
            album.position
        )
    }

    /**
     * Moves the feed row and its matching image, both shifted by one for the title row, e.g.
     * moving row 3 to row 1 moves image 2 to image 0.
     */
    fun moveItem(index: Int, target: Int) {
        feedItems.removeAt(index).also {
            feedItems.add(target, it)
        }
        selectedImages.removeAt(index - 1).also {
            selectedImages.add(target - 1, it)
        }
    }

    /**
     * Maps the feed row to an image (index - 1); an out-of-range index yields null and nothing
     * opens. Otherwise it opens the viewer at that image's key with every selected image marked
     * selected.
     */
    fun previewImage(activity: FragmentActivity, index: Int) {
        val item = try {
            // 减去标题
            selectedImages[index - 1]
        } catch (ignored: Exception) {
            null
        }
        if (item != null) {
            val key = item.key
            val selectedGalleryItems = arrayListOf<GalleryItem>().apply {
                selectedImages.forEach {
                    TimeLineItem(it, 1, "").apply {
                        selected = true
                        add(this)
                    }
                }
            }
            SelectCommonPhotoViewActivity.startWithPageType(
                activity,
                key,
                1,
                true,
                false,
                // 传递已选择的照片列表
                selectedGalleryItems,
                SelectCommonPhotoViewActivity.OnImageSelectListener { absImageInfo, selected ->
                    if (selected) {
                        // Skips duplicates, so re-selecting an image already chosen does not add
                        // it twice.
                        if (!selectedImages.contains(absImageInfo)) {
                            selectedImages.add(absImageInfo)
                        }
                    } else {
                        selectedImages.remove(absImageInfo)
                    }
                    // Each toggle rebuilds the whole feed from the updated selection.
                    observeFeed()
                })
        }
    }
}
