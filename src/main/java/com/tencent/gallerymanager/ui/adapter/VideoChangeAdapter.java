/*
 * Shows a grid of still images built from a list of image infos, with videos left out. For
 * option_common_init, loadData copies the input, and buildItems wraps each non-video in a TextItem
 * of type 1. onDataLoaded then replaces items and refreshes the whole list. The same items feed
 * Glide preloading: getPreloadItems maps a position to its item, and only type-1 items with image
 * info produce a thumbnail request and size. Every cell is bound through a StoryPhotoViewHolder at
 * one fixed width and height taken from ThumbLayoutConfig.
 */
package com.tencent.gallerymanager.ui.adapter;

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
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.story.video.StoryPhotoViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoChangeAdapter extends DataLoadAdapter<ArrayList<AbsImageInfo>, TextItem> implements
        ListPreloader.PreloadModelProvider<TextItem>, ListPreloader.PreloadSizeProvider<TextItem> {

    /**
     * Fixed cell size applied to every bound view: the width comes from the timeline item width
     * and the height from the album item width.
     */
    private int itemWidth, itemHeight;
    private OptionType mode = OptionType.NONE;
    /**
     * Replaced wholesale by onDataLoaded; it is the only list the adapter displays.
     */
    private ArrayList<TextItem> items = new ArrayList<>();

    public VideoChangeAdapter(Context context, GlideImageLoader<TextItem> imageLoader) {
        super(imageLoader);

        itemWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();

        itemHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        new ArrayList<>();
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(TextItem textItem) {
        // Returning null tells Glide's ListPreloader to skip this item, so only image rows are
        // preloaded.
        if (textItem != null && textItem.itemType == 1 && textItem.imageInfo != null) {
            return imageLoader.loadThumbnail(textItem.imageInfo);
        }
        return null;
    }


    @Nullable
    @Override
    public int[] getPreloadSize(TextItem textItem, int adapterPosition, int perItemPosition) {
        if (textItem != null && textItem.itemType == 1 && textItem.imageInfo != null) {
            return imageLoader.getThumbnailSize(textItem.imageInfo);
        }
        return null;
    }

    private void addValidItems(ArrayList<TextItem> targets, ArrayList<AbsImageInfo> source) {
        for (AbsImageInfo info : source) {
            if (ImageInfoUtils.isVideo(info)) { // 视频源不用
                continue;
            }
            targets.add(new TextItem(1, info));
        }
    }

    /**
     * Works on the copy made by loadData, so clearing sourceData here leaves the caller's list
     * untouched. An empty source yields an empty list.
     */
    private List<TextItem> buildItems(ArrayList<AbsImageInfo> sourceData) {
        ArrayList<TextItem> targets = new ArrayList<>();
        if (sourceData != null && sourceData.size() > 0) {
            addValidItems(targets, sourceData);
        }
        sourceData.clear();
        return targets;
    }

    @Override
    protected List<TextItem> loadData(ArrayList<AbsImageInfo> data, String option, ProgressCallback<TextItem> callback) {
        // Null data, an empty option, or any option other than option_common_init yields null,
        // which onDataLoaded ignores.
        if (data == null || TextUtils.isEmpty(option)) {
            return null;
        }
        if (option.equals("option_common_init")) {
            // 提取出有效的
            return buildItems(new ArrayList<>(data));
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || items == null || position >= items.size()) {
            return super.getItemViewType(position);
        }
        return items.get(position).itemType;
    }

    @Override
    public List<TextItem> getPreloadItems(int position) {
        // Each adapter position preloads exactly its own item.
        return Collections.singletonList(items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty list binds nothing.
        if (items == null || items.size() <= 0) {
            return;
        }
        TextItem item = items.get(position);

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Every cell gets the same size whatever its view type.
        params.width = itemWidth;
        params.height = itemHeight;


        holder.itemView.setLayoutParams(params);
        // The cast holds because onCreateViewHolder only ever creates StoryPhotoViewHolder.
        StoryPhotoViewHolder vh = (StoryPhotoViewHolder) holder;
        // The style for the current mode is looked up from itemStates at each bind.
        vh.bind(item, imageLoader, isSelectionEnabled(), mode, itemStates.get(mode));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_video_change, parent, false);
        return new StoryPhotoViewHolder(v, itemClickListener, itemLongClickListener);
    }

    @Override
    protected void onDataLoaded(List<TextItem> data, String option) {
        if (data == null) {
            return;
        }
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }


    public boolean isSelectionEnabled() {
        // Always on, so every holder binds with selection enabled.
        return true;
    }


}
