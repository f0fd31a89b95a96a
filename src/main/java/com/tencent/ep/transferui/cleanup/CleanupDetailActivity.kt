/*
 * Shows a list of media as a three-column thumbnail grid grouped by day, and lets the user filter
 * it by age, select items one at a time, by day or all at once, and delete them through the
 * content resolver. The list arrives through CleanupDataHolder, is copied into allItems in
 * onCreate, and the holder is then emptied. Every refresh goes through applyFilter, which rebuilds
 * the visible list from allItems and currentTab, regroups it for CleanupGroupedAdapter and drops
 * selections that are no longer visible. Deletion takes two steps: executeDelete stores the chosen
 * items and opens the confirm overlay, and its OK button passes them to performDelete, which
 * deletes on an IO coroutine, records the removals in BackupRecordStore and refreshes the grid on
 * the main thread.
 */
package com.tencent.ep.transferui.cleanup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transfer.report.TransferEvents
import com.tencent.ep.transfer.report.TransferReport
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.media.BackupRecordStore
import com.tencent.ep.transferui.media.MediaItem
import com.tencent.ep.transferui.util.ReleaseSizeFormat
import com.tencent.ep.transferui.util.setupImmersiveStatusBar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * 可释放空间"查看详情"页 — 紧凑缩略图网格 + 日期分组 + 筛选/全选/删除
 */
class CleanupDetailActivity : Activity() {

    /**
     * Intent extra keys the caller uses to pass the title, the device id and the starting filter
     * tab.
     */
    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_DEVICE_ID = "extra_device_id"
        const val EXTRA_FILTER_TAB = "extra_filter_tab"

        private const val TAG = "CleanupDetailActivity"
        /**
         * One day in milliseconds (86,400,000), multiplied by 7, 90 or 365 to get the filter
         * cutoffs.
         */
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }

    // ── 视图引用 ──────────────────────────────────────────────
    private lateinit var confirmOverlay: View
    /**
     * The two overlays and the progress text are assigned in setupConfirmOverlay, so that method
     * must run before any delete or back press touches them.
     */
    private lateinit var deletingOverlay: View
    private lateinit var deletingText: TextView
    private lateinit var deleteBtn: LinearLayout
    private lateinit var deleteBtnText: TextView
    private lateinit var emptyView: View
    private lateinit var selectAllTv: TextView
    private lateinit var grid: RecyclerView
    private lateinit var adapter: CleanupGroupedAdapter

    // ── 数据 ──────────────────────────────────────────────────
    lateinit var deviceId: String
    /**
     * Master list that every filter is computed from; after a delete it is replaced by a copy
     * without the removed ids.
     */
    var allItems: List<MediaItem> = emptyList()
    /**
     * Snapshot taken between executeDelete and the confirm OK tap; it is emptied when it is handed
     * to performDelete.
     */
    private var pendingDeleteItems: List<MediaItem> = emptyList()
    /**
     * The adapter receives this same set by reference and reads it when drawing check marks, so
     * each change must be followed by adapter.notifySelectionChanged to show up.
     */
    val selectedIds: MutableSet<String> = mutableSetOf()
    /**
     * Index 0..3 into the tab id arrays and the cutoff table in filteredItems: all, over 7 days,
     * over 90 days, over 365 days.
     */
    var currentTab = 0
    /**
     * Set by showDeletingOverlay and cleared by hideDeletingOverlay; while true, new deletes, the
     * confirm button and back presses are ignored.
     */
    var isDeleting = false
    private lateinit var titleStr: String

    // ── 生命周期 ──────────────────────────────────────────────

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupImmersiveStatusBar()
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        setContentView(R.layout.transferui_activity_cleanup_detail)

        // A missing title falls back to a fixed label, and a missing device id becomes an empty
        // string.
        titleStr = intent.getStringExtra(EXTRA_TITLE) ?: "已备份的照片"
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        // Clamped so that a bad extra cannot index past the four tabs, for example 7 becomes 3 and
        // -1 becomes 0.
        currentTab = intent.getIntExtra(EXTRA_FILTER_TAB, 0).coerceIn(0, 3)
        // Reads the shared list and then empties the holder, so it does not keep the list after
        // this screen has it; opening the screen again without refilling the holder shows an empty
        // grid.
        val items = CleanupDataHolder.items
        CleanupDataHolder.items = emptyList()
        allItems = items

        findViewById<View>(R.id.detail_btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.detail_title).text = titleStr
        selectAllTv = findViewById(R.id.detail_btn_select_all)
        selectAllTv.setOnClickListener { toggleSelectAll() }
        grid = findViewById(R.id.detail_grid)
        emptyView = findViewById(R.id.detail_empty)
        deleteBtn = findViewById(R.id.detail_btn_delete)
        deleteBtnText = findViewById(R.id.detail_btn_delete_text)
        deleteBtn.setOnClickListener { executeDelete() }

        // Passes the selection set by reference, plus callbacks for single-item clicks and section
        // header clicks.
        adapter = CleanupGroupedAdapter(
            selectedIds,
            { item -> toggleSelect(item) },
            { section -> toggleSectionSelect(section) },
        )

        val spanCount = 3
        val layoutManager = GridLayoutManager(this, spanCount).apply {
            // View type 0 is the adapter's TYPE_HEADER, so a date header fills all 3 columns and
            // each photo takes 1.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // 日期标题占满整行
                override fun getSpanSize(position: Int): Int =
                    if (adapter.getItemViewType(position) == 0) {
                        spanCount
                    } else {
                        1
                    }
            }
        }
        grid.layoutManager = layoutManager
        grid.adapter = adapter

        // Wires the tabs and styles them for the starting tab before applyFilter fills the grid
        // for the first time.
        setupFilterTabs()
        updateTabStyles()
        setupConfirmOverlay()
        applyFilter()
    }

    // ── 筛选 ──────────────────────────────────────────────────

    fun applyFilter() {
        // Recomputes from allItems each time, so a tab change or a delete shows up without any
        // other bookkeeping.
        val filtered = filteredItems()
        val groups = groupByDate(filtered)
        adapter.updateSections(groups)

        emptyView.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE

        // 清理超出当前筛选范围的选中项
        val filteredIds = filtered.mapTo(mutableSetOf()) { it.id }
        // For example, moving from tab 0 to tab 3 drops selections for items newer than a year, so
        // the delete button and delete count only cover visible items.
        selectedIds.retainAll(filteredIds)
        updateDeleteButton()
        // Jumps back to the top because the row positions change completely after regrouping.
        grid.scrollToPosition(0)
    }

    private fun filteredItems(): List<MediaItem> {
        // Keeps items whose modTime is older than now minus the tab's span; for tab 2 that is now
        // minus 7,776,000,000 ms. Tab 0 uses Long.MAX_VALUE, so every item passes.
        val cutoff = when (currentTab) {
            1 -> System.currentTimeMillis() - 7 * DAY_MS
            2 -> System.currentTimeMillis() - 90 * DAY_MS
            3 -> System.currentTimeMillis() - 365 * DAY_MS
            else -> Long.MAX_VALUE
        }
        return allItems.filter { it.modTime < cutoff }
    }

    /**
     * Reads the array shape written by toUriJson. Missing fields fall back to the opt defaults
     * (empty string or 0), an empty string returns an empty list, and malformed JSON is logged and
     * also returns an empty list.
     */
    private fun parseItemsJson(json: String): List<MediaItem> {
        if (json.isEmpty()) return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { index ->
                val obj = array.getJSONObject(index)
                // The arguments are positional, so their order must match MediaItem's constructor
                // and the keys written by toUriJson.
                MediaItem(
                    obj.optString("id"),
                    obj.optString("name"),
                    Uri.parse(obj.optString("uri")),
                    obj.optLong("size"),
                    obj.optLong("modTime"),
                    obj.optInt("width"),
                    obj.optInt("height"),
                    obj.optString("relativePath"),
                    obj.optLong("contentId"),
                    obj.optLong("duration"),
                )
            }
        } catch (e: Exception) {
            TransferLog.e(TAG, "解析 items JSON 失败: ${e.message}", e)
            emptyList()
        }
    }

    // ── 删除流程 ──────────────────────────────────────────────

    private fun executeDelete() {
        // Ignores taps while an earlier delete is still running.
        if (isDeleting) return
        // Only selected items that are also visible under the current tab are queued.
        val selected = filteredItems().filter { selectedIds.contains(it.id) }
        if (selected.isEmpty()) {
            Toast.makeText(this, "请先选择要删除的内容", Toast.LENGTH_SHORT).show()
            return
        }
        // 上报：用户点删除（打开确认弹窗）
        TransferReport.report(
            "tf_free_space_delete_backedup_click",
            mapOf("dimension" to TransferEvents.dimOf("count" to selected.size)),
        )
        // The list is kept until the confirm overlay's OK button takes it, and cancelling leaves
        // it for the next executeDelete to overwrite.
        pendingDeleteItems = selected
        showConfirmOverlay()
    }

    private fun performDelete(items: List<MediaItem>) {
        // Deletes off the main thread; progress and results reach the UI only through
        // runOnUiThread and withContext(Main).
        CoroutineScope(Dispatchers.IO).launch {
            val deletedIds = mutableSetOf<String>()
            var freedSize = 0L
            var denied = 0

            items.forEachIndexed { index, item ->
                try {
                    // A row count above zero counts as a success and adds item.size to the freed
                    // total. Zero rows is logged but counted neither as deleted nor as denied.
                    val rows = contentResolver.delete(item.uri, null, null)
                    when {
                        rows > 0 -> {
                            deletedIds.add(item.id); freedSize += item.size
                        }
                        else -> TransferLog.w(TAG, "删除未生效(rows=0): ${item.name}")
                    }
                } catch (e: SecurityException) {
                    denied++
                    TransferLog.w(TAG, "删除被拒(缺文件访问权限): ${item.name} - ${e.message}")
                } catch (e: Exception) {
                    TransferLog.w(TAG, "删除失败: ${item.name} - ${e.message}")
                }

                val progress = index + 1
                // Throttles UI updates to every tenth item and the last one; with 25 items the
                // text updates at 10, 20 and 25.
                if (progress % 10 == 0 || progress == items.size) {
                    runOnUiThread {
                        // Skips the update if the overlay has already been hidden.
                        if (isDeleting) updateDeletingProgress(progress, items.size)
                    }
                }
            }

            TransferLog.i(
                TAG,
                "performDelete 完成: deleted=${deletedIds.size}/${items.size}, " +
                    "denied=$denied, freed=${formatSize(freedSize)}",
            )

            // The backup record store is only updated when at least one item was actually removed.
            if (deletedIds.isNotEmpty()) {
                BackupRecordStore.getInstance(this@CleanupDetailActivity)
                    .removeDeleted(deviceId, deletedIds)
            }

            withContext(Dispatchers.Main) {
                // Skips UI work if the screen has gone away while deleting.
                if (isFinishing || isDestroyed) return@withContext
                hideDeletingOverlay()
                showDeleteResult(items.size, deletedIds.size, denied, freedSize)
                // Removes only the ids that were really deleted, then clears the whole selection,
                // including failed items, before applyFilter rebuilds the grid and the button.
                allItems = allItems.filter { !deletedIds.contains(it.id) }
                selectedIds.clear()
                applyFilter()
            }
        }
    }

    /**
     * With nothing deleted it shows the permission hint if any delete was denied, otherwise a
     * generic failure. Otherwise it shows the freed size and, on a partial result, a second toast;
     * with total 5 and deleted 3 that toast reports 2 items.
     */
    fun showDeleteResult(total: Int, deleted: Int, denied: Int, freedSize: Long) {
        if (deleted == 0) {
            val msg = if (denied > 0) "删除失败：未获得文件访问权限，请在系统设置中开启后重试" else
                "删除失败，请稍后重试"
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        } else {
            showSuccessToast(formatSize(freedSize))
            if (deleted < total) {
                Toast.makeText(this, "${total - deleted} 项未能删除", Toast.LENGTH_LONG).show()
            }
        }
    }

    // ── 弹窗 ──────────────────────────────────────────────────

    private fun setupConfirmOverlay() {
        confirmOverlay = findViewById(R.id.detail_confirm_overlay)
        deletingOverlay = findViewById(R.id.detail_deleting_overlay)
        deletingText = findViewById(R.id.detail_deleting_text)

        // Tapping the dimmed backdrop dismisses the dialog like Cancel does.
        confirmOverlay.setOnClickListener { hideConfirmOverlay() }
        findViewById<View>(R.id.detail_confirm_cancel).setOnClickListener { hideConfirmOverlay() }
        findViewById<View>(R.id.detail_confirm_ok).setOnClickListener {
            // Guards against a second tap starting another delete.
            if (isDeleting) return@setOnClickListener
            hideConfirmOverlay()
            // Takes and clears the pending list first, and the deleting overlay sets isDeleting
            // before the coroutine starts.
            val toDelete = pendingDeleteItems
            pendingDeleteItems = emptyList()
            showDeletingOverlay(toDelete.size)
            performDelete(toDelete)
        }
    }

    private fun showConfirmOverlay() {
        findViewById<TextView>(R.id.detail_confirm_title).text = "确认删除这些照片？"
        findViewById<TextView>(R.id.detail_confirm_desc).text = "别担心，删除后可通过电脑端示例备份助手历史备份恢复到手机。"
        confirmOverlay.visibility = View.VISIBLE
    }

    private fun hideConfirmOverlay() {
        confirmOverlay.visibility = View.GONE
    }

    private fun showDeletingOverlay(total: Int) {
        isDeleting = true
        updateDeletingProgress(0, total)
        deletingOverlay.visibility = View.VISIBLE
    }

    /**
     * With more than one item it shows the current/total format string; a single-item delete shows
     * plain text.
     */
    fun updateDeletingProgress(current: Int, total: Int) {
        deletingText.text = if (total > 1) {
            getString(R.string.transferui_deleting_progress, current, total)
        } else {
            getString(R.string.transferui_deleting)
        }
    }

    fun hideDeletingOverlay() {
        isDeleting = false
        deletingOverlay.visibility = View.GONE
    }

    /**
     * Fades the in-layout banner in over 300 ms, waits 2500 ms, fades it out over 300 ms and then
     * hides it.
     */
    private fun showSuccessToast(sizeStr: String) {
        val toast = findViewById<View>(R.id.detail_success_toast)
        findViewById<TextView>(R.id.detail_success_size).text = "释放空间：$sizeStr"
        toast.visibility = View.VISIBLE
        toast.alpha = 0f
        toast.animate().alpha(1f).setDuration(300).start()
        toast.postDelayed({
            toast.animate().alpha(0f).setDuration(300)
                .withEndAction { toast.visibility = View.GONE }
                .start()
        }, 2500)
    }

    // ── 筛选 Tab ──────────────────────────────────────────────

    private fun setupFilterTabs() {
        // The array order is the tab index stored in currentTab and must match the cutoff order in
        // filteredItems and the array in updateTabStyles.
        val tabIds = intArrayOf(
            R.id.detail_tab_all,
            R.id.detail_tab_week,
            R.id.detail_tab_month3,
            R.id.detail_tab_year,
        )
        tabIds.forEachIndexed { index, id ->
            findViewById<TextView>(id).setOnClickListener {
                currentTab = index
                updateTabStyles()
                applyFilter()
            }
        }
    }

    /**
     * Highlights only the tab whose index equals currentTab and resets the other three.
     */
    fun updateTabStyles() {
        val tabIds = intArrayOf(
            R.id.detail_tab_all,
            R.id.detail_tab_week,
            R.id.detail_tab_month3,
            R.id.detail_tab_year,
        )
        tabIds.forEachIndexed { index, id ->
            val tab = findViewById<TextView>(id)
            if (index == currentTab) {
                tab.setBackgroundResource(R.drawable.transferui_bg_filter_tab_selected)
                tab.setTextColor(android.graphics.Color.parseColor("#4B6AFF"))
            } else {
                tab.setBackgroundResource(R.drawable.transferui_bg_filter_tab_unselected)
                tab.setTextColor(android.graphics.Color.parseColor("#333333"))
            }
        }
    }

    // ── 选择逻辑 ──────────────────────────────────────────────

    private fun toggleSelect(item: MediaItem) {
        if (selectedIds.contains(item.id)) {
            selectedIds.remove(item.id)
        } else {
            selectedIds.add(item.id)
        }
        adapter.notifySelectionChanged()
        updateDeleteButton()

        // 更新全选文字状态
        val filtered = filteredItems()
        val allSelected = filtered.isNotEmpty() &&
            filtered.all { selectedIds.contains(it.id) }
        selectAllTv.text = if (allSelected) "取消全选" else "全选"
    }

    /**
     * A fully selected day is deselected; any other day, including a partly selected one, becomes
     * fully selected.
     */
    private fun toggleSectionSelect(section: DateSection) {
        val ids = section.items.map { it.id }
        val allSelected = ids.all { selectedIds.contains(it) }
        if (allSelected) {
            ids.forEach { selectedIds.remove(it) }
        } else {
            selectedIds.addAll(ids)
        }
        adapter.notifySelectionChanged()
        updateDeleteButton()

        val filtered = filteredItems()
        val allItemsSelected = filtered.isNotEmpty() &&
            filtered.all { selectedIds.contains(it.id) }
        selectAllTv.text = if (allItemsSelected) "取消全选" else "全选"
    }

    /**
     * Acts only on the items visible under the current tab and sets the label directly instead of
     * recomputing it.
     */
    private fun toggleSelectAll() {
        val filtered = filteredItems()
        val allSelected = filtered.isNotEmpty() &&
            filtered.all { selectedIds.contains(it.id) }

        if (allSelected) {
            filtered.forEach { selectedIds.remove(it.id) }
            selectAllTv.text = "全选"
        } else {
            filtered.forEach { selectedIds.add(it.id) }
            selectAllTv.text = "取消全选"
        }
        adapter.notifySelectionChanged()
        updateDeleteButton()
    }

    /**
     * The button shows the summed size of the visible selected items, for example two 1 MB items
     * give the formatted size of 2,097,152 bytes, and turns to its active background; with no
     * selection it goes back to the plain label.
     */
    private fun updateDeleteButton() {
        val selected = filteredItems().filter { selectedIds.contains(it.id) }
        val totalSize = selected.sumOf { it.size }

        if (selected.isNotEmpty()) {
            deleteBtnText.text = "删除（${formatSize(totalSize)}）"
            deleteBtn.setBackgroundResource(R.drawable.transferui_bg_cleanup_btn_active)
        } else {
            deleteBtnText.text = "删除"
            deleteBtn.setBackgroundResource(R.drawable.transferui_bg_cleanup_btn)
        }
    }

    // ── 日期分组 ──────────────────────────────────────────────

    private fun groupByDate(items: List<MediaItem>): List<DateSection> {
        // LinkedHashMap keeps insertion order, and the input is sorted newest first, so sections
        // run newest day first and items within a day newest first.
        val groups = LinkedHashMap<String, MutableList<MediaItem>>()
        items.sortedByDescending { it.modTime }.forEach { item ->
            val key = getDateKey(item.modTime)
            groups.getOrPut(key) { mutableListOf() }.add(item)
        }
        return groups.map { (dateKey, items) ->
            DateSection(
                formatDateLabel(dateKey),
                dateKey,
                items,
            )
        }
    }

    /**
     * A yyyyMMdd string in the default time zone, so items group by local calendar day.
     */
    private fun getDateKey(timestamp: Long): String =
        SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(timestamp))

    /**
     * Parses the key back into a date and compares it with today's and yesterday's keys; if
     * parsing returns null, the raw key is used as the label.
     */
    private fun formatDateLabel(dateKey: String): String {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val date = sdf.parse(dateKey) ?: return dateKey
        val today = Calendar.getInstance()
        val todayKey = getDateKey(today.timeInMillis)
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val yesterdayKey = getDateKey(yesterday.timeInMillis)

        val weekDays = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        val cal = Calendar.getInstance().apply { time = date }
        // DAY_OF_WEEK counts from Sunday = 1, so subtracting 1 indexes the array, which starts at
        // Sunday.
        val weekDay = weekDays[cal.get(Calendar.DAY_OF_WEEK) - 1]

        return when (dateKey) {
            todayKey -> "今天  $weekDay"
            yesterdayKey -> "昨天  $weekDay"
            else -> {
                val dateFormat = SimpleDateFormat("yyyy年M月d日", Locale.getDefault())
                "${dateFormat.format(date)}  $weekDay"
            }
        }
    }

    /**
     * Every size label on this screen goes through this one helper.
     */
    fun formatSize(bytes: Long): String = ReleaseSizeFormat.format(bytes, "")

    // ── 返回键处理 ────────────────────────────────────────────

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Back does nothing while deleting, closes the confirm dialog if it is open, and otherwise
        // leaves the screen.
        if (isDeleting) return
        if (confirmOverlay.visibility == View.VISIBLE) {
            hideConfirmOverlay()
        } else {
            super.onBackPressed()
        }
    }
}

/**
 * Writes the same keys that parseItemsJson reads back, with the URI stored as its string form.
 */
fun MediaItem.toUriJson(): JSONObject {
    return JSONObject()
        .put("id", id)
        .put("name", name)
        .put("uri", uri.toString())
        .put("size", size)
        .put("modTime", modTime)
        .put("width", width)
        .put("height", height)
        .put("relativePath", relativePath)
        .put("contentId", contentId)
        .put("duration", duration)
}
