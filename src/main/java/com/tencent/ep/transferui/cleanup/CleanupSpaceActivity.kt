/*
 * Shows a cleanup screen for one backed-up device. It loads that device's backup record off the
 * main thread and splits its photos into plain photos and screenshots, with videos as a third
 * group. Each group appears as a card with up to four thumbnails, a total size and a checkbox. A
 * time tab narrows all three groups by modification time, and every reload or tab switch goes
 * through applyFilterAndRefresh, which rebuilds the stats, cards, dividers and release button. The
 * checked cards' filtered lists become the delete selection, which passes through a confirmation
 * overlay, a background delete loop and a reload, with isDeleting and pendingDeleteItems carrying
 * state between those steps.
 */
package com.tencent.ep.transferui.cleanup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.tencent.ReplaceConfig
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.media.MediaItem
import com.tencent.ep.transferui.util.ReleaseSizeFormat
import com.tencent.ep.transferui.util.setupImmersiveStatusBar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import android.graphics.Bitmap
import com.tencent.ep.transferui.browser.ThumbnailManager
import com.tencent.ep.transferui.media.BackupRecordStore

/**
 * 清理手机空间 — 照片/截图/视频分类总览 + 筛选 Tab
 */
class CleanupSpaceActivity : Activity() {

    /**
     * Read from the launching intent in onCreate. loadRecord and the detail-page extras both read
     * it, so nothing may use it before onCreate has set it.
     */
    internal lateinit var deviceId: String

    @SuppressLint("SetTextI18n", "DiscouragedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        TransferLog.i(TAG, ">>> onCreate START, Android SDK=${Build.VERSION.SDK_INT}, device=${Build.MANUFACTURER} ${ReplaceConfig.MODEL}")
        // Wraps the existing process-wide handler once per process so crashes are logged and then
        // still passed on. If there was no previous handler, nothing runs after the log. It is
        // installed before super.onCreate so failures there are logged too.
        if (!crashHandlerInstalled) {
            crashHandlerInstalled = true
            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { t, e ->
                TransferLog.e(TAG, "!!! 未捕获异常 thread=${t.name}", e)
                defaultHandler?.uncaughtException(t, e)
            }
        }
        super.onCreate(savedInstanceState)
        setupImmersiveStatusBar()
        @Suppress("DEPRECATION")
        window.setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        setContentView(R.layout.transferui_activity_cleanup_space)
        TransferLog.i(TAG, ">>> setContentView 完成，windowBackground 已覆盖为纯白")

        // When the extra is absent, onCreate finishes and returns before any view is bound or
        // loadRecord runs. The lateinit view fields then stay unset, which is why
        // hideDeletingLoading checks isInitialized.
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: run {
            TransferLog.w(TAG, ">>> deviceId 为空，finish")
            Toast.makeText(this, "设备信息缺失", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        TransferLog.i(TAG, ">>> deviceId=$deviceId")

        // 顶部栏返回
        findViewById<View>(R.id.cleanup_btn_back).setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[返回]")
            finish()
        }

        // 右上角全选
        selectAllBtn = findViewById(R.id.cleanup_btn_select_all)
        // Flips all three checkboxes together; see toggleSelectAll for how the new state is
        // chosen.
        selectAllBtn.setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[全选]")
            toggleSelectAll()
        }

        // 页面引用
        pageRoot = findViewById(R.id.cleanup_page_root)
        emptyStateView = findViewById(R.id.cleanup_empty_state)
        categoryContainer = findViewById(R.id.cleanup_category_container)
        btnRelease = findViewById(R.id.cleanup_btn_release)
        hintText = findViewById(R.id.cleanup_hint_text)
        btnGoBack = findViewById(R.id.cleanup_btn_go_back)
        filterTabs = findViewById(R.id.cleanup_filter_tabs)
        statsDecoration = findViewById(R.id.cleanup_stats_decoration)

        // 返回按钮 → 返回上一个界面
        btnGoBack.setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[返回按钮] 返回上一个界面")
            finish()
        }

        // 三张分类卡集合
        catPhotos = bindCategory(R.id.cleanup_cat_photos)
        catScreenshots = bindCategory(R.id.cleanup_cat_screenshots)
        catVideos = bindCategory(R.id.cleanup_cat_videos)

        // 动态分割线
        divider1 = findViewById(R.id.cleanup_divider_1)
        divider2 = findViewById(R.id.cleanup_divider_2)

        // 每个分类卡片单独的勾选点击事件
        catPhotos.check.setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[照片勾选]")
            toggleCategory(0)
        }
        catScreenshots.check.setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[截图勾选]")
            toggleCategory(1)
        }
        catVideos.check.setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[视频勾选]")
            toggleCategory(2)
        }

        // 筛选 Tab
        setupFilterTabs()

        // 释放空间
        btnRelease.setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[释放手机空间按钮]")
            executeCleanup()
        }

        // 确认弹窗
        setupConfirmOverlay()

        // 加载记录
        loadRecord()

        TransferReport.report("tf_free_space_show")
        TransferLog.i(TAG, ">>> onCreate END")
    }

    override fun onResume() {
        super.onResume()
        TransferLog.i(TAG, ">>> onResume")
        // The first resume directly follows onCreate, which has already started loadRecord. Only
        // later resumes, such as after returning from another activity, reload the record.
        if (firstResume) {
            firstResume = false
        } else {
            // 再次回到页面时重新加载以确保数据最新
            loadRecord()
        }
    }

    override fun onPause() {
        super.onPause()
        TransferLog.i(TAG, ">>> onPause")
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        TransferLog.i(TAG, ">>> onBackPressed, confirmOverlay.visible=${confirmOverlay.visibility == View.VISIBLE}")
        // While performDelete's loop is running, back is ignored so the activity stays open.
        // hideDeletingLoading clears the flag when the loop ends or fails.
        if (isDeleting) {
            // 删除进行中，吞掉返回键
            return
        }
        // 如果确认弹窗正在显示，先关闭弹窗
        if (confirmOverlay.visibility == View.VISIBLE) {
            hideConfirmOverlay()
            return
        }
        super.onBackPressed()
    }

    private var firstResume = true

    override fun onDestroy() {
        TransferLog.i(TAG, ">>> onDestroy")
        // Clears isDeleting and then cancels the thumbnail jobs and thumbScope, which also stops a
        // loadRecord still in flight. performDelete launches in its own scope, so it is not
        // cancelled here.
        hideDeletingLoading()
        cancelPendingThumbnails()
        thumbScope.cancel()
        super.onDestroy()
    }

    // ========== 数据加载 ==========

    var allPhotos: List<MediaItem> = emptyList()
    var allVideos: List<MediaItem> = emptyList()

    /**
     * Loads the record on thumbScope's IO dispatcher, then swaps both lists and refreshes on the
     * main thread. A missing record and a thrown exception both end with two empty lists, so the
     * page shows the global empty state instead of failing.
     */
    internal fun loadRecord() {
        thumbScope.launch {
            val t0 = System.currentTimeMillis()
            var photos: List<MediaItem> = emptyList()
            var videos: List<MediaItem> = emptyList()
            TransferLog.i(TAG, ">>> loadRecord START, deviceId=$deviceId")
            try {
                TransferLog.i(TAG, ">>> loadRecord IO: BackupRecordStore.load...")
                val record = BackupRecordStore.getInstance(this@CleanupSpaceActivity).load(deviceId)
                val elapsed = System.currentTimeMillis() - t0
                // A null record means this device has no backup, which leads to showEmptyState
                // once the refresh runs.
                if (record != null) {
                    // 备份记录按设备存放照片与视频两组，直接复用
                    photos = record.photos
                    videos = record.videos

                    TransferLog.i(TAG, ">>> loadRecord DATA复用: deviceId=${record.deviceId}, savedAt=${record.savedAt}")
                    TransferLog.i(TAG, ">>> loadRecord DATA分解: " +
                            "照片=${photos.size}, 视频=${videos.size}, " +
                            "遍历耗时=${elapsed}ms")
                } else {
                    TransferLog.w(TAG, ">>> loadRecord DATA为null (无备份记录或记录为空)")
                    photos = emptyList()
                    videos = emptyList()
                }
            } catch (e: Exception) {
                val elapsed = System.currentTimeMillis() - t0
                TransferLog.e(TAG, ">>> loadRecord 抛出异常: 耗时=${elapsed}ms, deviceId=$deviceId", e)
                photos = emptyList()
                videos = emptyList()
            }
            TransferLog.i(TAG, ">>> loadRecord 即将post到主线程: allPhotos=${photos.size}, allVideos=${videos.size}")

            // The field writes and the refresh run in one main-thread block, so
            // applyFilterAndRefresh always sees the lists just loaded and touches views only on
            // the UI thread.
            withContext(Dispatchers.Main) {
                allPhotos = photos
                allVideos = videos
                applyFilterAndRefresh()
            }
        }
    }

    // ========== 三卡数据管理 ==========

    internal lateinit var catPhotos: CategoryViews
    internal lateinit var catScreenshots: CategoryViews
    internal lateinit var catVideos: CategoryViews

    // 各卡已过滤的全量数据
    private var catPhotosItems: List<MediaItem> = emptyList()
    private var catScreenshotsItems: List<MediaItem> = emptyList()
    private var catVideosItems: List<MediaItem> = emptyList()

    // 各卡勾选状态
    val categoryChecked = booleanArrayOf(false, false, false)

    /**
     * The SupervisorJob keeps one failed child from cancelling the others. loadRecord and every
     * thumbnail job run here, and onDestroy cancels the whole scope.
     */
    private val thumbScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    // 缩略图并发限流
    internal val thumbSemaphore = Semaphore(8)
    // 跟踪已提交但未完成的缩略图 Job，以便取消旧请求
    private val thumbJobs = ArrayList<Job>()

    /**
     * Decodes a MediaStore MINI_KIND thumbnail from the URI's numeric ID under a semaphore permit,
     * then sets it on the main thread. The permit is released before the switch to Main, so
     * waiting for the UI does not block other decodes.
     */
    @Suppress("DEPRECATION")
    private fun loadThumbnail(uri: Uri, iv: ImageView, isVideo: Boolean = false) {
        TransferLog.d(TAG, "loadThumbnail: uri=$uri, isVideo=$isVideo")
        // 记录 Job，Activity 销毁时取消
        val job = thumbScope.launch {
            val bitmap = thumbSemaphore.withPermit {
                try {
                    // parseId throws if the URI does not end in a numeric ID. The catch turns that
                    // into null, and the ImageView is cleared.
                    val id = ContentUris.parseId(uri)
                    if (isVideo) {
                        MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id,
                            MediaStore.Video.Thumbnails.MINI_KIND, null)
                    } else {
                        MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id,
                            MediaStore.Images.Thumbnails.MINI_KIND, null)
                    }
                } catch (e: Exception) {
                    TransferLog.w(TAG, "loadThumbnail 失败: uri=$uri, ${e.message}")
                    null
                }
            }
            // A null bitmap, from a failed lookup, clears whatever image the view was showing.
            withContext(Dispatchers.Main) {
                iv.setImageBitmap(bitmap)
            }
        }
        // Recording the job lets the next refresh cancel it before it writes an old bitmap into an
        // ImageView that now belongs to a different item.
        thumbJobs.add(job)
    }

    /**
     * Cancels every tracked job and forgets it. A job that has already passed its last suspension
     * point may still set its bitmap.
     */
    internal fun cancelPendingThumbnails() {
        thumbJobs.forEach { it.cancel() }
        thumbJobs.clear()
    }

    // ========== 筛选 Tab ==========

    internal var currentTab = 0 // 0=全部 1=一周前 2=三个月前 3=一年前

    /**
     * The position of each ID in tabIds becomes currentTab. The order must therefore match the
     * cutoffs in filteredCategories and the styling loop in updateTabStyles.
     */
    private fun setupFilterTabs() {
        val tabLabels = listOf("全部", "一周前", "三个月前", "一年前")
        val tabIds = intArrayOf(
            R.id.cleanup_tab_all, R.id.cleanup_tab_week,
            R.id.cleanup_tab_month3, R.id.cleanup_tab_year
        )
        tabIds.forEachIndexed { index, id ->
            findViewById<TextView>(id).setOnClickListener {
                val tabName = tabLabels.getOrElse(index) { "?" }
                TransferLog.i(TAG, ">>> 点击[时间筛选] tab=$index($tabName)")
                TransferReport.report("tf_free_space_filter_click",
                    mapOf("dimension" to TransferEvents.dimOf("tab" to index)))
                // currentTab is set first because updateTabStyles and applyFilterAndRefresh both
                // read it.
                currentTab = index
                updateTabStyles()
                applyFilterAndRefresh()
            }
        }
    }

    /**
     * Highlights only the tab whose index equals currentTab and resets the other three. The ID
     * list repeats setupFilterTabs' order.
     */
    internal fun updateTabStyles() {
        val tabIds = intArrayOf(
            R.id.cleanup_tab_all, R.id.cleanup_tab_week,
            R.id.cleanup_tab_month3, R.id.cleanup_tab_year
        )
        tabIds.forEachIndexed { index, id ->
            val tv = findViewById<TextView>(id)
            if (index == currentTab) {
                tv.setBackgroundResource(R.drawable.transferui_bg_filter_tab_selected)
                tv.setTextColor(parseColor("#4966FE"))
            } else {
                tv.setBackgroundResource(R.drawable.transferui_bg_filter_tab_unselected)
                tv.setTextColor(parseColor("#333333"))
            }
        }
    }

    // ========== 筛选 + 刷新 ==========

    /** 根据当前 Tab 筛选数据并刷新 UI */
    internal fun applyFilterAndRefresh() {
        // The three lists come back as (plain photos, screenshots, videos), in the order
        // filteredCategories builds its Triple.
        val (photos, screenshots, videos) = filteredCategories()

        // The headline size counts every filtered item whether or not its card is checked. The
        // release button shows only the checked subset.
        val totalSize = (photos + screenshots + videos).sumOf { it.size }
        val isEmpty = photos.isEmpty() && screenshots.isEmpty() && videos.isEmpty()
        // Example: allPhotos holds three items all modified two days ago and the "一周前" tab is
        // active. Every item is filtered out, so isEmpty is true and hasAnyData is true, which
        // picks the filtered empty state.
        val hasAnyData = allPhotos.isNotEmpty() || allVideos.isNotEmpty()
        TransferLog.i(TAG, ">>> applyFilterAndRefresh: tab=$currentTab, " +
                "photos=${photos.size}, screenshots=${screenshots.size}, videos=${videos.size}, " +
                "totalSize=$totalSize, isEmpty=$isEmpty")

        // 更新统计（始终显示）
        val (statsNumber, statsUnit) = formatSizeSplit(totalSize)
        // formatSizeSplit gives the number and the unit separately so they can go into two
        // TextViews.
        findViewById<TextView>(R.id.cleanup_stats_size).text = statsNumber
        findViewById<TextView>(R.id.cleanup_stats_unit).text = statsUnit
        // Screenshots are counted together with plain photos under the image total.
        findViewById<TextView>(R.id.cleanup_stats_text).text = "图片 ${photos.size + screenshots.size} 张 | 视频 ${videos.size} 个"

        when {
            isEmpty && !hasAnyData -> showEmptyState()       // 从源头就没有数据 → 全局空态
            isEmpty && hasAnyData -> showFilteredEmptyState()   // 有数据但筛选无结果 → 筛选空态
            else -> hideEmptyState()
        }

        // 三卡刷新
        cancelPendingThumbnails()
        // Pending thumbnails are cancelled first so none from the previous refresh land on the new
        // cards. Each callback stores that card's filtered list for selectedItems. updateDividers
        // runs afterwards because it reads the card visibilities set here.
        updateCategory(catPhotos,       "已备份的设备照片", photos,    0,    false, R.drawable.transferui_ic_cat_photo)  { catPhotosItems = it }
        updateCategory(catScreenshots,  "已备份的设备截图", screenshots, 1, false, R.drawable.transferui_ic_cat_screenshot) { catScreenshotsItems = it }
        updateCategory(catVideos,       "已备份的设备视频", videos,    2, true, R.drawable.transferui_ic_cat_video) { catVideosItems = it }

        // 动态分割线
        updateDividers()

        // 底部按钮
        updateReleaseButton()

        TransferLog.i(TAG, ">>> applyFilterAndRefresh 完成: 照片卡=${if (photos.isNotEmpty()) "VISIBLE" else "GONE"}, " +
                "截图卡=${if (screenshots.isNotEmpty()) "VISIBLE" else "GONE"}, " +
                "视频卡=${if (videos.isNotEmpty()) "VISIBLE" else "GONE"}")
    }

    /** 根据 currentTab 筛选出符合时间范围的 照片/截图/视频 三组，不修改原始集合 */
    private fun filteredCategories(): Triple<List<MediaItem>, List<MediaItem>, List<MediaItem>> {
        // Items are kept when modTime < cutoff, so modTime must be in epoch milliseconds like
        // currentTimeMillis. For example, tab 2 gives a cutoff of now − 90 × 86,400,000 = now −
        // 7,776,000,000 ms. Tab 0 uses Long.MAX_VALUE, which keeps every item.
        val cutoff = when (currentTab) {
            1 -> System.currentTimeMillis() - 7 * DAY_MS        // 一周前
            2 -> System.currentTimeMillis() - 90 * DAY_MS       // 三个月前
            3 -> System.currentTimeMillis() - 365 * DAY_MS      // 一年前
            else -> Long.MAX_VALUE                              // 全部
        }
        val filteredPhotos    = allPhotos.filter { it.modTime < cutoff }
        // An item counts as a screenshot when its relativePath contains "screenshot" in any case.
        // unfilteredItemsFor repeats this test, so the detail page and the card split must change
        // together.
        val isScreenshot: (MediaItem) -> Boolean = { it.relativePath.contains("screenshot", ignoreCase = true) }
        val filteredScreenshots = filteredPhotos.filter { isScreenshot(it) }
        val filteredNonShots    = filteredPhotos.filter { !isScreenshot(it) }
        val filteredVideos      = allVideos.filter   { it.modTime < cutoff }
        // Plain photos first, screenshots second and videos third, matching the destructuring in
        // applyFilterAndRefresh.
        return Triple(filteredNonShots, filteredScreenshots, filteredVideos)
    }

    /**
     * Flips one card's flag and its checkbox image. It then recomputes the select-all label from
     * all three flags and refreshes the release button, so the label reads "取消全选" only when every
     * card is checked.
     */
    private fun toggleCategory(index: Int) {
        categoryChecked[index] = !categoryChecked[index]
        val cat = when (index) {
            0 -> catPhotos
            1 -> catScreenshots
            2 -> catVideos
            else -> catPhotos
        }
        cat.check.setImageResource(
            if (categoryChecked[index]) R.drawable.transferui_ic_checkbox_on
            else R.drawable.transferui_ic_checkbox_off
        )

        // 更新全选按钮文字状态
        val allChecked = categoryChecked.all { it }
        // This is the same view as selectAllBtn, looked up again by ID.
        findViewById<TextView>(R.id.cleanup_btn_select_all).text =
            if (allChecked) "取消全选" else "全选"

        updateReleaseButton()
    }

    /**
     * If all three are checked, this unchecks all of them; otherwise it checks all of them. For
     * example, [true, false, true] becomes [true, true, true].
     */
    private fun toggleSelectAll() {
        val allChecked = categoryChecked.all { it }
        val newState = !allChecked

        categoryChecked.indices.forEach { categoryChecked[it] = newState }
        listOf(catPhotos, catScreenshots, catVideos).forEach {
            it.check.setImageResource(
                if (newState) R.drawable.transferui_ic_checkbox_on
                else R.drawable.transferui_ic_checkbox_off
            )
        }

        selectAllBtn.text = if (newState) "取消全选" else "全选"
        updateReleaseButton()
    }

    /**
     * Concatenates the filtered lists of the checked cards in photo, screenshot, video order. A
     * checked card whose list is empty adds nothing.
     */
    private fun selectedItems(): List<MediaItem> {
        return buildList {
            if (categoryChecked[0]) addAll(catPhotosItems)
            if (categoryChecked[1]) addAll(catScreenshotsItems)
            if (categoryChecked[2]) addAll(catVideosItems)
        }
    }

    // ========== 底部按钮逻辑 ==========

    private fun updateReleaseButton() {
        // The button label shows the summed size of only the checked items, and the active
        // background appears only when there is at least one.
        val items = selectedItems()
        val totalSize = items.sumOf { it.size }
        // Assumes the button's first child is its label TextView.
        val tv = btnRelease.getChildAt(0) as TextView
        if (items.isNotEmpty()) {
            tv.text = "释放手机空间 ${formatSize(totalSize)}"
            btnRelease.setBackgroundResource(R.drawable.transferui_bg_cleanup_btn_active)
        } else {
            tv.text = "释放手机空间"
            btnRelease.setBackgroundResource(R.drawable.transferui_bg_cleanup_btn)
        }
        // 强制设置白色文字
        tv.setTextColor(parseColor("#FFFFFF"))
    }

    /**
     * Does not delete anything itself. It checks the guard and the empty selection, reports the
     * click, and stashes the items. The overlay's OK button starts the actual delete.
     */
    private fun executeCleanup() {
        if (isDeleting) return

        val items = selectedItems()
        TransferLog.i(TAG, ">>> executeCleanup: selectedItems=${items.size}")
        if (items.isEmpty()) {
            Toast.makeText(this, "请先选择要清理的内容", Toast.LENGTH_SHORT).show()
            return
        }

        TransferReport.report("tf_free_space_release_click",
            mapOf("dimension" to TransferEvents.dimOf(
                "count" to items.size
            )))
        // The selection is taken now, so what is deleted is what was checked when the button was
        // pressed.
        pendingDeleteItems = items
        showConfirmOverlay()
    }

    /** 暂存待删除项，确认弹窗点击确认后使用 */
    private var pendingDeleteItems: List<MediaItem> = emptyList()

    /**
     * On a background thread it snapshots the MediaStore IDs, deletes the items one at a time,
     * updates the progress after each, and compares the snapshot with a second query. It then
     * reports the result, hides the loading overlay and reloads on the main thread.
     */
    private fun performDelete(items: List<MediaItem>) {
        val totalSize = items.sumOf { it.size }
        TransferLog.i(TAG, ">>> performDelete: items=${items.size}, totalSize=${formatSize(totalSize)}")
        // This is a fresh scope rather than thumbScope, so this work is outside what onDestroy
        // cancels.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val t0 = System.currentTimeMillis()

                // 快照已存在的 MediaStore IDs，用于后续校验删除结果
                val existingIds = queryExistingMediaIds()

                // 按 ID 降序排列
                val sorted = items.sortedByDescending { item ->
                    val seg = item.uri.lastPathSegment ?: ""
                    // The sort key is the URI's last segment read as a Long; a non-numeric segment
                    // sorts as 0, after all numbered ones. For example, …/media/120 is deleted
                    // before …/media/95.
                    seg.toLongOrNull() ?: 0L
                }

                var deletedCount = 0
                var freedSize = 0L
                var failedCount = 0
                var deniedCount = 0
                // Counts SecurityExceptions in a row. A success or a different error resets it,
                // and it only triggers a warning log once it reaches 5.
                var consecutiveFail = 0

                for ((index, item) in sorted.withIndex()) {
                    val t1 = System.currentTimeMillis()
                    try {
                        // An item counts as deleted only when delete() reports at least one row;
                        // the snapshot comparison below is a further check on that.
                        val deleted = contentResolver.delete(item.uri, null, null)
                        // Zero rows counts as a failure but not as a denial, so it does not lead
                        // to the permission message.
                        if (deleted > 0) { deletedCount++; freedSize += item.size } else failedCount++
                        consecutiveFail = 0
                        val st = item.uri.toString().takeLast(40)
                        TransferLog.d(TAG, "delete[${index + 1}/${sorted.size}] OK: rows=$deleted uri=..$st size=${formatSize(item.size)} 耗时=${System.currentTimeMillis() - t1}ms")
                    } catch (e: SecurityException) {
                        failedCount++
                        deniedCount++
                        consecutiveFail++
                        val st = item.uri.toString().takeLast(40)
                        TransferLog.e(TAG, "delete[${index + 1}/${sorted.size}] DENIED: uri=..$st 耗时=${System.currentTimeMillis() - t1}ms", e)
                        if (consecutiveFail >= 5) {
                            TransferLog.w(TAG, "delete: 连续 ${consecutiveFail} 次权限拒绝")
                        }
                    } catch (e: Exception) {
                        failedCount++
                        consecutiveFail = 0
                        val st = item.uri.toString().takeLast(40)
                        TransferLog.e(TAG, "delete[${index + 1}/${sorted.size}] FAIL: uri=..$st 耗时=${System.currentTimeMillis() - t1}ms", e)
                    }
                    // The loop suspends until the main thread has shown "index+1 of total", so
                    // progress updates stay in order.
                    withContext(Dispatchers.Main) {
                        updateDeletingProgress(index + 1, sorted.size)
                    }
                }

                val elapsed = System.currentTimeMillis() - t0
                TransferLog.i(TAG, ">>> performDelete 结果: 成功=$deletedCount, 失败=$failedCount, 耗时=${elapsed}ms")

                // 校验：对比删除前快照与当前 MediaStore，确认实际被删除的数量
                val afterIds = queryExistingMediaIds()
                // This counts the IDs from either collection that were present before and are
                // missing now, so a removal by anything else in between is counted too. A mismatch
                // is only logged and does not change the reported result.
                val disappearedCount = existingIds.count { it !in afterIds }
                if (disappearedCount != deletedCount) {
                    TransferLog.w(TAG, ">>> performDelete 验证: contentResolver.delete()返回$deletedCount, " +
                            "但MediaStore只减少$disappearedCount")
                } else {
                    TransferLog.i(TAG, ">>> performDelete 验证: 一致 $disappearedCount 删除成功")
                }

                withContext(Dispatchers.Main) {
                    // freedSize is the size of only those items that were removed. Hiding the
                    // overlay clears isDeleting before the reload
                    // starts.
                    showDeleteResult(items.size, deletedCount, deniedCount, freedSize)
                    hideDeletingLoading()
                    loadRecord()
                }
            } catch (e: Exception) {
                // This catches what the per-item handlers do not, such as a failure in the
                // verification or a main-thread step. It shows the message, clears the deleting
                // state and reloads so the page reflects what was really removed.
                TransferLog.e(TAG, ">>> performDelete 异常: deviceId=$deviceId", e)
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@CleanupSpaceActivity, "删除失败：${e.message}", Toast.LENGTH_LONG).show()
                    hideDeletingLoading()
                    loadRecord()
                }
            }
        }
    }

    /** 查询 MediaStore 中所有有效 _id 的集合，用于删除前后对比校验 */
    internal fun queryExistingMediaIds(): Set<Long> {
        // Collects the _id values of the external images and video collections. A query that
        // throws is logged and skipped, and a null cursor adds nothing, so the set can be missing
        // a whole collection.
        val ids = mutableSetOf<Long>()
        val queryUrisArr = arrayOf(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        )
        for (baseUri in queryUrisArr) {
            try {
                val cursor = contentResolver.query(
                    baseUri,
                    arrayOf(MediaStore.Images.Media._ID),
                    null, null, null
                )
                cursor?.use { c ->
                    val idCol = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    while (c.moveToNext()) {
                        ids.add(c.getLong(idCol))
                    }
                }
            } catch (e: Exception) {
                TransferLog.w(TAG, "查询 MediaStore 失败: ${e.message}")
            }
        }
        return ids
    }

    /**
     * If nothing was deleted, it shows a failure toast, naming the missing permission when any
     * denial occurred. Otherwise it shows the freed size and, if some items remained, their count.
     * For example, total 10 and deleted 7 gives the success banner and then "3 项未能删除".
     */
    internal fun showDeleteResult(total: Int, deleted: Int, denied: Int, freedSize: Long) {
        if (deleted == 0) {
            // 一条都没删掉 — 如果是权限问题，提示用户在系统设置中授权
            Toast.makeText(this,
                if (denied > 0) "删除失败：未获得文件管理访问权限，请在系统设置中开启后重试"
                else "删除失败，请稍后重试",
                Toast.LENGTH_LONG).show()
            return
        }
        showSuccessToast(formatSize(freedSize))
        if (deleted < total) {
            Toast.makeText(this,
                "${total - deleted} 项未能删除",
                Toast.LENGTH_LONG).show()
        }
    }

    // ========== 清理中加载条 ==========

    internal var isDeleting = false
    internal lateinit var deletingOverlay: View
    private lateinit var deletingText: TextView

    private fun showDeletingLoading(totalCount: Int) {
        // The flag is set before the overlay appears, so the back key and the confirm button
        // refuse a second delete from this point on.
        isDeleting = true
        updateDeletingProgress(0, totalCount)
        deletingOverlay.visibility = View.VISIBLE
    }

    internal fun updateDeletingProgress(done: Int, total: Int) {
        // With more than one item, the format string receives the done and total counts; a single
        // item gets the plain deleting text.
        deletingText.text = if (total > 1) getString(R.string.transferui_deleting_progress, done, total)
        else getString(R.string.transferui_deleting)
    }

    internal fun hideDeletingLoading() {
        isDeleting = false
        // This check is needed because onDestroy calls this even when onCreate returned early,
        // before setupConfirmOverlay bound the overlay.
        if (::deletingOverlay.isInitialized) {
            deletingOverlay.visibility = View.GONE
        }
    }

    // ========== 空态 / 筛选空态 ==========

    private lateinit var pageRoot: View
    private lateinit var emptyStateView: View
    private lateinit var categoryContainer: View
    private lateinit var btnRelease: LinearLayout
    private lateinit var hintText: View
    private lateinit var btnGoBack: LinearLayout
    private lateinit var filterTabs: View
    private lateinit var statsDecoration: ImageView

    /** 全局空态：没有任何备份数据时 → 显示返回按钮 + 空态背景 + 替换装饰图 */
    private fun showEmptyState() {
        // Hides everything that acts on data, including the tabs, select-all and release button.
        // It shows the go-back button and swaps in the empty decoration and background.
        categoryContainer.visibility = View.GONE
        filterTabs.visibility = View.GONE
        selectAllBtn.visibility = View.GONE
        btnRelease.visibility = View.GONE
        hintText.visibility = View.GONE
        emptyStateView.visibility = View.VISIBLE
        btnGoBack.visibility = View.VISIBLE
        statsDecoration.setImageResource(R.drawable.transferui_ic_cleanup_empty_decoration)
        pageRoot.setBackgroundResource(R.drawable.transferui_bg_cleanup_page_empty)
    }

    /** 筛选空态：切换筛选后无匹配数据 → 分类卡隐藏，保留筛选 Tab，显示删除/清理按钮 */
    private fun showFilteredEmptyState() {
        // Unlike the global empty state, this one keeps the tabs and buttons so the user can
        // switch back to a tab that has items.
        categoryContainer.visibility = View.GONE
        filterTabs.visibility = View.VISIBLE
        selectAllBtn.visibility = View.VISIBLE
        btnRelease.visibility = View.VISIBLE
        hintText.visibility = View.VISIBLE
        emptyStateView.visibility = View.VISIBLE
        btnGoBack.visibility = View.GONE
        statsDecoration.setImageResource(R.drawable.transferui_ic_cleanup_decoration)
        pageRoot.setBackgroundResource(R.drawable.transferui_bg_cleanup_page)
    }

    /**
     * The normal state: cards and controls are shown, and both empty views and the go-back button
     * are hidden.
     */
    private fun hideEmptyState() {
        categoryContainer.visibility = View.VISIBLE
        filterTabs.visibility = View.VISIBLE
        selectAllBtn.visibility = View.VISIBLE
        btnRelease.visibility = View.VISIBLE
        hintText.visibility = View.VISIBLE
        emptyStateView.visibility = View.GONE
        btnGoBack.visibility = View.GONE
        statsDecoration.setImageResource(R.drawable.transferui_ic_cleanup_decoration)
        pageRoot.setBackgroundResource(R.drawable.transferui_bg_cleanup_page)
    }

    // ========== 右上角全选按钮 ==========

    internal lateinit var selectAllBtn: TextView

    // ========== 删除释放成功 Toast ==========

    private fun showSuccessToast(sizeStr: String) {
        // Fades in over 300 ms and is hidden by a delayed post 2.5 s after this call.
        val toast = findViewById<View>(R.id.cleanup_success_toast)
        val sizeText = findViewById<TextView>(R.id.cleanup_success_size)
        sizeText.text = "释放空间：$sizeStr"
        toast.visibility = View.VISIBLE
        toast.alpha = 0f
        toast.animate().alpha(1f).setDuration(300).start()
        toast.postDelayed({ toast.visibility = View.GONE }, 2500)
    }

    // ========== 分类详情跳转 ==========

    private fun openCategoryDetail(title: String, items: List<MediaItem>) {
        // An empty list opens nothing. Otherwise the list goes through CleanupDataHolder.items,
        // set before startActivity, while the title, device ID and current tab go as intent
        // extras.
        TransferLog.i(TAG, ">>> 点击分类卡[$title] items=${items.size} filterTab=$currentTab")
        if (items.isEmpty()) return

        CleanupDataHolder.items = items
        val intent = Intent(this, CleanupDetailActivity::class.java)
        intent.putExtra("extra_title", title)
        intent.putExtra("extra_device_id", deviceId)
        intent.putExtra("extra_filter_tab", currentTab)
        startActivity(intent)
    }

    // ========== 分类卡 UI ==========

    /** 根据 categoryIndex 返回分类卡绑定的原始数据集（不筛选） */
    private fun unfilteredItemsFor(categoryIndex: Int): List<MediaItem> {
        // Returns the same split as filteredCategories but without the time cutoff: 1 gives
        // screenshots, 2 gives videos, and any other index gives plain photos.
        val isScreenshot: (MediaItem) -> Boolean = { it.relativePath.contains("screenshot", ignoreCase = true) }
        return when (categoryIndex) {
            1 -> allPhotos.filter { isScreenshot(it) }
            2 -> allVideos
            else -> allPhotos.filter { !isScreenshot(it) }
        }
    }

    /**
     * Holds the views of one included card layout. There are four thumbnails and containers but
     * only three duration labels, so the fourth thumbnail never shows a duration.
     */
    internal data class CategoryViews(
        val root: View,
        val icon: ImageView,
        val title: TextView,
        val size: TextView,
        val check: ImageView,
        val thumbs: List<ImageView>,
        val thumbMore: TextView,
        val durations: List<TextView>,
        val thumbContainers: List<View>,
        val thumbRow: LinearLayout
    )

    /**
     * Looks up the card's child views inside the included layout, so the same IDs can repeat in
     * all three cards. Clipping to the outline lets each thumbnail take its background's rounded
     * shape.
     */
    private fun bindCategory(includeId: Int): CategoryViews {
        val inc = findViewById<View>(includeId)
        val thumbs = listOf<ImageView>(
            inc.findViewById(R.id.cat_thumb_1),
            inc.findViewById(R.id.cat_thumb_2),
            inc.findViewById(R.id.cat_thumb_3),
            inc.findViewById(R.id.cat_thumb_4)
        )
        // 圆角缩略图：为每个 ImageView 设置 ClipToOutline，让背景的圆角生效
        for (t in thumbs) { t.clipToOutline = true }
        return CategoryViews(
            root    = inc,
            icon    = inc.findViewById(R.id.cat_icon),
            title   = inc.findViewById(R.id.cat_title),
            size    = inc.findViewById(R.id.cat_size),
            check   = inc.findViewById(R.id.cat_check),
            thumbs  = thumbs,
            thumbMore = inc.findViewById(R.id.cat_thumb_more),
            durations = listOf<TextView>(
                inc.findViewById(R.id.cat_duration_1),
                inc.findViewById(R.id.cat_duration_2),
                inc.findViewById(R.id.cat_duration_3)
            ),
            thumbContainers = listOf<View>(
                inc.findViewById(R.id.cat_thumb_container_1),
                inc.findViewById(R.id.cat_thumb_container_2),
                inc.findViewById(R.id.cat_thumb_container_3),
                inc.findViewById(R.id.cat_thumb_container_4)
            ),
            thumbRow = inc.findViewById(R.id.cat_thumb_row)
        )
    }

    /**
     * Fills one card from its filtered list: title, size, icon, thumbnails, durations and the "+N"
     * badge. It hands the list back through onItems and hides the card when the list is empty. An
     * iconRes of 0 hides the icon.
     */
    private fun updateCategory(
        cat: CategoryViews,
        title: String,
        items: List<MediaItem>,
        categoryIndex: Int,
        isVideo: Boolean = false,
        iconRes: Int = 0,
        onItems: (List<MediaItem>) -> Unit
    ) {
        cat.title.text = title
        // This sums only the filtered items for the current tab.
        cat.size.text = formatSize(items.sumOf { it.size })
        // 设置分类图标
        if (iconRes != 0) {
            cat.icon.setImageResource(iconRes)
            cat.icon.visibility = View.VISIBLE
        } else {
            cat.icon.visibility = View.GONE
        }
        // 保存当前过滤后的数据
        onItems(items)

        // 缩略图：根据数据量显示/隐藏 ImageView 的容器（含间距），余下 INVISIBLE 保留位置实现均分
        val showCount = items.size.coerceAtMost(4)
        cat.thumbContainers.forEachIndexed { i, container ->
            // 先调整 margin/width
            val lp = container.layoutParams as LinearLayout.LayoutParams
            lp.weight  = 1f
            lp.width   = 0
            // The first three containers get a 4 dp gap after them and the last gets none, which
            // matches the three spacings subtracted in the posted block below.
            lp.marginEnd = if (i < 3) dpToPx(4) else 0
            container.layoutParams = lp
            // 再切可见度
            container.visibility = if (i < showCount) View.VISIBLE else View.INVISIBLE
        }
        // Only the first four items get a thumbnail. Unused slots are hidden and cleared so a
        // previous item's image does not remain.
        cat.thumbs.forEachIndexed { i, iv ->
            if (i < items.size) {
                iv.visibility = View.VISIBLE
                loadThumbnail(items[i].uri, iv, isVideo)
            } else {
                iv.visibility = View.GONE
                iv.setImageDrawable(null)
            }
        }

        // 用 post 在 layout pass 之后统一均分
        cat.thumbRow.post {
            // This runs after layout, when the row's width is known. Example: at density 3 the
            // spacing is 12 px; a 1000 px row with no padding leaves 1000 − 36 = 964, so each
            // square is 241 px. The result is never below 1.
            val spacing = (4 * cat.thumbRow.resources.displayMetrics.density + 0.5f).toInt()
            val totalSpacing = spacing * 3          // 三个间距总宽
            val availWidth = cat.thumbRow.width - cat.thumbRow.paddingStart - cat.thumbRow.paddingEnd - totalSpacing
            val unitW = (availWidth / 4f).toInt().coerceAtLeast(1)
            val unitH = unitW
            listOf(cat.thumbRow, cat.thumbContainers[0], cat.thumbContainers[1],
                   cat.thumbContainers[2], cat.thumbContainers[3],
                   cat.thumbs[0], cat.thumbs[1], cat.thumbs[2], cat.thumbs[3])
                .forEach { it.requestLayout() }
            // 直接把实测尺寸写回所有相关 View，确保数值真正落地
            listOf(cat.thumbContainers[0], cat.thumbContainers[1],
                   cat.thumbContainers[2], cat.thumbContainers[3]).forEach {
                // Containers keep a width of 0 so their weights still split the row, and only
                // their height is fixed to the square size.
                val lp = it.layoutParams
                lp.height = unitH; lp.width = 0
                it.layoutParams = lp
            }
            listOf(cat.thumbs[0], cat.thumbs[1], cat.thumbs[2], cat.thumbs[3]).forEach {
                val lp = it.layoutParams
                lp.height = unitH; lp.width = unitW
                it.layoutParams = lp
            }
        }

        // 视频时长（仅在视频卡片显示）
        cat.durations.forEachIndexed { i, tv ->
            if (isVideo && i < items.size && items[i].duration > 0) {
                // Shown only on the video card, for the first three items, when the duration is
                // positive.
                tv.visibility = View.VISIBLE
                tv.text = formatDuration(items[i].duration)
            } else {
                tv.visibility = View.GONE
            }
        }

        // +N 角标
        if (items.size > 4) {
            // Counts the items beyond the four shown. For example, nine items give "+ 5".
            cat.thumbMore.visibility = View.VISIBLE
            cat.thumbMore.text = "+ ${items.size - 4}"
        } else {
            cat.thumbMore.visibility = View.GONE
        }

        cat.root.visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE

        // 点击卡片 → 跳转详情页，使用原始未筛选数据，并传入当前筛选 Tab
        cat.root.setOnClickListener {
            // The detail page gets the category's full unfiltered list together with the current
            // tab, not the filtered list shown on the card. The listener is replaced on every
            // refresh.
            openCategoryDetail(title, unfilteredItemsFor(categoryIndex))
        }
    }

    // ========== 动态分割线 ==========

    private lateinit var divider1: View
    private lateinit var divider2: View

    /**
     * Divider 1 sits between photos and screenshots and appears only when both are visible.
     * Divider 2 sits above videos and appears when videos and at least one card above are visible.
     */
    private fun updateDividers() {
        val v0 = catPhotos.root.visibility == View.VISIBLE
        val v1 = catScreenshots.root.visibility == View.VISIBLE
        val v2 = catVideos.root.visibility == View.VISIBLE
        divider1.visibility = if (v0 && v1) View.VISIBLE else View.GONE
        divider2.visibility = if ((v0 || v1) && v2) View.VISIBLE else View.GONE
        TransferLog.i(TAG, ">>> updateDividers: 照片=$v0, 截图=$v1, 视频=$v2, " +
                "分割线1=${divider1.visibility == View.VISIBLE}, 分割线2=${divider2.visibility == View.VISIBLE}")
    }

    // ========== 确认弹窗 ==========

    private lateinit var confirmOverlay: View

    /**
     * Tapping the dimmed area or cancel closes the dialog without touching pendingDeleteItems. OK
     * starts the delete.
     */
    private fun setupConfirmOverlay() {
        confirmOverlay = findViewById(R.id.cleanup_confirm_overlay)
        deletingOverlay = findViewById(R.id.cleanup_deleting_overlay)
        deletingText = findViewById(R.id.cleanup_deleting_text)

        // 点击外部区域关闭
        confirmOverlay.setOnClickListener {
            TransferLog.i(TAG, ">>> 点击确认弹窗外部区域，关闭")
            hideConfirmOverlay()
        }

        // 取消
        findViewById<View>(R.id.cleanup_confirm_cancel).setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[取消删除]")
            hideConfirmOverlay()
        }

        // 确认删除
        findViewById<View>(R.id.cleanup_confirm_ok).setOnClickListener {
            TransferLog.i(TAG, ">>> 点击[确认删除] pendingItems=${pendingDeleteItems.size}")
            if (isDeleting) return@setOnClickListener
            hideConfirmOverlay()
            // The pending list is taken and cleared, then showDeletingLoading sets isDeleting,
            // which makes a repeated tap return early. performDelete gets its own copy of the
            // list.
            val items = pendingDeleteItems
            pendingDeleteItems = emptyList()
            showDeletingLoading(items.size)
            performDelete(items)
        }
    }

    /**
     * The title and text are fixed whatever kind of media is selected.
     */
    private fun showConfirmOverlay() {
        val title = "确认删除这些照片？"
        val desc  = "别担心，删除后可通过电脑端腾讯相册管家历史备份恢复到手机。"
        findViewById<TextView>(R.id.cleanup_confirm_title).text = title
        findViewById<TextView>(R.id.cleanup_confirm_desc).text  = desc
        confirmOverlay.visibility = View.VISIBLE
    }

    private fun hideConfirmOverlay() {
        confirmOverlay.visibility = View.GONE
    }

    // ========== 工具方法 ==========

    internal fun formatSize(bytes: Long): String = ReleaseSizeFormat.format(bytes)

    private fun formatSizeSplit(bytes: Long): Pair<String, String> = ReleaseSizeFormat.split(bytes)

    /**
     * Truncates to whole seconds and does not cap minutes at 60. For example, 125,400 ms becomes
     * 125 s, shown as "02:05", and 3,725,000 ms becomes "62:05".
     */
    private fun formatDuration(durationMs: Long): String {
        val totalSec = (durationMs / 1000).toInt()
        val min = totalSec / 60
        val sec = totalSec % 60
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec)
    }

    /**
     * Rounds half up. At density 2.625, 4 dp gives 10.5 + 0.5 = 11 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    private fun parseColor(hex: String): Int = Color.parseColor(hex)

    companion object {
        private const val TAG = "CleanupSpaceActivity"
        const val EXTRA_DEVICE_ID = "extra_device_id"
        // One day in milliseconds: 24 × 60 × 60 × 1000.
        private const val DAY_MS = 86_400_000L
        // Kept in the companion, so it holds for the whole process and the crash handler is
        // wrapped only once even when several instances are created.
        private var crashHandlerInstalled = false
    }


    /**
     * 从 ThumbnailManager 加载缩略图，通过 thumbSemaphore 限制并发。
     * 加载失败或结果为空时显示占位图。
     */
    private suspend fun loadThumbnail(uri: Uri, isVideo: Boolean, iv: ImageView) {
        // This overload takes isVideo before the view and loads through ThumbnailManager. It sets
        // the image while still holding the permit, and shows a stock gallery icon when the result
        // is null or the load throws.
        thumbSemaphore.withPermit {
            val bmp: Bitmap? = try {
                ThumbnailManager.getInstance(this).loadLocalThumbnail(uri, isVideo)
            } catch (e: Exception) {
                TransferLog.w("CleanupSpaceActivity", "缩略图加载异常: uri=$uri, ${e.message}")
                null
            }
            TransferLog.d("CleanupSpaceActivity", "loadThumbnail result: uri=$uri, bmp=${if (bmp != null) "${bmp.width}x${bmp.height}" else "null"}")
            withContext(Dispatchers.Main) {
                if (bmp != null) {
                    iv.setImageBitmap(bmp)
                } else {
                    TransferLog.w("CleanupSpaceActivity", "缩略图为空，显示占位: uri=$uri")
                    iv.setImageResource(android.R.drawable.ic_menu_gallery)
                }
            }
        }
    }
}
