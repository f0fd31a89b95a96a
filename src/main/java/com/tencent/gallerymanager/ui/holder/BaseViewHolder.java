/*
 * Shared base for list holders that route taps and long presses to optional callbacks, passing the
 * view and the holder's current layout position. Subclasses attach this holder as the listener on
 * the views they want reported.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

public abstract class BaseViewHolder<DI> extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnLongClickListener{

    private ViewClickCallback clickListener;
    private ViewLongClickCallback longClickListener;

    public BaseViewHolder(View itemView, ViewClickCallback clickListener, ViewLongClickCallback longClickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

    /**
     * Returns true even with no callback, so the long press is consumed and no ordinary click
     * follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, getLayoutPosition());
        }
        return true;
    }
}
