/*
 * Builds and shows a photo timeline in which each run of images sharing a date label is preceded
 * by a header row. DataLoadAdapter drives the loading: loadData copies the passed images and runs
 * addTimelineItems, which sends copies of the partial result through the progress callback every
 * batchSize rows. updateProgress and onDataLoaded then replace the contents of the one items list
 * and redraw. Rows of itemType 0 are headers drawn by PhotoDateViewHolder across the full width,
 * other types are fixed-size PhotoThumbHolder cells, and only type 1 rows with an image take part
 * in Glide preloading.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.holder.PhotoDateViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoThumbHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimelineAdapter extends DataLoadAdapter<ArrayList<AbsImageInfo>, TimeLineItem> implements ListPreloader.PreloadSizeProvider<TimeLineItem>, ListPreloader.PreloadModelProvider<TimeLineItem> {
    private Animation.AnimationListener animationListener;
    private int batchSize;
    private final Context context;
    private OffsetConverter fastScroller;
    private ArrayList<TimeLineItem> items;
    private int itemHeight;
    private int itemWidth;
    private ViewClickCallback listener;
    private ViewLongClickCallback longClickListener;

    public TimelineAdapter(Context context, GlideImageLoader<TimeLineItem> imageLoader) {
        super(imageLoader);
        // Number of result rows, headers included, between progress snapshots.
        this.batchSize = 200;
        this.context = context;
        this.items = new ArrayList<>();
        this.itemWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        // Cell sizes are read once here; the height comes from the album item width setting.
        this.itemHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
    }

    @Override // com.tencent.gallerymanager.ui.adapter.DataLoadAdapter
    public void setItemClickListener(ViewClickCallback listener) {
        this.listener = listener;
    }

    public TimeLineItem getItem(int position) {
        if (position < 0 || this.items == null || position >= getItemCount()) {
            return null;
        }
        return this.items.get(position);
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setFastScroller(OffsetConverter fastScroller) {
        this.fastScroller = fastScroller;
    }

    public OffsetConverter getFastScroller() {
        return this.fastScroller;
    }

    @Override // com.tencent.gallerymanager.ui.adapter.DataLoadAdapter
    protected List<TimeLineItem> loadData(ArrayList<AbsImageInfo> extra, String query, DataLoadAdapter.ProgressCallback<TimeLineItem> callback) {
        ArrayList<TimeLineItem> result = new ArrayList<>();
        ArrayList<AbsImageInfo> imgList = new ArrayList<>();
        // Works on a copy of the passed list; an empty input gives an empty result with no
        // progress calls.
        imgList.addAll(extra);
        if (imgList.size() > 0) {
            addTimelineItems(result, imgList, callback);
        }
        return result;
    }

    @Override // com.tencent.gallerymanager.ui.adapter.DataLoadAdapter
    protected void onDataLoaded(List<TimeLineItem> data, String tag) {
        if (data != null) {
            // Refills the same list object rather than replacing it; null data leaves the current
            // rows in place.
            this.items.clear();
            this.items.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override // com.tencent.gallerymanager.ui.adapter.DataLoadAdapter
    protected void updateProgress(List<TimeLineItem> data) {
        // Each progress snapshot replaces the whole list, so the rows shown grow by whole batches
        // until onDataLoaded delivers the final list.
        super.updateProgress(data);
        if (data != null) {
            this.items.clear();
            this.items.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // itemType is the view type: 0 for headers and 1 for images, as set in addTimelineItems.
        return this.items.get(position).itemType;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_section_view, parent, false);
            // Headers get no long-click callback; listeners are fixed when the holder is created.
            return new PhotoDateViewHolder(itemView, this.listener, null, false);
        }
        View itemView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_item_view, parent, false);
        return new PhotoThumbHolder(itemView2, this.listener, this.longClickListener, this.animationListener);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimeLineItem timeLineItem = this.items.get(position);
        View view = holder.itemView;
        ViewGroup.LayoutParams itemViewLayoutParams = view.getLayoutParams();
        // A header bound to a type 0 holder spans the full row (width MATCH_PARENT) and
        // keeps its inflated height. Everything else is forced to the fixed cell size.
        if (holder.getItemViewType() == 0 && timeLineItem.isHeader()) {
            itemViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            itemViewLayoutParams.width = this.itemWidth;
            itemViewLayoutParams.height = this.itemHeight;
        }
        view.setLayoutParams(itemViewLayoutParams);
        // The holder type decides how to bind: type 0 binds the date with fixed NONE options and
        // the state kept for OptionType.NONE.
        if (holder.getItemViewType() != 0) {
            ((PhotoThumbHolder) holder).bindPhoto(timeLineItem, this.imageLoader);
        } else {
            PhotoDateViewHolder timelineHolder = (PhotoDateViewHolder) holder;
            timelineHolder.bindDate(timeLineItem, false, false, OptionType.NONE, this.itemStates.get(OptionType.NONE), false);
        }
    }

    @Override // com.bumptech.glide.ListPreloader.PreloadModelProvider
    public List<TimeLineItem> getPreloadItems(int position) {
        // Allocates a fresh singleton list on every call.
        return Collections.singletonList(this.items.get(position));
    }

    @Override // com.bumptech.glide.ListPreloader.PreloadModelProvider
    public RequestBuilder getPreloadRequestBuilder(TimeLineItem image) {
        // Headers (type 0) and rows without an image produce no request.
        if (image != null && image.itemType == 1 && image.imageInfo != null) {
            return this.imageLoader.loadThumbnail(image.imageInfo);
        }
        return null;
    }

    @Override // com.bumptech.glide.ListPreloader.PreloadSizeProvider
    @Nullable
    public int[] getPreloadSize(TimeLineItem item, int adapterPosition, int itemPosition) {
        // Same filter as the request builder, so sizes are given only for rows that are preloaded.
        if (item.itemType == 1 && item.imageInfo != null) {
            return this.imageLoader.getThumbnailSize(item.imageInfo);
        }
        return null;
    }

    // Inserts a section header before the first image of each new date.
    private void addTimelineItems(ArrayList<TimeLineItem> result, ArrayList<AbsImageInfo> items, DataLoadAdapter.ProgressCallback<TimeLineItem> callback) {
        // Rows are grouped by comparing each image's formatted label with the previous one, so
        // images that share a label but are separated by another label get a second header; the
        // input order decides the grouping.
        TimelineDateUtil dateUtil = new TimelineDateUtil();
        String prevDateStr = "";
        for (AbsImageInfo image : items) {
            long date = ImageInfoUtils.getTakenDate(image);
            String dateStr = dateUtil.formatTimelineLabel(this.context, date);
            String altStr = dateUtil.formatSlashDate(date);
            String weekStr = dateUtil.formatWeekLabel(this.context, date);
            if (!prevDateStr.equals(dateStr)) {
                prevDateStr = dateStr;
                // A header has no image, type 0, the label as its title, and the same subtitle and
                // footnote as its images.
                TimeLineItem sectionItem = new TimeLineItem((AbsImageInfo) null, 0, dateStr);
                sectionItem.setSubtitle(altStr);
                sectionItem.setFootnote(weekStr);
                result.add(sectionItem);
            }
            TimeLineItem dateItem = new TimeLineItem(image, 1, "");
            dateItem.setSubtitle(altStr);
            dateItem.setFootnote(weekStr);
            result.add(dateItem);
            int batch = this.batchSize;
            // Checked only after an image row is added: with batchSize 200 a snapshot goes out
            // whenever an image row brings the total, headers included, to 200, 400 and so on, and
            // a multiple reached by adding a header is passed over. The copy keeps later additions
            // out of the snapshot.
            if (callback != null && batch > 0 && result.size() % batch == 0) {
                callback.onProgress(new ArrayList<>(result));
            }
        }
    }
}
