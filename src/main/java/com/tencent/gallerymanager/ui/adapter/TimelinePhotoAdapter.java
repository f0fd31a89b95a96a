/*
 * Drives a RecyclerView timeline that sorts photos into day sections under header rows, folds
 * photos sharing a group count into one row with children, shows ad rows and tracks
 * multi-selection. Tasks reach runTask, which hands "delete" to processDeleteData,
 * "refresh_section_count" to processSectionCount and every other title to processCommonData. Each
 * of these builds a new row list from displayList, often with a diff, and pushDataToUI installs
 * it. Selection lives in selectedItems and in SelectionCounter objects: defaults for the adapter,
 * checkedState and pressedState on headers, and checkedState on group rows. Every select and
 * unselect path adjusts these counters together.
 */
package com.tencent.gallerymanager.ui.adapter;

import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.babyalbum.bean.PhotoGroup;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyAgeLabeler;
import com.tencent.gallerymanager.n.e.message.StatusEvent;
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.holder.CloudPhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoDateViewHolder;
import com.tencent.gallerymanager.ui.holder.TimelineAdImageHolder;
import com.tencent.gallerymanager.ui.holder.TimelineBannerAdHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.ToolResultEvent;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.diff.DiffCalculator;
import com.tencent.gallerymanager.util.diff.DiffCallback;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also serves Glide's ListPreloader: getPreloadItems yields the row at a position, and
 * getPreloadRequestBuilder and getPreloadSize give a thumbnail request and size for photo rows
 * only, and null for headers and ads.
 */
public class TimelinePhotoAdapter extends BaseTaskAdapter<TimeLineItem> implements ListPreloader.PreloadModelProvider<TimeLineItem>, ListPreloader.PreloadSizeProvider<TimeLineItem> {

    private final Context context;
    private boolean showSelectCheck = false;
    /**
     * Given as canControl in the constructor and only passed on to CloudPhotoViewHolder.bind.
     */
    private boolean imageAutoLoad;
    private GlideImageLoader<TimeLineItem> imageLoader;
    private ViewClickCallback itemClickListener;
    private ViewLongClickCallback itemMoreListener;
    /**
     * Chooses the style in styleMap that decides which rows may be selected, and the per-key count
     * read from every SelectionCounter; it is read on each bind and each select step.
     */
    public OptionType selectType = OptionType.NONE;
    private boolean babyAlbumMode;
    /**
     * When true, only the header bound at position 0 gets the highlight flag in bindDate.
     */
    private boolean firstItemHighlight = false;
    private boolean selectionEnabled = false;
    private int thumbWidth;
    private int thumbHeight;
    private int bannerHeight;
    /**
     * When true, processCommonData passes each finished row list to
     * CoordinatorManager.assignLocations before returning it.
     */
    private boolean cacheEnabled = true;
    private boolean editable = false;
    /**
     * One-element list reused by getPreloadItems: slot 0 is overwritten on every call, so a
     * returned list holds only the latest row.
     */
    private List<TimeLineItem> placeholderList = new ArrayList<>(Collections.singletonList(
            new TimeLineItem((AbsImageInfo) null, 1, (String) null)));
    private TimelineDiffCallback diffCallback;
    private ArrayList<TimeLineItemAd> adList;
    /**
     * Sorted photo and group rows, without headers, kept from the last processCommonData run.
     * "add" and "refresh_coord_info" rebuild on top of it, removeItem drops deleted rows from it,
     * and processDeleteData does nothing while it is empty.
     */
    private List<TimeLineItem> previousItems;
    /**
     * Photo rows and group children the user picked; the constructor wraps a LinkedHashSet, so
     * getSelectedImages lists them in the order they were added.
     */
    private Set<TimeLineItem> selectedItems;
    /**
     * Maps a day label to its header row, so a rebuild reuses the same header object for a day
     * instead of creating a new one; removeItem drops the entry once a header goes.
     */
    private Map<String, TimeLineItem> sectionMap;
    /**
     * Rows on screen, headers included; its contents are replaced only in pushDataToUI, while the
     * task methods work on copies of it.
     */
    private List<TimeLineItem> displayList;
    /**
     * Maps an image key to its photo row for getPositionByPath and is rebuilt on each push; group
     * children are not entered, only rows in displayList.
     */
    private Map<String, TimeLineItem> itemPathMap;

    public TimelinePhotoAdapter(Context c, GlideImageLoader<TimeLineItem> fetcher, boolean canControl,
                                boolean showSelectCheck) {
        context = c;
        imageAutoLoad = canControl;
        this.showSelectCheck = showSelectCheck;
        imageLoader = fetcher;
        diffCallback = new TimelineDiffCallback();

        String myLocationName = c.getString(R.string.my_country);

        // Cell sizes are read from ThumbLayoutConfig once, here, and reused for every bind.
        thumbWidth = ThumbLayoutConfig.getInstance(c).getTimelineItemWidth();
        thumbHeight = ThumbLayoutConfig.getInstance(c).getAlbumItemWidth();
        bannerHeight = c.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);

        adList = new ArrayList<>();
        ArrayList<TimeLineBannerAd> bannerAdList = new ArrayList<>();
        previousItems = new ArrayList<>();
        sectionMap = new HashMap<>();
        displayList = new ArrayList<>();
        itemPathMap = new HashMap<>();
        selectedItems = Collections.synchronizedSet(new LinkedHashSet<TimeLineItem>());
    }

    @Override
    public void setClickListener(ViewClickCallback clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public void setLongClickListener(ViewLongClickCallback longClickListener) {
        itemMoreListener = longClickListener;
    }

    public void setFastScrollerListener(OffsetConverter converter) {
    }

    @Override
    public void enqueue(ItemTag task) {
        super.enqueue(task);
    }

    /**
     * Adds a row to the selection and bumps the counters. For a group row, each child that matches
     * the current style and is not yet selected is flagged and added. Each such child adds one to
     * the section's checkedState and pressedState, to the group's own checkedState and to
     * defaults, so a group of 3 with one child already selected adds 2 to each. A plain row adds
     * one to the section's two counters and to defaults, but its own selected flag is left to the
     * caller. Nothing is notified here.
     */
    private void selectItem(TimeLineItem imageInfo) {
        if (null != imageInfo) {
            if (imageInfo.hasChildren()) {
                for (GalleryItem sItem : imageInfo.children) {
                    if (styleMap.get(selectType).matches(sItem, selectType) && !selectedItems.contains(sItem)) {
                        sItem.childChecked = true;
                        sItem.setSelected(true);
                        selectedItems.add(((TimeLineItem) sItem));

                        GalleryItem mSectionRefer = imageInfo.parent;
                        if (null != mSectionRefer && mSectionRefer.checkedState != null) {
                            mSectionRefer.checkedState.selectedCount++;
                        }
                        if (null != mSectionRefer && mSectionRefer.pressedState != null) {
                            mSectionRefer.pressedState.selectedCount++;
                        }
                        if (null != imageInfo.checkedState) {
                            imageInfo.checkedState.selectedCount++;
                        }
                        if (null != defaults) {
                            defaults.selectedCount++;
                        }
                    }
                }
            } else {
                // Membership in the set, not the row's selected flag, keeps the same row from
                // being counted twice.
                if (!selectedItems.contains(imageInfo)) {
                    selectedItems.add(imageInfo);
                    GalleryItem mSectionRefer = imageInfo.parent;
                    if (null != mSectionRefer && mSectionRefer.checkedState != null) {
                        mSectionRefer.checkedState.selectedCount++;
                    }
                    if (null != mSectionRefer && mSectionRefer.pressedState != null) {
                        mSectionRefer.pressedState.selectedCount++;
                    }
                    if (null != defaults) {
                        defaults.selectedCount++;
                    }
                }
            }
            if (null != defaults) {
                String msg = "addSelected : " + defaults.getCountForKey(selectType) + ";"
                        + defaults.selectedCount + ";" + defaults.flaggedCount;

            }
        }
    }


    /**
     * Clears every selection flag and zeroes the selectedCount fields on headers, group rows,
     * their children and defaults, then empties selectedItems; flaggedCount and the per-key counts
     * stay as they are.
     */
    public void clearSelection() {
        if (null == displayList) {
            return;
        }
        for (TimeLineItem tlItem : displayList) {
            if (tlItem == null) {
                continue;
            }
            tlItem.setSelected(false);
            if (tlItem.isHeader()) {
                if (null != tlItem.checkedState) {
                    tlItem.checkedState.selectedCount = 0;
                    // pressedState is taken to exist whenever checkedState does, as
                    // processCommonData creates both for every new header.
                    tlItem.pressedState.selectedCount = 0;

                }
            }
            if (tlItem.hasChildren()) {
                if (null != tlItem.checkedState) {
                    tlItem.checkedState.selectedCount = 0;
                }
                for (GalleryItem sItem : tlItem.children) {
                    sItem.childChecked = false;
                    sItem.selected = false;
                    if (sItem.checkedState != null) {
                        sItem.checkedState.selectedCount = 0;
                    }
                }
            }
        }
        defaults.selectedCount = 0;
        if (null != selectedItems) {
            selectedItems.clear();
        }
        // A full rebind, since any row on screen may have changed its check mark.
        notifyDataSetChanged();
    }

    /**
     * Builds a group from the first header met when scanning displayList from its end, that is the
     * lowest section in the list whose caption (the baby age label set in processCommonData) is
     * not empty. Only photo rows among the rows read after it add their image, so an ad row there
     * leaves the group shorter. Returns null when no header has a caption.
     */
    public PhotoGroup buildBabyAlbum() {
        ArrayList<AbsImageInfo> imageList = new ArrayList<>();
        if (null != displayList && displayList.size() > 0) {
            for (int i = displayList.size() - 1; i >= 0; i--) {
                TimeLineItem item = displayList.get(i);
                if (item.itemType == 0 && !TextUtils.isEmpty(item.caption)) {
                    PhotoGroup gr = new PhotoGroup(item.caption, imageList);

                    // at most the first 9 photos of the section
                    int max = 9;
                    // Example: a header whose row count is 12 reads positions i+1 to i+9; one with
                    // 5 reads i+1 to i+5.
                    int count = item.checkedState.flaggedCount <= max ? item.checkedState.flaggedCount : max;

                    for (int j = 1; j <= count; j++) {
                        GalleryItem jj = getItemAt(i + j);
                        if (jj != null && jj.itemType == 1) {
                            String msg = "path=" + jj.imageInfo.path;
                            imageList.add(jj.imageInfo);
                        }
                    }
                    return gr;
                }
            }
        }
        return null;
    }

    /**
     * Collects the image of every photo row in display order; a group row adds only its cover
     * image, not its children. Returns null only when displayList is null.
     */
    public ArrayList<AbsImageInfo> getImageInfoList() {
        if (null != displayList) {
            ArrayList<AbsImageInfo> imageInfoList = new ArrayList<>();
            for (TimeLineItem item : displayList) {
                if (item != null && item.itemType == 1) {
                    if (item.imageInfo != null) {
                        imageInfoList.add(item.imageInfo);
                    }
                }
            }
            return imageInfoList;
        }
        return null;
    }

    /**
     * Returns the adapter counter's flaggedCount, or 0 without a counter; isAllSelected compares
     * against this value.
     */
    public int getSelectedCount() {
        return null == defaults ? 0 : defaults.flaggedCount;
    }

    public TimeLineItem getItemAt(int position) {
        if (position >= 0 && null != displayList && position < displayList.size()) {
            return displayList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Looks up by image key, since itemPathMap is keyed by imageInfo.getKey(). A row's tipsType is
     * its index in displayList, written by pushDataToUI, so the result is a position. -1 comes
     * back for an empty key, a key not on screen or a header.
     */
    public int getPositionByPath(String path) {
        if (TextUtils.isEmpty(path) || itemPathMap == null) {
            return -1;
        }
        TimeLineItem item = itemPathMap.get(path);
        if (item != null && !item.isHeader() && item.imageInfo != null
                && !TextUtils.isEmpty(item.imageInfo.getKey())) {
            return item.tipsType;
        } else {
            return -1;
        }
    }

    public List<TimeLineItem> getDisplayList() {
        return displayList;
    }

    /**
     * Only photo rows give Glide a request; headers and ad rows return null, so nothing is
     * preloaded for them.
     */
    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(TimeLineItem item) {
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.loadThumbnail(item.imageInfo);
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(TimeLineItem item, int adapterPosition, int itemPosition) {
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.getThumbnailSize(item.imageInfo);
        }
        return null;
    }

    /**
     * position must lie within displayList, as no bounds check is made here; the returned list is
     * the shared placeholderList.
     */
    @Override
    public List<TimeLineItem> getPreloadItems(int position) {
        placeholderList.set(0, displayList.get(position));
        return placeholderList;
    }

    /**
     * Images of the selected rows in selection order; rows without an image are skipped. Returns
     * null only when the set is null.
     */
    public List<AbsImageInfo> getSelectedImages() {
        if (selectedItems != null) {
            ArrayList<AbsImageInfo> selectedList = new ArrayList<>(selectedItems.size());
            for (TimeLineItem item : selectedItems) {
                if (item != null && item.imageInfo != null) {
                    selectedList.add(item.imageInfo);
                }
            }
            return selectedList;
        }
        return null;
    }

    /**
     * Returns the live set, not a copy, so changes made through it do not touch any counter.
     */
    public Set<TimeLineItem> getSelectedSet() {
        return selectedItems;
    }

    public void setFirstItemHighlight(boolean firstItemHighlight) {
        this.firstItemHighlight = firstItemHighlight;
    }

    /**
     * Example: 20 counted, 3 unselectable and 17 selected gives true. The comparison is against
     * defaults.flaggedCount through getSelectedCount.
     */
    public boolean isAllSelected() {
        return (defaults.selectedCount + defaults.getCountForKey(selectType)) == getSelectedCount();
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    /**
     * Finds the first selected row whose image equals imageInfo and removes it, taking one off
     * defaults and off the section's checkedState before listeners are told.
     */
    public void unselectImage(AbsImageInfo imageInfo) {
        if (!CollectionUtils.isCollectionEmpty(selectedItems)) {
            for (TimeLineItem item : selectedItems) {
                if (item.imageInfo != null && item.imageInfo.equals(imageInfo)) {
                    GalleryItem mSectionRefer = item.parent;
                    selectedItems.remove(item);
                    defaults.selectedCount--;
                    if (null != mSectionRefer && mSectionRefer.checkedState != null) {
                        mSectionRefer.checkedState.selectedCount--;
                    }
                    notifySelectionChanged();
                    item.selected = false;
                    // Leaving the loop right after the remove keeps the for-each from stepping its
                    // iterator over the changed set.
                    break;
                }
            }
        }
    }

    /**
     * Toggles. When isAllSelected holds, everything is cleared; otherwise each row that matches
     * the current style goes through selectItem and is flagged, then listeners are told and all
     * rows rebind.
     */
    public void selectAll() {
        String msg = "selectAll : " + defaults.getCountForKey(selectType) + ";"
                + defaults.selectedCount + ";" + defaults.flaggedCount;
        if (isAllSelected()) {
            clearSelection();
            notifySelectionChanged();
        } else {
            if (null != displayList && displayList.size() > 0) {
                String imageListSize = "imageListWithSection size = " + displayList.size();
                for (int position = 0; position < displayList.size(); position++) {
                    TimeLineItem imageInfo = displayList.get(position);
                    if (imageInfo != null) {
                        if (styleMap.get(selectType).matches(imageInfo, selectType)) {
                            selectItem(imageInfo);
                            // selectItem flags only group children, so the row's own flag is set
                            // here.
                            imageInfo.setSelected(true);
                        }
                    }
                }
                String msgd = "adapter SelectCountHelper.unSelected = " + defaults.selectedCount;
            }
            notifySelectionChanged();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return displayList != null ? displayList.size() : 0;
    }

    /**
     * A row's itemType is its view type; an out-of-range position or a null row reports 0, the
     * header type.
     */
    @Override
    public int getItemViewType(int position) {
        if (GalleryActionUtils.isValidIndex(position, displayList)) {
            TimeLineItem item = displayList.get(position);
            if (null != item) {
                return item.itemType;
            }
        }
        return 0;
    }

    public void setSelectType(OptionType type) {
        this.selectType = type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (GalleryActionUtils.isValidIndex(position, displayList)) {
            TimeLineItem item = displayList.get(position);
            if (item != null) {

                View itemView = holder.itemView;
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();

                // A header-type holder spans the width and keeps its inflated height, a type 4
                // holder spans the width at bannerHeight, and every other holder takes the
                // thumbnail cell size.
                if (holder.getItemViewType() == 0 && item.itemType == 0) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (holder.getItemViewType() == 4) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = bannerHeight;
                } else {
                    lp.width = thumbWidth;
                    lp.height = thumbHeight;
                }
                itemView.setLayoutParams(lp);

                // Binding then follows the holder's view type; the header and photo binders both
                // get the style from styleMap for the current selectType.
                if (holder.getItemViewType() == 0) {
                    ((PhotoDateViewHolder) holder).bindDate(item,
                            selectionEnabled,
                            position == 0 && firstItemHighlight,
                            selectType,
                            styleMap.get(selectType),
                            editable);
                }
                else if (holder.getItemViewType() == 1) {
                    ((CloudPhotoViewHolder) holder).bind(item,
                            imageLoader,
                            selectionEnabled,
                            imageAutoLoad,
                            selectType,
                            styleMap.get(selectType));
                }
                else if (holder.getItemViewType() == 3) {
                    TimelineAdImageHolder adImageHolder = (TimelineAdImageHolder) holder;
                    if (item.itemAd != null) {
                        adImageHolder.bindAd(item.itemAd, imageLoader);
                        // An impression is recorded on every bind of an ad row that carries an ad,
                        // so rebinding the same row counts it again.
                        ReportFacade.addItem(80229);
                        ReportFacade.addParamValues(
                                80233,
                                ReportKeys.buildIdsKey(
                                        item.itemAd.adType, item.itemAd.adId, 1));
                    }
                }
                else if (holder.getItemViewType() == 4) {
                    TimelineBannerAdHolder bannerAgHolder = (TimelineBannerAdHolder) holder;
                    bannerAgHolder.bindAd(item.bannerAd, imageLoader);
                    if (item.bannerAd != null) {
                        ReportFacade.addItem(80229);
                        ReportFacade.addParamValues(
                                80233,
                                ReportKeys.buildIdsKey(
                                        item.bannerAd.adType, item.bannerAd.adId, 1));
                    }
                }
            }
        }
    }

    /**
     * Type 0 inflates the section layout into a PhotoDateViewHolder; every other type inflates the
     * thumbnail layout into a CloudPhotoViewHolder. babyAlbumMode, editable and the listeners are
     * read when the holder is made, so later changes reach only holders created afterwards.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.photo_thumb_timeline_section_view, parent, false);
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder = new PhotoDateViewHolder(view, itemClickListener, null, showSelectCheck);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.photo_thumb_timeline_item_view2, parent, false);
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder = new CloudPhotoViewHolder(view, babyAlbumMode, itemClickListener,
                    itemMoreListener, editable);
        }
        return holder;
    }

    /**
     * Removes rows for a "delete" task without touching displayList. It needs tag to be an
     * ArrayList, previousItems to be non-empty and title and subtitle to be non-empty. Subtitle
     * "image_info" means tag holds images, and "list_item" means it holds rows. The new list goes
     * into extra and the removal diff against a snapshot of displayList goes into payload; any
     * failed check returns null.
     */
    private synchronized ItemTag processDeleteData(ItemTag processTask) {
        long startTime = System.currentTimeMillis();
        if (processTask != null && processTask.tag instanceof ArrayList
                && previousItems.size() > 0
                && !TextUtils.isEmpty(processTask.title)
                && !TextUtils.isEmpty(processTask.subtitle)) {
            String type = processTask.subtitle;

            // dataList holds the same row objects as displayList, so the edits below to a group's
            // children and cover change rows already on screen before the push.
            List<TimeLineItem> dataList = new ArrayList<>(displayList.size());
            TimelineDateUtil dataUtil = new TimelineDateUtil();

            if ("image_info".equals(type)) {
                ArrayList<AbsImageInfo> itemList = (ArrayList<AbsImageInfo>) processTask.tag;
                ArrayList<AbsImageInfo> preRemoveInfos = new ArrayList<>(itemList);
                ArrayList<TimeLineItem> preRemoveItems = new ArrayList<>();
                if (preRemoveInfos.size() > 0) {
                    dataList.addAll(displayList);
                    // For each image every row is checked. A group loses the matching child, and a
                    // group left empty is scheduled for removal. If the cover was deleted, the
                    // first remaining child's image becomes the cover, and with one child left,
                    // children is set to null, so the row turns into a plain photo. For example,
                    // group [A, B] with cover A, after deleting A, ends as a plain row showing B.
                    // Group rows always continue, so later rows are still searched.
                    for (AbsImageInfo info : preRemoveInfos) {
                        for (TimeLineItem timeLineItem : dataList) {
                            if (timeLineItem != null && timeLineItem.imageInfo != null) {
                                if (timeLineItem.hasChildren()) {
                                    for (GalleryItem mItem : timeLineItem.children) {
                                        if (mItem.imageInfo.getKey().equalsIgnoreCase(info.getKey())) {
                                            String msg = "delete mSimilarList path=" + mItem.imageInfo.path;
                                            timeLineItem.children.remove(mItem);
                                            // The break right after remove stops the for-each
                                            // before its iterator meets the changed list.
                                            break;
                                        }
                                    }
                                    if (timeLineItem.children.isEmpty()) {
                                        preRemoveItems.add(timeLineItem);
                                        continue;
                                    }
                                    // the group's cover was deleted: promote the next similar photo
                                    if (timeLineItem.imageInfo.getKey().equalsIgnoreCase(info.getKey())) {
                                        timeLineItem.imageInfo = timeLineItem.children.get(0).imageInfo;
                                        if (timeLineItem.children.size() > 1) {
                                            continue;
                                        }
                                        timeLineItem.children = null;
                                    }
                                    continue;
                                }
                                // A plain row matched: schedule it and stop searching for this
                                // image.
                                if (timeLineItem.imageInfo.getKey().equalsIgnoreCase(info.getKey())) {
                                    preRemoveItems.add(timeLineItem);
                                    break;
                                }
                            }
                        }
                    }

                    // removeItem runs after the row leaves dataList, and it may also take the
                    // row's header out of dataList.
                    for (TimeLineItem item : preRemoveItems) {
                        dataList.remove(item);
                        removeItem(item, dataList);
                    }
                    preRemoveInfos.clear();
                }
            } else if ("list_item".equals(type)) {

                ArrayList<TimeLineItem> itemList = (ArrayList<TimeLineItem>) processTask.tag;
                ArrayList<TimeLineItem> preRemoveItems = new ArrayList<>(itemList);
                if (preRemoveItems.size() > 0) {
                    dataList.addAll(displayList);
                    for (TimeLineItem item : preRemoveItems) {
                        dataList.remove(item);
                        removeItem(item, dataList);
                    }
                    preRemoveItems.clear();
                }
            }


            String msg = "processDelete calculateDiff before size = " + dataList.size()
                    + ", time = " + (System.currentTimeMillis() - startTime);
            long startTime1 = System.currentTimeMillis();
            // The old side is a snapshot, so later changes to displayList do not alter the diff
            // input.
            diffCallback.setLists(new ArrayList<>(displayList), dataList);
            processTask.extra = dataList;
            processTask.payload = DiffCalculator.calculateRemovals(diffCallback);

            String msg2 = "processDelete calculateDiff finish size = " + dataList.size()
                    + ", time = " + (System.currentTimeMillis() - startTime1);
            return processTask;
        }
        return null;
    }

    /**
     * Undoes a row's share of the counters and drops it from the side collections. With a parent,
     * a group row takes each child out of defaults, the section's pressedState and its own
     * checkedState. A plain row comes out of the section's pressedState and defaults. The row
     * itself then comes out of the section's checkedState, which counts rows. Afterwards it is
     * removed from selectedItems and, by type, from previousItems or adList.
     */
    private void removeItem(TimeLineItem removeItem, List<TimeLineItem> outList) {
        GalleryItem mSectionRefer = removeItem.parent;

        if (null != mSectionRefer) {
            if (removeItem.hasChildren()) {
                for (GalleryItem sItem : removeItem.children) {
                    SelectionCounter.removeItemFromAdapterHelper(sItem, styleMap, defaults);
                    SelectionCounter.removeItemFromSectionHelper(sItem, styleMap, mSectionRefer.pressedState);
                    SelectionCounter.removeItemFromSectionHelper(sItem, styleMap, removeItem.checkedState);
                }
            } else {
                SelectionCounter.removeItemFromSectionHelper(removeItem, styleMap, mSectionRefer.pressedState);
                SelectionCounter.removeItemFromAdapterHelper(removeItem, styleMap, defaults);
            }

            SelectionCounter.removeItemFromSectionHelper(removeItem, styleMap, mSectionRefer.checkedState);

            // drop the section header once its last item is gone
            if (mSectionRefer.checkedState.flaggedCount < 1 && mSectionRefer instanceof TimeLineItem) {
                if (outList.contains(mSectionRefer)) {
                    outList.remove(mSectionRefer);
                }
                if (sectionMap.containsKey(((TimeLineItem) mSectionRefer).groupKey)) {
                    sectionMap.remove(((TimeLineItem) mSectionRefer).groupKey);
                }
            }
        }

        if (selectedItems != null && selectedItems.contains(removeItem)) {
            selectedItems.remove(removeItem);
        }

        if (removeItem.itemType == 1) {
            if (previousItems != null && previousItems.contains(removeItem)) {
                previousItems.remove(removeItem);
            }

        } else if (removeItem.itemType == 3) {
            if (removeItem.itemAd != null && adList.contains(removeItem.itemAd)) {
                adList.remove(removeItem.itemAd);
            }
        } else if (removeItem.itemType == 4) {
            if (removeItem.bannerAd != null && adList.contains(removeItem.bannerAd)) {
                adList.remove(removeItem.bannerAd);
            }
        }
    }

    /**
     * Recounts the sections that hold the given images. Each image's taken date is formatted like
     * a header subtitle, and each distinct date finds its header in a copy of displayList. For a
     * found header, its per-key counts are first taken off defaults. Its counters are then rebuilt
     * from the rows after it, which adds them back into defaults, and its index goes into extra
     * for pushDataToUI to refresh. Dates with no header are skipped.
     */
    private synchronized ItemTag processSectionCount(
            ItemTag processTask) {
        if (processTask != null && processTask.tag instanceof ArrayList) {
            ArrayList<AbsImageInfo> itemList = new ArrayList<>(
                    (ArrayList<AbsImageInfo>) processTask.tag);

            ArrayList<TimeLineItem> dataList = new ArrayList<>();
            dataList.addAll(displayList);
            ArrayList<Integer> needRefershIndex = new ArrayList<>();

            Collections.sort(itemList, new ImageManager.AbsImageInfoDateComparator());

            TimelineDateUtil dateUtil = new TimelineDateUtil();

            // A set, so several images of one day recount that section only once.
            Set<String> sectionSet = new HashSet<>();
            for (AbsImageInfo info : itemList) {
                sectionSet.add(dateUtil.formatSlashDate(ImageInfoUtils.getTakenDate(info)));
            }

            for (String sectionTitle : sectionSet) {
                int sectionIndex = -1;
                for (int j = 0; j < dataList.size(); j++) {
                    TimeLineItem item = getItemSafely(dataList, j);
                    if (item != null && item.isHeader()) {
                        String msg = sectionTitle + ";" + item.subtitle;
                        if (sectionTitle.equals(item.subtitle)) {
                            sectionIndex = j;
                            break;
                        }
                    }
                }
                String msg = "" + sectionIndex;
                if (sectionIndex >= 0) {
                    GalleryItem mSectionRefer = getItemSafely(dataList, sectionIndex);
                    for (OptionType type : styleMap.keySet()) {
                        if (defaults.keyCounts.containsKey(type)) {
                            // Example: defaults holds 10 for a key and the section held 3, leaving
                            // 7; the rows walked below add the section's current share back. A key
                            // missing from defaults starts at 0.
                            defaults.keyCounts.put(type, defaults.getCountForKey(type)
                                    - mSectionRefer.checkedState.getCountForKey(type));
                        } else {
                            defaults.keyCounts.put(type, 0);
                        }
                    }
                    mSectionRefer.checkedState.keyCounts.clear();
                    mSectionRefer.pressedState.keyCounts.clear();

                    SelectionCounter counter = new SelectionCounter();
                    SelectionCounter pCounter = new SelectionCounter();

                    // The bound is the row count from the old checkedState, which is replaced only
                    // after this loop.
                    for (int i = 1; i <= mSectionRefer.checkedState.flaggedCount; i++) {
                        GalleryItem mItem = getItemSafely(dataList, sectionIndex + i);
                        if (mItem.hasChildren()) {
                            SelectionCounter counter_item = new SelectionCounter();
                            for (GalleryItem m : mItem.children) {
                                SelectionCounter.addItemToAdapterHelper(m, styleMap, defaults,
                                        selectType);
                                SelectionCounter.addItemToSectionHelper(m, styleMap, pCounter, selectType);
                                SelectionCounter.addItemToAdapterHelper(m, styleMap, counter_item,
                                        selectType);
                            }
                            // A group row gets a fresh counter of its children, as in
                            // processCommonData.
                            mItem.checkedState = counter_item;

                        } else {
                            SelectionCounter.addItemToAdapterHelper(mItem, styleMap, defaults, selectType);
                            SelectionCounter.addItemToSectionHelper(mItem, styleMap, pCounter, selectType);
                        }
                        SelectionCounter.addItemToSectionHelper(mItem, styleMap, counter, selectType);
                    }
                    // Fresh counters replace the old ones rather than being merged, so the section
                    // reflects only the rows just walked.
                    mSectionRefer.checkedState = counter;
                    mSectionRefer.pressedState = pCounter;
                    String msg1 =
                            mSectionRefer.checkedState.flaggedCount + ";" + mSectionRefer.checkedState.selectedCount + ";"
                                    + mSectionRefer.checkedState.getCountForKey(selectType);
                    needRefershIndex.add(sectionIndex);
                }
            }
            for (int i = 0; i < dataList.size(); i++) {
                getItemSafely(dataList, i);
            }

            processTask.extra = needRefershIndex;
            return processTask;
        }

        return null;
    }

    /**
     * Rebuilds the full row list. New images from tag ("init" and "add") become rows, folded into
     * group rows by their count from BabyAlbumManager. They are merged with previousItems for
     * "add" and "refresh_coord_info", sorted newest first and cut into day sections with headers,
     * while every counter is rebuilt from zero. The list goes into extra, and when rows are
     * already shown an insertion diff goes into payload; progressListener may get one partial list
     * on the way.
     */
    private synchronized ItemTag processCommonData(ItemTag processTask,
                                                                ProgressListener progressListener) {
        long proStartTime = System.currentTimeMillis();
        long startTime = System.currentTimeMillis();
        List<TimeLineItem> dataList = new ArrayList<>(500);
        List<TimeLineItem> preSortList = new ArrayList<>(500);
        if (processTask == null) {
            return null;
        }
        String type = processTask.title;
        boolean isBabyAlbump = false;
        if (null != processTask.payload && processTask.payload instanceof Boolean) {
            isBabyAlbump = (boolean) processTask.payload;
        }
        boolean isPageTurning = false;
        ArrayList<AbsImageInfo> itemList = null;
        if (processTask.tag instanceof ArrayList) {
            itemList = (ArrayList<AbsImageInfo>) processTask.tag;
        }

        // Counts are rebuilt in the loop below, so the adapter counter starts from zero.
        this.defaults.reset();

        // "init" with new images starts fresh. "add" and "refresh_coord_info" keep the earlier
        // rows and count as a page turn, which turns off the partial push and forces a diff.
        if ("init".equals(type) && previousItems.size() > 0 && itemList != null
                && itemList.size() > 0) {
            isPageTurning = false;
            previousItems.clear();
        } else if (type.equals("refresh_coord_info") && previousItems.size() > 0) {
            isPageTurning = true;
            preSortList.addAll(previousItems);

        } else if (type.equals("add") && previousItems.size() > 0) {
            isPageTurning = true;
            preSortList.addAll(previousItems);
        }

        String s0 =
                "processCommon  before create list, time = " + (System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        BabyAgeLabeler mBabyAgeLabeler = null;
        BabyAccount currentAccount = BabyAlbumManager.getInstance().getCurrentAccount();
        if (currentAccount != null) {
            mBabyAgeLabeler = new BabyAgeLabeler();
            mBabyAgeLabeler.setBirthday(currentAccount.babyBirthday, currentAccount.babyBirthdayType);
        }
        TimelineDateUtil dataUtil = new TimelineDateUtil();
        // Only "init" and "add" read images from tag; "refresh_coord_info" re-sections
        // previousItems alone.
        boolean getImageFinished = type.equals("init") || type.equals("add");
        if (getImageFinished && itemList != null && itemList.size() > 0) {
            // group the photos by similar-group id; -1 collects photos without a group
            Map<Integer, ArrayList<TimeLineItem>> counterMap = new HashMap<>();
            ArrayList<TimeLineItem> tmpList;
            for (AbsImageInfo imageInfo : itemList) {
                // A Boolean true payload puts every image in the -1 bucket, so nothing is grouped.
                int count = isBabyAlbump ? -1
                        : BabyAlbumManager.getInstance().getImageCountByPath(imageInfo.path);
                TimeLineItem item = new TimeLineItem(imageInfo, 1, null);

                if (counterMap.containsKey(count)) {
                    tmpList = counterMap.get(count);
                    if (tmpList == null) {
                        tmpList = new ArrayList<>();
                        counterMap.put(count, tmpList);
                    }
                    tmpList.add(item);
                } else {
                    tmpList = new ArrayList<>();
                    tmpList.add(item);
                    counterMap.put(count, tmpList);
                }
            }

            for (int key : counterMap.keySet()) {
                if (key == -1) {
                    tmpList = counterMap.get(key);
                    String msg = "no similar size=" + tmpList.size();
                    for (TimeLineItem mItem : tmpList) {
                        // These rows are new objects, so a match here rests on how TimeLineItem
                        // defines equality.
                        if (isSelectionEnabled() && selectedItems != null
                                && selectedItems.size() > 0 && type.equals("init")) {
                            if (selectedItems.contains(mItem)) {
                                mItem.selected = true;
                            }
                        }
                        preSortList.add(mItem);
                    }

                } else {
                    tmpList = counterMap.get(key);
                    if (tmpList == null || tmpList.isEmpty()) {
                        continue;
                    }
                    String msg = "has similar size=" + tmpList.size() + " id=" + key;
                    // The group row is a new item built from the first member's image and
                    // groupKey. The members, that first one included, become its children only
                    // when there are at least two, so a lone member becomes a plain row; 3 photos
                    // with one id give one row with 3 children.
                    TimeLineItem mItem = tmpList.get(0);
                    TimeLineItem finalItem = new TimeLineItem(mItem.imageInfo, mItem.itemType,
                            mItem.groupKey);

                    if (tmpList.size() > 1) {
                        finalItem.children = (ArrayList) tmpList;
                    } else {
                        finalItem.children = null;
                    }
                    if (isSelectionEnabled() && selectedItems != null && selectedItems.size() > 0
                            && type.equals("init")) {
                        if (finalItem.hasChildren()) {
                            int selectCount = 0;
                            for (GalleryItem item : finalItem.children) {
                                if (selectedItems.contains(item)) {
                                    item.childChecked = true;
                                    item.selected = true;
                                    selectCount++;
                                }
                            }
                            // The group row is flagged only when every child was already selected.
                            if (selectCount == finalItem.children.size()) {
                                finalItem.setSelected(true);
                            }
                        }
                    }
                    preSortList.add(finalItem);
                }
            }
        }
        String s1 = "processCommon  before sort, time = " + (System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        try {
            Collections.sort(preSortList, new DateDescComparator());
        } catch (Exception e) {
        }
        String s2 = "processCommon  end sort, time = " + (System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();

        SelectionCounter sectionCounter = new SelectionCounter();
        SelectionCounter sectionPCounter = new SelectionCounter();

        GregorianCalendar mCalendar = new GregorianCalendar();

        GalleryItem sectionTag = null;
        // Starting at Long.MAX_VALUE makes the first row open a section. With the list sorted
        // newest first, a row opens a new section once its time falls before the current section's
        // start of day: a row 5 hours after that start stays, and one a millisecond before it does
        // not.
        long indexDay = Long.MAX_VALUE;
        boolean isFirst = false;
        int addCount = 0;
        for (int i = 0; i < preSortList.size(); i++) {
            TimeLineItem item = preSortList.get(i);
            long currentTakenDate = ImageInfoUtils.getTakenDate(item.imageInfo);

            // a new day starts: close the previous section and open (or reuse) a header
            if (indexDay > currentTakenDate) {

                // Hour, minute and second are set to 0 in the default time zone, moving the row's
                // time to the start of its day.
                mCalendar.setTimeInMillis(currentTakenDate);
                mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MINUTE, 0);
                indexDay = mCalendar.getTimeInMillis();

                String determined = dataUtil.formatTimelineLabel(context,
                        currentTakenDate);
                String sectionTitle = dataUtil.formatSlashDate(currentTakenDate);
                String sectionSummary = dataUtil.formatWeekLabel(context,
                        currentTakenDate);
                String age = "";
                if (mBabyAgeLabeler != null) {
                    age = mBabyAgeLabeler.getAgeLabel(currentTakenDate);
                }

                // The previous section is closed by copying the running counters into its header,
                // reached as the parent of the last row, before they are reset for the new day.
                if (dataList.size() > 0) {
                    GalleryItem lastSection = dataList.get(dataList.size() - 1).parent;
                    lastSection.checkedState.copyFrom(sectionCounter);
                    lastSection.pressedState.copyFrom(sectionPCounter);
                    sectionCounter.reset();
                    sectionPCounter.reset();
                }

                TimeLineItem sectionItem = null;
                // A header already in sectionMap for this label is reused with its old subtitle
                // and footnote; only its caption is refreshed. A header's parent is itself, which
                // the closing steps here and after the loop rely on.
                if ((sectionItem = getSectionByKey(determined)) != null) {
                    sectionTag = sectionItem;
                    sectionItem.parent = sectionTag;
                    sectionItem.caption = age;
                    dataList.add(sectionItem);

                } else {
                    sectionItem = new TimeLineItem(null, 0, determined, 0L);
                    sectionItem.checkedState = new SelectionCounter();
                    sectionItem.pressedState = new SelectionCounter();
                    sectionTag = sectionItem;
                    sectionItem.setSubtitle(sectionTitle);
                    sectionItem.setFootnote(sectionSummary);
                    sectionItem.caption = age;

                    sectionItem.parent = sectionTag;
                    dataList.add(sectionItem);
                    sectionMap.put(determined, sectionItem);
                }

                sectionTag = dataList.get(dataList.size() - 1);
            }

            // A group row adds each child to defaults and to the section's pressed counter, and
            // gets a fresh counter of its children; a plain row adds itself to both.
            if (item.hasChildren()) {
                ArrayList<GalleryItem> list = (ArrayList<GalleryItem>) item.children;
                SelectionCounter counter_item = new SelectionCounter();
                for (GalleryItem m : list) {
                    SelectionCounter.addItemToAdapterHelper(m, styleMap, defaults, selectType);
                    SelectionCounter.addItemToSectionHelper(m, styleMap, sectionPCounter, selectType);
                    SelectionCounter.addItemToAdapterHelper(m, styleMap, counter_item, selectType);
                }
                item.checkedState = counter_item;

            } else {
                SelectionCounter.addItemToAdapterHelper(item, styleMap, defaults, selectType);
                SelectionCounter.addItemToSectionHelper(item, styleMap, sectionPCounter, selectType);
            }

            // Every row counts once in the section's mCounter, whether it is a single photo or a
            // whole similar group. So mCounter.flaggedCount is the number of rows under the header.
            // processSectionCount, setSelectedItem and buildBabyAlbum rely on this to walk the
            // rows that follow a header. mPhotoCounter counts individual photos, including each
            // group member.
            SelectionCounter.addItemToSectionHelper(item, styleMap, sectionCounter, selectType);

            item.parent = sectionTag;
            dataList.add(item);

            addCount++;
            // on a fresh load, hand a partial result to the listener once after 50 items
            if (!isPageTurning && !isFirst && addCount > 50 && progressListener != null) {
                isFirst = true;
                // owner gets a snapshot of the list so far, headers included, and checked tells
                // pushDataToUI to show it; addCount counts only non-header rows, so this fires at
                // the 51st.
                processTask.owner = new ArrayList<>(dataList);
                processTask.checked = true;
                progressListener.onProgress(processTask);
                String msg = "processCommon onForceUpdate resultList size = " + dataList.size()
                        + ", time = " + (System.currentTimeMillis() - startTime);
            }
        }
        // The last section has no following day to close it, so its counters are copied here.
        if (dataList.size() > 0) {

            GalleryItem lastS = dataList.get(dataList.size() - 1).parent;

            lastS.checkedState.copyFrom(sectionCounter);
            lastS.pressedState.copyFrom(sectionPCounter);
        }
        if (cacheEnabled) {
            CoordinatorManager.getInstance().assignLocations(dataList);
        }
        // report the scan statistics at most once every 12 hours
        long lastTime = PrefStore.getInstance().getLong("I_C_U_L_TIME", 0L);
        // 12 hours is 43,200,000 ms, which fits in an int.
        if ((proStartTime - lastTime) >= (1000 * 60 * 60 * 12)) {
            PrefStore.getInstance().putLong("I_C_U_L_TIME", proStartTime);
            long cost = System.currentTimeMillis() - proStartTime;
            BeaconReporter.reportScanPhotos(3, dataList.size(), cost);
        }

        // The sorted rows, headers excluded, become the base for the next "add" or
        // "refresh_coord_info".
        previousItems.clear();
        previousItems.addAll(preSortList);
        processTask.extra = dataList;
        String msg4 = "processCommon calculateDiff before size = " + dataList.size()
                + ", time = " + (System.currentTimeMillis() - startTime);
        long startTime1 = System.currentTimeMillis();

        // A diff is computed only when rows are already on screen: a partial list was pushed, this
        // is a page turn, or displayList is not empty. After a partial push, the old side is the
        // partial list, because that is what the UI is showing. A "sub_refresh" subAction returns
        // the full list without a diff. processTask.subtitle must not be null on this path.
        if (isFirst || isPageTurning || !displayList.isEmpty()) {
            if (processTask.subtitle.equals("sub_refresh")) {
                return processTask;
            }
            if (processTask.owner == null) {
                diffCallback.setLists(new ArrayList<>(displayList), dataList);
            } else {
                diffCallback.setLists((List<TimeLineItem>) processTask.owner, dataList);
            }
            processTask.payload = DiffCalculator.calculateInsertions(diffCallback);
        }
        String msg2 = "processCommon calculateDiff finish size = " + dataList.size()
                + ", time = " + (System.currentTimeMillis() - startTime1);
        return processTask;
    }

    /**
     * Bounds-checked read that returns null for an out-of-range index, a null list or a null
     * element.
     */
    private TimeLineItem getItemSafely(List<TimeLineItem> dataList, int index) {
        if (index < 0 || dataList == null || index >= dataList.size()) {
            return null;
        } else {
            TimeLineItem item = dataList.get(index);
            return item instanceof TimeLineItem ? item : null;
        }
    }

    /**
     * Returns the header stored for a day label, or null for an empty label or when none is
     * stored.
     */
    private TimeLineItem getSectionByKey(String key) {
        TimeLineItem tmpItem;
        if (!TextUtils.isEmpty(key) && sectionMap != null && sectionMap.containsKey(key)) {
            tmpItem = sectionMap.get(key);
        } else {
            tmpItem = null;
        }
        return tmpItem;
    }

    /**
     * Posts the baby album group as a StatusEvent when the preference stored under the current
     * album id allows it, which is the default; nothing is posted when buildBabyAlbum finds no
     * captioned header.
     */
    private void postBabyAlbumEvent() {
        boolean canGen = PrefStore.getInstance().getBoolean(
                "B_T_L_G_" + BabyAlbumManager.getInstance().getCurrentAlbumId(), true);
        if (!canGen) {
            return;
        }
        PhotoGroup babyAlbum = buildBabyAlbum();

        if (null == babyAlbum || babyAlbum.images == null) {
            return;
        }
        EventBus.getDefault().post(new StatusEvent(21, babyAlbum));
    }

    /**
     * Installs a task result on screen. A section recount with subtitle "no_refresh" only
     * refreshes the listed indices. A task carrying a partial list in owner with checked set shows
     * that list and clears checked. The finished task, which is the same object, then falls to the
     * extra branch and shows the full list. Otherwise a list in extra replaces displayList, an
     * empty list clears it, and a missing extra only triggers a full rebind.
     */
    private boolean pushDataToUI(ItemTag processTask) {
        boolean success = false;
        if (processTask == null) {
            success = true;
            return success;
        }
        // subtitle must be non-null for "refresh_section_count" tasks, as equals is called on it.
        if ("refresh_section_count".equals(processTask.title)
                && processTask.subtitle.equals("no_refresh")) {
            Object tag = processTask.extra;
            if (tag != null && tag instanceof ArrayList) {
                ArrayList<Integer> indexList = (ArrayList<Integer>) tag;
                for (int index : indexList) {
                    notifyItemChanged(index);
                }
            }
        } else if (processTask != null && processTask.owner != null && processTask.checked) {
            if (this.safeRangeListener != null) {
                // The range listener is reset before the list changes under it.
                this.safeRangeListener.onRangeReset();
            }

            displayList.clear();
            displayList.addAll((ArrayList<TimeLineItem>) processTask.owner);
            itemPathMap.clear();

            for (int i = 0; i < displayList.size(); i++) {
                TimeLineItem item = displayList.get(i);
                if (item != null) {
                    // tipsType becomes the row's index; getPositionByPath returns it, and
                    // selectSimilarItem and setSelectedItem take it as a position.
                    item.tipsType = i;
                    if (item.itemType == 1) {
                        itemPathMap.put(item.imageInfo.getKey(), item);
                    }
                }
            }
            // Only the partial branch hands the adapter to the image loader for preloading.
            imageLoader.preloadAdapter(this);
            notifyDataSetChanged();
            notifySelectionChanged();
            processTask.checked = false;
            success = true;
        } else if (processTask == null || processTask.extra == null
                || !(processTask.extra instanceof ArrayList)) {
            notifyDataSetChanged();

        } else {
            long startTime = System.currentTimeMillis();
            ArrayList<TimeLineItem> itemList = (ArrayList<TimeLineItem>) processTask.extra;
            // The diff in payload is not dispatched here; this branch, like the next, replaces the
            // list and rebinds every row.
            if (processTask.payload != null && itemList.size() > 0) {
                success = true;
                if (this.safeRangeListener != null) {
                    this.safeRangeListener.onRangeReset();
                }

                displayList.clear();
                displayList.addAll(itemList);
                itemPathMap.clear();
                for (int i = 0; i < displayList.size(); i++) {
                    TimeLineItem item = displayList.get(i);
                    if (item != null) {
                        item.tipsType = i;
                        if (item.itemType == 1) {
                            itemPathMap.put(item.imageInfo.getKey(), item);
                        }
                    }
                }
                notifyDataSetChanged();
                notifySelectionChanged();
            } else if (itemList.size() > 0) {
                success = true;
                if (this.safeRangeListener != null) {
                    this.safeRangeListener.onRangeReset();
                }

                displayList.clear();
                displayList.addAll(itemList);
                itemPathMap.clear();
                for (int i = 0; i < displayList.size(); i++) {
                    TimeLineItem item = displayList.get(i);
                    if (item != null) {
                        item.tipsType = i;
                        if (item.itemType == 1) {
                            itemPathMap.put(item.imageInfo.getKey(), item);
                        }
                    }
                }
                notifyDataSetChanged();
                notifySelectionChanged();
            } else if (itemList.size() == 0) {
                success = true;
                if (this.safeRangeListener != null) {
                    this.safeRangeListener.onRangeReset();
                }

                displayList.clear();
                itemPathMap.clear();
                notifyDataSetChanged();
                notifySelectionChanged();
                String msg = "pushDataToUI end 2!!! time = " + (System.currentTimeMillis() - startTime);
            }
        }
        return success;
    }

    /**
     * The result goes to the screen first, so buildBabyAlbum reads the new displayList; a
     * ToolResultEvent follows every finish.
     */
    @Override
    void onTaskFinished(ItemTag processTask) {
        if (processTask != null) {
            String d = "onProcessDataFinish:" + processTask.title;
        }
        pushDataToUI(processTask);
        postBabyAlbumEvent();
        EventBus.getDefault().post(new ToolResultEvent(10004, Boolean.TRUE));
    }

    /**
     * Partial lists from processCommonData arrive here and are shown right away.
     */
    @Override
    protected void onTaskProgress(ItemTag progress) {
        super.onTaskProgress(progress);
        pushDataToUI(progress);
        EventBus.getDefault().post(new ToolResultEvent(10004, Boolean.TRUE));
    }

    /**
     * "delete" and "refresh_section_count" have their own handlers; every other title, including
     * "init", "add" and "refresh_coord_info", goes to processCommonData.
     */
    @Override
    synchronized ItemTag runTask(ItemTag task,
                                              ProgressListener progressListener) {
        String processingTag = task.title;
        String d = "onProcessingData:" + processingTag;
        if ("delete".equals(processingTag)) {
            return processDeleteData(task);

        } else if ("refresh_section_count".equals(processingTag)) {
            return processSectionCount(task);

        }

        ItemTag val = processCommonData(task, progressListener);

        return val;
    }

    /**
     * Selects one child of the group row at position tipsType; selectedItem must be among that
     * row's children, as an index of -1 would make get throw. The group row is flagged only when
     * every child matching the style is selected. One is added to the section's pressedState, the
     * group's checkedState and defaults, while the section's checkedState, which counts rows, is
     * left alone. The group row and its header are rebound.
     */
    public void selectSimilarItem(TimeLineItem selectedItem, int tipsType) {
        TimeLineItem item = getItemAt(tipsType);
        ArrayList<GalleryItem> list = (ArrayList<GalleryItem>) item.children;
        int index = list.indexOf(selectedItem);
        GalleryItem similarItem = list.get(index);
        similarItem.childChecked = true;
        similarItem.selected = true;
        selectedItems.add((TimeLineItem) similarItem);
        boolean allSelected = true;
        for (GalleryItem checkItem : list) {
            if (!checkItem.selected && styleMap.get(selectType).matches(checkItem, selectType)) {
                allSelected = false;
            }
        }
        item.selected = allSelected;
        notifyItemChanged(tipsType);

        final GalleryItem mSectionRefer = item.parent;
        notifyItemChanged(displayList.indexOf(mSectionRefer));

        if (null != mSectionRefer && mSectionRefer.pressedState != null) {
            mSectionRefer.pressedState.selectedCount += 1;
        }
        if (null != item.checkedState) {
            item.checkedState.selectedCount += 1;
        }
        if (null != defaults) {
            defaults.selectedCount += 1;
        }
        notifySelectionChanged();
    }

    /**
     * Mirror of selectSimilarItem: clears the child, recomputes the group row's flag and takes one
     * off the same three counters.
     */
    public void unselectSimilarItem(TimeLineItem selectedItem2, int tipsType) {
        TimeLineItem item = getItemAt(tipsType);
        ArrayList<GalleryItem> list = (ArrayList<GalleryItem>) item.children;
        int index = list.indexOf(selectedItem2);
        GalleryItem unSelectItem = list.get(index);
        unSelectItem.childChecked = false;
        unSelectItem.selected = false;
        selectedItems.remove(unSelectItem);
        boolean allSelected = true;
        for (GalleryItem checkItem : list) {
            if (!checkItem.selected && styleMap.get(selectType).matches(checkItem, selectType)) {
                allSelected = false;
            }
        }
        item.selected = allSelected;
        notifyItemChanged(tipsType);

        final GalleryItem mSectionRefer = item.parent;
        notifyItemChanged(displayList.indexOf(mSectionRefer));

        if (null != mSectionRefer && mSectionRefer.pressedState != null) {
            mSectionRefer.pressedState.selectedCount -= 1;
        }
        if (null != item.checkedState) {
            item.checkedState.selectedCount -= 1;
        }
        if (null != defaults) {
            defaults.selectedCount -= 1;
        }
        notifySelectionChanged();
    }

    /**
     * Handles a tap in selection mode at position tipsType. On a header it selects or unselects
     * every matching photo or item-ad row under it; on any other row it toggles that row and keeps
     * the header's flag in step.
     */
    public void setSelectedItem(int tipsType) {
        if (null == displayList || displayList.size() <= 0) {
            return;
        }

        if (tipsType > -1 && tipsType < displayList.size()) {
            TimeLineItem item = getItemAt(tipsType);
            String str1 = "[method: setSelectedItem ] pos = [" + tipsType + "]";


            if (item != null) {

                if (item.itemType == 0) {
                    // a section header toggles every selectable item of its section
                    boolean selected = !item.pressedState.isBalancedFor(selectType);
                    notifyItemChanged(tipsType);

                    ReportFacade.addItem(80164);
                    // The header's checkedState.flaggedCount is its row count, so this walks
                    // exactly the rows of the section.
                    for (int i = 1; i <= displayList.get(tipsType).checkedState.flaggedCount; i++) {
                        TimeLineItem nextItem = getItemAt(tipsType + i);
                        if (nextItem != null && (nextItem.itemType == 1
                                || nextItem.itemType == 3)) {
                            if (styleMap.get(selectType).matches(nextItem, selectType)) {
                                if (selected) {
                                    // Rows already in the wanted state are skipped, which keeps
                                    // their counts from moving twice; for the rest the flag is set
                                    // first and selectItem then updates the set and counters.
                                    if (!nextItem.selected) {
                                        nextItem.selected = true;
                                        selectItem(nextItem);
                                    }
                                } else {
                                    if (nextItem.selected) {
                                        nextItem.selected = false;
                                        unselectItem(nextItem);
                                    }
                                }
                                notifyItemChanged(tipsType + i);
                            }
                        }
                    }
                    notifySelectionChanged();

                } else {
                    item.selected = !item.selected;
                    notifyItemChanged(tipsType);
                    ReportFacade.addItem(80084);
                    if (styleMap.get(selectType).matches(item, selectType)) {
                        final GalleryItem mSectionRefer = item.parent;
                        if (item.selected) {
                            selectItem(item);
                            notifySelectionChanged();
                            // Example: a section of 4 rows with a key count of 0 reaches 4 + 0 ==
                            // 4 when its last row is selected, and the header is flagged.
                            if (mSectionRefer.checkedState.selectedCount
                                    + mSectionRefer.checkedState.getCountForKey(selectType)
                                    == mSectionRefer.checkedState.flaggedCount) {
                                mSectionRefer.selected = true;
                                notifyItemChanged(displayList.indexOf(mSectionRefer));
                            }

                        } else {
                            unselectItem(item);
                            notifySelectionChanged();
                            // Any unselect means the section is no longer full, so the header flag
                            // drops without a count check.
                            mSectionRefer.selected = false;
                            notifyItemChanged(displayList.indexOf(mSectionRefer));
                        }
                    }
                }

                String nn = "nowItem.mSectionRefer" + item.parent.checkedState.flaggedCount + ":"
                        + item.parent.checkedState.selectedCount
                        + ":" + item.parent.checkedState.getCountForKey(selectType);
            }
        }
    }

    /**
     * Tells stateListener whether defaults is balanced for the current style and how many entries
     * selectedItems holds; nothing is sent without defaults or a listener.
     */
    private void notifySelectionChanged() {
        if (null != defaults) {
            String msg = defaults.getCountForKey(selectType) + ";" + defaults.selectedCount + ";"
                    + defaults.flaggedCount;

            boolean isAllSelected = defaults.isBalancedFor(selectType);


            if (null != stateListener) {
                stateListener.onStateChanged(isAllSelected, selectedItems.size());
            }
        }
    }

    /**
     * Reverse of selectItem. On a group row the row's flag is cleared, and each selected child
     * matching the style is cleared and removed from the set. Each such child takes one off the
     * section's two counters, the group's checkedState and defaults. A plain row not in the set is
     * left alone.
     */
    private void unselectItem(TimeLineItem item) {
        if (null != item) {
            if (item.hasChildren()) {
                ArrayList<GalleryItem> list = (ArrayList<GalleryItem>) item.children;
                item.setSelected(false);

                for (GalleryItem sItem : list) {

                    if (selectedItems.contains(sItem)) {
                        if (styleMap.get(selectType).matches(sItem, selectType)) {

                            sItem.childChecked = false;
                            sItem.setSelected(false);
                            selectedItems.remove(((TimeLineItem) sItem));

                            GalleryItem mSectionRefer = item.parent;

                            if (null != mSectionRefer && mSectionRefer.checkedState != null) {
                                mSectionRefer.checkedState.selectedCount -= 1;
                            }
                            if (null != mSectionRefer && mSectionRefer.pressedState != null) {
                                mSectionRefer.pressedState.selectedCount -= 1;
                            }
                            if (null != item.checkedState) {
                                item.checkedState.selectedCount -= 1;
                            }
                            if (null != defaults) {
                                defaults.selectedCount -= 1;
                            }
                        }
                    }

                }
            } else {
                if (!selectedItems.contains(item)) {
                    return;
                } else {
                    selectedItems.remove(item);
                    GalleryItem mSectionRefer = item.parent;
                    if (null != mSectionRefer && mSectionRefer.checkedState != null) {
                        mSectionRefer.checkedState.selectedCount -= 1;
                    }
                    if (null != mSectionRefer && mSectionRefer.pressedState != null) {
                        mSectionRefer.pressedState.selectedCount -= 1;
                    }
                    if (null != defaults) {
                        defaults.selectedCount -= 1;
                    }
                }
            }
        }
    }

    /**
     * Turning selection off also clears every current selection.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        if (!selectionEnabled) {
            clearSelection();
        }
    }

    /**
     * Orders rows with the newest taken date first, for the sort in processCommonData.
     */
    public static class DateDescComparator implements Comparator<TimeLineItem>, Serializable {

        @Override
        public int compare(TimeLineItem lhs, TimeLineItem rhs) {
            long lv = ImageInfoUtils.getTakenDate(lhs.imageInfo);
            long rv = ImageInfoUtils.getTakenDate(rhs.imageInfo);
            // Returning only the sign matters: a 30-day gap is 2,592,000,000 ms, above the int
            // maximum of 2,147,483,647, so casting the difference to int would give a wrong order.
            long result = rv - lv;
            if (result > 0) {
                return 1;
            }
            if (result < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Compares old and new row lists for DiffCalculator, and setLists must be called first.
     * Positions past a list's end, null rows and rows of different types never match.
     */
    private class TimelineDiffCallback extends DiffCallback {
        List<TimeLineItem> oldList;
        List<TimeLineItem> newList;

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition >= oldList.size() || newItemPosition >= newList.size()) {
                return false;
            }

            TimeLineItem oldItem = oldList.get(oldItemPosition);
            TimeLineItem newItem = newList.get(newItemPosition);

            if (oldItem == null || newItem == null) {
                return false;
            }
            if (oldItem.itemType != newItem.itemType) {
                return false;
            }

            boolean isSame = false;
            // Headers match on footnote, the week label, with two empty footnotes counting as
            // equal; photo rows match when their selected flags agree, ad rows on ad id, and tips
            // rows on the same tipsInfo object.
            if (oldItem.itemType == 0) {
                if (TextUtils.isEmpty(oldItem.footnote)
                        && TextUtils.isEmpty(newItem.footnote)) {
                    isSame = true;
                } else {
                    isSame = oldItem.footnote != null && oldItem.footnote.equals(newItem.footnote);
                }
            } else if (oldItem.itemType == 1) {
                isSame = oldItem.selected == newItem.selected;
            } else if (oldItem.itemType == 3) {
                isSame = oldItem.itemAd.adId == newItem.itemAd.adId;
            } else if (oldItem.itemType == 4) {

                isSame = oldItem.bannerAd.adId == newItem.bannerAd.adId;
            } else if (oldItem.itemType == 5) {
                isSame = oldItem.tipsInfo == newItem.tipsInfo;
            }

            return isSame;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition >= oldList.size() || newItemPosition >= newList.size()) {
                return false;
            }

            TimeLineItem oldItem = oldList.get(oldItemPosition);
            TimeLineItem newItem = newList.get(newItemPosition);

            if (oldItem == null || newItem == null) {
                return false;
            }
            if (oldItem.itemType != newItem.itemType) {
                return false;
            }

            boolean isSame = false;
            // Headers compare groupKey and photo rows their image keys ignoring case; the other
            // types compare the same fields as areItemsTheSame.
            if (oldItem.itemType == 0) {
                isSame = oldItem.groupKey.equals(newItem.groupKey);
            } else if (oldItem.itemType == 1) {
                isSame = oldItem.imageInfo.getKey().equalsIgnoreCase(newItem.imageInfo.getKey());
            } else if (oldItem.itemType == 3) {
                isSame = oldItem.itemAd.adId == newItem.itemAd.adId;
            } else if (oldItem.itemType == 4) {
                isSame = oldItem.bannerAd.adId == newItem.bannerAd.adId;
            } else if (oldItem.itemType == 5) {
                isSame = oldItem.tipsInfo == newItem.tipsInfo;
            }

            return isSame;
        }

        @Override
        public int getOldListSize() {
            return (newList != null && newList.size() > 0) ? newList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return (oldList != null && oldList.size() > 0) ? oldList.size() : 0;
        }

        /**
         * The lists are held by reference, so callers pass snapshots where the source may change.
         */
        public void setLists(List<TimeLineItem> oldList, List<TimeLineItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }
    }
}
