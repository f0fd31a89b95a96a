/*
 * Feeds a RecyclerView grid of memes, where each MemeBean's index picks the row kind: 0 a meme
 * cell, 1 a loading row, 2 a header, 3 a section row. Cell size is computed once in the
 * constructor from the screen width and span count, while the other kinds span the full width at
 * fixed dp heights. The click callback is handed to holders when they are created, so it must be
 * set before the list is first laid out. setItems only swaps the list, so the caller must notify
 * the adapter afterwards.
 */
package com.tencent.gallerymanager.emojicommunity.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.meme.model.MemeBean;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.List;

public class MemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int itemHeight;
    private int itemWidth;
    private List<MemeBean> items;

    private ViewClickCallback clickListener;
    private GlideImageLoader<MemeBean> imageLoader;
    private Context context;

    public MemeAdapter(Context context, GlideImageLoader<MemeBean> imageLoader, int spanCount) {
        this.imageLoader = imageLoader;
        this.context = context;
        measureItems(context, spanCount);
    }

    /**
     * Splits the screen width evenly across the columns after removing 10 dp on each side and
     * twice the image spacing per column; the cell is square plus 40 dp of height. For example, at
     * 1080 px wide, density 3, spacing 4 px and 3 columns: 1080 - 60 - 24 = 996, so a cell is 332
     * px wide and 332 + 120 = 452 px tall. It reads this.context, so the constructor must assign
     * that field first.
     */
    private void measureItems(Context context, int spanCount) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int imageSpace = this.context.getResources().getDimensionPixelSize(R.dimen.wallpaper_image_spacing);
        int contentWidth = screenWidth - GalleryActionUtils.dpToPxNoActivity(10.0F) * 2 - imageSpace * spanCount * 2;
        int containerWidth = contentWidth / spanCount;
        itemWidth = containerWidth;
        itemHeight = itemWidth + GalleryActionUtils.dpToPxNoActivity(40.0F);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isCollectionEmpty(items) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null beans fall back to type 0, the plain meme cell.
        if (GalleryActionUtils.isValidIndex(position, items)) {
            MemeBean bean = items.get(position);
            if (bean != null) {
                return bean.index;
            }
        }
        return 0;
    }

    public void setItems(List<MemeBean> items) {
        // A null list is ignored and the previous one kept; a non-null list is stored as given, so
        // later changes to it show through.
        if (items == null) {
            return;
        }

        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MemeItemHolder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            holder.itemView.setLayoutParams(params);

            ((MemeItemHolder) holder).bind(items.get(position), imageLoader);
        } else if (holder instanceof MemeLoadingHolder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = GalleryActionUtils.dpToPxNoActivity(60.0F);
            holder.itemView.setLayoutParams(params);

            ((MemeLoadingHolder) holder).bind(items.get(position), imageLoader);
        } else if (holder instanceof MemeHeaderHolder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = GalleryActionUtils.dpToPxNoActivity(111.0F);
            holder.itemView.setLayoutParams(params);

            ((MemeHeaderHolder)holder).bind(items.get(position), imageLoader);
        } else if (holder instanceof MemeSectionHolder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = GalleryActionUtils.dpToPxNoActivity(60.0F);
            holder.itemView.setLayoutParams(params);

            ((MemeSectionHolder)holder).bind(items.get(position), imageLoader);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 0 to 3 yields null.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_idol_meme_item, parent, false);
                return new MemeItemHolder(view, clickListener);
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_idol_meme_loading, parent, false);
                return new MemeLoadingHolder(view, clickListener);
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_idol_meme_header, parent, false);
                return new MemeHeaderHolder(view, clickListener);
            }
            case 3: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_idol_meme_section, parent, false);
                return new MemeSectionHolder(view, clickListener);
            }
        }

        return null;
    }

    /**
     * Affects only holders created after this call, since each holder receives the callback in
     * onCreateViewHolder.
     */
    public void setClickListener(ViewClickCallback clickListener) {
        this.clickListener = clickListener;
    }
}
