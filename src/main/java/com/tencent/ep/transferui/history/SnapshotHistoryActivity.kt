/*
 * Shows one device's local backup history as a scrolling list grouped by day. The device id
 * arrives in the launch intent and is read in onCreate. loadSnapshots fetches SnapshotItem records
 * on an IO coroutine, sorts them newest first and splits them into alternating DateHeader and Card
 * entries with groupByDate, then hands the flat list to HistoryAdapter on the main thread. Each
 * Card becomes one view holding one row per snapshot. A listener registered with
 * MediaBackupManager reloads the list when this device's history changes, and onDestroy removes
 * that listener and cancels any pending load.
 */
package com.tencent.ep.transferui.history

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.media.LocalDeviceHistoryLoader
import com.tencent.ep.transferui.media.MediaBackupManager
import com.tencent.ep.transferui.model.BackupType
import com.tencent.ep.transferui.model.SnapshotItem
import com.tencent.ep.transferui.util.setupImmersiveStatusBar

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 快照时光页
 * 展示所有备份历史记录，按日期分组展示，支持滚动、点击
 */
class SnapshotHistoryActivity : Activity() {

    /** 历史记录列表项类型 */
    sealed class HistoryListItem {
        /**
         * A day label such as 今天, 昨天 or a formatted date; it is always followed in the list by the
         * Card holding that day's snapshots.
         */
        data class DateHeader(val label: String) : HistoryListItem()
        /**
         * All snapshots of one day, newest first, in the order groupByDate received them after
         * sorting.
         */
        data class Card(val snapshots: List<SnapshotItem>) : HistoryListItem()
    }

    companion object {
        private const val TAG = "SnapshotHistoryActivity"
        /**
         * Intent extra keys shared by start, which writes them, and onCreate, which reads them
         * back.
         */
        private const val EXTRA_DEVICE_NAME = "device_name"
        private const val EXTRA_DEVICE_ID = "device_id"

        /**
         * 启动页面的便捷方法
         * @param context 上下文
         * @param deviceName 设备名称
         * @param deviceId 设备唯一标识，用于加载对应设备的备份历史
         */
        fun start(context: Context, deviceName: String, deviceId: String = "") {
            // deviceId defaults to an empty string, and an empty id makes loadSnapshots show the
            // empty state without loading anything.
            val intent = Intent(context, SnapshotHistoryActivity::class.java).apply {
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_DEVICE_ID, deviceId)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var rvHistory: RecyclerView
    private lateinit var layoutEmpty: LinearLayout

    private var deviceName: String = ""
    private var deviceId: String = ""
    private lateinit var historyAdapter: HistoryAdapter
    /**
     * Holds the most recent load so that a new load or onDestroy can cancel it. A cancelled load
     * stops at its next suspension point, such as withContext, and so does not touch the views
     * afterwards.
     */
    private var loadJob: Job? = null

    /** 历史变更监听器，deviceId 匹配时刷新列表 */
    private val historyChangedListener: (String) -> Unit = { changedDeviceId ->
        if (changedDeviceId == deviceId) {
            // The callback's thread is not fixed here, so the reload is moved to the UI thread,
            // where loadSnapshots reads and replaces loadJob. Keeping the lambda in a val means
            // the same instance is passed to both add and remove.
            runOnUiThread { loadSnapshots() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 启用沉浸式状态栏
        setupImmersiveStatusBar()

        setContentView(R.layout.transferui_activity_snapshot_history)

        // 获取 Intent 参数
        deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: ""
        // Both extras fall back to an empty string when they are absent.
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""

        // Views must be bound before loadSnapshots, because its main-thread steps use layoutEmpty,
        // rvHistory and historyAdapter.
        initViews()
        loadSnapshots()

        // 注册历史变更监听，当前设备历史变化时自动刷新
        MediaBackupManager.addHistoryChangedListener(historyChangedListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消历史变更监听
        MediaBackupManager.removeHistoryChangedListener(historyChangedListener)
        // Cancelling after removing the listener means no further reload is started and any load
        // still in flight does not reach the destroyed views.
        loadJob?.cancel()
    }

    private fun initViews() {
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            finish()
        }

        layoutEmpty = findViewById(R.id.layout_empty)
        rvHistory = findViewById(R.id.rv_history)

        // Every record row forwards its SnapshotItem to this callback, which only logs the id.
        historyAdapter = HistoryAdapter { historyItem ->
            // 点击快照项仅记录日志，不跳转
            TransferLog.d(TAG, "history item clicked: ${historyItem.snapshotId}（不再跳转）")
        }

        rvHistory.layoutManager = LinearLayoutManager(this)
        rvHistory.adapter = historyAdapter
    }

    /**
     * 加载该设备的所有本地备份历史，按日期分组展示
     * - deviceId 为空或无历史时显示空状态
     */
    private fun loadSnapshots() {
        // Cancelling first keeps one load at a time, so a burst of change notifications ends with
        // only the newest result shown.
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                // An empty id shows the empty state without calling the loader.
                if (deviceId.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        showEmpty()
                    }
                    return@launch
                }

                // 获取该设备的全部本地备份历史
                val allHistoryMedia = LocalDeviceHistoryLoader.load(this@SnapshotHistoryActivity, deviceId)
                TransferLog.d(TAG, "获取到 ${allHistoryMedia.size} 条本地备份历史")

                // 若有历史，按日期分组
                if (allHistoryMedia.isNotEmpty()) {
                    // Grouping a non-empty list gives at least one header and one card.
                    val groupedItems = groupByDate(allHistoryMedia)
                    withContext(Dispatchers.Main) {
                        if (groupedItems.isEmpty()) showEmpty() else showHistory(groupedItems)
                    }
                } else {
                    // 无历史时显示空状态
                    withContext(Dispatchers.Main) {
                        showEmpty()
                    }
                }
            } catch (e: Exception) {
                // Any failure in loading or grouping ends in the empty state plus a short toast
                // with the message, or a generic text when the exception has none.
                val errorMessage = e.message ?: "未知错误"
                TransferLog.e(TAG, "加载备份历史失败: $errorMessage", e)
                withContext(Dispatchers.Main) {
                    showEmpty()
                    Toast.makeText(
                        this@SnapshotHistoryActivity,
                        "加载失败: $errorMessage",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * 按日期分组历史记录
     * - 同一天内不按时间再分组，一天内的快照统一放在该天下
     * - 不同天之间作为不同分组，并在分组标题显示日期（今天、昨天、具体日期）
     */
    private fun groupByDate(snapshots: List<SnapshotItem>): List<HistoryListItem> {
        // Built in list order, so the adapter shows entries exactly as appended: a header, its
        // card, the next header, and so on.
        val items = mutableListOf<HistoryListItem>()
        val today = Calendar.getInstance()
        // Derived from the current instant minus one calendar day, so it crosses month and year
        // boundaries correctly, for example from January 1 back to December 31 of the previous
        // year.
        val yesterday = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -1)
        }
        // One Calendar is reused for every snapshot by resetting timeInMillis, instead of creating
        // one per item.
        val calendar = Calendar.getInstance()

        // Newest first. The sort is stable, so equal timestamps keep their input order.
        // Unparseable times become 0 and sink to the end, where they form a group dated at the
        // epoch.
        val sortedSnapshots = snapshots.sortedByDescending { parseTimestamp(it.time) }

        var currentDateKey = ""
        var groupSnapshots = mutableListOf<SnapshotItem>()

        sortedSnapshots.forEach { snapshot ->
            val timestamp = parseTimestamp(snapshot.time)
            calendar.timeInMillis = timestamp

            // Labels are tried in order: today, yesterday, a month-day label for the current year,
            // and otherwise a full year-month-day label. All are computed in the default time
            // zone.
            val dateKey: String = when {
                isSameDay(calendar, today) -> "今天"
                isSameDay(calendar, yesterday) -> "昨天"
                calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) ->
                    SimpleDateFormat("MM月dd日", Locale.getDefault()).format(Date(timestamp))
                else ->
                    SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(Date(timestamp))
            }

            // Because the list is sorted, each day's snapshots are contiguous and every label
            // starts exactly one group. For example, today 14:30, today 9:00 and yesterday 20:00
            // give [Header 今天, Card(14:30, 9:00), Header 昨天, Card(20:00)].
            if (dateKey != currentDateKey) {
                if (groupSnapshots.isNotEmpty()) {
                    // The copy means the card keeps its own list even though groupSnapshots is
                    // later replaced.
                    items.add(HistoryListItem.Card(groupSnapshots.toList()))
                }
                items.add(HistoryListItem.DateHeader(dateKey))
                currentDateKey = dateKey
                groupSnapshots = mutableListOf()
            }
            groupSnapshots.add(snapshot)
        }

        // The last group is never closed inside the loop, so it is flushed here.
        if (groupSnapshots.isNotEmpty()) {
            items.add(HistoryListItem.Card(groupSnapshots.toList()))
        }

        return items
    }

    /**
     * 判断两个日历是否是同一天
     */
    private fun isSameDay(first: Calendar, second: Calendar): Boolean {
        // Comparing year and day-of-year in each Calendar's own zone is enough, because all the
        // calendars here use the default zone.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
               first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * 解析时间戳
     * 支持多种格式：
     * 1. Unix时间戳（秒或毫秒）：1740354162933
     * 2. ISO 8601格式：2026-02-26T11:02:42.133Z
     * 3. 标准日期格式：2026-02-26 11:02:42
     */
    private fun parseTimestamp(timeString: String): Long {
        // Any parse failure, including a ParseException from a format mismatch, yields 0L, which
        // callers treat as the oldest possible time.
        return try {
            when {
                // 尝试解析为长整数（Unix时间戳）
                timeString.matches(Regex("^\\d+$")) -> {
                    val timestamp = timeString.toLong()
                    // 如果是秒级时间戳，转换为毫秒
                    if (timestamp < 10000000000L) {
                        timestamp * 1000
                    } else {
                        timestamp
                    }
                }
                // 尝试解析ISO 8601格式
                timeString.contains("T") && timeString.contains("Z") -> {
                    // Z is matched as a literal, and the zone is set to UTC explicitly. A Z string
                    // without the .SSS fraction does not fit this pattern and ends up as 0L.
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
                    format.parse(timeString)?.time ?: 0L
                }
                // 尝试解析ISO 8601格式（无毫秒）
                timeString.contains("T") -> {
                    // Without Z the value is read in the device's default time zone.
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                    format.parse(timeString)?.time ?: 0L
                }
                // 尝试解析标准日期时间格式
                timeString.contains("-") && timeString.length > 16 -> {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    format.parse(timeString)?.time ?: 0L
                }
                else -> 0L
            }
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * 显示空状态
     */
    private fun showEmpty() {
        layoutEmpty.visibility = View.VISIBLE
        rvHistory.visibility = View.GONE
    }

    /**
     * 显示历史记录列表
     */
    private fun showHistory(items: List<HistoryListItem>) {
        layoutEmpty.visibility = View.GONE
        rvHistory.visibility = View.VISIBLE
        // Switching visibility before submitting ensures the list is visible when it is refreshed,
        // whether or not it was shown before.
        historyAdapter.submitList(items)
    }

    /**
     * 历史记录适配器（支持日期分组）
     * 每个日期下的记录放在同一张卡片中
     */
    class HistoryAdapter(
        private val onSnapshotClick: (SnapshotItem) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            const val TYPE_DATE_HEADER = 0
            const val TYPE_CARD = 1
        }

        /**
         * The adapter's own copy of the list. submitList replaces its contents, so positions
         * always index into the latest list.
         */
        private val items = mutableListOf<HistoryListItem>()

        /**
         * The sealed class makes this when exhaustive, so every item maps to one of the two view
         * types.
         */
        override fun getItemViewType(position: Int): Int = when (items[position]) {
            is HistoryListItem.DateHeader -> TYPE_DATE_HEADER
            is HistoryListItem.Card -> TYPE_CARD
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Any type other than the header is inflated as a card.
            return when (viewType) {
                TYPE_DATE_HEADER -> DateHeaderViewHolder(
                    inflater.inflate(
                        R.layout.transferui_item_history_date_header,
                        parent,
                        false
                    )
                )
                else -> CardViewHolder(
                    inflater.inflate(
                        R.layout.transferui_item_history_card,
                        parent,
                        false
                    ),
                    onSnapshotClick
                )
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = items[position]) {
                is HistoryListItem.DateHeader -> (holder as DateHeaderViewHolder).bind(item)
                is HistoryListItem.Card -> (holder as CardViewHolder).bind(item)
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Replaces everything and redraws every row, with no diffing, which is why the lint
         * warning is suppressed.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun submitList(newItems: List<HistoryListItem>) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        /**
         * 日期分组 ViewHolder
         */
        class DateHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvDate: TextView = itemView.findViewById(R.id.tv_date)

            fun bind(item: HistoryListItem.DateHeader) {
                tvDate.text = item.label
            }
        }

        /**
         * 卡片 ViewHolder：每条记录单独一行，显示备份类型、统计和时间
         */
        class CardViewHolder(
            itemView: View,
            private val onSnapshotClick: (SnapshotItem) -> Unit
        ) : RecyclerView.ViewHolder(itemView) {

            private val layoutRecords: LinearLayout = itemView.findViewById(R.id.layout_records)

            private fun dpToPx(dp: Int): Int {
                // Truncates toward zero. For example, 12 dp at density 2.75 gives 33 px, and at
                // density 1.5 gives 18 px.
                return (dp * itemView.resources.displayMetrics.density).toInt()
            }

            /**
             * 将时间戳格式化为时刻（如 0:15, 14:30），不含日期
             */
            private fun formatTime(timeString: String): String {
                // Uses the same format rules as the activity's parseTimestamp, then renders only
                // hour and minute in the default zone. For example, a value that falls at 14:30
                // local time shows as 14:30, and one at 00:15 shows as 0:15.
                return try {
                    val timestamp = when {
                        timeString.matches(Regex("^\\d+$")) -> {
                            val ts = timeString.toLong()
                            if (ts < 10000000000L) ts * 1000 else ts
                        }
                        timeString.contains("T") && timeString.contains("Z") -> {
                            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
                            format.parse(timeString)?.time ?: 0L
                        }
                        timeString.contains("T") -> {
                            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                            format.parse(timeString)?.time ?: 0L
                        }
                        timeString.contains("-") && timeString.length > 16 -> {
                            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            format.parse(timeString)?.time ?: 0L
                        }
                        else -> 0L
                    }
                    // A zero result or an exception shows the raw string instead of a time.
                    if (timestamp > 0) {
                        SimpleDateFormat("H:mm", Locale.getDefault()).format(Date(timestamp))
                    } else {
                        timeString
                    }
                } catch (e: Exception) {
                    timeString
                }
            }

            /**
             * 获取备份类型显示标签
             */
            private fun getBackupTypeLabel(type: BackupType): String = when (type) {
                BackupType.FILE_BACKUP -> "手动备份完成"
                BackupType.AUTO_BACKUP -> "自动备份完成"
                BackupType.MIGRATION -> "迁移完成"
                BackupType.RESTORE -> "从电脑还原到本机"
                BackupType.SEND_TO_PHONE -> "发送到手机"
                BackupType.DELETE -> "已删除"
                BackupType.OTHER -> "备份完成"
            }

            fun bind(item: HistoryListItem.Card) {
                // Holders are recycled, so rows from the card previously bound to this holder are
                // cleared before new rows are added.
                layoutRecords.removeAllViews()
                val inflater = LayoutInflater.from(itemView.context)
                
                item.snapshots.forEachIndexed { index, snapshot ->
                    // 每条记录单独一行
                    val viewRecord = inflater.inflate(R.layout.transferui_item_history_record, layoutRecords, false)
                    
                    val tvBackupType = viewRecord.findViewById<TextView>(R.id.tv_backup_type)
                    val tvDetails = viewRecord.findViewById<TextView>(R.id.tv_details)
                    val tvTime = viewRecord.findViewById<TextView>(R.id.tv_time)
                    val layoutStatusTag = viewRecord.findViewById<android.view.View>(R.id.layout_status_tag)
                    val tvStatusTag = viewRecord.findViewById<TextView>(R.id.tv_status_tag_text)
                    
                    val typeLabel = getBackupTypeLabel(snapshot.backupType)
                    tvBackupType.text = typeLabel
                    // The status tag is hidden on every row, including rows reused from earlier
                    // binds.
                    layoutStatusTag.visibility = android.view.View.GONE
                    
                    // 显示时分（0:15、14:30 等），不折叠相同时间
                    val formattedTime = formatTime(snapshot.time)
                    tvTime.text = formattedTime
                    
                    // 文件统计：有照片或视频时显示照片和视频数量，否则显示处理结果
                    tvDetails.text = if (snapshot.photoCount > 0 || snapshot.videoCount > 0) {
                        val numberFormatter = NumberFormat.getInstance(Locale.getDefault())
                        val photoStr = numberFormatter.format(snapshot.photoCount.coerceAtLeast(0))
                        val videoStr = numberFormatter.format(snapshot.videoCount.coerceAtLeast(0))
                        "照片 $photoStr · 视频 $videoStr"
                    } else {
                        when (snapshot.backupType) {
                            BackupType.RESTORE -> "还原完成"
                            BackupType.SEND_TO_PHONE -> "接收完成"
                            BackupType.DELETE -> "删除完成"
                            else -> "无新增照片和视频"
                        }
                    }
                    
                    // 点击事件
                    viewRecord.setOnClickListener {
                        onSnapshotClick(snapshot)
                    }
                    
                    layoutRecords.addView(viewRecord)
                    
                    // 如果不是最后一条记录，添加一条带上下间距的淡灰色分隔线
                    if (index < item.snapshots.size - 1) {
                        val verticalMarginPx = dpToPx(12) // 垂直间距 12dp
                        // A 1-pixel-high, full-width line with 12 dp of margin above and below.
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1 // 高度 1 像素
                        ).apply {
                            topMargin = verticalMarginPx
                            bottomMargin = verticalMarginPx
                        }
                        val bottomSpacer = View(itemView.context).apply {
                            layoutParams = params
                            // 淡灰色分隔线
                            setBackgroundColor(0xFFF7F7F9.toInt()) 
                        }
                        layoutRecords.addView(bottomSpacer)
                    }
                }
            }
        }
    }

}
