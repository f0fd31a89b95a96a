/*
 * Feeds a RecyclerView with a date-sorted photo timeline mixed with date headers, ads and tips,
 * and tracks which entries the user has selected. Data changes arrive as ItemTag tasks: runTask
 * routes each one by its title to a processing method that builds the new list into the tag's
 * extra and, where needed, a diff into its payload. pushDataToUI, called from onTaskProgress and
 * onTaskFinished, then copies that list into items, rebuilds the key-to-item map and stored
 * positions, and notifies the view. Selection lives in the selectedItems set plus the shared
 * defaults counter and each header's checkedState, which setSelectedItem, toggleSelectAll and
 * clearSelection keep in step. Glide preloading asks this adapter for one thumbnail request and
 * size per position.
 */
package com.tencent.gallerymanager.ui.adapter;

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
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;
import com.tencent.gallerymanager.business.advertisement.base.BaseAd;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.CloudPhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoDateViewHolder;
import com.tencent.gallerymanager.ui.holder.TimelineAdImageHolder;
import com.tencent.gallerymanager.ui.holder.TimelineBannerAdHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.ToolResultEvent;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.diff.DiffCalculator;
import com.tencent.gallerymanager.util.diff.DiffCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements Glide's preload model and size providers so a ListPreloader can ask for the thumbnail
 * request and size of each adapter position.
 */
public class TimeLineAdapter extends BaseTaskAdapter<TimeLineItem> implements ListPreloader.PreloadModelProvider<TimeLineItem>, ListPreloader.PreloadSizeProvider<TimeLineItem> {
    private boolean selectable;
    /**
     * The click and long-click callbacks are passed into holders when they are created, so they
     * must be set before onCreateViewHolder runs to reach those holders.
     */
    private ViewClickCallback selectListener;
    private ViewLongClickCallback moreListener;
    /**
     * Used as the key into styleMap and the selection counters, so every select and count call
     * depends on it.
     */
    public OptionType mode = OptionType.NONE;
    private boolean showTitle = false;
    /**
     * When true, only the header bound at position 0 is flagged as the first header.
     */
    private boolean showFirstHeader = false;
    private boolean fullImageLoad;
    private GlideImageLoader<TimeLineItem> glideRequestManager;
    /**
     * Displayed list of headers (type 0), photos (1), item ads (3), banner ads (4) and tips (5);
     * it is replaced only inside pushDataToUI.
     */
    private List<TimeLineItem> items;
    private Set<TimeLineItem> selectedItems;
    /**
     * Maps an image key to its type-1 item and is rebuilt on every push; findPositionByPath reads
     * it together with each item's stored position.
     */
    private Map<String, TimeLineItem> pathToSectionMap;
    private int thumbWidth, thumbHeight;
    private int bannerHeight;
    /**
     * Sorted photo items from the last processCommonData pass, kept so "add" and
     * "refresh_coord_info" can merge with them instead of starting over.
     */
    private List<TimeLineItem> sectionItems;
    /**
     * One shared callback whose lists are swapped by setLists before each diff; the processing
     * methods that use it are all synchronized on this adapter.
     */
    private ListDiffCallback diffCallback;
    /**
     * Keyed by a header's groupKey; removeItemState drops the entry once that header has no
     * counted children left.
     */
    private Map<String, TimeLineItem> pathToItemMap;
    private boolean editorMode = false;
    private boolean showSelectCount = false;
    /**
     * Item and banner ads; removeItemState drops an ad from here when its list entry is removed.
     */
    private ArrayList<TimeLineItemAd> adList;
    // 预加载使用
    private List<TimeLineItem> singleItemList = new ArrayList<>(Collections.singletonList(new TimeLineItem((AbsImageInfo) null, 1, (String) null)));

    /**
     * 构造函数
     *
     * @param context
     */
    public TimeLineAdapter(Context context, GlideImageLoader<TimeLineItem> glideImageLoader, boolean fullImageLoad,
                           boolean showTitle, Set<TimeLineItem> itemSet) {
        this.fullImageLoad = fullImageLoad;
        this.showTitle = showTitle;
        this.glideRequestManager = glideImageLoader;
        this.diffCallback = new ListDiffCallback();

        // Reads layout sizes once here; later changes to the thumb layout config are not picked up
        // by an existing adapter.
        String myCountry = context.getString(R.string.my_country);
        thumbWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        thumbHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);
        adList = new ArrayList<>();
        List<String> groupNames = new ArrayList<>();

        sectionItems = new ArrayList<>();
        pathToItemMap = new HashMap<>();
        items = new ArrayList<>();
        pathToSectionMap = new HashMap<>();
        // A LinkedHashSet keeps the order in which items were selected, so getSelectedImageInfos
        // returns images in that order.
        selectedItems = Collections.synchronizedSet(new LinkedHashSet<TimeLineItem>());

        // itemSet must not be null, since addAll throws on a null collection; these entries are
        // later matched against freshly built items during an "init" in editor mode.
        selectedItems.addAll(itemSet);
        String s1 = "mSelectList  2222 size = " + selectedItems.size() + ",,this = " + this;
    }

    @Override
    public void setClickListener(ViewClickCallback clickListener) {
        this.selectListener = clickListener;
    }

    @Override
    public void setLongClickListener(ViewLongClickCallback longClickListener) {
        this.moreListener = longClickListener;
    }

    @Override
    public void enqueue(ItemTag item) {
        super.enqueue(item);
    }

    @Override
    synchronized ItemTag runTask(ItemTag currentTag, ProgressListener progress) {
        String operation = currentTag.title;
        String s1 = "onProcessingData:" + operation;

        // 处理删除照片数据
        if ("delete".equals(operation)) {
            return processDeleteData(currentTag);
        }

        // 获取分组信息
        if ("refresh_section_count".equals(operation)) {
            return processSectionCount(currentTag);
        }

        // 处理刷新和添加照片信息
        return processCommonData(currentTag, progress);
    }

    @Override
    void onTaskFinished(ItemTag currentTag) {
        if (currentTag != null) {
            String s = "onProcessDataFinish:" + currentTag.title;
        }

        pushDataToUI(currentTag);
        EventBus.getDefault().post(
                new ToolResultEvent(10004, true));
    }

    @Override
    protected void onTaskProgress(ItemTag progressTag) {
        super.onTaskProgress(progressTag);

        pushDataToUI(progressTag);
        EventBus.getDefault().post(
                new ToolResultEvent(10004, true));
    }

    /**
     * 处理普通数据结果
     */
    private synchronized ItemTag processCommonData(ItemTag currentTag, ProgressListener progress) {
        long entryTime = System.currentTimeMillis();
        System.currentTimeMillis();

        boolean reseted = false;
        List<TimeLineItem> extra = new ArrayList<>(500);
        List<TimeLineItem> newSectionItems = new ArrayList<>(500);
        ItemTag sourceTag = currentTag;
        if (sourceTag == null) {
            return null;
        }
        String operation = currentTag.title;
        ArrayList<AbsImageInfo> list = null;

        if (currentTag.tag instanceof ArrayList) {
            list = (ArrayList<AbsImageInfo>) currentTag.tag;
        }
        // The counters are rebuilt from scratch by the loop further down, so their totals match
        // only the new list.
        defaults.reset();

        // 如果是刷新，需要进行diff计算
        if ("init".equals(operation) && sectionItems.size() > 0 && list != null && list.size() > 0) {
            sectionItems.clear();
        } else if (operation.equals("refresh_coord_info") && sectionItems.size() > 0) {
            newSectionItems.addAll(sectionItems);
            reseted = true;
        } else if (operation.equals("add") && sectionItems.size() > 0) {
            newSectionItems.addAll(sectionItems);
            reseted = true;
        }

        String s2 = "processCommon  before create list, time = " + (System.currentTimeMillis() - entryTime);

        long beforeCreateListTime = System.currentTimeMillis();

        if ((operation.equals("init") || operation.equals("add")) && list != null && list
                .size() > 0) {
            for (AbsImageInfo imageInfo : list) {
                TimeLineItem item = new TimeLineItem(imageInfo,
                        1, null);
                String s1 = "isEditorMode= " + isEditorMode() + ",mSelectList.size" +
                        " = " + selectedItems.size() + ",option = " + operation + ",this = " + this;
                // Selection is restored only during "init" in editor mode; contains matches a
                // newly built item only if TimeLineItem equality compares content rather than
                // identity.
                if (isEditorMode()) {
                    if (selectedItems != null && selectedItems.size() > 0) {
                        if (operation.equals("init") && selectedItems.contains(item)) {
                            item.childChecked = true;
                            item.selected = true;
                        }
                    }
                }
                newSectionItems.add(item);
            }
        }

        String s3 = "processCommon  before sort, time = "
                + (System.currentTimeMillis() - beforeCreateListTime);

        long beforeSortTime = System.currentTimeMillis();

        // 排序
        try {
            // DateComparator orders newest first; a failure in sorting is swallowed so the rest of
            // the pass still runs.
            Collections.sort(newSectionItems, new DateComparator());
        } catch (Exception e) {
        }

        String s = "processCommon  end sort, time = " + (System.currentTimeMillis() - beforeSortTime);

        long beforeCalculateTime = System.currentTimeMillis();

        // extra goes to the UI through the tag and sectionItems keeps its own copy, so neither
        // list is changed by later edits to the other.
        extra.addAll(newSectionItems);
        sectionItems.clear();
        sectionItems.addAll(newSectionItems);
        sourceTag.extra = extra;

        // 遍历，统计选中数量
        for (TimeLineItem group : newSectionItems) {
            SelectionCounter.addItemToBothHelpers(group, styleMap, defaults, null, mode);
        }

        String s4 = "processCommon calculateDiff before size = " + extra.size() + ", time = "
                + (System.currentTimeMillis() - beforeCalculateTime);

        long beforeDiffTime = System.currentTimeMillis();

        // 如果list不为空，则需要进行diff计算
        if (reseted || !items.isEmpty()) {
            // The tag's subtitle must be non-null here; "sub_refresh" skips the diff while still
            // returning the new list.
            if (!sourceTag.subtitle.equals("sub_refresh")) {
                // The old side is a snapshot of items unless the tag's owner supplies its own old
                // list.
                if (sourceTag.owner == null) {
                    diffCallback.setLists(new ArrayList<>(items), extra);
                } else {
                    List<TimeLineItem> testList = (List<TimeLineItem>) sourceTag.owner;
                    diffCallback.setLists(testList, extra);
                }

                sourceTag.payload = DiffCalculator.calculateInsertions(diffCallback);
            }
        }

        String s5 = "processCommon calculateDiff finish size = " + extra.size() + ", time = "
                + (System.currentTimeMillis() - beforeDiffTime);
        return sourceTag;
    }

    /**
     * 比较两个日期的先后
     */
    public static class DateComparator implements Comparator<TimeLineItem>, Serializable {
        @Override
        public int compare(TimeLineItem item1, TimeLineItem item2) {
            // Returning only the sign avoids casting a long difference to int, which could
            // overflow; with item1 taken at 1000 and item2 at 2000, ms is 1000 and the result 1
            // puts item1 after item2.
            long ms = ImageInfoUtils.getTakenDate(item2.imageInfo) - ImageInfoUtils.getTakenDate(item1.imageInfo);
            if (ms > 0) {
                return 1;
            } else if (ms < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 处理删除照片数据
     */
    private synchronized ItemTag processDeleteData(ItemTag currentItem) {
        long entryTime = System.currentTimeMillis();

        ItemTag sourceItem = currentItem;
        if (sourceItem == null || !(currentItem.tag instanceof ArrayList) || sectionItems
                .size() <= 0 || TextUtils.isEmpty(currentItem.title) || TextUtils.isEmpty
                (currentItem.subtitle)) {
            return null;
        }
        String optionType = sourceItem.subtitle;

        List<TimeLineItem> extra = new ArrayList<>(items.size());
        TimelineDateUtil dateUtil = new TimelineDateUtil();
        if ("image_info".equals(optionType)) {
            ArrayList<AbsImageInfo> list = (ArrayList<AbsImageInfo>) sourceItem.tag;
            // Works on a copy, so the clear at the end empties only the copy and not the list held
            // by the tag.
            list = new ArrayList<>(list);
            ArrayList<TimeLineItem> tempList = new ArrayList<>();
            if (list.size() > 0) {
                extra.addAll(items);
                // Only the first displayed item with a matching key is taken for each image,
                // because of the break.
                for (AbsImageInfo imageInfo : list) {
                    Iterator<TimeLineItem> iterator = extra.iterator();
                    while (iterator.hasNext()) {
                        TimeLineItem next = iterator.next();
                        if (next == null) {
                            continue;
                        }
                        if (next.imageInfo == null) {
                            continue;
                        }
                        // Keys are compared ignoring case, and every non-null item's image must
                        // return a non-null key.
                        if (!next.imageInfo.getKey().equalsIgnoreCase(imageInfo.getKey())) {
                            continue;
                        }
                        tempList.add(next);
                        break;
                    }
                }

                // Matches are gathered first and removed afterwards, so extra is never changed
                // while it is being iterated. removeItemState can also drop the parent header from
                // extra once its count falls below 1.
                for (TimeLineItem aTempList : tempList) {
                    extra.remove(aTempList);
                    removeItemState(aTempList, extra);
                }

                list.clear();
            }
        } else if ("list_item".equals(optionType)) {
            ArrayList<TimeLineItem> list = (ArrayList<TimeLineItem>) sourceItem.tag;
            list = new ArrayList<>(list);
            if (list.size() > 0) {
                extra.addAll(items);
                for (TimeLineItem item : list) {
                    // Removal relies on List.remove(Object), so an item is found by TimeLineItem
                    // equality.
                    extra.remove(item);
                }
                list.clear();
            }
        }

        String s1 = "processDelete calculateDiff before size = " + extra.size() + ", time = "
                + (System.currentTimeMillis() - entryTime);

        long beforeSetLists = System.currentTimeMillis();


        // Diffs a snapshot of the current items against the trimmed list and stores the removals
        // as the payload.
        List<TimeLineItem> test = new ArrayList<>(items);
        diffCallback.setLists(test, extra);
        sourceItem.extra = extra;
        sourceItem.payload = DiffCalculator.calculateRemovals(diffCallback);

        String s = "processDelete calculateDiff finish size = " + extra.size() + ", time = "
                + (System.currentTimeMillis() - beforeSetLists);

        return sourceItem;
    }

    /**
     * 处理分组计数刷新
     */
    private synchronized ItemTag processSectionCount(ItemTag currentItem) {
        if (currentItem == null || !(currentItem.tag instanceof ArrayList)) {
            return null;
        }
        ItemTag item = currentItem;
        ArrayList<AbsImageInfo> list = (ArrayList<AbsImageInfo>) item.tag;
        // Copied before sorting, so the caller's list keeps its order.
        list = new ArrayList<>(list);
        ArrayList<TimeLineItem> copyList = new ArrayList<>();
        // A shallow copy: the items themselves are shared, so setting imageInfo updates the
        // displayed entries directly.
        copyList.addAll(items);
        ArrayList<Integer> refreshSectionList = new ArrayList<>();

        // Matches are applied in date order, so if one key appears twice in the input, the later
        // image in that order is the one kept.
        Collections.sort(list, new ImageManager.AbsImageInfoDateComparator());

        for (int index = 0; index < copyList.size(); index++) {
            TimeLineItem group = getItemAtSafe(copyList, index);
            for (AbsImageInfo imageInfo : list) {
                if (group.imageInfo.getKey().equalsIgnoreCase(imageInfo.getKey())) {
                    group.imageInfo = imageInfo;
                    refreshSectionList.add(index);
                }
            }
        }
        item.extra = refreshSectionList;
        return item;
    }

    /**
     * 刷新列表数据
     */
    private boolean pushDataToUI(ItemTag currentItem) {
        if (currentItem == null) {
            return true;
        }

        // Only a "refresh_section_count" tag whose subtitle is "no_refresh" is treated as a list
        // of positions to redraw.
        if ("refresh_section_count".equals(currentItem.title) && currentItem.subtitle.equals("no_refresh")) {
            // 处理分组计数更新
            if (currentItem.extra != null && currentItem.extra instanceof ArrayList) {
                List<Integer> list = (List<Integer>) currentItem.extra;
                for (Integer index : list) {
                    notifyItemChanged(index);
                }
            }
        } else if (currentItem != null && currentItem.owner != null && currentItem.checked) {
            // 通知范围重置
            if (safeRangeListener != null) {
                safeRangeListener.onRangeReset();
            }

            items.clear();
            items.addAll((ArrayList<TimeLineItem>) currentItem.owner);
            pathToSectionMap.clear();
            // Each item's tipsType is set to its position, so findPositionByPath can answer
            // without a search; if two photos share a key, the later position wins in the map.
            for (int i = 0; i < items.size(); i++) {
                TimeLineItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                item.tipsType = i;
                if (item.itemType == 1) {
                    pathToSectionMap.put(item.imageInfo.getKey(), item);
                }
            }

            // 预加载处理
            glideRequestManager.preloadAdapter(this);

            notifyDataSetChanged();
            notifySelectCount();
            currentItem.checked = false;
            return true;
        } else if (currentItem != null && currentItem.extra instanceof ArrayList) {
            long beforePushTime = System.currentTimeMillis();

            ArrayList<TimeLineItem> newList = (ArrayList<TimeLineItem>) currentItem.extra;
            if (currentItem.payload != null && newList.size() > 0) {
                // 通知范围重置
                if (safeRangeListener != null) {
                    safeRangeListener.onRangeReset();
                }

                items.clear();
                items.addAll(newList);

                pathToSectionMap.clear();
                for (int i = 0; i < items.size(); i++) {
                    TimeLineItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    item.tipsType = i;
                    if (item.itemType == 1) {
                        pathToSectionMap.put(item.imageInfo.getKey(), item);
                    }
                }
                notifyDataSetChanged();
                notifySelectCount();
                return true;
            } else if (newList.size() > 0) {
                // 通知范围重置
                if (safeRangeListener != null) {
                    safeRangeListener.onRangeReset();
                }

                items.clear();
                items.addAll(newList);
                pathToSectionMap.clear();
                for (int i = 0; i < items.size(); i++) {
                    TimeLineItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    item.tipsType = i;
                    if (item.itemType == 1) {
                        pathToSectionMap.put(item.imageInfo.getKey(), item);
                    }
                }
                notifyDataSetChanged();
                notifySelectCount();
                return true;
            } else if (newList.size() == 0) {
                // 通知范围重置
                if (safeRangeListener != null) {
                    safeRangeListener.onRangeReset();
                }

                items.clear();
                pathToSectionMap.clear();
                notifyDataSetChanged();
                notifySelectCount();
                String s1 = "pushDataToUI end 2!!! time = "
                        + (System.currentTimeMillis() - beforePushTime);
                return true;
            }
        } else {
            notifyDataSetChanged();
        }
        return false;
    }

    /**
     * 通知选中数量变化
     */
    private void notifySelectCount() {
        String s = defaults.getCountForKey(mode) + ";" + defaults.selectedCount + ";" + defaults.flaggedCount;
        boolean allSelected = defaults.isBalancedFor(mode);
        if (stateListener != null) {
            stateListener.onStateChanged(allSelected, selectedItems.size());
        }
    }

    /**
     * set current mode
     */
    public void setMode(OptionType newMode) {
        mode = newMode;
    }

    /**
     * set the current is editor mode or not
     *
     * @param editorMode the specified mode
     */
    public void setEditorMode(boolean editorMode) {
        this.editorMode = editorMode;
        if (!this.editorMode) {
            clearSelection();
        }
    }

    /**
     * set the show first header
     *
     * @param showFirstHeader only the first header or not
     */
    public void setShowFirstHeader(boolean showFirstHeader) {
        this.showFirstHeader = showFirstHeader;
    }


    /**
     * 全选和全不选操作
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            clearSelection();
        } else {
            int flaggedDelta = 0;
            // select all
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    TimeLineItem item = items.get(i);
                    if (item == null) {
                        continue;
                    }
                    if (styleMap.get(mode).matches(item, mode)) {
                        addToSelected(item);
                        item.setSelected(true);
                    }

                    if (item.itemType == 0) {
                        // With defaults at flaggedCount 10 and a key count of 2, a sum of 8 makes
                        // 8 + 2 equal 10, so isAllSelected turns true.
                        item.checkedState.selectedCount = item.checkedState.flaggedCount - item.checkedState.getCountForKey(mode);
                        flaggedDelta += item.checkedState.selectedCount;
                        item.setSelected(true);
                    }
                }
                defaults.selectedCount = flaggedDelta;
            }

            notifyDataSetChanged();
        }


        notifySelectCount();
    }

    /**
     * Resets every item's flag, every header's selectedCount, the shared counter and the set; it
     * returns without notifying only if items is null.
     */
    public void clearSelection() {
        if (items == null) {
            return;
        }
        for (TimeLineItem item : items) {
            if (item != null) {
                item.setSelected(false);
                // 复位选择状态
                if (item.isHeader()) {
                    SelectionCounter f = item.checkedState;
                    if (f != null) {
                        f.selectedCount = 0;
                    }
                }
            }
        }
        // 同步更新选择状态
        defaults.selectedCount = 0;
        if (selectedItems != null) {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 切换指定位置的选中状态
     *
     * @param index
     */
    public void setSelectedItem(int index) {
        if (items == null || items.size() <= 0 || index <= -1 || index >= items.size()) {
            return;
        }
        TimeLineItem nowItem = getItemAt(index);
        String s1 = "[method: setSelectedItem ] pos = [" + index + "]";
        if (nowItem == null) {
            return;
        }

        if (nowItem.itemType == 0) {
            // A header that is not balanced for the mode selects all its children, and a balanced
            // one deselects them.
            boolean selected = !nowItem.checkedState.isBalancedFor(mode);
            // 全选或者全不选
            notifyItemChanged(index);
            ReportFacade.addItem(80164);
            // The header's children are taken to be the next flaggedCount positions: a header at 4
            // with flaggedCount 3 covers positions 5, 6 and 7.
            for (int i = 1; i <= items.get(index).checkedState.flaggedCount; i++) {
                TimeLineItem child = getItemAt(index + i);
                if (child == null) {
                    continue;
                }
                if (child.itemType == 1 || child.itemType == 3) {
                    if (styleMap.get(mode).matches(child, mode)) {
                        // Counters move only when a child's state actually changes, so a child
                        // that is already selected is not counted twice.
                        if (selected) {
                            if (!child.selected) {
                                child.selected = true;
                                addToSelected(child);
                                nowItem.checkedState.selectedCount++;
                                defaults.selectedCount++;
                            }
                        } else {
                            if (child.selected) {
                                child.selected = false;
                                removeFromSelected(child);
                                nowItem.checkedState.selectedCount--;
                                defaults.selectedCount--;
                            }
                        }
                        notifyItemChanged(index + i);
                    }
                }
            }
            notifySelectCount();
        } else {
            // 处理普通照片和广告选择状态
            nowItem.selected = !nowItem.selected;
            notifyItemChanged(index);
            ReportFacade.addItem(80084);
            // An item whose style does not match the mode still flips its flag and is redrawn, but
            // the set and counters are left alone.
            if (styleMap.get(mode).matches(nowItem, mode)) {
                GalleryItem group = nowItem.parent;
                if (nowItem.selected) {
                    addToSelected(nowItem);
                    defaults.selectedCount++;

                    if (group != null) {
                        group.checkedState.selectedCount++;
                    }

                    notifySelectCount();
                } else {
                    removeFromSelected(nowItem);
                    if (group != null) {
                        group.checkedState.selectedCount--;
                        // Deselecting a child clears the parent's selected flag, while selecting a
                        // child never sets it.
                        group.selected = false;
                    }
                    defaults.selectedCount--;
                    notifySelectCount();
                }
            }
        }
        String resultString = "nowItem.SelectCountHelper = " + defaults.flaggedCount + "："
                + defaults.selectedCount + ":" + defaults.getCountForKey(mode);
    }

    /**
     * 选中该项
     */
    private void addToSelected(TimeLineItem item) {
        if (item != null && !selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    /**
     * 取消选中该项
     */
    private void removeFromSelected(TimeLineItem item) {
        if (item != null && selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
    }

    /**
     * 移除项目时同步更新分组计数、选中集合及缓存列表
     */
    private void removeItemState(TimeLineItem item, List<TimeLineItem> list) {
        GalleryItem parent = item.parent;
        if (parent != null) {
            SelectionCounter.removeItemFromBothHelpers(item, styleMap, defaults, parent.checkedState, mode);
            // Only a parent that is itself a TimeLineItem can be removed from the list.
            if (parent.checkedState.flaggedCount < 1 && parent instanceof TimeLineItem) {
                if (list.contains(parent)) {
                    list.remove(parent);
                }
                TimeLineItem section = (TimeLineItem) parent;
                if (pathToItemMap.containsKey(section.groupKey)) {
                    pathToItemMap.remove(section.groupKey);
                }
            }
        }
        if (selectedItems != null && selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
        int type = item.itemType;
        if (type == 1) {
            if (sectionItems != null && sectionItems.contains(item)) {
                sectionItems.remove(item);
            }
        } else if (type == 3) {
            TimeLineItemAd itemAd = item.itemAd;
            if (itemAd != null && adList.contains(itemAd)) {
                adList.remove(item.itemAd);
            }
        } else if (type == 4) {
            TimeLineBannerAd bannerAd = item.bannerAd;
            if (bannerAd != null && adList.contains(bannerAd)) {
                adList.remove(item.bannerAd);
            }
        }
    }

    /**
     * Collects the images of photo entries in display order; items is created in the constructor
     * and never reassigned, so a list is returned.
     */
    public ArrayList<AbsImageInfo> getAllImageInfos() {
        if (items != null) {
            ArrayList<AbsImageInfo> imageInfos = new ArrayList<>();
            for (TimeLineItem item : items) {
                if (item != null && item.itemType == 1 && item.imageInfo != null) {
                    imageInfos.add(item.imageInfo);
                }
            }
            return imageInfos;
        }
        return null;
    }

    /**
     * Includes any selected entry with a non-null image, in the order of selection.
     */
    public List<AbsImageInfo> getSelectedImageInfos() {
        if (selectedItems != null) {
            ArrayList<AbsImageInfo> imageInfos = new ArrayList<>(selectedItems.size());
            for (TimeLineItem item : selectedItems) {
                if (item != null && item.imageInfo != null) {
                    imageInfos.add(item.imageInfo);
                }
            }
            return imageInfos;
        }
        return null;
    }

    /**
     * Returns the shared counter's flaggedCount, the total built up by addItemToBothHelpers, not
     * the selected total.
     */
    public int getSelectedCount() {
        if (defaults != null) {
            return defaults.flaggedCount;
        }
        return 0;
    }

    public boolean isAllSelected() {
        // All are selected when the selected count plus the mode's key count equals flaggedCount,
        // for example 8 + 2 == 10.
        return defaults.selectedCount + defaults.getCountForKey(mode) == getSelectedCount();
    }

    public boolean isEditorMode() {
        return editorMode;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An invalid position or a null entry reports type 0, the header type.
        if (GalleryActionUtils.isValidIndex(position, items)) {
            TimeLineItem item = items.get(position);
            if (item != null) {
                return item.itemType;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!GalleryActionUtils.isValidIndex(position, items)) {
            return;
        }
        TimeLineItem item = items.get(position);
        if (item == null) {
            return;
        }

        View view = holder.itemView;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Headers keep their own height and only stretch to full width; banners are full width
        // with the banner dimension, and every other cell gets the thumbnail size.
        if (holder.getItemViewType() == 0 && item.itemType == 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (holder.getItemViewType() == 4) {
            // banner广告
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = bannerHeight;
        } else {
            params.width = thumbWidth;
            params.height = thumbHeight;
        }

        view.setLayoutParams(params);

        if (holder.getItemViewType() == 0) {
            PhotoDateViewHolder lastHolder = (PhotoDateViewHolder) holder;
            // Only the header at position 0 can be marked first, and only when showFirstHeader is
            // set.
            boolean isFirst = (position == 0 && showFirstHeader);
            lastHolder.bindDate(item, editorMode, isFirst, mode, styleMap.get(mode), showSelectCount);
        } else if (holder.getItemViewType() == 1) {
            CloudPhotoViewHolder bindedHolder = (CloudPhotoViewHolder) holder;
            bindedHolder.bind(item, glideRequestManager, editorMode, fullImageLoad, mode, styleMap.get(mode));
        } else if (holder.getItemViewType() == 3) {
            // 广告
            TimelineAdImageHolder adHolder = (TimelineAdImageHolder) holder;
            adHolder.bindAd(item.itemAd, glideRequestManager);
            if (item.itemAd != null) {
                // An ad impression is reported on every bind, so scrolling an ad back into view
                // reports it again.
                ReportFacade.addItem(80229);
                BaseAd baseAd = item.itemAd;
                ReportFacade.addParamValues(80233, ReportKeys
                        .buildIdsKey(baseAd.adType,
                                baseAd.adId, 1));
            }
        } else if (holder.getItemViewType() == 4) {
            // 广告
            TimelineBannerAdHolder timelineBannerAdHolder = (TimelineBannerAdHolder) holder;
            timelineBannerAdHolder.bindAd(item.bannerAd, glideRequestManager);
            if (item.bannerAd != null) {
                ReportFacade.addItem(80229);
                BaseAd baseAd = item.bannerAd;
                ReportFacade.addParamValues(80233, ReportKeys
                        .buildIdsKey(baseAd.adType,
                                baseAd.adId, 1));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the date-section layout, and every other type inflates the thumbnail
        // item layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .photo_thumb_timeline_section_view, parent, false);
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            return new PhotoDateViewHolder(view, selectListener, null, showTitle);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .photo_thumb_timeline_item_view2, parent, false);
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            return new CloudPhotoViewHolder(view, selectable, selectListener, moreListener, showSelectCount);
        }
    }

    /**
     * Returns null instead of throwing for an index out of range.
     */
    public TimeLineItem getItemAt(int i) {
        if (i < 0 || items == null || i >= items.size()) {
            return null;
        }
        return items.get(i);
    }

    /**
     * 安全获取分组项目，获取不到会返回null
     *
     * @param dataList
     * @param pos
     * @return
     */
    private TimeLineItem getItemAtSafe(List<TimeLineItem> dataList, int pos) {
        // The instanceof test also turns a null entry into a null result.
        if (pos < 0 || dataList == null || pos >= dataList.size()) {
            return null;
        }
        TimeLineItem item = dataList.get(pos);
        if (item instanceof TimeLineItem) {
            return item;
        }
        return null;
    }

    /**
     * Treats path as an image key and returns the position stored at the last push; with the photo
     * keyed "k" at position 12, it returns 12 until the next push. It returns -1 for an empty
     * path, a missing key or a header.
     */
    public int findPositionByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        if (pathToSectionMap != null) {
            TimeLineItem item = pathToSectionMap.get(path);
            if (item != null && !item.isHeader() && item.imageInfo != null && !TextUtils
                    .isEmpty(item.imageInfo.getKey())) {
                return item.tipsType;
            }
        }
        return -1;
    }

    /**
     * Returns the live list, not a copy; changes made through it bypass the key map, the stored
     * positions and the view notifications.
     */
    public List<TimeLineItem> getItems() {
        return items;
    }

    @Override
    public List<TimeLineItem> getPreloadItems(int position) {
        // 设置需要预加载的缩略图
        singleItemList.set(0, items.get(position));
        return singleItemList;
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(TimeLineItem item) {
        if (item != null) {
            if (item.itemType == 1) {
                if (item.imageInfo != null) {
                    return glideRequestManager.loadThumbnail(item.imageInfo);
                }
            }
        }
        return null;
    }

    /**
     * 预加载尺寸
     *
     * @param item
     * @param adapterPosition
     * @param perItemPosition
     * @return
     */
    @Override
    public int[] getPreloadSize(TimeLineItem item, int adapterPosition, int perItemPosition) {
        if (item != null && item.itemType == 1) {
            if (item.imageInfo != null) {
                return glideRequestManager.getThumbnailSize(item.imageInfo);
            }
        }
        return null;
    }

    /**
     * Supplies the diff utility with item identity and content rules for the two lists set through
     * setLists.
     */
    private class ListDiffCallback extends DiffCallback {
        List<TimeLineItem> newList;
        List<TimeLineItem> oldList;

        @Override
        public int getOldListSize() {
            if (newList != null && newList.size() > 0) {
                return newList.size();
            }
            return 0;
        }

        @Override
        public int getNewListSize() {
            if (oldList != null && oldList.size() > 0) {
                return oldList.size();
            }
            return 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition < oldList.size() && newItemPosition < newList.size()) {
                TimeLineItem oldItem = oldList.get(oldItemPosition);
                TimeLineItem newItem = newList.get(newItemPosition);
                if (oldItem == null || newItem == null) {
                    return false;
                }

                if (oldItem.itemType != newItem.itemType) {
                    return false;
                } else if (oldItem.itemType == 0) {
                    if (!TextUtils.isEmpty(oldItem.title) || !TextUtils.isEmpty(newItem.title)) {
                        if (oldItem.title == null) {
                            return false;
                        }
                        if (newItem.title == null) {
                            return false;
                        }
                        return oldItem.title.equals(newItem.title);
                    }
                    return true;
                } else if (oldItem.itemType == 1) {
                    return oldItem.selected == newItem.selected;
                } else if (oldItem.itemType == 3) {
                    return oldItem.itemAd.adId == newItem.itemAd.adId;
                } else if (oldItem.itemType == 4) {
                    return oldItem.bannerAd.adId == newItem.bannerAd.adId;
                } else if (oldItem.itemType == 5) {
                    return oldItem.tipsInfo == newItem.tipsInfo;
                }
            } else {
                return false;
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition < oldList.size() && newItemPosition < newList.size()) {
                TimeLineItem oldItem = oldList.get(oldItemPosition);
                TimeLineItem newItem = newList.get(newItemPosition);
                if (oldItem == null || newItem == null) {
                    return false;
                }

                if (oldItem.itemType != newItem.itemType) {
                    return false;
                } else if (oldItem.itemType == 0) {
                    return oldItem.groupKey.equals(newItem.groupKey);
                } else if (oldItem.itemType == 1) {
                    return oldItem.imageInfo.getKey().equalsIgnoreCase(newItem.imageInfo.getKey());
                } else if (oldItem.itemType == 3) {
                    return oldItem.itemAd.adId == newItem.itemAd.adId;
                } else if (oldItem.itemType == 4) {
                    return oldItem.bannerAd.adId == newItem.bannerAd.adId;
                } else if (oldItem.itemType == 5) {
                    return oldItem.tipsInfo == newItem.tipsInfo;
                }
            } else {
                return false;
            }
            return false;
        }

        /**
         * Stores references, not copies, so callers pass snapshots such as new ArrayList<>(items)
         * to keep later changes out of the diff.
         */
        public void setLists(List<TimeLineItem> oldList, List<TimeLineItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }
    }
}
