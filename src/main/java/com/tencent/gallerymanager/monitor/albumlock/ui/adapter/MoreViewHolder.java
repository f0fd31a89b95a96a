/*
 * Holds the final "more" row: a name plus either a lock icon or a text line, chosen by whether
 * packageName is empty. Clicks and long presses reach the same callbacks as ordinary rows with the
 * layout position, so the caller tells this row apart only by it being the last position.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.monitor.albumlock.ui.model.LockAppInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

/**
 * 列表末尾“更多”项的ViewHolder
 */
public class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;
    private TextView nameView;
    private TextView sizeView;
    private ImageView lockView;
    private View blockView;

    /**
     * @param itemView  视图
     * @param listener  点击回调
     * @param longlick  长按回调
     */
    public MoreViewHolder(View itemView, ViewClickCallback listener, ViewLongClickCallback longlick) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        nameView = (TextView) itemView.findViewById(R.id.tv_holder_tag);
        this.clickListener = listener;
        this.longClickListener = longlick;
        // This later assignment is the one nameView keeps.
        this.nameView = (TextView) itemView.findViewById(R.id.soft_lock_app_list_item_name);
        this.sizeView = (TextView) itemView.findViewById(R.id.tv_size);
        this.lockView = (ImageView) itemView.findViewById(R.id.soft_lock_app_list_item_locked);
        this.blockView = itemView.findViewById(R.id.soft_lock_app_list_item_block);
    }

    /**
     * @param info      绑定数据
     * @param checkMode 未使用
     */
    public void bind(LockAppInfo info, boolean checkMode) {
        this.nameView.setText(info.name);
        // TextUtils.isEmpty treats null and "" alike. Example: packageName null shows the lock
        // icon and hides the text; packageName set hides the icon and shows the text.
        boolean hasPackage = !TextUtils.isEmpty(info.packageName);
        this.lockView.setVisibility(hasPackage ? View.GONE : View.VISIBLE);
        this.sizeView.setVisibility(hasPackage ? View.VISIBLE : View.GONE);
        // The text is set whether or not it is visible.
        this.sizeView.setText(info.packageName);
    }

    @Override
    public void onClick(View view) {
        if (this.clickListener != null) {
            // Reports the layout position, the row's current place on screen.
            this.clickListener.onItemClick(view, this.getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.longClickListener != null) {
            this.longClickListener.onItemLongClick(view, this.getLayoutPosition());
        }
        // Returning true consumes the long press even with no callback, so no click follows.
        return true;
    }
}
