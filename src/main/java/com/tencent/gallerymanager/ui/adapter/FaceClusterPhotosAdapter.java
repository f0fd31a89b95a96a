/*
 * Feeds a RecyclerView with one face cluster's photos, grouped under date labels. Rows are a head
 * row on top, a date header above each group, the photos, and a footer while in edit mode.
 * setItems and remove requests are queued as tasks. runTask builds the new row list away from the
 * shown list, and onTaskFinished swaps it into displayItems and notifies. Selection lives in three
 * places that toggleSelection and setAllSelected update together: each item's selected flag, the
 * selectedItems set, and the counters in each header's checkedState plus the shared defaults
 * counter.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.holder.FaceClusterHeadViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.SectionHeaderViewHolder;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterHeadData;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FacePhotoItem;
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
 * Rows in displayItems are typed: 5 is the head row at index 0, 0 is a date section header
 * followed by its photos, 1 is a photo, and 2 is an optional footer that is always last. Lists are
 * rebuilt on the task thread by buildItems and put on display in onTaskFinished.
 */
public class FaceClusterPhotosAdapter extends BaseTaskAdapter<FacePhotoItem> {
    private final Activity activity;
    /**
     * Photo items kept by the last build, sorted newest first and without header rows; removeItems
     * works on a copy of this list.
     */
    private final List<FacePhotoItem> sourceItems;
    /**
     * Date headers created by the last build; findHead searches here so a rebuild can reuse a
     * header object for the same label.
     */
    private final List<FacePhotoItem> headItems;
    /**
     * Rows currently shown, replaced as a whole by onTaskFinished; item count, binding and every
     * selection method index into this list.
     */
    private final List<FacePhotoItem> displayItems;
    /**
     * Photos the user has picked; select and deselect ignore nulls and never add an item twice.
     */
    private Set<FacePhotoItem> selectedItems;
    private GlideImageLoader<FacePhotoItem> imageLoader;
    /**
     * Passed to every bound holder, and decides whether the footer row is present.
     */
    private boolean editMode = false;
    /**
     * Pixel heights are read once in the constructor and forced on the head row and on date header
     * rows during binding.
     */
    private int headerHeight;
    private int stickerHeight;

    /**
     * Selection option in force. It is the key for the styleMap lookup that decides which rows can
     * be selected, and for the per-key count subtracted from counters.
     */
    private OptionType viewMode = OptionType.NONE;
    private FaceClusterHeadData headData;

    public FaceClusterPhotosAdapter(FaceClusterHeadData data, Activity activity, GlideImageLoader imageLoader) {
        this.headData = data;
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.sourceItems = new ArrayList<FacePhotoItem>();
        this.headItems = new ArrayList<FacePhotoItem>();
        this.displayItems = new ArrayList<FacePhotoItem>();
        this.selectedItems = new HashSet<FacePhotoItem>();
        headerHeight = activity.getResources().getDimensionPixelSize(R.dimen.cloud_face_cluster_photos_header_height);
        stickerHeight = activity.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
    }

    private void select(FacePhotoItem item) {
        if (item == null) {
            return;
        }
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    /**
     * Returns the first header from the previous build whose label equals label, or null for an
     * empty label or no match.
     */
    private FacePhotoItem findHead(String label) {
        if (!TextUtils.isEmpty(label) && headItems != null) {
            for (FacePhotoItem head : headItems) {
                if (head.label.equals(label)) {
                    return head;
                }
            }
        }
        return null;
    }

    /**
     * True only when the last shown row is type 2, so updateFooter never adds a second footer or
     * removes a photo row.
     */
    private boolean hasFooterItem() {
        return displayItems.size() > 0 && (displayItems.get(displayItems.size() - 1)).itemType == 2;
    }

    private void notifySelectCount() {
        // Everything counts as selected when the selected count plus the count held for the
        // current mode equals the flagged total; for example flagged 10, mode count 2 and 8
        // selected gives true.
        boolean bSelectedAll = (defaults.getCountForKey(viewMode) + defaults.selectedCount) == defaults.flaggedCount;
        if (stateListener != null) {
            stateListener.onStateChanged(bSelectedAll, this.selectedItems.size());
        }
    }

    /**
     * Runs on the task thread for init tags. It returns null when the tag does not hold a list;
     * otherwise it stores the finished rows in itemTag.extra and returns the tag.
     */
    private ItemTag buildItems(ItemTag itemTag) {
        if (itemTag == null || !(itemTag.tag instanceof List)) {
            return null;
        } else {
            List<FacePhotoItem> sorted = new ArrayList<>();
            List<FacePhotoItem> data = (List<FacePhotoItem>) itemTag.tag;
            if (data == null) {
                return null;
            } else {
                for (FacePhotoItem item : data) {
                    // Photos without image info are dropped here, so they never get a row or a
                    // count.
                    if (item == null || item.imageInfo == null) {
                        continue;
                    }
                    long time = ImageInfoUtils.getTakenDate(item.imageInfo);
                    // The label is the photo's taken date formatted as a timeline label;
                    // consecutive photos with equal labels share one header below.
                    item.label = new TimelineDateUtil().formatTimelineLabel(this.activity, time);
                    sorted.add(item);
                }
                // Sorts newest first. The grouping loop opens a new header only when a label
                // differs from the previous photo's, so it depends on this order.
                Collections.sort(sorted, new DateComparator());
                List<FacePhotoItem> heads = new ArrayList<>();
                List<FacePhotoItem> sortedList = new ArrayList<>();
                String currentLabel = "";
                SelectionCounter checkedState = new SelectionCounter();
                // The shared counter is cleared so this build counts from zero.
                defaults.reset();
                // Populate sortedList and headItems by creating headers with SelectionCounters.
                FacePhotoItem cachedHeader = null;
                for (FacePhotoItem item : sorted) {
                    String label = item.label;
                    if (!currentLabel.equals(label)) {
                        // Before a new group opens, the running counter is copied into the
                        // previous group's header and then cleared. The last row is either that
                        // header, whose parent is itself, or a photo whose parent is that header.
                        if (sortedList.size() > 0) {
                            FacePhotoItem lastHeader = sortedList.get(sortedList.size() - 1);
                            lastHeader.parent.checkedState = new SelectionCounter(checkedState);
                            checkedState.reset();
                        }
                        // A header with the same label from the previous build is reused.
                        // Otherwise a new type 0 row is made and recorded in heads.
                        FacePhotoItem header = findHead(label);
                        if (header != null) {
                            header.parent = header;
                            sortedList.add(header);
                        } else {
                            FacePhotoItem timeLineItem = new FacePhotoItem(0, null);
                            timeLineItem.setLabel(label);
                            timeLineItem.parent = timeLineItem;
                            sortedList.add(timeLineItem);
                            heads.add(timeLineItem);
                        }
                        // Photos that follow are parented to this header until the label changes.
                        cachedHeader = sortedList.get(sortedList.size() - 1);
                        currentLabel = label;
                    }
                    // Counts the photo into both the shared defaults counter and this group's
                    // running counter for the current mode.
                    SelectionCounter.addItemToBothHelpers(item, styleMap, defaults, checkedState, this.viewMode);

                    item.parent = cachedHeader;
                    sortedList.add(item);
                }

                // Closes the last group here, since the loop only closes a group when a new label
                // appears.
                if (sortedList.size() > 0) {
                    FacePhotoItem lastHeader = sortedList.get(sortedList.size() - 1);
                    lastHeader.parent.checkedState = new SelectionCounter(checkedState);
                }

                // The head row is inserted after arranging, so it always ends up at index 0.
                sortItems(sortedList);
                FacePhotoItem headItem = new FacePhotoItem(5, null);
                headItem.setHeadData(headData);
                sortedList.add(0, headItem);

                // displayItems is not touched here. sourceItems and headItems are swapped under
                // their own locks, and the rows reach the screen through extra and onTaskFinished.
                synchronized (this.sourceItems) {
                    this.sourceItems.clear();
                    this.sourceItems.addAll(sorted);
                }
                synchronized (this.headItems) {
                    this.headItems.clear();
                    this.headItems.addAll(heads);
                }
                itemTag.extra = sortedList;
            }
            return itemTag;
        }
    }

    /**
     * Runs for remove tags whose tag is a list of photo shas. Each sha drops the first matching
     * photo from a copy of sourceItems and the first equal sha from headData.photoShas. The copy
     * is then rebuilt, and its rows go into itemTag.extra. With no shas or no source photos, extra
     * is left as it was.
     */
    private ItemTag removeItems(ItemTag itemTag) {
        ArrayList<String> shas = (ArrayList<String>) itemTag.tag;
        if (shas == null || shas.isEmpty()) {
            return itemTag;
        }
        if (sourceItems == null || sourceItems.isEmpty()) {
            return itemTag;
        }
        ArrayList<FacePhotoItem> copy = new ArrayList<>(sourceItems.size());
        copy.addAll(sourceItems);
        // A sha listed twice removes two photos with that sha, one per pass; the break stops each
        // pass after its first match.
        for (String sha : shas) {
            Iterator<FacePhotoItem> itor = copy.iterator();
            while (itor.hasNext()) {
                FacePhotoItem item = itor.next();
                if (item == null || item.imageInfo == null) {
                    continue;
                }
                if (TextUtils.equals(sha, item.photoSha)) {
                    itor.remove();
                    break;
                }
            }

            if (headData != null && headData.photoShas != null && !headData.photoShas.isEmpty()) {
                Iterator<String> headShasIte = headData.photoShas.iterator();
                while (headShasIte.hasNext()) {
                    String headSha = headShasIte.next();
                    if (TextUtils.equals(sha, headSha)) {
                        headShasIte.remove();
                        break;
                    }
                }
            }
        }
        // Rebuilt through a separate init tag, so buildItems writes its rows there; this also
        // refreshes sourceItems and headItems for the next removal.
        ItemTag initTag = new ItemTag("init");
        initTag.tag = copy;
        buildItems(initTag);
        itemTag.extra = initTag.extra;
        return itemTag;
    }

    private void deselect(FacePhotoItem item) {
        if (item == null) {
            return;
        }

        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
    }

    private void sortItems(List<FacePhotoItem> items) {
        if (items != null && items.size() > 0) {
            ListUtils.arrange(items, 2);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is the item's itemType; positions outside the list fall back to the base
        // class's type.
        if (position < 0 || displayItems == null || position >= displayItems.size()) {
            return super.getItemViewType(position);
        }
        return displayItems.get(position).itemType;
    }

    /**
     * Clears every row's selected flag, each header's selected count, the shared count and the
     * set, then redraws all rows. It does not call notifySelectCount itself.
     */
    public void clearSelection() {
        if (displayItems != null && displayItems.size() > 0) {
            for (FacePhotoItem item : displayItems) {
                item.selected = false;
                if (item.checkedState != null) {
                    item.checkedState.selectedCount = 0;
                }
            }
        }
        defaults.selectedCount = 0;

        if (selectedItems != null) {
            selectedItems.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Only type 1 rows, in display order; this list is what dataListener receives after each load.
     */
    public ArrayList<FacePhotoItem> getPhotoItems() {
        ArrayList<FacePhotoItem> list = new ArrayList<FacePhotoItem>();
        if (displayItems != null) {
            for (FacePhotoItem item : displayItems) {
                if (item.itemType == 1) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Collects the image info of every photo row, not only rows in selectedItems. For a cloud
     * image whose displayName2 is non-empty and differs from the photo sha, displayName2 is
     * overwritten with the sha first.
     */
    public ArrayList<AbsImageInfo> getSelectedImages() {
        ArrayList<AbsImageInfo> items = new ArrayList<AbsImageInfo>();
        if (displayItems != null) {
            for (FacePhotoItem item : displayItems) {
                if (item.itemType == 1) {
                    if (item.imageInfo != null && item.imageInfo instanceof CloudImageInfo) {
                        CloudImageInfo cloudImageInfo = (CloudImageInfo) item.imageInfo;
                        if (!TextUtils.isEmpty(cloudImageInfo.displayName2)
                            && !TextUtils.equals(item.photoSha, cloudImageInfo.displayName2)) {
                            cloudImageInfo.displayName2 = item.photoSha;
                            String message = "update mRelateSha=" + item.photoSha;
                        }
                    }
                    items.add(item.imageInfo);
                }
            }
        }
        return items;
    }

    public int getSelectableCount() {
        // This is the flagged total in the shared counter from the last build.
        return this.defaults.flaggedCount;
    }

    public FacePhotoItem getItem(int location) {
        // Returns null instead of throwing for positions outside the list.
        try {
            return displayItems.get(location);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns the index of the first photo row whose image key equals key ignoring case, or -1.
     * Head, header and footer rows never match.
     */
    public int indexOfPhoto(List<FacePhotoItem> items, String key) {
        if (items != null) {
            for (int index = 0; index < items.size(); ++index) {
                if (items.get(index).itemType == 1
                    && items.get(index).imageInfo != null
                    && items.get(index).imageInfo.getKey() != null
                    && items.get(index).imageInfo.getKey().equalsIgnoreCase(key)) {
                    return index;
                }
            }
        }

        return -1;
    }

    public List<FacePhotoItem> getItems() {
        // Returns the live display list, not a copy.
        return this.displayItems;
    }

    public int getSelectedCount() {
        return this.selectedItems != null ? this.selectedItems.size() : 0;
    }

    public List<FacePhotoItem> getSelectedItems() {
        // A copy, so callers cannot change the set through it; the order is that of the HashSet.
        return new ArrayList<FacePhotoItem>(selectedItems);
    }

    public boolean isAllSelected() {
        return (this.defaults.selectedCount + this.defaults.getCountForKey(viewMode)) == getSelectableCount();
    }

    /**
     * Only queues an init task; the rows change later, when onTaskFinished runs.
     */
    public void setItems(final List<FacePhotoItem> items) {
        ItemTag itemTask = new ItemTag("init");
        itemTask.tag = items;
        enqueue(itemTask);
    }

    public void setViewMode(OptionType opt) {
        this.viewMode = opt;
        // Any option other than NONE turns edit mode on, which also adds the footer row.
        this.setEditMode(opt != OptionType.NONE);
    }

    /**
     * Changes displayItems without notifying, so the change shows only at the next redraw.
     */
    public void updateFooter(boolean shouldAdd) {
        if (shouldAdd && !hasFooterItem()) {
            displayItems.add(new FacePhotoItem(2, null));
        } else if (!shouldAdd && hasFooterItem()) {
            displayItems.remove(displayItems.size() - 1);
        }
    }

    /**
     * A null value keeps the current head data. The head row only picks up the new data at the
     * next build, when a fresh type 5 row is made.
     */
    public void setHeadData(FaceClusterHeadData headData) {
        if (headData != null) {
            this.headData = headData;
        }
    }

    public void setEditMode(boolean edit) {
        this.editMode = edit;
        updateFooter(edit);
    }

    /**
     * Selecting all marks every row that the current mode's style matches. It also sets each
     * header's selected count to its flagged count minus the mode's count and sums these into the
     * shared count; for example, headers with flagged 5 and 3 and mode counts 1 and 0 give 4 + 3 =
     * 7. Deselecting all goes to clearSelection.
     */
    public void setAllSelected(boolean selected) {
        if (!selected) {
            clearSelection();
        } else {
            if (displayItems != null && displayItems.size() > 0) {
                int selectAllCount = 0;
                for (FacePhotoItem aDisplayItem : displayItems) {
                    if (aDisplayItem == null) {
                        continue;
                    }
                    if (styleMap.get(viewMode).matches(aDisplayItem, viewMode)) {
                        select(aDisplayItem);
                        aDisplayItem.selected = selected;
                    }
                    if (aDisplayItem.itemType == 0) {
                        aDisplayItem.checkedState.selectedCount =
                            aDisplayItem.checkedState.flaggedCount - aDisplayItem.checkedState.getCountForKey(viewMode);
                        selectAllCount += aDisplayItem.checkedState.selectedCount;
                        aDisplayItem.selected = selected;
                    }
                    defaults.selectedCount = selectAllCount;
                }
                notifyDataSetChanged();
            }
        }
        // The listener is told in both branches, including after clearSelection.
        notifySelectCount();
    }

    /**
     * Flips one row. A header pushes its new state to every matching photo in its group. A photo
     * updates its header's count, the shared count and the header's check mark. Invalid positions
     * are ignored.
     */
    public void toggleSelection(int position) {
        if (displayItems == null || displayItems.size() <= 0 || position <= -1 || position >= displayItems.size()) {
            return;
        }
        FacePhotoItem item = getItem(position);
        boolean willBeSelected = !item.selected;
        item.selected = willBeSelected;
        refreshItem(position);

        if (item.itemType == 0) {
            // A header's flagged count is used as how many following rows to scan; for a header at
            // 3 with flagged count 4, rows 4 to 7 are visited.
            final int size = displayItems.get(position).checkedState.flaggedCount;
            for (int i = 1; i <= size; i++) {
                FacePhotoItem subItem = getItem(position + i);
                if (subItem.itemType == 1) {
                    if (styleMap.get(viewMode).matches(subItem, viewMode)) {
                        // Counts change only when a photo's state really flips, so photos already
                        // in the target state are not counted twice.
                        if (willBeSelected) {
                            if (!subItem.selected) {
                                subItem.selected = true;
                                select(subItem);
                                item.checkedState.selectedCount += 1;
                                defaults.selectedCount += 1;
                            }
                        } else {
                            if (subItem.selected) {
                                subItem.selected = false;
                                deselect(subItem);
                                item.checkedState.selectedCount -= 1;
                                defaults.selectedCount -= 1;
                            }
                        }
                    }
                    refreshItem(position + i);
                }
            }
            notifySelectCount();
        } else if (item.itemType == 1) {
            if (styleMap.get(viewMode).matches(item, viewMode)) {
                FacePhotoItem parent = (FacePhotoItem) item.parent;
                if (willBeSelected) {
                    select(item);
                    parent.checkedState.selectedCount += 1;
                    defaults.selectedCount += 1;
                    notifySelectCount();

                    // check if we've selected a whole group, and need to check the header.
                    if ((parent.checkedState.selectedCount + parent.checkedState.getCountForKey(viewMode))
                        == parent.checkedState.flaggedCount) {
                        parent.selected = true;
                        refreshItem(this.displayItems.indexOf(parent));
                    }
                } else {
                    deselect(item);
                    parent.checkedState.selectedCount -= 1;
                    defaults.selectedCount -= 1;
                    notifySelectCount();

                    // selected a parent is easy -- we uncheck it as soon as a child is deselected.
                    parent.selected = false;
                    refreshItem(this.displayItems.indexOf(parent));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.displayItems.size();
    }

    /*************************************************
     * Standard RecyclerView overrides
     *************************************************/

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (this.displayItems == null || this.displayItems.size() < 0) {
            return;
        }
        FacePhotoItem timeLineItem = this.displayItems.get(i);
        if (timeLineItem == null) {
            return;
        }

        SelectionCounter checkedCounter = timeLineItem.checkedState;
        View itemView = holder.itemView;

        // Span is set by row type. Head and date header rows get setRowCol(1, 6) with the heights
        // read in the constructor, and photos use their own sub-category and category codes. The
        // footer first takes the photo branch and is then reset to (1, 6) with the main tab
        // height.
        SpannableGridLayoutManager.LayoutParams lp =
            (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        if (holder.getItemViewType() == 5) {
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(headerHeight);
        } else if (holder.getItemViewType() == 0) {
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(stickerHeight);
        } else {
            lp.setRowCol(timeLineItem.getSubCategoryCode(), timeLineItem.getCategoryCode());
        }
        if (holder.getItemViewType() == 2) {
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.main_tab_height));
        }
        itemView.setLayoutParams(lp);

        // Head, header and photo holders are bound with the current edit mode, view mode and that
        // mode's style; the footer holder is not bound.
        if (holder.getItemViewType() == 5) {
            FaceClusterHeadViewHolder vh = (FaceClusterHeadViewHolder) holder;
            vh.bind(timeLineItem, this.imageLoader, this.editMode, this.viewMode, styleMap.get(viewMode));
        } else if (holder.getItemViewType() == 0) {
            SectionHeaderViewHolder vh = (SectionHeaderViewHolder) holder;
            vh.bind(timeLineItem, this.imageLoader, this.editMode, this.viewMode, styleMap.get(viewMode));
        } else if (holder.getItemViewType() == 1) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;
            vh.bind(timeLineItem, this.imageLoader, this.editMode, this.viewMode, styleMap.get(viewMode));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 5) {
            View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_cloud_face_cluster_photos_head,
                    viewGroup, false);
            // The head holder gets the activity and click listener, while header and photo holders
            // also get the long-click listener.
            return new FaceClusterHeadViewHolder(this.activity, v, this.clickListener);
        } else if (type == 0) {
            View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_cloud_face_cluster_photos_section,
                    viewGroup, false);
            return new SectionHeaderViewHolder(v, this.clickListener, this.longClickListener);
        } else if (type == 1) {
            View v =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_album_detail_item_view, viewGroup,
                    false);
            return new PhotoViewHolder(v, this.clickListener, this.longClickListener);
        } else {
            // Any type other than 5, 0 or 1 gets the footer holder.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_main_footer, viewGroup, false);
            BlankViewHolder footer = new BlankViewHolder(v);
            return footer;
        }
    }

    /*************************************************
     * Task handling
     *************************************************/

    @Override
    void onTaskFinished(ItemTag task) {
        // Only a task that produced a list replaces the rows, and the footer is put back
        // afterwards because clearing removed it. Notification and dataListener still run when
        // nothing was replaced.
        if (task != null && task.extra instanceof List) {
            synchronized (this.displayItems) {
                this.displayItems.clear();
                this.displayItems.addAll((List<FacePhotoItem>) task.extra);
            }
            updateFooter(editMode);
        }
        notifyDataSetChanged();
        if (dataListener != null) {
            dataListener.onDataLoaded(getPhotoItems());
        }
    }

    @Override
    ItemTag runTask(ItemTag itemTag, ProgressListener progressListener) {
        if (itemTag == null) {
            return null;
        }
        // Dispatches on the tag title: init builds rows, remove drops photos by sha and rebuilds,
        // and any other title gives null.
        switch (itemTag.title) {
            case "init": {
                return buildItems(itemTag);
            }
            case "remove":
                removeItems(itemTag);
                return itemTag;
            default:
                return null;
        }
    }

    /*************************************************
     * Other interfaces/classes
     *************************************************/
    private static class DateComparator implements Comparator<FacePhotoItem>, Serializable {
        @Override
        public int compare(FacePhotoItem lhs, FacePhotoItem rhs) {
            long leftTime = ImageInfoUtils.getTakenDate(lhs != null ? lhs.imageInfo : null);
            long rightTime = ImageInfoUtils.getTakenDate(rhs != null ? rhs.imageInfo : null);
            // Sorts newest first: lhs 100 and rhs 200 give 100, returned as 1, so lhs goes after
            // rhs. A null item is passed on as null image info.
            long result = rightTime - leftTime;
            // Returning signs instead of casting the long difference keeps the result from being
            // cut down to an int.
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
