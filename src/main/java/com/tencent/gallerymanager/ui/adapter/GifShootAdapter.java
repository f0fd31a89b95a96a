/*
 * Supplies the list of pictures used to build a GIF, headed by one camera entry. The adapter state
 * changes in two steps: runTask turns an ItemTag that carries a list of ImageInfo into a sorted
 * list of SortableImageItem, and onTaskFinished copies that list into items and refreshes the
 * view. For an "add" tag, the images already present are merged in and an insertion diff against
 * the current items is calculated, so the refresh can be animated instead of redrawn fully. The
 * same items back the Glide preloading callbacks, which only load thumbnails for picture entries.
 */
package com.tencent.gallerymanager.ui.adapter;

import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.SortableImageItem;
import com.tencent.gallerymanager.ui.holder.GifViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.diff.DiffCalculator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * GIF 连拍功能， 显示制作GIF的图片列表。
 */

public class GifShootAdapter extends BaseTaskAdapter<SortableImageItem> implements ListPreloader.PreloadSizeProvider<SortableImageItem>, ListPreloader.PreloadModelProvider<SortableImageItem> {
    private GlideImageLoader<SortableImageItem> imageLoader;
    private ArrayList<SortableImageItem> items;
    private OptionType sortOrder = OptionType.NONE;
    private int itemWidth;
    private int itemHeight;

    public GifShootAdapter(Context context, GlideImageLoader<SortableImageItem> loader) {
        imageLoader = loader;
        items = new ArrayList<>();
        // Every cell uses the timeline item width and the album item width as its height, and
        // onBindViewHolder applies both.
        itemWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        itemHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
    }

    /**
     * Returns null unless tag.tag is an ArrayList. The result goes back in tag.extra, and for
     * "add" a diff payload goes in tag.payload.
     */
    private ItemTag buildResult(final ItemTag tag, final BaseTaskAdapter.ProgressListener listener) {
        if (tag != null && tag.tag instanceof ArrayList) {
            ArrayList<ImageInfo> allImages = (ArrayList<ImageInfo>) tag.tag;
            // Appends the picture entries already shown to the incoming list, which changes
            // tag.tag itself. For example, current items [camera, A, B] plus incoming [C] give [C,
            // A, B] before sorting.
            if (tag.title.equals("add")) {
                for (SortableImageItem item : items) {
                    if (item.position == 1) {
                        allImages.add(item.imageInfo);
                    }
                }
            }
            ArrayList<SortableImageItem> ordered = new ArrayList<>();
            if (allImages.size() > 0) {
                for (ImageInfo info : allImages) {
                    ordered.add(new SortableImageItem(1, info));
                }
                // Uses SortableImageItem's natural ordering, so the camera entry is added only
                // after sorting.
                Collections.sort(ordered);
                // the camera entry always comes first
                ordered.add(0, new SortableImageItem(5));
                // Only "add" gets a diff; the old side is a copy because items is replaced later
                // in onTaskFinished.
                if (tag.title.equals("add")) {
                    DiffCallback diffCallback = new DiffCallback();
                    diffCallback.setLists(new ArrayList<SortableImageItem>(items), ordered);
                    tag.payload = DiffCalculator.calculateInsertions(diffCallback);
                }
            } else {
                // With no pictures at all, the list holds just the camera entry.
                ordered.add(new SortableImageItem(5));
            }
            tag.extra = ordered;
            return tag;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's position field is used directly as its view type: 1 for a picture, 5 for the
        // camera entry.
        return position >= 0 && items != null && position < items.size() ? items.get(position).position :
                super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_gif_shoot_item_view,
                    parent, false);
            return new GifViewHolder(v, clickListener, longClickListener);
        } else if (viewType == 5) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_gif_shoot_item_camera,
                    parent, false);
            return new GifViewHolder(v, clickListener, longClickListener);
        }
        // Any view type other than 1 or 5 gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && items.size() > 0) {
            if (holder.getItemViewType() == 1) {
                SortableImageItem item = items.get(position);
                // Both row types are resized to the same cell size before binding, so the camera
                // cell matches the picture cells.
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                holder.itemView.setLayoutParams(params);
                GifViewHolder gifHolder = (GifViewHolder) holder;
                gifHolder.bind(item, imageLoader, isMultiSelect(), sortOrder, styleMap.get(sortOrder));
            } else if (holder.getItemViewType() == 5) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                holder.itemView.setLayoutParams(params);
            }
        }
    }

    public boolean isMultiSelect() {
        return false;
    }

    @Override
    void onTaskFinished(ItemTag tag) {
        // A null extra, as built when buildResult returned nothing, leaves the current items
        // untouched. Without a payload the whole list is redrawn.
        if (tag.extra != null) {
            items.clear();
            items.addAll((Collection<SortableImageItem>) tag.extra);
            if (tag.payload != null) {
                ((DiffCalculator.DiffResult) tag.payload).dispatchUpdatesTo(this);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    ItemTag runTask(ItemTag tag, BaseTaskAdapter.ProgressListener listener) {
        // Only tags with a non-empty title are processed, which also keeps the title.equals calls
        // in buildResult from seeing null.
        if (!TextUtils.isEmpty(tag.title)) {
            return buildResult(tag, listener);
        }
        return null;
    }

    @Nullable
    @Override
    public int[] getPreloadSize(SortableImageItem item, int adapterPosition, int perItemPosition) {
        // Only picture entries with an ImageInfo have a preload size; the camera entry returns
        // null and is not preloaded.
        if (item != null && item.position == 1) {
            ImageInfo image = item.imageInfo;
            if (image != null) {
                return imageLoader.getThumbnailSize(image);
            }
        }
        return null;
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(SortableImageItem item) {
        if (item != null && item.position == 1) {
            ImageInfo image = item.imageInfo;
            if (image != null) {
                return imageLoader.loadThumbnail(image);
            }
        }
        return null;
    }

    @Override
    public List<SortableImageItem> getPreloadItems(int p1) {
        // One preload item per adapter position; p1 must be a valid index into items.
        return Collections.singletonList(items.get(p1));
    }

    public SortableImageItem getItem(int p1) {
        // Returns null only when items is null; an out-of-range index still throws from
        // ArrayList.get.
        return items != null ? items.get(p1) : null;
    }

    /**
     * setLists must be called before the diff runs, because every method reads oldItems and
     * newItems.
     */
    private class DiffCallback extends com.tencent.gallerymanager.util.diff.DiffCallback {
        List<SortableImageItem> oldItems;
        List<SortableImageItem> newItems;

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItemPosition < oldItems.size() && newItemPosition < newItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition < oldItems.size() && newItemPosition < newItems.size()) {
                // compare item's data
                SortableImageItem oldItem = oldItems.get(oldItemPosition);
                SortableImageItem newItem = newItems.get(newItemPosition);
                // Items of different types, or null items, never count as having the same
                // contents.
                if (oldItem == null || newItem == null || oldItem.position != newItem.position) {
                    return false;
                }
                //根据类型来判断item是否要刷新
                if (oldItem.position == 5) {
                    return true;
                } else if (oldItem.position == 1) {
                    // Any two camera entries are equal; pictures match when their ImageInfo keys
                    // are equal, ignoring case.
                    return oldItem.imageInfo.getKey().equalsIgnoreCase(newItem.imageInfo.getKey());
                }
            }
            return false;
        }

        @Override
        public int getOldListSize() {
            return newItems != null && newItems.size() > 0 ? newItems.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return oldItems != null && oldItems.size() > 0 ? oldItems.size() : 0;
        }

        public void setLists(List<SortableImageItem> olds, List<SortableImageItem> news) {
            oldItems = olds;
            newItems = news;
        }
    }

}
