/*
 * Feeds a RecyclerView with a photo timeline grouped by date label: lists of AbsImageInfo are
 * queued as tagged tasks, and loadData turns each list into a flat list of section headers (type
 * 0), each followed by its photos (type 1). onDataLoaded copies a loaded list into displayItems.
 * buildInitialSections, applyDelete and refreshSectionCounts keep each header's SelectionCounter,
 * the shared selectionState and the per-mode itemStates counters in step, and selectAll and
 * toggleItem keep them current as the user picks photos. toggleItem and refreshSectionCounts treat
 * a header's flaggedCount as the number of positions that follow it, so photos must sit directly
 * after their header. In select mode a footer row (type 2) stays as the last element.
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
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.holder.StoryCategoryHolder;
import com.tencent.gallerymanager.ui.holder.StoryPhotoHolder;
import com.tencent.gallerymanager.ui.holder.StoryTitleHolder;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.main.story.object.StoryImageItem;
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
 * Acts as both Glide preload providers, so the same displayItems list supplies the models and
 * their sizes.
 */
public class StoryDetailAdapter extends DataLoadAdapter<ArrayList<AbsImageInfo>, StoryImageItem>
        implements ListPreloader.PreloadModelProvider<StoryImageItem>, ListPreloader.PreloadSizeProvider<StoryImageItem> {
    /**
     * Grid column count; it is only passed on to StoryTitleHolder when a type-5 row is created.
     */
    private int columnCount;

    /**
     * Orders photos by date taken; with true the newest comes first, with false the oldest, and
     * equal dates give 0.
     */
    public static class InvertedDateComparator implements Comparator<StoryImageItem>, Serializable {
        //倒序排列
        private boolean isInvertedOrder = true;

        public InvertedDateComparator(boolean isInvertedOrder) {
            this.isInvertedOrder = isInvertedOrder;
        }

        @Override
        public int compare(StoryImageItem object1, StoryImageItem object2) {
            long delt;
            if (isInvertedOrder) {
                delt = ImageInfoUtils.getDateTaken(object1.imageInfo3) - ImageInfoUtils.getDateTaken(object2.imageInfo3);
            } else {
                delt = ImageInfoUtils.getDateTaken(object2.imageInfo3) - ImageInfoUtils.getDateTaken(object1.imageInfo3);
            }

            // Example with isInvertedOrder true: object1 taken at 200 and object2 at 100 give delt
            // 100, so -1 is returned and object1 sorts first.
            if (delt > 0) {
                return -1;
            } else if (delt < 0) {
                return 1;
            }

            return 0;
        }
    }

    private final Context context;

    /**
     * Read when items are rebuilt, so that earlier picks are restored, and passed to every holder
     * on bind.
     */
    private boolean inSelectMode = false;
    /**
     * Images the user has picked; this set, not selectionState, gives the count that
     * getSelectedCount and the state listener report.
     */
    private Set<AbsImageInfo> selectedInfos;
    private List<StoryImageItem> allItems; // 所有的GalleryItem model，按时间从新到旧排序
    private List<StoryImageItem> displayItems; // 真正需要展示的组合后的GalleryItem

    /**
     * Key used for every itemStates lookup and every getCountForKey call, so changing it changes
     * which photos can be picked and what counts as all selected.
     */
    public OptionType sectionMode = OptionType.NONE;

    /**
     * Pixel heights forced on type-5 title rows and on type-0 section rows in onBindViewHolder.
     */
    private int headerHeight;

    private int stickerHeight;

    /**
     * Headers reused by title across rebuilds, so a section keeps the same header object;
     * applyDelete drops a header here once it has no photos left.
     */
    private List<StoryImageItem> sectionHeaders;

    public StoryDetailAdapter(Context ctx, GlideImageLoader<StoryImageItem> imageLoader, int columnCount) {
        super(imageLoader);

        this.context = ctx;
        this.columnCount = columnCount;
        selectedInfos = new HashSet<>();
        allItems = new ArrayList<>();
        sectionHeaders = new ArrayList<>();
        displayItems = new ArrayList<>();

        headerHeight = ctx.getResources().getDimensionPixelSize(R.dimen.album_detail_header_height);
        stickerHeight = ctx.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
    }

    @Override
    public void addTask(TaggedValue<ArrayList<AbsImageInfo>> task) {
        super.addTask(task);
    }

    /**
     * 清空选择
     */
    public void clearSelection() {
        if (null != displayItems && displayItems.size() > 0) {
            for (StoryImageItem galleryItem : displayItems) {
                galleryItem.selected = false;
                if (galleryItem.checkedState != null) {
                    galleryItem.checkedState.selectedCount = 0;
                }
            }
        }

        // Resets the global count along with the per-section counts above, so isAllSelected and
        // updateSelectionState start again from zero.
        selectionState.selectedCount = 0;
        if (selectedInfos != null) {
            selectedInfos.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * 获取所有的照片
     */
    public ArrayList<AbsImageInfo> getSelectedImages() {
        // Collects every photo row with an image, whether or not it is selected; headers, the
        // footer and other types are skipped.
        ArrayList<AbsImageInfo> infos = new ArrayList<>();
        if (displayItems != null) {
            for (StoryImageItem item : displayItems) {
                if (item.itemType == 1) {
                    if (item.imageInfo3 != null) {
                        infos.add(item.imageInfo3);
                    }
                }
            }
        }

        return infos;
    }

    /**
     * 获取选择的limit
     */
    public int getLimit() {
        // The global flaggedCount, which isAllSelected and updateSelectionState compare against.
        return selectionState.flaggedCount;
    }

    public StoryImageItem getItemAt(int pos) {
        StoryImageItem galleryItem = null;
        // Returns null for negative or too-large positions instead of throwing.
        if (pos >= 0 && displayItems != null && pos < displayItems.size()) {
            galleryItem = displayItems.get(pos);

        }

        return galleryItem;
    }

    public StoryImageItem safeGet(List<StoryImageItem> list, int pos) {
        StoryImageItem galleryItem = null;
        if (pos >= 0 && list != null && pos < list.size()) {
            galleryItem = list.get(pos);

        }

        return galleryItem;
    }

    public int indexOfPath(List<StoryImageItem> list, String path) {
        int index = -1;
        // Returns -1 for a null list, an empty path or no match; otherwise the index of the first
        // photo row whose path matches case-insensitively, counting headers and null entries as
        // positions.
        if (list != null && !TextUtils.isEmpty(path)) {
            int i = 0;
            for (StoryImageItem holder : list) {
                if (holder != null && holder.itemType == 1) {
                    if (holder.imageInfo3 != null && holder.imageInfo3.path.equalsIgnoreCase(path)) {
                        index = i;
                        break;
                    }
                }

                i++;
            }
        }

        return index;
    }

    public List<StoryImageItem> getItems() {
        return displayItems;
    }


    @Override
    public RequestBuilder getPreloadRequestBuilder(StoryImageItem item) {
        // Only photo rows with an image produce a request; headers and the footer give null, so
        // Glide preloads nothing for them.
        if (item != null && item.itemType == 1) {
            if (item.imageInfo3 != null) {
                return imageLoader.loadThumbnail(item.imageInfo3);
            }
        }

        return null;
    }

    @Override
    public int[] getPreloadSize(StoryImageItem item, int adapterPosition, int optionAdapterPosition) {
        // Same filter as the preload request, so a size is supplied only where a request is.
        if (item != null && item.itemType == 1) {
            if (item.imageInfo3 != null) {
                return imageLoader.getThumbnailSize(item.imageInfo3);
            }
        }

        return null;
    }

    public int getSelectedCount() {
        if (selectedInfos != null) {
            // Size of the picked set, which can differ from selectionState.selectedCount, since
            // only the counter is adjusted when a photo fails the mode match.
            return selectedInfos.size();
        }
        return 0;
    }

    public Set<AbsImageInfo> getSelectedSet() {
        return selectedInfos;
    }

    public boolean isSelectMode() {
        return inSelectMode;
    }

    public boolean isAllSelected() {
        // Photos already counted under the current mode key count as covered. Example: limit 10, 2
        // counted for the key and 8 selected gives true.
        return selectionState.selectedCount + selectionState.getCountForKey(sectionMode) == getLimit();
    }

    synchronized List<StoryImageItem> buildInitialSections(ArrayList<AbsImageInfo> infos, String tag) {
        // Only the "init" and "add_one" tags with a non-empty list build anything; every other
        // tag, and an empty list, return null.
        if ((tag.equals("init") || tag.equals("add_one")) && null != infos && infos.size() > 0) {
            List<StoryImageItem> resultGalleryItems = new ArrayList<>();
            List<StoryImageItem> ununiqueItems = new ArrayList<>();

            TimelineDateUtil dateUtil = new TimelineDateUtil();

            // "init" starts from the new images alone; "add_one" merges them with every photo
            // already in allItems, so the whole timeline is rebuilt either way.
            if (tag.equals("init") && allItems.size() > 0) {
                allItems.clear();
            } else if ("add_one".equals(tag) && allItems.size() > 0) {
                ununiqueItems.addAll(allItems);
            }

            // Every photo is counted again below, so the global counter has to start from zero.
            selectionState.reset();

            for (AbsImageInfo info : infos) {
                long dateTaken = ImageInfoUtils.getDateTaken(info);
                String sectionTitle = dateUtil.formatTimelineLabel(context, dateTaken);

                StoryImageItem galleryItem = new StoryImageItem(1, info);
                galleryItem.setTitle(sectionTitle);
                galleryItem.setImageInfo(info);
                // Restores the earlier pick state by image identity, because a rebuild makes new
                // item objects.
                if (isSelectMode() && selectedInfos != null && selectedInfos.size() > 0) {
                    if (selectedInfos.contains(info)) {
                        galleryItem.selected = true;
                    }
                }

                ununiqueItems.add(galleryItem);
            }

            // Sorts newest first, so photos with the same date label sit next to each other and
            // each label opens one section.
            Collections.sort(ununiqueItems, new InvertedDateComparator(true));


            StoryImageItem headerHolder = null;
            StoryImageItem lastGalleryItem;
            String lastSectionTitle = "";
            SelectionCounter counter = new SelectionCounter();
            // Example: photos A and B on a later day and C on an earlier one give [header(later),
            // A, B, header(earlier), C]; the later header's counter holds A and B, and the earlier
            // one holds C.
            for (StoryImageItem galleryItem : ununiqueItems) {
                long dateTaken = ImageInfoUtils.getDateTaken(galleryItem.imageInfo3);

                String sectionTitle = dateUtil.formatTimelineLabel(context, dateTaken);

                if (!lastSectionTitle.equals(sectionTitle)) {
                    if (resultGalleryItems.size() > 0) {
                        lastGalleryItem = resultGalleryItems.get(resultGalleryItems.size() - 1);
                        // The last row added is always a photo of the section just finished, so
                        // its parent is that section's header, which receives a counter built from
                        // the running one before the running one is reset.
                        lastGalleryItem.parent.checkedState = new SelectionCounter(counter);
                        counter.reset();
                    }

                    //新section
                    headerHolder = findSectionHeader(sectionTitle);
                    // A header is its own parent, so the lookup of lastGalleryItem.parent gives
                    // the header itself if the header is the last row.
                    if (headerHolder != null) {
                        headerHolder.parent = headerHolder;
                    } else {
                        headerHolder = new StoryImageItem(0, null);
                        headerHolder.setTitle(sectionTitle);
                        headerHolder.parent = headerHolder;
                        sectionHeaders.add(headerHolder);
                    }

                    lastSectionTitle = sectionTitle;
                    resultGalleryItems.add(headerHolder);
                }

                // Counts the photo into the per-mode itemStates, the global selectionState and
                // this section's running counter in one call.
                SelectionCounter.addItemToBothHelpers(galleryItem, itemStates, selectionState, counter, sectionMode);

                galleryItem.parent = headerHolder;
                resultGalleryItems.add(galleryItem);
            }

            // The loop only stores a counter when a new label starts, so the final section gets
            // its counter here.
            if (resultGalleryItems.size() > 0) {
                lastGalleryItem = resultGalleryItems.get(resultGalleryItems.size() - 1);
                lastGalleryItem.parent.checkedState = new SelectionCounter(counter);
            }

            // Runs after every photo has been counted, since the column assignment reads the
            // global flaggedCount.
            assignColumns(resultGalleryItems);

            // allItems ends up holding only the photo items, sorted newest first. The headers live
            // in sectionHeaders and in the result list, not in allItems.
            allItems.clear();
            allItems.addAll(ununiqueItems);

            return resultGalleryItems;
        }
        return null;
    }

    private StoryImageItem findSectionHeader(String title) {
        // Exact, case-sensitive title match; an empty title returns null without searching.
        if (!TextUtils.isEmpty(title) && sectionHeaders != null) {
            for (StoryImageItem item : sectionHeaders) {
                if (item.title.equals(title)) {
                    return item;
                }
            }
        }

        return null;
    }

    public void setSectionMode(OptionType selOption) {
        // Only stores the key; counts and views change on the next recount or bind.
        sectionMode = selOption;
    }

    public void setFooterVisible(boolean visible) {
        // The footer is only ever added or looked for at the end of the list, so it has to stay
        // last.
        if (visible && !hasFooter()) {
            displayItems.add(new StoryImageItem(2, null));
        } else if (!visible && hasFooter()) {
            displayItems.remove(displayItems.size() - 1);
        }
    }

    public void setSelectMode(boolean inSelect) {
        this.inSelectMode = inSelect;
        // The footer row is shown exactly while select mode is on.
        setFooterVisible(inSelect);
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
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            return displayItems.get(position).itemType;
        }

        // Positions outside displayItems fall back to the base class view type.
        return super.getItemViewType(position);
    }

    public void selectAll(boolean selectAll) {
        if (!selectAll) {
            clearSelection();
        } else {
            if (null != displayItems && displayItems.size() > 0) {
                int total = 0;
                for (StoryImageItem item : displayItems) {
                    if (item == null) {
                        continue;
                    }

                    // Only items that pass the current mode's match are selected and counted; a
                    // null image is ignored by addSelected but still counted in total.
                    if (itemStates.get(sectionMode).matches(item, sectionMode)) {
                        total++;
                        addSelected(item.imageInfo3);
                        item.selected = selectAll;
                    }


                    if (item.itemType == 0) {
                        // Marks each section as full by the same test toggleItem uses. Example:
                        // flaggedCount 5 with 1 counted for the key gives selectedCount 4, and 4 +
                        // 1 = 5.
                        item.checkedState.selectedCount = item.checkedState.flaggedCount - item.checkedState.getCountForKey(sectionMode);
                        item.selected = selectAll;
                    }
                }

                // The global count is set to what this pass matched instead of being added to.
                selectionState.selectedCount = total;

                notifyDataSetChanged();
            }
        }

        // Runs for both select and clear, so the listener always hears the new state.
        updateSelectionState();

    }

    @Override
    public List<StoryImageItem> getPreloadItems(int position) {
        // One model per adapter position; the position has to be within displayItems.
        return Collections.singletonList(displayItems.get(position));
    }

    public void toggleItem(int pos) {
        if (displayItems == null || displayItems.size() <= 0) {
            return;
        }

        if (pos > -1 && pos < displayItems.size()) {
            StoryImageItem galleryItem = getItemAt(pos);
            // The item's flag flips even if it then fails the mode match below, and in that case
            // no counter or set changes.
            boolean tmpSelected = !galleryItem.selected;
            galleryItem.selected = tmpSelected;

            refreshItem(pos);
            if (galleryItem.itemType == 0) {
                // A section header owns the counter.flaggedCount positions directly after it, so
                // this loop assumes those photos follow the header with nothing in between. A
                // shorter list makes getItemAt return null here.
                for (int i = 1; i <= displayItems.get(pos).checkedState.flaggedCount; ++i) {
                    StoryImageItem subItem = getItemAt(pos + i);

                    if (subItem.itemType == 1
                            || subItem.itemType == 3) {
                        // Children only change when their state really differs from the header's
                        // new state, so counts are never added or taken twice.
                        if (itemStates.get(sectionMode).matches(subItem, sectionMode)) {
                            if (tmpSelected) {
                                if (!subItem.selected) {
                                    subItem.selected = true;
                                    addSelected(subItem.imageInfo3);
                                    galleryItem.checkedState.selectedCount += 1;
                                    selectionState.selectedCount += 1;
                                }
                            } else {
                                if (subItem.selected) {
                                    subItem.selected = false;
                                    removeSelected(subItem.imageInfo3);
                                    galleryItem.checkedState.selectedCount -= 1;
                                    selectionState.selectedCount -= 1;
                                }
                            }

                            refreshItem(pos + i);
                        }
                    }
                }

                updateSelectionState();

            } else {
                // Photos that fail the current mode's match change nothing but their own flag.
                if (itemStates.get(sectionMode).matches(galleryItem, sectionMode)) {
                    StoryImageItem section = (StoryImageItem) galleryItem.parent;

                    if (tmpSelected) {
                        addSelected(galleryItem.imageInfo3);
                        section.checkedState.selectedCount += 1;
                        selectionState.selectedCount += 1;

                        updateSelectionState();

                        // The header turns selected only when its selected and key-counted photos
                        // reach its flaggedCount, the same test as isAllSelected but for one
                        // section.
                        if ((section.checkedState.selectedCount + section.checkedState.getCountForKey(sectionMode)) == section.checkedState.flaggedCount) {
                            section.selected = true;

                            int idx = displayItems.indexOf(section);
                            refreshItem(idx);
                        }
                    } else {
                        removeSelected(galleryItem.imageInfo3);

                        section.checkedState.selectedCount -= 1;
                        selectionState.selectedCount -= 1;

                        updateSelectionState();

                        // Any deselect makes the section not full, so the header is cleared and
                        // redrawn at once.
                        section.selected = false;

                        int idx = displayItems.indexOf(section);
                        refreshItem(idx);
                    }
                }
            }
        }
    }

    public void updateSectionCounts(ArrayList<AbsImageInfo> images) {
        // The tag sends this list to refreshSectionCounts when loadData runs.
        addTask(new TaggedValue<>(images, "refresh_section_count"));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (displayItems != null && displayItems.size() >= 0) {
            StoryImageItem galleryItem = displayItems.get(position);

            if (galleryItem.checkedState == null) {
                String log = position + ";" + galleryItem.itemType + ";null";
            } else {
                String log = position + ";" + galleryItem.itemType + ";" + galleryItem.checkedState.flaggedCount + ";"
                        + galleryItem.checkedState.selectedCount + ";" + galleryItem.checkedState.getCountForKey(this.sectionMode);
            }

            View view = holder.itemView;
            // Rows are sized through SpannableGridLayoutManager params; title, section and footer
            // rows take the (1, 6) span with a forced height, and other rows take their span from
            // the item's category codes.
            SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (holder.getItemViewType() == 5) {
                lp.setRowCol(1, 6);
                lp.setForceHeightSize(headerHeight);
            } else if (holder.getItemViewType() == 0) {
                lp.setRowCol(1, 6);
                lp.setForceHeightSize(stickerHeight);
            } else {
                lp.setRowCol(galleryItem.getSubCategoryCode(), galleryItem.getCategoryCode());
            }
            // The footer first goes through the general branch above and is then given the (1, 6)
            // span with the tab-bar height.
            if (holder.getItemViewType() == 2) {
                lp.setRowCol(1, 6);
                lp.setForceHeightSize(view.getContext().getResources().getDimensionPixelSize(R.dimen.main_tab_height));
            }

            view.setLayoutParams(lp);

            // Only title, section and photo rows bind data; each gets the current mode's state
            // from itemStates.
            if (holder.getItemViewType() == 5) {
                StoryTitleHolder classifyCardDetailTitleHolder = (StoryTitleHolder) holder;
                classifyCardDetailTitleHolder.bindItem(galleryItem, imageLoader, inSelectMode, sectionMode, itemStates.get(sectionMode));


            } else if (holder.getItemViewType() == 0) {

                StoryCategoryHolder sectionHolder = (StoryCategoryHolder) holder;
                sectionHolder.bindItem(galleryItem, imageLoader, inSelectMode, sectionMode, itemStates.get(sectionMode));
            } else if (holder.getItemViewType() == 1) {
                StoryPhotoHolder itemHolder = (StoryPhotoHolder) holder;
                itemHolder.bindItem(galleryItem, imageLoader, inSelectMode, sectionMode, itemStates.get(sectionMode));
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types 5, 0 and 1 get their own layouts; any other type, the footer included, gets
        // the blank footer layout.
        if (viewType == 5) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_card_detail_header_view, parent, false);
            return new StoryTitleHolder(v, columnCount, itemClickListener, itemLongClickListener);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_card_detail_section_view, parent, false);
            return new StoryCategoryHolder(v, itemClickListener, itemLongClickListener);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_card_detail_item_view, parent, false);
            return new StoryPhotoHolder(v, itemClickListener, itemLongClickListener);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent, false);
            return new BlankViewHolder(v);
        }
    }

    @Override
    protected void onDataLoaded(List<StoryImageItem> galleryItems, String tag) {
        if (galleryItems != null && displayItems != null) {
            // The safe-range listener is told before the list contents change.
            if (safeRangeListener != null) {
                safeRangeListener.onSafeRangeChanged();
            }

            displayItems.clear();
            displayItems.addAll(galleryItems);
            notifyDataSetChanged();

            updateSelectionState();

            // displayItems already holds its own references to these items, so clearing the loaded
            // list leaves the display intact.
            galleryItems.clear();
        }
    }

    public void onUpdate(String tag) {

    }

    private void updateSelectionState() {
        boolean all = false;
        // All is reached when the selected and key-counted photos add up to the global
        // flaggedCount; the listener gets that flag with the size of the picked set.
        if ((selectionState.selectedCount + selectionState.getCountForKey(sectionMode)) == selectionState.flaggedCount) {
            all = true;
        }

        if (stateListener != null) {
            stateListener.onStateChanged(all, selectedInfos.size());
        }
    }

    /**
     * 增加选中
     */
    private void addSelected(AbsImageInfo absImageInfo) {
        // Null images are ignored, so rows without an image never enter the set.
        if (absImageInfo != null && !selectedInfos.contains(absImageInfo)) {
            selectedInfos.add(absImageInfo);
        }
    }

    /**
     * 取消选择
     */
    private void removeSelected(AbsImageInfo absImageInfo) {
        if (absImageInfo != null && selectedInfos.contains(absImageInfo)) {
            selectedInfos.remove(absImageInfo);
        }
    }

    private boolean hasFooter() {
        // Only the last element is checked, which is where setFooterVisible puts the footer.
        if (displayItems.size() > 0) {
            return displayItems.get(displayItems.size() - 1).itemType == 2;
        }

        return false;
    }

    private void assignColumns(List<StoryImageItem> photos) {
        if (null != photos && photos.size() > 0) {
            // Relies on selectionState.flaggedCount having been brought up to date by the counter
            // calls that run before this method.
            int total = selectionState.flaggedCount;
            ArrayList<Integer> columns = new ArrayList<>();
            // The entries that ListUtils.fillSpans puts in columns are handed out in list order as
            // each photo's mediaType.
            ListUtils.fillSpans(total, columns);
            int i = 0;
            for (GalleryItem item : photos) {
                if (item != null) {
                    if (!item.isHeader() && !item.isBanner()) {
                        // Only photos that are neither sections nor fixed size take a layout type,
                        // in list order. Past the total count they keep whatever mediaType they
                        // already had.
                        if (i < total) {
                            item.mediaType = columns.get(i++);
                        }

                    } else if (!item.isHeader() && item.isBanner()) {
                        // Banner rows that are not headers always get mediaType 5.
                        item.mediaType = 5;
                    }
                }
            }
        }
    }

    private synchronized List<StoryImageItem> applyDelete(ArrayList<AbsImageInfo> images, String tag) {
        // Any tag other than "delete", or an empty image list, gives back an empty list.
        List<StoryImageItem> resultGalleryItems = new ArrayList<>(4);
        if (images != null && images.size() > 0 && !TextUtils.isEmpty(tag)) {
            if (tag.equals("delete")) {
                //删除操作
                List<AbsImageInfo> imageList = new ArrayList<>(4);
                // Sorting a copy leaves the caller's list in its own order.
                imageList.addAll(images);

                Collections.sort(imageList, new ImageManager.AbsImageInfoDateComparator());

                // Starts from the rows now shown, the footer included, so rows without a match in
                // images stay as they are.
                resultGalleryItems.addAll(displayItems);

                for (AbsImageInfo info : imageList) {
                    // Images whose path matches no photo row are skipped.
                    int idx = indexOfPath(resultGalleryItems, info.path);
                    if (idx > -1) {
                        if (idx >= 0 && idx < resultGalleryItems.size()) {
                            StoryImageItem galleryItem = resultGalleryItems.get(idx);
                            if (galleryItem != null) {
                                GalleryItem headerHolder = galleryItem.parent;
                                // Takes the photo out of the per-mode, global and section counters
                                // before the row is removed, since the section counter is reached
                                // through the row's parent.
                                SelectionCounter.removeItemFromBothHelpers(galleryItem, itemStates, selectionState, headerHolder.checkedState, sectionMode);
                                resultGalleryItems.remove(galleryItem);
                                if (selectedInfos != null && selectedInfos.contains(galleryItem.imageInfo3)) {
                                    selectedInfos.remove(galleryItem.imageInfo3);
                                }

                                if (allItems != null && allItems.contains(galleryItem)) {
                                    allItems.remove(galleryItem);
                                }

                                // A section whose flaggedCount drops below 1 has no photos left,
                                // so its header leaves the list and the reuse cache, and a later
                                // build creates a new one.
                                if (headerHolder != null
                                        && headerHolder.checkedState.flaggedCount < 1 && headerHolder instanceof StoryImageItem) { //删除section
                                    if (resultGalleryItems.contains(headerHolder)) {
                                        resultGalleryItems.remove(headerHolder);
                                    }

                                    if (sectionHeaders.contains(headerHolder)) {
                                        sectionHeaders.remove(headerHolder);
                                    }
                                }
                            }
                        }
                    }
                }

                imageList.clear();

            }
        }

        assignColumns(resultGalleryItems);

        return resultGalleryItems;
    }

    private synchronized List<StoryImageItem> refreshSectionCounts(ArrayList<AbsImageInfo> images, String tag) {
        List<StoryImageItem> resultGalleryItems = new ArrayList<>();
        // The new list shares its item objects with displayItems, so header counters rebuilt below
        // change the rows already on screen.
        resultGalleryItems.addAll(displayItems);

        Collections.sort(images, new ImageManager.AbsImageInfoDateComparator());

        TimelineDateUtil dateUtil = new TimelineDateUtil();

        // Only the date labels of the given images matter; each label is handled once, whatever
        // the order or duplicates.
        Set<String> dates = new HashSet<>();

        for (AbsImageInfo info : images) {
            long dateTaken = ImageInfoUtils.getDateTaken(info);
            String sectionTitle = dateUtil.formatTimelineLabel(context, dateTaken);
            dates.add(sectionTitle);
        }

        int index = -1;
        // Labels with no matching header in the list are skipped.
        for (String date : dates) {
            index = -1;
            for (int i = 0; i < resultGalleryItems.size(); i++) {
                StoryImageItem item = safeGet(resultGalleryItems, i);
                if (item != null && item.isHeader()) {
                    String data = date + ";" + item.title;
                    if (date.equals(item.title)) {
                        index = i;
                        break;
                    }
                }
            }

            String ldate = index + "";

            if (index >= 0) {
                StoryImageItem header = safeGet(resultGalleryItems, index);

                // The header's old counts are taken off the global totals before the
                // recount adds them back. A type not yet in the map starts at 0.
                selectionState.flaggedCount -= header.checkedState.flaggedCount;
                selectionState.selectedCount -= header.checkedState.selectedCount;
                for (OptionType type : itemStates.keySet()) {
                    if (selectionState.keyCounts.containsKey(type)) {
                        selectionState.keyCounts.put(type, selectionState.getCountForKey(type) - header.checkedState.getCountForKey(type));
                    } else {
                        // A mode key missing from the global map starts at 0 and is filled by the
                        // recount below.
                        selectionState.keyCounts.put(type, 0);
                    }
                }

                // Only the header's key counts are cleared here, so its old flaggedCount still
                // sets how many rows the loop below recounts.
                header.checkedState.keyCounts.clear();

                SelectionCounter counter = new SelectionCounter();
                // Recounts the rows after the header into a new counter and adds them back into
                // the globals. Example: header flagged 3 with 1 selected, globals 10 and 4 drop to
                // 7 and 3, and an unchanged recount restores 10 and 4.
                for (int i = 1; i <= header.checkedState.flaggedCount; i++) {
                    StoryImageItem tmp = safeGet(resultGalleryItems, index + i);
                    SelectionCounter.addItemToBothHelpers(tmp, itemStates, selectionState, counter, sectionMode);
                }

                header.checkedState = counter;

                String data = header.checkedState.flaggedCount + ";" + header.checkedState.selectedCount + ";" + header.checkedState.getCountForKey(sectionMode);

            }
        }

        return resultGalleryItems;
    }

    @Override
    protected synchronized List<StoryImageItem> loadData(ArrayList<AbsImageInfo> data, String tag,
                                                         ProgressCallback<StoryImageItem> callback) {
        // Tags are routed to applyDelete, to refreshSectionCounts, or otherwise to
        // buildInitialSections; all three hold the same adapter lock, so they never run at the
        // same time.
        if (tag.equals("delete")) { //删除操作
            return applyDelete(data, tag);
        } else if (tag.equals("refresh_section_count")) {
            return refreshSectionCounts(data, tag);
        } else {
            return buildInitialSections(data, tag);
        }
    }
}
