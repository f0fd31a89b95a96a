/*
 * Shows a cloud recycle bin as a grid grouped into day sections. Each media item is grouped by its
 * deleteTime, under a section header that counts its selected items. Raw image lists arrive as
 * DataPack objects and are routed by processData on their option string to grouping, deletion or
 * section-recount work. Each of these builds an output list, which finishProcessing or
 * processUpdate hands to pushDataToUI. That method copies the list into displayList and rebuilds
 * positions and the id index. Selection methods then change the checked flags, the selectedItems
 * set and both the global and per-section SelectCountHelper counters, which must stay in step.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.imagescanner.ImageMgr;
import com.tencent.gallerymanager.business.imagescanner.LocationCache;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.datareport.stat.DataReporter;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CloudRecycleInfo;
import com.tencent.gallerymanager.model.CloudRecycleItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ItemSection;
import com.tencent.gallerymanager.ui.adapter.data.DataPack;
import com.tencent.gallerymanager.ui.adapter.data.SelectCountHelper;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.grid.GridSizeHelper;
import com.tencent.gallerymanager.ui.listener.ItemClickListener;
import com.tencent.gallerymanager.ui.listener.ItemLongClickListener;
import com.tencent.gallerymanager.ui.viewholder.TimelineItemViewHolder;
import com.tencent.gallerymanager.ui.viewholder.TimelineSectionViewHolder;
import com.tencent.gallerymanager.util.DateFormatHelper;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item type 0 is a section header that is its own section, and type 1 is a media item whose
 * section points at its header. A section's selectCount.totalCount is the number of entries that
 * directly follow it in the list, and several methods walk exactly that many positions past the
 * header.
 */
public class CloudRecycleAdapter extends AsyncDataAdapter<CloudRecycleItem> implements ListPreloader.PreloadModelProvider<CloudRecycleItem>, ListPreloader.PreloadSizeProvider<CloudRecycleItem> {

    private static final String TAG = CloudRecycleAdapter.class.getSimpleName();
    private final Context context;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private GlideImageLoader<CloudRecycleItem> imageLoader;

    private boolean needBackup = false;
    private boolean showCloudFlag;
    private boolean showRedDot = false;
    private boolean editorMode = false;

    /**
     * Media items from the last common run, sorted but without headers. They are the base that
     * "add" and "refresh_coord_info" build on, and only type 1 items are removed from here on
     * delete.
     */
    private List<CloudRecycleItem> cachedItems;
    /**
     * The list the RecyclerView shows, which only pushDataToUI replaces. Positions stored in items
     * index into this list until the next push.
     */
    private List<CloudRecycleItem> displayList;
    /**
     * Selected items. Membership is tested through isSelected, which matches on info equality
     * rather than on object identity.
     */
    private Set<CloudRecycleItem> selectedItems;
    /**
     * Maps info id to media item. It is rebuilt on every push, so findPosition is only as current
     * as the last pushed list.
     */
    private Map<String, CloudRecycleItem> idMap;
    /**
     * Maps a section's day key to its header object. It lives across processing runs, so a day
     * keeps the same header instance, and that header's checked state, between rebuilds.
     */
    private Map<String, CloudRecycleItem> sectionMap;

    private String countryName;
    /**
     * Row height for view type 4, read once from resources.
     */
    private int bannerHeight;
    private int itemWidth;
    private int itemHeight;

    private OffsetConverter sectionGetter;

    private boolean sectionCoordEnabled = true;//是否使用section Coords

    /**
     * Selects which selector in the inherited selectorMap is used. Many methods dereference
     * selectorMap.get(editMode) with no null check, so the map must hold an entry for this value.
     */
    public EditModeType editMode = EditModeType.NONE;

    /**
     * Grid cell size, banner height and the country label are read once here. They stay fixed for
     * the adapter's lifetime, even if the grid helper later changes.
     */
    public CloudRecycleAdapter(Context context, GlideImageLoader<CloudRecycleItem> imageLoader, boolean isNeedShowCloudFlag, boolean isNeedBackup) {
        this.context = context;
        showCloudFlag = isNeedShowCloudFlag;
        needBackup = isNeedBackup;
        this.imageLoader = imageLoader;
        countryName = context.getString(R.string.my_country);
        itemWidth = GridSizeHelper.getInstance(context).getItemWidth();
        itemHeight = GridSizeHelper.getInstance(context).getItemHeight();
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);
        cachedItems = new ArrayList<>();
        sectionMap = new HashMap<>();
        displayList = new ArrayList<>();
        idMap = new HashMap<>();
        selectedItems = new HashSet<>();
    }

    public void setShowRedDot(boolean showReddot) {
        showRedDot = showReddot;
    }

    @Override
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setSectionGetter(OffsetConverter recyclerSectionGetter) {
        this.sectionGetter = recyclerSectionGetter;
    }


    @Override
    public void processPack(DataPack inputPack) {
        super.processPack(inputPack);
    }

    @Override
    synchronized DataPack processData(DataPack inputPack, ItemListener listener) {
        String option = inputPack.option;
        LogUtil.debug(TAG, "onProcessingData:" + option);
        if ("delete".equals(option)) {
            return processDelete(inputPack);
        } else if ("refresh_section_count".equals(option)) {
            return refreshSectionCount(inputPack);
        } else {
            //非删除的其他格式数据
            return processCommon(inputPack, listener);
        }
    }

    @Override
    void finishProcessing(DataPack pack) {
        if (pack != null) {
            LogUtil.debug(TAG, "onProcessDataFinish:" + pack.option);
        } else {
            LogUtil.debug(TAG, "onProcessDataFinish");
        }
        pushDataToUI(pack);
    }

    /**
     * Rebuilds selection counts only for the sections whose days appear in the input infos, and
     * leaves the list order unchanged. The output is a copy of displayList with the same items. A
     * null pack, or input that is not an ArrayList, yields null, so nothing is pushed.
     */
    private synchronized DataPack refreshSectionCount(DataPack inputPack) {
        DataPack result = inputPack;
        if (result != null && result.inputData instanceof ArrayList) {
            ArrayList<AbsImageInfo> sourceList = new ArrayList<>((ArrayList<? extends AbsImageInfo>) result.inputData);
            ArrayList<CloudRecycleItem> resultList = new ArrayList<>();
            resultList.addAll(displayList);
            // Sorting does not affect the result, because the dates are then collected into a set.
            // Two infos on the same day give a single formatDay string, so each matching section
            // is recounted once.
            Collections.sort(sourceList, new ImageMgr.ImageComparator());

            DateFormatHelper dateUtil = new DateFormatHelper();
            HashSet<String> sectionDates = new HashSet<>();
            for (AbsImageInfo info : sourceList) {
                long dateMs = ImageInfoUtils.getDateMs(info);
                String strHandleDate = dateUtil.formatDay(dateMs);
                sectionDates.add(strHandleDate);
            }
            for (String date : sectionDates) {
                //遍历查找section
                int pos = -1;
                // Linear scan for the first item that reports isExpanded() and whose dateText
                // equals the formatted day. If none is found, pos stays -1 and that date is
                // skipped.
                for (int i = 0; i < resultList.size(); i++) {
                    CloudRecycleItem item = CloudRecycleAdapter.this.getItemAt(resultList, i);
                    if (item != null && item.isExpanded()) {
                        LogUtil.debug(TAG, date + ";" + item.dateText+"");
                        if (date.equals(item.dateText)) {
                            pos = i;
                            break;
                        }
                    }
                }
                LogUtil.debug("binarySearch:pos:", pos + "");
                if (pos >= 0) {
                    CloudRecycleItem section = getItemAt(resultList, pos);
                    //先把section的选中数去掉
                    for (EditModeType editType : selectorMap.keySet()) {
                        if (selectCount.countByType.containsKey(editType)) {
                            selectCount.countByType.put(editType, selectCount.getCount(editType) - section.selectCount.getCount(editType));
                        } else {
                            selectCount.countByType.put(editType, 0);
                        }
                    }
                    // Clears only the per-type map. totalCount stays on the old helper, and the
                    // loop below reads it before the helper is replaced.
                    section.selectCount.countByType.clear();

                    //重新统计该section的选中数
                    SelectCountHelper selectCountHelper = new SelectCountHelper();
                    // Walks the totalCount positions right after the header. If totalCount is 4
                    // and pos is 10, positions 11 to 14 are counted into both the fresh section
                    // helper and the global counter.
                    for (int i = 1; i <= section.selectCount.totalCount; i++) {
                        CloudRecycleItem listItem = getItemAt(resultList, pos + i);
                        SelectCountHelper.countItemInto(listItem, selectorMap, selectCount, selectCountHelper, editMode);
                    }
                    section.selectCount = selectCountHelper;

                    LogUtil.debug(TAG, section.selectCount.totalCount + ";" + section.selectCount.selectedCount + ";" + section.selectCount.getCount(editMode));
                }
            }

            result.outputData = resultList;


        } else {
            result = null;
        }
        return result;
    }

    /**
     * Turns CloudRecycleInfo entries into day-grouped rows. Items are sorted by deleteTime, a
     * header is added at each day change, and each section's selection count is recorded as the
     * items pass. Every run resets the global selectCount and rebuilds it from all items. The
     * sorted media items become the new cachedItems, so the next "add" merges onto them.
     * Intermediate results may go to listener.onProgress at section boundaries.
     */
    private synchronized DataPack processCommon(DataPack inputPack, ItemListener listener) {
        DataPack result = inputPack;
        long startTime = System.currentTimeMillis();
        long beginTime = System.currentTimeMillis();
        List<CloudRecycleItem> resultList = new ArrayList<>(500);
        List<CloudRecycleItem> tempImageList = new ArrayList<>(500);

        if (result != null) {
            String option = result.option;
            ArrayList<AbsImageInfo> sourceList = null;
            if (result.inputData instanceof ArrayList) {
                sourceList = (ArrayList<AbsImageInfo>) result.inputData;
            }
            //初始化selectCount
            selectCount.reset();

            // "init" with new data starts from scratch. "add" with new data starts from the cached
            // items plus the new ones. "refresh_coord_info" regroups only the cached items. In any
            // other case tempImageList starts empty, and the cache ends up empty too.
            if ("init".equals(option) && cachedItems.size() > 0 && sourceList != null && sourceList.size() > 0) {
                //初始化数据，需要清空分组列表
                cachedItems.clear();
            } else if ("add".equals(option) && cachedItems.size() > 0 && sourceList != null && sourceList.size() > 0) {
                //追加数据，需要添加分组列表
                tempImageList.addAll(cachedItems);
            } else if (option.equals("refresh_coord_info") && cachedItems.size() > 0) {
                //刷新位置信息
                tempImageList.addAll(cachedItems);
            }

            DateFormatHelper dateUtil = new DateFormatHelper();
            // Only "init" and "add" turn source infos into media items. Every element must be a
            // CloudRecycleInfo, since it is cast without a check.
            if ((option.equals("init") || option.equals("add")) && sourceList != null && sourceList.size() > 0) {
                for (AbsImageInfo imageInfo : sourceList) {
                    long dateMs = ((CloudRecycleInfo) imageInfo).deleteTime;
                    // Day key is deleteTime divided by 86400, the number of seconds in a day. For
                    // example, 172800 gives "2". Note that the header grouping below uses this
                    // quotient plus one.
                    String strHandleDate = dateMs / 86400L + "";
                    String strHandleSubDate = dateUtil.formatDate(context, dateMs);
                    //media
                    CloudRecycleItem commonItem = new CloudRecycleItem(imageInfo, 1, null);
                    commonItem.sortKey = ((CloudRecycleInfo) imageInfo).deleteTime;
                    commonItem.setDayKey(strHandleDate);
                    commonItem.setDateText(strHandleSubDate);
                    if (option.equals("init")) {
                        // On a fresh load in editor mode, new item objects are matched to the old
                        // selection by info equality, so the checks survive a rebuild.
                        if (isEditorMode() && selectedItems != null && selectedItems.size() > 0) {
                            if (isSelected(commonItem)) {
                                commonItem.checked = true;
                            }
                        }
                    }
                    tempImageList.add(commonItem);
                }
            }

            // Ascending deleteTime puts each day's items next to each other, which the single-pass
            // grouping below depends on.
            Collections.sort(tempImageList, new TimeLineListItemComparator());

            String strHeaderDate = "";
            int gCount = 0;
            //当前section选中统计
            ItemSection section = null;
            SelectCountHelper selectCountHelper = new SelectCountHelper();
            for (int i = 0; i < tempImageList.size(); i++) {
                CloudRecycleItem item = tempImageList.get(i);
                long dateMs = ((CloudRecycleInfo) item.info).deleteTime;
                long day;
                // Section key is the day quotient plus one. For example, deleteTime 172800 gives
                // "3". A deleteTime of 0 or less falls back to 1, the same key as any time below
                // 86400.
                if (dateMs > 0) {
                    day = (dateMs / 86400L) + 1;
                } else {
                    day = 1;
                }

                String date = String.valueOf(day);
                // A new day closes the previous section. Its running helper is copied into the
                // header and then reset, so each header holds only its own items' counts.
                if (!strHeaderDate.equals(date)) {
                    //更新上一个section的选中统计
                    if (resultList.size() > 0) {
                        // The last appended row is either an item or a header, and both point at
                        // the current section.
                        section = resultList.get(resultList.size() - 1).section;
                        section.selectCount = new SelectCountHelper(selectCountHelper);
                        selectCountHelper.reset();
                    }

                    // 累计超过 200 项时先推送一次中间结果
                    if (gCount > 200 && listener != null) {
                        inputPack.outputData = new ArrayList<>(resultList);
                        listener.onProgress(inputPack);
                        gCount = 0;
                    }

                    //生成日期分组
                    strHeaderDate = date;
                    // An existing header for this day is reused from sectionMap. Only a new header
                    // gets its sortKey, set from the first item's deleteTime.
                    CloudRecycleItem sectionItem = findSectionItem(strHeaderDate);
                    if (sectionItem != null) {
                        sectionItem.section = sectionItem;
                        resultList.add(sectionItem);
                    } else {
                        sectionItem = new CloudRecycleItem(null, 0, strHeaderDate);
                        sectionItem.sortKey = dateMs;
                        //作为自己的section
                        sectionItem.section = sectionItem;
                        resultList.add(sectionItem);
                        sectionMap.put(strHeaderDate, sectionItem);
                    }
                    section = resultList.get(resultList.size() - 1);
                }

                //统计selectCount
                SelectCountHelper.countItem(item, selectorMap, selectCount, selectCountHelper, editMode);
                //关联section
                item.section = section;
                // Each item follows its header in resultList, which keeps totalCount equal to the
                // number of rows after that header.
                resultList.add(item);

                gCount++;
            }

            //更新最后一个section的选中统计
            if (resultList.size() > 0) {
                // The loop only closes a section when a later day starts, so the last section's
                // counts are stored here.
                section = resultList.get(resultList.size() - 1).section;
                section.selectCount = new SelectCountHelper(selectCountHelper);
            }

            //设置section的位置信息
            if (sectionCoordEnabled) {
                LogUtil.debug("Coords", "processCommon setSectionCoord");
                // The whole grouped list, headers included, is passed on for section coordinates.
                LocationCache.getInstance().setSectionCoord((ArrayList) resultList);
            }

            long lastTime = PrefStore.getInstance().getLong("I_C_U_L_TIME", 0L);
            // The size and timing report is sent at most once per 12 hours (43,200,000 ms),
            // measured against the last send time stored in PrefStore.
            if (beginTime - lastTime >= 1 * 12 * 60 * 60 * 1000) {
                PrefStore.getInstance().putLong("I_C_U_L_TIME", beginTime);
                long time = System.currentTimeMillis() - beginTime;
                DataReporter.report(3, resultList.size(), time);
            }
            // Replaces the cache with the sorted media items only. Headers are kept out, so the
            // next "add" can regroup from scratch.
            cachedItems.clear();
            cachedItems.addAll(tempImageList);
            result.outputData = resultList;
            LogUtil.debug(TAG, "processCommon resultList size = " + resultList.size() + ", time = " + (System.currentTimeMillis() - startTime));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Removes items from a copy of displayList and updates selection counts. A section disappears
     * once its count drops below one. It needs non-empty option and subOption strings and a
     * non-empty cache, or it returns null and nothing is pushed. A subOption other than
     * "image_info" or "list_item" leaves resultList empty, and pushing that clears the display.
     */
    private synchronized DataPack processDelete(DataPack inputPack) {
        DataPack result = inputPack;
        LogUtil.debug(TAG, "processDelete start");
        if (result != null
                && result.inputData instanceof ArrayList
                && cachedItems.size() > 0
                && !TextUtils.isEmpty(result.option)
                && !TextUtils.isEmpty(result.subOption)) {
            String subOption = result.subOption;

            List<CloudRecycleItem> resultList = new ArrayList<>(0);
            //删除图片
            if ("image_info".equals(subOption)) {
                // The infos are matched by id here, because the display holds CloudRecycleItem
                // wrappers, not the infos themselves.
                ArrayList<AbsImageInfo> sourceList = (ArrayList<AbsImageInfo>) result.inputData;
                ArrayList<AbsImageInfo> delList = new ArrayList<>(sourceList);
                ArrayList<CloudRecycleItem> delItemList = new ArrayList<>();
                if (delList.size() > 0) {
                    resultList.addAll(displayList);
                    //查找被删除的item
                    for (AbsImageInfo delItem : delList) {
                        // Nested scan costs deletions times rows. Ids are compared ignoring case,
                        // and items without info, such as headers, are skipped.
                        for (CloudRecycleItem delListItem : resultList) {
                            if (delListItem != null && delListItem.info != null) {
                                if (delListItem.info.getId().equalsIgnoreCase(delItem.getId())) {
                                    delItemList.add(delListItem);
                                }
                            }
                        }
                    }
                    // Matches are collected first and removed afterwards, so resultList is never
                    // changed while the loop above iterates over it.
                    for (CloudRecycleItem delItem : delItemList) {
                        resultList.remove(delItem);
                        removeItem(delItem, resultList);
                    }
                    delList.clear();
                }
                //删除列表项
            } else if ("list_item".equals(subOption)) {
                // This branch gets the displayed items themselves, so they are removed directly
                // without an id lookup.
                ArrayList<CloudRecycleItem> sourceList = (ArrayList<CloudRecycleItem>) result.inputData;
                ArrayList<CloudRecycleItem> delList = new ArrayList<>(sourceList);
                if (delList.size() > 0) {
                    resultList.addAll(displayList);
                    for (CloudRecycleItem delItem : delList) {
                        resultList.remove(delItem);
                        removeItem(delItem, resultList);
                    }
                    delList.clear();
                }
            }
            // The reduced list replaces displayList when it is pushed, and pushDataToUI reassigns
            // the positions.
            result.outputData = resultList;
            LogUtil.debug(TAG, "processDelete finish");
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Takes one removed item's counts off its section and off the global counter. If the section
     * is left with no items, its header is removed from the output list and from sectionMap. The
     * item is also dropped from selectedItems and, for media items, from cachedItems, so a later
     * "add" does not bring it back.
     */
    private void removeItem(CloudRecycleItem delItem, List<CloudRecycleItem> resultList) {
        ItemSection section;
        section = delItem.section;
        if (section != null) {
            //先把item的选中数去掉
            SelectCountHelper.removeItemCount(delItem, selectorMap, selectCount, section.selectCount);

            //检测section的totalCount，如果section已经没有子item则删除section
            if (section.selectCount.totalCount < 1 && section instanceof CloudRecycleItem) {
                // The header may already have been removed, for example when the caller listed it
                // for deletion.
                if (resultList.contains(section)) {
                    resultList.remove(section);
                }
                // The section is removed under its own dayKey.
                if (sectionMap.containsKey(((CloudRecycleItem) section).dayKey)) {
                    sectionMap.remove(((CloudRecycleItem) section).dayKey);
                }
            }
        }

        //检测被删除的item是否存在于selectedItems，如果是则去除其引用
        if (selectedItems != null) {
            if (selectedItems.contains(delItem)) {
                selectedItems.remove(delItem);
            }
        }
        //检测被删除的item是否存在于cachedItems，如果是则去除其引用
        if (delItem.itemType == 1) {
            // Headers are never in cachedItems, so only type 1 items are looked up there.
            if (cachedItems != null) {
                if (cachedItems.contains(delItem)) {
                    cachedItems.remove(delItem);
                }
            }
        }
    }


    @Override
    protected void processUpdate(DataPack tempOutputPack) {
        super.processUpdate(tempOutputPack);
        LogUtil.debug(TAG, "onProcessUpdate:");
        pushDataToUI(tempOutputPack);
    }


    /**
     * Replaces displayList with the output, stamps each item with its index and indexes media
     * items by id. It then asks Glide to preload and notifies both data and selection listeners.
     * It returns true only when a list was pushed. An empty list still clears the screen. A null
     * pack, or output that is not an ArrayList, changes nothing.
     */
    private boolean pushDataToUI(DataPack outputPack) {
        //把处理结果推送到界面，主要包括 notifyDataChanged、notifySelectChanged
        if (outputPack != null && outputPack.outputData instanceof ArrayList) {
            long startTime = System.currentTimeMillis();
            LogUtil.debug(TAG, "pushDataToUI start");
            ArrayList<CloudRecycleItem> outputList = (ArrayList<CloudRecycleItem>) outputPack.outputData;
            CloudRecycleItem item;
            if (outputList.size() > 0) {

                if (dataListener != null) {
                    // The data listener is told before displayList is replaced.
                    dataListener.onDataReset();
                }

                displayList.clear();
                displayList.addAll(outputList);

                idMap.clear();

                // item.position must match the index, because toggleItemSelect refreshes a header
                // by its stored position and findPosition returns that position.
                for (int i = 0; i < displayList.size(); i++) {
                    item = displayList.get(i);
                    if (item != null) {
                        item.position = i;

                        if (item.itemType == 1) {
                            idMap.put(item.info.getId(), item);
                        }
                    }
                }

                // Preloading is started only after displayList holds the new rows, since
                // getPreloadItems reads them by position.
                imageLoader.preloadAdapter(this);

                notifyDataChanged();
                notifySelectChanged();

                LogUtil.debug(TAG, "pushDataToUI end 1!!! time = " + (System.currentTimeMillis() - startTime));
                return true;
            } else if (outputList.size() == 0) {

                // An empty result goes through the same reset and notify steps, so an empty
                // recycle bin clears the grid.
                if (dataListener != null) {
                    dataListener.onDataReset();
                }

                displayList.clear();
                idMap.clear();

                notifyDataChanged();
                notifySelectChanged();
                LogUtil.debug(TAG, "pushDataToUI end 2!!! time = " + (System.currentTimeMillis() - startTime));
                return true;
            } else {
                LogUtil.debug(TAG, "pushDataToUI end 3 time");
            }
        }
        return false;
    }


    /**
     * Sets selectedCount to 0 for every header that reports isExpanded() and clears the expanded
     * flag on all rows. It also zeroes the global selected count and empties selectedItems. It
     * notifies data changes only, and the item checked flags are not touched here.
     */
    public void clearSelection() {
        CloudRecycleItem item;
        if (displayList != null) {
            for (int i = 0; i < displayList.size(); i++) {
                item = displayList.get(i);
                if (item != null) {
                    if (item.isExpanded() && item.selectCount != null) {
                        item.selectCount.selectedCount = 0;
                    }
                    item.setExpanded(false);
                }
            }

            // Per-type counts are kept, so only the selected part of the global counter is reset.
            selectCount.selectedCount = 0;

            if (selectedItems != null) {
                selectedItems.clear();
            }

            notifyDataChanged();
        }
    }


    /**
     * Selected plus the mode's per-type count must equal the total. For example, with a total of
     * 10 and a count of 2, 8 selected counts as all.
     */
    public boolean isAllSelected() {
        return selectCount.selectedCount + selectCount.getCount(editMode) == getSelectableCount();
    }

    /**
     * Selects when not everything is selected, and clears otherwise. Each selectable row is added
     * and expanded. Each header's selectedCount becomes its total minus the mode's count, and the
     * global selectedCount is set to the sum over headers. For example, headers 5-1 and 3-0 give
     * 4+3=7. Listeners hear about the change in both cases.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            clearSelection();
        } else {
            CloudRecycleItem item;
            if (displayList != null && displayList.size() > 0) {
                int totalSelect = 0;
                for (int i = 0; i < displayList.size(); i++) {
                    item = displayList.get(i);
                    if (item != null) {
                        if (selectorMap.get(editMode).isSelectable(item, editMode)) {
                            addSelected(item);
                            item.setExpanded(true);
                        }

                        // Header counts are set directly rather than built up per item, so they
                        // also hold for sections whose items were already selected.
                        if (item.itemType == 0) {
                            item.selectCount.selectedCount = item.selectCount.totalCount - item.selectCount.getCount(editMode);
                            totalSelect += item.selectCount.selectedCount;
                            item.setExpanded(true);
                        }
                    }
                }
                selectCount.selectedCount = totalSelect;
            }
            notifyDataChanged();
        }
        notifySelectChanged();
    }

    /**
     * Bounds-checked lookup into displayList that returns null outside 0..size-1.
     */
    public CloudRecycleItem getItem(int position) {
        if (position >= 0 && displayList != null && position < displayList.size()) {
            return displayList.get(position);
        }
        return null;
    }

    /**
     * Same bounds rule for a working list, so walking past the end of a section gives null instead
     * of throwing.
     */
    private CloudRecycleItem getItemAt(List<CloudRecycleItem> list, int position) {
        if (position >= 0 && list != null && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    public List<CloudRecycleItem> getDisplayList() {
        return displayList;
    }


    /**
     * Builds a new list of the infos behind the displayed media rows. Headers and rows without a
     * CloudRecycleInfo are skipped.
     */
    public ArrayList<CloudRecycleInfo> getCloudRecycleInfos() {
        ArrayList<CloudRecycleInfo> infos = null;
        if (displayList != null) {
            infos = new ArrayList<CloudRecycleInfo>();
            for (CloudRecycleItem CloudRecycleItem : displayList) {
                if (CloudRecycleItem.itemType == 1 && CloudRecycleItem.info instanceof CloudRecycleInfo) {
                    infos.add((CloudRecycleInfo) CloudRecycleItem.info);
                }
            }
        }
        return infos;
    }

    public boolean isEditorMode() {
        return editorMode;
    }

    /**
     * Leaving editor mode also clears the selection. Entering it does not change the selection.
     */
    public void setEditorMode(boolean isEditorMode) {
        editorMode = isEditorMode;
        if (!isEditorMode) {
            clearSelection();
        }
    }

    public void setEditMode(EditModeType type) {
        editMode = type;
    }

    /**
     * Toggles the row at pos. A header flips all selectable items in its section together. A media
     * item flips on its own, updating its section and the global counters, and re-checks whether
     * its section is now complete. An out-of-range pos or a null row does nothing.
     */
    public void toggleItemSelect(int pos) {
        if (displayList != null && displayList.size() > 0 && pos > -1 && pos < displayList.size()) {
            CloudRecycleItem nowItem = getItem(pos);
            if (nowItem != null) {
                if (nowItem.itemType == 0) {
                    //日期组判断当前组item是否已经全部选中, 此时再去改变他们
                    boolean nowSelected = !nowItem.selectCount.isAllSelected(editMode);
                    // The target state is chosen before any change. A section that is not fully
                    // selected becomes fully selected, and a fully selected one becomes empty.
                    refreshItem(pos);
                    FeatureUploadManager.report(80164);

                    CloudRecycleItem item = null;
                    // Walks the totalCount rows after the header. With 5 rows and 3 already
                    // checked, the 2 unchecked ones are checked, and both counters rise by 2.
                    for (int i = 1; i <= displayList.get(pos).selectCount.totalCount; i++) {
                        //选中该日期组内的每一个未选中的照片
                        item = getItem(pos + i);
                        // Type 1 and type 3 rows are touched only if the current mode's selector
                        // allows them, and counters only move when a row's state actually changes.
                        if ((item.itemType == 1 || item.itemType == 3) && selectorMap.get(editMode).isSelectable(item, editMode)) {
                            if (nowSelected) {
                                //如果是未选状态的，改为已选状态
                                if (!item.checked) {
                                    item.checked = true;
                                    addSelected(item);
                                    nowItem.selectCount.selectedCount += 1;
                                    selectCount.selectedCount += 1;
                                }
                            } else {
                                //已经是已选状态，改为未选状态
                                if (item.checked) {
                                    item.checked = false;
                                    removeSelected(item);
                                    nowItem.selectCount.selectedCount -= 1;
                                    selectCount.selectedCount -= 1;
                                }
                            }
                            refreshItem(pos + i);
                        }
                    }
                    notifySelectChanged();
                } else {
                    // The checked flag flips before the selectability test, so a row the mode
                    // cannot select still changes its checked flag but not the counters.
                    boolean nowSelected = !nowItem.checked;
                    nowItem.checked = nowSelected;
                    refreshItem(pos);
                    FeatureUploadManager.report(80084);
                    if (selectorMap.get(editMode).isSelectable(nowItem, editMode)) {
                        //子item
                        ItemSection section = nowItem.section;
                        if (nowSelected) {
                            //改为已选状态
                            addSelected(nowItem);
                            section.selectCount.selectedCount += 1;
                            selectCount.selectedCount += 1;
                            notifySelectChanged();
                            // The header is marked checked once the selected items plus the mode's
                            // count fill the total. For example, 4 selected plus 1 against a total
                            // of 5.
                            if (section.selectCount.selectedCount + section.selectCount.getCount(editMode) == section.selectCount.totalCount) {
                                section.checked = true;
                                refreshItem(((CloudRecycleItem) section).position);
                            }

                        } else {
                            //改为未选状态
                            removeSelected(nowItem);
                            section.selectCount.selectedCount -= 1;
                            selectCount.selectedCount -= 1;
                            notifySelectChanged();
                            // Any deselection makes the section incomplete, so the header is
                            // always unchecked and redrawn.
                            section.checked = false;
                            refreshItem(((CloudRecycleItem) section).position);
                        }
                    }
                }
                LogUtil.debug(TAG, "nowItem.mSectionRefer" + nowItem.section.selectCount.totalCount + ":" + nowItem.section.selectCount.selectedCount + ":" + nowItem.section.selectCount.getCount(editMode));
            }
        }
    }


    /**
     * Uses info equality, so a second object for the same info is not added twice.
     */
    private void addSelected(CloudRecycleItem item) {
        if (item != null && !isSelected(item)) {
            selectedItems.add(item);
        }
    }

    /**
     * Reports whether the global counter is complete, together with the size of selectedItems, to
     * the selection listener.
     */
    private void notifySelectChanged() {
        LogUtil.debug(TAG, selectCount.getCount(editMode) + ";" + selectCount.selectedCount + ";" + selectCount.totalCount);
        boolean isAll = selectCount.isAllSelected(editMode);
        if (selectListener != null) {
            selectListener.onSelectChanged(isAll, selectedItems.size());
        }
    }

    private void removeSelected(CloudRecycleItem info) {
        if (info != null && selectedItems.contains(info)) {
            selectedItems.remove(info);
        }
    }

    public Set<CloudRecycleItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Returns the display position of the media item with this id as of the last push. It returns
     * -1 for an empty id, an unknown id, a row that reports isExpanded(), or a row whose info has
     * no id.
     */
    public int findPosition(String id) {
        int result = -1;
        if (TextUtils.isEmpty(id) || idMap == null)
            return result;
        CloudRecycleItem item = idMap.get(id);
        if (item == null || item.isExpanded())
            return result;
        if (item.info == null || TextUtils.isEmpty(item.info.getId()))
            return result;
        LogUtil.debug(TAG, item.info.getId() + ";" + id);
        result = item.position;
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the section layout. Every other type, including 3 and 4, gets the
        // thumbnail layout and holder.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_section_view, parent, false);
            holder = new TimelineSectionViewHolder(view, itemClickListener, null, needBackup);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_item_view, parent, false);
            holder = new TimelineItemViewHolder(view, itemClickListener, itemLongClickListener);
        }
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Row width and height are set on every bind, because recycled views may come from a row
        // of another type.
        if (UIUtil.isValidIndex(position, displayList)) {
            CloudRecycleItem item = displayList.get(position);
            if (item != null) {
                View itemView = viewHolder.itemView;
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                // Headers span the full width. Type 4 spans the full width at banner height. All
                // other rows use the fixed grid cell size.
                if (viewHolder.getItemViewType() == 0 && item.itemType == 0) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (viewHolder.getItemViewType() == 4) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = bannerHeight;
                } else {
                    lp.width = itemWidth;
                    lp.height = itemHeight;
                }
                itemView.setLayoutParams(lp);

                // Only types 0 and 1 are bound to data. The red dot can appear only on the header
                // at position 0.
                if (viewHolder.getItemViewType() == 0) {
                    ((TimelineSectionViewHolder) viewHolder).bind(item, editorMode, position == 0 && showRedDot, editMode, selectorMap.get(editMode));
                } else if (viewHolder.getItemViewType() == 1) {
                    TimelineItemViewHolder holder = (TimelineItemViewHolder) viewHolder;
                    holder.bind(item, imageLoader, editorMode, showCloudFlag, editMode, selectorMap.get(editMode));
                }
            }
        }
    }

    @Override
    public int getDataCount() {
        return displayList != null ? displayList.size() : 0;
    }

    /**
     * Total selectable count from the global counter, used as the target in isAllSelected.
     */
    public int getSelectableCount() {
        return selectCount != null ? selectCount.totalCount : 0;
    }


    @Override
    public List<CloudRecycleItem> getPreloadItems(int position) {
        // One model per adapter position, with no bounds check, so the position must be valid in
        // displayList.
        return Collections.singletonList(displayList.get(position));
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(CloudRecycleItem CloudRecycleItem) {
        // Only media rows with info get a thumbnail request. Headers and other rows get null.
        RequestBuilder result = null;
        if (CloudRecycleItem != null
                && CloudRecycleItem.itemType == 1
                && CloudRecycleItem.info != null
                ) {
            result = imageLoader.loadThumbnail(CloudRecycleItem.info);
        }
        return result;
    }


    @Override
    public int[] getPreloadSize(CloudRecycleItem CloudRecycleItem, int adapterPosition, int perItemPosition) {
        int[] result = null;
        if (CloudRecycleItem != null
                && CloudRecycleItem.itemType == 1
                && CloudRecycleItem.info != null
                ) {
            result = imageLoader.getThumbnailSize(CloudRecycleItem.info);
        }
        return result;
    }

    /**
     * Returns null for an empty key or a day that has no header yet. processCommon then creates
     * the header.
     */
    private CloudRecycleItem findSectionItem(String sectionDate) {
        if (TextUtils.isEmpty(sectionDate) || sectionMap == null || !sectionMap.containsKey(sectionDate)) {
            return null;
        }

        return sectionMap.get(sectionDate);
    }

    @Override
    public int getDataViewType(int position) {
        // The view type is the row's itemType. Invalid positions and null rows fall back to 0, the
        // header type.
        int result = 0;
        if (UIUtil.isValidIndex(position, displayList)) {
            CloudRecycleItem item = displayList.get(position);
            if (item != null) {
                result = item.itemType;
            }
        }
        return result;
    }

    /**
     * Linear scan over a copy of the selection, comparing info with equals, so rebuilt items for
     * the same info count as selected.
     */
    private boolean isSelected(CloudRecycleItem item) {
        boolean result = false;
        List<CloudRecycleItem> temps = new ArrayList<>(selectedItems);
        for (CloudRecycleItem selectItem : temps) {
            if (selectItem != null && selectItem.info != null && item.info != null && selectItem.info.equals(item.info)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Orders rows by ascending sortKey, so older deletions come first. Equal keys put the larger
     * date from ImageInfoUtils.getDateMs first.
     */
    public static class TimeLineListItemComparator implements Serializable, Comparator<CloudRecycleItem> {

        @Override
        public int compare(CloudRecycleItem lhs, CloudRecycleItem rhs) {
            int ret = 1;
            // A positive difference returns 1 and places lhs after rhs. For example, keys 200 and
            // 100 give 100 first.
            long diff = lhs.sortKey - rhs.sortKey;
            if (diff > 0) {
                return ret;
            } else if (diff < 0) {
                return -ret;
            } else {
                // The operands are reversed here, so the tie-break sorts descending. For example,
                // dates 50 and 80 put 80 first.
                diff = ImageInfoUtils.getDateMs(rhs.info) - ImageInfoUtils.getDateMs(lhs.info);
                return (diff > 0 ? ret : (diff < 0 ? -ret : 0));
            }
        }
    }
}
