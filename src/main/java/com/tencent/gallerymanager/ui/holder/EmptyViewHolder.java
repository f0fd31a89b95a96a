/*
 * Holds an item that shows nothing: bind does no work, and the row only forwards clicks and long
 * clicks, with its layout position, to the supplied callbacks.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

/**
 * 空holder
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    // 点击监听器
    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;

    /**
     * constructor
     *
     * @param itemView           一个item项
     * @param clickListener      点击回调
     * @param longClickListener  长按回调
     */
    public EmptyViewHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback
            longClickListener) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /** 填充数据 */
    public void bind(FileKey fileKey) {
    }

    @Override
    public void onClick(View view) {
        if (null != clickListener) {
            clickListener.onItemClick(view, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View view) {

        if (null != longClickListener) {
            longClickListener.onItemLongClick(view, getLayoutPosition());
        }
        // The long press is reported as consumed even when no callback is set, so a plain click
        // never follows it.
        return true;
    }

}
