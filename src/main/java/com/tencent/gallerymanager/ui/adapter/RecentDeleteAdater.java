/*
 * Feeds a RecyclerView with recently deleted images, grouped under header rows keyed by the whole
 * days left in an eight-day window after each deletion. Packs passed to the inherited submitData
 * reach onProcessingData. That method either rebuilds a sorted, sectioned list in processCommon or
 * trims a copy of the shown list in processDelete. pushDataToUI then swaps the result into
 * displayList, rebuilds the id map and refreshes the view. The flat image cache, the reusable
 * header items and the selected set persist across runs and are shared by both paths and by the
 * selection methods, which keep per-section and adapter-wide counts in step. Glide preloading is
 * served for image rows only.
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
import com.tencent.gallerymanager.business.imagescanner.LocationCache;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.datareport.stat.DataReporter;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ItemSection;
import com.tencent.gallerymanager.model.RecentDeleteInfo;
import com.tencent.gallerymanager.model.TimelineItem;
import com.tencent.gallerymanager.ui.adapter.data.DataPack;
import com.tencent.gallerymanager.ui.adapter.data.SelectCountHelper;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.listener.ItemClickListener;
import com.tencent.gallerymanager.ui.listener.ItemLongClickListener;
import com.tencent.gallerymanager.ui.viewholder.ItemViewHolder;
import com.tencent.gallerymanager.ui.viewholder.SectionViewHolder;
import com.tencent.gallerymanager.util.DateFormatHelper;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.gallerymanager.util.UIUtil;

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
 * Row type 0 is a section header and type 1 an image; onBindViewHolder also sizes type 4 as a
 * full-width banner, and the section toggle also accepts type 3 rows. The adapter itself acts as
 * Glide's ListPreloader model and size provider.
 */
public class RecentDeleteAdater extends AsyncDataAdapter<TimelineItem>
        implements ListPreloader.PreloadModelProvider<TimelineItem>, ListPreloader.PreloadSizeProvider<TimelineItem> {

    /**
     * When true, ItemViewHolder.bind is asked to show the cloud flag on image rows.
     */
    private boolean showCloudFlag;
    private final Context context;
    private static final String TAG = RecentDeleteAdater.class.getSimpleName();
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private GlideImageLoader<TimelineItem> imageLoader;
    /**
     * Handed to every SectionViewHolder when it is created.
     */
    private boolean needBackup = false;
    /**
     * Only the header at position 0 shows the red dot, and only while this is true.
     */
    private boolean showRedDot = false;
    /**
     * Turning editor mode off through setEditorMode also clears the whole selection.
     */
    private boolean editorMode = false;
    /**
     * Not changed anywhere in this class, so every processCommon run hands the sectioned list to
     * LocationCache.
     */
    private boolean sectionCoordEnabled = true;
    /**
     * Picks the handler in modeHandlers that decides which rows are editable and how many count as
     * unselectable.
     */
    public EditModeType editModeType = EditModeType.NONE;
    /**
     * Image row width; the matching height comes from the album item width in ThumbLayoutConfig.
     */
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Height given to rows of view type 4.
     */
    private int bannerHeight;
    private OffsetConverter sectionGetter;

    /**
     * Image rows only, without headers, kept in sorted order from the last processCommon run;
     * "add" and "refresh_coord_info" start from it and deletions remove from it, so it has to
     * mirror the image rows of displayList.
     */
    private List<TimelineItem> cachedImages;
    /**
     * Header key (days-left string) to header item, so rebuilds reuse the same header objects and
     * a deletion that empties a section can drop its entry.
     */
    private Map<String, TimelineItem> sectionItemMap;
    /**
     * Rows picked by the user; kept across rebuilds so an "init" in editor mode can mark matching
     * new rows as selected again.
     */
    private Set<TimelineItem> selectedItems;
    /**
     * Exactly what the RecyclerView shows, each header followed by its image rows. Only
     * pushDataToUI replaces it, and processDelete works on a copy of it.
     */
    private List<TimelineItem> displayList;
    /**
     * Image id to image row, rebuilt on every push in the same pass that stamps each row's
     * position, which lets getItemPosition answer with a single lookup.
     */
    private Map<String, TimelineItem> itemIdMap;

    /**
     * Thumbnail and banner sizes are read once here and never refreshed, so a later change to the
     * layout config needs a new adapter.
     */
    public RecentDeleteAdater(Context context, GlideImageLoader<TimelineItem> imageLoader, boolean isNeedShowCloudFlag,
            boolean isNeedBackup) {
        this.context = context;
        showCloudFlag = isNeedShowCloudFlag;
        needBackup = isNeedBackup;
        this.imageLoader = imageLoader;
        thumbWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        thumbHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);
        cachedImages = new ArrayList<>();
        sectionItemMap = new HashMap<>();
        displayList = new ArrayList<>();
        itemIdMap = new HashMap<>();
        selectedItems = new HashSet<>();
    }

    /**
     * 设置显示红点
     */
    public void setShowRedDot(boolean showReddot) {
        showRedDot = showReddot;
    }

    /**
     * 设置点击listener
     */
    @Override
    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 长按
     */
    @Override
    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setSectionGetter(OffsetConverter recyclerSectionGetter) {
        sectionGetter = recyclerSectionGetter;
    }

    @Override
    public void submitData(DataPack inputPack) {
        // Only delegates; the real work happens in onProcessingData and the result is shown by
        // onProcessDataFinish.
        super.submitData(inputPack);

    }

    @Override
    synchronized DataPack onProcessingData(DataPack inputPack, ItemListener listener) {

        // Only "delete" goes to processDelete; every other option, including unknown ones, goes to
        // processCommon, which acts on "init", "add" and "refresh_coord_info". Being synchronized,
        // this cannot overlap the synchronized processors on the same adapter.
        String option = inputPack.option;
        LogUtil.log(TAG, "onProcessingData:" + option);
        if ("delete".equals(option)) {
            return processDelete(inputPack);
        } else {
            return processCommon(inputPack, listener);
        }
    }

    @Override
    void onProcessDataFinish(DataPack pack) {
        // A null pack is still passed on, and pushDataToUI then leaves the display as it is.
        if (pack != null) {
            LogUtil.log(TAG, "onProcessDataFinish:" + pack.option);
        } else {
            LogUtil.log(TAG, "onProcessDataFinish");
        }
        this.pushDataToUI(pack);
    }


    /**
     * Builds the whole display list: gathers image rows from the cache and the new source, sorts
     * them, inserts a header before each run of rows with the same days-left value and recounts
     * selection totals. Output goes into outputData; the image rows become the new cache.
     */
    private synchronized DataPack processCommon(DataPack inputPack, ItemListener listener) {
        long startTime = System.currentTimeMillis();
        long beginTime = System.currentTimeMillis();
        String option;
        ArrayList<AbsImageInfo> sourceList;
        // Presized to 500 so typical lists grow without reallocation.
        List<TimelineItem> resultList = new ArrayList<TimelineItem>(500);
        List<TimelineItem> tempImageList = new ArrayList<TimelineItem>(500);

        if (inputPack == null) {
            return null;
        }

        option = inputPack.option;
        sourceList = null;

        // Any other input type leaves sourceList null, so no new rows are built from it.
        if (inputPack.inputData instanceof ArrayList<?>) {
            sourceList = (ArrayList<AbsImageInfo>) inputPack.inputData;
        }

        // Reset because SelectCountHelper.addItem below counts every row again from scratch.
        selectCount.reset();

        // Cached rows are carried over only for "add" with a non-empty cache and source, or
        // "refresh_coord_info" with a non-empty cache; otherwise tempImageList starts empty and
        // the cache is overwritten with whatever is built below.
        if ("init".equals(option) && cachedImages.size() > 0 && sourceList != null && sourceList.size() > 0) {
            cachedImages.clear();
        } else if ("add".equals(option) && cachedImages.size() > 0 && sourceList != null && sourceList.size() > 0) {
            tempImageList.addAll(cachedImages);
        } else if (option.equals("refresh_coord_info") && cachedImages.size() > 0) {
            tempImageList.addAll(cachedImages);
        }

        DateFormatHelper dateUtil = new DateFormatHelper();

        if (option.equals("init") || option.equals("add")) {
            if (sourceList != null && sourceList.size() > 0) {
                TimelineItem commonItem;
                String strHandleDate;
                String strHandleSubDate;
                for (AbsImageInfo imageInfo : sourceList) {
                    LogUtil.logFormat("jdoe", "jdoe:processCommon:%s", imageInfo.path);
                    // Every source element must be a RecentDeleteInfo or this cast throws
                    // ClassCastException.
                    long dateMs = ((RecentDeleteInfo) imageInfo).deleteTime;
                    // Whole days since the epoch as text, e.g. a deleteTime of 172800000 ms gives
                    // "2".
                    strHandleDate = dateMs / 86400000L + "";
                    strHandleSubDate = dateUtil.formatSubDate(context, dateMs);

                    commonItem = new TimelineItem(imageInfo, 1, null);
                    commonItem.dateTime = dateMs; // 不另外处理
                    commonItem.setHandleDate(strHandleDate);
                    commonItem.setHandleSubDate(strHandleSubDate);
                    // init时时重新得到
                    if (option.equals("init") && isEditorMode() && selectedItems != null && selectedItems
                            .size() > 0) {
                        // Reapplies an earlier selection to the freshly built row; this only
                        // happens on "init" while editor mode is on.
                        if (selectedItems.contains(commonItem)) {
                            commonItem.selected = true;
                        }
                    }
                    tempImageList.add(commonItem);
                }
            }
        }


        // Ascending by dateTime, which is the delete time here, so the earliest deletions, with
        // the fewest days left, come first.
        Collections.sort(tempImageList, new TimeLineListItemComparator());

        String prevDate = "";
        String strHeaderDate;
        String strHandleDate;
        String strHandleSubDate;
        int gCount = 0;
        SelectCountHelper selectCountHelper = new SelectCountHelper();
        TimelineItem sectionItem;
        int productSectionCount = 0;
        ItemSection currentSection = null;
        // A new header is emitted whenever a row's days-left key differs from the previous row's
        // key.
        for (int i = 0; i < tempImageList.size(); i++) {
            TimelineItem item = tempImageList.get(i);
            long dateMs = ((RecentDeleteInfo) item.imageInfo).deleteTime;

            // 计算剩余天数
            long quittingTime = dateMs + 691200000L;
            // Expiry is deleteTime plus 691200000 ms, eight days. The remainder is floored to
            // whole days: deleted 3.5 days ago leaves 4.5 days, giving 4. Already expired rows get
            // 1, and a positive remainder under one day gives 0.
            long timeToQuit = quittingTime - System.currentTimeMillis();
            long daysToQuit = 1;
            if (timeToQuit > 0) {
                daysToQuit = timeToQuit / 86400000L;
            }

            // The header is keyed by days left, not by calendar date; the date strings are only
            // stored on a newly made header.
            strHeaderDate = String.valueOf(daysToQuit);
            strHandleDate = dateUtil.formatDate(dateMs);
            strHandleSubDate = dateUtil.formatSubDate(context, dateMs);

            if (!prevDate.equals(strHeaderDate)) {
                // Closes the previous section by copying the running tally into its header, then
                // starts a fresh tally for the next one.
                if (resultList.size() > 0) {
                    ItemSection refer = (resultList.get(resultList.size() - 1)).section;
                    refer.selectCount = new SelectCountHelper(selectCountHelper);
                    selectCountHelper.reset();
                }
                // Progress is reported only at a header boundary, once more than 200 rows have
                // been added since the last report.
                if (gCount > 200) {
                    gCount = 0;
                    if (listener != null) {
                        listener.onProgress(inputPack);
                    }
                }
                // Reusing the stored header keeps its object and fields, such as its selected
                // flag, across rebuilds.
                TimelineItem findItem = findSectionItem(strHeaderDate);
                if (findItem != null) {
                    sectionItem = findItem;
                    // A header's section points at itself, so code that reads item.section works
                    // the same for headers and images.
                    sectionItem.section = sectionItem; // 指向自己
                    resultList.add(sectionItem);
                } else {
                    sectionItem = new TimelineItem(null, 0, strHeaderDate);
                    sectionItem.setHandleDate(strHandleDate);
                    sectionItem.setHandleSubDate(strHandleSubDate);
                    sectionItem.dateTime = dateMs; // 不另外处理
                    sectionItem.section = sectionItem; // 指向自己
                    resultList.add(sectionItem);
                    // Registered so the next rebuild reuses it and removeDeletedItem can drop it
                    // by key.
                    sectionItemMap.put(strHeaderDate, sectionItem);
                }

                productSectionCount++;
                prevDate = strHeaderDate;
                // Every following image row is attached to this header until the key changes
                // again.
                currentSection = resultList.get(resultList.size() - 1);
            }

            // 普通ITEM
            SelectCountHelper.addItem(item, modeHandlers, this.selectCount, selectCountHelper, editModeType);
            // Each image row points at its header, which removeDeletedItem and toggleItemSelected
            // use to adjust that header's counts; the addItem call just before has counted the row
            // into both the adapter-wide and the running per-section tally.
            item.section = currentSection;
            resultList.add(item);
            gCount++;
        }

        // The last section is never closed inside the loop, so its tally is copied here.
        if (resultList.size() > 0) {
            ItemSection refer = (resultList.get(resultList.size() - 1)).section;
            refer.selectCount = new SelectCountHelper(selectCountHelper);
        }

        if (sectionCoordEnabled) {
            LogUtil.log("Coords", "processCommon setSectionCoord");
            LocationCache.getInstance().setSectionCoord((ArrayList<TimelineItem>) resultList);
        }

        String iCuLTime = "I_C_U_L_TIME";
        long lastUploadInfoTime = PrefStore.getInstance().getLong(iCuLTime, 0);
        // Reports the result size and elapsed time at most once every 12 hours; the timestamp is
        // saved first, so a run inside that window reports nothing.
        if ((beginTime - lastUploadInfoTime) >= 12 * 60 * 60 * 1000) {
            PrefStore.getInstance().putLong(iCuLTime, beginTime);
            long time = System.currentTimeMillis() - beginTime;
            DataReporter.report(3, resultList.size(), time);
        }

        // The cache now holds exactly the image rows just sectioned, in sorted order.
        cachedImages.clear();
        cachedImages.addAll(tempImageList);

        inputPack.outputData = resultList;

        LogUtil.log(TAG,
                "processCommon resultList size = " + resultList.size() + ", time = " + (System.currentTimeMillis() - startTime));



        return inputPack;
    }

    /***
     * 处理删除
     */
    private synchronized DataPack processDelete(DataPack inputPack) {
        // Removes rows from a copy of displayList without rebuilding sections; headers left with
        // no rows are dropped by removeDeletedItem. Returns null when the input is unusable, which
        // leaves the display unchanged.
        LogUtil.log(TAG, "processDelete start");
        if (inputPack != null) {
            // Needs list input, a non-empty cache and an option; with an empty cache nothing is
            // removed.
            if (inputPack.inputData instanceof ArrayList<?> && cachedImages.size() > 0 && !TextUtils.isEmpty(inputPack.option)) {
                if (!TextUtils.isEmpty(inputPack.subOption)) {
                    String subOption = inputPack.subOption;


                    long time = System.currentTimeMillis();
                    List<TimelineItem> resultList = new ArrayList<TimelineItem>(0);
                    // "image_info" input holds image infos, which are matched to rows by id.
                    if ("image_info".equals(subOption)) {
                        ArrayList<AbsImageInfo> sourceList = (ArrayList<AbsImageInfo>) inputPack.inputData;
                        ArrayList<AbsImageInfo> delList = new ArrayList<AbsImageInfo>(sourceList);
                        ArrayList<TimelineItem> delItemList = new ArrayList<TimelineItem>();
                        if (delList.size() > 0) {
                            // The copy keeps headers too, so the output still has the full
                            // sectioned layout.
                            resultList.addAll(displayList);
                            for (AbsImageInfo delItem : delList) {
                                for (TimelineItem delListItem : resultList) {
                                    // Headers have no imageInfo and are skipped; ids match
                                    // ignoring case, and a row matched by several inputs is
                                    // collected once per match.
                                    if (delListItem != null && delListItem.imageInfo != null && delListItem.imageInfo.getId()
                                            .equalsIgnoreCase(delItem
                                                    .getId())) {
                                        delItemList.add(delListItem);
                                    }
                                }
                            }

                            // Removal happens after the scan so resultList is not changed while it
                            // is being iterated.
                            for (TimelineItem delItem : delItemList) {
                                resultList.remove(delItem);
                                removeDeletedItem(delItem, resultList);
                            }
                            delList.clear();
                        }

                    } else if ("list_item".equals(subOption)) {
                        // "list_item" input holds the rows themselves, removed by equals from the
                        // copy.
                        ArrayList<TimelineItem> sourceList = (ArrayList<TimelineItem>) inputPack.inputData;
                        ArrayList<TimelineItem> delList = new ArrayList<>(sourceList);
                        if (delList.size() > 0) {
                            resultList.addAll(displayList);
                            for (TimelineItem delItem : delList) {

                                resultList.remove(delItem);
                                removeDeletedItem(delItem, resultList);
                            }
                            delList.clear();
                        }

                    }

                    // An empty input list or an unrecognised subOption leaves resultList empty,
                    // and pushDataToUI then clears the display.
                    inputPack.outputData = resultList;
                    LogUtil.log(TAG, "processDelete finish");

                    LogUtil.logFormat("jdoe", "jdoe:RecentDelete:processDelete:%s", System.currentTimeMillis() - time);
                } else {
                    // A missing subOption gives a null pack, so nothing is pushed.
                    inputPack = null;
                }

            } else {
                inputPack = null;

            }
        }


        return inputPack;
    }

    /**
     * Undoes a removed row's share of the counts and of the shared state: its section tally, the
     * selected set and the cache. Headers are removed only once their section has no rows left.
     */
    private void removeDeletedItem(TimelineItem delItem, List<TimelineItem> resultList) {
        ItemSection section = delItem.section;
        if (section != null) {
            SelectCountHelper.removeItem(delItem, modeHandlers, this.selectCount, section.selectCount);
            // Once a section's total drops below 1 its header is removed from the output and from
            // sectionItemMap, so a later rebuild makes a new one.
            if (section.selectCount.total < 1) {
                if (section instanceof TimelineItem) {
                    if (resultList.contains(section)) {
                        resultList.remove(section);
                    }
                    String sDate = ((TimelineItem) section).sectionDate;
                    if (sectionItemMap.containsKey(sDate)) {
                        sectionItemMap.remove(sDate);
                    }
                }
            }
        }
        if (selectedItems != null && selectedItems.contains(delItem)) {
            selectedItems.remove(delItem);
        }
        // Only image rows are cached, so headers are never looked up here.
        if (delItem.type == 1) {
            if (cachedImages != null && cachedImages.contains(delItem)) {
                cachedImages.remove(delItem);
            }
        }

    }

    @Override
    protected void onProcessUpdate(DataPack tempOutputPack) {
        // Intermediate results reported during processing reach the screen at once, the same way
        // as final ones.
        super.onProcessUpdate(tempOutputPack);
        LogUtil.log(TAG, "onProcessUpdate:");
        this.pushDataToUI(tempOutputPack);
    }


    // UI刷新
    private boolean pushDataToUI(DataPack outputPack) {
        // Returns true when displayList was replaced, including when it was emptied.
        boolean hasChanged = false;

        // Packs without list output, including null packs, leave everything untouched.
        if (outputPack != null && outputPack.outputData instanceof ArrayList<?>) {
            long startTime = System.currentTimeMillis();
            LogUtil.log(TAG, "pushDataToUI start");
            ArrayList<TimelineItem> outputList = (ArrayList<TimelineItem>) (outputPack.outputData);

            if (outputList.size() > 0) {

                if (dataListener != null) {
                    // Listeners hear about the change before displayList is swapped.
                    dataListener.onDataChanging();

                }

                this.displayList.clear();
                this.displayList.addAll(outputList);

                itemIdMap.clear();
                // Positions and the id map are rebuilt in the same pass, so getItemPosition always
                // matches the list now shown.
                for (int index = 0; index < displayList.size(); index++) {
                    TimelineItem item = displayList.get(index);
                    if (item != null) {
                        item.position = index;
                        if (item.type == 1) {
                            itemIdMap.put(item.imageInfo.getId(), item);
                        }
                    }
                }
                hasChanged = true;
                // Preloading is started from the new list before the views are refreshed.
                imageLoader.preloadAdapter(this);
                notifyDataSetChanged();
                notifySelectionChanged();


                LogUtil.log(TAG, "pushDataToUI end 1!!! time = " + (System.currentTimeMillis() - startTime));
            } else if (outputList.size() == 0) {
                // An empty result clears both the display and the id map.
                if (dataListener != null) {
                    dataListener.onDataChanging();
                }
                hasChanged = true;
                this.displayList.clear();
                itemIdMap.clear();
                notifyDataSetChanged();
                notifySelectionChanged();
                LogUtil.log(TAG, "pushDataToUI end 2!!! time = " + (System.currentTimeMillis() - startTime));
            } else {
                LogUtil.log(TAG, "pushDataToUI end 3 time");
                hasChanged = false;

            }

        } else {
            hasChanged = false;

        }
        return hasChanged;
    }

    /**
     * Unselects every row and zeroes every section count and the adapter-wide count. The selection
     * listener is not told; toggleSelectAll and toggleItemSelected do that themselves.
     */
    public void clearSelection() {
        if (displayList != null) {
            for (TimelineItem item : displayList) {
                if (item != null) {
                    item.setSelected(false);
                    if (item.isSection() && item.selectCount != null) {
                        item.selectCount.selected = 0;
                    }
                }
            }
            this.selectCount.selected = 0;
            if (selectedItems != null) {
                selectedItems.clear();
            }
            notifyDataSetChanged();
        }

    }

    public boolean isAllSelected() {
        // Unselectable rows count as selected, e.g. total 10 with 2 unselectable is all selected
        // once 8 are picked.
        return (this.selectCount.selected + this.selectCount.getUnselectableCount(editModeType)) == getSelectableCount();
    }

    /**
     * Clears when everything is already selected; otherwise selects every editable row and fills
     * each header's count.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            clearSelection();
        } else {
            if (displayList != null && displayList.size() > 0) {
                int totalSelect = 0;
                for (int i = 0; i < displayList.size(); i++) {
                    TimelineItem item = displayList.get(i);
                    if (item != null) {
                        // 处理图片的选中
                        if (this.modeHandlers.get(editModeType).isEditable(item, editModeType)) {
                            addSelectedItem(item);
                            item.setSelected(true);
                        }
                        // 处理section的选中
                        if (item.type == 0) {
                            // A header's count becomes everything in its section except
                            // unselectable rows, for example 6 rows with 1 unselectable gives 5.
                            item.selectCount.selected = item.selectCount.total - item.selectCount.getUnselectableCount(editModeType);
                            totalSelect += item.selectCount.selected;
                            item.setSelected(true);
                        }
                    }
                }
                // The adapter-wide count is the sum of the header counts rather than the number of
                // rows marked above.
                this.selectCount.selected = totalSelect;
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    public TimelineItem getItem(int position) {
        TimelineItem info = null;
        if (position >= 0) {
            if (displayList != null && position < displayList.size()) {
                info = displayList.get(position);
            }
        }

        return info;
    }

    /**
     * Returns the live display list itself; changing it changes what the adapter holds.
     */
    public List<TimelineItem> getItems() {
        return displayList;
    }

    /**
     * Image rows whose info is a RecentDeleteInfo, in display order; headers are skipped.
     */
    public ArrayList<RecentDeleteInfo> getDeleteInfoList() {
        ArrayList<RecentDeleteInfo> list = null;
        if (displayList != null) {
            list = new ArrayList<>();
            for (TimelineItem recentDeleteItem : displayList) {
                if (recentDeleteItem.type == 1 && recentDeleteItem.imageInfo instanceof RecentDeleteInfo) {
                    list.add((RecentDeleteInfo) recentDeleteItem.imageInfo);
                }
            }
        }
        return list;
    }

    public boolean isEditorMode() {
        return editorMode;
    }

    public void setEditorMode(boolean isEditorMode) {
        // Leaving editor mode drops the whole selection.
        this.editorMode = isEditorMode;
        if (!this.editorMode) {
            clearSelection();
        }
    }

    public void setEditModeType(EditModeType type) {
        this.editModeType = type;
    }

    /**
     * For a header, every editable row in its section moves to the opposite of the section's
     * all-selected state. For an image, its own flag flips, and the section and adapter counts
     * follow.
     */
    public void toggleItemSelected(int pos) {
        if (displayList != null && displayList.size() > 0) {
            if (pos > -1 && pos < displayList.size()) {
                TimelineItem nowItem = getItem(pos);

                if (nowItem != null) {
                    // 表示nowItem是section，分组操作
                    if (nowItem.type == 0) {
                        // For example, a section with 5 rows and 3 selected is not fully selected,
                        // so nowSelected is true and only the 2 remaining rows change.
                        boolean nowSelected = !nowItem.selectCount.isAllSelected(editModeType);
                        notifyItemChanged(pos); // ui更新界面
                        FeatureUploadManager.upload(80164);
                        // Relies on a section's rows directly following its header; the loop walks
                        // as many rows as the section total.
                        for (int i = 1; i <= displayList.get(pos).selectCount.total; i++) {
                            TimelineItem foundItem = getItem(pos + i);
                            // Within the section only rows of type 1 or 3 are toggled.
                            if (foundItem.type == 1 || foundItem.type == 3) {

                                //可编辑
                                if (this.modeHandlers.get(editModeType).isEditable(foundItem, editModeType)) {
                                    if (nowSelected) {
                                        if (!foundItem.selected) {
                                            foundItem.selected = true;
                                            addSelectedItem(foundItem);
                                            nowItem.selectCount.selected = nowItem.selectCount.selected + 1;
                                            this.selectCount.selected++;
                                        }
                                    } else {
                                        if (foundItem.selected) {
                                            foundItem.selected = false;
                                            removeSelectedItem(foundItem);
                                            nowItem.selectCount.selected = nowItem.selectCount.selected - 1;
                                            this.selectCount.selected--;
                                        }
                                    }

                                    notifyItemChanged(pos + i);
                                }

                            }
                        }
                        notifySelectionChanged();
                    } else {
                        // item
                        boolean nowSelected = !nowItem.selected;
                        // The flag flips even for a row that is not editable; the counts and the
                        // selected set change only for editable ones.
                        nowItem.selected = nowSelected;
                        notifyItemChanged(pos); // ui更新界面
                        FeatureUploadManager.upload(80084);


                        if (this.modeHandlers.get(editModeType).isEditable(nowItem, editModeType)) {
                            ItemSection section = nowItem.section;
                            if (nowSelected) {
                                addSelectedItem(nowItem);
                                section.selectCount.selected = section.selectCount.selected + 1;
                                this.selectCount.selected++;
                                notifySelectionChanged();
                                // section发生变化
                                if (section.selectCount.selected + section.selectCount.getUnselectableCount(editModeType) ==
                                        section.selectCount.total) {
                                    // Picking the last selectable row in a section marks the
                                    // header selected as well.
                                    section.selected = true;
                                    notifyItemChanged(((TimelineItem) section).position);
                                }
                            } else {
                                removeSelectedItem(nowItem);
                                section.selectCount.selected = section.selectCount.selected - 1;
                                this.selectCount.selected--;
                                notifySelectionChanged();
                                // Any deselection clears the header's flag, since the section can
                                // no longer be full.
                                section.selected = false;

                                notifyItemChanged(((TimelineItem) section).position);
                            }

                        }
                    }
                    // Every row, headers included, has a section, so the section is read here
                    // without a null check.
                    LogUtil.log(TAG, "nowItem.mSectionRefer" + nowItem.section.selectCount.total + ":" + nowItem.section.selectCount.selected + ":" + nowItem
                            .section.selectCount.getUnselectableCount(editModeType));
                }
            }
        }
    }

    private void addSelectedItem(TimelineItem item) {
        // The set already ignores duplicates; the contains check only skips the add call.
        if (item != null && !selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    private void notifySelectionChanged() {
        LogUtil.log(TAG, this.selectCount.getUnselectableCount(editModeType) + ";" + this.selectCount.selected + ";" + this.selectCount.total);
        // Listeners get whether everything is selected and how many rows are in the selected set.
        boolean isAll = this.selectCount.isAllSelected(editModeType);
        if (selectListener != null) {
            selectListener.onSelectChanged(isAll, selectedItems.size());
        }
    }

    private void removeSelectedItem(TimelineItem info) {
        if (info != null && selectedItems.contains(info)) {
            selectedItems.remove(info);
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<TimelineItem> getSelectedItems() {
        return selectedItems;
    }


    /**
     * Looks up the row by image id and returns the position stamped in the last push, or -1 for an
     * empty id, an unknown id or a header.
     */
    public int getItemPosition(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (itemIdMap != null) {
                TimelineItem item = itemIdMap.get(id);
                if (item != null) {
                    if (!item.isSection() && item.imageInfo != null && !TextUtils.isEmpty(item.imageInfo.getId())) {
                        LogUtil.log(TAG, item.imageInfo.getId() + ";" + id);
                        return item.position;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View type 0 gets the section layout; every other type, banners included, is inflated
        // with the image row layout.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_section_view,
                    parent, false);
            viewHolder = new SectionViewHolder(v, itemClickListener, null, needBackup);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_item_view, parent,
                    false);
            viewHolder = new ItemViewHolder(v, itemClickListener, itemLongClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Width and height are set for every row before binding: headers span the width, type 4
        // rows span it at banner height, and the rest use thumbnail size.
        if (UIUtil.isValidIndex(position, displayList)) {
            TimelineItem item = displayList.get(position);
            if (item != null) {
                View view = viewHolder.itemView;
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // 0: section，4: 广告条，其余为图片
                if (viewHolder.getItemViewType() == 0 && item.type == 0) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (viewHolder.getItemViewType() == 4) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = bannerHeight;
                } else {
                    params.width = thumbWidth;
                    params.height = thumbHeight;
                }
                view.setLayoutParams(params);
                // Only types 0 and 1 are bound; other types just get their layout parameters.
                if (viewHolder.getItemViewType() == 0) {
                    ((SectionViewHolder) viewHolder).bind(item, editorMode, position == 0 && showRedDot,
                            editModeType, modeHandlers.get(editModeType));
                } else if (viewHolder.getItemViewType() == 1) {
                    ((ItemViewHolder) viewHolder).bind(item, imageLoader, editorMode, showCloudFlag, editModeType,
                            modeHandlers.get(editModeType));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero when there is no display list.
        return (this.displayList != null) ? this.displayList.size() : 0;
    }

    public int getSelectableCount() {
        // Uses the adapter-wide total from the last processCommon run.
        return this.selectCount != null ? this.selectCount.total : 0;
    }

    @Override
    public List<TimelineItem> getPreloadItems(int position) {
        // One preload model per adapter position.
        return Collections.singletonList(this.displayList.get(position));
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(TimelineItem recentDeleteItem) {
        // Headers have no image, so null is returned and Glide skips preloading them.
        return recentDeleteItem != null && recentDeleteItem.type == 1 && recentDeleteItem.imageInfo != null ? imageLoader
                .getRequestBuilder(recentDeleteItem.imageInfo) : null;
    }

    @Override
    public int[] getPreloadSize(TimelineItem recentDeleteItem, int adapterPosition, int perItemPosition) {
        // Same rule as the request builder: a size only for image rows with an image.
        return recentDeleteItem != null && recentDeleteItem.type == 1 && recentDeleteItem.imageInfo != null ?
                imageLoader
                        .getPreloadSize(recentDeleteItem.imageInfo) : null;
    }

    private TimelineItem findSectionItem(String date) {
        // Empty keys are never looked up and always give null.
        if (!TextUtils.isEmpty(date) && sectionItemMap != null && sectionItemMap.containsKey(date)) {
            return sectionItemMap.get(date);
        }
        return null;
    }


    @Override
    public int getItemViewType(int position) {
        // The row's type is its view type; invalid positions and null rows fall back to 0, the
        // header type.
        int type = 0;
        if (UIUtil.isValidIndex(position, displayList)) {
            TimelineItem item = displayList.get(position);
            if (item != null) {
                type = item.type;
            }
        }
        return type;
    }

    /**
     * Orders rows by dateTime, earliest first.
     */
    public static class TimeLineListItemComparator implements Serializable, Comparator<TimelineItem> {

        @Override
        public int compare(TimelineItem lhs, TimelineItem rhs) {
            int result = 1;

            // For example, dateTime values 100 and 200 give -1, so the first row sorts earlier.
            long ret = lhs.dateTime - rhs.dateTime;
            if (ret > 0) {
                result = 1;
            } else if (ret < 0) {
                result = -1;
            } else {
                // Ties fall back to ImageInfoUtils.getTime in reverse, so the later of the two
                // sorts first.
                ret = ImageInfoUtils.getTime(rhs.imageInfo)
                        - ImageInfoUtils.getTime(lhs.imageInfo);
                if (ret > 0) {
                    result = 1;
                } else if (ret < 0) {
                    result = -1;
                } else {
                    result = 0;
                }
            }

            return result;

        }

    }


}
