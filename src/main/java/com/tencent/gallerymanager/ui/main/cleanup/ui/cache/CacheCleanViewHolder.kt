/*
 * Holds the cache-clean entry card in a RecyclerView. PhotoCleanupManager reports per-type sizes
 * through its observer; positive sizes are kept in sizeMap for up to four types, ordered by a
 * fixed priority, and pushed into four DeepCleanItemViews. Data changes re-lay out the container
 * for the number of types stored. Each item view reports its state through one shared callback:
 * WAITING makes the tracker ignore that type and logs it once per process, LOADING shows a toast,
 * and CLEANED forwards to the click listener with a null view.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui.cache

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ViewIds
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.util.FileSizeUtil
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupObserver
import com.tencent.gallerymanager.ui.main.cleanup.core.PhotoCleanupManager
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.CacheViewState
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.CleanTitleView
import com.tencent.gallerymanager.ui.main.cleanup.ui.albumcacheclean.view.DeepCleanItemView

/**
 * 缓存清理进入页Holder
 */
class CacheCleanViewHolder private constructor(view: View, private val clickListener: ((v: View?, p: Int) -> Unit)?)
    : RecyclerView.ViewHolder(view) {
    private val context = view.context
    /**
     * Maps type to bytes. New types are only added while there are fewer than four entries, and
     * removals subtract from the stored total.
     */
    private val sizeMap = HashMap<Int, Long>()
    /**
     * Shared by all four item views. adapterPosition is read at the moment the callback runs, not
     * when it was created.
     */
    private val statusCallback: (Int, CacheViewState) -> Unit = { type, state ->
        when (state) {
            CacheViewState.WAITING -> {
                reportItemType(type)
            }
            CacheViewState.LOADING -> {
                Toast.makeText(context, R.string.cache_deep_clean_scanning_toast, Toast.LENGTH_SHORT).show()
            }
            CacheViewState.CLEANED -> {
                clickListener?.invoke(null, adapterPosition)
            }
            else -> {}
        }
    }
    private val itemViews: List<DeepCleanItemView>
    /**
     * Built after itemViews is declared, and refresh() runs only in init once itemViews is
     * assigned, because these callbacks use it.
     */
    private val tracker = PhotoCleanupManager(object : CleanupObserver {
        override fun onSelectionChanged(total: Int, isFull: Boolean) {
            bindSizeText(total)
        }

        override fun onDataChanged() {
            layoutItems()
        }

        override fun onCountUpdated(type: Int, count: Long) {

        }

        // Only positive sizes are stored, and only while the map is below four entries. With four
        // types stored, even a new size for an existing type is dropped.
        override fun onSizeUpdated(type: Int, size: Long) {
            val message = "$type | $size"
            if (sizeMap.size < 4 && size > 0) {
                // 最多4个view
                sizeMap[type] = size
                sortItems()
            }
        }

        override fun onItemRemoved(type: Int, size: Long) {
            // Subtracts the removed size, e.g. 100 - 30 leaves 70. A type with no entry gets a 0
            // entry, which still counts toward the four-entry limit.
            sizeMap[type] = sizeMap[type]?.minus(size) ?: 0
        }

    })

    companion object {

        // Shared across all holders, so each type name is reported at most once per process.
        val reportedTypes: ArrayList<String> = ArrayList()

        fun create(parent: ViewGroup, callback: ((View?, Int) -> Unit)?): CacheCleanViewHolder {
            return CacheCleanViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_cache_clean_next,
                    parent, false), callback)
        }
    }

    init {
        // Forwards the header click with its view and position, then logs an event.
        view.findViewById<LinearLayout>(ViewIds.ll_deep_title_wide_click).setOnClickListener { v ->
            clickListener?.invoke(v, adapterPosition)
            ReportFacade.addItem(83237)
        }
        itemViews = listOf(DeepCleanItemView(context, statusCallback), DeepCleanItemView(context, statusCallback),
                DeepCleanItemView(context, statusCallback), DeepCleanItemView(context, statusCallback))
        tracker.refresh()
        // Posted so view.width has been measured; each item then gets a quarter of it. An item is
        // detached from any old parent first, because addView rejects a view that already has one.
        view.post {
            itemViews.forEach { itemView ->
                (itemView.parent as? ViewGroup)?.removeView(itemView)
                view.findViewById<LinearLayout>(ViewIds.ll_deep_container)
                        .addView(itemView, ViewGroup.LayoutParams(view.width.div(4), ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    /**
     * Looks up the size for the matching item view, turns a negative value into 0 (also writing 0
     * back to the map), and shows it formatted. A missing entry shows 0.
     */
    private fun bindSizeText(type: Int) {
        itemViews.firstOrNull { view ->
            view.type == type
        }?.updateSize((sizeMap[type]?.let { sizeCase ->
            if (sizeCase < 0) {
                sizeMap[type] = 0
                0L
            } else {
                sizeCase
            }
        } ?: 0L).let { sizeCase ->
            FileSizeUtil.formatSize(sizeCase)
        })
    }

    /**
     * With no sizes the row is hidden. With 1–3 sizes it is rebuilt from the first N item views,
     * each width/N, e.g. 900 px and 3 types gives 300 px each. With four, the views added in init
     * stay as they are.
     */
    private fun layoutItems() {
        if (sizeMap.size == 0) {
            itemView.findViewById<LinearLayout>(ViewIds.ll_deep_container).apply {
                this.visibility = View.GONE
            }
        } else if (sizeMap.size < 4) {
            itemView.findViewById<LinearLayout>(ViewIds.ll_deep_container).apply {
                this.removeAllViews()
                this.visibility = View.VISIBLE
            }
            for (i in 0 until sizeMap.size) {
                itemView.findViewById<LinearLayout>(ViewIds.ll_deep_container)
                        .addView(itemViews[i], ViewGroup.LayoutParams(itemView.width / sizeMap.size, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.ll_deep_container).visibility = View.VISIBLE
        }

    }

    private fun reportItemType(type: Int) {
        tracker.ignoreType(type)
        val typeName = getTypeName(type)
        if (!reportedTypes.contains(typeName)) {
            ReportFacade.addParamValues(83236, typeName)
            reportedTypes.add(typeName)
        }
    }

    /**
     * Types are ordered by ascending sortKey and assigned to item views in that order. For
     * example, types 0 and 6 have keys 5 and 1, so type 6 fills the first view. Every type outside
     * 0–7 shares key 10, so the sorted map keeps only one of them.
     */
    private fun sortItems() {
        var order = 0
        sizeMap.toSortedMap(Comparator<Int> { o1, o2 ->
            sortKey(o1).compareTo(sortKey(o2))
        }).forEach { (k, v) ->
            itemViews[order].setCleanResult(k, FileSizeUtil.formatSize(v))
            order++
        }
    }

    /**
     * Gives the name logged for each type; any other type becomes the string "null".
     */
    private fun getTypeName(type: Int): String {
        return when (type) {
            0 -> "cloud"
            1 -> "compress"
            2 -> "sreenshot"
            3 -> "text"
            4 -> "similar"
            5 -> "video"
            6 -> "wechat"
            7 -> "blur"
            else -> "null"
        }
    }

    private fun sortKey(type: Int): Int {
        return when (type) {
            0 -> 5
            1 -> 8
            2 -> 2
            3 -> 4
            4 -> 3
            5 -> 7
            6 -> 1
            7 -> 6
            else -> 10
        }
    }

    fun bindTitleView(item: CacheCleanItem) {

    }


}
