/*
 * Turns lists of cloud images into a RecyclerView timeline of day headers, image rows, inline ad
 * rows and banner rows, and tracks which rows are selected. Work enters through the base task
 * adapter: runTask hands each ItemTag to processCommon, which merges new items with the cache,
 * sorts them newest first, groups them by calendar day, inserts ads and computes a diff.
 * onTaskProgress and onTaskFinished pass the same tag to pushDataToUI, which swaps displayList,
 * renumbers rows and rebuilds cloudIdMap. The selection methods keep three things in step: each
 * row's selected flag, the per-header checkedState counters with the shared defaults counter, and
 * selectedSet.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TimeLineItem;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.holder.MediaItemHolder;
import com.tencent.gallerymanager.ui.holder.PhotoDateViewHolder;
import com.tencent.gallerymanager.ui.holder.TimelineAdImageHolder;
import com.tencent.gallerymanager.ui.holder.TimelineBannerAdHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.diff.DiffCalculator;
import com.tencent.gallerymanager.util.diff.DiffCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter for Timeline View
 */
@SuppressWarnings("unchecked")
public class CloudTimelineAdapter extends BaseTaskAdapter<TimeLineItem>
        implements
        com.bumptech.glide.ListPreloader.PreloadSizeProvider<TimeLineItem>,
        com.bumptech.glide.ListPreloader.PreloadModelProvider<TimeLineItem> {

    /**
     * Used for the thumbnail and banner sizes in the constructor and for the date labels built in
     * processCommon.
     */
    private final Context context;
    /**
     * showHeader reaches header holders when they are created; topPadding affects only the header
     * bound at position 0; selectMode is passed to every bind; compactMode is forwarded to header
     * and media holders.
     */
    private boolean showHeader = false, topPadding = false, selectMode = false, cacheEnabled = true, compactMode = false;
    /**
     * Keys into styleMap and into the counters' getCountForKey, so it decides which rows selection
     * and counting treat as matching.
     */
    public OptionType viewMode = OptionType.NONE;
    /**
     * Read through getCoordinateList, which turns an empty list into null.
     */
    public List<String> coordinateList;
    /**
     * Guards reads of bannerAds in findBannerAd.
     */
    private final Object lock = new Object();
    private ViewClickCallback clickListener4;
    private ViewLongClickCallback longClickListener4;
    private OffsetConverter fastScroller;
    /**
     * One-element list that getPreloadItems reuses by overwriting its only slot, so each call
     * returns the same list object.
     */
    private List<TimeLineItem> placeholderList = new ArrayList<>(Collections.singletonList(new TimeLineItem((CloudImageItem) null, 1, (String) null)));
    private GlideImageLoader<TimeLineItem> imageLoader;
    private TimelineDiffCallback diffCallback;
    /**
     * Fixed cell size read once in the constructor and applied to every row that is neither a
     * header nor a banner.
     */
    private int thumbWidth, thumbHeight;
    private int bannerHeight;
    /**
     * Inline ads that insertAds places inside groups; they start empty and are read on every
     * processing run.
     */
    private ArrayList<TimeLineItemAd> itemAds;
    private ArrayList<TimeLineBannerAd> bannerAds;
    /**
     * Sorted image rows from the last run, with no headers or ads; "add" and "refresh_coord_info"
     * runs build on top of it.
     */
    private List<TimeLineItem> cachedItems;
    /**
     * Maps a date label to its header row so the same header object is reused across runs; its
     * counters are overwritten on each run.
     */
    private Map<String, TimeLineItem> sectionMap;
    /**
     * Rows now shown; it is replaced only inside pushDataToUI, and every position-based method
     * indexes into it.
     */
    private List<TimeLineItem> displayList;
    /**
     * Maps an image URL to its row; pushDataToUI rebuilds it each time it replaces displayList.
     */
    private Map<String, TimeLineItem> cloudIdMap;

    /**
     * Read only when a media holder is created, so changing it affects holders created afterwards.
     */
    private boolean selectEnabled;

    /**
     * Insertion-ordered, synchronized set of selected rows; getSelectedItems returns them in the
     * order they were selected.
     */
    private Set<TimeLineItem> selectedSet;

    /**
     * Takes the cell and banner sizes once, so later layout changes are not picked up until a new
     * adapter is created.
     */
    public CloudTimelineAdapter(Context context, GlideImageLoader<TimeLineItem> imageLoader, boolean compactMode, boolean showHeader) {
        this.context = context;
        this.showHeader = showHeader;
        this.imageLoader = imageLoader;

        diffCallback = new TimelineDiffCallback();
        thumbWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        thumbHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);

        itemAds = new ArrayList<>();
        bannerAds = new ArrayList<>();
        cachedItems = new ArrayList<>();
        sectionMap = new HashMap<>();
        displayList = new ArrayList<>();
        cloudIdMap = new HashMap<>();
        selectedSet = Collections.synchronizedSet(new LinkedHashSet());
    }

    @Override
    public void setClickListener(ViewClickCallback callback) {
        clickListener4 = callback;
    }

    @Override
    public void setLongClickListener(ViewLongClickCallback callback) {
        longClickListener4 = callback;
    }

    /**
     * Adds nothing and defers entirely to the base queue.
     */
    @Override
    public void enqueue(ItemTag task) {
        super.enqueue(task);
    }

    /**
     * Empties the display list, both maps and the cache without notifying the RecyclerView; the
     * next run then creates fresh header rows instead of reusing them.
     */
    public void clearCache() {
        if (null != displayList) {
            displayList.clear();
        }
        if (null != sectionMap) {
            sectionMap.clear();
        }
        if (null != cloudIdMap) {
            cloudIdMap.clear();
        }
        if (null != cachedItems) {
            cachedItems.clear();
        }
    }

    /**
     * Synchronized like processCommon, so two tasks never build lists at the same time on this
     * adapter.
     */
    @Override
    synchronized ItemTag runTask(ItemTag task, ProgressListener listener) {
        return processCommon(task, listener);
    }

    @Override
    void onTaskFinished(ItemTag task) {
        if (task != null) {
            String message = "onProcessDataFinish:" + task.title;
        }

        // The final result goes through the same path as progress updates; pushDataToUI decides
        // whether a partial snapshot or the full list is shown.
        pushDataToUI(task);
    }

    @Override
    protected void onTaskProgress(ItemTag task) {
        super.onTaskProgress(task);
        // Receives the partial snapshot that processCommon publishes through listener.onProgress
        // after about 50 images.
        pushDataToUI(task);
    }

    /**
     * 清空所有选中的
     */
    public void unselectAll() {
        if (null == displayList) {
            return;
        }
        for (TimeLineItem item : displayList) {
            if (null != item) {
                item.setSelected(false);
                if (item.isHeader()
                        && null != item.checkedState) {
                    item.checkedState.selectedCount = 0;
                }
            }
        }

        defaults.selectedCount = 0;

        if (null != selectedSet) {
            selectedSet.clear();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Null rows and null sets are ignored; duplicates are not added twice.
     */
    private void selectItem(TimeLineItem nowItem) {
        if (null != nowItem
                && null != selectedSet) {
            if (!selectedSet.contains(nowItem)) {
                selectedSet.add(nowItem);
            }
        }
    }

    private void unselectItem(TimeLineItem nowItem) {
        if (null != nowItem
                && null != selectedSet) {
            if (selectedSet.contains(nowItem)) {
                selectedSet.remove(nowItem);
            }
        }
    }

    /**
     * Collects every image row that has a data source in display order, whether or not it is
     * selected; it returns null only when displayList is null.
     */
    public ArrayList<CloudImageItem> getSelectedImages() {
        ArrayList<CloudImageItem> selectedList = null;
        if (null != displayList) {
            selectedList = new ArrayList<>();
            for (TimeLineItem nowItem : displayList) {
                if (null != nowItem
                        && nowItem.itemType == 1
                        && null != nowItem.dataSource) {
                    CloudImageItem nowImageItem = (CloudImageItem) nowItem.dataSource;
                    selectedList.add(nowImageItem);
                }
            }
        }
        return selectedList;
    }

    /**
     * Falls back to 0 when the defaults counter is missing.
     */
    public int getTotalCount() {
        return defaults != null ? defaults.flaggedCount : 0;
    }

    /**
     * Returns null for a negative or out-of-range position instead of throwing.
     */
    public TimeLineItem getItem(int position) {
        TimeLineItem item = null;
        if (position >= 0 && displayList != null && position < displayList.size()) {
            item = displayList.get(position);
        }

        return item;
    }

    /**
     * 通过云端id获取条目位置
     */
    public int findPositionById(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }

        if (cloudIdMap != null) {
            TimeLineItem item = cloudIdMap.get(id);
            if (item != null && !item.isHeader() && item.dataSource != null
                    && !TextUtils.isEmpty(item.dataSource.getUrl())) {
                return item.tipsType;
            }
        }

        return -1;
    }

    /**
     * Returns the live list, so callers see later replacements and must not change it.
     */
    public List<TimeLineItem> getItems() {
        return displayList;
    }

    /**
     * Only image rows are preloaded, and only when CloudImageManager knows the image; a null
     * result makes Glide's ListPreloader skip that row.
     */
    @Override
    public com.bumptech.glide.RequestBuilder getPreloadRequestBuilder(TimeLineItem item) {
        if (item != null && item.itemType == 1 && item.dataSource != null) {
            CloudImageInfo cloudImageInfo = CloudImageManager.getInstance().getCloudImage(item.dataSource.getType());
            if (cloudImageInfo != null) {
                return imageLoader.loadThumbnail(cloudImageInfo);
            }
        }
        return null;
    }

    /**
     * Uses the same lookup as getPreloadRequestBuilder, so the size and the request always
     * describe the same image.
     */
    @Override
    public int[] getPreloadSize(TimeLineItem item, int adapterPosition, int perItemPosition) {
        if (item != null && item.itemType == 1 && item.dataSource != null) {
            CloudImageInfo cloudImageInfo = CloudImageManager.getInstance().getCloudImage(item.dataSource.getType());
            if (cloudImageInfo != null) {
                return imageLoader.getThumbnailSize(cloudImageInfo);
            }
        }
        return null;
    }

    public OffsetConverter getFastScroller() {
        return fastScroller;
    }

    public List<String> getCoordinateList() {
        return CollectionUtils.isCollectionEmpty(coordinateList) ? null : coordinateList;
    }

    /**
     * Walks selectedSet in selection order and casts each row's data source to CloudImageItem;
     * rows with no data source are dropped. It returns null only when the set is null.
     */
    public ArrayList<CloudImageItem> getSelectedItems() {
        ArrayList<CloudImageItem> selectedList = null;
        if (null != selectedSet) {
            selectedList = new ArrayList<>(selectedSet.size());
            for (TimeLineItem nowItem : selectedSet) {
                if (null != nowItem
                        && null != nowItem.dataSource) {
                    CloudImageItem nowImageItem = (CloudImageItem) nowItem.dataSource;
                    selectedList.add(nowImageItem);
                }
            }
        }
        return selectedList;
    }

    /**
     * Rows counted under the current mode's key count as already done. Example: total 10 with 3
     * counted under the key needs selectedCount 7 to return true.
     */
    public boolean isAllSelected() {
        return defaults.selectedCount + defaults.getCountForKey(viewMode) == getTotalCount();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * When not everything is selected, the global count is rebuilt from the headers rather than
     * from the rows. Example: a header with flaggedCount 5 and 1 counted under the key adds 4 to
     * defaults.selectedCount.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            this.unselectAll();
        } else {
            if (null != displayList
                    && displayList.size() > 0) {

                defaults.selectedCount = 0;

                for (int i = 0; i < displayList.size(); i++) {
                    TimeLineItem item = displayList.get(i);

                    if (null != item) {
                        // Only rows matching the mode's style join selectedSet, so
                        // selectedSet.size() can differ from the summed header counts.
                        if (styleMap.get(viewMode).matches(item, viewMode)) {
                            selectItem(item);
                            item.setSelected(true);
                        }

                        if (item.itemType
                                == 0) {
                            item.checkedState.selectedCount = item.checkedState.flaggedCount - item.checkedState.getCountForKey(viewMode);
                            defaults.selectedCount += item.checkedState.selectedCount;
                            item.setSelected(true);
                        }
                    }
                }
            }

            this.notifyDataSetChanged();

        }

        // Called on both branches so listeners see the new state even when unselectAll cleared
        // everything.
        notifySelectionChanged();
    }

    /**
     * Does not refresh the list; the new mode takes effect at the next bind or selection change.
     */
    public void setViewMode(OptionType mode) {
        viewMode = mode;
    }

    /**
     * Leaving selection mode drops every selection; entering it keeps whatever was already
     * selected.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;

        if (!selectMode) {
            this.unselectAll();
        }
    }

    /**
     * Controls only whether processCommon asks CoordinatorManager to assign locations to the built
     * rows.
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    @Override
    public int getItemCount() {
        return displayList != null ? displayList.size() : 0;
    }

    /**
     * The row's own itemType is the view type, and 0 covers out-of-range positions and null rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (GalleryActionUtils.isValidIndex(position, displayList)) {
            TimeLineItem item = displayList.get(position);
            if (item != null) {
                return item.itemType;
            }
        }

        return 0;
    }

    public void setFastScroller(OffsetConverter fastScroller) {
        this.fastScroller = fastScroller;
    }

    public void setCoordinateList(List<String> coordinateList) {
        this.coordinateList = coordinateList;
    }

    /**
     * The single-element list is overwritten on the next call, so a caller has to use it before
     * asking again.
     */
    @Override
    public List<TimeLineItem> getPreloadItems(int position) {
        placeholderList.set(0, displayList.get(position));
        return placeholderList;
    }

    /**
     * A header tap selects or deselects its whole group; any other tap flips one row and updates
     * its header and the global counts.
     */
    public void toggleItemSelection(int position) {
        if (null != displayList
                && displayList.size() > 0
                && position > -1
                && position < displayList.size()) {
            TimeLineItem nowItem = this.getItem(position);
            if (null != nowItem) {
                if (nowItem.itemType
                        == 0) {

                    // When the header's counter is not balanced for the current mode, the tap
                    // selects the group's matching rows; otherwise it deselects them.
                    boolean newSelected = !nowItem.checkedState.isBalancedFor(viewMode);
                    this.notifyItemChanged(position); // Refresh group

                    ReportFacade.addItem(80164);

                    // The header's flaggedCount is the number of rows that follow it in its group.
                    // Example: a header at 10 with flaggedCount 3 visits rows 11, 12 and 13.
                    for (int i = 1; i <= displayList.get(position).checkedState.flaggedCount; i++) {
                        TimeLineItem item = getItem(position + i);
                        if (null == item) continue;

                        // Only images and inline ads can be selected; banners, headers and tips
                        // are skipped.
                        if (!(item.itemType == 1 || item.itemType == 3)) {
                            continue;
                        }

                        if (!styleMap.get(viewMode).matches(item, viewMode)) {
                            continue;
                        }

                        // Each row changes only when its flag differs, so counters never count the
                        // same row twice.
                        if (newSelected) {
                            if (!item.selected) {
                                item.selected = true;
                                selectItem(item);
                                nowItem.checkedState.selectedCount++;
                                defaults.selectedCount++;
                            }
                        } else {
                            if (item.selected) {
                                item.selected = false;
                                unselectItem(item);
                                nowItem.checkedState.selectedCount--;
                                defaults.selectedCount--;
                            }
                        }

                        this.notifyItemChanged(position + i);

                    } // End of inner for

                    this.notifySelectionChanged();

                } else {
                    // The flag flips for any row, but counters and selectedSet change only when
                    // the row matches the mode's style.
                    nowItem.selected = !nowItem.selected;
                    this.notifyItemChanged(position); // Refresh this item

                    ReportFacade.addItem(80084);

                    if (styleMap.get(viewMode).matches(nowItem, viewMode)) {
                        GalleryItem groupItem = nowItem.parent;
                        if (nowItem.selected) {
                            selectItem(nowItem);

                            groupItem.checkedState.selectedCount++;
                            defaults.selectedCount++;
                            notifySelectionChanged();

                            // The group turns selected once selected plus key-counted rows cover
                            // the group. Example: flaggedCount 4 with 1 counted under the key
                            // turns selected when selectedCount reaches 3.
                            if ((groupItem.checkedState.selectedCount + groupItem.checkedState.getCountForKey(viewMode))
                                    == groupItem.checkedState.flaggedCount) {
                                groupItem.selected = true;
                                this.notifyItemChanged(displayList.indexOf(groupItem)); // Refresh parent
                            }
                        } else {
                            unselectItem(nowItem);

                            groupItem.checkedState.selectedCount--;
                            defaults.selectedCount--;
                            notifySelectionChanged();

                            // Removing any one row always clears the group flag, because the group
                            // can no longer be complete.
                            groupItem.selected = false;
                            this.notifyItemChanged(displayList.indexOf(groupItem)); // Refresh parent
                        }
                    }
                }

                String kk = "nowItem.mSectionRefer" + nowItem.parent.checkedState.flaggedCount + ":" + nowItem.parent.checkedState.selectedCount + ":" + nowItem.parent.checkedState.getCountForKey(viewMode);
            }
        }
    }

    /**
     * Has no effect on media holders that already exist.
     */
    public void setSelectEnabled(boolean selectEnabled) {
        this.selectEnabled = selectEnabled;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (GalleryActionUtils.isValidIndex(position, displayList)) {
            final TimeLineItem nowItem = displayList.get(position);
            if (null != nowItem) {
                View itv = holder.itemView;
                ViewGroup.LayoutParams ivl = itv.getLayoutParams();
                // Headers and banners span the full width, and banners also get a fixed height.
                // All other rows use the timeline thumb size, whose height is taken from
                // getAlbumItemWidth().
                if (holder.getItemViewType() == 0
                        && nowItem.itemType == 0) {
                    ivl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (holder.getItemViewType() == 4) {
                    ivl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    ivl.height = bannerHeight;
                } else {
                    ivl.width = thumbWidth;
                    ivl.height = thumbHeight;
                }
                itv.setLayoutParams(ivl);

                // Binding is chosen by the holder's view type, which matches the row's itemType
                // because both come from getItemViewType.
                if (holder.getItemViewType()
                        == 0) {
                    PhotoDateViewHolder v = (PhotoDateViewHolder) holder;
                    // Only the first row gets top padding, and only when topPadding is set.
                    v.bindDate(nowItem, selectMode, position == 0 && topPadding, viewMode, styleMap.get(viewMode), compactMode);
                } else if (holder.getItemViewType()
                        == 1) {
                    MediaItemHolder v = (MediaItemHolder) holder;
                    v.bind(nowItem, imageLoader, selectMode, viewMode, styleMap.get(viewMode));
                } else if (holder.getItemViewType()
                        == 3) {
                    // Each bind of an ad row reports an impression, so an ad that is rebound when
                    // it scrolls back into view is reported again.
                    TimelineAdImageHolder v = (TimelineAdImageHolder) holder;
                    v.bindAd(nowItem.itemAd, imageLoader);
                    if (nowItem.itemAd != null) {
                        ReportFacade.addItem(80229);
                        ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(nowItem.itemAd.adType, nowItem.itemAd.adId, 1));
                    }
                } else if (holder.getItemViewType() == 4) {
                    TimelineBannerAdHolder v = (TimelineBannerAdHolder) holder;
                    v.bindAd(nowItem.bannerAd, imageLoader);
                    if (nowItem.bannerAd != null) {
                        ReportFacade.addItem(80229);
                        ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(nowItem.bannerAd.adType, nowItem.bannerAd.adId, 1));
                    }
                }
            }
        }
    }

    /**
     * Types 0, 3 and 4 get dedicated holders; type 1 and any other type, including tips rows, get
     * a media holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_section_view, parent, false);
            return new PhotoDateViewHolder(v, clickListener4, null, showHeader);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_ad_item_view, parent, false);
            return new TimelineAdImageHolder(v, clickListener4);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_banner_ad_view, parent, false);
            return new TimelineBannerAdHolder(v, clickListener4);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_item_view2, parent, false);
            return new MediaItemHolder(v, selectEnabled, clickListener4, longClickListener4, compactMode);
        }
    }

    /**
     * 对原始云端查询数据进行处理
     */
    private synchronized ItemTag processCommon(ItemTag result, ProgressListener listener) {
        long startTime = System.currentTimeMillis();
        long nowTime = System.currentTimeMillis();
        List<TimeLineItem> resultList = new ArrayList<>(500);
        List<TimeLineItem> sourceList = new ArrayList<>(500);
        GalleryItem lastItem = null;
        boolean updateImagePartial = false;
        String title = null;

        if (null != result) {
            title = result.title;
            ArrayList<CloudImageItem> list;
            if (result.tag instanceof ArrayList) {
                list = (ArrayList<CloudImageItem>) result.tag;
            } else {
                list = null;
            }

            // The global counter is recomputed from scratch on every run.
            defaults.reset();

            // An "init" run never starts from the cache; the cache is cleared early only when the
            // new list has items, and it is replaced at the end anyway.
            if ("init".equals(title) && cachedItems.size() > 0) {
                if (list != null && list.size() > 0) {
                    cachedItems.clear();
                }
            } else if (title.equals("refresh_coord_info") && cachedItems.size() > 0) {
                sourceList.addAll(cachedItems);
                updateImagePartial = true;
            } else if (title.equals("add")
                    && cachedItems.size() > 0) {
                sourceList.addAll(cachedItems);
                updateImagePartial = true;
            }

            String kt = "processCommon  before create list, time = " + (System.currentTimeMillis() - startTime);

            startTime = System.currentTimeMillis();

            String tempDate = null;
            String tempSub = null;
            String tempFootNote = null;

            TimelineDateUtil timelineDateUtil = new TimelineDateUtil();

            // 把缓存的和新请求的放到同一个列表中排序
            if (("init".equals(title) || "add".equals(title))
                    && list != null && list.size() > 0) {
                for (CloudImageItem nowItem : list) {
                    TimeLineItem temp = new TimeLineItem(nowItem, 1, null);

                    if (isSelectMode()
                            && null != selectedSet
                            && selectedSet.size() > 0
                            && title.equals("init")
                            && selectedSet.contains(temp)) {
                        temp.selected = true;
                    }

                    sourceList.add(temp);
                }
            }
            kt = "processCommon  before sort, time = " + (System.currentTimeMillis() - startTime);

            startTime = System.currentTimeMillis();

            // Newest first, which the day grouping below depends on.
            Collections.sort(sourceList, new DateDescComparator());

            kt = "processCommon  end sort, time = " + (System.currentTimeMillis() - startTime);

            startTime = System.currentTimeMillis();

            SelectionCounter tempCounter = new SelectionCounter();

            // Group data
            long maxDay = Long.MAX_VALUE;
            GregorianCalendar calendar = new GregorianCalendar();
            int groupIndex = 0, listIndex = 0;
            boolean forceUpdated = false;
            for (int i = 0; i < sourceList.size(); i++) {
                TimeLineItem nowItem = sourceList.get(i);

                long curDay = ImageInfoUtils.getEntryDate(nowItem.dataSource);
                if (maxDay > curDay) { // New group began
                    calendar.setTimeInMillis(curDay);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    maxDay = calendar.getTimeInMillis();

                    tempDate = timelineDateUtil.formatTimelineLabel(context, curDay);
                    tempSub = timelineDateUtil.formatSlashDate(curDay);
                    tempFootNote = timelineDateUtil.formatWeekLabel(context, curDay);

                    // Process the countes of previous group
                    if (resultList.size() > 0) {
                        resultList.get(resultList.size() - 1)
                                .parent.checkedState.copyFrom(tempCounter);
                        tempCounter.reset();
                    }

                    // A banner whose firstPos matches the group index goes just before that
                    // group's header.
                    TimeLineItem nowAdItem = findBannerAd(groupIndex);
                    if (nowAdItem != null) {
                        resultList.add(nowAdItem);
                    }

                    // Reuse the cached date group or create a new one
                    TimeLineItem cachedItem = findSectionByKey(tempDate);
                    if (cachedItem != null) {
                        // Headers are their own parent, so parent.checkedState works the same for
                        // headers and rows.
                        cachedItem.parent = cachedItem;
                        resultList.add(cachedItem);
                    } else {
                        cachedItem = new TimeLineItem(null, 0, tempDate, 0L);
                        cachedItem.checkedState = new SelectionCounter();
                        cachedItem.setSubtitle(tempSub);
                        cachedItem.setFootnote(tempFootNote);
                        cachedItem.parent = cachedItem;
                        resultList.add(cachedItem); // Add new
                        sectionMap.put(tempDate, cachedItem);
                    }

                    groupIndex++;
                    lastItem = resultList.get(resultList.size() - 1);
                }

                // Adds the row to both the global defaults counter and the current group's
                // counter.
                SelectionCounter.addItemToBothHelpers(nowItem, styleMap, defaults, tempCounter, viewMode);

                // lastItem is the current group's header, because the header is always the last
                // row added when a group opens.
                nowItem.parent = lastItem;
                resultList.add(nowItem);

                listIndex++;

                // Do forcie update when data count is sufficient
                if (!updateImagePartial && !forceUpdated && listIndex > 50) {
                    if (listener != null) {
                        // Push the partial result
                        result.owner = new ArrayList<>(resultList);
                        result.checked = true;
                        listener.onProgress(result);
                        kt = "processCommon onForceUpdate resultList size = " + resultList.size() + ", time = " + (System.currentTimeMillis() - startTime);
                        forceUpdated = true;
                    }
                }
            } // End of data filling

            // Process the last 1 groups
            if (resultList.size() > 0) {
                resultList.get(resultList.size() - 1)
                        .parent.checkedState.copyFrom(tempCounter);
            }

            if (cacheEnabled) {
                CoordinatorManager.getInstance().assignLocations(resultList);
            }

            // Refresh the stored timestamp at most every 12 hours
            long nowCacheTime = nowTime;
            long lastCacheTime = PrefStore.getInstance().getLong("I_C_U_L_TIME", 0L);
            // 12 * 60 * 60 * 1000 is 43,200,000 ms.
            if (nowCacheTime - lastCacheTime >= 12 * 60 * 60 * 1000) {
                PrefStore.getInstance().putLong("I_C_U_L_TIME", nowCacheTime);
                long time = System.currentTimeMillis();
            }

            // Ads go in after every header holds its group's count, because the insert position is
            // capped by that count.
            insertAds(resultList);

            // Save current cloud data to cache
            cachedItems.clear();
            cachedItems.addAll(sourceList);

            result.extra = resultList;

            kt = "processCommon calculateDiff before size = " + resultList.size() + ", time = " + (System.currentTimeMillis() - startTime);
            startTime = System.currentTimeMillis();

            // A diff is computed only when rows are already on screen, a snapshot was pushed, or
            // the run extends the cache, and never for a "sub_refresh" subtitle. The old side is
            // the pushed snapshot when there is one, otherwise a copy of displayList.
            if (forceUpdated || updateImagePartial || !displayList.isEmpty()) {
                if (!result.subtitle.equals("sub_refresh")) {
                    if (result.owner == null) {
                        diffCallback.setLists(new ArrayList<>(displayList), resultList);
                    } else {
                        diffCallback.setLists((List<TimeLineItem>) result.owner, resultList);
                    }

                    result.payload = DiffCalculator.calculateInsertions(diffCallback);
                }
            }

            kt = "processCommon calculateDiff finish size = " + resultList.size() + ", time = " + (System.currentTimeMillis() - startTime);
        }

        return result;
    }

    /**
     * Shows a pending partial snapshot first, and clears checked so it is shown only once; later
     * calls, including the finish call, take the full result.extra list. It returns false when
     * there is nothing to show.
     */
    private boolean pushDataToUI(ItemTag result) {
        if (result == null) return false;

        if (result.owner != null
                && result.checked) {
            SafeRangeListener rangeListener = this.safeRangeListener;
            if (rangeListener != null) {
                rangeListener.onRangeReset();
            }

            displayList.clear();
            displayList.addAll((ArrayList<TimeLineItem>) result.owner);

            cloudIdMap.clear();

            for (int i = 0; i < displayList.size(); i++) {
                TimeLineItem item = displayList.get(i);
                if (null != item) {
                    // tipsType stores each row's position, which findPositionById returns
                    // directly.
                    item.tipsType = i;
                    if (item.itemType == 1) {
                        cloudIdMap.put(item.dataSource.getUrl(), item);
                    }
                }
            }

            // Preloading is started only on the partial snapshot path.
            imageLoader.preloadAdapter(this);
            notifyDataSetChanged();
            notifySelectionChanged();

            result.checked = false;
            return true;
        }

        if (result.extra instanceof ArrayList) {
            long startTime = System.currentTimeMillis();
            ArrayList<TimeLineItem> tmpList = (ArrayList<TimeLineItem>) result.extra;

            if (tmpList.size() > 0) {
                SafeRangeListener rangeListener = this.safeRangeListener;
                if (rangeListener != null) {
                    rangeListener.onRangeReset();
                }

                displayList.clear();
                displayList.addAll(tmpList);

                cloudIdMap.clear();

                for (int i = 0; i < displayList.size(); i++) {
                    TimeLineItem item = displayList.get(i);
                    if (null != item) {
                        item.tipsType = i;
                        if (item.itemType == 1) {
                            cloudIdMap.put(item.dataSource.getUrl(), item);
                        }
                    }
                }

                this.notifyDataSetChanged();
                notifySelectionChanged();

                return true;
            } else if (tmpList.size() == 0) {
                SafeRangeListener rangeListener = this.safeRangeListener;
                if (rangeListener != null) {
                    rangeListener.onRangeReset();
                }

                displayList.clear();
                cloudIdMap.clear();

                this.notifyDataSetChanged();
                notifySelectionChanged();

                String kk = "pushDataToUI end 2!!! time = " + (System.currentTimeMillis() - startTime);

                return true;
            }
        } else {
            this.notifyDataSetChanged();
        }

        return false;
    }

    /**
     * For each inline ad it finds the header whose group index equals firstPos and inserts the ad
     * pos rows after it, or after the group's last row when the group is smaller. Example: a
     * header at 7 with flaggedCount 3: pos 5 gives index 11, pos 1 gives index 9.
     */
    private void insertAds(List<TimeLineItem> resultList) {
        if (itemAds != null && itemAds.size() > 0) {
            for (TimeLineItemAd nowAd : itemAds) {
                if (null != nowAd) {
                    int groupIndex = 0, nowIndex = 0;
                    // nowIndex counts every row, banners included, so the insert index is an
                    // absolute position; each ad restarts the scan and so sees earlier insertions.
                    for (TimeLineItem nowItem : resultList) {
                        if (nowItem.isHeader()) {
                            if (nowAd.firstPos == groupIndex) {
                                int insertIndex;
                                int totalCount = nowItem.checkedState.flaggedCount;
                                if (totalCount < nowAd.pos) {
                                    insertIndex = nowIndex + totalCount + 1; // 在最后面一张后面插入广告
                                } else {
                                    insertIndex = nowIndex + nowAd.pos + 1; // 在int值产生的位置插入广告
                                }

                                TimeLineItem adItem = new TimeLineItem(3, nowAd);
                                adItem.parent = nowItem;
                                resultList.add(insertIndex, adItem);

                                // The ad is counted into both its header and the global counter,
                                // so selection treats it like an image in that group.
                                SelectionCounter.addItemToBothHelpers(adItem, styleMap, defaults, nowItem.checkedState, viewMode);
                                break;
                            }
                            groupIndex++;
                        }
                        nowIndex++;
                    }
                }
            }
        }
    }

    /**
     * Returns null for an empty key or a label that has no header yet.
     */
    private TimeLineItem findSectionByKey(String key) {
        if (!TextUtils.isEmpty(key)
                && sectionMap != null && sectionMap.containsKey(key)) {
            return sectionMap.get(key);
        }

        return null;
    }

    /**
     * 查找是否有banner广告
     */
    private TimeLineItem findBannerAd(int pos) {
        TimeLineItem temp = null;
        synchronized (lock) {
            if (bannerAds != null && bannerAds.size() > 0) {
                for (TimeLineBannerAd nowAd : bannerAds) {
                    if (nowAd != null && nowAd.firstPos == pos) {
                        temp = new TimeLineItem(4, nowAd);
                        break;
                    }
                }
            }
            return temp;
        }
    }

    /**
     * Tells the listener whether the global counter is balanced for the current mode and how many
     * rows are in selectedSet.
     */
    private void notifySelectionChanged() {
        String kk = defaults.getCountForKey(viewMode) + ";" + defaults.selectedCount + ";" + defaults.flaggedCount;
        boolean b = defaults.isBalancedFor(viewMode);
        StateListener listener = this.stateListener;
        if (listener != null) {
            listener.onStateChanged(b, selectedSet.size());
        }
    }

    /**
     * Sorts newest first and returns only the sign, because casting the long difference to int
     * could overflow. Equal dates keep their input order because Collections.sort is stable.
     */
    public static class DateDescComparator implements Comparator<TimeLineItem>, Serializable {
        @Override
        public int compare(TimeLineItem f1, TimeLineItem f2) {
            long compareV = ImageInfoUtils.getEntryDate(f2.dataSource) - ImageInfoUtils.getEntryDate(f1.dataSource);

            if (compareV > 0) {
                return 1;
            } else if (compareV < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Compares an old and a new list of rows for DiffCalculator; rows of different types or
     * out-of-range positions never match.
     */
    private class TimelineDiffCallback extends DiffCallback {

        List<TimeLineItem> oldList;
        List<TimeLineItem> newList;

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition < oldList.size()
                    && newItemPosition < newList.size()) {
                TimeLineItem oldItem = oldList.get(oldItemPosition);
                TimeLineItem newItem = newList.get(newItemPosition);

                if (oldItem != null
                        && null != newItem) {
                    if (oldItem.itemType == newItem.itemType) {
                        // 头部组
                        if (oldItem.itemType == 0) {
                            // Two headers match when their titles are equal or both are empty.
                            if ((!TextUtils.isEmpty(oldItem.title) || !TextUtils.isEmpty(newItem.title))
                                    && (null == oldItem.title || null == newItem.title || !oldItem.title.equals(newItem.title))) {
                                return false;
                            }

                            return true;
                        } else if (oldItem.itemType == 1) {
                            // A selection change makes an image count as a different row, not just
                            // changed content.
                            return oldItem.dataSource.getUrl().equalsIgnoreCase(newItem.dataSource.getUrl())
                                    && oldItem.selected == newItem.selected;
                        } else if (oldItem.itemType == 3) {
                            // Ads match by adId, and tips rows by reference.
                            return oldItem.itemAd.adId == newItem.itemAd.adId;
                        } else if (oldItem.itemType == 4) {
                            return oldItem.bannerAd.adId == newItem.bannerAd.adId;
                        } else if (oldItem.itemType == 5) {
                            return oldItem.tipsInfo == newItem.tipsInfo;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Headers compare by groupKey here instead of title, and images by URL alone.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition < oldList.size()
                    && newItemPosition < newList.size()) {
                TimeLineItem oldItem = oldList.get(oldItemPosition);
                TimeLineItem newItem = newList.get(newItemPosition);

                if (oldItem != null
                        && null != newItem) {
                    if (oldItem.itemType == newItem.itemType) {
                        // 头部组
                        if (oldItem.itemType == 0) {
                            return oldItem.groupKey.equals(newItem.groupKey);
                        } else if (oldItem.itemType == 1) {
                            return oldItem.dataSource.getUrl().equalsIgnoreCase(newItem.dataSource.getUrl());
                        } else if (oldItem.itemType == 3) {
                            return oldItem.itemAd.adId == newItem.itemAd.adId;
                        } else if (oldItem.itemType == 4) {
                            return oldItem.bannerAd.adId == newItem.bannerAd.adId;
                        } else if (oldItem.itemType == 5) {
                            return oldItem.tipsInfo == newItem.tipsInfo;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public int getOldListSize() {
            return newList != null && newList.size() > 0 ? newList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return oldList != null && oldList.size() > 0 ? oldList.size() : 0;
        }

        /**
         * Only references are kept; processCommon passes a copy of displayList so later display
         * changes do not affect the diff.
         */
        public void setLists(List<TimeLineItem> oldData, List<TimeLineItem> newData) {
            oldList = oldData;
            newList = newData;
        }
    }
}
