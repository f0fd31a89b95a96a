/*
 * Binds a PhotoGroup into one feed card. The card has a title, a close button and a horizontal
 * strip of up to four square thumbnails loaded with Glide. onCreateViewHolder inflates the card,
 * and onBindViewHolder sets its margins, title and two click callbacks. populateImages then
 * rebuilds the thumbnail strip, with bindImageItem sizing, padding and overlaying each thumbnail.
 * The thumbnail size is computed once per adapter from the screen width. Callers react to clicks
 * by replacing the two lambda properties, which default to no-ops.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.business.babyalbum.bean.PhotoGroup
import com.tencent.gallerymanager.model.AbsImageInfo
import common.feed.list.ItemBinder
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.ScreenUtils

/**
 * des:展示回溯引导用的adapter
 *
 */
class TimelineGuideAdapter : ItemBinder<TimelineGuideAdapter.TimelineGuideViewHolder, PhotoGroup> {
    /**
     * A 10dp margin is applied to both sides of every card.
     */
    private val itemMargin = GalleryActionUtils.dpToPxNoActivity(10f)
    /**
     * Four thumbnails share the screen width minus 70dp (3×10 + 2×20). For example, if 70dp
     * converts to 210px on a 1080px screen, each thumbnail is (1080−210)/4 = 217.5, which is later
     * truncated to 217.
     */
    private val itemSize = (ScreenUtils.getScreenWidth() - GalleryActionUtils.dpToPxNoActivity(3 * 10f + 20f * 2)) / 4
    /**
     * Called by the close button with the card's layout position and the group's type.
     */
    var itemClickListener: (holderPosition: Int, groupPosition: Int) -> Unit = { _, _ -> }
    /**
     * Called by a tap on the whole card with the group's images, name, layout position and type.
     */
    var groupClickListener: (ArrayList<AbsImageInfo>, String,holderPosition: Int, groupPosition: Int) -> Unit = { _, _, _, _ -> }

    class TimelineGuideViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.timeline_guide_title)

        init {
            val saveButton: TextView = view.findViewById(R.id.timeline_guide_save)
        }

        val closeButton: View = view.findViewById(R.id.timeline_guide_close)
        val guideListView: LinearLayout = view.findViewById(R.id.timeline_guide_list)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineGuideViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.baby_album_timeline_guide, parent, false)
        val holder = TimelineGuideViewHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: TimelineGuideViewHolder, data: PhotoGroup) {
        val margin = itemMargin.toInt()
        var lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
        lp.leftMargin = margin
        lp.rightMargin = margin
        // The params are reassigned so the margin changes take effect on layout.
        holder.itemView.layoutParams = lp
        holder.title.text = data.name
        holder.closeButton.setOnClickListener {
            // layoutPosition is read at click time rather than bind time, so it reflects where the
            // card currently sits.
            itemClickListener?.invoke(holder.layoutPosition, data.type)
        }
        holder.itemView.setOnClickListener {
            groupClickListener?.invoke(data.images, data.name, holder.layoutPosition, data.type)
        }
        populateImages(holder.guideListView, data.images)
    }

    fun populateImages(root: LinearLayout, guideList: List<AbsImageInfo>) {
        // Holders are recycled, so old thumbnails must be removed or they would pile up next to
        // the new group's thumbnails.
        root.removeAllViews()
        val size = guideList.size
        // With more than four images, only the first four are shown, and the fourth receives the
        // total count for its overlay; 7 images give "共7张" on the fourth. With four or fewer
        // images, all are shown without an overlay.
        if (size > 4) {
            for (i in 0 until 4) {
                val itemView = LayoutInflater.from(root.context).inflate(R.layout.baby_album_feed_image_item, null)
                bindImageItem(itemView, i, guideList[i], if (i == 3) size else 0)
                root.addView(itemView)
            }
        } else {
            for (i in 0 until size) {
                val itemView = LayoutInflater.from(root.context).inflate(R.layout.baby_album_feed_image_item, null)
                bindImageItem(itemView, i, guideList[i], 0)
                root.addView(itemView)
            }
        }
    }

    private fun bindImageItem(view: View, position: Int, imageInfo: AbsImageInfo, remainCount: Int) {
        val imageView = view.findViewById<ImageView>(R.id.feed_item_image_image)
        // Each thumbnail gets an id offset by its strip index, from 100000 to 100003.
        imageView.id = position +100000
        val maskImage = view.findViewById<ImageView>(R.id.feed_item_image_mask)
        val maskText = view.findViewById<TextView>(R.id.feed_item_image_desc)
        // Only a positive count shows the overlay; 0 hides both the mask and the text with GONE.
        if (remainCount > 0) {
            maskImage.visibility = View.VISIBLE
            maskText.visibility = View.VISIBLE
            maskText.text = "共${remainCount}张"
        } else {
            maskImage.visibility = View.GONE
            maskText.visibility = View.GONE
        }

        // 设置图片的尺寸
        val size = itemSize.toInt()
        val spacing = GalleryActionUtils.dpToPxNoActivity(1f).toInt()

        val imageParams = imageView.layoutParams
        imageParams.width = size
        imageParams.height = size
        imageView.layoutParams = imageParams
        val maskParams = maskImage.layoutParams
        maskParams.width = size
        maskParams.height = size
        maskImage.layoutParams = maskParams
        // The first thumbnail gets right padding only, index 3 gets left padding only and the
        // middle ones get both. This leaves a 2dp gap between neighbours while the outer edges
        // stay flush. When there are fewer than four images, the last one shown is not index 3, so
        // it keeps padding on both sides.
        if (position == 0){
            imageView.setPadding(0,0,spacing,0)
            maskImage.setPadding(0,0,spacing,0)
            maskText.setPadding(0,0,spacing,0)
        } else if (position == 3){
            imageView.setPadding(spacing,0,0,0)
            maskImage.setPadding(spacing,0,0,0)
            maskText.setPadding(spacing,0,0,0)
        } else {
            imageView.setPadding(spacing,0,spacing,0)
            maskImage.setPadding(spacing,0,spacing,0)
            maskText.setPadding(spacing,0,spacing,0)
        }
        loadImage(imageView, imageInfo.path)
    }

    private fun loadImage(view: ImageView, path: String) {
        // Glide ties the request to the view's host lifecycle, and loading into a recycled view
        // replaces its earlier request.
        Glide.with(view).load(path).into(view)
    }
}
