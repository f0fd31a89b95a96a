package com.tencent.gallerymanager.ai.record

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The recharge records, one block a group: the group's month, then one line a record.
 */
class RecordAdapter : RecyclerView.Adapter<RecordAdapter.GroupHolder>() {

    class RecordGroup(val key: String, val items: List<RecordData.RecordItem>)

    val groups = mutableListOf<RecordGroup>()

    class GroupHolder(val box: LinearLayout) : RecyclerView.ViewHolder(box)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        val box = LinearLayout(parent.context)
        box.orientation = LinearLayout.VERTICAL
        box.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return GroupHolder(box)
    }

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        val group = groups[position]
        holder.box.removeAllViews()
        holder.box.addView(TextView(holder.box.context).apply { text = group.key })
        group.items.forEach { item ->
            holder.box.addView(TextView(holder.box.context).apply {
                text = lineText(item)
                isEnabled = !item.isExpired
            })
        }
    }

    override fun getItemCount(): Int = groups.size

    companion object {
        fun lineText(item: RecordData.RecordItem): String {
            val type = if (item.recordType == "vip") "会员赠送" else "购买"
            val action = if (item.actionText == "create") "创建数字人" else "重置数字人"
            val expiry = if (item.isExpired) "已过期" else "有效期至 ${item.expiredTime}"
            return "$type$action  ${item.createTime}  $expiry"
        }
    }
}
