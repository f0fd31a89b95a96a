/*
 * Builds a photo grid grouped by date for picking images for a GIF, and keeps track of the picks
 * in the order they were tapped. loadData acts only on the "option_common_init" flag. It copies
 * the input, drops GIFs and videos, and lays the rest out as section headers (type 0), photo cells
 * (type 1) and one trailing footer (type 2). While building, SelectionCounter keeps tallies for
 * each section and for the whole list, using the base class's itemStates and selectionState, and
 * each header's selected flag is set from its section's counter. toggleSelection later updates the
 * same counters, the ordered selectedItems list and each picked cell's order number in subType.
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
import com.tencent.gallerymanager.model.ExtraItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.main.gifcamera.GifPhotoHolder;
import com.tencent.gallerymanager.ui.main.gifcamera.OptionViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GifSelectAdapter extends DataLoadAdapter<ArrayList<AbsImageInfo>, ExtraItem> implements
        ListPreloader.PreloadSizeProvider<ExtraItem>, ListPreloader.PreloadModelProvider<ExtraItem> {
    private Context context;
    /**
     * Flat list of headers, photos and the footer, in display order.
     */
    private ArrayList<ExtraItem> items;
    /**
     * Picked photo items in tap order; an item's index here plus one is its subType.
     */
    private ArrayList<ExtraItem> selectedItems;
    private int itemWidth;
    private int itemHeight;
    /**
     * Starts at NONE and is the key for every itemStates lookup, counter call and bind shown here.
     */
    private OptionType selectMode = OptionType.NONE;

    public GifSelectAdapter(Context context, GlideImageLoader<ExtraItem> imageLoader) {
        super(imageLoader);
        this.context = context;
        items = new ArrayList<>();
        itemWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        itemHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        selectedItems = new ArrayList<>();
    }

    // 分组Data
    private List<ExtraItem> groupItems(ArrayList<AbsImageInfo> localImages) {
        // An empty input gives an empty list without even a footer, because only buildItems adds
        // the footer.
        ArrayList<ExtraItem> result = new ArrayList<>();
        if (localImages != null && localImages.size() > 0) {
            buildItems(result, localImages);
        }
        // Clears the list it receives, which loadData passes as a copy so that the caller's list
        // is untouched.
        localImages.clear();
        return result;
    }

    /**
     * 创建Items数据列表
     */
    private void buildItems(ArrayList<ExtraItem> items, ArrayList<AbsImageInfo> localImages) {
        // sessionState counts the section being built and is reset at each new label; each
        // finished header gets its own copy.
        SelectionCounter sessionState = new SelectionCounter();
        String lastTitle = "";
        GalleryItem currentHeader = null;
        TimelineDateUtil timelineDateUtil = new TimelineDateUtil();
        long timeStamp;
        String title;
        //遍历所有图片
        for (AbsImageInfo imageInfo : localImages) {
            //图片信息基本剔除
            if (ImageInfoUtils.isGif(imageInfo) || ImageInfoUtils.isVideo(imageInfo)){
                continue;
            }
            timeStamp = ImageInfoUtils.getTakenDate(imageInfo);
            //获取时间
            title = timelineDateUtil.formatTimelineLabel(context, timeStamp);
            // A new label closes the previous section. For example, labels A, A, B give header A,
            // two photos, header B, one photo and the footer, and header A is finalized when the B
            // photo arrives.
            if (!lastTitle.equals(title)) {
                if (items.size() > 0){
                    // The last item's parent is the header of the section being closed, because
                    // headers point to themselves and photos point to their header.
                    currentHeader = items.get(items.size() - 1).parent;
                    // A copy is taken because sessionState is reset right after.
                    currentHeader.checkedState = new SelectionCounter(sessionState);
                    boolean checked;
                    if (sessionState.isBalancedFor(selectMode)) {
                        checked = true;
                    } else {
                        checked = false;
                    }
                    currentHeader.selected = checked;
                    sessionState.reset();
                }
                ExtraItem newItem = new ExtraItem(0, null);
                // A header is its own parent, so parent lookups work whether the last item is a
                // header or a photo.
                newItem.parent = newItem;
                newItem.text = title;
                items.add(newItem);
                currentHeader = items.get(items.size() - 1);
                lastTitle = title;
            }
            //新建Item数据
            ExtraItem newItem = new ExtraItem(1, imageInfo);
            newItem.parent = currentHeader;
                // One call updates the per-mode states, the overall selection state and this
                // section's counter.
                SelectionCounter.addItemToBothHelpers(newItem, itemStates, selectionState, sessionState, selectMode);
            items.add(newItem);
        }

        // Closes the final section, which the loop never closes itself; no reset follows, so
        // setting selected before the snapshot is harmless.
        if (items.size() > 0) {
            currentHeader = items.get(items.size() - 1).parent;
            boolean isSelected;
            if(sessionState.isBalancedFor(selectMode)) {
                isSelected = true;
            } else {
                isSelected = false;
            }

            currentHeader.selected = isSelected;
            currentHeader.checkedState = new SelectionCounter(sessionState);
        }
        // Exactly one footer is added after all sections.
        items.add(new ExtraItem(2, null));
    }

    /**
     * 清空数据
     */
    public void clearItems() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    /**
     * 获取数据
     */
    public ExtraItem getItem(int position) {
        if (items != null) {
            // A position outside the list throws IndexOutOfBoundsException.
            return items.get(position);
        }
        return null;
    }

    /**
     * Preloader implementation *
     */
    @Override
    public RequestBuilder getPreloadRequestBuilder(ExtraItem item) {
        // Only photo cells are preloaded; headers and the footer return null, so Glide skips them.
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.loadThumbnail(item.imageInfo);
        }
        return null;
    }

    @Override
    @Nullable
    public int[] getPreloadSize(ExtraItem item, int adapterPosition, int perItemPosition) {
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.getThumbnailSize(item.imageInfo);
        }
        return null;
    }


    // * End of preloader implementation *

    /**
     * 获取被选中的个数
     */
    public int getSelectedCount() {
        return selectedItems != null ? selectedItems.size() : 0;
    }


    public List<? extends AbsImageInfo> getSelectedImages() {
        if (selectedItems != null) {
            ArrayList<AbsImageInfo> absImageInfoList = new ArrayList<>();
            // Images come back in tap order.
            for (ExtraItem item: selectedItems){
                absImageInfoList.add(item.imageInfo);
            }
            return absImageInfoList;
        }else {
            return null;
        }
    }

    @Override
    protected List<ExtraItem> loadData(final ArrayList<AbsImageInfo> dataList, final String flag,
                                        final ProgressCallback<ExtraItem> callback) {
        List<ExtraItem> result;
        // Any other flag, an empty flag or null data yields null, and onDataLoaded ignores a null
        // result.
        if (dataList != null && !TextUtils.isEmpty(flag) && flag.equals("option_common_init")) {
            // Copied because groupItems clears the list it receives.
            ArrayList<AbsImageInfo> items = new ArrayList<>(dataList);
            result = groupItems(items);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Select an item and notify the change
     */
    public void toggleSelection(int position) {
        if (items != null && items.size() > 0) {
            if (position > -1 && position < items.size()) {
                ExtraItem item = getItem(position);
                // The flag flips before the check below, so a header, or a photo that the current
                // mode's state rejects, changes only its selected flag and redraws that one row.
                item.selected = !item.selected;
                notifyItemChanged(position);
                if (item.itemType == 1) {
                    // Only items accepted by the state for selectMode change the counters and the
                    // order list.
                    boolean canSelect = itemStates.get(selectMode).matches(item, selectMode);
                    if (canSelect) {
                        GalleryItem section = item.parent;
                        if (item.selected) {
                            selectedItems.add(item);
                            // A new pick takes the next order number; with two photos already
                            // picked, it gets 3.
                            item.subType = selectedItems.size();
                            SelectionCounter sessionState = section.checkedState;
                            sessionState.selectedCount += 1;
                            selectionState.selectedCount += 1;
                            // The header becomes selected once the section's picked count plus its
                            // count for selectMode reaches its flaggedCount.
                            if (sessionState.selectedCount + sessionState.getCountForKey(selectMode) == section.checkedState.flaggedCount) {
                                section.selected = true;
                            }
                        } else {
                            selectedItems.remove(item);
                            SelectionCounter sessionState = section.checkedState;
                            sessionState.selectedCount -= 1;
                            selectionState.selectedCount -= 1;
                            // Removing any pick clears the header's selected flag.
                            section.selected = false;
                        }

                        // renumber the selection order
                        int idx = 0;
                        // Renumbers from 1 so the numbers stay contiguous after a removal: picks
                        // A=1, B=2, C=3 become A=1, C=2 once B is removed. Because many cells can
                        // change, the whole list is refreshed.
                        for (ExtraItem selectedItem : selectedItems) {
                            selectedItem.subType = idx + 1;
                            idx++;
                        }
                        notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * Always true; the value is passed to every header and photo bind.
     */
    public boolean isSelectionEnabled() {
        return true;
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
        if (position >= 0 && items != null && position < items.size()) {
            // The item's itemType is the view type: 0 is a header, 1 a photo, 2 the footer.
            return items.get(position).itemType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public List<ExtraItem> getPreloadItems(int position) {
        return Collections.singletonList(items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && items.size() > 0) {
            ExtraItem item = items.get(position);
            View view = holder.itemView;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Headers span the full width and photo cells get the fixed size; the footer is
            // neither resized nor bound.
            if (holder.getItemViewType() == 0) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(params);
                OptionViewHolder viewHolder = (OptionViewHolder) holder;
                viewHolder.bind(item, imageLoader, isSelectionEnabled(), selectMode, itemStates.get(selectMode));
            } else if (holder.getItemViewType() == 1) {
                params.width = itemWidth;
                params.height = itemHeight;
                view.setLayoutParams(params);
                GifPhotoHolder viewHolder = (GifPhotoHolder) holder;
                viewHolder.bind(item, imageLoader, isSelectionEnabled(), selectMode, itemStates.get(selectMode));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_gif_select_section_view, parent,
                    false);
            return new OptionViewHolder(itemView, itemClickListener, itemLongClickListener);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_gif_select_item_view, parent,
                    false);
            return new GifPhotoHolder(itemView, itemClickListener, itemLongClickListener);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent,
                    false);
            return new BlankViewHolder(itemView);
        }
    }


    @Override
    protected void onDataLoaded(List<ExtraItem> extraItems, String flag) {
        // A null result leaves the current items in place; otherwise the list is replaced in
        // place.
        if (extraItems != null) {
            items.clear();
            items.addAll(extraItems);
        }
    }


}
