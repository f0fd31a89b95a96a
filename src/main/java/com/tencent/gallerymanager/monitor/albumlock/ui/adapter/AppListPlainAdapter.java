/*
 * Shows the same LockAppInfo list and callbacks as AppListAdapter, but every row, the last
 * included, is an ordinary app row. The view type is always 0 and onCreateViewHolder always builds
 * an AppListViewHolder, so the cast in onBindViewHolder always matches. The click callback is
 * captured when holders are created, and check mode is passed on each bind.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.monitor.albumlock.ui.model.LockAppInfo;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

import java.util.List;

public class AppListPlainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LockAppInfo> items;
    private boolean checkMode = false;
    ViewLongClickCallback itemLongClickListener;
    ViewClickCallback itemClickListener;

    /**
     * 构造函数
     *
     * @param data 传入的数据源
     */
    public AppListPlainAdapter(List<LockAppInfo> data) {
        super();
        this.items = data;
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && this.items != null && position < this.items.size()) {

        }
        // Every position reports type 0, so only one layout is ever inflated.
        return 0;
    }

    public void setItemClickListener(ViewClickCallback listener) {
        this.itemClickListener = listener;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null or empty list binds nothing; otherwise RecyclerView only asks for positions below
        // getItemCount.
        if (this.items != null && this.items.size() > 0) {
            LockAppInfo t = this.items.get(position);
            ((AppListViewHolder) holder).bind(t, this.checkMode);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Only the default branch exists, so every view type gets the same holder.
        switch (viewType) {

            default:
                //获取view与绑定ViewHolder
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_album_lock_app, parent, false);
                return new AppListViewHolder(view, itemClickListener, itemLongClickListener);
        }
    }

}
