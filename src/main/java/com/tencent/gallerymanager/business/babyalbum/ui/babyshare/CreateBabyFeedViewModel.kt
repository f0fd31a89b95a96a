/*
 * Keeps the state of a screen that builds a feed post from selected cloud and local images, a
 * description and a date, and publishes it through LiveData as a list of display items. Selections
 * arrive through setCloudSelection and setLocalSelection or through the preview screen's listener,
 * and loadBabySelectList rebuilds the items list from them: a text entry, image entries, an
 * optional AddItem and a trailing DateLabel. uniqueIds keeps the user's order of image ids;
 * moveItem and removeItem edit it together with items, and both the rebuild and sortSelectedLocal
 * sort by it. saveFeed, submitFeed and updatePermission pass the collected state to the repository
 * or managers and report the result through a Boolean callback.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyshare

import android.app.Activity
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import common.feed.list.FeedListItem
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.babyalbum.data.feed.DateFormatter
import com.tencent.gallerymanager.business.babyalbum.bean.CloudShareParam
import com.tencent.gallerymanager.business.babyalbum.bean.DateLabel
import com.tencent.gallerymanager.business.babyalbum.bean.FeedInfo
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo
import com.tencent.gallerymanager.cloudshare.ShareManager
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.model.GalleryItem
import com.tencent.gallerymanager.model.ImageInfoUtils
import com.tencent.gallerymanager.model.TimeLineItem
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.FeedSource
import com.tencent.gallerymanager.ui.main.cloudalbum.feed.ShareAlbumRepository
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.AddItem
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedImageBean
import com.tencent.gallerymanager.ui.main.cloudalbum.share.addnew.FeedTextBean
import com.tencent.gallerymanager.ui.main.cloudalbum.share.main.recommend.SendPhoto2ShareAlbumManager
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager
import com.tencent.gallerymanager.util.GalleryActionUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar

class CreateBabyFeedViewModel(application: Application, private val uin: Long, private val albumId: Int, private val sourceType: Int) :
    AndroidViewModel(application) {
    private val cloudManager = ShareAlbumRepository(application)

    /**
     * Receives the same items instance on every rebuild, so observers see the live list rather
     * than a snapshot.
     */
    private val babyItemsLiveData = MutableLiveData<List<FeedListItem>>()
    /**
     * Display entries in screen order; positions passed to moveItem, removeItem and
     * getItemViewType index into this list, where the text entry sits at position 0.
     */
    private val items = mutableListOf<FeedListItem>()
    /**
     * Image keys in the user's chosen order; the text, add and date entries have no id here, so a
     * key's index is one less than its item position after a rebuild.
     */
    private val uniqueIds = mutableListOf<String>()

    //已选择的图片，在SelectCommonPhotoViewActivity中修改
    private var localSelected = arrayListOf<AbsImageInfo>()
    private var cloudSelected = arrayListOf<CloudShareImageInfo>()
    /**
     * Cloud images the user deselected; the preview listener can only re-add a cloud image that it
     * finds here by key.
     */
    private var removedCloud = arrayListOf<CloudShareImageInfo>()

    var description: CharSequence = ""
    var createTime: Long = 0

    val cloudCount: Int
        get() = cloudSelected.size

    /**
     * Builds a new list of the selected cloud images' fileSha1 values on each read, in selection
     * order.
     */
    val cloudUniqueIds: ArrayList<String>
        get() = arrayListOf<String>().apply {
            cloudSelected.forEach {
                add(it.fileSha1)
            }
        }
    /**
     * Sorts localSelected in place and returns that same list.
     */
    val sortedLocalImages: ArrayList<AbsImageInfo>
        get() {
            sortSelectedLocal()
            return localSelected
        }

    // 修改 addEnabled（是否可添加）的变更，刷新视图
    var addEnabled = false
        set(value) {
            // Only a false value touches the list; true just stores the flag, and the 22-entry
            // check stops the insert once the list is full.
            field = value

            if (!value) {
                if (items.size >= 22) return
                if (items.none { it is AddItem }) {
                    // 添加，就插倒数第二个，时间前
                    items.add(items.lastIndex, AddItem())
                    babyItemsLiveData.value = items
                }
            }
        }

    //sort by uniqueIds
    private fun sortSelectedLocal() {
        // Keys missing from uniqueIds map to Int.MAX_VALUE and sort last: with uniqueIds [b, a]
        // and local keys a, x, b the order becomes b, a, x.
        if (localSelected.size > 1)
            localSelected.sortWith(Comparator { o1, o2 ->
                var indexOf = uniqueIds.indexOf(o1.key)
                if (indexOf == -1) indexOf = Int.MAX_VALUE
                var indexOf2 = uniqueIds.indexOf(o2.key)
                if (indexOf2 == -1) indexOf2 = Int.MAX_VALUE
                return@Comparator indexOf.compareTo(indexOf2)
            })
    }

    fun setCloudSelection(cloudList: List<CloudShareImageInfo>) {
        // Both setters copy the given list into the existing one; nothing is shown until
        // loadBabySelectList runs.
        cloudSelected.clear()
        cloudSelected.addAll(cloudList)
    }

    fun setLocalSelection(selectList: List<AbsImageInfo>) {
        localSelected.clear()
        localSelected.addAll(selectList)
    }

    /**
     * Matches by fileSha1 and opens the preview at that image's key; an unmatched image does
     * nothing.
     */
    fun previewCloudItem(context: Activity, data: CloudShareParam) {
        cloudSelected.find {
            it.fileSha1 == data.image.fileSha1
        }?.let {
            previewImage(context, it.key)
        }
    }

    /**
     * Local images are matched by path, not key.
     */
    fun previewLocalItem(context: Activity, data: FeedImageBean) {
        localSelected.find {
            it.path == data.imageInfo.path
        }?.let {
            try {
                previewImage(context, it.key)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun previewImage(context: Activity, uniqueID: String) {
        try {
            // The preview gets every selected image, cloud ones first, all marked selected, so the
            // user can deselect any of them there.
            val galleryItems = arrayListOf<GalleryItem>()
            cloudSelected.forEach {
                galleryItems.add(TimeLineItem(it, 1, "").apply {
                    setSelected(true)
                })
            }
            localSelected.forEach {
                galleryItems.add(TimeLineItem(it, 1, "").apply {
                    setSelected(true)
                })
            }

            SelectCommonPhotoViewActivity.startWithPageType(context, uniqueID, 1, true, false, galleryItems, object : SelectCommonPhotoViewActivity.OnImageSelectListener {
                override fun onSelectionChanged(info: AbsImageInfo, isSelect: Boolean) {
                    if (info.isCloud) {
                        if (isSelect) {
                            // Re-selecting a cloud image works only if it was removed earlier; a
                            // cloud image never in removedCloud is not added.
                            val removed = removedCloud.find { it.key == info.key }
                            removed?.let { cloudSelected.add(it) }
                        } else {
                            cloudSelected.find { it.key == info.key }?.let {
                                removedCloud.add(it)
                                cloudSelected.remove(it)
                            }
                        }
                    } else {
                        // Local images are added or removed directly, since the listener gets the
                        // image object itself.
                        if (isSelect) localSelected.add(info)
                        else localSelected.remove(info)
                    }
                    // Rebuilds and republishes items after every toggle.
                    loadBabySelectList()
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves in both lists by key rather than by position; with items [text, a, b, c] and uniqueIds
     * [a, b, c], moveItem(1, 3) gives items [text, b, c, a] and uniqueIds [b, c, a].
     */
    fun moveItem(from: Int, to: Int) {
        val fromItem = items[from]
        val toItem = items[to]
        val fromUniqueId = when (fromItem) {
            is CloudShareParam -> fromItem.desc
            is FeedImageBean -> fromItem.uniqueId
            else -> ""
        }
        val fromUniqueIdIndex = uniqueIds.indexOf(fromUniqueId)
        val toUniqueId = when (toItem) {
            is CloudShareParam -> toItem.desc
            is FeedImageBean -> toItem.uniqueId
            else -> ""
        }
        val toUniqueIdIndex = uniqueIds.indexOf(toUniqueId)
        val fromItem2 = items.removeAt(from)
        items.add(to, fromItem2)
        // If either end is the text, add or date entry, its id is "" and not found, so only items
        // changes.
        if (fromUniqueIdIndex != -1 && toUniqueIdIndex != -1) {
            uniqueIds.removeAt(fromUniqueIdIndex)
            var fromUniqueId2 = ""
            when (fromItem) {
                is CloudShareParam -> fromUniqueId2 = fromItem.desc
                is FeedImageBean -> fromUniqueId2 = fromItem.uniqueId
            }
            uniqueIds.add(toUniqueIdIndex, fromUniqueId2)
        }
    }

    fun saveFeed(activity: FragmentActivity, type: Int, callback: (isSuccess: Boolean) -> Unit) {
        // Fails at once without a request when albumId or uin is zero.
        if (albumId == 0 || uin == 0L) {
            callback.invoke(false)
            return
        }
        if (type == 1) {
            // If getAlbum returns null, this branch does nothing and the callback is not invoked.
            ShareManager.obtainInstance().getAlbum(ShareAlbumKey(uin, albumId))?.let { shareAlbum ->
                if (createTime == 0L) {
                    // A zero createTime is set to 1 January 1970 in the default calendar, keeping
                    // the current time of day.
                    createTime = Calendar.getInstance().apply {
                        set(1970, 0, 1)
                    }.timeInMillis
                }
                SendPhoto2ShareAlbumManager.addPhotosToCloudAlbum(activity, localSelected, createTime, description.toString(), shareAlbum) { callback.invoke(it) }
            }
        } else {
            // This branch puts localSelected into uniqueIds order before sending; the type 1
            // branch sends it as it stands.
            sortSelectedLocal()
            cloudManager.shareImages(activity, 4, description.toString(), createTime, localSelected, uin, albumId,
                feedSource = FeedSource.ALBUM_DETAIL,
                callback = { success, _ ->
                    callback.invoke(success)
                })
        }

        //clear SelectPhotoManager.selectedImages
        SelectPhotoManager.selectedImages?.clear()
    }


    fun submitFeed(activity: FragmentActivity, callback: (isSuccess: Boolean) -> Unit) {
        // Copies description and createTime at call time, so later edits do not change this feed.
        val description: String = this.description.toString()
        val createTime: Long = this.createTime

        val cloudIDList: MutableList<String> = arrayListOf()
        cloudSelected.forEach {
            cloudIDList.add(it.fileSha1)
        }
        // The feed gets localSelected itself, not a copy, while cloud images are passed as a new
        // list of fileSha1 values.
        val photos = localSelected

        val info = FeedInfo().apply {
            this.albumId = this@CreateBabyFeedViewModel.albumId
            this.uin = this@CreateBabyFeedViewModel.uin
            this.ownerId = this@CreateBabyFeedViewModel.uin
            this.desc = description
            setCreateTime(createTime)
            this.cloudList = ArrayList(cloudIDList)
            this.photoList = photos
            this.feedId = sourceType
        }
        // uniqueIds is passed too, so the repository also gets the user's ordering.
        cloudManager.shareFeedToAlbum(activity, info, callback, uniqueIds)
    }

    fun removeItem(index: Int) {
        // Entries with no image, such as AddItem, are simply dropped from items.
        when (val item = items.removeAt(index)) {
            is CloudShareParam -> {
                cloudSelected.find {
                    it.key == item.desc
                }?.let {
                    uniqueIds.remove(it.key)
                    cloudSelected.remove(it)
                    // Only cloud images go to removedCloud, so the preview listener can restore
                    // them later.
                    removedCloud.add(it)
                }
            }
            is FeedImageBean -> {
                localSelected.find {
                    it.key == item.uniqueId
                }?.let {
                    uniqueIds.remove(it.key)
                    // The LiveData is not republished here; the caller must refresh the view.
                    localSelected.remove(it)
                }
            }
        }
    }

    fun loadBabySelectList(): LiveData<List<FeedListItem>> {
        // Runs later on the main thread, so the returned LiveData is filled only once this
        // coroutine runs, not when the call returns.
        viewModelScope.launch(Dispatchers.Main) {
            items.clear()
            items.add(FeedTextBean(description.toString(), R.string.baby_album_edit_hint))
            // Counts the image entries added, cloud and local together, to apply the limit of 20.
            var i = 0
            cloudSelected.forEach {
                var tag = ""
                if (ImageInfoUtils.isGif(it)) {
                    tag = GalleryActionUtils.getStringRes(R.string.gif)
                }
                items.add(CloudShareParam(it, tag, ImageInfoUtils.isVideo(it), it.key))
                i++
            }
            localSelected.forEach {
                var tag = ""
                if (ImageInfoUtils.isGif(it)) {
                    tag = GalleryActionUtils.getStringRes(R.string.gif)
                }
                // Cloud items are always added, but local ones only while the running count i is
                // below 20; local images past that stay in localSelected yet get no list entry.
                if (i < 20) {
                    items.add(FeedImageBean(it, tag, ImageInfoUtils.isVideo(it), it.key))
                    i++
                }
            }
            if (items.size > 1)
                // The text entry gets -2 and stays first; ids not yet in uniqueIds become
                // Int.MAX_VALUE and, since the sort is stable, keep their insertion order at the
                // end.
                items.sortWith(Comparator { o1, o2 ->
                    var indexOf = -2
                    when (o1) {
                        is CloudShareParam -> indexOf = uniqueIds.indexOf(o1.desc)
                        is FeedImageBean -> indexOf = uniqueIds.indexOf(o1.uniqueId)
                    }

                    if (indexOf == -1)
                        indexOf = Int.MAX_VALUE

                    var indexOf2 = -2
                    when (o2) {
                        is CloudShareParam -> indexOf2 = uniqueIds.indexOf(o2.desc)
                        is FeedImageBean -> indexOf2 = uniqueIds.indexOf(o2.uniqueId)
                    }

                    if (indexOf2 == -1)
                        indexOf2 = Int.MAX_VALUE

                    return@Comparator indexOf.compareTo(indexOf2)
                })

            // Rebuilding from the sorted items adds newly selected images to the order and drops
            // deselected ones.
            uniqueIds.clear()
            items.forEach {
                when (it) {
                    is CloudShareParam -> uniqueIds.add(it.desc)
                    is FeedImageBean -> uniqueIds.add(it.uniqueId)
                }
            }
            // With 3 cloud and 25 local images, 17 local entries fit, i reaches 20 and no AddItem
            // is added: 22 entries with the text and date.
            if (i < 20) {
                items.add(AddItem())
            }
            // The date entry always comes last, so insertions before lastIndex stay in front of
            // it.
            items.add(DateLabel(createTime))
            babyItemsLiveData.postValue(items)
        }
        return babyItemsLiveData
    }

    fun getItemViewType(position: Int): Int {
        // The text and date entries share type 3, and every other entry gets 1.
        return if (items[position] is FeedTextBean) {
            3
        } else {
            if (items[position] is DateLabel) {
                3
            } else {
                1
            }
        }
    }

    fun isSelectionEmpty(): Boolean {
        // Counts the selections themselves, including local images beyond the 20 shown.
        return localSelected.isEmpty() && cloudSelected.isEmpty()
    }

    fun updatePermission(callback: (isSuccess: Boolean) -> Unit) {
        // Passes sourceType along with uin and albumId; the callback receives the repository's
        // result.
        cloudManager.updateShareAlbumPermission(uin, albumId, sourceType, callback)
    }
}
