package com.tencent.gallerymanager.ui.view.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a {@link BannerViewPager}: subclasses give the page layout, make holders and bind them.
 */
public abstract class BannerPagerAdapter<T, VH extends BaseBannerViewHolder<T>> extends RecyclerView.Adapter<VH> {
    private final List<T> data = new ArrayList<>();
    private View.OnClickListener pageClickListener;

    public List<T> getData() {
        return data;
    }

    void setData(List<? extends T> banners) {
        data.clear();
        if (banners != null) {
            data.addAll(banners);
        }
        notifyDataSetChanged();
    }

    void setPageClickListener(View.OnClickListener listener) {
        pageClickListener = listener;
    }

    public abstract VH createHolder(View itemView, int viewType);

    public abstract void bindHolder(VH holder, T data, int position, int pageSize);

    public abstract int getLayoutRes(int viewType);

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(viewType), parent, false);
        // ViewPager2 pages must fill the pager
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return createHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(pageClickListener);
        bindHolder(holder, data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
