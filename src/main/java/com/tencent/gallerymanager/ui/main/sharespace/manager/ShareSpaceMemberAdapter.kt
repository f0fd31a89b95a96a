/*
 * Renders the share-space member list in a RecyclerView: position 0 shows a header view supplied
 * from outside, and every other position is a member row built from MemberSpaceItemInfo. Each
 * member row compares its uin with the signed-in account to mark the master and the viewer's own
 * row, shows used storage, loads an avatar and wires click handling. Rows also observe the view
 * model's selectionState LiveData, so switching edit mode restyles bound rows without a rebind. A
 * tap goes to personal storage, addMember, removeMember after a confirm dialog, or a tip,
 * depending on the item's flags and edit mode.
 */
package com.tencent.gallerymanager.ui.main.sharespace.manager

import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.ui.dialog.DeleteMemberDialog
import com.tencent.gallerymanager.ui.main.account.info.PersonalStorageActivity
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.sharespace.MemberSpaceItemInfo
import com.tencent.gallerymanager.ui.view.CircleImageView
import com.tencent.gallerymanager.util.FileSizeUtil
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.ToastUtils

/**
 * Diffing is delegated to ShareSpaceItemDiffCallback, so submitList rebinds only the rows it
 * reports as changed. The activity launches screens and dialogs, scopes Glide loads and is the
 * lifecycle owner for the LiveData observers.
 */
class ShareSpaceMemberAdapter(
        private val activity: FragmentActivity,
        private val viewModel: ShareSpaceViewModel)
    : ListAdapter<MemberSpaceItemInfo, RecyclerView.ViewHolder>(ShareSpaceItemDiffCallback()) {

    /**
     * The view wrapped by HeaderViewHolder. It must be set before the header row is created,
     * because onCreateViewHolder unwraps it with !!.
     */
    private var headerView: View? = null

    /**
     * Only stores the view, so a header holder that already exists keeps the view it was built
     * with.
     */
    fun setHeaderView(view: View?) {
        headerView = view
    }

    /**
     * lastIndex is the final adapter position. For example, with 4 items lastIndex is 3, and only
     * position 3 gets isLast true. Header holders are skipped and never rebound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MemberViewHolder) {
            val memberSpaceItemInfo = getItem(position)
            val maxSize = itemCount - 1
            holder.bind(memberSpaceItemInfo, maxSize, position == maxSize)
        }
    }

    // View type 0 is the header at position 0, every other position is a member row.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0)
                HeaderViewHolder(headerView!!)
            else MemberViewHolder.create(parent, viewModel, activity)

    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            0
        else
            1
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * One member row. It keeps the view model and activity so its click listener and observer can
     * act on them after bind returns.
     */
    class MemberViewHolder(
            val rootView: View,
            private val viewModel: ShareSpaceViewModel,
            private val activity: FragmentActivity
    ) : RecyclerView.ViewHolder(rootView) {

        /**
         * The observer registered by the latest bind, kept so the next bind can unregister it
         * before adding its own.
         */
        private var selectionObserver: Observer<Boolean>? = null

        fun bind(item: MemberSpaceItemInfo, lastIndex: Int, isLast: Boolean) {
            val accountInfo: AccountInfoManager = AccountInfoManager.getInstance()
            // isSelf drives the tag, the arrow icon and the click routing below.
            val isSelf = item.uin == accountInfo.uin

            // The master check comes first, so a master row that is also the viewer gets the
            // master tag. Rows that are neither use INVISIBLE rather than GONE, so the tag still
            // takes up its space.
            if (item.isMaster) {
                rootView.findViewById<TextView>(R.id.tv_sp_item_tag).setText(R.string.share_space_tag)

                // The outline is rebuilt on every bind, with 2dp corners and a 0.5dp stroke in the
                // item's color. The tag text uses the same color.
                val shape = GradientDrawable()
                shape.cornerRadius = GalleryActionUtils.dpToPxNoActivity(2F).toFloat()
                shape.setStroke(GalleryActionUtils.dpToPxNoActivity(0.5F), item.color)
                rootView.findViewById<TextView>(R.id.tv_sp_item_tag).background = shape
                rootView.findViewById<TextView>(R.id.tv_sp_item_tag).setTextColor(item.color)
                rootView.findViewById<TextView>(R.id.tv_sp_item_tag).visibility = View.VISIBLE
            } else if (isSelf) {
                rootView.findViewById<TextView>(R.id.tv_sp_item_tag).setText(R.string.share_space_me)

                val shape = GradientDrawable()
                shape.cornerRadius = GalleryActionUtils.dpToPxNoActivity(2F).toFloat()
                shape.setStroke(GalleryActionUtils.dpToPxNoActivity(0.5F), item.color)
                rootView.findViewById<TextView>(R.id.tv_sp_item_tag).background = shape
                rootView.findViewById<TextView>(R.id.tv_sp_item_tag).setTextColor(item.color)
                rootView.findViewById<TextView>(R.id.tv_sp_item_tag).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(R.id.tv_sp_item_tag).visibility = View.INVISIBLE
            }

            // A member without a display name is shown by its numeric uin.
            if (item.text.isBlank()) {
                rootView.findViewById<TextView>(R.id.tv_sp_item_name).text = item.uin.toString()
            } else {
                rootView.findViewById<TextView>(R.id.tv_sp_item_name).text = item.text
            }

            // The arrow appears only on the viewer's own row, which is the row that opens personal
            // storage when tapped outside edit mode.
            if (isSelf) {
                rootView.findViewById<ImageView>(R.id.family_right).visibility = View.VISIBLE
            } else {
                rootView.findViewById<ImageView>(R.id.family_right).visibility = View.GONE
            }

            rootView.findViewById<TextView>(R.id.tv_sp_item_size).setText(FileSizeUtil.formatFileSize(item.used, false))

            // Checks run in this order: the viewer's own row (storage page outside edit mode, a
            // tip inside it), then master rows, which ignore taps, then the three status flags,
            // and last the delete dialog in edit mode. A non-master row with none of the flags
            // does nothing outside edit mode.
            rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val isEdit = viewModel.selectionState.value ?: false
                    if (!isEdit && item.uin == accountInfo.uin) {
                        PersonalStorageActivity.launch(activity)
                        return
                    }

                    if (isEdit && item.uin == accountInfo.uin) {
                        ToastUtils.showBottomTip("编辑模式不可查看详情", ToastUtils.TipType.TYPE_ORANGE)
                        return
                    }

                    if (item.isMaster) return
                    if (item.isStatusOne) {
                        viewModel.addMember()
                    } else if (item.isStatusTwo) {
                        ToastUtils.showCustomToast("邀请次数达到上限", Toast.LENGTH_LONG)
                    } else if (item.isStatusThree) {
                        ToastUtils.showCustomToast("会员服务已过期", Toast.LENGTH_LONG)
                    } else if (isEdit) {
                        // The negative button removes the member, while the positive one only
                        // dismisses. The dialog is cast to DeleteMemberDialog so it can show the
                        // item, so the builder must return that type for this id.
                        val builder = DialogManager.DialogBuilder(activity, activity.javaClass)
                        builder.setNegativeButton("", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                viewModel.removeMember(item)
                                di.dismiss()
                            }
                        })
                        builder.setPositiveButton("", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                di.dismiss()
                            }
                        })
                        val dialog = builder.createDialog(59)
                        (dialog as DeleteMemberDialog).setData(item)
                        dialog.show()
                    }
                }
            })

            // Each bind replaces this holder's observer, tied to the activity's lifecycle, so only
            // the observer for the current item stays registered.
            selectionObserver?.let { viewModel.selectionState.removeObserver(it) }
            // The first branch ignores isLast and the second ignores edit mode. For example, with
            // lastIndex 3 the row at position 3 shows the icon even when not editing. With
            // lastIndex 2 that row follows only the first branch.
            val observer = object : Observer<Boolean> {
                override fun onChanged(it: Boolean) {
                    // While editing, non-master rows show the edit icon; the last row shows it once there are at least 3 members.
                    rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).visibility = when {
                        !item.isMaster && it -> View.VISIBLE
                        isLast && lastIndex >= 3 -> View.VISIBLE
                        else -> View.GONE
                    }

                    // Leaving edit mode only changes the icon's visibility. The name color and
                    // size visibility keep whatever the last editing pass set.
                    if (!it) return

                    // In edit mode, status one shows the add icon fully opaque, and statuses two
                    // and three show it dimmed to 0.3 alpha, both with a grey name and a hidden
                    // size. Any other row gets the delete icon, a black name and a visible size.
                    if (item.isStatusOne) {
                        rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).setImageResource(R.mipmap.share_space_add)
                        rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).alpha = 1F
                        rootView.findViewById<TextView>(R.id.tv_sp_item_name).setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color))
                        rootView.findViewById<TextView>(R.id.tv_sp_item_size).visibility = View.INVISIBLE
                    } else if (item.isStatusTwo || item.isStatusThree) {
                        rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).setImageResource(R.mipmap.share_space_add)
                        rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).alpha = 0.3F
                        rootView.findViewById<TextView>(R.id.tv_sp_item_name).setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color))
                        rootView.findViewById<TextView>(R.id.tv_sp_item_size).visibility = View.INVISIBLE
                    } else {
                        rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).setImageResource(R.mipmap.share_space_delete)
                        rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).alpha = 1F
                        rootView.findViewById<TextView>(R.id.tv_sp_item_name).setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_black))
                        rootView.findViewById<TextView>(R.id.tv_sp_item_size).visibility = View.VISIBLE
                    }
                }
            }
            selectionObserver = observer
            // observe takes the activity as owner, so the registration is dropped automatically
            // when the activity is destroyed.
            viewModel.selectionState.observe(activity, observer)

            // These lines run after the observer is registered. For the three status flags they
            // make the add icon visible whatever the edit mode, and later selectionState changes
            // re-run the observer, which can hide it again.
            if (item.isStatusOne) {
                rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).setImageResource(R.mipmap.share_space_add)
                rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).alpha = 1F
                rootView.findViewById<TextView>(R.id.tv_sp_item_name).setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color))
                rootView.findViewById<TextView>(R.id.tv_sp_item_size).visibility = View.INVISIBLE
            } else if (item.isStatusTwo || item.isStatusThree) {
                rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).setImageResource(R.mipmap.share_space_add)
                rootView.findViewById<ImageView>(R.id.iv_sp_item_edit).alpha = 0.3F
                rootView.findViewById<TextView>(R.id.tv_sp_item_name).setTextColor(GalleryActionUtils.getColorCompat(R.color.standard_font_sub_color))
                rootView.findViewById<TextView>(R.id.tv_sp_item_size).visibility = View.INVISIBLE
            }

            // Only status-zero rows show an avatar. Other rows first clear any pending or finished
            // Glide load, so a recycled view cannot show a previous member's picture, and then
            // hide the view.
            if (!item.isStatusZero) {
                Glide.with(activity).clear(rootView.findViewById<CircleImageView>(R.id.iv_sp_item_icon))
                rootView.findViewById<CircleImageView>(R.id.iv_sp_item_icon).visibility = View.GONE
            } else {
                rootView.findViewById<CircleImageView>(R.id.iv_sp_item_icon).visibility = View.VISIBLE
                rootView.findViewById<CircleImageView>(R.id.iv_sp_item_icon).setBorderColor(item.color)
                // The border takes the member's color, and account_default is shown while the
                // image loads.
                Glide.with(activity).load(item.url).placeholder(R.mipmap.account_default).into(rootView.findViewById<CircleImageView>(R.id.iv_sp_item_icon))
            }

            // The divider is hidden only under the last row, so the list does not end with a
            // separator.
            if (isLast) {
                rootView.findViewById<View>(R.id.view_sp_item_divider).visibility = View.INVISIBLE
            } else {
                rootView.findViewById<View>(R.id.view_sp_item_divider).visibility = View.VISIBLE
            }
        }

        companion object Factory {
            fun create(
                    parent: ViewGroup,
                    viewModel: ShareSpaceViewModel,
                    activity: FragmentActivity
            ): RecyclerView.ViewHolder {
                // Inflated with attachToRoot false because RecyclerView attaches the view itself;
                // parent is passed so the layout params resolve against it.
                val view = LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.item_share_space, parent, false)
                return MemberViewHolder(view, viewModel, activity)
            }
        }
    }
}
