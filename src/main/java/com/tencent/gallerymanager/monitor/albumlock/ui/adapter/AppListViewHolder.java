/*
 * Holds one app row's views: an icon, a name and a lock indicator whose drawable depends on check
 * mode and whose selected state mirrors isLock. Taps and long presses anywhere on the row go to
 * the adapter's callbacks with the row's layout position, and the caller looks up the LockAppInfo
 * from that position.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.monitor.albumlock.ui.model.LockAppInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

/**
 * 应用列表项的ViewHolder
 */
public class AppListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    private ImageView iconView;
    private TextView nameView;
    private ImageView lockView;
    private View blockView;

    /**
     * @param itemView  视图
     * @param listener  点击回调
     * @param longlick  长按回调
     */
    public AppListViewHolder(View itemView, ViewClickCallback listener, ViewLongClickCallback longlick) {
        super(itemView);
        // Listeners sit on the whole item view, so a tap anywhere in the row counts.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        nameView = (TextView) itemView.findViewById(R.id.tv_holder_tag);
        this.clickListener = listener;
        this.longClickListener = longlick;
        this.iconView = (ImageView) itemView.findViewById(R.id.soft_lock_app_list_item_icon);
        // This later assignment is the one nameView keeps.
        this.nameView = (TextView) itemView.findViewById(R.id.soft_lock_app_list_item_name);
        this.lockView = (ImageView) itemView.findViewById(R.id.soft_lock_app_list_item_locked);
        this.blockView = itemView.findViewById(R.id.soft_lock_app_list_item_block);
    }

    /**
     * @param info      绑定数据
     * @param checkMode 为 true 时使用开关样式，否则使用圆形勾选样式
     */
    public void bind(LockAppInfo info, boolean checkMode) {
        // getIcon decodes the stored bytes into a new drawable on every bind.
        this.iconView.setImageDrawable(info.getIcon());
        if (checkMode) {
            this.lockView.setImageResource(R.drawable.new_switch_selector);
        } else {
            this.lockView.setImageResource(R.drawable.circle_check_selector);
        }
        // The selector drawables pick their image from the selected state, so the same isLock flag
        // shows as switch on/off or checked/unchecked depending on which selector was set above.
        this.lockView.setSelected(info.isLock);
        this.nameView.setText(info.name);
    }

    @Override
    public void onClick(View view) {
        if (this.clickListener != null) {
            // Layout position is where the row currently sits on screen, which can differ from the
            // adapter position while updates are pending.
            this.clickListener.onItemClick(view, this.getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.longClickListener != null) {
            this.longClickListener.onItemLongClick(view, this.getLayoutPosition());
        }
        // Returning true consumes the long press even when no callback is set, so no ordinary
        // click follows it.
        return true;
    }
}
