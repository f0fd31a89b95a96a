/*
 * Backs a RecyclerView timeline of photos grouped into day sections, with item ads and banner ads
 * mixed into the flat list. Work arrives as ItemTag tasks: runTask picks a builder by tag title,
 * where a full rebuild (processCommon) or a removal (processDelete) leaves a new flat list in
 * tag.extra plus a diff payload, and a section recount (processSectionCount) leaves the indices of
 * changed headers. pushDataToUi then swaps the result into dataList, reindexes pathIndexMap and
 * notifies the view. Selection is kept in three places that must change together: each item's
 * selected flag, the selectedItems set, and the SelectionCounter of the item's header plus the
 * shared defaults counter. The ad lists are guarded by lock, and the three builders are
 * synchronized on the adapter and share one diff callback.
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
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.TimeLineItemAd;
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
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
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
import com.tencent.gallerymanager.util.TimelineDateUtil;
import com.tencent.gallerymanager.util.diff.DiffCalculator;
import com.tencent.gallerymanager.util.diff.DiffCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also serves as Glide's preload model and size provider, so thumbnails for rows about to scroll
 * in can be requested early; only type-1 items with image info yield a request or a size, and
 * other rows return null.
 */
public class LocalTimelineAdapter extends BaseTaskAdapter<TimeLineItem> implements ListPreloader.PreloadModelProvider<TimeLineItem>, ListPreloader.PreloadSizeProvider<TimeLineItem> {
    private final Context context;
    /**
     * Guards timelineBannerAds and timelineItemAds, so that setAds and clearAds cannot swap or
     * empty them while findBannerAd reads them during a rebuild.
     */
    private final Object lock = new Object();
    /**
     * One instance is reused by processDelete and processCommon; both are synchronized on this
     * adapter, so only one old/new pair is set at a time.
     */
    private TimelineDiffCallback diffCallback;
    private int bannerHeight;
    /**
     * Key handed to styleMap and to every SelectionCounter call to decide which items count toward
     * selection; changing it through setSortType does not recount anything by itself.
     */
    public OptionType sortType = OptionType.NONE;
    private boolean hasHeader = false;
    private boolean firstItemHighlight = false;
    private ArrayList<TimeLineItemAd> timelineItemAds;
    private ArrayList<TimeLineBannerAd> timelineBannerAds;
    /**
     * Sorted image items from the last full rebuild, without headers or ads; "add" and
     * "refresh_coord_info" merge new images into a copy of it, and processDelete does nothing
     * while it is empty.
     */
    private List<TimeLineItem> rawItems;
    /**
     * Header items keyed by their formatted day label, so each rebuild reuses the same header
     * object for a day instead of creating a new one; removeItem drops entries by the header's
     * groupKey.
     */
    private Map<String, TimeLineItem> sectionMap;
    /**
     * The flat list the RecyclerView shows: headers (type 0), images (type 1), item ads (type 3)
     * and banner ads (type 4); its contents are only replaced in pushDataToUi.
     */
    private List<TimeLineItem> dataList;
    private boolean selectMode = false;
    private OffsetConverter scroller;
    /**
     * Image key to its item, rebuilt from dataList on every push that replaces the list;
     * getPositionByPath reads positions through it.
     */
    private Map<String, TimeLineItem> pathIndexMap;
    private ViewLongClickCallback itemLongClickListener;
    private boolean cacheEnabled = true;
    /**
     * Insertion-ordered and wrapped by Collections.synchronizedSet, so getSelectedImageInfos
     * returns images in the order they were selected.
     */
    private Set<TimeLineItem> selectedItems;
    private GlideImageLoader<TimeLineItem> imageLoader;
    private boolean multiSelect;
    private ViewClickCallback itemClickListener;
    private boolean gridMode = false;
    private boolean loadFullImage;
    /**
     * A single-element list that getPreloadItems overwrites and returns on each call, so no new
     * list is allocated per preload lookup.
     */
    private List<TimeLineItem> placeholderList = new ArrayList<>(Collections.singletonList(new TimeLineItem((AbsImageInfo) null, 1, (String) null)));

    /**
     * All collections start empty and the banner height is read once from resources; nothing is
     * shown until the first task result is pushed.
     */
    public LocalTimelineAdapter(Context context, GlideImageLoader<TimeLineItem> imageLoader, boolean loadFullImage, boolean hasHeader) {
        super();
        this.context = context;
        this.loadFullImage = loadFullImage;
        this.hasHeader = hasHeader;
        this.imageLoader = imageLoader;
        this.diffCallback = new TimelineDiffCallback();
        this.context.getString(R.string.my_country);
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);
        timelineItemAds = new ArrayList<>();
        timelineBannerAds = new ArrayList<>();
        rawItems = new ArrayList<>();
        sectionMap = new HashMap<>();
        dataList = new ArrayList<>();
        pathIndexMap = new HashMap<>();
        selectedItems = Collections.synchronizedSet(new LinkedHashSet<TimeLineItem>());
    }

    @Override
    public void setClickListener(ViewClickCallback listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setLongClickListener(ViewLongClickCallback listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public void enqueue(ItemTag task) {
        super.enqueue(task);
    }

    /**
     * Empties the ad lists in place under the lock; ad rows already in dataList stay until the
     * next processCommon rebuilds the list without them.
     */
    public void clearAds() {
        synchronized (lock) {
            if (timelineBannerAds != null) {
                timelineBannerAds.clear();
            }
            if (timelineItemAds != null) {
                timelineItemAds.clear();
            }
        }
    }

    /**
     * Clears the selected flag of every item, zeroes each header's selected count and the global
     * one, empties the set, and redraws every row; other per-key counts in the counters are left
     * as they are.
     */
    public void clearSelection() {
        if (dataList == null) {
            return;
        }
        for (TimeLineItem timeLineItem : dataList) {
            if (timeLineItem != null) {
                timeLineItem.setSelected(false);
                if (timeLineItem.isHeader()) {
                    if (timeLineItem.checkedState != null) {
                        timeLineItem.checkedState.selectedCount = 0;
                    }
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
     * Collects the image info of every type-1 item in dataList in list order, whatever its
     * selected flag; returns null only when dataList is null.
     */
    public ArrayList<AbsImageInfo> getSelectedImageInfoList() {
        if (dataList != null) {
            ArrayList<AbsImageInfo> imageInfoList = new ArrayList<>();
            for (TimeLineItem timeLineItem : dataList) {
                if (timeLineItem != null && timeLineItem.itemType == 1 && timeLineItem.imageInfo != null) {
                    imageInfoList.add(timeLineItem.imageInfo);
                }
            }
            return imageInfoList;
        }
        return null;
    }

    /**
     * Returns defaults.flaggedCount, the running total kept by the SelectionCounter helpers as
     * items are added and removed; isAllSelected compares against it.
     */
    public int getSelectedCount() {
        if (defaults != null) {
            return defaults.flaggedCount;
        }
        return 0;
    }

    /**
     * Bounds-checked lookup: negative or past-the-end positions give null instead of throwing.
     */
    public TimeLineItem getItem(int position) {
        if (position >= 0 && dataList != null && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    /**
     * The stored item's tipsType is the list index written by pushDataToUi, so it is returned as
     * the position; an empty path, an unknown key, a header, or an item without an image key gives
     * -1.
     */
    public int getPositionByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        if (pathIndexMap != null) {
            TimeLineItem timeLineItem = pathIndexMap.get(path);
            if (timeLineItem != null && !timeLineItem.isHeader() && timeLineItem.imageInfo != null && !TextUtils.isEmpty(timeLineItem.imageInfo.getKey())) {
                return timeLineItem.tipsType;
            }
            return -1;
        }
        return -1;
    }

    public List<TimeLineItem> getDataList() {
        return dataList;
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(TimeLineItem item) {
        // Only image rows have a thumbnail to preload; headers and ads return null, which Glide
        // treats as nothing to load.
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.loadThumbnail(item.imageInfo);
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(TimeLineItem item, int adapterPosition, int perItemPosition) {
        // Size comes from the same loader that builds the request, so preload and display ask for
        // the same thumbnail dimensions.
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.getThumbnailSize(item.imageInfo);
        }
        return null;
    }

    public OffsetConverter getScroller() {
        return scroller;
    }

    /**
     * Copies the selection into a fresh ordered set first, then collects the non-null image infos
     * from that copy in selection order.
     */
    public List<AbsImageInfo> getSelectedImageInfos() {
        if (selectedItems != null) {
            Set<TimeLineItem> selectedSet = Collections.synchronizedSet(new LinkedHashSet<TimeLineItem>());
            selectedSet.addAll(selectedItems);
            ArrayList<AbsImageInfo> selectedImages = new ArrayList<>(selectedSet.size());
            for (TimeLineItem selectedItem : selectedSet) {
                if (selectedItem != null && selectedItem.imageInfo != null) {
                    selectedImages.add(selectedItem.imageInfo);
                }
            }
            return selectedImages;
        }
        return null;
    }

    public Set<TimeLineItem> getSelectedSet() {
        return selectedItems;
    }

    private void addSelected(TimeLineItem item) {
        // The contains check keeps a repeated call from being mistaken for a new addition, though
        // the set would ignore the duplicate anyway.
        if (item != null && !selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    /**
     * The lists are stored by reference and used only at the next processCommon, through
     * findBannerAd and insertAds.
     */
    public void setAds(ArrayList<TimeLineBannerAd> bannerAdList, ArrayList<TimeLineItemAd> itemAdList) {
        synchronized (lock) {
            timelineBannerAds = bannerAdList;
            timelineItemAds = itemAdList;
        }
    }

    public boolean isAllSelected() {
        // True when selected plus the sortType key count equals the flagged total; for example
        // flagged 10, key count 2 and selected 8 gives true, while selected 7 gives false.
        return defaults.selectedCount + defaults.getCountForKey(sortType) == getSelectedCount();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Finds the first selected item whose image info equals the argument and undoes its selection
     * in the set, the global counter and its header's counter; the loop breaks right after
     * removing, so the set's iterator is not advanced after the change. No row is redrawn here.
     */
    public void deselectImage(AbsImageInfo imageInfo) {
        if (!CollectionUtils.isCollectionEmpty(selectedItems)) {
            for (TimeLineItem aItem : selectedItems) {
                if (aItem.imageInfo == null || !aItem.imageInfo.equals(imageInfo)) {
                    continue;
                }

                // The parent header is read before removal because its counter must be decremented
                // along with the global one.
                GalleryItem parent = aItem.parent;
                selectedItems.remove(aItem);
                defaults.selectedCount--;
                parent.checkedState.selectedCount--;
                notifySelectionChanged();
                aItem.selected = false;
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }

    /**
     * Removes one item's effects from shared state: its counts from defaults and its header, its
     * header when no flagged items remain, its selection, and its entry in rawItems or the ad
     * lists by type.
     */
    private void removeItem(TimeLineItem item, List<TimeLineItem> dataList) {
        GalleryItem g = item.parent;
        if (g != null) {
            // Takes the item out of both the global counter and its header's counter for the
            // current sortType.
            SelectionCounter.removeItemFromBothHelpers(item, styleMap, defaults, g.checkedState, sortType);
            // A header left with no flagged items is dropped from the list being built and from
            // sectionMap, so a later rebuild creates a fresh header for that day.
            if (g.checkedState.flaggedCount < 1 && g instanceof TimeLineItem) {
                if (dataList.contains(g)) {
                    dataList.remove(g);
                }
                if (sectionMap.containsKey(((TimeLineItem) g).groupKey)) {
                    sectionMap.remove(((TimeLineItem) g).groupKey);
                }
            }
        }
        if (selectedItems != null) {
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            }
        }
        // Only images live in rawItems and only ads in the ad lists, so the list to prune is
        // chosen by item type; other types touch none of them.
        switch (item.itemType) {
            case 1:
                if (rawItems != null) {
                    if (rawItems.contains(item)) {
                        rawItems.remove(item);
                    }
                }
                break;
            case 3:
                if (item.itemAd != null) {
                    if (timelineItemAds.contains(item.itemAd)) {
                        timelineItemAds.remove(item.itemAd);
                    }
                }
                break;
            case 4:
                if (item.bannerAd != null) {
                    if (timelineBannerAds.contains(item.bannerAd)) {
                        timelineBannerAds.remove(item.bannerAd);
                    }
                }
                break;
        }
    }

    private void removeSelected(TimeLineItem item) {
        if (item != null && selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null entries report type 0, the header type.
        if (GalleryActionUtils.isValidIndex(position, dataList)) {
            GalleryItem item = dataList.get(position);
            if (item != null) {
                return item.itemType;
            }
        }
        return 0;
    }

    public void toggleSelectAll() {
        // Acts as a toggle: when everything is already selected it clears, otherwise it selects
        // every matching item and recomputes each header's count.
        if (isAllSelected()) {
            clearSelection();
        } else {
            if (dataList != null && dataList.size() > 0) {
                int tmpSelectedCount = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    TimeLineItem timeLineItem = dataList.get(i);
                    if (timeLineItem == null) {
                        continue;
                    } else {
                        // styleMap must hold an entry for sortType, since it is dereferenced here
                        // for every non-null item.
                        if (styleMap.get(sortType).matches(timeLineItem, sortType)) {
                            addSelected(timeLineItem);
                            timeLineItem.setSelected(true);
                        }
                    }
                    // Headers get selected = flagged minus the key count for sortType, and the sum
                    // over headers becomes the global selected count; for example sections with (5
                    // flagged, 1 keyed) and (3, 0) give 4 + 3 = 7.
                    if (timeLineItem.itemType == 0) {
                        SelectionCounter s = timeLineItem.checkedState;
                        s.selectedCount = s.flaggedCount - s.getCountForKey(sortType);

                        tmpSelectedCount += timeLineItem.checkedState.selectedCount;

                        timeLineItem.setSelected(true);
                    }
                }
                defaults.selectedCount = tmpSelectedCount;
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    @Override
    public List<TimeLineItem> getPreloadItems(int i) {
        // Returns the shared placeholder list holding the item at i, so each call replaces the
        // item returned by the previous one; i must be a valid dataList index.
        placeholderList.set(0, dataList.get(i));
        return placeholderList;
    }

    // Selects images from the last seven days; the list is sorted newest first
    public void selectRecentItems() {
        // Relies on the newest-first order: the first image older than seven days ends the scan.
        // createTime is used when positive, otherwise modifyTime; an image created eight days ago
        // makes createTime + 604800000 smaller than now and returns. Each recent image goes
        // through toggleItemSelected.
        if (dataList != null && dataList.size() > 0) {
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < dataList.size(); i++) {
                GalleryItem imageItem = dataList.get(i);
                if (imageItem.itemType == 1) {
                    AbsImageInfo info = imageItem.imageInfo;
                    if (info.createTime > 0) {
                        if (info.createTime + 604800000L < currentTime) {
                            return;
                        } else {
                            toggleItemSelected(i);
                        }
                    } else {
                        if (info.modifyTime + 604800000L < currentTime) {
                            return;
                        } else {
                            toggleItemSelected(i);
                        }
                    }
                }
            }
        }
    }

    public void setSortType(OptionType type) {
        // Only stores the key; counts and views are not refreshed here.
        this.sortType = type;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Leaving select mode discards the whole selection through clearSelection.
        if (!this.selectMode) {
            clearSelection();
        }
    }

    public void setScroller(OffsetConverter scroller) {
        this.scroller = scroller;
    }

    public void setFirstItemHighlight(boolean flag) {
        // Read at bind time: only the header at position 0 gets the highlight flag.
        firstItemHighlight = flag;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (GalleryActionUtils.isValidIndex(position, dataList)) {
            TimeLineItem item = dataList.get(position);
            if (item != null) {
                View v = holder.itemView;
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // Headers span the full width only when holder and item are both type 0; banner
                // ads span the width at the configured banner height; every other row gets the
                // timeline thumbnail width and the album item width as height.
                if (holder.getItemViewType() == 0 && item.itemType == 0) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (holder.getItemViewType() == 4) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = bannerHeight;
                } else {
                    lp.width = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
                    lp.height = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
                }
                v.setLayoutParams(lp);
                // The holder is cast by its view type, which matches onCreateViewHolder's mapping;
                // headers and photos also receive the styleMap entry for sortType.
                if (holder.getItemViewType() == 0) {
                    PhotoDateViewHolder holder1 = (PhotoDateViewHolder) holder;
                    boolean findText = position == 0 && firstItemHighlight;
                    holder1.bindDate(item, selectMode, findText, sortType, styleMap.get(sortType), gridMode);
                } else if (holder.getItemViewType() == 1) {
                    CloudPhotoViewHolder holder1 = (CloudPhotoViewHolder) holder;
                    holder1.bind(item, imageLoader, selectMode, loadFullImage, sortType, styleMap.get(sortType));
                } else if (holder.getItemViewType() == 3) {
                    TimelineAdImageHolder holder1 = (TimelineAdImageHolder) holder;
                    holder1.bindAd(item.itemAd, imageLoader);
                    // The report is added on every bind of a non-null ad, so a row that is rebound
                    // reports again.
                    if (item.itemAd != null) {
                        ReportFacade.addItem(80229);
                        ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(item.itemAd.adType, item.itemAd.adId, 1));
                    }
                } else if (holder.getItemViewType() == 4) {
                    TimelineBannerAdHolder holder1 = (TimelineBannerAdHolder) holder;
                    holder1.bindAd(item.bannerAd, imageLoader);
                    if (item.bannerAd != null) {
                        ReportFacade.addItem(80229);
                        ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(item.bannerAd.adType, item.bannerAd.adId, 1));
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 3 and 4 get their own layouts; any other type, including images (1), falls back
        // to the photo thumbnail holder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_section_view, parent, false);
            return new PhotoDateViewHolder(view, itemClickListener, null, hasHeader);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_ad_item_view, parent, false);
            return new TimelineAdImageHolder(view, itemClickListener);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_banner_ad_view, parent, false);
            return new TimelineBannerAdHolder(view, itemClickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_item_view2, parent, false);
            return new CloudPhotoViewHolder(view, multiSelect, itemClickListener, itemLongClickListener, gridMode);
        }
    }

    public void toggleItemSelected(int pos) {
        // Ignores empty lists and out-of-range positions. A header toggles its whole section; any
        // other row toggles itself and may update its header's flag.
        if (dataList != null && dataList.size() > 0 && pos > -1 && pos < dataList.size()) {
            TimeLineItem nowItem = getItem(pos);
            String str = "[method: setSelectedItem ] pos = [" + pos + "]";
            if (nowItem != null) {
                if (nowItem.itemType == 0) {
                    // If the header's counter is balanced (section fully selected) the new state
                    // is deselect, otherwise select.
                    boolean newSelectState = !nowItem.checkedState.isBalancedFor(sortType);
                    notifyItemChanged(pos);
                    ReportFacade.addItem(80164);
                    // Walks the next flaggedCount rows after the header; a header at 5 with
                    // flaggedCount 3 visits 6, 7 and 8. Only images and item ads are touched, and
                    // only those styleMap matches for sortType.
                    for (int i = 1; i <= dataList.get(pos).checkedState.flaggedCount; i++) {
                        TimeLineItem item = getItem(pos + i);
                        if (item != null && (item.itemType == 1 || item.itemType == 3)) {
                            if (styleMap.get(sortType).matches(item, sortType)) {
                                if (newSelectState) {
                                    // Counters change only when the flag actually flips, so
                                    // repeated toggles cannot push the header or global counts
                                    // past the real number of selected items.
                                    if (!item.selected) {
                                        item.selected = true;
                                        addSelected(item);
                                        nowItem.checkedState.selectedCount++;
                                        defaults.selectedCount++;
                                    }
                                } else {
                                    if (item.selected) {
                                        item.selected = false;
                                        removeSelected(item);
                                        nowItem.checkedState.selectedCount--;
                                        defaults.selectedCount--;
                                    }
                                }
                                notifyItemChanged(pos + i);
                            }
                        }
                    }
                    notifySelectionChanged();
                } else {
                    // Single row: the flag flips and the row redraws before the counters are
                    // checked, so a row styleMap rejects still shows its new flag but changes no
                    // count.
                    boolean newSelectState = !nowItem.selected;
                    nowItem.selected = newSelectState;
                    notifyItemChanged(pos);
                    ReportFacade.addItem(80084);
                    if (styleMap.get(sortType).matches(nowItem, sortType)) {
                        if (newSelectState) {
                            addSelected(nowItem);
                            nowItem.parent.checkedState.selectedCount++;
                            defaults.selectedCount++;
                            notifySelectionChanged();
                            // When the section becomes complete (selected + key count = flagged)
                            // its header is marked selected; for example flagged 4, key count 1
                            // and selected reaching 3.
                            if (nowItem.parent.checkedState.selectedCount + nowItem.parent.checkedState.getCountForKey(sortType) == nowItem.parent.checkedState.flaggedCount) {
                                nowItem.parent.selected = true;
                                notifyItemChanged(dataList.indexOf(nowItem.parent));
                            }
                        } else {
                            removeSelected(nowItem);
                            nowItem.parent.checkedState.selectedCount--;
                            defaults.selectedCount--;
                            notifySelectionChanged();
                            // Any deselection clears the header's flag, since the section can no
                            // longer be complete.
                            nowItem.parent.selected = false;
                            notifyItemChanged(dataList.indexOf(nowItem.parent));
                        }
                    }
                }
                // nowItem.parent is dereferenced for every non-null item here, so each row must
                // have a parent header; processCommon and insertAds set one for images and item
                // ads.
                String str1 = "nowItem.mSectionRefer" + nowItem.parent.checkedState.flaggedCount + ":" + nowItem.parent.checkedState.selectedCount + ":" + nowItem.parent.checkedState.getCountForKey(sortType);
            }
        }
    }

    @Override
    void onTaskFinished(ItemTag tag) {
        if (tag != null) {
            String msg = "onProcessDataFinish:" + tag.title;
        }
        pushDataToUi(tag);
        EventBus.getDefault().post(new ToolResultEvent(10004, Boolean.TRUE));
    }

    @Override
    protected void onTaskProgress(ItemTag tag) {
        super.onTaskProgress(tag);
        pushDataToUi(tag);
        EventBus.getDefault().post(new ToolResultEvent(10004, Boolean.TRUE));
    }

    @Override
    synchronized ItemTag runTask(ItemTag tag, ProgressListener listener) {
        final String title = tag.title;
        String msg = "onProcessingData:" + title;
        if ("delete".equals(title)) {
            return processDelete(tag);
        } else if ("refresh_section_count".equals(title)) {
            return processSectionCount(tag);
        } else {
            return processCommon(tag, listener);
        }
    }

    private void notifySelectionChanged() {
        // The listener gets whether the global counter is balanced for sortType together with the
        // size of selectedItems.
        boolean selectAll = defaults.isBalancedFor(sortType);
        StateListener listener = stateListener;
        String msg = defaults.getCountForKey(sortType) + ";" + defaults.selectedCount + ";" + defaults.flaggedCount;
        if (listener != null) {
            listener.onStateChanged(selectAll, selectedItems.size());
        }
    }

    /**
     * Removes items from a copy of dataList and returns the shorter list in tag.extra with its
     * removal diff in tag.payload. It returns null unless tag.tag is an ArrayList, rawItems is
     * non-empty and title and subtitle are set; a subtitle other than "image_info" or "list_item"
     * leaves the result list empty.
     */
    private synchronized ItemTag processDelete(ItemTag tag) {
        long start = System.currentTimeMillis();
        if (tag == null || !(tag.tag instanceof ArrayList) || rawItems.size() <= 0 || TextUtils.isEmpty(tag.title) || TextUtils.isEmpty(tag.subtitle)) {
            return null;
        }
        final String action = tag.subtitle;
        List<TimeLineItem> resultList = new ArrayList<>(dataList.size());
        final TimelineDateUtil dateUtil = new TimelineDateUtil();
        if ("image_info".equals(action)) {
            ArrayList<AbsImageInfo> deletedImageList;
            // The incoming list is copied so clearing it later does not touch the caller's list.
            deletedImageList = new ArrayList<>((ArrayList<AbsImageInfo>) tag.tag);

            ArrayList<TimeLineItem> deletedItemList = new ArrayList<>();
            if (deletedImageList.size() > 0) {
                resultList.addAll(dataList);
                for (AbsImageInfo imageInfo : deletedImageList) {
                    Iterator<TimeLineItem> itemIterator = resultList.iterator();
                    // For each image, only the first row whose key matches case-insensitively is
                    // taken; null rows and rows without image info, such as headers and ads, are
                    // skipped.
                    while (itemIterator.hasNext()) {
                        TimeLineItem item = itemIterator.next();
                        if (item == null || item.imageInfo == null) {
                        } else if (item.imageInfo.getKey().equalsIgnoreCase(imageInfo.getKey())) {
                            deletedItemList.add(item);
                            break;
                        }
                    }
                }

                // Each removal also runs removeItem, which updates counters, selection, rawItems
                // and the ad lists, and drops a header from resultList once its section is empty.
                for (TimeLineItem deletedItem : deletedItemList) {
                    resultList.remove(deletedItem);
                    removeItem(deletedItem, resultList);
                }
                deletedImageList.clear();
            }
        } else if ("list_item".equals(action)) {
            ArrayList<TimeLineItem> deletedItemList;
            deletedItemList = new ArrayList<>((ArrayList<TimeLineItem>) tag.tag);
            if (deletedItemList.size() > 0) {
                resultList.addAll(dataList);
                for (TimeLineItem deletedItem : deletedItemList) {
                    // Items are removed by identity from the copy, then cleaned out of the
                    // counters and shared lists the same way as above.
                    resultList.remove(deletedItem);
                    removeItem(deletedItem, resultList);
                }
                deletedItemList.clear();
            }
        }
        long firstExe = System.currentTimeMillis();
        String str = "processDelete calculateDiff before size = " + resultList.size() + ", time = " + (firstExe - start);
        // The old side is a copy of dataList taken now, so the diff stays fixed even if the UI
        // list changes before the result is applied.
        diffCallback.setLists(new ArrayList<>(dataList), resultList);
        tag.extra = resultList;
        tag.payload = DiffCalculator.calculateRemovals(diffCallback);
        str = "processDelete calculateDiff finish size = " + resultList.size() + ", time = " + (System.currentTimeMillis() - firstExe);
        return tag;
    }

    /**
     * Recounts only the sections whose day matches an image in tag.tag and returns the indices of
     * those headers in tag.extra; pushDataToUi redraws those rows when the subtitle is
     * "no_refresh". Returns null unless tag.tag is an ArrayList.
     */
    private synchronized ItemTag processSectionCount(ItemTag tag) {
        if (tag == null || !(tag.tag instanceof ArrayList)) {
            return null;
        }

        ArrayList<AbsImageInfo> rawImageInfoList = (ArrayList<AbsImageInfo>) tag.tag;
        // The caller's list is copied before sorting so its order is left as it was.
        rawImageInfoList = new ArrayList<>(rawImageInfoList);

        ArrayList<TimeLineItem> resultItemList = new ArrayList<>();
        resultItemList.addAll(dataList);
        ArrayList<Integer> modifiedHeaderIndexList = new ArrayList<>();
        Collections.sort(rawImageInfoList, new ImageManager.AbsImageInfoDateComparator());
        TimelineDateUtil dateUtil = new TimelineDateUtil();

        HashSet<String> changeHeaders = new HashSet<>();
        for (AbsImageInfo imgInfo : rawImageInfoList) {
            // Each image yields its day as a slash-formatted date, the same format processCommon
            // stores as header subtitles; the set keeps one entry per day.
            changeHeaders.add(dateUtil.formatSlashDate(ImageInfoUtils.getTakenDate(imgInfo)));
        }

        for (String changeHeader : changeHeaders) {
            int changedHeaderIndex = -1;
            // Linear scan for the first header whose subtitle equals the day; a day without a
            // header leaves the index at -1 and is skipped.
            for (int i = 0; i < resultItemList.size(); i++) {
                TimeLineItem header = getItemSafe(resultItemList, i);
                if (header != null && header.isHeader()) {
                    String d = changeHeader + ";" + header.subtitle;
                    if (changeHeader.equals(header.subtitle)) {
                        changedHeaderIndex = i;
                        break;
                    }
                }
            }
            String msg = "" + changedHeaderIndex;
            if (changedHeaderIndex >= 0) {
                TimeLineItem changedHeader = getItemSafe(resultItemList, changedHeaderIndex);
                // Take the section's old per-type counts out of the totals before recounting it
                for (OptionType key : styleMap.keySet()) {
                    // The section's old per-key counts are subtracted from the global totals
                    // before recounting; a key the totals do not yet hold is set to 0.
                    if (defaults.keyCounts.containsKey(key)) {
                        defaults.keyCounts.put(key, defaults.getCountForKey(key) - changedHeader.checkedState.getCountForKey(key));
                    } else {
                        defaults.keyCounts.put(key, 0);
                    }
                }
                changedHeader.checkedState.keyCounts.clear();
                SelectionCounter counter = new SelectionCounter();
                // The loop bound is the old counter's flaggedCount, read before the counter is
                // replaced below; a header at 20 with flaggedCount 4 recounts rows 21 to 24 into a
                // fresh counter and adds them back into defaults.
                for (int i = 1; i <= changedHeader.checkedState.flaggedCount; i++) {
                    SelectionCounter.addItemPreferSecond(getItemSafe(resultItemList, changedHeaderIndex + i), styleMap, defaults, counter, sortType);
                }
                changedHeader.checkedState = counter;
                String x = changedHeader.checkedState.flaggedCount + ";" + changedHeader.checkedState.selectedCount + ";" + changedHeader.checkedState.getCountForKey(sortType);

                modifiedHeaderIndexList.add(changedHeaderIndex);
            }
        }
        for (int i = 0; i < resultItemList.size(); i++) {
            getItemSafe(resultItemList, i);
        }
        // Only header indices are returned; the rows themselves were updated in place.
        tag.extra = modifiedHeaderIndexList;
        return tag;
    }

    /**
     * Rebuilds the whole flat list: merges or replaces image items, sorts them newest first,
     * groups them into day sections with reused or new headers, counts selection, inserts ads, and
     * computes an insertion diff. Returns null for a null tag; tag.title must be non-null.
     */
    private synchronized ItemTag processCommon(ItemTag tag, ProgressListener listener) {
        long x1 = System.currentTimeMillis();
        long x = System.currentTimeMillis();
        List<TimeLineItem> itemList = new ArrayList<>(500);
        List<TimeLineItem> tmpOldItemList = new ArrayList<>(500);
        if (tag != null) {
            String action = tag.title;
            ArrayList<AbsImageInfo> newImageList = null;
            if (tag.tag instanceof ArrayList) {
                newImageList = (ArrayList<AbsImageInfo>) tag.tag;
            }
            // The global counter is cleared because every item is counted into it again below.
            defaults.reset();

            boolean oldItemExist = false;

            // "init" with new images replaces everything, so the previous raw items are discarded;
            // "init" without images ends with an empty list.
            if ("init".equals(action) && rawItems.size() > 0 && newImageList != null && newImageList.size() > 0) {
                rawItems.clear();
            } else {
                // "refresh_coord_info" and "add" start from the existing raw items; oldItemExist
                // then turns off the early partial push below.
                if (action.equals("refresh_coord_info") && rawItems.size() > 0) {
                    oldItemExist = true;
                    tmpOldItemList.addAll(rawItems);
                } else if (action.equals("add") && rawItems.size() > 0) {
                    oldItemExist = true;
                    tmpOldItemList.addAll(rawItems);
                }
            }

            String str = "processCommon  before create list, time = " + (System.currentTimeMillis() - x1);
            x1 = System.currentTimeMillis();

            final TimelineDateUtil dateUtil = new TimelineDateUtil();
            // Only "init" and "add" take new images; each is wrapped as a type-1 item.
            if (action.equals("init") || action.equals("add")) {
                if (newImageList != null && newImageList.size() > 0) {
                    for (AbsImageInfo imageInfo : newImageList) {
                        TimeLineItem item = new TimeLineItem(imageInfo, 1, null);
                        if (isSelectMode()) {
                            if (selectedItems != null && selectedItems.size() > 0) {
                                // On "init" in select mode, a new item that selectedItems already
                                // contains keeps its selected flag.
                                if (action.equals("init") && selectedItems.contains(item)) {
                                    item.selected = true;
                                }
                            }
                        }
                        tmpOldItemList.add(item);
                    }
                }
            }
            String str1 = "processCommon  before sort, time = " + (System.currentTimeMillis() - x1);
            x1 = System.currentTimeMillis();
            try {
                // If the comparator throws, the list is left in whatever order it reached and
                // grouping goes on.
                Collections.sort(tmpOldItemList, new ImageDateComparator());
            } catch (Exception e) {
                // the list stays unsorted
            }
            String str2 = "processCommon  end sort, time = " + (System.currentTimeMillis() - x1);
            x1 = System.currentTimeMillis();
            // Starting at Long.MAX_VALUE makes the first item open a section.
            long lastDate = Long.MAX_VALUE;

            SelectionCounter tmpSectionCounter = new SelectionCounter();
            GregorianCalendar cal = new GregorianCalendar();
            GalleryItem headerItem = null;
            int sectionCount = 0;
            boolean onForceUpdate = false;
            int loopCount = 0;
            for (int i = 0; i < tmpOldItemList.size(); i++) {
                TimeLineItem timeLineItem = tmpOldItemList.get(i);
                long imgTime = ImageInfoUtils.getTakenDate(timeLineItem.imageInfo);

                // A new day starts a new section
                if (lastDate > imgTime) {
                    // lastDate becomes the start of the item's day with hour, minute and second
                    // cleared; later items on that day are not earlier than it, so they stay in
                    // the section. Example: 15:00 on day D sets lastDate to D 00:00, 09:00 on D
                    // stays, and 20:00 on D-1 falls below it and opens a new section.
                    cal.setTimeInMillis(imgTime);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MINUTE, 0);
                    lastDate = cal.getTimeInMillis();
                    String sectionDate = dateUtil.formatTimelineLabel(context, imgTime);
                    String sectionSlashDate = dateUtil.formatSlashDate(imgTime);
                    String dateTailInfo = dateUtil.formatWeekLabel(context, imgTime);
                    // Before opening a section, the previous one is closed: the last row added is
                    // an item whose parent is the previous header, so the running counter is
                    // copied into that header and then reset.
                    if (itemList.size() > 0) {
                        GalleryItem preHeader = itemList.get(itemList.size() - 1).parent;
                        preHeader.checkedState.copyFrom(tmpSectionCounter);
                        tmpSectionCounter.reset();
                    }
                    // A banner ad whose firstPos equals this section's index goes directly before
                    // the section's header.
                    TimeLineItem bannerAd = findBannerAd(sectionCount);
                    if (bannerAd != null) {
                        itemList.add(bannerAd);
                    }

                    // Reusing the header from sectionMap keeps the same object for a day across
                    // rebuilds; its parent is set to itself like a new header's.
                    TimeLineItem exist = findSection(sectionDate);
                    if (exist != null) {
                        exist.parent = exist;
                        itemList.add(exist);
                    } else {
                        // A new header gets its own counter, the slash date as subtitle (matched
                        // by processSectionCount), the week label as footnote, and is registered
                        // in sectionMap under the label.
                        TimeLineItem tmpHeader = new TimeLineItem(null, 0, sectionDate, 0L);
                        tmpHeader.checkedState = new SelectionCounter();
                        tmpHeader.setSubtitle(sectionSlashDate);
                        tmpHeader.setFootnote(dateTailInfo);
                        tmpHeader.parent = tmpHeader;
                        itemList.add(tmpHeader);
                        sectionMap.put(sectionDate, tmpHeader);
                    }
                    sectionCount++;
                    headerItem = itemList.get(itemList.size() - 1);
                }

                // Each image is counted into the global counter and the running section counter,
                // then pointed at the current header.
                SelectionCounter.addItemToBothHelpers(timeLineItem, styleMap, defaults, tmpSectionCounter, sortType);
                timeLineItem.parent = headerItem;
                itemList.add(timeLineItem);
                loopCount++;

                // On a fresh load, hand the first items to the UI before the whole list is built
                if (!oldItemExist && !onForceUpdate && loopCount > 50 && listener != null) {
                    tag.owner = new ArrayList<>(itemList);
                    tag.checked = true;
                    listener.onProgress(tag);
                    String str5 = "processCommon onForceUpdate resultList size = " + itemList.size() + ", time = " + (System.currentTimeMillis() - x1);
                    onForceUpdate = true;
                }
            }
            if (itemList.size() > 0) {
                // The final section is closed here, since no later day change triggers it.
                GalleryItem preHeader = itemList.get(itemList.size() - 1).parent;
                preHeader.checkedState.copyFrom(tmpSectionCounter);
            }

            if (cacheEnabled) {
                // Locations are assigned to the built list only while cacheEnabled is set.
                CoordinatorManager.getInstance().assignLocations(itemList);
            }

            long lastScontTime = PrefStore.getInstance().getLong("I_C_U_L_TIME", 0L);
            // The scan report runs at most once per 43,200,000 ms (twelve hours) since the stored
            // time, which is updated before reporting; the elapsed time is measured from the start
            // of this method.
            if (x - lastScontTime >= 43200000L) {
                // 上报扫描信息
                PrefStore.getInstance().putLong("I_C_U_L_TIME", x);
                long xx = System.currentTimeMillis() - x;
                BeaconReporter.reportScanPhotos(3, itemList.size(), xx);
            }
            // Ads are inserted after every header holds its final counter, because insertAds
            // places by each header's flaggedCount and then adds the ad into it.
            insertAds(itemList);
            // rawItems keeps only the sorted images, so the next "add" or "refresh_coord_info"
            // merges without headers or ads.
            rawItems.clear();
            rawItems.addAll(tmpOldItemList);
            tag.extra = itemList;

            String msg = "processCommon calculateDiff before size = " + itemList.size() + ", time = " + (System.currentTimeMillis() - x1);
            x1 = System.currentTimeMillis();
            // A diff is built only when something was already shown or loaded and the subtitle is
            // not "sub_refresh"; subtitle must be non-null here. If a partial list was pushed,
            // that snapshot is the old side, since it is what the UI now shows.
            if (onForceUpdate || oldItemExist || !dataList.isEmpty()) {
                if (!tag.subtitle.equals("sub_refresh")) {
                    if (tag.owner == null) {
                        diffCallback.setLists(new ArrayList<>(dataList), itemList);
                    } else {
                        diffCallback.setLists((List<TimeLineItem>) tag.owner, itemList);
                    }
                    tag.payload = DiffCalculator.calculateInsertions(diffCallback);
                }
            }
            String fmsg = "processCommon calculateDiff finish size = " + itemList.size() + ", time = " + (System.currentTimeMillis() - x1);
            return tag;
        }
        return null;
    }

    /**
     * Places each item ad inside the section whose header index equals its firstPos, after
     * min(pos, flaggedCount) rows of that section. With a header at 10 and flaggedCount 4, pos 2
     * gives index 13 and pos 6 gives 15, right after the section's last row.
     */
    private void insertAds(List<TimeLineItem> resultList) {
        if (timelineItemAds != null && timelineItemAds.size() > 0) {
            for (TimeLineItemAd timelineAd : timelineItemAds) {
                if (timelineAd != null) {
                    int headerIndex = -1;
                    int secCount = 0;
                    // secCount counts only headers, so banner ads and earlier item ads do not
                    // shift which section an ad targets.
                    for (TimeLineItem headerItem : resultList) {
                        headerIndex++;
                        if (!headerItem.isHeader()) {
                            continue;
                        }
                        if (timelineAd.firstPos == secCount) {
                            int insertIndex = 0;
                            if (headerItem.checkedState.flaggedCount < timelineAd.pos) {
                                insertIndex = headerIndex + headerItem.checkedState.flaggedCount + 1;
                            } else {
                                insertIndex = headerIndex + timelineAd.pos + 1;
                            }
                            TimeLineItem adItem = new TimeLineItem(3, timelineAd);
                            adItem.parent = headerItem;
                            ((List<TimeLineItem>) resultList).add(insertIndex, adItem);
                            // The ad counts toward its section like an image, so later ads
                            // targeting the same section see the larger flaggedCount.
                            SelectionCounter.addItemToBothHelpers(adItem, styleMap, defaults, headerItem.checkedState, sortType);
                            break;
                        }
                        secCount++;
                    }
                }
            }
        }
    }

    private TimeLineItem findSection(String sectionDate) {
        // Returns the existing header for a label, or null for an empty label or an unknown one.
        if (!TextUtils.isEmpty(sectionDate) && sectionMap != null && sectionMap.containsKey(sectionDate)) {
            return sectionMap.get(sectionDate);
        }
        return null;
    }

    private TimeLineItem findBannerAd(int secCount) {
        // Returns a new row wrapping the first banner ad whose firstPos equals the section index,
        // so each rebuild makes new ad rows; the diff callback compares them by adId.
        synchronized (lock) {
            if (timelineBannerAds != null && timelineBannerAds.size() > 0) {
                for (TimeLineBannerAd timelineAd : timelineBannerAds) {
                    if (timelineAd == null) {
                        continue;
                    }
                    if (timelineAd.firstPos == secCount) {
                        return new TimeLineItem(4, timelineAd);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Applies a task result on the UI side and returns true when dataList was replaced, or when
     * data is null.
     */
    private boolean pushDataToUi(ItemTag data) {
        if (data == null) {
            return true;
        }
        // A "no_refresh" section recount only redraws the changed headers; subtitle must be
        // non-null for this title.
        if ("refresh_section_count".equals(data.title) && data.subtitle.equals("no_refresh")) {
            if (data.extra != null && data.extra instanceof ArrayList) {
                ArrayList<Integer> changedHeaderIndexList = (ArrayList<Integer>) data.extra;
                for (int index : changedHeaderIndexList) {
                    notifyItemChanged(index);
                }
            }
            return false;
        }
        // A partial list from processCommon: it replaces dataList, item positions are reindexed,
        // and Glide preloading is attached to this adapter.
        if (data != null && data.owner != null && data.checked) {
            if (safeRangeListener != null) {
                safeRangeListener.onRangeReset();
            }
            dataList.clear();
            dataList.addAll((ArrayList<? extends TimeLineItem>) data.owner);
            pathIndexMap.clear();
            for (int i = 0; i < dataList.size(); i++) {
                TimeLineItem timeLineItem = dataList.get(i);
                if (timeLineItem == null) {
                    continue;
                }
                // tipsType is reused to hold the item's list position, which getPositionByPath
                // returns.
                timeLineItem.tipsType = i;
                if (timeLineItem.itemType == 1) {
                    pathIndexMap.put(timeLineItem.imageInfo.getKey(), timeLineItem);
                }
            }
            imageLoader.preloadAdapter(this);
            notifyDataSetChanged();
            notifySelectionChanged();

            // Clearing checked makes a later push of the same tag skip this branch and apply the
            // complete list from tag.extra.
            data.checked = false;
            return true;
        }
        // A complete list in tag.extra replaces dataList; with or without a diff payload the rows
        // are reindexed and the whole view is refreshed.
        if (data != null && data.extra instanceof ArrayList) {
            long x = System.currentTimeMillis();
            ArrayList<TimeLineItem> items = (ArrayList<TimeLineItem>) data.extra;

            if (data.payload != null && items.size() > 0) {
                if (safeRangeListener != null) {
                    safeRangeListener.onRangeReset();
                }
                dataList.clear();
                dataList.addAll(items);
                pathIndexMap.clear();
                for (int i = 0; i < dataList.size(); i++) {
                    TimeLineItem timeLineItem = dataList.get(i);
                    if (timeLineItem == null) {
                        continue;
                    }
                    // Positions and the key map are rebuilt from scratch, since any earlier index
                    // may have shifted.
                    timeLineItem.tipsType = i;
                    if (timeLineItem.itemType == 1) {
                        pathIndexMap.put(timeLineItem.imageInfo.getKey(), timeLineItem);
                    }
                }
                notifyDataSetChanged();
                notifySelectionChanged();
                return true;
            } else if (items.size() > 0) {
                if (safeRangeListener != null) {
                    safeRangeListener.onRangeReset();
                }
                dataList.clear();
                dataList.addAll(items);
                pathIndexMap.clear();
                for (int i = 0; i < dataList.size(); i++) {
                    TimeLineItem timeLineItem = dataList.get(i);
                    if (timeLineItem == null) {
                        continue;
                    }
                    timeLineItem.tipsType = i;
                    if (timeLineItem.itemType == 1) {
                        pathIndexMap.put(timeLineItem.imageInfo.getKey(), timeLineItem);
                    }
                }
                notifyDataSetChanged();
                notifySelectionChanged();
                return true;
            } else if (items.size() == 0) {
                if (safeRangeListener != null) {
                    safeRangeListener.onRangeReset();
                }
                dataList.clear();
                pathIndexMap.clear();
                notifyDataSetChanged();
                notifySelectionChanged();
                String msg = "pushDataToUI end 2!!! time = " + (System.currentTimeMillis() - x);
                return true;
            }
        } else {
            // A result without a list, including a null extra, just redraws what is already shown.
            notifyDataSetChanged();
        }
        return false;
    }

    /**
     * Returns null for a null list, an out-of-range index, or an entry that is not a TimeLineItem.
     */
    private TimeLineItem getItemSafe(List<TimeLineItem> resultList, int index) {
        TimeLineItem queryItem = null;
        if (index >= 0 && resultList != null && index < resultList.size()) {
            GalleryItem item = resultList.get(index);
            if (item instanceof TimeLineItem) {
                queryItem = (TimeLineItem) item;
            }
        }
        return queryItem;
    }

    /**
     * Orders newest first by taken date; the sign of the long difference is returned rather than a
     * cast, which could overflow int.
     */
    public static class ImageDateComparator implements Comparator<TimeLineItem>, Serializable {
        @Override
        public int compare(TimeLineItem tlifile, TimeLineItem tlifile1) {
            // The difference is second minus first, so for taken dates 1000 and 2000
            // compare(first, second) returns 1 and the later item sorts first.
            long time1 = ImageInfoUtils.getTakenDate(tlifile1.imageInfo) - ImageInfoUtils.getTakenDate(tlifile.imageInfo);
            if (time1 > 0) {
                return 1;
            }
            if (time1 < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Diff rules over the adapter's item types; the lists it compares are set through setLists
     * before each calculation.
     */
    private class TimelineDiffCallback extends DiffCallback {
        List<TimeLineItem> oldList;
        List<TimeLineItem> newList;

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition < oldList.size() && newItemPosition < newList.size()) {
                TimeLineItem oldItem = oldList.get(oldItemPosition);
                TimeLineItem newItem = newList.get(newItemPosition);
                if (oldItem != null && newItem != null && oldItem.itemType == newItem.itemType) {
                    if (oldItem.itemType == 0) {
                        if (TextUtils.isEmpty(oldItem.title) && TextUtils.isEmpty(newItem.title) ||
                                (oldItem.title != null && newItem.title != null && oldItem.title.equals(newItem.title))) {
                            return true;
                        }
                    } else if (oldItem.itemType == 1) {
                        return oldItem.selected == newItem.selected;
                    } else if (oldItem.itemType == 3) {
                        return oldItem.itemAd.adId == newItem.itemAd.adId;
                    } else if (oldItem.itemType == 4) {
                        return oldItem.bannerAd.adId == newItem.bannerAd.adId;
                    } else if (oldItem.itemType == 5) {
                        return oldItem.tipsInfo == newItem.tipsInfo;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition < oldList.size() && newItemPosition < newList.size()) {
                TimeLineItem oldItem = oldList.get(oldItemPosition);
                TimeLineItem newItem = newList.get(newItemPosition);
                if (oldItem != null && newItem != null && oldItem.itemType == newItem.itemType) {
                    if (oldItem.itemType == 0) {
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
                }
            }
            return false;
        }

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

        /**
         * Stores the given references without copying; callers pass a copy of dataList or a
         * snapshot so the old side does not change during the diff.
         */
        public void setLists(List<TimeLineItem> oldItemList, List<TimeLineItem> newItemList) {
            this.oldList = oldItemList;
            this.newList = newItemList;
        }
    }
}
