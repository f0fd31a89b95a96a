/*
 * Binds a list of LockAppInfo rows to a RecyclerView, where every row is an ordinary app row
 * except the last, which uses the "more" row. getItemViewType marks the last position as type 1,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder using the
 * same last-position test, so these three must stay in agreement. The click callback is read when
 * holders are created, while check mode is read at bind time.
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

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes the caller makes to this list show only after the adapter is
     * notified.
     */
    private List<LockAppInfo> items;
    private boolean checkMode = false;
    ViewLongClickCallback itemLongClickListener;
    ViewClickCallback itemClickListener;

    /**
     * 构造函数
     *
     * @param data 传入的数据源
     */
    public AppListAdapter(List<LockAppInfo> data) {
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
        // Example: with 5 items, position 4 gives type 1 and positions 0 to 3 give 0; a null list
        // or an out-of-range position gives 0.
        if (position >= 0 && this.items != null && position < this.items.size()) {
            if (position == (this.items.size() - 1)) {
                return 1;
            }
        }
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
        if (this.items != null && this.items.size() > 0) {
            LockAppInfo t;
            // Same last-position test as getItemViewType, so the cast always meets the holder
            // built for type 1.
            if (position == (this.items.size() - 1)) {
                t = this.items.get(position);
                ((MoreViewHolder)holder).bind(t, this.checkMode);
            } else {
                t = this.items.get(position);
                ((AppListViewHolder)holder).bind(t, this.checkMode);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_album_lock_app, parent, false);
                return new AppListViewHolder(view, itemClickListener, itemLongClickListener);

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_album_lock_app_more, parent, false);
                return new MoreViewHolder(view, itemClickListener, itemLongClickListener);

            // Any other view type falls back to the ordinary app row.
            default:
                //获取view与绑定ViewHolder
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_album_lock_app, parent, false);
                return new AppListViewHolder(view, itemClickListener, itemLongClickListener);
        }
    }

}
