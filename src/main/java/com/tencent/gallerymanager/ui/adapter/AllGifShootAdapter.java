/*
 * Shows a grid of GIF entries that merges saved story GIFs with local GIF images. The list is
 * loaded through DataLoadAdapter's loadData and handed back through onDataLoaded. The "init" flag
 * builds and sorts the full list. The "delete" flag filters the current list against a set of
 * images, and either result replaces the contents of items. Each item's position field is also its
 * view type: 1 is a GIF cell that is sized and then bound with the shared Glide request builder,
 * and 5 is a camera cell that is only sized. The Glide preloader hooks report the same fixed cell
 * size that binding applies to the views.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.database.StoryGifDao;
import com.tencent.gallerymanager.glide.ModelKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.SortableImageItem;
import com.tencent.gallerymanager.ui.holder.GifShootViewHolder;
import com.tencent.gallerymanager.ui.main.story.gif.object.StoryGif;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AllGifShootAdapter extends DataLoadAdapter<ArrayList<ImageInfo>, SortableImageItem> implements
        ListPreloader.PreloadModelProvider<SortableImageItem>, ListPreloader.PreloadSizeProvider<SortableImageItem> {
    private Context context;
    /**
     * Backing list for every adapter query; it is created once and afterwards only cleared and
     * refilled.
     */
    private ArrayList<SortableImageItem> items;
    /**
     * Both dimensions are read from ThumbLayoutConfig once, at construction, and are reused for
     * layout params, the preload size and the ModelKey.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Shared base request; preloading clones it before giving it a model.
     */
    private RequestBuilder<Drawable> imageRequestBuilder;

    public AllGifShootAdapter(Context context, RequestBuilder<Drawable> builder) {
        // Passes null to the base adapter; this adapter loads images through imageRequestBuilder
        // instead.
        super(null);
        this.context = context;
        this.imageRequestBuilder = builder;
        items = new ArrayList<>();
        itemWidth = ThumbLayoutConfig.getInstance(context).getSidePaddingHalf();
        itemHeight = ThumbLayoutConfig.getInstance(context).getThumbWidthSmall();
    }

    /**
     * Collects the image info of each type-1 entry in list order, so the camera cell and any other
     * type are left out; the result is a new list.
     */
    public ArrayList<AbsImageInfo> getImageInfos() {
        if (items != null) {
            ArrayList<AbsImageInfo> list = new ArrayList<>();
            for (SortableImageItem item : items) {
                if (item.position == 1) {
                    list.add(item.imageInfo);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * A position outside 0..getItemCount()-1 throws IndexOutOfBoundsException.
     */
    public SortableImageItem getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Preloader implementation *
     */
    @Override
    public RequestBuilder getPreloadRequestBuilder(SortableImageItem item) {
        // Only GIF cells that have image info get a preload request; returning null makes Glide's
        // preloader skip that position.
        if (item != null && item.position == 1 && item.imageInfo != null) {
            // clone() keeps the model off the shared builder; the ModelKey combines the Glide key,
            // the local path and the cell size.
            return imageRequestBuilder.clone().load(new ModelKey(item.imageInfo.getGlideKey(), item.imageInfo.getLocalPath(), itemWidth, itemHeight));
        }
        return null;
    }

    @Override
    @Nullable
    public int[] getPreloadSize(SortableImageItem item, int adapterPosition, int perItemPosition) {
        // Uses the same filter as getPreloadRequestBuilder, so a size is reported only for items
        // that also get a request.
        if (item != null && item.position == 1 && item.imageInfo != null) {
            return new int[]{itemWidth, itemHeight};
        }
        return null;
    }
    // * End of preloader implementation *


    @Override
    protected List<SortableImageItem> loadData(ArrayList<ImageInfo> imageInfos, String flag,
                                               ProgressCallback<SortableImageItem> callback) {
        // flag must be non-null here; any flag other than "init" or "delete" yields null.
        if (flag.equals("init")) {
            StoryGifDao dao = StoryGifDao.getInstance(context);
            HashMap<Integer, StoryGif> storyGifMap = dao.queryAllGifs();

            ImageManager imageManager = ImageManager.getInstance();
            ArrayList<ImageInfo> gifImages = imageManager.getLocalImages("xx_media_type_all_gif");

            // Story GIFs from the database and local GIF images are both wrapped as type-1 items,
            // and the merged list is then sorted by SortableImageItem's own ordering.
            ArrayList<SortableImageItem> all = new ArrayList<>();

            // A null or empty source adds nothing, so this path can return an empty list but never
            // null.
            if (storyGifMap != null && storyGifMap.size() > 0) {
                Collection<StoryGif> gifs = storyGifMap.values();
                for (StoryGif gif : gifs) {
                    SortableImageItem item2 = new SortableImageItem(1, gif);
                    all.add(item2);
                }
            }
            if (gifImages != null && gifImages.size() > 0) {
                for (ImageInfo imageInfo : gifImages) {
                    SortableImageItem item2 = new SortableImageItem(1, imageInfo);
                    all.add(item2);
                }
            }
            Collections.sort(all);
            return all;
        } else if (flag.equals("delete")) {

            // Works on a snapshot copy of the current items.
            ArrayList<SortableImageItem> local = new ArrayList<>(this.items);
            List<SortableImageItem> toDelete = new ArrayList<>();
            // An item survives only if it has image info and its key matches none of the keys in
            // imageInfos. For example, items keyed a, b and c with imageInfos holding b give a and
            // c; toDelete collects these survivors, and they become the new list.
            for (SortableImageItem item : local){
                boolean keep = item != null && item.imageInfo != null;
                // imageInfos must be non-null here; null entries in it are ignored.
                for (ImageInfo info : imageInfos) {
                    if (keep && info != null && item.imageInfo.getKey().equals(info.getKey())) {
                        keep = false;
                    }
                }
                if (keep) {
                    toDelete.add(item);
                }
            }
            // Re-sorted so that the reduced list keeps the same order as an "init" load.
            Collections.sort(toDelete);
            return toDelete;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the base type; otherwise the item's position field
        // is the view type that onCreateViewHolder branches on.
        if (position >= 0 && items != null && position < items.size()) {
            return items.get(position).position;
        }
        return super.getItemViewType(position);
    }

    @Override
    public List<SortableImageItem> getPreloadItems(int position) {
        // Supplies one preload item per adapter position.
        return Collections.singletonList(items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && items.size() > 0) {
            // Camera cells (type 5) are only resized; GIF cells are resized and then bound.
            if (holder.getItemViewType() == 1) {
                SortableImageItem item = items.get(position);
                View view = holder.itemView;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The size is set on every bind, so each cell, new or recycled, gets the
                // configured size whatever its inflated layout says.
                params.width = itemWidth;
                params.height = itemHeight;
                view.setLayoutParams(params);
                GifShootViewHolder viewHolder = (GifShootViewHolder) holder;
                viewHolder.bind(item, imageRequestBuilder);
            } else if (holder.getItemViewType() == 5) {
                View view = holder.itemView;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 5 share GifShootViewHolder but use different layouts. Any other type returns
        // null.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_gif_shoot_item_view, parent,
                    false);
            return new GifShootViewHolder(itemView, itemClickListener, itemLongClickListener);
        } else if (viewType == 5) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_gif_shoot_item_camera, parent,
                    false);
            return new GifShootViewHolder(itemView, itemClickListener, itemLongClickListener);
        }
        return null;
    }

    @Override
    protected void onDataLoaded(List<SortableImageItem> data, String flag) {
        // Replaces the contents in place rather than swapping the list object.
        if (items != null) {
            items.clear();
            items.addAll(data);
        }
    }
}
