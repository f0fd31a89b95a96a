/*
 * Fills one share-detail feed row from a FeedTitleBean. createHolder builds a
 * ShareDetailViewHolder and stores it, and bind then writes into that stored holder, so
 * createHolder must run first and each binder drives one holder at a time. bind picks the layout
 * by data.type: type 1 shows the date header with a wider avatar indent, and any other type hides
 * it. It then loads the avatar with Glide, shortens the name to fit the name view's length filter,
 * and sets the select label and the feed text. Clicks on the select label are reported through
 * expandCallback.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter

import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.FeedTitleBean
import com.tencent.gallerymanager.util.GalleryActionUtils

class ShareDetailItemBinder {

    /**
     * Replaces any holder stored before, so later bind calls and click handlers act on this one.
     */
    fun createHolder(rootView: View): ShareDetailViewHolder {
        holder = ShareDetailViewHolder(rootView)
        return holder
    }

    fun bind(data: FeedTitleBean) {
        val viewHolder = holder

        when (data.type) {
            // Type 1 shows the date header and indents the avatar
            1 -> {
                viewHolder.lineView.visibility = View.VISIBLE
                viewHolder.date1View.visibility = View.VISIBLE
                viewHolder.date2View.visibility = View.VISIBLE
                viewHolder.dateDividerView.visibility = View.VISIBLE

                // If the avatar's params are not ConstraintLayout params, the cast yields null and
                // both the margin and the right padding keep whatever values they already had.
                val iconLayoutParams = viewHolder.avatarView.layoutParams as? ConstraintLayout.LayoutParams
                if (iconLayoutParams != null) {
                    iconLayoutParams.leftMargin = GalleryActionUtils.dpToPxNoActivity(50.0f)
                    viewHolder.avatarView.layoutParams = iconLayoutParams
                    viewHolder.itemView.setPadding(
                        viewHolder.itemView.paddingLeft,
                        viewHolder.itemView.paddingTop,
                        GalleryActionUtils.dpToPxNoActivity(16.0f),
                        viewHolder.itemView.paddingBottom
                    )
                }

                // Both dates empty hides the whole header. Otherwise the next check hides the
                // divider and second date when only createTime2 is empty, leaving date1 visible on
                // its own.
                if (data.createTime1.isEmpty() && data.createTime2.isEmpty()) {
                    viewHolder.date1View.visibility = View.GONE
                    viewHolder.dateDividerView.visibility = View.GONE
                    viewHolder.date2View.visibility = View.GONE
                } else {
                    viewHolder.date1View.visibility = View.VISIBLE
                    viewHolder.dateDividerView.visibility = View.VISIBLE
                    viewHolder.date2View.visibility = View.VISIBLE
                }

                viewHolder.date1View.text = data.createTime1
                viewHolder.date2View.text = data.createTime2
                if (data.createTime2.isEmpty()) {
                    viewHolder.dateDividerView.visibility = View.GONE
                    viewHolder.date2View.visibility = View.GONE
                } else {
                    viewHolder.dateDividerView.visibility = View.VISIBLE
                    viewHolder.date2View.visibility = View.VISIBLE
                }
            }

            else -> {
                // Every type other than 1 hides the header and sets 10dp for the margin and the
                // right padding. This replaces type 1's 50dp and 16dp on a reused row.
                viewHolder.lineView.visibility = View.GONE
                viewHolder.date1View.visibility = View.GONE
                viewHolder.date2View.visibility = View.GONE
                viewHolder.dateDividerView.visibility = View.GONE

                val iconLayoutParams = viewHolder.avatarView.layoutParams as? ConstraintLayout.LayoutParams
                if (iconLayoutParams != null) {
                    iconLayoutParams.leftMargin = GalleryActionUtils.dpToPxNoActivity(10.0f)
                    viewHolder.avatarView.layoutParams = iconLayoutParams
                    viewHolder.itemView.setPadding(
                        viewHolder.itemView.paddingLeft,
                        viewHolder.itemView.paddingTop,
                        GalleryActionUtils.dpToPxNoActivity(10.0f),
                        viewHolder.itemView.paddingBottom
                    )
                }
            }
        }

        Glide.with(viewHolder.avatarView)
            .load(data.userImg)
            .placeholder(R.mipmap.account_default)
            .into(viewHolder.avatarView)

        // Falls back to the numeric creator id when userName is null or empty.
        var nickName = if (TextUtils.isEmpty(data.userName)) data.createUin.toString() else data.userName
        // Takes the limit from the first LengthFilter on the name view. With no filter the limit
        // is Int.MAX_VALUE and nothing is cut. Example: a max of 10 and a 12-character name gives
        // its first 7 characters plus "...", which is 10 in all.
        val lengthFilter = viewHolder.nameView.filters.firstOrNull { it is InputFilter.LengthFilter } as? InputFilter.LengthFilter
        val maxLength = lengthFilter?.max ?: Int.MAX_VALUE
        if (nickName.length > maxLength) {
            nickName = nickName.subSequence(0, maxLength - 3).toString() + "..."
        }
        viewHolder.nameView.text = nickName

        // isSelect wins over isShowMore. The label set here is what the click listener inspects
        // later.
        viewHolder.selectView.visibility = when {
            data.isSelect -> {
                viewHolder.selectView.text = data.selectStr
                View.VISIBLE
            }
            data.isShowMore -> {
                viewHolder.selectView.text = "查看全部"
                View.VISIBLE
            }
            else -> View.GONE
        }

        // The listener reads the stored holder's current label, not the local viewHolder. A label
        // of two characters or fewer passes true, and a longer one passes false. The
        // four-character show-all label therefore passes false.
        viewHolder.selectView.setOnClickListener {
            holder.selectView.text.let {
                expandCallback.invoke(it.length <= 2)
            }
        }

        // Text that is blank after trimming hides the view; otherwise the untrimmed text is shown.
        viewHolder.feedTextView.visibility = if (data.text.trim().isEmpty()) View.GONE else {
            viewHolder.feedTextView.text = data.text
            View.VISIBLE
        }
    }

    /**
     * Defaults to a no-op, so clicks have no effect until a caller assigns it.
     */
    var expandCallback: (Boolean) -> Unit = {}
    /**
     * Assigned only by createHolder; calling bind before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var holder: ShareDetailViewHolder

    /**
     * Looks up every child view once, at construction. Because the fields are non-null, each
     * listed id must exist in the inflated layout.
     */
    class ShareDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lineView: View = itemView.findViewById(R.id.line)
        val date1View: TextView = itemView.findViewById(R.id.tv_date_1)
        val date2View: TextView = itemView.findViewById(R.id.tv_date_2)
        val dateDividerView: TextView = itemView.findViewById(R.id.tv_date_divider)
        val avatarView: ImageView = itemView.findViewById(R.id.iv_user_img)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val selectView: TextView = itemView.findViewById(R.id.tv_select)
        val feedTextView: TextView = itemView.findViewById(R.id.tv_feed_text)
    }
}
