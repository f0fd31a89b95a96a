/*
 * Turns a list of AbsImageInfo into date-grouped RecyclerView rows with batch selection: date
 * headers (itemType 0), photos (1) and a trailing footer (2). Each task carries a flag string, and
 * loadData uses it to choose a path: "init"/"add_one" rebuild the sections, "delete" removes rows,
 * and "refresh_section_count" recounts headers. Each path builds and returns a separate list, and
 * onDataLoaded swaps that list into items and redraws. Selection totals live in two places that
 * must stay in step: the global selectionState and each header's checkedState. Both are updated
 * through SelectionCounter helpers keyed by displayMode.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.holder.StoryCategoryHolder;
import com.tencent.gallerymanager.ui.holder.StoryPhotoHolder;
import com.tencent.gallerymanager.ui.holder.StoryTitleHolder;
import com.tencent.gallerymanager.ui.main.story.object.StoryImageItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ListUtils;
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
 * Also acts as Glide's preload model and size provider; only photo rows with an imageInfo3 yield a
 * request or size, and every other row gives null.
 */
public class ShareDetailAdapter extends DataLoadAdapter<ArrayList<AbsImageInfo>, StoryImageItem> implements ListPreloader.PreloadModelProvider<StoryImageItem>, ListPreloader.PreloadSizeProvider<StoryImageItem> {

    /** Item types of the rows: a date section header, and a photo. */
    public static final int ITEM_TYPE_SECTION = 0;
    /**
     * The code below compares itemType against the literals 0 and 1; 2 is the footer, and 5 gets a
     * title holder.
     */
    public static final int ITEM_TYPE_IMAGE = 1;

    private final Context context;
    /**
     * When true, buildSections marks new photo items selected if their info is already in
     * selectedImages, so a rebuild keeps the picks; it is also passed to each holder on bind.
     */
    private boolean batchMode = false;

    /**
     * Kept in step with each photo's selected flag by toggleSelection and handleDelete; its size
     * is what notifySelectionChanged reports.
     */
    private Set<AbsImageInfo> selectedImages;

    /**
     * Key into itemStates and into SelectionCounter's per-key counts; toggling skips rows whose
     * itemStates entry for this mode does not match.
     */
    public OptionType displayMode = OptionType.NONE;

    /**
     * Photo items from the last build: "add_one" merges new infos into them, "init" discards them,
     * and deletes remove from them so a later add does not bring a deleted photo back.
     */
    private List<StoryImageItem> cachedItems;
    /**
     * Headers remembered by label (remark), so a section keeps the same header object across
     * rebuilds; one is dropped only when a delete empties its section.
     */
    private List<StoryImageItem> sectionHeaders;

    /**
     * Rows currently shown; onDataLoaded replaces its contents, while the load paths copy it
     * rather than editing the list in place.
     */
    private List<StoryImageItem> items;

    private int columnCount;
    /**
     * Forced heights: headerHeight (20dp in pixels) for type 5 rows, sectionHeight for date
     * headers.
     */
    private int headerHeight;
    private int sectionHeight;

    public ShareDetailAdapter(Context context, GlideImageLoader<StoryImageItem> glideRequests, int columnCount) {
        super(glideRequests);
        this.context = context;
        this.columnCount = columnCount;
        this.selectedImages = new HashSet<>();
        cachedItems = new ArrayList<>();
        sectionHeaders = new ArrayList<>();
        items = new ArrayList<>();
        headerHeight = GalleryActionUtils.dpToPxNoActivity(20.0F);
        sectionHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
    }

    @Override
    public void addTask(TaggedValue<ArrayList<AbsImageInfo>> taggedValue) {
        super.addTask(taggedValue);
    }

    /**
     * Sorts by imageInfo3 taken date, newest first when isInvertedOrder is true and oldest first
     * when false, by swapping the operands. E.g. dates 200 and 100 with true: diff 100 gives -1,
     * so the 200 item comes first.
     */
    public static class DateOrderComparator implements Comparator<StoryImageItem>, Serializable {

        private boolean isInvertedOrder = true;

        public DateOrderComparator(boolean isInvertedOrder) {
            this.isInvertedOrder = isInvertedOrder;
        }

        @Override
        public int compare(StoryImageItem o1, StoryImageItem o2) {
            long date1;
            long date2;
            if (this.isInvertedOrder) {
                date1 = ImageInfoUtils.getTakenDate(o1.imageInfo3);
                date2 = ImageInfoUtils.getTakenDate(o2.imageInfo3);
            } else {
                date1 = ImageInfoUtils.getTakenDate(o2.imageInfo3);
                date2 = ImageInfoUtils.getTakenDate(o1.imageInfo3);
            }

            // 大的放在前面
            long diff = date1 - date2;
            if (diff > 0) {
                return -1;
            } else if (diff < 0) {
                return 1;
            }
            return 0;
        }
    }

    private void addSelected(AbsImageInfo info) {
        if (info == null) return;
        if (this.selectedImages.contains(info)) return;
        this.selectedImages.add(info);
    }

    private void removeSelected(AbsImageInfo info) {
        if (info == null) return;
        if (!this.selectedImages.contains(info)) return;
        this.selectedImages.remove(info);
    }

    /**
     * Collects imageInfo of every photo row (itemType 1) in items, skipping null infos; it does
     * not read the selected flag or selectedImages.
     */
    public ArrayList<AbsImageInfo> getSelectedItems() {
        ArrayList<AbsImageInfo> results = new ArrayList<>();
        if (this.items == null) return results;
        for (GalleryItem item : this.items) {
            if (item.itemType == 1) {
                if (item.imageInfo == null) continue;
                results.add(item.imageInfo);
            }
        }
        return results;
    }

    /**
     * Returns null instead of throwing for any position outside 0..size-1.
     */
    public StoryImageItem getItemAt(int position) {
        if (position < 0 || this.items == null || position >= this.items.size()) return null;
        return this.items.get(position);
    }


    public StoryImageItem getItemSafe(List<StoryImageItem> items, int position) {
        if (position < 0 || items == null || position >= items.size()) return null;
        return items.get(position);
    }

    /**
     * Returns the index in icis of the first photo row whose imageInfo3 key equals path, ignoring
     * case. Other rows are skipped but still counted. Returns -1 for a null list, an empty path or
     * no match.
     */
    public int indexOfPath(List<StoryImageItem> icis, String path) {
        if (icis == null || TextUtils.isEmpty(path)) {
            return -1;
        }

        int i = 0;
        for (StoryImageItem ici : icis) {
            if (ici != null && ici.itemType == 1 && ici.imageInfo3 != null && ici.imageInfo3.getKey().equalsIgnoreCase(path)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    public List<StoryImageItem> getItems() {
        return this.items;
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(final StoryImageItem item) {
        if (item == null) return null;
        switch (item.itemType) {
            case 1:
                if (item.imageInfo3 == null) {
                    return null;
                }
                return this.imageLoader.loadThumbnail(item.imageInfo3);
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(final StoryImageItem item, int adapterPosition, int perItemPosition) {
        if (item == null) return null;
        switch (item.itemType) {
            case 1:
                if (item.imageInfo3 == null) {
                    return null;
                }
                return this.imageLoader.getThumbnailSize(item.imageInfo3);
        }
        return null;
    }

    public Set<AbsImageInfo> getSelectedImages() {
        return selectedImages;
    }

    public void onStateChanged(String type) {
    }

    public boolean getBatchMode() {
        return batchMode;
    }

    @Override
    protected synchronized List<StoryImageItem> loadData(ArrayList<AbsImageInfo> absImageInfos, String flag, ProgressCallback<StoryImageItem> progressCallback) {
        if (flag.equals("delete")) {
            return handleDelete(absImageInfos, flag);
        } else if (flag.equals("refresh_section_count")) {
            return handleRefreshSectionCount(absImageInfos, flag);
        }

        return buildSections(absImageInfos, flag);
    }

    /**
     * For each info, this finds its photo row by key in a copy of items. It takes the row's counts
     * out of the global counter and its header's counter, then drops the row from the copy,
     * selectedImages and cachedItems. When the header's flaggedCount falls below 1, the header row
     * is removed and forgotten as well.
     */
    private synchronized List<StoryImageItem> handleDelete(ArrayList<AbsImageInfo> absImageInfos, String flag) {
        List<StoryImageItem> outputData = new ArrayList<>(4);
        if (absImageInfos != null && absImageInfos.size() > 0 && !TextUtils.isEmpty(flag) && flag.equals("delete")) {
            List<AbsImageInfo> delete_absimageinfos = new ArrayList(4);
            delete_absimageinfos.addAll(absImageInfos);

            // Sorting a copy leaves the caller's list in its order; infos with no matching row are
            // skipped.
            Collections.sort(delete_absimageinfos, new ImageManager.AbsImageInfoDateComparator());
            outputData.addAll(items);

            for (AbsImageInfo absImageInfo : delete_absimageinfos) {
                // Looked up again on each pass because every removal shifts the later indices.
                int index = indexOfPath(outputData, absImageInfo.getKey());
                if (index <= -1 || index < 0 || index >= outputData.size())
                    continue;
                StoryImageItem deleteItem = outputData.get(index);
                if (deleteItem == null)
                    continue;
                GalleryItem section = deleteItem.parent;
                // parent is the row's header (set in buildSections), whose checkedState is the
                // per-section counter.
                SelectionCounter.removeItemFromBothHelpers(deleteItem, itemStates, selectionState, section.checkedState, displayMode);
                outputData.remove(deleteItem);

                // 更新selectedImages
                if (selectedImages != null && selectedImages.contains(deleteItem.imageInfo3)) {
                    selectedImages.remove(deleteItem.imageInfo3);
                }

                if (cachedItems != null && cachedItems.contains(deleteItem)) {
                    cachedItems.remove(deleteItem);
                }

                if (section != null && section.checkedState.flaggedCount < 1 && section instanceof StoryImageItem) {
                    // 删除的是section
                    if (outputData.contains(section)) {
                        outputData.remove(section);
                    }
                    if (sectionHeaders.contains(section)) {
                        sectionHeaders.remove(section);
                    }
                }
            }
            delete_absimageinfos.clear();
        }

        // Spans are derived from the global flaggedCount, so they are recomputed after the
        // removals.
        assignSpans(outputData);
        return outputData;
    }

    /**
     * Rebuilds the header counters for each date label the given infos fall in. Rows are neither
     * added nor removed, and spans are not reassigned.
     */
    private synchronized List<StoryImageItem> handleRefreshSectionCount(ArrayList<AbsImageInfo> absImageInfos, String flag) {
        List<StoryImageItem> outputData = new ArrayList<>();
        outputData.addAll(items);

        // Sorts the caller's list in place; the labels then go into a set, so each section is
        // recounted once however many infos share it.
        Collections.sort(absImageInfos, new ImageManager.AbsImageInfoDateComparator());

        TimelineDateUtil timelineDateUtil = new TimelineDateUtil();
        HashSet<String> rangeSet = new HashSet<>();
        for (AbsImageInfo obj : absImageInfos) {
            long date = ImageInfoUtils.getTakenDate(obj);
            String res = timelineDateUtil.formatTimelineLabel(this.context, date);
            rangeSet.add(res);
        }

        for (String date : rangeSet) {
            int index = -1;
            // Linear scan for the header whose remark equals the label; if none is found, index
            // stays -1 and the label is skipped.
            for (int i = 0; i < outputData.size(); i++) {
                StoryImageItem item = getItemSafe(outputData, i);
                if (item == null)
                    continue;

                if (!item.isHeader()) {
                    continue;
                }

                String m = date + ";" + item.remark;
                if (date.equals(item.remark)) {
                    index = i;
                    break;
                }
            }

            String m = index + "";
            if (index < 0)
                continue;
            GalleryItem section = getItemSafe(outputData, index);
            // The section's per-key counts are taken out of the global counter before the rescan
            // adds them back; keys missing from the global counter are set to 0.
            Iterator it = itemStates.keySet().iterator();
            while (it.hasNext()) {
                OptionType key = (OptionType) it.next();
                if (selectionState.keyCounts.containsKey(key)) {
                    selectionState.keyCounts.put(key, selectionState.getCountForKey(key) - section.checkedState.getCountForKey(key));
                } else {
                    selectionState.keyCounts.put(key, 0);
                }
            }
            section.checkedState.keyCounts.clear();

            SelectionCounter checkedState = new SelectionCounter();
            // The bound is still the old counter's flaggedCount, because checkedState is replaced
            // only after the loop. It relies on a header's rows directly following it: a header at
            // 4 with flaggedCount 3 rescans rows 5, 6 and 7.
            for (int i = 1; i <= section.checkedState.flaggedCount; i++) {
                SelectionCounter.addItemPreferSecond(getItemSafe(outputData, index + i), itemStates, selectionState, checkedState, displayMode);
            }
            section.checkedState = checkedState;
            String o = section.checkedState.flaggedCount + ";" + section.checkedState.selectedCount + ";" + section.checkedState.getCountForKey(displayMode);
        }

        return outputData;
    }

    /**
     * Handles "init" and "add_one" with a non-empty list and returns null otherwise. It merges new
     * items with cachedItems on "add_one", sorts them newest first, and splits them into runs of
     * equal label, each led by a header.
     */
    synchronized List<StoryImageItem> buildSections(ArrayList<AbsImageInfo> absImageInfos, String flag) {
        if ((flag.equals("init") || flag.equals("add_one")) && absImageInfos != null && absImageInfos.size() > 0) {
            List<StoryImageItem> outputData = new ArrayList<>();

            List<StoryImageItem> tmp = new ArrayList<>();

            TimelineDateUtil timelineDateUtil = new TimelineDateUtil();
            if (flag.equals("init") && this.cachedItems.size() > 0) {
                this.cachedItems.clear();

            } else if ("add_one".equals(flag) && this.cachedItems.size() > 0) {
                tmp.addAll(cachedItems);
            }

            // Global counts restart from zero because every item, cached or new, is added again
            // below.
            selectionState.reset();
            for (AbsImageInfo ici : absImageInfos) {
                long date = ImageInfoUtils.getTakenDate(ici);
                String res = timelineDateUtil.formatTimelineLabel(this.context, date);
                StoryImageItem item = new StoryImageItem(1, ici);
                item.setRemark(res);
                item.setImageInfo(ici);
                if (getBatchMode() && this.selectedImages != null && this.selectedImages.size() > 0) {
                    if (this.selectedImages.contains(ici)) {
                        item.selected = true;
                    }
                }
                tmp.add(item);
            }

            // The grouping below starts a new header whenever the label differs from the previous
            // item's, so it relies on this order to keep one label's items together.
            Collections.sort(tmp, new DateOrderComparator(true));

            String currentDate = "";
            SelectionCounter section = new SelectionCounter();
            StoryImageItem header = null;
            for (StoryImageItem item : tmp) {
                long date = ImageInfoUtils.getTakenDate(item.imageInfo3);
                String res = timelineDateUtil.formatTimelineLabel(this.context, date);

                // On a label change, the counter filled for the previous section is copied into
                // that section's header, reached through the last row's parent, and then reset.
                // E.g. labels A, A, B: at the first B, A's header receives a counter holding the
                // two A items.
                if (!currentDate.equals(res)) {
                    if (outputData.size() > 0) {
                        outputData.get(outputData.size() - 1).parent.checkedState = new SelectionCounter(section);
                        section.reset();
                    }

                    // Reusing a remembered header keeps its object, and so fields such as
                    // selected, across rebuilds.
                    header = findSectionHeader(res);
                    if (header != null) {
                        // A header is its own parent, so the parent.checkedState assignment works
                        // even when the last row is a header.
                        header.parent = header;
                        outputData.add(header);
                    } else {
                        header = new StoryImageItem(0, null);
                        header.setRemark(res);
                        header.parent = header;
                        outputData.add(header);

                        sectionHeaders.add(header);
                    }
                    currentDate = res;
                }

                SelectionCounter.addItemToBothHelpers(item, itemStates, selectionState, section, displayMode);
                item.parent = header;
                outputData.add(item);
            }

            // The last section sees no label change, so its counter is stored here; the footer row
            // is appended only when there are rows.
            if(outputData.size() > 0){
                // 添加最后一个
                outputData.get(outputData.size() - 1).parent.checkedState = new SelectionCounter(section);

                StoryImageItem footerItem = new StoryImageItem(2, null);
                outputData.add(footerItem);
            }

            assignSpans(outputData);

            this.cachedItems.clear();
            this.cachedItems.addAll(tmp);
            return outputData;
        }
        return null;
    }

    /**
     * Sets mediaType on non-header, non-banner rows, in order, from the span pattern
     * ListUtils.fillSpans builds for selectionState.flaggedCount rows. Rows past that count keep
     * their old value, banners get 5, and headers are left unchanged.
     */
    private void assignSpans(List<StoryImageItem> items) {
        if (items != null && items.size() > 0) {
            ArrayList<Integer> spans = new ArrayList<>();
            int i = selectionState.flaggedCount;
            ListUtils.fillSpans(i, spans);
            int j = 0;

            for (GalleryItem item : items) {
                if (item != null && !item.isHeader() && !item.isBanner() && j < i) {
                    item.mediaType = spans.get(j);
                    j++;
                } else if (item != null && !item.isHeader() && item.isBanner()) {
                    item.mediaType = 5;
                }
            }
        }
    }

    /**
     * Linear search over the remembered headers; returns null for an empty label or no match.
     */
    private StoryImageItem findSectionHeader(String remark) {
        if (TextUtils.isEmpty(remark) || this.sectionHeaders == null)
            return null;
        StoryImageItem res = null;
        for (StoryImageItem item : this.sectionHeaders) {
            if (item.remark.equals(remark)) {
                res = item;
                break;
            }
        }
        return res;
    }

    public void setDisplayMode(OptionType oo) {
        displayMode = oo;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    /**
     * Flips the row and keeps both counters and selectedImages in step. A header sets each
     * matching photo row (type 1 or 3) within its next flaggedCount positions to its new state,
     * counting only the rows that change. A photo updates its header's selectedCount and the
     * global one. Out-of-range positions are ignored.
     */
    public void toggleSelection(int adapterPosition) {
        if (this.items == null || this.items.size() <= 0 || adapterPosition <= -1 || adapterPosition >= this.items.size())
            return;

        StoryImageItem item = getItemAt(adapterPosition);
        item.selected = !item.selected;

        refreshItem(adapterPosition);

        if (item.itemType == 0) {
            int fc = this.items.get(adapterPosition).checkedState.flaggedCount;
            for (int i = 1; i <= fc; i++) {
                int position = adapterPosition + i;
                StoryImageItem child = getItemAt(position);
                if (child.itemType != 1 && child.itemType != 3)
                    continue;

                if (!itemStates.get(displayMode).matches(child, displayMode))
                    continue;

                if (item.selected) {
                    if (!child.selected) {
                        child.selected = true;
                        addSelected(child.imageInfo3);

                        item.checkedState.selectedCount++;
                        selectionState.selectedCount++;
                    }
                } else {
                    if (child.selected) {
                        child.selected = false;
                        removeSelected(child.imageInfo3);

                        item.checkedState.selectedCount--;
                        selectionState.selectedCount--;
                    }
                }
                refreshItem(position);
            }

            notifySelectionChanged();
        } else {
            if (!itemStates.get(displayMode).matches(item, displayMode))
                return;

            StoryImageItem header = (StoryImageItem) item.parent;
            if (item.selected) {
                addSelected(item.imageInfo3);

                header.checkedState.selectedCount++;
                selectionState.selectedCount++;

                notifySelectionChanged();

                // E.g. flaggedCount 5 with 2 counted under displayMode: the third selection makes
                // 3 + 2 = 5, so the header shows as selected.
                if ((header.checkedState.selectedCount + header.checkedState.getCountForKey(displayMode)) == header.checkedState.flaggedCount) {
                    header.selected = true;

                    refreshItem(this.items.indexOf(header));
                }
            } else {
                removeSelected(item.imageInfo3);

                header.checkedState.selectedCount--;
                selectionState.selectedCount--;

                notifySelectionChanged();

                header.selected = false;

                refreshItem(this.items.indexOf(header));
            }
        }
    }

    private void notifySelectionChanged() {
        // The same rule as for a header, applied globally: flaggedCount 10 with 4 counted under
        // displayMode needs 6 selections.
        boolean isAllSelected = (selectionState.getCountForKey(displayMode) + selectionState.selectedCount) == selectionState.flaggedCount;
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(isAllSelected, selectedImages.size());
        }
    }

    /**
     * Clears every row's selected flag and selectedCount, the global selectedCount and
     * selectedImages, then redraws; per-key counts are left as they are.
     */
    public void clearSelection() {
        if (this.items != null && this.items.size() > 0) {
            for (StoryImageItem item : this.items) {
                item.selected = false;
                if (item.checkedState != null) {
                    item.checkedState.selectedCount = 0;
                }
            }
        }
        selectionState.selectedCount = 0;
        if (this.selectedImages != null) {
            selectedImages.clear();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Queues a recount of the sections these infos fall in; the work is done in
     * handleRefreshSectionCount.
     */
    public void refreshSectionCount(ArrayList<AbsImageInfo> absImageInfos) {
        TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(absImageInfos, "refresh_section_count");
        this.addTask(task);
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || this.items == null || position >= this.items.size())
            return super.getItemViewType(position);
        GalleryItem item = this.items.get(position);
        if (item != null)
            return item.itemType;
        return super.getItemViewType(position);
    }

    @Override
    public List<StoryImageItem> getPreloadItems(int i) {
        return Collections.singletonList(this.items.get(i));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.items == null)
            return;
        if (this.items.size() < 0) {
            return;
        }

        StoryImageItem item = this.items.get(position);

        if (item.checkedState == null) {
            String m = position + ";" + item.itemType + ";" + "null";
        } else {
            String m = position + ";" + item.itemType + ";" + item.checkedState.flaggedCount + ";" + item.checkedState.selectedCount + ";" + item.checkedState.getCountForKey(displayMode);
        }

        View itemView = holder.itemView;
        SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        if (holder.getItemViewType() == 5) {
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(this.headerHeight);
        } else if (holder.getItemViewType() == 0) {
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(this.sectionHeight);
        } else
            lp.setRowCol(item.getSubCategoryCode(), item.getCategoryCode());

        // Runs after the else branch above, so the footer's fixed span and tab-bar height override
        // the item's codes.
        if (holder.getItemViewType() == 2) {
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.main_tab_height));
        }

        itemView.setLayoutParams(lp);

        if (holder.getItemViewType() == 5) {

            ((StoryTitleHolder) holder).bindItem(item, this.imageLoader, batchMode, displayMode, itemStates.get(displayMode));

        } else if (holder.getItemViewType() == 0) {
            ((StoryCategoryHolder) holder).bindItem(item, this.imageLoader, batchMode, displayMode, itemStates.get(displayMode));
        } else if (holder.getItemViewType() == 1) {
            ((StoryPhotoHolder) holder).bindItem(item, this.imageLoader, batchMode, displayMode, itemStates.get(displayMode));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case 0: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View headerView = inflater.inflate(R.layout.holder_classify_card_detail_section_view, parent, false);
                vh = new StoryCategoryHolder(headerView, itemClickListener, itemLongClickListener);
                break;
            }
            case 5: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View headerView = inflater.inflate(R.layout.holder_classify_card_detail_header_view, parent, false);
                vh = new StoryTitleHolder(headerView, this.columnCount, itemClickListener, itemLongClickListener);
                break;
            }
            case 1: {
                View contentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_classify_card_detail_item_view, parent, false);
                vh = new StoryPhotoHolder(contentView, itemClickListener, itemLongClickListener);
                break;
            }
            default: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View headerView = inflater.inflate(R.layout.holder_main_footer, parent, false);
                vh = new BlankViewHolder(headerView);
                break;
            }
        }

        return vh;
    }

    @Override
    protected void onDataLoaded(List<StoryImageItem> outputData, String flag) {
        if (outputData == null || this.items == null) return;

        if (this.safeRangeListener != null) {
            this.safeRangeListener.onSafeRangeChanged();
        }

        this.items.clear();
        this.items.addAll(outputData);
        this.notifyDataSetChanged();
        notifySelectionChanged();

        outputData.clear();
    }
}
