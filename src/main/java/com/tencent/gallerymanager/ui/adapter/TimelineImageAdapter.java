/*
 * Builds and shows a recycle-bin timeline in a RecyclerView: cloud recycle items become photo
 * cards, are sorted by recycle time and grouped under date header cards, and the adapter also
 * feeds Glide preloading. Work runs as tagged tasks: runTask picks a delete, a section recount or
 * a full build by the tag's title, and each handler returns the new row list in the tag's extra.
 * pushDataToUI then swaps that list into displayItems. Selection lives in three places that must
 * stay in step: each card's selected flag, the selectedItems set, and SelectionCounter totals held
 * per header and in the shared defaults counter.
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
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.item.CloudRecycleItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineAdCard;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.privacy.sync.TransferStationManager;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.holder.CloudRecyclePhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.DateViewHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimelineImageAdapter extends BaseTaskAdapter<TimeLineAdCard>
        implements ListPreloader.PreloadModelProvider<TimeLineAdCard>, ListPreloader.PreloadSizeProvider<TimeLineAdCard> {
    /**
     * Twelve hours in milliseconds; processCommon sends its scan report at most once per this
     * interval, measured against the time stored under the I_C_U_L_TIME preference.
     */
    private static final long SCAN_CACHE_DURATE_TIME = 12 * 60 * 60 * 1000;
    private final Context context;

    /**
     * Loads thumbnails for photo rows and is handed this adapter on every pushDataToUI, so its
     * preloader can call the PreloadModelProvider and PreloadSizeProvider methods below.
     */
    private GlideImageLoader<TimeLineAdCard> imageLoader;
    /**
     * Cards the user picked; kept beside each card's selected flag and the counters, and its size
     * is what notifySelectionChanged reports.
     */
    private Set<TimeLineAdCard> selectedItems;
    private Map<String, TimeLineAdCard> sectionMap;             // key:日期时间 value:日期个头Item
    /**
     * Maps a photo's data source URL to its card; rebuilt in pushDataToUI and read by
     * getPositionByImageId.
     */
    private Map<String, TimeLineAdCard> imageIndexMap;
    /**
     * Photo cards only, with no headers, from the last build; an "add" build starts from these,
     * and they are replaced at the end of processCommon.
     */
    private List<TimeLineAdCard> photoItems;
    /**
     * Rows actually shown: each header card is followed by the photos of its day. After
     * pushDataToUI, a card's index in this list equals its adType.
     */
    private List<TimeLineAdCard> displayItems;
    private ViewClickCallback clickListener3;
    private ViewLongClickCallback longClickListener3;
    private boolean selectable = false;
    private boolean showTitle;
    private int thumbWidth;
    private int thumbHeight;
    private int bannerHeight;
    private boolean showFirstTip = false;
    private boolean editMode = false;
    private boolean cacheEnabled = true;
    /**
     * Selection filter key passed to styleMap and the counters; rows the current style does not
     * match are skipped when selecting.
     */
    public OptionType groupMode;

    public TimelineImageAdapter(Context c, GlideImageLoader<TimeLineAdCard> mIL, boolean showTitle2, boolean
            selectable2) {
        groupMode = OptionType.NONE;
        context = c;
        showTitle = showTitle2;
        selectable = selectable2;
        imageLoader = mIL;

        String mShowType = c.getString(R.string.my_country);
        thumbWidth = ThumbLayoutConfig.getInstance(c).getTimelineItemWidth();
        thumbHeight = ThumbLayoutConfig.getInstance(c).getAlbumItemWidth();
        bannerHeight = c.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);
        photoItems = new ArrayList<TimeLineAdCard>();
        this.sectionMap = new HashMap<>();
        this.displayItems = new ArrayList<TimeLineAdCard>();
        this.imageIndexMap = new HashMap<>();
        selectedItems = new HashSet<>();
    }

    /**
     * 添加一个选中的Item
     *
     * @param item
     */
    private void selectItem(TimeLineAdCard item) {
        // Keeps a null card out and stops a card already in the set from being added again;
        // callers update the counters, not this method.
        if (item == null || isSelected(item)) {
            return;
        }
        selectedItems.add(item);
    }

    /**
     * Drops one card from every structure during a delete: the counters through SelectionCounter,
     * the selection set and photoItems. When the card's section has no flagged items left
     * (flaggedCount below 1), its header is also taken out of resultList and sectionMap, so an
     * emptied day leaves no bare header row.
     */
    private void removeItem(TimeLineAdCard item, List<TimeLineAdCard> resultList) {
        if (item.parent != null) {
            GalleryItem parent = item.parent;
            SelectionCounter.removeItemFromBothHelpers(item, styleMap, defaults, parent.checkedState, groupMode);
            if (parent.checkedState.flaggedCount < 1 && parent instanceof TimeLineAdCard) {
                if (resultList.contains(parent)) {
                    resultList.remove(parent);
                }
                if (sectionMap.containsKey(((TimeLineAdCard) parent).adId)) {
                    sectionMap.remove(((TimeLineAdCard) parent).adId);
                }
            }
        }
        if (selectedItems != null && selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
        // Only photo rows (itemType 1) are kept in photoItems.
        if (item.itemType == 1 && photoItems != null && photoItems.contains(item)) {
            photoItems.remove(item);
        }
    }

    @Override
    public void setClickListener(ViewClickCallback cl) {
        clickListener3 = cl;
    }

    @Override
    public void setLongClickListener(ViewLongClickCallback cl) {
        longClickListener3 = cl;
    }

    @Override
    public void enqueue(ItemTag tag) {
        super.enqueue(tag);
    }

    /**
     * Clears the selected flag on every shown row and zeros the header and global selectedCount.
     * flaggedCount and the per-key counts are left as they are, so section sizes stay valid; then
     * everything is redrawn.
     */
    public void clearSelection() {
        if (displayItems == null) {
            return;
        }
        int size = displayItems.size();
        for (int i = 0; i < size; i++) {
            TimeLineAdCard item = displayItems.get(i);
            if (item != null) {
                item.setSelected(false);
                if (item.isHeader() && item.checkedState != null) {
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
     * Collects the data sources of photo rows (itemType 1) in display order. Returns null only
     * when displayItems is null, and an empty list when there are no photos.
     */
    public ArrayList<CloudRecycleItem> getCloudImageInfos() {
        if (displayItems != null) {
            ArrayList<CloudRecycleItem> infoArrayList = new ArrayList<CloudRecycleItem>();
            for (TimeLineAdCard recycleAdCard : displayItems) {
                if (recycleAdCard != null && recycleAdCard.itemType == 1 && recycleAdCard
                        .dataSource != null)
                    infoArrayList.add((CloudRecycleItem) recycleAdCard.dataSource);
            }
            return infoArrayList;
        }
        return null;
    }

    private TimeLineAdCard findSection(String key) {
        if (TextUtils.isEmpty(key) || sectionMap == null || !sectionMap.containsKey(key)) {
            return null;
        }
        return sectionMap.get(key);
    }

    /**
     * Total flagged items across all sections, taken from the shared defaults counter.
     */
    public int getSelectableCount() {
        if (defaults != null) {
            return defaults.flaggedCount;
        }
        return 0;
    }

    public TimeLineAdCard getItem(int position) {
        if (position < 0 || displayItems == null || position >= displayItems.size()) {
            return null;
        }
        return displayItems.get(position);
    }

    /**
     * Returns a photo's row index from its URL, or -1 when the id is empty or unknown, or when it
     * points at a header or at a card without a URL. The index is the card's adType, which
     * pushDataToUI set to its position.
     */
    public int getPositionByImageId(String imageId) {
        if (TextUtils.isEmpty(imageId)) {
            return -1;
        }

        if (imageIndexMap != null) {
            TimeLineAdCard recycleAdCard = imageIndexMap.get(imageId);
            if (recycleAdCard != null && !recycleAdCard.isHeader() && recycleAdCard.dataSource != null && !TextUtils
                    .isEmpty(recycleAdCard.dataSource.getUrl())) {
                return recycleAdCard.adType;
            }
        }
        return -1;
    }

    private TimeLineAdCard getItemSafely(List<TimeLineAdCard> list, int position) {
        if (position < 0 || list == null || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    public List<TimeLineAdCard> getDisplayItems() {
        return displayItems;
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(TimeLineAdCard item) {
        // Only photo rows with a data source get a thumbnail request. The photo is looked up in
        // RecycleDataManager by the source's getType() value; headers and other rows return null,
        // so nothing is preloaded for them.
        if (item != null && item.itemType == 1 && item.dataSource != null) {
            CloudRecycleImageInfo cloudRecycleImageInfo = RecycleDataManager.getInstance().getPhotoAt(item
                    .dataSource.getType());
            return imageLoader.loadThumbnail(cloudRecycleImageInfo);
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(TimeLineAdCard item, int adapterPosition, int perItemPosition) {
        // Uses the same lookup as the request builder, so the size matches the thumbnail that will
        // be requested; null for non-photo rows.
        if (item != null && item.itemType == 1 && item.dataSource != null) {
            CloudRecycleImageInfo cloudRecycleImageInfo = RecycleDataManager.getInstance().getPhotoAt(item
                    .dataSource.getType());
            return imageLoader.getThumbnailSize(cloudRecycleImageInfo);
        }
        return null;
    }

    public ArrayList<CloudRecycleItem> getSelectedImageInfos() {
        if (selectedItems != null) {
            ArrayList<CloudRecycleItem> infoArrayList = new ArrayList<CloudRecycleItem>(selectedItems.size());
            // Walks the HashSet, so the result follows set order, not timeline order.
            for (TimeLineAdCard recycleAdCard : selectedItems) {
                if (recycleAdCard != null && recycleAdCard.dataSource != null) {
                    infoArrayList.add((CloudRecycleItem) recycleAdCard.dataSource);
                }
            }
            return infoArrayList;
        }
        return null;
    }

    /**
     * 判断是否已经全选状态
     *
     * @return boolean
     */
    public boolean isAllSelected() {
        // Items counted under the current groupMode key are treated as already covered, so the
        // timeline counts as all selected when selected plus those equal the flagged total. For
        // example, 10 flagged with 2 under the key needs 8 selected.
        return defaults.selectedCount + defaults.getCountForKey(groupMode) == getSelectableCount();
    }

    public boolean isEditMode() {
        return editMode;
    }

    private boolean isSelected(TimeLineAdCard vi) {
        boolean ret = false;
        if (selectedItems != null) {
            ret = selectedItems.contains(vi);
        }
        return ret;
    }

    /**
     * Selects every selectable item, or clears the selection when everything is already selected.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            clearSelection();
        } else {
            // Each matching row is added to the set and flagged. Each header's selectedCount
            // becomes its flagged count minus its key count, and the sum becomes the global
            // selectedCount; e.g. sections of 5 (1 under the key) and 3 (0 under it) give 4 + 3 =
            // 7.
            if (displayItems != null && displayItems.size() > 0) {
                int selectedTotal = 0;
                for (int i = 0; i < displayItems.size(); i++) {
                    TimeLineAdCard item = displayItems.get(i);
                    if (item != null) {
                        if (styleMap.get(groupMode).matches(item, groupMode)) {
                            selectItem(item);
                            item.setSelected(true);
                        }
                        if (item.itemType == 0) {
                            SelectionCounter counter = item.checkedState;
                            counter.selectedCount = counter.flaggedCount - counter.getCountForKey(groupMode);
                            selectedTotal += item.checkedState.selectedCount;
                            item.setSelected(true);
                        }
                    }
                }
                defaults.selectedCount = selectedTotal;
            }
            notifyDataSetChanged();
        }
        // Fires on both paths, so listeners see either the cleared or the filled selection.
        notifySelectionChanged();
    }

    public void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
        // Leaving edit mode always drops the current selection; entering it keeps whatever is
        // selected.
        if (!isEditMode) {
            clearSelection();
        }
    }

    public void setFastScroller(OffsetConverter f) {

    }

    @Override
    protected void onTaskProgress(ItemTag i) {
        super.onTaskProgress(i);
        // Partial results reported during a long build are pushed to the screen the same way a
        // finished result is.
        pushDataToUI(i);
    }

    public void setShowFirstTip(boolean isShowFirstTip) {
        showFirstTip = isShowFirstTip;
    }

    public void setGroupMode(OptionType selectionType) {
        groupMode = selectionType;
    }

    public void toggleItemSelected(int position) {
        if (displayItems == null || displayItems.size() <= 0 || position <= -1 || position >= displayItems.size()) {
            return;
        }
        TimeLineAdCard nowItem = getItem(position);
        if (nowItem == null) return;
        if (nowItem.itemType == 0) {

            // Tapping a header flips its whole section: if the section is not yet balanced for the
            // current mode, every matching child is selected; otherwise every one is cleared.
            boolean toSelected = !nowItem.checkedState.isBalancedFor(groupMode);
            notifyItemChanged(position);
            ReportFacade.addItem(80164);
            // Children sit directly after their header, so the loop visits the next flaggedCount
            // rows. Only cards whose state actually changes touch the set and counters, which
            // keeps the section and global selectedCount from being counted twice.
            for (int indexInSection = 1; indexInSection <= displayItems.get(position).checkedState.flaggedCount; indexInSection++) {
                int viewHolderIndexInSection = position + indexInSection;
                TimeLineAdCard subItem = getItem(viewHolderIndexInSection);
                if ((subItem.itemType == 1 || subItem.itemType == 3)
                        && styleMap.get(groupMode).matches(subItem, groupMode)) {
                    if (toSelected) {
                        if (!subItem.selected) {
                            subItem.selected = true;
                            selectItem(subItem);
                            nowItem.checkedState.selectedCount++;
                            defaults.selectedCount++;
                        }
                    } else {
                        if (subItem.selected) {
                            subItem.selected = false;
                            deselectItem(subItem);
                            nowItem.checkedState.selectedCount--;
                            defaults.selectedCount--;
                        }
                    }
                    notifyItemChanged(viewHolderIndexInSection);
                }
            }
            notifySelectionChanged();

        } else {
            // A single photo flips its own flag first; the set and counters change only when the
            // current style matches it.
            nowItem.selected = !nowItem.selected;
            notifyItemChanged(position);
            ReportFacade.addItem(80084);
            if (styleMap.get(groupMode).matches(nowItem, groupMode)) {
                if (nowItem.selected) {
                    selectItem(nowItem);
                    nowItem.parent.checkedState.selectedCount++;
                    defaults.selectedCount++;
                    notifySelectionChanged();
                    // When the section's selected count plus its key count reaches its flagged
                    // count, the header is marked selected and redrawn at its adType position. For
                    // example, with 4 flagged and 1 under the key, the third selection completes
                    // the section.
                    if (nowItem.parent.checkedState.selectedCount + nowItem.parent.checkedState.getCountForKey
                            (groupMode) == nowItem.parent.checkedState.flaggedCount) {
                        nowItem.parent.selected = true;
                        notifyItemChanged(((TimeLineAdCard) nowItem.parent).adType);
                    }
                } else {
                    deselectItem(nowItem);
                    nowItem.parent.checkedState.selectedCount--;
                    defaults.selectedCount--;
                    notifySelectionChanged();
                    // Any deselection means the section is no longer fully selected, so the header
                    // flag is cleared without checking counts.
                    nowItem.parent.selected = false;
                    notifyItemChanged(((TimeLineAdCard) nowItem.parent).adType);
                }
            }
        }
        String filterSummary = "nowItem.mSectionRefer" + nowItem.parent.checkedState.flaggedCount + ":"
                + nowItem.parent.checkedState.selectedCount + ":" + nowItem.parent.checkedState.getCountForKey
                (groupMode);
    }

    private void deselectItem(TimeLineAdCard item) {
        if (item == null) {
            return;
        }
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
    }

    @Override
    public List<TimeLineAdCard> getPreloadItems(int position) {
        // One preload model per adapter position.
        return Collections.singletonList(displayItems.get(position));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions and null rows are skipped instead of bound.
        if (!GalleryActionUtils.isValidIndex(position, displayItems)) {
            return;
        }
        TimeLineAdCard item = displayItems.get(position);
        if (item == null) {
            return;
        }
        final View itemView = holder.itemView;
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Headers span the full row, and view type 4 gets full width at banner height; every other
        // row is sized as a thumbnail cell. Sizes are written on every bind, so a reused view
        // always carries its row's size.
        if (holder.getItemViewType() == 0 && item.itemType == 0) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (holder.getItemViewType() == 4) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = bannerHeight;
        } else {
            layoutParams.width = thumbWidth;
            layoutParams.height = thumbHeight;
        }
        itemView.setLayoutParams(layoutParams);

        // Only header (0) and photo (1) holders get data bound; other types keep only their size.
        if (holder.getItemViewType() == 0) {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            dateViewHolder.bind(item, editMode, position == 0 && showFirstTip, groupMode, styleMap.get(groupMode));
        } else if (holder.getItemViewType() == 1) {
            CloudRecyclePhotoViewHolder cloudPhotoViewHolder2 = (CloudRecyclePhotoViewHolder) holder;
            cloudPhotoViewHolder2.bind(item, imageLoader, editMode, showTitle, groupMode, styleMap.get(groupMode));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets a date header holder; every other type, including 4, is inflated as a
        // photo cell.
        if (viewType == 0) {
            View localView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .photo_thumb_timeline_section_view, parent, false);
            return new DateViewHolder(localView, clickListener3, null, selectable);
        } else {
            View localView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .photo_thumb_timeline_item_view, parent, false);
            return new CloudRecyclePhotoViewHolder(localView, clickListener3, longClickListener3);
        }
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
        // The view type is the card's itemType; invalid positions and null rows fall back to 0,
        // the header type.
        if (GalleryActionUtils.isValidIndex(position, displayItems)) {
            TimeLineAdCard item = displayItems.get(position);
            if (item != null) {
                return item.itemType;
            }
        }
        return 0;
    }

    @Override
    void onTaskFinished(ItemTag result) {
        if (result != null) {
            String filterSummary = "onProcessDataFinish:" + result.title;
        }
        // The finished tag carries the new row list in extra, which pushDataToUI applies.
        pushDataToUI(result);
    }

    @Override
    synchronized ItemTag runTask(ItemTag pendingRequest, ProgressListener tagCallback) {
        // Dispatches on the tag's title: "delete" and "refresh_section_count" have their own
        // handlers, and every other title, such as init, add or refresh_coord_info, goes to
        // processCommon. The handlers are synchronized on this adapter, so two tasks never run at
        // once.
        ItemTag tag = pendingRequest;
        String command = tag.title;
        String filterSummary = "onProcessingData:" + command;
        if ("delete".equals(command)) {
            return processDelete(tag);
        } else if ("refresh_section_count".equals(command)) {
            return processRefreshSectionCount(tag);
        } else {
            return processCommon(tag, tagCallback);
        }
    }

    /**
     * Recounts only the sections touched by the given images. Each image's taken date is formatted
     * as a slash date, duplicates are folded into a set, and the header whose adId equals that
     * date is searched for in a copy of displayItems.
     */
    private synchronized ItemTag processRefreshSectionCount(ItemTag item) {
        if (item != null && item.tag instanceof ArrayList) {
            ArrayList<AbsImageInfo> infoList = new ArrayList<>();
            infoList.addAll((ArrayList) item.tag);
            List<TimeLineAdCard> resultList = new ArrayList<TimeLineAdCard>();
            resultList.addAll(displayItems);
            Collections.sort(infoList, new ImageManager.AbsImageInfoDateComparator());
            TimelineDateUtil dateUtil = new TimelineDateUtil();
            HashSet<String> set = new HashSet<>();
            for (AbsImageInfo info : infoList) {
                String slashdate = dateUtil.formatSlashDate(ImageInfoUtils.getTakenDate(info));
                set.add(slashdate);
            }

            for (String slashdate : set) {
                int secionIndex = -1;
                for (int i = 0; i < resultList.size(); i++) {
                    TimeLineAdCard ad = getItemSafely(resultList, i);
                    if (ad != null && ad.isHeader()) {
                        String filterSummary = slashdate + ";" + ad.adId;
                        if (slashdate.equals(ad.adId)) {
                            secionIndex = i;
                            break;
                        }
                    }
                }
                String filterSummary = secionIndex + "";
                if (secionIndex >= 0) {
                    TimeLineAdCard section = getItemSafely(resultList, secionIndex);
                    // The section's old per-type counts are taken out of the global keyCounts
                    // before the recount, so re-adding its children below does not count them
                    // twice; a type missing from the global map starts at 0.
                    for (OptionType type : styleMap.keySet()) {
                        if (defaults.keyCounts.containsKey(type)) {
                            defaults.keyCounts.put(type, defaults.getCountForKey(type) - section.checkedState
                                    .getCountForKey(type));
                        } else {
                            defaults.keyCounts.put(type, 0);
                        }
                    }
                    section.checkedState.keyCounts.clear();
                    SelectionCounter reS = new SelectionCounter();
                    // The old flaggedCount bounds the walk over the rows after the header. Each
                    // child is added into a fresh counter, which then replaces the header's
                    // counter.
                    for (int j = 1; j <= section.checkedState.flaggedCount; j++) {
                        TimeLineAdCard imageAdCard = getItemSafely(resultList, secionIndex + j);
                        SelectionCounter.addItemPreferSecond(imageAdCard, styleMap, defaults, reS, groupMode);
                    }
                    section.checkedState = reS;

                    String filterSummary2 = section.checkedState.flaggedCount + ";" + section.checkedState
                            .selectedCount + ";" + section.checkedState.getCountForKey(groupMode);
                }
            }
            // The result is a full copy of the rows with updated headers, applied later by
            // pushDataToUI.
            item.extra = resultList;
            return item;
        }
        return null;
    }

    /**
     * Deletes rows and returns what remains; it returns null when the tag is not a list, no photos
     * are loaded, or the title or subtitle is empty. The subtitle decides how tag is read:
     * "image_info" holds CloudRecycleItems matched to rows by URL, ignoring case, and "list_item"
     * holds the cards themselves. Any other subtitle yields an empty list, which pushDataToUI
     * shows as an empty timeline.
     */
    private synchronized ItemTag processDelete(ItemTag item) {

        if (item == null || !(item.tag instanceof ArrayList) || photoItems.size() <= 0 || TextUtils.isEmpty(item.title)
                || TextUtils.isEmpty(item.subtitle)) {
            return null;
        }
        String type = item.subtitle;
        List<TimeLineAdCard> resultList = new ArrayList<TimeLineAdCard>(0);

        if ("image_info".equals(type)) {
            ArrayList<CloudRecycleItem> recycleAdCards = (ArrayList<CloudRecycleItem>) item.tag;

            ArrayList<CloudRecycleItem> filter = new ArrayList<CloudRecycleItem>(recycleAdCards);
            // Matches are collected first and removed afterwards, so resultList is not changed
            // while it is being iterated.
            ArrayList<TimeLineAdCard> removeList = new ArrayList<TimeLineAdCard>();
            if (filter.size() > 0) {
                resultList.addAll(displayItems);
                for (CloudRecycleItem recycleItem : filter) {
                    for (TimeLineAdCard recycleAdCard : resultList) {
                        if (recycleAdCard != null && recycleAdCard.dataSource != null && recycleAdCard
                                .dataSource.getUrl().equalsIgnoreCase(recycleItem.getUrl())) {
                            removeList.add(recycleAdCard);
                        }
                    }
                }
                for (TimeLineAdCard ac : removeList) {
                    resultList.remove(ac);
                    // The card is removed before removeItem runs, so removeItem can also drop the
                    // header from the same list once the section is empty.
                    removeItem(ac, resultList);
                }
                filter.clear();
            }
        } else if ("list_item".equals(type)) {
            ArrayList<TimeLineAdCard> filter = new ArrayList<TimeLineAdCard>(((ArrayList<TimeLineAdCard>) item.tag));
            if (filter.size() > 0) {
                resultList.addAll(displayItems);
                for (TimeLineAdCard recycleAdCard : filter) {
                    resultList.remove(recycleAdCard);
                    removeItem(recycleAdCard, resultList);
                }
                filter.clear();
            }
        }
        item.extra = resultList;
        return item;
    }

    /**
     * 数据工厂
     */
    private synchronized ItemTag processCommon(ItemTag item, ProgressListener tagCallback) {

        // Rebuilds the whole timeline. The shared defaults counter is reset and recomputed from
        // scratch while the rows are laid out.
        long time = System.currentTimeMillis();
        long currentTime = System.currentTimeMillis();

        List<TimeLineAdCard> resultList = new ArrayList<TimeLineAdCard>(500);

        List<TimeLineAdCard> photoList = new ArrayList<TimeLineAdCard>(500);
        if (item == null) return null;
        String command = item.title;
        ArrayList filter = null;
        if (item.tag instanceof ArrayList) {
            filter = (ArrayList) item.tag;
        }
        defaults.reset();
        // Picks the starting photo list. "init" with new items discards the old photos, and "add"
        // with new items keeps them and appends. "refresh_coord_info" regroups the existing photos
        // without adding any; in every other case the list starts empty.
        if ("init".equals(command) && photoItems.size() > 0 && filter != null && filter.size() > 0) {
            photoItems.clear();
        } else if ("add".equals(command) && photoItems.size() > 0 && filter != null && filter.size() > 0) {
            photoList.addAll(photoItems);
        } else if (command.equals("refresh_coord_info") && photoItems.size() > 0) {
            photoList.addAll(photoItems);
        }

        TimelineDateUtil dateUtil = new TimelineDateUtil();

        if ((command.equals("init") || command.equals("add")) && filter != null && filter.size() > 0) {
            for (CloudRecycleItem image : ((ArrayList<CloudRecycleItem>) filter)) {
                long timeStamp = image.getRecycleTime();
                // The card title is the whole-day count of the recycle time (divided by 86400), so
                // 172800 gives "2"; the description is the formatted date label.
                String dateSlash = String.valueOf((timeStamp / 86400));

                String dateText = dateUtil.formatTimelineLabelFromSeconds(context, timeStamp);

                TimeLineAdCard timeLineAdCard = new TimeLineAdCard(image, 1, null);
                timeLineAdCard.expireTime = image.getRecycleTime();
                timeLineAdCard.setTitle(dateSlash);
                timeLineAdCard.setDescription(dateText);

                // In edit mode, an init rebuild carries the selection over: a new card is marked
                // selected when selectedItems already holds an equal card.
                if (command.equals("init") && isEditMode() && selectedItems != null && selectedItems.size() > 0) {
                    if (isSelected(timeLineAdCard)) {
                        timeLineAdCard.selected = true;
                    }
                }
                photoList.add(timeLineAdCard);
            }
        }

        // TimeDescComparator orders by recycle time, smallest first, so cards that fall into the
        // same day bucket end up next to each other.
        Collections.sort(photoList, new TimeDescComparator());

        //建立section
        String lastDateSlash = "";
        GalleryItem nowHeaderItem = null;
        SelectionCounter nowSectionCounter = new SelectionCounter();
        int temp = 0;
        for (int i = 0; i < photoList.size(); i++) {
            TimeLineAdCard photoTimeLineAdCard = photoList.get(i);

            // The day bucket shifts the expire time by the scope sync time minus the global sync
            // time, divides by 86400, and is clamped to 0 up to todaySlash-1; the key is the
            // bucket plus one. With todaySlash 30, a raw 45 becomes 29 and the key "30", while a
            // raw value of 0 or below gives the key "1".
            long todayDateSlash = RecycleDataManager.getInstance().getRecycleInfo().getScopeSyncTime();
            int timePoint = (int) (photoTimeLineAdCard.expireTime + todayDateSlash - TransferStationManager
                    .getInstance().getProgress().getGlobalSyncTime()) / 86400;
            int todaySlash = (int) todayDateSlash / 86400;

            if (timePoint >= todaySlash) {
                timePoint = todaySlash - 1;
            }
            if (timePoint < 1) {
                timePoint = 0;
            }

            String dateSlash = String.valueOf(timePoint + 1);

            // A new key closes the previous section: the running counter is copied into the last
            // row's parent, which is the current header (a header's parent is itself), and then
            // reset. After that, an existing header for the key is reused from sectionMap, or a
            // new one is created and registered.
            if (!lastDateSlash.equals(dateSlash)) {
                if (resultList.size() > 0) {
                    resultList.get(resultList.size() - 1).parent.checkedState = new SelectionCounter(nowSectionCounter);
                    nowSectionCounter.reset();
                }
                // Progress is reported only at section boundaries, once more than 200 photos have
                // been placed since the last report.
                if (temp > 200 && null != tagCallback) {
                    tagCallback.onProgress(item);
                    temp = 0;
                }
                TimeLineAdCard sectionCard = findSection(dateSlash);
                if (sectionCard != null) {
                    sectionCard.parent = sectionCard;
                    resultList.add(sectionCard);
                } else {
                    sectionCard = new TimeLineAdCard(null, 0, dateSlash);
                    sectionCard.expireTime = photoTimeLineAdCard.expireTime;
                    sectionCard.parent = sectionCard;
                    resultList.add(sectionCard);
                    sectionMap.put(dateSlash, sectionCard);
                }
                nowHeaderItem = resultList.get(resultList.size() - 1);
                lastDateSlash = dateSlash;
            }

            // Each photo is counted in both the global defaults and the current section's counter
            // before being attached to its header.
            SelectionCounter.addItemToBothHelpers(photoTimeLineAdCard, styleMap, defaults, nowSectionCounter, groupMode);
            photoTimeLineAdCard.parent = nowHeaderItem;
            resultList.add(photoTimeLineAdCard);
            temp++;
        }
        // The last section has no following boundary, so its counter is stored here.
        if (resultList.size() > 0) {
            resultList.get(resultList.size() - 1).parent.checkedState = new SelectionCounter(nowSectionCounter);
        }
        if (cacheEnabled) {
            CoordinatorManager.getInstance().assignLocations(resultList);
        }
        // At most once per 12 hours, a scan report is sent with the row count and the build time.
        // The preference stores the build's start time, because the elapsed time is computed only
        // after it.
        if (currentTime - PrefStore.getInstance().getLong("I_C_U_L_TIME", 0L) >= SCAN_CACHE_DURATE_TIME) {
            PrefStore.getInstance().putLong("I_C_U_L_TIME", currentTime);
            currentTime = System.currentTimeMillis() - currentTime;
            BeaconReporter.reportScanPhotos(3, resultList.size(), currentTime);
        }

        // photoItems keeps only photo cards, ready for a later add or refresh_coord_info.
        photoItems.clear();
        photoItems.addAll(photoList);
        item.extra = resultList;
        String filterSummary = "processCommon resultList size = " + resultList.size() + ", time = " + (System
                .currentTimeMillis() - time);
        return item;
    }

    /**
     * 讲数据后缓存中的信息推送到UI
     */
    private boolean pushDataToUI(ItemTag result) {
        // Applies a task's row list and returns false when extra is not an ArrayList. The range
        // listener is reset before displayItems changes.
        if (result == null || !(result.extra instanceof ArrayList)) {
            return false;
        }
        long time = System.currentTimeMillis();
        ArrayList<TimeLineAdCard> temp = (ArrayList<TimeLineAdCard>) result.extra;
        // An empty list clears the rows and the URL index and still notifies selection listeners,
        // so the screen shows an empty timeline.
        if (temp.size() <= 0) {
            if (temp.size() == 0) {
                if (safeRangeListener != null) {
                    safeRangeListener.onRangeReset();
                }
                displayItems.clear();
                imageIndexMap.clear();
                notifyDataSetChanged();
                notifySelectionChanged();
                String filterSummary2 = "pushDataToUI end 2!!! time = " + (System.currentTimeMillis() - time);
                return true;
            }
            return false;
        }
        if (safeRangeListener != null) {
            safeRangeListener.onRangeReset();
        }
        displayItems.clear();
        displayItems.addAll(temp);
        this.imageIndexMap.clear();
        // Positions are written into adType here; getPositionByImageId and the header redraws in
        // toggleItemSelected depend on them. In imageIndexMap, a later photo with the same URL
        // replaces the earlier entry.
        for (int i = 0; i < displayItems.size(); i++) {
            TimeLineAdCard adCard = displayItems.get(i);
            if (adCard != null) {
                adCard.adType = i;
                if (adCard.itemType == 1) {
                    imageIndexMap.put(adCard.dataSource.getUrl(), adCard);
                }
            }
        }
        imageLoader.preloadAdapter(this);
        notifyDataSetChanged();
        this.notifySelectionChanged();
        String filterSummary = "pushDataToUI end 1!!! time = " + (System.currentTimeMillis() - time);
        return true;
    }

    private void notifySelectionChanged() {
        // Reports whether the global counter is balanced for the current mode, together with the
        // number of cards in selectedItems.
        String filterSummary = defaults.getCountForKey(groupMode) + ";" + defaults.selectedCount + ";" + defaults
                .flaggedCount;
        boolean isBalanced = defaults.isBalancedFor(groupMode);
        if (stateListener != null) {
            stateListener.onStateChanged(isBalanced, selectedItems.size());
        }
    }

    /**
     * Sorts by recycle time, smaller first: with times 100 and 200, the 100 card comes first. On
     * equal recycle times, the card with the later entry date comes first. Every card compared
     * must hold a CloudRecycleItem data source, because of the casts.
     */
    public static class TimeDescComparator implements Comparator<TimeLineAdCard>, Serializable {
        @Override
        public int compare(TimeLineAdCard timeLineImageInfo, TimeLineAdCard t1) {
            final long diff = ((CloudRecycleItem) t1.dataSource).getRecycleTime() - ((CloudRecycleItem)
                    timeLineImageInfo.dataSource).getRecycleTime();
            if (diff > 0) {
                return -1;
            } else if (diff < 0) {
                return 1;
            }
            final long diff2 = ImageInfoUtils.getEntryDate(t1.dataSource) - ImageInfoUtils.getEntryDate
                    (timeLineImageInfo.dataSource);
            if (diff2 > 0) {
                return 1;
            } else if (diff2 < 0) {
                return -1;
            }
            return 0;
        }
    }
}
