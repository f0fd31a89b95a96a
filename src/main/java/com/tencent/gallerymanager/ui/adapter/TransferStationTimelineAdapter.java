/*
 * Shows cloud transfer-station images as a timeline grid in a RecyclerView, with date header rows
 * between groups of image rows, and tracks which images are selected in edit mode. Lists are
 * rebuilt by named tasks passed to the base adapter: runTask sends "delete" to applyDelete,
 * "refresh_section_count" to applySectionCountRefresh and any other title to applyLoadedItems, and
 * each builds a new row list in the task's extra field. onTaskFinished then hands that list to
 * commitResult, which replaces displayItems and refreshes the view. Selection counts live in three
 * places that must stay in step: the selectedItems set, each header's checkedState counter and the
 * adapter-wide defaults counter from the base adapter. The styleMap entry for displayMode decides
 * which rows may be selected.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.transferstation.bean.TransferItem;
import com.tencent.gallerymanager.business.transferstation.holder.TransferDateHolder;
import com.tencent.gallerymanager.business.transferstation.holder.TransferImageHolder;
import com.tencent.gallerymanager.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.item.CloudTransferItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Also supplies Glide's ListPreloader with the model and size to preload for each row, so
 * thumbnails can be fetched before their rows scroll into view.
 */
public class TransferStationTimelineAdapter extends BaseTaskAdapter<TransferItem> implements ListPreloader.PreloadModelProvider<TransferItem>, ListPreloader.PreloadSizeProvider<TransferItem> {

    /**
     * All four lists start empty, so the getters return empty results, not null, until a task has
     * been committed.
     */
    public TransferStationTimelineAdapter(Context context, GlideImageLoader<TransferItem> provider) {
        mContext = context;
        glideProvider = provider;
        itemWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        // Row height uses the album item width, not a separate height value, so image cells take
        // the timeline width by the album width.
        itemHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        sourceItems = new ArrayList<>();
        mSections = new ArrayList<>();
        displayItems = new ArrayList<>();
        selectedItems = new HashSet<>();
    }

    private GlideImageLoader<TransferItem> glideProvider;

    private final Context mContext;

    private int itemWidth;
    private int itemHeight;

    private boolean editMode = false;

    /**
     * Rows as shown, with header items (itemType 0) placed before the image items of their group;
     * only commitResult replaces its contents.
     */
    private List<TransferItem> displayItems;
    /**
     * Flat media items without headers, kept between loads so "add" and "refresh_head" can rebuild
     * the timeline from the earlier data.
     */
    private List<TransferItem> sourceItems;

    /**
     * Selected rows; membership follows TransferItem's equals and hashCode, which is also how
     * applyLoadedItems restores selection for newly built items.
     */
    private Set<TransferItem> selectedItems;
    /**
     * Registry of every header ever created, looked up by title so a later load reuses the same
     * header object for a date instead of making a new one.
     */
    private List<TransferItem> mSections;


    /**
     * Null input is ignored and an item already in the set is not added again, so the set size
     * counts distinct selected rows.
     */
    private void addSelected(TransferItem nowItem) {
        if (nowItem != null) {
            if (!selectedItems.contains(nowItem)) {
                selectedItems.add(nowItem);
            }

        }

    }

    /**
     * Returns the first registered header whose sectionTitle equals the title exactly; an empty
     * title or no match gives null.
     */
    private TransferItem findSectionByTitle(String title) {
        if (!TextUtils.isEmpty(title) && mSections != null) {
            for (TransferItem section : mSections) {
                if (title.equals(section.sectionTitle)) {
                    return section;
                }
            }
        }

        return null;
    }

    /**
     * Linear scan that skips null rows, headers, rows without a dataSource and rows whose name is
     * empty; the first case-insensitive name match wins, and -1 means no match.
     */
    private int findIndexByName(List<TransferItem> list, String name) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                TransferItem data = list.get(i);
                if (data == null) {
                    continue;
                }
                if (data.isHeader()) {
                    continue;
                }

                if (data.dataSource == null) {
                    continue;
                }
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(data.dataSource.getName())) {
                    continue;

                }
                if (name.equalsIgnoreCase(data.dataSource.getName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Reports to the state listener whether the base adapter's defaults counter is balanced for
     * the current displayMode, plus the number of distinct selected rows.
     */
    private void notifySelectionChanged() {
        boolean selectedAll = defaults.isBalancedFor(displayMode);
        if (stateListener != null) {
            stateListener.onStateChanged(selectedAll, selectedItems.size());
        }
    }

    private void removeSelected(TransferItem nowItem) {
        if (nowItem != null) {
            if (selectedItems.contains(nowItem)) {
                selectedItems.remove(nowItem);
            }
        }

    }

    /**
     * The payload is every image row in displayItems (from getAllImageInfos), not only the
     * selected ones; the base adapter's queue later runs it through runTask into applyDelete.
     */
    public void deleteSelected() {
        ItemTag taskTag = new ItemTag("delete");
        taskTag.payload = getAllImageInfos();
        enqueue(taskTag);
    }

    /**
     * Resets the flag on every row and the counters on headers and in defaults together, so
     * isAllSelected and the header states agree after the clear.
     */
    public void clearSelection() {
        for (TransferItem item : displayItems) {
            item.setSelected(false);
            if (item.checkedState != null) {
                item.checkedState.selectedCount = 0;
            }
        }

        defaults.selectedCount = 0;
        if (selectedItems != null) {
            selectedItems.clear();
        }

        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Returns null only when displayItems is null; otherwise the list holds each image row's
     * dataSource in display order, and an empty timeline gives an empty list.
     */
    public ArrayList<CloudTransferItem> getAllImageInfos() {
        if (displayItems != null) {
            ArrayList<CloudTransferItem> infos = new ArrayList<>();
            for (TransferItem item : displayItems) {
                if (item == null) {
                    continue;
                }
                // 1 为图片项
                if (item.itemType != 1) {
                    continue;
                }
                if (item.dataSource == null) {
                    continue;
                }

                // Image rows are assumed to carry a CloudTransferItem; any other dataSource type
                // would throw here.
                CloudTransferItem info = (CloudTransferItem) item.dataSource;
                infos.add(info);
            }

            return infos;

        }
        return null;

    }

    /**
     * Total comes from the defaults counter filled while building the timeline, not from
     * displayItems.size(), so header rows are not counted.
     */
    public int getTotalCount() {
        return defaults.flaggedCount;
    }

    /**
     * Bounds-checked access: a negative or too large position returns null instead of throwing.
     */
    public TransferItem getItemAt(int position) {

        if (position < 0 || displayItems == null || position >= displayItems.size()) {
            return null;
        }
        return displayItems.get(position);

    }

    public TransferItem getItemFromList(List<TransferItem> list, int position) {
        if (position < 0 || list == null || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    /**
     * Like findPosition, but once the list exists a missing name returns 0 (the first row) instead
     * of -1; an empty name or a null list still gives -1.
     */
    public int findPositionOrFirst(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        if (displayItems != null) {
            for (int i = 0; i < displayItems.size(); i++) {
                TransferItem data = displayItems.get(i);
                if (data == null) {
                    continue;
                }
                if (data.isHeader()) {
                    continue;
                }
                if (data.dataSource == null) {
                    continue;
                }
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(data.dataSource.getName())) {
                    continue;

                }
                if (name.equalsIgnoreCase(data.dataSource.getName())) {
                    return i;
                }
            }

            return 0;
        }

        return -1;

    }

    /**
     * Returns the index in displayItems of the first non-header row whose name matches ignoring
     * case, or -1; the index counts header rows too, so it can be used directly as an adapter
     * position.
     */
    public int findPosition(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        if (displayItems != null) {
            for (int i = 0; i < displayItems.size(); i++) {
                TransferItem data = displayItems.get(i);
                if (data == null) {
                    continue;
                }
                if (data.isHeader()) {
                    continue;
                }
                if (data.dataSource == null) {
                    continue;
                }
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(data.dataSource.getName())) {
                    continue;

                }
                if (name.equalsIgnoreCase(data.dataSource.getName())) {
                    return i;
                }
            }
        }

        return -1;

    }








    public List<TransferItem> getItems() {
        return displayItems;
    }


    /**
     * 给RecycleView 预加载数据源
     */
    @Override
    public RequestBuilder getPreloadRequestBuilder(TransferItem item) {
        // Only image rows (itemType 1) are preloaded; the image info is looked up by the item's id
        // through TransferStationManager.
        if (item != null && item.itemType == 1) {
            if (item.dataSource != null) {
                CloudTransferStationImageInfo info = TransferStationManager.getInstance().getImageByIndex(((CloudTransferItem) item.dataSource).getId());
                return glideProvider.loadThumbnail(info);
            }
        }
        return null;
    }

    /**
     * 给RecycleView 预加载尺寸
     */
    @Override
    public int[] getPreloadSize(TransferItem item, int adapterPosition, int itemPosition) {
        // Returns null when the image info cannot be found; item itself is used without a null
        // check, unlike in getPreloadRequestBuilder.
        if (item.itemType == 1 && item.dataSource != null) {

            CloudTransferStationImageInfo info = TransferStationManager.getInstance().getImageByIndex(((CloudTransferItem) item.dataSource).getId());

            if (info != null) {
                return glideProvider.getThumbnailSize(info);
            }

        }
        return null;
    }



    /**
     * Order follows HashSet iteration, not timeline order; the list is empty when nothing is
     * selected and null only if the set is null.
     */
    public ArrayList<CloudTransferItem> getSelectedImageInfos() {
        if (selectedItems != null) {
            ArrayList<CloudTransferItem> images = new ArrayList<>(
                    selectedItems.size());
            for (TransferItem item : selectedItems) {
                if (item != null) {
                    if (item.dataSource != null) {
                        CloudTransferItem imageInfo = (CloudTransferItem) item.dataSource;
                        images.add(imageInfo);
                    }

                }
            }
            return images;
        }
        return null;

    }

    /**
     * Rows counted under the displayMode key are added to the selected count, and the sum is
     * compared with the total; for example 10 flagged items, 3 under the key and 7 selected gives
     * 7 + 3 == 10, so everything is selected.
     */
    public boolean isAllSelected() {
        return defaults.selectedCount + defaults.getCountForKey(displayMode) == getTotalCount();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * When everything is already selected this works as a clear; otherwise it marks every row that
     * the displayMode style accepts and rebuilds the counters from the headers.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            clearSelection();
        } else {
            if (displayItems != null && displayItems.size() > 0) {

                int selectedAll = 0;
                for (int i = 0; i < displayItems.size(); i++) {
                    TransferItem nowItem = displayItems.get(i);
                    if (nowItem == null) {
                        continue;
                    }
                    if (styleMap.get(displayMode).matches(nowItem, displayMode)) {
                        addSelected(nowItem);
                        nowItem.setSelected(true);
                    }
                    // 0 为分组头
                    if (nowItem.itemType == 0) {
                        // A header's selected count becomes its flagged count minus the rows under
                        // the displayMode key; for example 5 flagged with 2 under the key gives 3,
                        // and the sum over all headers becomes defaults.selectedCount.
                        nowItem.checkedState.selectedCount = nowItem.checkedState.flaggedCount - nowItem.checkedState.getCountForKey(displayMode);
                        selectedAll = selectedAll + nowItem.checkedState.selectedCount;
                        nowItem.setSelected(true);
                    }
                }
                defaults.selectedCount = selectedAll;
            }

            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }



    /**
     * The filter mode passed to the style map and counters; changing it affects which rows count
     * as selectable and how the totals compare.
     */
    public OptionType displayMode = OptionType.NONE;

    /**
     * Only the selection listener is told; rows are not re-bound, so the view shows the new mode's
     * checkbox state only after the next data change.
     */
    public void setDisplayMode(OptionType displayMode) {
        this.displayMode = displayMode;
        notifySelectionChanged();
    }

    /**
     * Leaving edit mode clears the selection first, so no selected state survives into normal
     * browsing.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            clearSelection();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (displayItems != null) {
            return displayItems.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || displayItems == null || position >= displayItems.size()) {
            return 0;
        }

        TransferItem mediaFile = displayItems.get(position);
        if (mediaFile != null) {
            return mediaFile.itemType;
        } else {
            return 0;
        }

    }

    /**
     * Tapping a header selects or clears its whole group; tapping an image changes only that row
     * and then updates its header's counter and flag.
     */
    public void toggleItemSelection(int position) {
        if (displayItems == null || displayItems.size() <= 0) {
            return;
        }
        if (position <= -1 || position >= displayItems.size()) {
            return;
        }

        TransferItem nowItem = getItemAt(position);
        // The flag is flipped before the style check, so a row the style rejects still changes its
        // own flag but not the set or the counters.
        boolean needSelect = !nowItem.selected;
        nowItem.selected = needSelect;
        notifyItemChanged(position);
        if (nowItem.itemType == 0) {

            // Relies on a header's items directly following it in displayItems and on flaggedCount
            // equalling the number of those items, so position + i walks exactly the group.
            for (int i = 1; i <= displayItems.get(position).checkedState.flaggedCount; i++) {
                int nextPosition = position + i;
                TransferItem nextItem = getItemAt(nextPosition);
                // 1 为图片项, 3 为功能项
                if (nextItem.itemType == 1 || nextItem.itemType == 3) {
                    if (styleMap.get(displayMode).matches(nextItem, displayMode)) {
                        // Only rows whose state really changes are counted, so toggling a partly
                        // selected group never counts a row twice.
                        if (needSelect) {
                            if (!nextItem.selected) {
                                nextItem.selected = true;
                                addSelected(nextItem);
                                nowItem.checkedState.selectedCount++;
                                defaults.selectedCount++;
                            }
                        } else {
                            if (nextItem.selected) {
                                nextItem.selected = false;
                                removeSelected(nextItem);
                                nowItem.checkedState.selectedCount--;
                                defaults.selectedCount--;
                            }
                        }
                        notifyItemChanged(nextPosition);
                    }
                }



            }
            notifySelectionChanged();
        } else {
            if (styleMap.get(displayMode).matches(nowItem, displayMode)) {
                GalleryItem sectionItem = nowItem.parent;
                if (needSelect) {
                    addSelected(nowItem);
                    sectionItem.checkedState.selectedCount++;
                    defaults.selectedCount++;
                    notifySelectionChanged();

                    // The header turns selected when its selected rows plus its rows under the
                    // displayMode key reach its flagged count; for example 4 flagged, 1 under the
                    // key and 3 selected gives 3 + 1 == 4.
                    if (sectionItem.checkedState.selectedCount + sectionItem.checkedState.getCountForKey(displayMode) == sectionItem.checkedState.flaggedCount) {
                        sectionItem.selected = true;
                        int sectionPosition = displayItems.indexOf(sectionItem);
                        notifyItemChanged(sectionPosition);
                    }
                } else {
                    removeSelected(nowItem);
                    sectionItem.checkedState.selectedCount--;
                    defaults.selectedCount--;
                    notifySelectionChanged();
                    // Deselecting any one row always clears its header's flag, since the group can
                    // no longer be fully selected.
                    sectionItem.selected = false;
                    int sectionPosition = displayItems.indexOf(sectionItem);
                    notifyItemChanged(sectionPosition);
                }

            }
        }

        String iUseLog = "nowItem.mSectionRefer" + nowItem.parent.checkedState.flaggedCount + ":" + nowItem.parent.checkedState.selectedCount + ":" + nowItem.parent.checkedState.getCountForKey(displayMode);

    }



    @Override
    public List<TransferItem> getPreloadItems(int position) {
        // Preloads one row per position; the position must lie inside displayItems, as get is
        // called without a bounds check.
        return Collections.singletonList(displayItems.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (GalleryActionUtils.isValidIndex(position, displayItems)) {
            TransferItem item = displayItems.get(position);
            if (item != null) {

                View parentView = holder.itemView;
                ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
                // A header bound into a header holder gets a size of 0 by 0; every other row gets
                // the grid cell size.
                if (holder.getItemViewType() == 0 && item.itemType == 0) {
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                } else {
                    layoutParams.width = itemWidth;
                    layoutParams.height = itemHeight;

                }

                parentView.setLayoutParams(layoutParams);



                // Only view types 0 and 1 are bound; rows of any other type keep their size but no
                // content.
                if (holder.getItemViewType() == 0) {

                    TransferDateHolder sectionHolder = (TransferDateHolder) holder;
                    sectionHolder.bindHeader(item, isEditMode(), false, displayMode, styleMap.get(displayMode));
                } else if (holder.getItemViewType() == 1) {

                    TransferImageHolder imageHolder = (TransferImageHolder) holder;

                    imageHolder.bind(item, glideProvider, isEditMode(), false, displayMode, styleMap.get(displayMode));

                }


            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a date header view; every other view type, including 3, inflates an
        // image cell with click and long-click listeners.
        if (viewType == 0) {
            View sectionView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.photo_thumb_timeline_section_view, parent, false);
            return new TransferDateHolder(sectionView, clickListener, null, false);
        }
        View imageView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_thumb_timeline_item_view, parent, false);
        return new TransferImageHolder(imageView, clickListener, longClickListener);
    }


    /**
     * Despite the name, orders by getSize in ascending order: when object2 is larger the offset is
     * positive and -1 puts object1 first, so the smaller item comes first; equal sizes compare as
     * 0.
     */
    public static class TimeDescComparator implements Comparator<CloudTransferItem>, Serializable {
        @Override
        public int compare(CloudTransferItem object1, CloudTransferItem object2) {
            long offset = object2.getSize() - object1.getSize();
            if (offset > 0) {
                return -1;
            } else if (offset < 0) {
                return 1;
            }

            return 0;
        }
    }



    /**
     * Builds the full row list for "init", "add", "refresh_head" and any other title; synchronized
     * with the other apply methods, so only one of these three builders runs at a time on this
     * adapter.
     */
    private synchronized ItemTag applyLoadedItems(ItemTag task, ProgressListener listener) {
        long time0 = System.currentTimeMillis();
        List<TransferItem> destinationList = new ArrayList<>(500);

        List<TransferItem> combinedCopy = new ArrayList<>(500);



        if (task == null) {
            return null;
        }
        String taskName = task.title;

        ArrayList<CloudTransferItem> data = null;
        // The payload is cast without checking its element type; a non-list payload leaves data
        // null and no new items are added.
        if (task.payload instanceof ArrayList) {
            data = (ArrayList<CloudTransferItem>) task.payload;
        }
        if (data != null) {
            Collections.sort(data, new TimeDescComparator());
        }


        // The adapter-wide counters are rebuilt from scratch in the grouping loop below, so they
        // are reset before any item is counted.
        defaults.reset();
        // 这里只处理当相关的任务列表. 比如刷新,或者全新数据
        if ("init".equals(taskName) && sourceItems.size() > 0) {
            sourceItems.clear();
        } else if ("add".equals(taskName) && sourceItems.size() > 0) {
            combinedCopy.addAll(sourceItems);

        } else if (taskName.equals("refresh_head") && sourceItems.size() > 0) {
            combinedCopy.addAll(sourceItems);
        }

        TimelineDateUtil timeLineDateUtil = new TimelineDateUtil();

        // Only "init" and "add" wrap payload items as image rows; "refresh_head" only regroups the
        // existing items.
        if (taskName.equals("init") || taskName.equals("add")) {
            if (data != null && data.size() > 0) {

                for (CloudTransferItem baseMedia : data) {
                    long backupTime = ImageInfoUtils.getEntryDate(baseMedia);
                    String itemDateLabel = timeLineDateUtil.formatSlashDate(backupTime);
                    String weekLabel = timeLineDateUtil.formatWeekLabel(mContext, backupTime);

                    TransferItem mediaItem = new TransferItem(baseMedia,
                            1, null);

                    mediaItem.setDateLabel(itemDateLabel);
                    mediaItem.setWeekLabel(weekLabel);
                    // On a fresh load in edit mode, a new item is marked selected when an equal
                    // item is already in selectedItems, so selection survives a reload.
                    if (taskName.equals("init") && isEditMode()) {
                        if (selectedItems != null && selectedItems.size() > 0) {
                            if (selectedItems.contains(mediaItem)) {
                                mediaItem.selected = true;
                            }
                        }

                    }

                    combinedCopy.add(mediaItem);
                }
            }


        }


        String log = "time1 = " + (System.currentTimeMillis() - time0);
        TransferItem sectionItem = null;
        String actionStringRes = "";
        String lastItemDate = "";
        int subItemCount = 0;
        SelectionCounter preCounter = new SelectionCounter();
        // Groups items into sections: a new header starts whenever the timeline label differs from
        // the previous item's, so only consecutive items with the same label share a header.
        for (TransferItem mediaFile : combinedCopy) {
            long mediaTime = ImageInfoUtils.getEntryDate(mediaFile.dataSource);
            actionStringRes = timeLineDateUtil.formatTimelineLabel(mContext, mediaTime);
            String sectionDateLabel = timeLineDateUtil.formatSlashDate(mediaTime);
            String fullWeekLabel = timeLineDateUtil.formatWeekLabel(mContext, mediaTime);
            boolean needNewSectionHead = !lastItemDate.equals(actionStringRes);
            if (needNewSectionHead) {
                // 处理计数器
                if (destinationList.size() > 0) {
                    TransferItem lastItem = destinationList.get(destinationList.size() - 1);
                    // 用重新计算的计数器来赋值
                    lastItem.parent.checkedState = new SelectionCounter(preCounter);
                    // 清计数器
                    preCounter.reset();
                }

                // Progress is only reported at a section boundary after more than 200 items since
                // the last report, so the listener receives a copy of whole finished groups.
                if (subItemCount > 200 && listener != null) {
                    task.owner = new ArrayList<TransferItem>(destinationList);
                    task.checked = true;
                    listener.onProgress(task);
                    subItemCount = 0;
                }
                sectionItem = findSectionByTitle(actionStringRes);


                // An existing header for this label is reused and re-added; otherwise a new one is
                // made, given labels and registered in mSections for later loads.
                if (sectionItem != null) {
                    // A header is its own parent, so looking up lastItem.parent gives the header
                    // whether the last row is an image or the header itself.
                    sectionItem.parent = sectionItem;
                    destinationList.add(sectionItem);
                } else {

                    sectionItem = new TransferItem(null,
                            0, actionStringRes);
                    sectionItem.setDateLabel(sectionDateLabel);
                    sectionItem.setWeekLabel(fullWeekLabel);

                    sectionItem.parent = sectionItem;
                    destinationList.add(sectionItem);

                    mSections.add(sectionItem);


                }
                sectionItem = destinationList.get(destinationList.size() - 1);
                lastItemDate = actionStringRes;
            }

            // Counts the item into both the adapter-wide defaults and the current group's running
            // counter, using the style map and display mode.
            SelectionCounter.addItemToBothHelpers(mediaFile, styleMap, defaults, preCounter, displayMode);
            mediaFile.parent = sectionItem;
            destinationList.add(mediaFile);

            subItemCount++;

        }

        // The loop only copies counters when the next group starts, so the last group's counter is
        // assigned here.
        if (destinationList.size() > 0) {
            TransferItem lastItem = destinationList.get(destinationList.size() - 1);
            // 用重新计算的计数器来赋值
            lastItem.parent.checkedState = new SelectionCounter(preCounter);


        }

        log = "time = " + (System.currentTimeMillis() - time0);

        // The flat list is replaced by the combined items so the next "add" or "refresh_head"
        // builds on this result; the rows with headers go back in task.extra for commitResult.
        sourceItems.clear();
        sourceItems.addAll(combinedCopy);

        task.extra = destinationList;

        return task;
    }

    /**
     * Starts from a copy of displayItems and removes each payload item found by name ignoring
     * case, keeping the counters, the selection set, the flat list and the header registry in
     * step.
     */
    private synchronized ItemTag applyDelete(ItemTag task) {


        List<TransferItem> mList = new ArrayList<>();

        List<CloudTransferItem> imageInfos = null;

        if (task == null) {
            return null;
        }
        String taskName = task.title;

        ArrayList<CloudTransferItem> data = null;
        if (task.payload instanceof ArrayList) {
            data = (ArrayList<CloudTransferItem>) task.payload;
        }

        // With a missing or empty payload mList stays empty, and committing that result empties
        // the displayed list.
        if (data != null && data.size() > 0) {
            imageInfos = new ArrayList<>(data);
            Collections.sort(imageInfos, new TimeDescComparator());

            if (!TextUtils.isEmpty(taskName) && taskName.equals("delete")) {

                mList.addAll(displayItems);


                for (CloudTransferItem baseMedia : imageInfos) {
                    int tagPosition = findIndexByName(mList, baseMedia.getName());
                    if (tagPosition >= 0) {
                        TransferItem item = mList.get(tagPosition);
                        if (item != null) {
                            GalleryItem sectionItem = item.parent;
                            // The item is taken out of both the adapter-wide and its section's
                            // counters before it leaves the lists, using the section stored as its
                            // parent.
                            SelectionCounter.removeItemFromBothHelpers(item, styleMap, defaults, sectionItem.checkedState, displayMode);

                            mList.remove(item);

                            if (selectedItems != null && selectedItems.contains(item)) {
                                selectedItems.remove(item);
                            }
                            if (sourceItems != null && sourceItems.contains(item)) {
                                sourceItems.remove(item);
                            }



                            // When the section's counter has fallen below one item, the now empty
                            // header is removed from the rows and from the registry, so a later
                            // load builds a fresh header for that date.
                            if (sectionItem.checkedState.flaggedCount < 1) {
                                if (sectionItem instanceof TransferItem) {

                                    if (mList.contains(sectionItem)) {
                                        mList.remove(sectionItem);
                                    }
                                    if (mSections.contains(sectionItem)) {
                                        mSections.remove(sectionItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            imageInfos.clear();
        }


        // 只剩下一个 2 类型的项时清空列表
        if (mList.size() == 1) {
            TransferItem nowItem = mList.get(0);
            if (nowItem.itemType == 2) {
                mList.clear();
            }
        }

        task.extra = mList;
        return task;
    }



    /**
     * Recounts each section that holds a date of the payload items and returns the updated copy of
     * displayItems; a missing payload returns null, and commitResult then changes nothing.
     */
    private synchronized ItemTag applySectionCountRefresh(ItemTag adapterTask) {
        List<TransferItem> nextList = new ArrayList<>(displayItems);

        if (adapterTask == null) {
            return null;
        }
        String taskName = adapterTask.title;
        List<CloudTransferItem> imageInfos = null;
        if (adapterTask.payload instanceof ArrayList<?>) {
            imageInfos = (ArrayList<CloudTransferItem>) adapterTask.payload;
        }

        if (imageInfos == null) {
            return null;
        }
        // Sorts the caller's payload list in place; the section tags below go into a set, so each
        // date is recounted once however many payload items share it.
        Collections.sort(imageInfos, new TimeDescComparator());
        TimelineDateUtil timeLineDateUtil = new TimelineDateUtil();

        HashSet<String> sectionTags = new HashSet<>();

        for (CloudTransferItem baseMedia : imageInfos) {
            long mediaDateTime = ImageInfoUtils.getEntryDate(baseMedia);
            String sectionTag = timeLineDateUtil.formatSlashDate(mediaDateTime);
            sectionTags.add(sectionTag);
        }


        // For each date tag, finds the first header whose tag equals it; dates without a header
        // are skipped.
        for (String sectionTag : sectionTags) {
            int sectionFilePosition = -1;
            for (int j = 0; j < nextList.size(); j++) {

                TransferItem mediaFile = getItemFromList(nextList, j);
                if (mediaFile == null) {
                    continue;
                }
                if (!mediaFile.isHeader()) {
                    continue;
                }
                String nextTag = sectionTag + ";" + mediaFile.tag;

                if (sectionTag.equals(mediaFile.tag)) {
                    sectionFilePosition = j;
                    break;
                }
            }
            String sectionViewPosition = "" + sectionFilePosition;
            if (sectionFilePosition < 0) {
                continue;

            }


            TransferItem sectionFile = getItemFromList(nextList, sectionFilePosition);
            if (sectionFile == null) {
                continue;
            }



            // Takes this section's old per-key counts out of the adapter-wide totals before the
            // recount adds the new ones back; keys missing from the totals start at 0.
            for (OptionType key : styleMap.keySet()) {
                if (defaults.keyCounts.containsKey(key)) {
                    defaults.keyCounts.put(key, defaults.getCountForKey(key)
                            - sectionFile.checkedState.getCountForKey(key));

                } else {
                    defaults.keyCounts.put(key, 0);
                }
            }



            sectionFile.checkedState.keyCounts.clear();
            SelectionCounter preCounter = new SelectionCounter();

            // Re-adds the flaggedCount rows that follow the header into a new counter, relying on
            // the group's rows directly following its header.
            for (int i = 1; i <= sectionFile.checkedState.flaggedCount; i++) {
                int sectViewPosition = sectionFilePosition + i;
                TransferItem mediaFile = getItemFromList(nextList, sectViewPosition);

                SelectionCounter.addItemPreferSecond(mediaFile, styleMap, defaults, preCounter, displayMode);


            }

            // 用重新计算的计数器来赋值
            sectionFile.checkedState = preCounter;


            String aftLog = sectionFile.checkedState.flaggedCount + ";" + sectionFile.checkedState.selectedCount + ";" + sectionFile.checkedState.getCountForKey(displayMode);

        }


        adapterTask.extra = nextList;

        return adapterTask;
    }

    /**
     * The data listener gets the raw result even when it is null; only a non-null result resets
     * the safe range, replaces displayItems, refreshes the view and returns true.
     */
    private boolean commitResult(ItemTag adapterTask) {

        if (adapterTask == null) {
            return false;
        }

        if (dataListener != null) {
            dataListener.onDataLoaded((ArrayList<TransferItem>) adapterTask.extra);
        }

        if (adapterTask.extra != null) {

            if (safeRangeListener != null) {
                safeRangeListener.onRangeReset();
            }

            ArrayList<TransferItem> itemList = (ArrayList<TransferItem>) adapterTask.extra;
            if (itemList != null && itemList.size() > 0) {

                displayItems.clear();
                displayItems.addAll((ArrayList<TransferItem>) adapterTask.extra);
            } else {
                displayItems.clear();
            }


            notifyDataSetChanged();
            notifySelectionChanged();
            return true;
        } else {
            return false;
        }


    }

    @Override
    void onTaskFinished(ItemTag task) {
        commitResult(task);
    }

    @Override
    ItemTag runTask(ItemTag task, ProgressListener listener) {
        if (task == null) {
            return null;
        }
        if ("delete".equals(task.title)) {
            return applyDelete(task);
        } else if ("refresh_section_count".equals(task.title)) {
            return applySectionCountRefresh(task);
        } else {

            return applyLoadedItems(task, listener);
        }

    }


}
