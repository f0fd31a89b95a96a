/*
 * Shows a cloud-backup guide bar that counts recent local images whose isReady flag is false and
 * previews three of them as thumbnails. Every trigger goes through refreshGuide: the constructor,
 * resume, EventBus events and clicks. refreshGuide checks a preference switch and shouldShowGuide,
 * queries images on a worker thread, then updates the lazily inflated views on the UI thread. The
 * enabled flag, set by resume and pause, gates all refreshes. release must be called to unregister
 * from EventBus and drop the activity and view references.
 */
package com.tencent.gallerymanager.ui.main.cloudspace

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.cloud.ImageManager
import com.tencent.gallerymanager.event2.ImageEvent
import com.tencent.gallerymanager.event2.ImageListEvent
import com.tencent.gallerymanager.event2.EventMessage
import com.tencent.gallerymanager.model.AbsImageInfo
import com.tencent.gallerymanager.model.ImageInfo
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier
import com.tencent.gallerymanager.ui.main.cloudspace.cards.GuideTipsReporter
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.cache.ThreadPoolManager
import java.util.Calendar
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Construction registers with EventBus and refreshes at once, so the owner must call release to
 * end the subscription.
 */
class CloudSpaceGuideTips(activity: Activity?, view: View) {

    companion object {

        private val TAG = "h";
    }

    private var recentImage: ImageView? = null

    private var recentImage1: ImageView? = null

    private var recentImage2: ImageView? = null

    private var countText: TextView? = null

    /**
     * Inflated at most once by initViews; until the guide first qualifies to show, no guide views
     * exist and the view fields stay null.
     */
    private var viewStub: ViewStub? = null;

    private var guideView: View? = null;

    private var activity: Activity? = null

    /**
     * While false, refreshGuide returns immediately, so events arriving while paused or released
     * change nothing.
     */
    private var enabled = false;
    /**
     * Replaced inside a block synchronized on this instance by each background refresh.
     */
    private var imageList: ArrayList<ImageInfo> = ArrayList(0);

    init {
        this.activity = activity
        // Only the stub is looked up here; its layout is inflated later, the first time the bar
        // has images to show.
        viewStub = view.findViewById<View>(R.id.layout_cloude_guide_tips_viewstub) as ViewStub
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        enabled = true
        refreshGuide()
    }

    /**
     * Clearing enabled stops later refreshes, and a worker task already running returns once it
     * finds activity null.
     */
    fun release() {
        activity = null;
        recentImage = null;
        recentImage1 = null;
        recentImage2 = null;
        guideView = null;
        viewStub = null;
        enabled = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(imgModifyEvent: ImageListEvent) {
        // Only event id 1 triggers a refresh; other ids are ignored.
        if (imgModifyEvent.eventId == 1) {
            refreshGuide()
        }
    }

    fun resume() {
        enabled = true
        // Reports a show only if the bar was already visible before the pause, then recomputes its
        // state.
        reportGuideShown()
        refreshGuide()
    }

    fun pause() {
        enabled = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(loginEvent: EventMessage) {
        val eventId = loginEvent.eventId;
        when (eventId) {
            // These three ids refresh the guide; any other id is ignored.
            200, 201, 505 -> {
                refreshGuide()
            }
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(albumEvent: ImageEvent) {
        val eventId: Int = albumEvent.eventId

        when (eventId) {
            2, 3, 4, 12 -> {
                // Refreshes only when the event carries return code 0.
                if (albumEvent.retCode == 0) {
                    refreshGuide()
                }
            }
            else -> {
            }
        }
    }


    /**
     * Shared by the whole bar, the deal-now button and the close icon, so tapping anywhere on the
     * bar acts like deal-now.
     */
    private fun onClick(v: View) {
        when (v.id) {
            R.id.cloud_recent_add_backup_guide, R.id.tv_deal_now -> {
                //点击 处理TAG
                GuideTipsReporter.reportStartBackupClick()
                // 记录立刻处理点击时间
                PrefStore.getInstance().putLong("cloud_space_backup_guide_deal_click_time",
                        System.currentTimeMillis())
                // The timestamp is stored first, so this refresh sees the new click time and hides
                // the bar for the rest of the day before the selector opens.
                refreshGuide()
                openBackupSelect()
            }
            R.id.img_close -> {
                //点击 叉叉TAG
                GuideTipsReporter.reportGuideXClick()
                // 记录关闭时间
                PrefStore.getInstance().putLong("cloud_space_backup_guide_close_click_time",
                        System.currentTimeMillis())
                // With the close time stored, shouldShowGuide fails until the eighth midnight
                // after the click, so this refresh hides the bar.
                refreshGuide()
            }
            else -> {
            }
        }
    }

    //点击 入口展现前TAG 在引导条展现时报一次
    private fun reportGuideShown() {
        // Null before the first inflation, so nothing is reported until the bar has actually been
        // shown.
        if (guideView != null && guideView!!.visibility == View.VISIBLE) {
            GuideTipsReporter.reportGuideShow()
        }
    }

    private fun openBackupSelect() {
        // 过滤出有效的图片（文件存在&&未备份）
        val images = ImageManager.getInstance().
                getLocalImages("xx_media_type_timeline")
        val backupImages = ArrayList<ImageInfo>()
        for (image in images) {
            // Images with an empty display name are skipped, and only those whose isReady is false
            // are preset in the selector.
            if (TextUtils.isEmpty(image.displayName)) continue
            if (!image.isReady) {
                backupImages.add(image)
            }
        }

        SelectPhotoManager.getInstance()
                .setAlbumName(GalleryActionUtils.getStringRes(R.string.str_section_backup_text)).setMaxSpan(102)
                .setPresetImages(backupImages).setShowEdit(true).setShowCheckAll(true).setFullScreen(true)
                .setEnableSwipe(false).startCloudSelect(activity, object : SelectListener() {

                    override fun onConfirm(activity: FragmentActivity,
                                           list: List<AbsImageInfo>) {
                        // Uses the stored activity when it is a FragmentActivity, otherwise the
                        // activity handed to onConfirm.
                        GalleryActionUtils.uploadImagesWithWifiCheck(this@CloudSpaceGuideTips.activity as? FragmentActivity ?: activity,
                                list, 102, true,
                                GuideSelectCallback())
                    }
                })
    }


    private fun initViews() {
        // Idempotent: after the first inflation the stub is spent and the cached views are reused.
        if (guideView != null) return
        if (viewStub != null) {
            guideView = viewStub!!.inflate()
            val dealNow = guideView!!.findViewById<TextView>(R.id.tv_deal_now)
            countText = guideView!!.findViewById(R.id.tv_recent_add_img_count)
            recentImage = guideView!!.findViewById(R.id.img_recent_add)
            recentImage1 = guideView!!.findViewById(R.id.img_recent_add_1)
            recentImage2 = guideView!!.findViewById(R.id.img_recent_add_2)
            val close = guideView?.findViewById<ImageView>(R.id.img_close)
            guideView?.setOnClickListener(::onClick)
            dealNow?.setOnClickListener(::onClick)
            close?.setOnClickListener(::onClick)
        }
    }


    /**
     * 判断是否显示云空间引导条
     * 1.登录状态
     * 2.关闭后，8天内不显示
     * 3.处理后，一天内不显示
     * 4.特权提醒类型不超过90
     */
    private fun shouldShowGuide(): Boolean {
        // Shows only when all four checks pass: logged in, close wait expired, deal-now wait
        // expired and notify type at most 90.
        val accountInfoManager = AccountInfoManager.getInstance()
        val isLogin = accountInfoManager.isLoggedIn
        val sharedPreferences = PrefStore.getInstance()
        // 一天内 ＝ 24 * 60 * 60 * 1000
        val dealNowClickTime = sharedPreferences.getLong("cloud_space_backup_guide_deal_click_time", 0L)
        val dealNowDueTimeCalendar = Calendar.getInstance()
        // Click plus 24h, truncated to midnight. A click on day D at 15:00 gives D+1 15:00, then
        // D+1 00:00, so the bar stays hidden for the rest of day D. With no stored time (0) the
        // due time falls near the epoch, so this check passes.
        dealNowDueTimeCalendar.timeInMillis = dealNowClickTime + (1000 * 60 * 60 * 24)
        dealNowDueTimeCalendar.set(Calendar.HOUR_OF_DAY, 0)
        dealNowDueTimeCalendar.set(Calendar.MINUTE, 0)
        dealNowDueTimeCalendar.set(Calendar.SECOND, 0)
        dealNowDueTimeCalendar.set(Calendar.MILLISECOND, 0)
        val dealNowDueTime = dealNowDueTimeCalendar.timeInMillis
        val isDealTimeOut = System.currentTimeMillis() > dealNowDueTime
        // 八天内 ＝ 8 * 24 * 60 * 60 * 1000
        val closeClickTime = sharedPreferences.getLong("cloud_space_backup_guide_close_click_time", 0L)
        val closeDueTimeCalendar = Calendar.getInstance()
        // A close on day D at 15:00 gives D+8 15:00, truncated to D+8 00:00: hidden for the rest
        // of day D and the next seven days. The Int product 691,200,000 fits without overflow.
        closeDueTimeCalendar.timeInMillis = closeClickTime + (1000 * 60 * 60 * 24 * 8)
        closeDueTimeCalendar.set(Calendar.HOUR_OF_DAY, 0)
        closeDueTimeCalendar.set(Calendar.MINUTE, 0)
        closeDueTimeCalendar.set(Calendar.SECOND, 0)
        closeDueTimeCalendar.set(Calendar.MILLISECOND, 0)
        val closeDueTime = closeDueTimeCalendar.timeInMillis
        val isCloseTimeOut = System.currentTimeMillis() > closeDueTime

        // 特权会员判断
        val notifyType = VipExpiryNotifier.getVipNotifyType()
        // Shown while the VIP notify type is at most 90.
        val isGuideVisibility = notifyType <= 90

        val shouldShowGuideTips = (isLogin && isCloseTimeOut && isDealTimeOut && isGuideVisibility)
        return shouldShowGuideTips
    }

    /**
     * Checks run from cheapest to most costly: enabled flag, preference switch, shouldShowGuide,
     * then the background image query.
     */
    private fun refreshGuide() {
        if (!enabled) {
            return
        }

        // Defaults to false, so the bar never appears unless this preference has been set to true.
        val switchOpen = PrefStore.getInstance().getBoolean("switch_open_cloud_backup_guide_tips", false)
        if (!switchOpen) {
            // 功能开关关闭
            return
        }
        if (!shouldShowGuide()) { // 不显示
            // Hiding also clears the thumbnails so their bitmaps are no longer held.
            guideView?.visibility = View.GONE
            recentImage?.setImageDrawable(null)
            recentImage1?.setImageDrawable(null)
            recentImage2?.setImageDrawable(null)
            return
        }

        // The timeline scan runs on the shared pool; views are touched only inside runOnUiThread
        // below.
        ThreadPoolManager.getInstance().submitCommon(Runnable {
            val recentAddList = ArrayList<ImageInfo>(3);
            var nCount = 0;
            // 先查询相册
            synchronized(this@CloudSpaceGuideTips) {
                // 查询近7天新增图片
                imageList = queryRecentImages()
                nCount = imageList.size
                // 获取前三个
                if (nCount > 5) {//超过5张
                    recentAddList.add(imageList.get(0))
                    recentAddList.add(imageList.get(1))
                    recentAddList.add(imageList.get(2))
                }
            }

            // Returns when release ran while the query was in progress.
            val host = activity ?: return@Runnable
            host.runOnUiThread(Runnable {
                if (nCount > 5) {
                    var recentAddGuideTips = ""
                    // Checked again because release may have run between posting this block and
                    // its execution.
                    if (activity != null) {
                        recentAddGuideTips = activity!!.resources.getString(R.string.cloud_space_tips_recent_add_photo)
                        val formatString = String.format(recentAddGuideTips,  nCount)
                        // Inflates the stub on first show so the thumbnail and count views exist
                        // before they are filled.
                        initViews()
                        // 加载三个略缩图
                        val resource = activity!!.resources
                        val thumbMaxSize = resource.getDimensionPixelSize(R.dimen.cloud_backup_guide_tips_max_image_size)
                        // 第二张（左）
                        val thumbSize2nd = resource.getDimensionPixelSize(R.dimen.cloud_backup_guide_tips_second_image_width)
                        val thumbSize2ndHeight = resource.getDimensionPixelSize(R.dimen.cloud_backup_guide_tips_second_image_height)
                        // 第三张（右）
                        val thumbSize3rd = resource.getDimensionPixelSize(R.dimen.cloud_backup_guide_tips_third_image_width)
                        val thumbSize3rdHeight = resource.getDimensionPixelSize(R.dimen.cloud_backup_guide_tips_third_image_height)
                        loadThumbnail(activity, recentImage, recentAddList[0].path, thumbMaxSize, thumbMaxSize)
                        loadThumbnail(activity, recentImage1, recentAddList[1].path, thumbSize2nd, thumbSize2ndHeight)
                        loadThumbnail(activity, recentImage2, recentAddList[2].path, thumbSize3rd, thumbSize3rdHeight)

                        countText?.text = formatString
                        // A show is reported only on the switch from hidden to visible, not on
                        // every refresh.
                        if (guideView!!.visibility != View.VISIBLE) {
                            guideView!!.visibility = View.VISIBLE
                            reportGuideShown()
                        }
                    }
                } else {// 隐藏
                    // Six or fewer recent images, so the bar is hidden.
                    guideView?.visibility = View.GONE
                    recentImage?.setImageDrawable(null)
                    recentImage1?.setImageDrawable(null)
                    recentImage2?.setImageDrawable(null)
                }
            })
        }, "updateGuideTipsView")

    }


    /**
     * 加载略缩图
     *
     * @param context 页面
     * @param imageView 视图
     * @param imagePath 图片路径
     * @param width 宽
     * @param height 高
     */
    private fun loadThumbnail(context: Activity?, imageView: ImageView?, imagePath: String?,
                              width: Int, height: Int) {
        if (context == null || imageView == null) return
        // Decodes at the given target size with low priority, loading the file path straight into
        // the view.
        Glide.with(context).asBitmap().override(width, height).priority(Priority.LOW).load(imagePath).into(imageView)
    }


    /**
     * 获取近七天新增图片
     */
    private fun queryRecentImages(): ArrayList<ImageInfo> {
        var recentImageList = ArrayList<ImageInfo>()
        val end = System.currentTimeMillis()
        // The window runs from midnight six days ago until now. For now = day D 10:00: D-7 10:00,
        // plus a day gives D-6 10:00, truncated to D-6 00:00, which covers seven calendar days
        // including today.
        var start = end - 1000L * 60 * 60 * 24 * 7
        val startDateCalendar = Calendar.getInstance()
        startDateCalendar.timeInMillis = start + 1000L * 60 * 60 * 24
        startDateCalendar.set(Calendar.HOUR_OF_DAY, 0)
        startDateCalendar.set(Calendar.MINUTE, 0)
        startDateCalendar.set(Calendar.SECOND, 0)
        startDateCalendar.set(Calendar.MILLISECOND, 0)
        start = startDateCalendar.timeInMillis
        val timeLine = ImageManager.getInstance().getLocalImages("xx_media_type_timeline")
        // If the whole timeline has five or fewer images, the scan is skipped and an empty list is
        // returned.
        if (timeLine != null && timeLine.size > 5) {
        for (image in timeLine) {
            val time = image.modifyTime
            // Images whose modifyTime falls outside start..end, bounds included, are skipped.
            if (start > time || end < time) continue
            if (!image.isReady) {
                recentImageList.add(image);
            }
        }
            // 大于【5】张
            if (recentImageList.size > 5) {
                Collections.sort(recentImageList, DateDescComparator)
            } else {
                // Cleared so callers get either an empty list or more than five items, never a
                // partial count.
                recentImageList.clear()
            }

        }

        return recentImageList
    }


    private object DateDescComparator : Comparator<ImageInfo> {
        override fun compare(lhs: ImageInfo, rhs: ImageInfo): Int {
            // Only the sign of the Long difference is used, so no narrowing to Int occurs; a newer
            // lhs sorts first, giving descending order.
            val result = lhs.modifyTime - rhs.modifyTime
            return if (result > 0) -1 else if (result == 0L) 0 else 1
        }
    }

    private class GuideSelectCallback : GalleryActionUtils.UploadProgressCallback() {
        /**
         * Reports the number of successful uploads with category 6 once the upload finishes.
         */
        override fun onSuccess(successCount: Int, flow: Long) {
            GuideTipsReporter.reportGuideProgress(6, successCount)
        }
    }


}
