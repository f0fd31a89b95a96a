/*
 * Feeds a RecyclerView with images split by age into two collapsible, selectable sections,
 * followed by a footer row. Images whose creation time (or, when that is unset, modification time)
 * lies within seven days of the adapter's creation go under outRangeHeader, and all others go
 * under inRangeHeader. loadData sorts the images into outRangeItems and inRangeItems and counts
 * selection; onDataLoaded then reads those lists and flattens them into displayItems according to
 * each header's checked (expanded) flag, so it must run after loadData. Selection changes are
 * mirrored into the static SelectPhotoManager.selectedImages set and into per-section and
 * adapter-wide counters. Sticky header views are cached per section in viewCache, keyed by
 * getStableId, and refreshed through bindHolderForPosition.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.widget.sticky.StickyHeaderHelper;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.PhotoThumbHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows come in three view types: 0 is a section header, 1 is a photo and 2 is the footer. The
 * class also supplies Glide preload models and sizes and sticky header views.
 */
public class UselessPhotoAdapter extends DataLoadAdapter<ArrayList<AbsImageInfo>, TextItem>
        implements ListPreloader.PreloadSizeProvider<TextItem>,
        ListPreloader.PreloadModelProvider<TextItem>, StickyHeaderHelper.HeaderProvider {
    /**
     * Seven days in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000. The trailing 1000L makes the
     * final multiplication long.
     */
    long expireMillis = 7 * 24 * 3600 * 1000L;
    /**
     * Reference instant for the seven-day split, fixed when the adapter is built. Every later load
     * compares against this value rather than the current time.
     */
    long createTimeMillis = System.currentTimeMillis();
    /**
     * Photo rows of the older section. The same list object is cleared and refilled on each load,
     * so the sectionChildren entry pointing at it stays current.
     */
    private ArrayList<TextItem> inRangeItems;
    /**
     * Photo rows of the recent section, kept and refilled in place like inRangeItems.
     */
    private ArrayList<TextItem> outRangeItems;
    /**
     * Created lazily on the first load that has older images and reused afterwards, so its checked
     * (expanded) flag survives reloads.
     */
    private TextItem inRangeHeader;
    private TextItem outRangeHeader;
    /**
     * Rows actually shown, in order: outRangeHeader, its photos if expanded, inRangeHeader, its
     * photos if expanded, then a type-2 footer.
     */
    private ArrayList<TextItem> displayItems;
    /**
     * Maps each header to its photo list. Filled in onDataLoaded and walked by setAllSelected and
     * toggleItemSelected.
     */
    private Map<TextItem, ArrayList<TextItem>> sectionChildren = new HashMap<>(2);
    /**
     * True until the first onDataLoaded completes. While it is set, loadData preselects older
     * images and leaves recent ones unselected, and onDataLoaded picks default expansion instead
     * of reading each header's checked flag.
     */
    boolean firstLoad = true;
    boolean isVideo = false;
    /**
     * Sticky header views keyed by getStableId, so there is at most one view per section.
     */
    protected  SparseArrayCompat<View> viewCache = new SparseArrayCompat<>();
    private Context context;

    public UselessPhotoAdapter(Context context,GlideImageLoader<TextItem> imageLoader,boolean isVideo) {
        super(imageLoader);
        this.context=context;
        inRangeItems = new ArrayList<>();
        outRangeItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        // Width comes from the timeline item width and height from the album item width;
        // onBindViewHolder applies both to every photo row.
        itemWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        itemHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        this.isVideo = isVideo;
    }

    /**
     * 以section为组，展开或关闭此section内的图片
     */
    public void toggleSection(int pos) {
        // Only a header row (type 0) reacts. Its checked flag is the expanded state, and the whole
        // displayed list is rebuilt from both headers' flags. For example, expanding the recent
        // header at position 0 inserts its photos between the two headers.
        TextItem item = getItem(pos);
        ArrayList<TextItem> newItems = new ArrayList<>();
        if (item.itemType == 0) {
            item.checked = !item.checked;
            if (outRangeItems != null || inRangeItems != null) {
                if (outRangeHeader != null) {
                    newItems.add(outRangeHeader);
                    if (outRangeHeader.checked) {
                        newItems.addAll(outRangeItems);
                    }
                }
                if (inRangeHeader != null) {
                    newItems.add(inRangeHeader);
                    if (inRangeHeader.checked) {
                        newItems.addAll(inRangeItems);
                    }
                }
            }
            // The old list is emptied and then replaced. The footer is appended afterwards through
            // newItems, which is now the same object as displayItems.
            displayItems.clear();
            displayItems = newItems;
            newItems.add(new TextItem(2, null));
            notifyDataSetChanged();
            // Rebinds the cached sticky view for this header so its expand indicator follows the
            // new state.
            bindHolderForPosition(pos, viewCache.get(getStableId(pos)));
        }
    }

    /**
     * Collects the images of every photo row, recent section first, whether or not the section is
     * expanded; getImageList, by contrast, sees only displayed rows.
     */
    public ArrayList<? extends AbsImageInfo> getAllImages() {
        ArrayList<AbsImageInfo> ret = new ArrayList<>();
        if (outRangeItems != null) {
            for (TextItem item : outRangeItems) {
                ret.add(item.imageInfo);
            }
        }
        if (inRangeItems != null) {
            for (TextItem item : inRangeItems) {
                ret.add(item.imageInfo);
            }
        }
        return ret;
    }

    /**
     * The images of the displayed rows, in display order (headers carry none); the big-photo
     * viewer pages through these.
     */
    public ArrayList<AbsImageInfo> getImageList() {
        ArrayList<AbsImageInfo> images = new ArrayList<>();
        for (TextItem item : displayItems) {
            if (item != null && item.imageInfo != null) {
                images.add(item.imageInfo);
            }
        }
        return images;
    }

    /**
     * Any failure, such as an out-of-range position, yields null instead of an exception.
     */
    public TextItem getItem(int pos) {
        try {
            return displayItems.get(pos);
        } catch (Throwable th) {

        }
        return null;
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(TextItem item) {
        // Only photo rows that carry an image are preloaded; headers and the footer return null so
        // nothing is requested for them.
        if (item == null || item.itemType != 1 || item.imageInfo == null) {
            return null;
        }
        return imageLoader.loadThumbnail(item.imageInfo);
    }

    @Override
    public int[] getPreloadSize(TextItem item, int adapterPosition, int perItemPosition) {
        if (item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.getThumbnailSize(item.imageInfo);
        }
        return null;
    }

    public boolean isAllSelected() {
        // Everything counts as selected when the selected items plus the items counted under
        // OptionType.NONE reach the flagged total. loadData applies the same test to each header.
        return selectionState.selectedCount + selectionState.getCountForKey(OptionType.NONE) ==
                selectionState.flaggedCount;
    }

    @Override
    protected List<TextItem> loadData(ArrayList<AbsImageInfo> data, String filter, ProgressCallback<TextItem> progressCallback) {
        ArrayList<TextItem> inItems = new ArrayList<>();
        ArrayList<TextItem> outItems = new ArrayList<>();
        // Null or empty input leaves both lists, both headers and selectionState as they were.
        if (data != null && data.size() > 0) {
            // The counts restart because addItemToBothHelpers below re-registers every image.
            selectionState.reset();
            boolean inHeaderAdded = false, outHeaderAdded = false;
            for (AbsImageInfo img : data) {
                long createTime = img.createTime;
                // An image is recent when its creation time plus seven days is after
                // createTimeMillis, or, if createTime is zero or negative, when its modification
                // time plus seven days is. Example: with createTimeMillis at day 10, an image
                // created on day 5 (5 + 7 = 12 > 10) is recent, while one created on day 2 (2 + 7
                // = 9 ≤ 10) falls to the else branch.
                if ((createTime <= 0 || (createTime + expireMillis) > (createTimeMillis))
                        && (createTime > 0 || (img.modifyTime + expireMillis) > (createTimeMillis))) {
                    // 7天内的
                    if (!outHeaderAdded) {
                        if (outRangeHeader == null) {
                            outRangeHeader = new TextItem(0, null);
                            if (isVideo) {
                                outRangeHeader.title2 = GalleryActionUtils.getStringRes(R.string.video_out_7_day);
                            } else {
                                outRangeHeader.title2 = GalleryActionUtils.getStringRes(R.string.photo_out_7_day);
                            }
                        }
                        // Only the header's selection counter is replaced on each load; the header
                        // object itself is kept.
                        outRangeHeader.checkedState = new SelectionCounter();
                        outHeaderAdded = true;
                    }
                    TextItem item = new TextItem(1, img);
                    item.parent = outRangeHeader;
                    // On the first load, recent images start unselected. Later loads restore their
                    // state from the shared SelectPhotoManager set.
                    if (firstLoad) {
                        item.selected = false;
                    } else {
                        Set<AbsImageInfo> photoSetByType = SelectPhotoManager.selectedImages;
                        if (photoSetByType != null && photoSetByType.contains(img)) {
                            item.selected = true;
                        } else {
                            item.selected = false;
                        }
                    }
                    outItems.add(item);
                    // Registers the item with the adapter-wide and section counters under
                    // OptionType.NONE.
                    SelectionCounter.addItemToBothHelpers(
                            item,
                            itemStates,
                            selectionState,
                            outRangeHeader.checkedState,
                            OptionType.NONE);
                } else {
                    if (!inHeaderAdded) {
                        if (inRangeHeader == null) {
                            inRangeHeader = new TextItem(0, null);
                            if (isVideo) {
                                inRangeHeader.title2 = GalleryActionUtils.getStringRes(R.string.video_in_7_day);
                            } else {
                                inRangeHeader.title2 = GalleryActionUtils.getStringRes(R.string.photo_in_7_day);
                            }
                        }
                        inRangeHeader.checkedState = new SelectionCounter();
                        inHeaderAdded = true;
                    }
                    TextItem item = new TextItem(1, img);
                    item.parent = inRangeHeader;

                    // On the first load, older images are preselected and pushed into the shared
                    // set. When that set is null, item.selected keeps the value TextItem's
                    // constructor gave it.
                    Set<AbsImageInfo> photoSetByType = SelectPhotoManager.selectedImages;
                    if (photoSetByType != null) {
                        if (firstLoad) {
                            item.selected = true;
                            SelectPhotoManager.selectedImages.add(img);
                        } else {
                            if (photoSetByType.contains(img)) {
                                item.selected = true;
                            } else {
                                item.selected = false;
                            }
                        }
                    }
                    SelectionCounter.addItemToBothHelpers(item,
                            itemStates,
                            selectionState,
                            inRangeHeader.checkedState,
                            OptionType.NONE);
                    inItems.add(item);
                }
            }
            if (inRangeHeader != null) {
                // A header is marked selected when its counter shows every countable child
                // selected. For example, 3 flagged, 3 selected and 0 under NONE gives 3 + 0 == 3.
                if (inRangeHeader.checkedState.selectedCount + inRangeHeader.checkedState.keyCounts.get(OptionType.NONE) == inRangeHeader.checkedState.flaggedCount) {
                    inRangeHeader.selected = true;
                } else {
                    inRangeHeader.selected = false;
                }
            }
            if (outRangeHeader != null) {
                if (outRangeHeader.checkedState.selectedCount + outRangeHeader.checkedState.keyCounts.get(OptionType.NONE) == outRangeHeader.checkedState.flaggedCount) {
                    outRangeHeader.selected = true;
                } else {
                    outRangeHeader.selected = false;
                }
            }
            // The lists are refilled in place rather than replaced, because sectionChildren holds
            // these same list objects.
            inRangeItems.clear();
            inRangeItems.addAll(inItems);
            outRangeItems.clear();
            outRangeItems.addAll(outItems);

        }
        // Returns null; the rows reach onDataLoaded through the fields instead.
        return null;
    }

    /**
     * 设置所有分区及其成员的选中状态
     */
    public void setAllSelected(boolean selected) {
        // 遍历所有分区
        int index = 0;
        // Sections are visited in HashMap iteration order, not display order.
        for (Map.Entry<TextItem, ArrayList<TextItem>> entry : sectionChildren.entrySet()) {
            TextItem section = entry.getKey();
            index = displayItems.indexOf(section);
            // If a header is missing from displayItems, the method ends at once, so the remaining
            // sections and the final notifyDataSetChanged are not processed.
            if (index < 0) {
                return;
            }
            section.selected = selected;
            if (selected) {
                // The header count is set to the full countable total, which matches the
                // all-selected test in loadData.
                section.checkedState.selectedCount = section.checkedState.flaggedCount - section.checkedState.getCountForKey(OptionType.NONE);
            } else {
                section.checkedState.selectedCount = 0;
            }
            bindHolderForPosition(index, viewCache.get(getStableId(index)));
            // 给每个组内所有成员设置选择标志位
            ArrayList<TextItem> children = entry.getValue();
            for (TextItem item : children) {
                item.selected = selected;
                Set<AbsImageInfo> photoSetByType = SelectPhotoManager.selectedImages;
                if (photoSetByType != null) {
                    if (photoSetByType.contains(item.imageInfo)) {
                        if (!selected) {
                            SelectPhotoManager.selectedImages.remove(item.imageInfo);
                            // The adapter-wide count changes only when an image actually enters or
                            // leaves the shared set. With a null set, it stays untouched.
                            selectionState.selectedCount--;
                        }
                    } else {
                        if (selected) {
                            SelectPhotoManager.selectedImages.add(item.imageInfo);
                            selectionState.selectedCount++;
                        }
                    }
                }
            }
        }
        // 需要重新刷新一下界面
        notifyDataSetChanged();
    }

    public void toggleItemSelected(int pos) {
        // Returns early on an empty list or a position past the end.
        if (displayItems == null || displayItems.size() <= 0 || pos >= displayItems.size() ) {
            return;
        }

        TextItem item = getItem(pos);
        int type = item.itemType;
        if (type == 0) {
            // The header's new state is the negation of
            // checkedState.isBalancedFor(OptionType.NONE). Every photo child is then pushed to
            // that state.
            item.selected = !item.checkedState.isBalancedFor(OptionType.NONE);
            notifyItemChanged(pos);
            boolean selected = item.selected;
            for (int i = 0; i < sectionChildren.get(item).size(); i++) {
                TextItem childItem = sectionChildren.get(item).get(i);
                if (childItem.itemType != 1) {
                    continue;
                }
                // Each child whose flag actually changes moves both the section and the
                // adapter-wide counters by one; children already in the target state leave them
                // alone.
                if (selected) {
                    if (!childItem.selected) {
                        childItem.selected = true;
                        Set<AbsImageInfo> photoSetByType = SelectPhotoManager.selectedImages;
                        if (photoSetByType != null && !photoSetByType.contains(childItem.imageInfo)) {
                            SelectPhotoManager.selectedImages.add(childItem.imageInfo);
                        }
                        item.checkedState.selectedCount += 1;
                        selectionState.selectedCount += 1;
                    }
                } else {
                    if (childItem.selected) {
                        childItem.selected = false;
                        Set<AbsImageInfo> photoSetByType = SelectPhotoManager.selectedImages;
                        if (photoSetByType != null && photoSetByType.contains(childItem.imageInfo)) {
                            SelectPhotoManager.selectedImages.remove(childItem.imageInfo);
                        }
                        item.checkedState.selectedCount -= 1;
                        selectionState.selectedCount -= 1;
                    }
                }
                // When the section is expanded, its children sit directly after the header, so
                // child i is at pos + i + 1. For example, with the header at 3, child 0 is at 4.
                if (item.checked) {
                    notifyItemChanged(pos + i + 1);
                }
            }
            bindHolderForPosition(pos, viewCache.get(getStableId(pos)));
        } else if (type == 1) {
            // For a photo row, the flag flips and the shared set, the parent's counter and the
            // adapter-wide counter follow it.
            item.selected = !item.selected;
            notifyItemChanged(pos);
            if (item.selected) {
                Set<AbsImageInfo> photoSetByType = SelectPhotoManager.selectedImages;
                if (photoSetByType != null && !photoSetByType.contains(item.imageInfo)) {
                    SelectPhotoManager.selectedImages.add(item.imageInfo);
                }
                item.parent.checkedState.selectedCount += 1;
                selectionState.selectedCount += 1;
                // Selecting the last unselected child completes the section and marks its header
                // selected. For example, with 4 flagged and 0 under NONE, selectedCount rising
                // from 3 to 4 completes the section.
                if (item.parent.checkedState.selectedCount + item.parent.checkedState.keyCounts.get(OptionType.NONE) == item.parent.checkedState.flaggedCount) {
                    item.parent.selected = true;
                    notifyItemChanged(displayItems.indexOf(item.parent));
                }
            } else {
                Set<AbsImageInfo> photoSetByType = SelectPhotoManager.selectedImages;
                if (photoSetByType != null && photoSetByType.contains(item.imageInfo)) {
                    SelectPhotoManager.selectedImages.remove(item.imageInfo);
                }
                item.parent.checkedState.selectedCount -= 1;
                selectionState.selectedCount -= 1;
                // Deselecting any child always clears the header's selected flag.
                item.parent.selected = false;
                notifyItemChanged(displayItems.indexOf(item.parent));
            }
            // bindHolderForPosition maps this photo position to its parent header, so the sticky
            // header view is what gets refreshed.
            bindHolderForPosition(pos, viewCache.get(getStableId(pos)));
        }
    }

    @Override
    public View getView(int pos, ViewGroup parent) {
        // Photo positions share their header's stable id, so any position within a section returns
        // that section's one cached view.
        View convertView=viewCache.get(getStableId(pos));
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.holder_clean_useless_photot_section_view, parent, false);
            // The holder keeps the position it was created with; bindHolderForPosition updates it
            // later.
            convertView.setTag(new SectionHeaderHolder(convertView, itemClickListener, itemLongClickListener, pos));
            viewCache.put(getStableId(pos),convertView);
        }
        return convertView;
    }

    @Override
    public boolean isSameGroup(int curPos, int nextPos) {
        // Positions past the end are treated as belonging to the same group.
        if (curPos >= displayItems.size() || nextPos >= displayItems.size()) {
            return true;
        }

        // A row's group is the row itself for a header and its parent for any other row. Groups
        // are compared by identity.
        GalleryItem item = displayItems.get(nextPos).itemType == 0?(GalleryItem) displayItems.get(nextPos):displayItems.get(nextPos).parent;
        GalleryItem item2 = displayItems.get(curPos).itemType == 0?(GalleryItem) displayItems.get(curPos):displayItems.get(curPos).parent;

        return item == item2;
    }

    @Override
    public boolean isHeader(int pos) {
        return displayItems != null && pos >= 0 && pos < displayItems.size() && displayItems.get(pos).itemType == 0;
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    // 类型 0 为分区头，1 为图片，2 为底部
    @Override
    public int getItemViewType(int position) {
        // Positions outside displayItems fall back to the superclass view type.
        if (position >= 0 && displayItems != null) {
            if (position < displayItems.size()) {
                return displayItems.get(position).itemType;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void bindHolderForPosition(int pos, View convertView) {
        if (null == convertView) {
            return;
        }
        // A photo position is resolved to its parent header and that header's index, so the sticky
        // view always shows a section header.
        TextItem childItem = (TextItem) displayItems.get(pos);
        if (childItem.itemType == 1) {
            childItem = (TextItem) childItem.parent;
            pos = displayItems.indexOf(childItem);
        }
        ((SectionHeaderHolder) convertView.getTag()).setPosition(pos);
        ((SectionHeaderHolder) convertView.getTag()).bindSection(childItem, imageLoader, isCheckable(), OptionType.NONE, itemStates.get(OptionType.NONE));
    }

    @Override
    public List<TextItem> getPreloadItems(int position) {
        // Each position preloads exactly its own row; getPreloadRequestBuilder then drops the rows
        // that are not photos.
        return Collections.singletonList(displayItems.get(position));
    }

    @Override
    public int getStableId(int position) {
        // Photo rows return their header's hash code, so the id names a section rather than a row.
        // viewCache relies on this to share one sticky view per section.
        final TextItem item = displayItems.get(position);
        if (item.itemType == 1) {
            return item.parent.hashCode();
        } else {
            return item.hashCode();
        }
    }

    private int itemWidth;
    private int itemHeight;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (displayItems == null || displayItems.size() <= 0) {
            return;
        }
        TextItem item = displayItems.get(position);
        View convertView = holder.itemView;
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        // Header rows span the full width, while photo rows get the fixed thumbnail size. The
        // footer is not bound at all.
        if (holder.getItemViewType() == 0) {
            /* 如果是section header，则需要改变宽度为MATCH_PARENT */
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            convertView.setLayoutParams(layoutParams);
            ((SectionHeaderHolder) holder).bindSection(item, imageLoader, isCheckable(), OptionType.NONE, itemStates.get(OptionType.NONE));
        } else if (holder.getItemViewType() == 1) {
            /* 如果是相片，则需要设置相片的宽度itemWidth为图片宽度 */
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            convertView.setLayoutParams(layoutParams);
            ((PhotoThumbHolder) holder).bind(item, imageLoader, isCheckable(), OptionType.NONE, itemStates.get(OptionType.NONE));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 or 1, including the footer type 2, gets the blank footer holder.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_clean_useless_photot_section_view, parent, false);
            return new SectionHeaderHolder(itemView, itemClickListener, itemLongClickListener);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_select_item_view, parent, false);
            return new PhotoThumbHolder(itemView, itemClickListener, itemLongClickListener, true, true);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent, false);
            return new BlankViewHolder(itemView);
        }
    }


    @Override
    public boolean isPreloadEnabled(int position) {
        // Every position is eligible for preloading.
        return true;
    }

    @Override
    protected void onDataLoaded(List<TextItem> items, String filter) {
        // The items argument is ignored, since loadData returns null; displayItems is rebuilt from
        // the section lists.
        if (outRangeItems != null || inRangeItems != null) {
            displayItems.clear();
            if (outRangeHeader != null) {
                displayItems.add(outRangeHeader);
                // On the first load, the recent section starts collapsed unless it is the only
                // section, in which case it is expanded. For example, with only recent images the
                // list becomes header, its photos, footer.
                if (firstLoad) {
                    outRangeHeader.checked = false;
                    if (inRangeHeader == null) {
                        displayItems.addAll(outRangeItems);
                        if (firstLoad) {
                            outRangeHeader.checked = true;
                        }
                    }
                } else if (outRangeHeader.checked) {
                    displayItems.addAll(outRangeItems);
                }
                // Registered on every load, so setAllSelected and toggleItemSelected can reach the
                // section's children even while it is collapsed.
                sectionChildren.put(outRangeHeader, outRangeItems);
            }
            if (inRangeHeader != null) {
                displayItems.add(inRangeHeader);
                // The older section starts expanded on the first load.
                if (firstLoad) {
                    displayItems.addAll(inRangeItems);
                    inRangeHeader.checked = true;
                } else if (inRangeHeader.checked) {
                    displayItems.addAll(inRangeItems);
                }
                sectionChildren.put(inRangeHeader, inRangeItems);
            }
        }
        // The footer is always appended, so an empty load yields a list with the single footer
        // row.
        displayItems.add(new TextItem(2, null));
        notifyDataSetChanged();
        // After the first load, the sticky view at position 0, which is the first header whenever
        // any section exists, is rebound to show the restored state.
        if (!firstLoad) {
            bindHolderForPosition(0, viewCache.get(getStableId(0)));
        }
        firstLoad = false;
    }

    /**
     * Always true; both holder binds receive it, so rows always render as checkable.
     */
    public boolean isCheckable() {
        return true;
    }

}
