/*
 * Builds up to five story recommendations for the feed. getRecommend runs loadRecommend on the IO
 * dispatcher. loadRecommend sorts all stories newest first with DateComparator, then takes one
 * slot from the limit for each share whose create or update time TimeUtils accepts. It then walks
 * the stories and keeps only those whose event type is in eventTypes, that are not already shared
 * with a string or story mask, and that have static images. eventTypes and eventNames are parallel
 * arrays read by index, so they must keep the same length and order.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.feed

import com.tencent.gallerymanager.database.StoryExtDao
import com.tencent.gallerymanager.model.ImageInfo
import com.tencent.gallerymanager.model.ImageInfoUtils
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.ShareTarget
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.StoryBean
import com.tencent.gallerymanager.ui.main.story.`object`.StoryDbItem
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager
import com.tencent.gallerymanager.util.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecommendRepository {
    // 在此处定义需要限制的事件类型与对应名称
    private var eventTypes = intArrayOf(6, 5, 18, 17, 39, 53)
    private var eventNames = arrayOf("合照", "节日", "节日", "旅行", "风景", "运动")
    /**
     * Upper bound on recommendations; each valid share uses up one slot.
     */
    private val limit = 5

    suspend fun getRecommend(): List<StoryBean> = withContext(Dispatchers.IO) {
        return@withContext loadRecommend()
    }

    /**
     * Returns the name at the index of the first matching type, or an empty string for a type not
     * in eventTypes.
     */
    private fun getEventName(type: Int): String {
        eventTypes.forEachIndexed { index, i -> if (type == i) return eventNames[index] }
        return ""
    }

    fun loadRecommend(): List<StoryBean> {
        val result = mutableListOf<StoryBean>()
        val stories = StoryManager.getInstance().allStories
        if (stories.isNullOrEmpty()) {
            return result
        }
        stories.sortWith(DateComparator)
        // Counts free slots, e.g. with limit 5 and two valid shares at most three stories are
        // recommended.
        var emptySize = limit
        val shares = StoryExtDao.getInstance().queryAll()
        if (!shares.isNullOrEmpty()) {
            for (it in shares.values) {
                if (it != null && (TimeUtils.isValidTime(it.createTime) || TimeUtils.isValidTime(it.updateTime))) {
                    emptySize--
                    if (emptySize <= 0) {
                        break
                    }
                }
            }
        }
        // Five or more valid shares leave no free slot, so nothing is recommended.
        if (emptySize <= 0) {
            return result
        }
        var resultCount = 0
        stories.forEach {
            if (it != null && !it.images.isNullOrEmpty()) {
                val logMessage = "story eventType:${it.total}"
                // total is compared as the event type; stories of other types are skipped.
                if (!eventTypes.contains(it.total)) {
                    return@forEach
                }
                // Shares are keyed by story createTime; a story whose share carries a string or
                // story mask is skipped.
                if (shares != null && shares.contains(it.createTime)) {
                    val cloudAlbum = shares[it.createTime]
                    if (cloudAlbum != null) {
                        val mask = cloudAlbum.mask
                        if (mask != null && (ShareTarget.hasStringMask(mask) || ShareTarget.hasStoryMask(
                                mask
                            ))
                        ) {
                            return@forEach
                        }
                    }
                }
                // Copies the images so removing the non-static ones leaves the story's own list
                // untouched.
                val cmtList = ArrayList(it.images)
                cmtList.removeAll {
                    ImageInfoUtils.isStaticImage(it).not()
                }
                if (cmtList.isEmpty()) {
                    return@forEach
                }
                // Count is capped at 20, e.g. 35 static images give 20 and 7 give 7.
                val coverCount = if (cmtList.size > 20) 20 else cmtList.size
                val eventName = getEventName(it.total)
                val bestImages = arrayListOf<ImageInfo>()
                // At most the first four static images become the preview, e.g. 3 images give all
                // 3 and 10 give the first 4.
                if (cmtList.size < 4) {
                    bestImages.addAll(cmtList)
                } else {
                    bestImages.addAll(cmtList.subList(0, 4))
                }
                val item = StoryBean(
                    it.storyId,
                    it.createTime,
                    it.title,
                    it.subtitle,
                    coverCount,
                    it.total,
                    eventName,
                    bestImages,
                    it.createTime
                )
                result.add(item)
                resultCount++
                if (resultCount >= emptySize) {
                    return result
                }
            }
        }
        return result
    }

    /**
     * Orders stories newest first by createTime parsed as an Int; a value that fails to parse
     * counts as 0, so it sorts after any positive time.
     */
    private object DateComparator : Comparator<StoryDbItem> {
        override fun compare(o1: StoryDbItem, o2: StoryDbItem): Int {
            var leftTime = 0
            var rightTime = 0
            try {
                leftTime = Integer.valueOf(o1.createTime)
            } catch (ignored: NumberFormatException) {
            }
            try {
                rightTime = Integer.valueOf(o2.createTime)
            } catch (ignored: NumberFormatException) {
            }
            return rightTime - leftTime
        }
    }

}
