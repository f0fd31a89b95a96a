/*
 * Drives a RecyclerView of cloud photos for one album, grouped into date sections under a title
 * row, with multi-selection and Glide preloading. runTask builds a new row list off the current
 * state and leaves it in the ItemTag's extra: "delete" strips removed photos, while "init" and
 * "add" rebuild the date-sorted, sectioned list. onTaskFinished then swaps that list into
 * displayList, notifies the view and refreshes the title's date range. Selection is tracked three
 * ways that toggle and select-all keep in step: each row's selected flag, per-section
 * SelectionCounter values, and the shared defaults counter plus selectedItems.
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
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.LabelItem;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.holder.BackupHolder;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.holder.AlbumDetailPhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.TitleHolder;
import com.tencent.gallerymanager.util.ListUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 云相册，详情界面图片数据
 */

public class AlbumDetailAdapter extends BaseTaskAdapter<LabelItem> implements ListPreloader.PreloadModelProvider<LabelItem>, ListPreloader.PreloadSizeProvider<LabelItem> {

    private final String TAG = AlbumDetailAdapter.class.getSimpleName();

    private final Context context;

    /**
     * Section header rows (type 0) keyed by caption, kept across loads so a date label maps to the
     * same header object each time.
     */
    private final List<LabelItem> headerList;   //标头
    /**
     * Every photo row from the latest load, newest first; an "add" load merges new photos into it
     * before regrouping.
     */
    private final List<LabelItem> sortedList;   //根据时间排序
    /**
     * Rows bound to the view: a type-5 title at index 0, then type-0 section headers each followed
     * by their type-1 photos, and optionally a trailing type-2 footer.
     */
    private final List<LabelItem> displayList; //当前显示的
    /**
     * Rows currently selected; kept in step with each row's selected flag by the toggle,
     * select-all and delete paths.
     */
    private Set<LabelItem> selectedItems;

    /**
     * Also passed to every holder's bind and, on an "init" load, gates restoring earlier
     * selections.
     */
    private boolean footerVisible = false;

    private GlideImageLoader<LabelItem> imageLoader;

    private String headerLabel; //相册名字

    /**
     * Forced pixel heights applied in onBindViewHolder to the title row and to section header
     * rows.
     */
    private int headerHeight;   //头部高度
    private int stickerHeight;  //粘性布局高度

    private final int columnCount;
    /**
     * Key into styleMap and the counters' getCountForKey; it decides which rows selection actions
     * apply to.
     */
    private OptionType groupMode = OptionType.NONE;
    private boolean selectable = true;


    /**
     * Both heights are read once from dimension resources; columnCount and selectable only reach
     * the title holder created in onCreateViewHolder.
     */
    public AlbumDetailAdapter(GlideImageLoader<LabelItem> imageLoader, Context context, int columnCount, Boolean
            selectable) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.headerList = new ArrayList<>();
        this.sortedList = new ArrayList<>();
        this.displayList = new ArrayList<>();
        this.selectedItems = new HashSet<>();
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.cloud_album_detail_header_height);
        stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
        this.columnCount = columnCount;
        this.selectable = selectable;
    }

    /**
     * A null item is ignored, so callers can pass a lookup result straight through.
     */
    private void addSelected(LabelItem item) {
        if (item == null) {
            return;
        }
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    private void removeSelected(LabelItem item) {
        if (item == null) {
            return;
        }
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
    }

    /**
     * 按id查找标头
     */
    private LabelItem findHeaderById(String id) {
        // Returns the first header whose caption equals id; an empty or null id yields null, so
        // loadItems then creates a new header.
        if (!TextUtils.isEmpty(id) && headerList != null) {
            for (LabelItem item : headerList) {
                if (item.caption.equals(id)) {
                    return item;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 查找底部有没有加载项
     *
     * @return 底部有没有加载项
     */
    private boolean hasFooter() {
        // A footer counts only when it is the last row and has type 2; updateFooter relies on this
        // to avoid adding a second one.
        return displayList.size() > 0 && displayList.get(displayList.size() - 1).itemType == 2;
    }

    private void updateSelectionState() {
        // All are selected when the selected count plus the count reported for groupMode equals
        // the total flagged count, e.g. 7 selected + 3 reported = 10 flagged gives true.
        boolean allSelected = defaults.selectedCount + defaults.getCountForKey(groupMode) == defaults.flaggedCount;

        if (stateListener != null) {
            stateListener.onStateChanged(allSelected, selectedItems.size());
        }
    }

    /**
     * 更新标头标题
     */
    private void updateHeaderTitle(boolean delayNotify) {
        // Needs at least the title row and one more row; with fewer there is nothing to date.
        if (displayList == null || displayList.size() <= 1) {
            return;
        }
        LabelItem item = displayList.get(0);
        TimelineDateUtil dateUtil = new TimelineDateUtil();
        final String NONE_STR = "";
        String date = "";
        String date2 = "";
        long timestamp1 = 0;
        long timestamp2 = 0;
        if (item != null && displayList.size() > 1) {
            if (displayList.size() > 2) {
                // Index 2 is the first row after the title and the first section header; if it or
                // the last row has no data source, for example a trailing footer, both timestamps
                // fall back to 0.
                if (getItem(2).dataSource == null || getItem(displayList.size() - 1).dataSource == null) {
                    timestamp1 = 0;
                    timestamp2 = 0;
                } else {
                    timestamp1 = ImageInfoUtils.getEntryDate(displayList.get(2).dataSource);
                    timestamp2 = ImageInfoUtils.getEntryDate(displayList.get(displayList.size() - 1).dataSource);
                    // XOR swap so that timestamp1 holds the earlier date: starting from 1000 and
                    // 500, the three steps leave timestamp1 = 500 and timestamp2 = 1000.
                    if (timestamp1 > timestamp2) {
                        timestamp1 = timestamp1 ^ timestamp2;
                        timestamp2 = timestamp2 ^ timestamp1;
                        timestamp1 = timestamp1 ^ timestamp2;
                    }
                }

                date = dateUtil.formatDotDate(timestamp1);
                date2 = dateUtil.formatDotDate(timestamp2);
                // Same formatted day at both ends shows a single date; otherwise the subtitle
                // becomes "earlier - later".
                if (date.equals(date2)) {
                    date2 = NONE_STR;
                } else {
                    date2 = " - " + date2;
                }
            } else {
                // With exactly two rows only row 1 is read, and without a data source the
                // timestamp stays 0.
                if (getItem(1).dataSource != null) {
                    timestamp1 = ImageInfoUtils.getEntryDate(displayList.get(1).dataSource);
                }
                date = dateUtil.formatDotDate(timestamp1);
            }
            item.setTitle(headerLabel);
            item.setSubtitle(date + date2);

            // Only the title row is refreshed; callers pass false when they have already notified
            // that range themselves.
            if (delayNotify) {
                refreshItem(0);
            }
        }
    }

    /**
     * 清除选中状态
     */
    public void clearSelection() {
        // Resets every row's flag and each section's counter, then the global count and the set;
        // it does not call updateSelectionState, so setSelectAll does that afterwards.
        if (null != displayList && displayList.size() > 0) {
            for (LabelItem item : displayList) {
                item.selected = false;
                if (null != item.checkedState) {
                    item.checkedState.selectedCount = 0;
                }
            }
        }
        defaults.selectedCount = 0;
        if (null != selectedItems) {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public void setHeaderChecked(boolean isChecked) {
        // Only acts when row 0 is the title row; its hidden flag stores the checked state, and
        // onTaskFinished reads it to keep this row across "add" loads.
        LabelItem item = getItem(0);
        if (item.itemType == 5) {
            item.hidden = isChecked;
            refreshItem(0);
        }
    }

    public CloudImageItem findPhotoByPath(String path) {
        // Returns the first photo row whose URL matches path ignoring case; section, title and
        // footer rows are skipped.
        if (displayList == null || TextUtils.isEmpty(path) || displayList.size() <= 0) {
            return null;
        }
        for (int i = 0; i < displayList.size(); i++) {
            final LabelItem item = displayList.get(i);
            if (item.itemType == 1 && item.dataSource != null && !TextUtils.isEmpty(item
                    .dataSource.getUrl()) && item.dataSource.getUrl().equalsIgnoreCase(path)) {
                return (CloudImageItem) item.dataSource;
            }
        }
        return null;
    }

    public ArrayList<CloudImageItem> getSelectedImageInfos() {
        if (displayList != null) {
            ArrayList<CloudImageItem> selectedImages = new ArrayList<>();
            for (LabelItem item : displayList) {
                if (item != null && item.itemType == 1 && item
                        .dataSource != null && item
                        .dataSource instanceof CloudImageItem) {
                    CloudImageItem s = (CloudImageItem) item.dataSource;
                    selectedImages.add(s);
                }
            }

            return selectedImages;
        }
        return null;
    }

    /**
     * 获得总数
     */
    public int getTotalCount() {
        // flaggedCount of the shared counter, built up by addItemToBothHelpers in loadItems and
        // lowered by removeItemFromBothHelpers in removeDeleted.
        return defaults.flaggedCount;
    }

    public LabelItem getItem(int position) {
        if (position >= 0 && displayList != null && position < displayList.size()) {
            return displayList.get(position);
        }
        return null;
    }

    public int indexOfPath(List<LabelItem> items, String path) {
        if (items == null) {
            return -1;
        }
        // Returns the index in items of the first photo row whose URL equals path ignoring case,
        // or -1 when none matches or items is null.
        int count = items.size();
        for (int i = 0; i < count; i++) {
            final LabelItem item = items.get(i);
            if (item.itemType != 1) {
                continue;
            }
            if (item.dataSource != null && item.dataSource.getUrl() != null && item.dataSource.getUrl().equalsIgnoreCase(path)) {
                return i;
            }

        }

        return -1;
    }

    //*****************************************************
    //                       prefetch
    //*****************************************************

    public List<LabelItem> getDisplayList() {
        return displayList;
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(LabelItem items) {
        // Only photo rows preload; the cloud image is looked up by the value of
        // dataSource.getType(), and null is returned when nothing is found.
        if (items != null && 1 == items.itemType && items.dataSource != null) {
            CloudImageInfo item = CloudImageManager.getInstance().getCloudImage(items.dataSource.getType());
            if (item != null) {
                return imageLoader.loadThumbnail(item);
            }
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(LabelItem item, int adapterPosition, int perItemPosition) {
        // Mirrors getPreloadRequestBuilder so the preloader gets a size for exactly the rows it
        // gets a request for.
        if (item != null && 1 == item.itemType && item.dataSource != null) {
            CloudImageInfo temp = CloudImageManager.getInstance().getCloudImage(item.dataSource.getType());
            if (temp != null) {
                return imageLoader.getThumbnailSize(temp);
            }
        }
        return null;
    }

    /**
     * 获得选中数目
     */
    public int getSelectedCount() {
        int selectedCount = 0;
        if (selectedItems != null)
            selectedCount = selectedItems.size();
        return selectedCount;
    }

    public List<LabelItem> getSelectedItems() {
        // Returns a new list, so changing it leaves selectedItems untouched.
        return new ArrayList<>(selectedItems);
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public boolean isAllSelected() {
        // Same test as updateSelectionState, compared against getTotalCount.
        return (defaults.selectedCount + defaults.getCountForKey(groupMode)) == getTotalCount();
    }

    /**
     * 选择模式
     */
    public void setGroupMode(OptionType mode) {
        this.groupMode = mode;
    }

    public void updateFooter(boolean isVisible) {
        // Changes displayList only and does not notify the view, so callers must refresh the view
        // themselves.
        if (isVisible && !hasFooter()) {
            displayList.add(new LabelItem(2, (AbsImageInfo) null));
        } else if (!isVisible && hasFooter()) {
            displayList.remove(displayList.size() - 1);
        }
    }

    public void setFooterVisible(boolean footerVisible) {
        // Stores the flag first, since holders and "init" loads read footerVisible rather than the
        // list.
        this.footerVisible = footerVisible;
        updateFooter(footerVisible);
    }

    @Override
    public int getItemCount() {
        return displayList != null ? displayList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own itemType doubles as the view type, so onCreateViewHolder and
        // onBindViewHolder switch on the same values.
        if (position >= 0 && displayList != null && position < displayList.size()) {
            return displayList.get(position).itemType;
        }
        return super.getItemViewType(position);
    }

    public void setHeaderLabel(String headerLabel) {
        this.headerLabel = headerLabel;
    }

    /**
     * 选择或者取消全部
     */
    public void setSelectAll(boolean isSelectAll) {
        // Deselecting goes through clearSelection; the state listener is told in both branches at
        // the end.
        if (!isSelectAll) {
            clearSelection();
        } else {
            if (displayList != null && displayList.size() > 0) {
                int selectedCountTemp = 0;
                for (LabelItem item : displayList) {
                    if (null == item) {
                        continue;
                    }

                    // Rows that pass the current style filter for groupMode are marked selected
                    // and added to the set.
                    if (styleMap.get(groupMode).matches(item, groupMode)) {
                        addSelected(item);
                        item.selected = isSelectAll;
                    }

                    // A section counts as fully selected as its flaggedCount minus the count for
                    // groupMode, e.g. 5 flagged with 1 reported gives 3 + ... no, gives 4
                    // selected.
                    if (item.itemType == 0) {
                        item.checkedState.selectedCount = item.checkedState.flaggedCount - item.checkedState
                                .getCountForKey(groupMode);
                        selectedCountTemp += item.checkedState.selectedCount;
                        item.selected = isSelectAll;
                    }
                    // Assigned on every pass, so after the loop the global count equals the sum
                    // over all sections, e.g. sections giving 4 and 3 leave 7.
                    defaults.selectedCount = selectedCountTemp;


                }
                notifyDataSetChanged();
            }
        }

        updateSelectionState();
    }

    @Override
    public List<LabelItem> getPreloadItems(int position) {
        // One row per adapter position; get throws for a position outside displayList.
        return Collections.singletonList(displayList.get(position));
    }

    public void toggleItemSelected(int position) {
        // Out-of-range positions, including -1, are ignored.
        if (displayList == null || displayList.size() <= 0 || position <= -1 || position >= displayList.size()) {
            return;
        }
        LabelItem toggle = getItem(position);

        // The tapped row always flips and is redrawn, even if the style filter then excludes it
        // from the counters.
        final boolean isSelected = !toggle.selected;
        toggle.selected = isSelected;
        refreshItem(position);

        if (toggle.itemType == 0) {

            // A section's photos are taken to be the next flaggedCount rows after its header; each
            // photo that passes the filter is moved to the header's new state, and counters change
            // only when a row's flag actually changes, so repeat toggles do not drift.
            for (int i = 1; i <= displayList.get(position).checkedState.flaggedCount; i++) {
                final LabelItem item = getItem(position + i);
                if (item.itemType == 1) {
                    if (styleMap.get(groupMode).matches(item, groupMode)) {
                        if (isSelected) {
                            if (!item.selected) {
                                item.selected = true;
                                addSelected(item);
                                toggle.checkedState.selectedCount++;
                                defaults.selectedCount++;
                            }
                        } else if (item.selected) {
                            item.selected = false;
                            removeSelected(item);
                            toggle.checkedState.selectedCount--;
                            defaults.selectedCount--;
                        }
                    }
                    refreshItem(position + i);
                }
            }
            updateSelectionState();

        } else if (toggle.itemType == 1) {
            // A photo outside the style filter changes only its own flag, not any counter or the
            // set.
            if (styleMap.get(groupMode).matches(toggle, groupMode)) {

                LabelItem parent = (LabelItem) toggle.parent;

                if (isSelected) {
                    addSelected(toggle);
                    parent.checkedState.selectedCount++;
                    defaults.selectedCount++;
                    updateSelectionState();
                    // Marks the section selected once it is complete, e.g. flaggedCount 3 with 1
                    // reported for groupMode becomes complete at the second selected photo, since
                    // 2 + 1 = 3.
                    if ((parent.checkedState.selectedCount + parent.checkedState.getCountForKey(groupMode)) == parent
                            .checkedState.flaggedCount) {
                        parent.selected = true;
                        refreshItem(displayList.indexOf(parent));
                    }
                } else {
                    removeSelected(toggle);
                    parent.checkedState.selectedCount--;
                    defaults.selectedCount--;
                    updateSelectionState();
                    // Removing any one photo always clears the section header's selected flag.
                    parent.selected = false;
                    refreshItem(displayList.indexOf(parent));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (displayList == null || displayList.size() < 0) {
            return;
        }
        final LabelItem item = displayList.get(position);
        String log = "";
        if (item.checkedState == null) {
            log = position + ";" + item.itemType + ";null";
        } else {
            log = position + ";" + item.itemType + ";" + item.checkedState.flaggedCount + ";" + item.checkedState
                    .selectedCount + ";" + item.checkedState.getCountForKey(groupMode);
        }
        final View itemView = holder.itemView;
        SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) itemView
                .getLayoutParams();
        // Title and section rows take a full row (1, 6) with a forced height; photo rows take
        // their span from the item's own codes.
        if (holder.getItemViewType() == 5) {
            layoutParams.setRowCol(1, 6);
            layoutParams.setForceHeightSize(headerHeight);
        } else if (holder.getItemViewType() == 0) {
            layoutParams.setRowCol(1, 6);
            layoutParams.setForceHeightSize(stickerHeight);
        } else {
            layoutParams.setRowCol(item.getSubCategoryCode(), item.getCategoryCode());
        }
        // Footer rows first get the photo-style span above, which this then overrides with a full
        // row sized to the main tab height.
        if (holder.getItemViewType() == 2) {
            layoutParams.setRowCol(1, 6);
            layoutParams.setForceHeightSize(itemView.getContext().getResources().getDimensionPixelSize(R.dimen
                    .main_tab_height));
        }
        itemView.setLayoutParams(layoutParams);
        // Only title, section and photo holders bind; footer and other rows show their inflated
        // layout as is.
        if (holder.getItemViewType() == 5) {
            TitleHolder vh = (TitleHolder) holder;
            vh.bind(item, imageLoader, footerVisible, groupMode, styleMap.get(groupMode));
        } else if (holder.getItemViewType() == 0) {
            BackupHolder vh = (BackupHolder) holder;
            vh.bind(item, imageLoader, footerVisible, groupMode, styleMap.get(groupMode));
        } else if (holder.getItemViewType() == 1) {
            AlbumDetailPhotoViewHolder vh = (AlbumDetailPhotoViewHolder) holder;
            vh.bind(item, imageLoader, footerVisible, groupMode, styleMap.get(groupMode));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 5) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_album_detail_header_view,
                    parent, false);
            return new TitleHolder(cell, columnCount, clickListener, longClickListener, selectable);
        } else if (viewType == 0) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_album_detail_section_view,
                    parent, false);
            return new BackupHolder(cell, clickListener, longClickListener);
        } else if (viewType == 1) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_album_detail_item_view, parent,
                    false);
            return new AlbumDetailPhotoViewHolder(cell, clickListener, longClickListener);
        }
        // Any other view type, the footer included, gets the footer layout in a holder that binds
        // nothing.
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent, false);
        return new BlankViewHolder(cell);

    }

    @Override
    void onTaskFinished(ItemTag item) {
        // Only a list left in extra by loadItems or removeDeleted is applied; otherwise just the
        // data listener fires.
        if (item != null && item.extra instanceof ArrayList && displayList != null) {
            // Tells the listener that the old position range no longer holds before the rows are
            // replaced.
            if (null != safeRangeListener) {
                safeRangeListener.onRangeReset();
            }
            ArrayList<LabelItem> extra = (ArrayList<LabelItem>) item.extra;
            // On an "add" load with a checked title row (hidden set by setHeaderChecked), the old
            // title row replaces the newly built one at index 0, and only rows 1 onward are
            // notified so the title view is not rebound.
            if (item.title.equals("add") && displayList.size() != 0) {
                LabelItem topItem = displayList.get(0);
                if (topItem.hidden) {
                    // 保留原标头项，只刷新其余项
                    displayList.clear();
                    displayList.addAll(extra);
                    displayList.set(0, topItem);
                    notifyItemRangeChanged(1, displayList.size() - 1);
                    // Passes false because the title was kept out of the range just notified.
                    updateHeaderTitle(false);

                } else {
                    displayList.clear();
                    displayList.addAll(extra);
                    notifyDataSetChanged();
                    updateHeaderTitle(true);
                }
            } else {

                displayList.clear();
                displayList.addAll(extra);
                notifyDataSetChanged();
                updateHeaderTitle(true);
            }
            // Safe after addAll, since displayList now holds its own references; this only empties
            // the task's list.
            extra.clear();
        }
        // Runs even when no list was applied, so listeners always receive the current rows.
        if (dataListener != null) {
            dataListener.onDataLoaded(displayList);
        }
    }

    @Override
    ItemTag runTask(ItemTag item, BaseTaskAdapter.ProgressListener progressListener) {
        final String type = item.title;
        String log = "onProcessingData:" + type;
        // "delete" prunes the current rows; every other type goes to loadItems, which acts only on
        // "init" and "add".
        if (type.equals("delete")) {
            return removeDeleted(item, type);
        }

        return loadItems(item, type);
    }

    /**
     * 加载数据
     */
    private ItemTag loadItems(ItemTag item, String type) {
        // The tag must be a list of CloudImageItem; it is copied so later changes to the caller's
        // list do not affect this run.
        if (item != null && item.tag instanceof ArrayList) {
            final List<CloudImageItem> cloudImageItemList = new ArrayList<>((ArrayList<CloudImageItem>) item.tag);

            if ((type.equals("init") || type.equals("add")) && cloudImageItemList.size() > 0) {
                List<LabelItem> newItems = new ArrayList<>();
                List<LabelItem> allItems = new ArrayList<>();
                final TimelineDateUtil sdf = new TimelineDateUtil();
                // The shared counter is rebuilt from scratch because every photo is counted again
                // below.
                defaults.reset();
                // "init" starts from only the new photos, while "add" regroups the previous photos
                // together with the new ones.
                if (type.equals("init") && sortedList.size() > 0) {
                    sortedList.clear();
                } else if (type.equals("add") && sortedList.size() > 0) {
                    allItems.addAll(sortedList);
                }
                for (CloudImageItem entity : cloudImageItemList) {
                    final String date = sdf.formatTimelineLabel(context, ImageInfoUtils.getEntryDate(entity));
                    LabelItem gItem = new LabelItem(1, entity);
                    gItem.setCaption(date);

                    // Selection is carried over only on "init" with the footer visible, through
                    // selectedItems.contains on the new row object.
                    if (type.equals("init")) {
                        if (isFooterVisible()) {
                            if (null != selectedItems && selectedItems.size() > 0) {
                                if (selectedItems.contains(gItem)) {
                                    gItem.selected = true;
                                }
                            }
                        }
                    }

                    allItems.add(gItem);
                }

                // Sorted newest first so that photos with the same date label become contiguous
                // for the grouping pass.
                Collections.sort(allItems, new DateDescComparator(true));

                String lastDate = "";
                LabelItem parent = null;
                SelectionCounter state = new SelectionCounter();

                for (LabelItem entity : allItems) {
                    final String date = sdf.formatTimelineLabel(context, ImageInfoUtils.getEntryDate(entity
                            .dataSource));
                    // A change of label starts a new section; the finished section's tallies are
                    // copied into its header before the running counter is reset.
                    if (!lastDate.equals(date)) {
                        if (newItems.size() > 0) {
                            // The last row's parent is the header of the section just finished,
                            // since a header is its own parent and each photo points to its
                            // header.
                            newItems.get(newItems.size() - 1).parent.checkedState = new SelectionCounter(state);
                            state.reset();
                        }


                        // Reusing a cached header keeps the same object for a date across loads;
                        // new headers are cached in headerList.
                        LabelItem head = this.findHeaderById(date);
                        if (head != null) {
                            head.parent = head;
                            newItems.add(head);
                        } else {
                            head = new LabelItem(0, (AbsImageInfo) null);
                            head.setCaption(date);
                            head.parent = head;
                            newItems.add(head);
                            headerList.add(head);
                        }

                        parent = newItems.get(newItems.size() - 1);
                        lastDate = date;
                    }
                    // Each photo is counted into both the shared defaults and the running section
                    // counter.
                    SelectionCounter.addItemToBothHelpers(entity, styleMap, this.defaults, state,
                            groupMode);
                    entity.parent = parent;
                    newItems.add(entity);
                }
                // The final section has no later label change to close it, so its tallies are
                // copied here.
                if (newItems.size() > 0) {
                    newItems.get(newItems.size() - 1).parent.checkedState = new SelectionCounter(state);
                }

                sortItems(newItems);

                // The title row goes in after arranging so it always stays at index 0.
                newItems.add(0, new LabelItem(5, (AbsImageInfo) null));
                //加入总表
                this.sortedList.clear();
                // sortedList now holds only photo rows, ready to be merged by the next "add".
                this.sortedList.addAll(allItems);
                item.extra = newItems; //toreturn
                return item;
            }
        }
        return null;
    }


    private synchronized ItemTag removeDeleted(ItemTag item, String type) {
        //先查询出已删除的元素，然后从列表中移除
        if (item != null && item.tag instanceof ArrayList) {
            // Works on a copy of displayList; the real rows change only when onTaskFinished
            // applies extra.
            final List<CloudImageItem> params = new ArrayList<>((ArrayList<CloudImageItem>) item.tag);
            // 清空删除元素
            final List<LabelItem> newItems = new ArrayList<>(300);
            // When the tag list is empty or the type is not "delete", newItems stays empty and
            // that empty list is returned in extra.
            if (params.size() > 0 && !TextUtils.isEmpty(type) && type.equals("delete")) {
                List<CloudImageItem> deleted = new ArrayList<>(0);
                deleted.addAll(params);
                LabelItem item2del;
                GalleryItem parent;
                newItems.addAll(displayList);
                //查找待删项
                for (CloudImageItem entity : deleted) {
                    // Deleted photos are matched to rows by URL, ignoring case; unmatched photos
                    // are skipped.
                    int index = indexOfPath(newItems, entity.getUrl());
                    if (index >= 0) {
                        item2del = newItems.get(index);
                        if (item2del == null) {
                            continue;
                        }
                        parent = item2del.parent;
                        if (parent == null) {
                            continue;
                        }
                        // Lowers both the shared counter and the section's counter before the row
                        // is dropped from the copy, the set and sortedList.
                        SelectionCounter.removeItemFromBothHelpers(item2del, styleMap, defaults, parent
                                .checkedState, groupMode);
                        newItems.remove(item2del);
                        if (selectedItems != null && selectedItems.contains(item2del)) {
                            selectedItems.remove(item2del);
                        }
                        if (sortedList != null && sortedList.contains(item2del)) {
                            sortedList.remove(item2del);
                        }
                        // A section left with no flagged photos loses its header in the copy and
                        // in headerList, so a later load creates a fresh header for that date.
                        if (parent.checkedState.flaggedCount < 1 && parent instanceof LabelItem) {
                            if (newItems.contains(parent)) {
                                newItems.remove(parent);
                            }
                            if (headerList.contains(parent)) {
                                headerList.remove(parent);
                            }

                        }
                    }
                }

                deleted.clear();
            }
            // Rows are arranged again after removal, just as loadItems does.
            sortItems(newItems);
            item.extra = newItems;
            return item;
        }
        return null;
    }

    private void sortItems(List<LabelItem> list) {
        if (list != null && list.size() > 0) {
            ListUtils.arrange(list, 2);
        }
    }


    /**
     * 日期排序
     */
    public static class DateDescComparator implements Comparator<LabelItem>, Serializable {

        /**
         * True puts the newest first; false puts the oldest first by swapping which item supplies
         * each date.
         */
        private boolean isInvertedOrder = true;    //是否逆序排列

        /**
         * 比较图片的时间
         *
         * @param isInvertedOrder 是否逆序排列
         */
        public DateDescComparator(boolean isInvertedOrder) {
            this.isInvertedOrder = isInvertedOrder;
        }

        @Override
        public int compare(LabelItem file1, LabelItem file2) {
            long aDate;
            long bDate;
            if (isInvertedOrder) {
                aDate = ImageInfoUtils.getEntryDate(file1.dataSource);
                bDate = ImageInfoUtils.getEntryDate(file2.dataSource);
            } else {
                aDate = ImageInfoUtils.getEntryDate(file2.dataSource);
                bDate = ImageInfoUtils.getEntryDate(file1.dataSource);
            }
            // A positive difference sorts file1 first: dates 200 and 100 give 100, so -1, and the
            // newer file1 comes before file2.
            long result = aDate - bDate;
            if (result > 0) {
                return -1;
            } else if (result < 0) {
                return 1;
            }
            return 0;
        }

    }

}
