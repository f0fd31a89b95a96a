/*
 * Flattens a list of DateSection into one RecyclerView list of header rows and photo rows. The
 * selection set belongs to the caller and is only read here; after the caller changes it,
 * notifySelectionChanged rebinds every row with a payload, so only check marks and header labels
 * are redrawn, not thumbnails. Photo cells size themselves to a third of the parent's width and
 * load thumbnails on an IO coroutine per holder, dropping any result that arrives after the holder
 * has been bound to another URI.
 */
package com.tencent.ep.transferui.cleanup

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.browser.ThumbnailManager
import com.tencent.ep.transferui.media.MediaItem
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分组 RecyclerView 适配器：
 * - 顶部分组：日期文字 + 选择/取消选择按钮
 * - 每行3个缩略图，勾选/取消勾选图标
 */
class CleanupGroupedAdapter(
    private val selectedIds: Set<String>,
    private val onItemClick: (MediaItem) -> Unit,
    private val onSectionSelect: (DateSection) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The activity's span lookup tests for this value 0 to let headers fill a whole row.
         */
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
        private const val PAYLOAD_SELECTION = "payload_selection"
    }

    /**
     * One entry per adapter position, either a day header or a single photo.
     */
    private sealed class ListItem {
        data class Header(val section: DateSection) : ListItem()
        data class Photo(val item: MediaItem) : ListItem()
    }

    private var listItems: List<ListItem> = emptyList()
    private var sections: List<DateSection> = emptyList()

    override fun getItemCount(): Int = listItems.size

    override fun getItemViewType(position: Int): Int = when (listItems[position]) {
        is ListItem.Header -> TYPE_HEADER
        is ListItem.Photo -> TYPE_ITEM
    }

    /**
     * Headers and photos are interleaved per section; sections of 2 and 3 items give 7 rows: H, P,
     * P, H, P, P, P.
     */
    fun updateSections(newSections: List<DateSection>) {
        sections = newSections
        listItems = newSections.flatMap { section ->
            listOf(ListItem.Header(section)) + section.items.map { ListItem.Photo(it) }
        }
        notifyDataSetChanged()
    }

    fun notifySelectionChanged() {
        // Marks every row changed with a payload so onBindViewHolder takes the light
        // selection-only path.
        notifyItemRangeChanged(0, itemCount, PAYLOAD_SELECTION)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            val view = inflater.inflate(R.layout.transferui_item_cleanup_section_header, parent, false)
            HeaderVH(view)
        } else {
            val view = inflater.inflate(R.layout.transferui_item_cleanup_grid, parent, false)
            // 计算每个格子的宽度：(总宽度 - padding - 16) 除以3
            val totalWidth = parent.width.takeIf { it > 0 } ?: parent.context.resources.displayMetrics.widthPixels
            val padding = parent.paddingLeft + parent.paddingRight
            val availableWidth = totalWidth - padding
            // Leaves 16 px for gaps, so a 1080 px parent with no padding gives (1080 - 16) / 3 =
            // 354 px square cells.
            val cellWidth = (availableWidth - 16) / 3
            val params = ViewGroup.MarginLayoutParams(cellWidth, cellWidth).apply {
                bottomMargin = 4
            }
            view.layoutParams = params
            GridVH(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = listItems[position]) {
            is ListItem.Header -> (holder as HeaderVH).bind(item.section)
            is ListItem.Photo -> (holder as GridVH).bind(item.item)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // Only the selection payload is handled here; any other call falls back to the full bind
        // through super.
        if (payloads.contains(PAYLOAD_SELECTION)) {
            when (val item = listItems[position]) {
                is ListItem.Header -> (holder as HeaderVH).bindSelection(item.section)
                is ListItem.Photo -> (holder as GridVH).bindSelection(item.item)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    inner class HeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val dateTv = itemView.findViewById<TextView>(R.id.section_date)
        private val selectTv = itemView.findViewById<TextView>(R.id.section_select)

        fun bind(section: DateSection) {
            dateTv.text = section.dateLabel
            bindSelection(section)
        }

        fun bindSelection(section: DateSection) {
            // An empty section never counts as fully selected.
            val allSelected = section.items.all { it.id in selectedIds } && section.items.isNotEmpty()
            selectTv.text = if (allSelected) "取消选择" else "选择"
            // The listener is set again on every bind so that it captures the section now shown in
            // this holder.
            selectTv.setOnClickListener { onSectionSelect(section) }
        }
    }

    inner class GridVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumb = itemView.findViewById<ImageView>(R.id.grid_thumb)
        private val check = itemView.findViewById<ImageView>(R.id.grid_check)
        private val videoBadge = itemView.findViewById<TextView>(R.id.grid_video_badge)

        /**
         * The running thumbnail load and the URI it is for, compared when the result arrives to
         * discard stale images.
         */
        private var loadJob: Job? = null
        internal var currentUri: Uri? = null

        fun bind(item: MediaItem) {
            bindSelection(item)

            if (item.duration > 0) {
                videoBadge.visibility = View.VISIBLE
                videoBadge.text = formatDuration(item.duration)
            } else {
                videoBadge.visibility = View.GONE
            }

            // 异步加载缩略图（URI 变化才加载）
            if (currentUri != item.uri) {
                currentUri = item.uri
                loadThumbnail(item.uri, thumb, item.duration > 0)
            }

            itemView.setOnClickListener { onItemClick(item) }
        }

        fun bindSelection(item: MediaItem) {
            check.setImageResource(
                if (item.id in selectedIds) R.drawable.transferui_ic_checkbox_on
                else R.drawable.transferui_ic_checkbox_off
            )
        }

        private fun loadThumbnail(uri: Uri, iv: ImageView, isVideo: Boolean) {
            // Cancels the previous load for this holder before starting a new one.
            loadJob?.cancel()
            loadJob = CoroutineScope(Dispatchers.IO).launch {
                val bitmap = try {
                    ThumbnailManager.getInstance(iv.context)
                        .loadLocalThumbnail(uri, isVideo)
                } catch (e: Exception) {
                    TransferLog.w("CleanupGrid", "缩略图加载异常: uri=$uri, ${e.message}")
                    null
                }
                withContext(Dispatchers.Main) {
                    // Applies the result only if the holder still shows this URI; a failed or null
                    // load shows the system gallery icon instead.
                    if (currentUri == uri) {
                        if (bitmap != null) {
                            iv.setImageBitmap(bitmap)
                        } else {
                            iv.setImageResource(android.R.drawable.ic_menu_gallery)
                        }
                    }
                }
            }
        }

        /**
         * Minutes are not wrapped into hours: 125,000 ms gives 02:05 and 3,725,000 ms gives 62:05.
         */
        private fun formatDuration(ms: Long): String {
            val s = ms / 1000
            return "%02d:%02d".format(Locale.getDefault(), s / 60, s % 60)
        }
    }
}
