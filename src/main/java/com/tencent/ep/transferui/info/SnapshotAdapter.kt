/*
 * Displays a list of snapshot items in a RecyclerView, one row per item. The whole list is
 * replaced on each update. Each row shows the backup type name and a readable time parsed from the
 * snapshot's time string. It also shows a detail line built from the photo and video counts, or a
 * completion text chosen by backup type when both counts are zero or below. Tapping a row hands
 * its snapshot to an optional callback.
 */
package com.tencent.ep.transferui.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.model.BackupType
import com.tencent.ep.transferui.model.SnapshotItem

import java.text.NumberFormat
import java.util.Locale

/**
 * 快照列表适配器
 */
class SnapshotAdapter(
    private val onRestoreClick: ((SnapshotItem) -> Unit)? = null
) : RecyclerView.Adapter<SnapshotAdapter.SnapshotViewHolder>() {
    
    /**
     * This is the backing list for the adapter. The snapshots getter returns this same instance,
     * so callers see any later replacement of its contents.
     */
    private val snapshotList = mutableListOf<SnapshotItem>()
    
    fun updateSnapshots(newSnapshots: List<SnapshotItem>) {
        snapshotList.clear()
        snapshotList.addAll(newSnapshots)
        // No diff is computed, so every visible row is rebound after each update.
        notifyDataSetChanged()
    }

    /**
     * 当前列表中的快照项。
     */
    val snapshots: List<SnapshotItem>
        get() = snapshotList
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SnapshotViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.transferui_item_snapshot, parent, false)
        // Every holder receives the same callback; when it is null, taps do nothing.
        return SnapshotViewHolder(view, onRestoreClick)
    }
    
    override fun onBindViewHolder(holder: SnapshotViewHolder, position: Int) {
        val isLast = position == snapshotList.size - 1
        holder.bind(snapshotList[position], isLast)
    }
    
    override fun getItemCount(): Int = snapshotList.size
    
    class SnapshotViewHolder(
        itemView: View,
        private val onRestoreClick: ((SnapshotItem) -> Unit)?
    ) : RecyclerView.ViewHolder(itemView) {
        
        private val backupTypeTextView: TextView = itemView.findViewById(R.id.tv_backup_type)
        private val snapshotTimeTextView: TextView = itemView.findViewById(R.id.tv_snapshot_time)
        private val snapshotDetailsTextView: TextView = itemView.findViewById(R.id.tv_snapshot_details)
        private val layoutStatusTag: View = itemView.findViewById(R.id.layout_status_tag)
        private val tvStatusTagText: TextView = itemView.findViewById(R.id.tv_status_tag_text)
        
        /**
         * 把"多少张照片 + 多少个视频"格式化为一行说明。
         */
        private fun formatDetails(photoCount: Int, videoCount: Int): String? {
            // Returns null only when neither count is positive, which lets bind use its fallback
            // text. Negative counts become 0. For example, (3, -1) gives "照片 3 · 视频 0", with digit
            // grouping taken from the default locale.
            if (photoCount <= 0 && videoCount <= 0) return null
            val nf = NumberFormat.getInstance(Locale.getDefault())
            return "照片 ${nf.format(photoCount.coerceAtLeast(0))} · 视频 ${nf.format(videoCount.coerceAtLeast(0))}"
        }
        
        /**
         * 格式化快照时间
         * 支持多种时间格式，包括时间戳（秒或毫秒）、ISO 8601 格式等
         */
        private fun formatSnapshotTime(timeString: String): String {
            // Any exception, such as a digit string too long for toLong or a ParseException, makes
            // the method return the raw input unchanged.
            return try {
                // 判断是否为纯数字（时间戳）
                if (timeString.matches(Regex("^\\d+$"))) {
                    // 解析为时间戳
                    val timestamp = timeString.toLong()
                    // Values below 10,000,000,000 are read as seconds and scaled to milliseconds.
                    // For example, "1700000000" becomes 1,700,000,000,000, while a 13-digit value
                    // is used as milliseconds as it is.
                    val finalTimestamp = if (timestamp < 10000000000L) {
                        timestamp * 1000  // 转换为毫秒
                    } else {
                        timestamp
                    }
                    
                    val date = java.util.Date(finalTimestamp)
                    val calendar = java.util.Calendar.getInstance()
                    val dateCalendar = java.util.Calendar.getInstance().apply { time = date }
                    
                    // 判断是否是今天、昨天或其他日期
                    val isToday = calendar.get(java.util.Calendar.YEAR) == dateCalendar.get(java.util.Calendar.YEAR) &&
                            calendar.get(java.util.Calendar.DAY_OF_YEAR) == dateCalendar.get(java.util.Calendar.DAY_OF_YEAR)
                    
                    // Both checks use the device's default zone and compare year and day-of-year.
                    // "Yesterday" means the same year and exactly one day earlier.
                    val isYesterday = calendar.get(java.util.Calendar.YEAR) == dateCalendar.get(java.util.Calendar.YEAR) &&
                            calendar.get(java.util.Calendar.DAY_OF_YEAR) - dateCalendar.get(java.util.Calendar.DAY_OF_YEAR) == 1
                    
                    // Today and yesterday show the hour and minute. Any other day shows only the
                    // month and day.
                    when {
                        isToday -> {
                            java.text.SimpleDateFormat("今天 HH:mm", java.util.Locale.getDefault()).format(date)
                        }
                        isYesterday -> {
                            java.text.SimpleDateFormat("昨天 HH:mm", java.util.Locale.getDefault()).format(date)
                        }
                        else -> {
                            java.text.SimpleDateFormat("MM月dd日", java.util.Locale.getDefault()).format(date)
                        }
                    }
                } else {
                    // 尝试解析为ISO 8601格式或通用日期格式
                    val inputFormat = when {
                        // This branch comes first because the plain "T" branch would also match.
                        // It requires milliseconds and parses in UTC, so a "Z" string without
                        // milliseconds fails and falls back to the raw string.
                        timeString.contains("T") && timeString.contains("Z") -> {
                            // ISO 8601格式（带毫秒和 Z）
                            java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.getDefault()).apply {
                                timeZone = java.util.TimeZone.getTimeZone("UTC")
                            }
                        }
                        // No time zone is set here, so these values parse in the device's default
                        // zone.
                        timeString.contains("T") -> {
                            // ISO 8601格式
                            java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault())
                        }
                        // A dashed string of 16 characters or fewer is not matched here. It falls
                        // through to the slash check and, failing that, to the raw string.
                        timeString.contains("-") && timeString.length > 16 -> {
                            // 通用日期格式
                            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                        }
                        timeString.contains("/") -> {
                            // 斜杠分隔的日期格式
                            java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.getDefault())
                        }
                        else -> null
                    }
                    
                    if (inputFormat != null) {
                        val date = inputFormat.parse(timeString)
                        if (date != null) {
                            // 使用用户友好的格式
                            val outputFormat = java.text.SimpleDateFormat("MM月dd日 HH:mm", java.util.Locale.getDefault())
                            outputFormat.format(date)
                        } else {
                            timeString
                        }
                    } else {
                        // 如果无法识别格式，返回原始字符串
                        timeString
                    }
                }
            } catch (e: Exception) {
                // 如果解析失败，返回原始字符串
                timeString
            }
        }
        
        fun bind(snapshot: SnapshotItem, isLast: Boolean) {
            // The status tag is hidden on every bind because holders are recycled and may carry an
            // earlier row's state.
            backupTypeTextView.text = snapshot.backupType.displayName
            // 状态标签默认隐藏
            layoutStatusTag.visibility = View.GONE
            
            val formattedTime = formatSnapshotTime(snapshot.time)
            snapshotTimeTextView.text = formattedTime

            // 照片/视频数量；均为 0 时按备份类型显示完成文案
            val sizeText = formatDetails(snapshot.photoCount, snapshot.videoCount)
                ?: when (snapshot.backupType) {
                    BackupType.RESTORE -> "还原完成"
                    BackupType.SEND_TO_PHONE -> "接收完成"
                    BackupType.DELETE -> "删除完成"
                    else -> "无新增照片和视频"
                }
            snapshotDetailsTextView.text = sizeText

            // 点击时回调 onRestoreClick
            itemView.setOnClickListener {
                onRestoreClick?.invoke(snapshot)
            }
        }
    }
}
