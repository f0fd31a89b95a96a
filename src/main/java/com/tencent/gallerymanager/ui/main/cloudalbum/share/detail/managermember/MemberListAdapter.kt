/*
 * Binds share-album member rows and starts member removal from them. Each row shows a shortened
 * name, an owner label or a delete icon, and an avatar loaded through Glide. Tapping the label of
 * a non-owner row opens a confirm dialog whose negative button passes the row's current position
 * to MemberListViewModel.removeMember. The adapter never fills items itself; it shows only what a
 * caller puts into that public list.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.managermember

import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager
import com.tencent.gallerymanager.ui.dialog.DeleteMemberDialog
import com.tencent.gallerymanager.ui.main.sharespace.MemberSpaceItemInfo
import com.tencent.gallerymanager.util.UIUtil

class MemberListAdapter(private val viewModel: MemberListViewModel) :
    RecyclerView.Adapter<MemberListAdapter.MemberViewHolder>() {

    val items: MutableList<MemberItem> = arrayListOf()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val item = items[position]
        // An empty name falls back to the uin as text. Names over 10 characters are cut, so a
        // 14-character name becomes its first 10 characters plus "...".
        var name = if (TextUtils.isEmpty(item.name)) item.uin.toString() else item.name
        if (name.length > 10) {
            name = "${name.substring(0, 10)}..."
        }
        holder.nameView.text = name
        // Non-owners get an empty string so that a recycled holder that once showed an owner loses
        // the label.
        holder.tipsView.text =
            if (item.isOwner) UIUtil.getString(R.string.share_album_owner) else ""

        //删除icon
        val rightDrawable = if (item.isOwner) {
            null
        } else {
            UIUtil.getDrawableRes(R.mipmap.icon_box_photo_delete)
        }
        // Compound drawables need explicit bounds, so the icon is sized to 22dp square; the owner
        // case skips this because the drawable is null.
        rightDrawable?.setBounds(
            0, 0, UIUtil.dpToPxNoActivity(22F),
            UIUtil.dpToPxNoActivity(22F)
        )
        // Passing null for owners also clears a delete icon left on a recycled holder.
        holder.tipsView.setCompoundDrawables(null, null, rightDrawable, null)
        //删除相关
        holder.tipsView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (item.isOwner) {
                    return
                }
                val builder = DialogManager.DialogBuilder(
                    v.context,
                    MemberListActivity::class.java
                )
                builder.setNegativeButton("", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // The position is read when the button is clicked, not when the row was
                        // bound, so removal targets where the row sits now.
                        viewModel.removeMember(holder.layoutPosition)
                        dialog.dismiss()
                    }
                })
                builder.setPositiveButton("", DismissClickListener)
                // The dialog is built with empty button labels and then filled with the member's
                // name, avatar and the remove texts.
                val deleteMemberDialog = builder.createDialog(59) as DeleteMemberDialog
                deleteMemberDialog.setData(
                    MemberSpaceItemInfo(
                        -1,
                        0,
                        0,
                        item.name,
                        item.userImg,
                        false,
                        0
                    )
                )
                val title = UIUtil.getString(R.string.cloud_album_manager_member_remove_title)
                val content = UIUtil.getString(R.string.cloud_album_manager_member_remove_content)
                val leftBtn = UIUtil.getString(R.string.cloud_album_manager_member_remove)
                deleteMemberDialog.setText(title, content, leftBtn)
                deleteMemberDialog.show()
            }
        })

        Glide.with(holder.iconView.context).load(item.userImg)
            .placeholder(R.mipmap.account_default)
            .into(holder.iconView)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MemberViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_share_album_member, parent, false)
        )

    class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val tipsView: TextView = itemView.findViewById(R.id.tv_tips)
    }
}
