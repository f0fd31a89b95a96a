/*
 * Builds a date-grouped timeline of cloud images for a RecyclerView, with section header rows
 * (type 0), photo rows (type 1) and footer rows (type 2), sorted newest first. Background work
 * enters through runTask, which picks loadData, handleDelete or refreshSectionCount by the tag
 * title. Each of these leaves its new row list in tag.extra, and onTaskFinished passes it to
 * applyResult, which copies it into displayList and rebinds. sourceList keeps the sorted photo
 * rows between loads, and sectionList keeps header rows so later loads reuse them. Selection lives
 * in selectedItems plus counters, defaults for the whole list and each header's checkedState for
 * its section, and the toggle methods keep both in step.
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
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.CloudItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.holder.DateSectionViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoViewHolder2;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 时间线Adapter
 */
public class PrivacyAlbumTimelineAdapter extends BaseTaskAdapter<CloudItem> implements ListPreloader.PreloadModelProvider<CloudItem>, ListPreloader.PreloadSizeProvider<CloudItem> {

    private final Context context;
    /**
     * Photo rows from the last loadData, sorted by date and without headers; "add" and
     * "refresh_head" start from it, and handleDelete removes deleted rows from it.
     */
    private List<CloudItem> sourceList;
    /**
     * Header rows made by loadData, looked up by label in findSectionByName so a later load reuses
     * the same header object; "init" does not clear it, and handleDelete drops headers whose
     * section becomes empty.
     */
    private List<CloudItem> sectionList;
    /**
     * Rows the RecyclerView shows; applyResult only swaps its contents in place, so the list
     * object returned by getDisplayList stays the same across loads.
     */
    private List<CloudItem> displayList;

    /**
     * Rows currently selected; its size is the count passed to the state listener and returned by
     * getSelectedCount.
     */
    private Set<CloudItem> selectedItems;

    private GlideImageLoader<CloudItem> preloadProvider;
    private boolean selectMode = false;
    /**
     * Current option filter, used as the styleMap key for every selection predicate and counter
     * lookup; setCategory also reports the new state.
     */
    public OptionType category = OptionType.NONE;

    private OffsetConverter fastScroller;

    /**
     * Thumbnail size read once in the constructor and applied by onBindViewHolder to every row
     * that is neither a header nor a footer.
     */
    private int thumbWidth;
    private int thumbHeight;

    /**
     * All three lists and the selection set start empty, so the getters return empty results
     * rather than null before the first load.
     */
    public PrivacyAlbumTimelineAdapter(Context context, GlideImageLoader<CloudItem> preloadProvider) {
        this.context = context;
        this.preloadProvider = preloadProvider;
        thumbWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        thumbHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        sourceList = new ArrayList<>();
        sectionList = new ArrayList<>();
        displayList = new ArrayList<>();
        selectedItems = new HashSet<>();
    }

    /**
     * Linear scan that compares URLs case-insensitively, skipping headers and rows without a URL;
     * for example "A.JPG" matches a row whose URL is "a.jpg". Returns -1 for an empty path or when
     * nothing matches.
     */
    public int findPosition(String path) {
        if (TextUtils.isEmpty(path) || displayList == null) {
            return -1;
        }
        int position;
        for (int i = 0; i < displayList.size(); i++) {
            CloudItem item = displayList.get(i);
            if (item == null || item.isHeader() || item.dataSource == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(item.dataSource.getUrl())) {
                continue;
            }
            if (path.equalsIgnoreCase(item.dataSource.getUrl())) {
                position = i;
                return position;
            }
        }
        return -1;
    }

    /**
     * Collects only type-1 rows in display order and casts their dataSource to CloudImageItem;
     * headers and footers are left out.
     */
    public ArrayList<CloudImageItem> getImageInfos() {
        if (displayList != null) {
            ArrayList<CloudImageItem> list = new ArrayList<CloudImageItem>();
            Iterator<CloudItem> it = displayList.iterator();
            while (it.hasNext()) {
                CloudItem item = it.next();
                if (item != null && item.itemType == 1 && item.dataSource != null) {
                    list.add((CloudImageItem) item.dataSource);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Unmarks every row, headers included, zeroes each section's selected count and the total,
     * empties the set, then rebinds all rows before reporting the new state. Flagged and per-key
     * counts are left as they are.
     */
    public void clearSelection() {
        Iterator<CloudItem> it = displayList.iterator();
        while (it.hasNext()) {
            GalleryItem item = it.next();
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
     * Each finished task, whatever its title, goes through applyResult.
     */
    @Override
    void onTaskFinished(ItemTag tag) {
        applyResult(tag);
    }

    public CloudItem getItem(int position) {
        if (position < 0 || displayList == null || position >= displayList.size()) {
            return null;
        }
        CloudItem item = displayList.get(position);
        return item;
    }

    /**
     * The total comes from the flagged count that loadData builds in defaults, not from
     * displayList.size(), which also counts header rows.
     */
    public int getTotalCount() {
        return defaults.flaggedCount;
    }

    /**
     * Bounds-checked access to any list, returning null outside 0..size-1; refreshSectionCount
     * uses it on its working copy.
     */
    public CloudItem getItemAt(List<CloudItem> list, int position) {
        if (position < 0 || list == null || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    /**
     * Exact, case-sensitive match of a header's groupKey against the timeline label; returns the
     * first match or null for an empty key.
     */
    private CloudItem findSectionByName(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (sectionList != null) {
            Iterator<CloudItem> it = sectionList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                CloudItem item = it.next();
                if (item.groupKey.equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The data listener receives the result list first, even when it is null. Only a non-null
     * result resets the safe range, replaces displayList's contents and triggers a full rebind;
     * the return value tells whether anything was applied.
     */
    private boolean applyResult(ItemTag tag) {
        if (tag == null) {
            return false;
        }
        if (dataListener != null) {
            dataListener.onDataLoaded((ArrayList) tag.extra);
        }

        if (tag.extra != null) {
            if (safeRangeListener != null) {
                safeRangeListener.onRangeReset();
            }
            if (((ArrayList) tag.extra) != null && ((ArrayList) tag.extra).size() > 0) {
                displayList.clear();
                displayList.addAll((ArrayList) tag.extra);
            } else {
                displayList.clear();
            }

            notifyDataSetChanged();
            notifySelectionChanged();
            return true;
        }
        return false;
    }

    /**
     * Only photo rows get a request; the image info is fetched from the sync cache using
     * dataSource.getType() as the key, and headers and footers yield null so Glide preloads
     * nothing for them.
     */
    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(CloudItem item) {
        if (item != null && item.itemType == 1 && item.dataSource != null) {
            CloudImageInfo imageInfo = PrivacySyncManager.getInstance().getImageFromCache(item.dataSource.getType());
            RequestBuilder<?> request = preloadProvider.loadThumbnail(imageInfo);
            return request;
        }
        return null;
    }

    /**
     * Looks up the same key in CloudImageManager and asks the loader for that image's thumbnail
     * size; returns null for non-photo rows or when the image is not found.
     */
    @Override
    public int[] getPreloadSize(CloudItem item, int adapterPosition, int perItemPosition) {
        if (item.itemType == 1 && item.dataSource != null) {
            CloudImageInfo imageInfo = CloudImageManager.getInstance().getCloudImage(item.dataSource.getType());
            if (imageInfo != null) {
                int[] itemSize = preloadProvider.getThumbnailSize(imageInfo);
                return itemSize;
            }
        }
        return null;
    }

    /**
     * Copies the selected rows' data sources into a new list; order follows HashSet iteration and
     * is not the display order.
     */
    public ArrayList<CloudImageItem> getSelectedImages() {
        if (selectedItems != null) {
            ArrayList<CloudImageItem> list = new ArrayList<CloudImageItem>(selectedItems.size());
            Iterator<CloudItem> it = selectedItems.iterator();
            while (it.hasNext()) {
                CloudItem galleryItem = it.next();
                if (galleryItem != null && galleryItem.dataSource != null) {
                    list.add((CloudImageItem) galleryItem.dataSource);
                }
            }
            return list;
        }
        return null;
    }

    public OffsetConverter getFastScroller() {
        return fastScroller;
    }

    public void setFastScroller(OffsetConverter fastScroller) {
        this.fastScroller = fastScroller;
    }

    public List<CloudItem> getDisplayList() {
        return displayList;
    }

    public int getSelectedCount() {
        if (selectedItems != null) {
            return selectedItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Compares selected plus the current category's count against the total; for example, total 10
     * with 7 selected and 3 counted for the category gives 10, so everything counts as selected.
     */
    public boolean isAllSelected() {
        return (defaults.selectedCount + defaults.getCountForKey(category)) == getTotalCount();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * If everything is already selected this clears the selection; otherwise it marks every row
     * that passes the category predicate and rebuilds the selected counts of the headers and of
     * the total.
     */
    public void toggleSelectAll() {
        int totalSelectCount = 0;
        if (isAllSelected()) {
            clearSelection();
        } else {
            if (displayList != null && displayList.size() > 0) {
                for (int i = 0; i < displayList.size(); i++) {
                    CloudItem tItem = displayList.get(i);
                    if (null == tItem) {
                        continue;
                    }

                    if (styleMap.get(category).matches(tItem, category)) {
                        addSelected(tItem);
                        tItem.setSelected(true);
                    }

                    // Header counts are overwritten, not incremented, so calling this again does
                    // not double them: a section with flaggedCount 5 and a category count of 1
                    // gets selectedCount 4. The total is the sum over all headers, e.g. 4 + 3 = 7.
                    if (tItem.itemType == 0) {
                        tItem.checkedState.selectedCount = (tItem.checkedState.flaggedCount - tItem.checkedState.getCountForKey(category));
                        totalSelectCount += tItem.checkedState.selectedCount;
                        tItem.setSelected(true);
                    }
                }

                // Replaces the previous total, so rows selected earlier are not counted twice.
                defaults.selectedCount = totalSelectCount;
            }

            notifyDataSetChanged();
        }

        notifySelectionChanged();
    }

    /**
     * Only re-reports the selection state; rows are not rebound here.
     */
    public void setCategory(OptionType category) {
        this.category = category;
        notifySelectionChanged();
    }

    /**
     * Leaving select mode drops the whole selection; all rows are rebound in both cases so the
     * holders pick up the new mode flag.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            clearSelection();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (displayList != null) {
            return displayList.size();
        } else {
            return 0;
        }
    }

    /**
     * Positions out of range and null rows report type 0, the header type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || displayList == null || position >= displayList.size()) {
            return 0;
        }
        CloudItem item = displayList.get(position);
        if (item != null) {
            return item.itemType;
        } else {
            return 0;
        }
    }

    /**
     * Flips one row. For a header, the new state is pushed to its member rows; for a photo, the
     * section and total counters move by one and the header's mark is updated. Out-of-range
     * positions do nothing.
     */
    public void toggleSelection(int position) {
        boolean isSelected = false;
        if (displayList != null && displayList.size() > 0 && position > -1 && position < displayList.size()) {
            CloudItem item = getItem(position);

            isSelected = !item.selected;
            item.selected = isSelected;
            notifyItemChanged(position);

            if (item.itemType == 0) {
                CloudItem nextItem;

                // Relies on loadData placing a section's rows directly after its header, so the
                // next flaggedCount positions are taken as that section's members.
                for (int i = 1; i <= displayList.get(position).checkedState.flaggedCount; i++) {
                    nextItem = getItem(position + i);
                    if (nextItem.itemType == 1 || nextItem.itemType == 3) {
                        if (styleMap.get(category).matches(nextItem, category)) {
                            // Counters change only when a member's state actually flips, so
                            // already-selected rows are not counted again.
                            if (isSelected) {
                                if (!nextItem.selected) {
                                    nextItem.selected = true;
                                    addSelected(nextItem);
                                    item.checkedState.selectedCount++;
                                    defaults.selectedCount++;
                                }
                            } else {
                                if (nextItem.selected) {
                                    nextItem.selected = false;
                                    removeSelected(nextItem);
                                    item.checkedState.selectedCount--;
                                    defaults.selectedCount--;
                                }
                            }
                            notifyItemChanged(position + i);
                        }
                    }
                }
                notifySelectionChanged();
            } else {
                // 可选的媒体项
                if (styleMap.get(category).matches(item, category)) {
                    GalleryItem sectionItem = item.parent;
                    if (isSelected) {
                        addSelected(item);

                        sectionItem.checkedState.selectedCount++;
                        defaults.selectedCount++;

                        notifySelectionChanged();
                        // The header becomes selected once its section is full; for example
                        // flaggedCount 4 and a category count of 1, with selectedCount rising from
                        // 2 to 3, gives 3 + 1 = 4.
                        if ((sectionItem.checkedState.selectedCount + sectionItem.checkedState.getCountForKey(category)) == sectionItem.checkedState.flaggedCount) {
                            sectionItem.selected = true;
                            notifyItemChanged(displayList.indexOf(sectionItem));
                        }

                    } else {
                        removeSelected(item);
                        sectionItem.checkedState.selectedCount--;
                        defaults.selectedCount--;
                        notifySelectionChanged();
                        // Any deselection clears the header's mark, since the section can no
                        // longer be complete.
                        sectionItem.selected = false;
                        notifyItemChanged(displayList.indexOf(sectionItem));
                    }
                }
            }

            String tag101 = "nowItem.mSectionRefer" + item.parent.checkedState.flaggedCount + ":" + item.parent.checkedState.selectedCount + ":" + item.parent.checkedState.getCountForKey(category);
        }
    }

    /**
     * Reports the counter's balance check for the current category together with the size of the
     * selection set.
     */
    private void notifySelectionChanged() {
        boolean isOverLimit = defaults.isBalancedFor(category);
        if (stateListener != null) {
            stateListener.onStateChanged(isOverLimit, selectedItems.size());
        }
    }

    /**
     * One preload model per adapter position: the row at that position.
     */
    @Override
    public List<CloudItem> getPreloadItems(int position) {
        return Collections.singletonList(displayList.get(position));
    }

    /**
     * Header and footer rows span the full width and the others get the fixed thumbnail size; only
     * types 0 and 1 are bound to data, and other types are only resized.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (GalleryActionUtils.isValidIndex(position, displayList)) {
            CloudItem item = displayList.get(position);
            if (item != null) {
                View view = holder.itemView;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A header is sized full width only when both the holder and the row are type 0;
                // any mismatch falls through to thumbnail sizing.
                if (holder.getItemViewType() == 0 && item.itemType == 0) {
                    // 照片分组头
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (holder.getItemViewType() == 2) {
                    // 页脚
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    // photo
                    params.width = thumbWidth;
                    params.height = thumbHeight;
                }
                view.setLayoutParams(params);
                if (holder.getItemViewType() == 0) {
                    DateSectionViewHolder vh = (DateSectionViewHolder) holder;
                    vh.bind(item, selectMode, false, category, styleMap.get(category));
                } else if (holder.getItemViewType() == 1) {
                    PhotoViewHolder2 tHolder = (PhotoViewHolder2) holder;
                    tHolder.bind(item, preloadProvider, selectMode, false, true,
                            category, styleMap.get(category));
                }
            }
        }
    }

    /**
     * Type 0 inflates a section header and type 1 a photo cell; any other type gets the blank
     * footer holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_section_view, parent, false);
            return new DateSectionViewHolder(view, clickListener, null, false);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_item_view2, parent, false);
            PhotoViewHolder2 newHolder = new PhotoViewHolder2(view, clickListener, longClickListener);
            return newHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent, false);
            return new BlankViewHolder(view);
        }
    }

    /**
     * Ignores null and rows already present, so the set never holds duplicates.
     */
    private void addSelected(CloudItem item) {
        if (item == null || selectedItems.contains(item)) {
            return;
        }
        selectedItems.add(item);
    }

    private void removeSelected(CloudItem item) {
        if (item == null || !selectedItems.contains(item)) {
            return;
        }
        selectedItems.remove(item);
    }

    /**
     * Same matching rules as findPosition, applied to a caller-supplied list such as a working
     * copy.
     */
    private int indexOfItem(List<CloudItem> list, String url) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                CloudItem fItem = list.get(i);
                if (fItem == null || fItem.isHeader() || fItem.dataSource == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(fItem.dataSource.getUrl())) {
                    continue;
                }
                if (url.equalsIgnoreCase(fItem.dataSource.getUrl())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * "delete" and "refresh_section_count" have dedicated handlers; every other title, including
     * "init", "add" and "refresh_head", goes to loadData. A null tag yields null.
     */
    @Override
    ItemTag runTask(ItemTag tag, ProgressListener progress_listener) {
        if (tag != null) {
            String title = tag.title;
            if ("delete".equals(title)) {
                return handleDelete(tag);
            } else if ("refresh_section_count".equals(title)) {
                return refreshSectionCount(tag);
            } else {
                return loadData(tag, progress_listener);
            }
        }
        return null;
    }

    /**
     * Rebuilds the whole timeline from scratch: counters are reset, the photo rows are collected
     * and sorted newest first, and a header row is inserted wherever the timeline label changes.
     * Each section's counts are stored in its header when the section closes. The result goes to
     * tag.extra and displayList is left for applyResult.
     */
    private synchronized ItemTag loadData(ItemTag tag, ProgressListener progress_listener) {
        List<CloudItem> finalList = new ArrayList<>(500);
        List<CloudItem> workingList = new ArrayList<>(500);
        long time_start = System.currentTimeMillis();

        if (tag != null) {
            String title = tag.title;
            ArrayList<CloudImageItem> list = null;
            if (tag.tag != null) {
                if (tag.tag instanceof ArrayList) {
                    list = (ArrayList<CloudImageItem>) tag.tag;
                }
            }

            //common reset counts
            defaults.reset();
            // "init" starts from an empty source; "add" and "refresh_head" start from the previous
            // photo rows, which keep their selected flags.
            if (("init").equals(title) && sourceList.size() > 0) {
                sourceList.clear();
            } else if (("add").equals(title) && sourceList.size() > 0) {
                workingList.addAll(sourceList);
            } else if (title.equals("refresh_head") && sourceList.size() > 0) {
                workingList.addAll(sourceList);
            }

            TimelineDateUtil dateUtil = new TimelineDateUtil();
            int j = 0;
            // New images are wrapped only for "init" and "add"; "refresh_head" only regroups rows
            // that already exist.
            if ((title.equals("init") || title.equals("add")) && list != null && list.size() > 0) {
                CloudItem item;
                for (CloudImageItem itemInfo : list) {
                    long entryTime = ImageInfoUtils.getEntryDate(itemInfo);
                    String tag100 = "processCommon dateMs:" + entryTime;
                    String title_section = dateUtil.formatSlashDate(entryTime);
                    String footnote = dateUtil.formatWeekLabel(context, entryTime);
                    item = new CloudItem(itemInfo, 1, null);
                    item.setSubtitle(title_section);
                    item.setFootnote(footnote);
                    if (title.equals("init")) {
                        // On a fresh load in select mode, a new row that is already in
                        // selectedItems keeps its selected mark.
                        if (isSelectMode() && selectedItems != null && selectedItems.size() > 0) {
                            if (selectedItems.contains(item)) {
                                item.selected = true;
                            }
                        }
                    }
                    workingList.add(item);
                }
            }

            Collections.sort(workingList, new ItemDateComparator());
            String sectionTitle = "";
            SelectionCounter sectionCounter = new SelectionCounter();
            CloudItem refer = null;
            CloudItem nowItem = null;
            for (Iterator<CloudItem> iterator = workingList.iterator(); iterator.hasNext(); ) {
                nowItem = iterator.next();

                //写section分组
                String tag_Section = "";
                String subtitle = "";
                String footnote = "";
                long dateMs = ImageInfoUtils.getEntryDate(nowItem.dataSource);
                tag_Section = dateUtil.formatTimelineLabel(context, dateMs);
                subtitle = dateUtil.formatSlashDate(dateMs);
                footnote = dateUtil.formatWeekLabel(context, dateMs);

                // A new header starts whenever the label changes; for example labels Today, Today,
                // Yesterday give the rows header, photo, photo, header, photo. The header's
                // subtitle and footnote come from the first photo of its section.
                if (!sectionTitle.equals(tag_Section)) {
                    if (finalList.size() > 0) {
                        // The last row added belongs to the section being closed, and its parent
                        // is that section's header, so the header receives a copy of the running
                        // counter; the counter is then reset and reused.
                        CloudItem item = finalList.get(finalList.size() - 1);
                        item.parent.checkedState = new SelectionCounter(sectionCounter);
                        sectionCounter.reset();
                    }

                    // j counts photos since the last progress report but is checked only at
                    // section boundaries, so a partial list goes out at the first new section
                    // after more than 200 photos. A copy is sent so later additions do not alter
                    // it.
                    if (j > 200 && progress_listener != null) {
                        //刷新数据
                        tag.owner = new ArrayList(finalList);
                        tag.checked = true;
                        progress_listener.onProgress(tag);
                        j = 0;
                    }

                    CloudItem nowSection = findSectionByName(tag_Section);
                    // A reused header is put back into the list as its own parent; its old counter
                    // is replaced when its section closes.
                    if (nowSection != null) {
                        nowSection.parent = nowSection;
                        finalList.add(nowSection);
                    } else {
                        refer = new CloudItem(null, 0, tag_Section);
                        refer.setSubtitle(subtitle);
                        refer.setFootnote(footnote);
                        refer.parent = refer;

                        finalList.add(refer);
                        sectionList.add(refer);
                    }

                    // refer always ends up as the header just added, whether it was reused or new.
                    refer = finalList.get(finalList.size() - 1);
                    sectionTitle = tag_Section;
                }

                // Every photo is counted both in the list-wide totals and in the current section's
                // counter.
                SelectionCounter.addItemToBothHelpers(nowItem, styleMap, defaults, sectionCounter, category);
                nowItem.parent = refer;
                finalList.add(nowItem);

                j++;
            }
            //上一组
            if (finalList.size() > 0) {
                CloudItem item = finalList.get(finalList.size() - 1);
                item.parent.checkedState = new SelectionCounter(sectionCounter);
            }

            // The scan report goes out at most once per 12 hours (12 × 60 × 60 × 1000 = 43,200,000
            // ms) measured from the stored timestamp; it reports the row count, headers included,
            // and the elapsed time.
            if (time_start - PrefStore.getInstance().getLong("I_C_U_L_TIME", 0L) >= 12 * 60 * 60 * 1000) {
                PrefStore.getInstance().putLongValue("I_C_U_L_TIME", time_start);
                BeaconReporter.reportScanPhotos(3, finalList.size(), System.currentTimeMillis() - time_start);
            }
            // Keeps the sorted photo rows, without headers, so the next "add" or "refresh_head"
            // can build on them.
            sourceList.clear();
            sourceList.addAll(workingList);
            tag.extra = finalList;
            return tag;
        }
        return null;
    }

    /**
     * Works on a copy of displayList. Each deleted image is found by URL, taken out of the
     * counters, the copy, the selection and sourceList, and its header is removed once the section
     * has no rows left.
     */
    private synchronized ItemTag handleDelete(ItemTag tag) {
        List<CloudItem> finalList = new ArrayList<>();
        if (tag != null) {
            String title = tag.title;
            ArrayList<CloudImageItem> itemList = null;
            if (tag.tag != null) {
                if (tag.tag instanceof ArrayList) {
                    itemList = (ArrayList) tag.tag;
                }
            }

            if (itemList != null && itemList.size() > 0) {
                List<CloudImageItem> infoList = new ArrayList<>(itemList);
                // Deletions are processed newest first, the same order as the timeline.
                Collections.sort(infoList, new ImageDateComparator());

                int pos = -1;
                if (!TextUtils.isEmpty(title) && title.equals("delete")) {
                    finalList.addAll(displayList);

                    for (CloudImageItem imageInfo : infoList) {
                        pos = indexOfItem(finalList, imageInfo.getUrl());
                        // Images with no matching row are skipped.
                        if (pos < 0) {
                            continue;
                        }

                        CloudItem nowItem = finalList.get(pos);
                        if (nowItem != null) {
                            //update section count
                            GalleryItem section_refer = nowItem.parent;
                            // The counters are adjusted through the row's header before the row is
                            // removed, so the emptiness check below sees the updated count.
                            SelectionCounter.removeItemFromBothHelpers(nowItem, styleMap, defaults, section_refer.checkedState, category);

                            finalList.remove(nowItem);

                            if (selectedItems != null && selectedItems.contains(nowItem)) {
                                selectedItems.remove(nowItem);
                            }

                            if (sourceList != null && sourceList.contains(nowItem)) {
                                sourceList.remove(nowItem);
                            }

                            //check if need to remove Head
                            if (section_refer.checkedState.flaggedCount < 1 && section_refer instanceof CloudItem) {
                                if (finalList.contains(section_refer)) {
                                    finalList.remove(section_refer);
                                }
                                if (sectionList.contains(section_refer)) {
                                    sectionList.remove(section_refer);
                                }
                            }
                        }
                    }
                }
                infoList.clear();
            }
            // A list that holds only a footer row is returned empty.
            if (finalList.size() == 1 && finalList.get(0).itemType == 2) {
                finalList.clear();
            }
            tag.extra = finalList;
            return tag;
        }
        return null;
    }

    /**
     * 刷新分组统计数量
     */
    private synchronized ItemTag refreshSectionCount(ItemTag tag) {
        List<CloudItem> tempFullList = new ArrayList<>(displayList);

        if (tag != null) {

            ArrayList<CloudImageItem> itemList = null;
            if (tag.tag != null) {
                if (tag.tag instanceof ArrayList) {
                    itemList = (ArrayList) tag.tag;
                }
            }

            if (itemList != null) {
                Collections.sort(itemList, new ImageDateComparator());

                TimelineDateUtil dateUtil = new TimelineDateUtil();
                // Distinct dates only, so a section with several changed images is recounted once.
                HashSet set = new HashSet<String>();
                for (CloudImageItem imageInfo : itemList) {
                    String date = dateUtil.formatSlashDate(ImageInfoUtils.getEntryDate(imageInfo));
                    set.add(date);
                }
                String dateString = "";
                Iterator<String> it = set.iterator();

                while (it.hasNext()) {
                    String imageDate = it.next();
                    int pos = -1;
                    CloudItem nowItem = null;
                    for (int i = 0; i < tempFullList.size(); i++) {
                        nowItem = getItemAt(tempFullList, i);
                        if (nowItem != null && nowItem.isHeader()) {
                            String sec = imageDate + ";" + nowItem.subtitle;
                            // Stops at the first header whose subtitle, the slash date of its
                            // first photo, equals the image date; pos stays -1 when there is none.
                            if (imageDate.equals(nowItem.subtitle)) {
                                pos = i;
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                    dateString = "" + pos;
                    if (pos >= 0) {
                        //更新分组头统计
                        CloudItem sectionHead = getItemAt(tempFullList, pos);
                        if (sectionHead != null) {
                            // The header's old per-key counts are taken out of the totals before
                            // the recount adds them back; a key missing from the totals is set to
                            // 0.
                            Iterator<OptionType> styles = styleMap.keySet().iterator();
                            while (styles.hasNext()) {
                                OptionType key = styles.next();
                                if (defaults.keyCounts.containsKey(key)) {
                                    defaults.keyCounts.put(key, defaults.getCountForKey(key) - sectionHead.checkedState.getCountForKey(key));
                                } else {
                                    defaults.keyCounts.put(key, 0);
                                }
                            }

                            //reset
                            sectionHead.checkedState.keyCounts.clear();
                            SelectionCounter sectionCounter = new SelectionCounter();
                            // The loop bound is the old flaggedCount, because the new counter is
                            // only installed after the loop; the rows after the header are treated
                            // as its members.
                            for (int i = 1; i <= sectionHead.checkedState.flaggedCount; i++) {
                                nowItem = getItemAt(tempFullList, pos + i);
                                SelectionCounter.addItemPreferSecond(nowItem, styleMap, defaults, sectionCounter, category);
                            }

                            sectionHead.checkedState = sectionCounter;
                            String tag102 = sectionHead.checkedState.flaggedCount + ";" + sectionHead.checkedState.selectedCount + ";" + sectionHead.checkedState.getCountForKey(category);
                        }
                    }
                }
                tag.extra = tempFullList;
                return tag;
            }
        }
        return null;
    }

    /**
     * Sorts images newest first by entry date. The sign of the long difference is returned rather
     * than casting it to int; for example a1 = 1000 and a2 = 2000 give 1000 > 0, so a1 sorts after
     * a2.
     */
    public static class ImageDateComparator implements Comparator<CloudImageItem>, Serializable {

        @Override
        public int compare(CloudImageItem a1, CloudImageItem a2) {
            long tempA1 = ImageInfoUtils.getEntryDate(a1);
            long tempA2 = ImageInfoUtils.getEntryDate(a2);
            long result = tempA2 - tempA1;
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Same newest-first order applied to rows through their data sources; loadData sorts its
     * working list with it before grouping.
     */
    public static class ItemDateComparator implements Comparator<CloudItem>, Serializable {

        @Override
        public int compare(CloudItem a1, CloudItem a2) {
            long tempA1 = ImageInfoUtils.getEntryDate(a1.dataSource);
            long tempA2 = ImageInfoUtils.getEntryDate(a2.dataSource);
            long result = tempA2 - tempA1;
            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
