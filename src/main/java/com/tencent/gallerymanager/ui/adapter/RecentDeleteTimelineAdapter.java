/*
 * Shows recently deleted photos as a timeline in which each section header groups the photos by
 * how many days they have left, and keeps a multi-select state over them. Work is queued as tagged
 * tasks: runTask sends "delete" to processDelete and every other title to processCommon. Each of
 * these builds a complete new row list and attaches it to the tag's extra. pushDataToUI then swaps
 * that list into displayList, renumbers sortOrder and rebuilds indexMap. Selection is held in
 * parallel in item flags, per-section counters, the inherited defaults totals and selectedSet, and
 * the toggle methods update all of them together. The adapter also supplies Glide with preload
 * models and sizes for photo rows.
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
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.RecentDeleteInfo;
import com.tencent.gallerymanager.model.RecentItem;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.holder.CloudPhotoHolder;
import com.tencent.gallerymanager.ui.holder.ExpiringItemViewHolder;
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

public class RecentDeleteTimelineAdapter extends BaseTaskAdapter<RecentItem> implements ListPreloader.PreloadModelProvider<RecentItem>, ListPreloader.PreloadSizeProvider<RecentItem> {
    /**
     * Section headers keyed by their remaining-days group string; headers are reused across
     * rebuilds and dropped when removeItem empties them.
     */
    private Map<String, RecentItem> sectionMap;
    /**
     * Rows currently shown: headers (type 0) each followed by their photo rows; replaced only in
     * pushDataToUI.
     */
    private List<RecentItem> displayList;
    /**
     * Flat, sorted photo items (no headers) from the last processCommon run; "add" and
     * "refresh_coord_info" rebuild from it, and removeItem keeps it in step with deletions.
     */
    private List<RecentItem> pendingList;
    /**
     * Maps imageInfo.getKey() to the photo row shown; rebuilt in pushDataToUI.
     */
    private Map<String, RecentItem> indexMap;
    private Set<RecentItem> selectedSet;

    public OptionType selectType = OptionType.NONE;
    private boolean showCheckbox = false;
    private boolean showHeaderTip = false;
    private boolean selectMode = false;
    private boolean saveToCache = true;
    private final Context context;
    private boolean loadThumb;
    private GlideImageLoader<RecentItem> imageLoader;
    private ViewClickCallback sectionListener;
    private ViewLongClickCallback itemListener;

    private int itemWidth;
    private int itemHeight;
    private int bannerHeight;

    public RecentDeleteTimelineAdapter(Context context, GlideImageLoader<RecentItem> loader,
                                       boolean loadThumb, boolean showCheckbox) {
        this.context = context;
        this.loadThumb = loadThumb;
        this.showCheckbox = showCheckbox;
        this.imageLoader = loader;
        itemWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        // The row height comes from the album item width, not from the timeline width used for
        // itemWidth.
        itemHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        this.bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);
        this.pendingList = new ArrayList<>();
        this.sectionMap = new HashMap<>();
        this.displayList = new ArrayList<>();
        this.indexMap = new HashMap<>();
        selectedSet = new HashSet<>();
    }

    @Override
    public void setClickListener(ViewClickCallback l) {
        sectionListener = l;
    }

    @Override
    public void setLongClickListener(ViewLongClickCallback l) {
        itemListener = l;
    }

    @Override
    public void enqueue(final ItemTag tag) {
        super.enqueue(tag);
    }

    private void addSelected(RecentItem item) {
        if (item != null && !selectedSet.contains(item)) {
            selectedSet.add(item);
        }
    }

    /**
     * Unmarks every row, zeroes each header counter and the global selected count, empties
     * selectedSet, then redraws the whole list.
     */
    public void clearSelection() {
        if (displayList == null) {
            return;
        }
        for (RecentItem item : displayList) {
            if (item != null) {
                item.setSelected(false);
                if (item.isHeader()) {
                    if (item.checkedState != null) {
                        item.checkedState.selectedCount = 0;
                    }
                }
            }
        }
        defaults.selectedCount = 0;
        if (selectedSet != null) {
            selectedSet.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the RecentDeleteInfo of every photo row (type 1) in display order; returns null
     * only when displayList itself is null.
     */
    public ArrayList<RecentDeleteInfo> getRecentDeleteList() {
        if (displayList != null) {
            ArrayList<RecentDeleteInfo> list = new ArrayList<>();
            for (RecentItem item : displayList) {
                if (item.itemType == 1) {
                    if (item.imageInfo instanceof RecentDeleteInfo) {
                        list.add((RecentDeleteInfo) item.imageInfo);
                    }
                }
            }
            return list;
        }
        return null;
    }

    public int getSelectedCount() {
        // Returns the inherited defaults.flaggedCount, the value isAllSelected compares the
        // selected total against.
        return defaults != null ? defaults.flaggedCount : 0;
    }

    public RecentItem getItemAt(int position) {
        if (position >= 0 && displayList != null && position < displayList.size()) {
            return displayList.get(position);
        }

        return null;
    }

    /**
     * The argument is looked up as a key in indexMap, which pushDataToUI fills from
     * imageInfo.getKey(). On a hit it returns the row's sortOrder, which equals its adapter
     * position after the last pushDataToUI; it returns -1 for empty input, header rows or a miss.
     */
    public int getPositionByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }

        if (indexMap != null) {
            RecentItem item = indexMap.get(path);
            if (item != null && !item.isHeader() && item.imageInfo != null) {
                if (!TextUtils.isEmpty(item.imageInfo.getKey())) {
                    final String tag = item.imageInfo.getKey() + ";" + path;
                    return item.sortOrder;
                }
            }
        }
        return -1;
    }

    public List<RecentItem> getDisplayList() {
        return displayList;
    }


    @Override
    public RequestBuilder getPreloadRequestBuilder(RecentItem item) {
        if (item != null && item.itemType == 1) {
            AbsImageInfo info = item.imageInfo;
            if (info != null) {
                return imageLoader.loadThumbnail(info);
            }
        }

        return null;
    }


    @Override
    public int[] getPreloadSize(RecentItem item, int adapterPosition, int perItemPosition) {
        if (item != null && item.itemType == 1) {
            AbsImageInfo info = item.imageInfo;
            if (info != null) {
                return imageLoader.getThumbnailSize(info);
            }
        }

        return null;
    }

    private void removeSelected(RecentItem item) {
        if (item != null) {
            if (selectedSet.contains(item)) {
                selectedSet.remove(item);
            }
        }
    }

    public Set<RecentItem> getSelectedSet() {
        return selectedSet;
    }

    /**
     * Everything counts as selected when the selected count plus the count of the selectType key
     * in defaults equals defaults.flaggedCount; for example 7 + 3 == 10.
     */
    public boolean isAllSelected() {
        return defaults.selectedCount + defaults.getCountForKey(selectType) == getSelectedCount();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * If everything is already selected this clears the selection. Otherwise it marks each row
     * that styleMap accepts and recomputes every header's counter. Listeners are told in both
     * cases.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            clearSelection();
        } else {
            if (displayList != null && displayList.size() > 0) {
                int totalUnselected = 0;
                for (int i = 0; i < displayList.size(); i++) {
                    RecentItem item = displayList.get(i);
                    if (item != null) {
                        if (styleMap.get(selectType).matches(item, selectType)) {
                            addSelected(item);
                            item.setSelected(true);
                        }
                        if (item.itemType == 0) {
                            // A header's selected count becomes its flagged count minus the
                            // selectType key count; for example 10 - 2 = 8. The sum over all
                            // headers becomes the global selected count.
                            item.checkedState.selectedCount = item.checkedState.flaggedCount - item.checkedState.getCountForKey(selectType);
                            totalUnselected += item.checkedState.selectedCount;
                            item.setSelected(true);
                        }
                    }
                }
                defaults.selectedCount = totalUnselected;
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    public void setSelectType(OptionType info) {
        selectType = info;
    }


    /**
     * Leaving select mode also clears any selection, so no stale marks survive into normal
     * browsing.
     */
    public void setSelectMode(boolean isSelectMode) {
        this.selectMode = isSelectMode;
        if (!isSelectMode) {
            clearSelection();
        }
    }

    public void setFastScroller(OffsetConverter fastScroller) {
    }

    public void setShowHeaderTip(boolean showTip) {
        this.showHeaderTip = showTip;
    }

    /**
     * Toggles a header row (a whole group) or a single photo row. It keeps the row flag, the
     * header counter, defaults.selectedCount and selectedSet in step.
     */
    public void toggleItem(int position) {
        if (displayList != null && displayList.size() > 0 && position > -1 && position < displayList.size()) {
            RecentItem nowItem = getItemAt(position);
            if (nowItem != null) {
                if (nowItem.itemType == 0) {
                    // A header that is not yet balanced for selectType gets all of its members
                    // selected; a balanced header gets all of them deselected.
                    boolean selectAll = !nowItem.checkedState.isBalancedFor(selectType);
                    int flagPos = position;
                    notifyItemChanged(position);
                    ReportFacade.addItem(80164);//“最近删除”相册，点击分组选择/取消选择的次数
                    // Walks the next flaggedCount positions after the header, relying on a
                    // section's members directly following it in displayList.
                    for (int i = 1; i <= displayList.get(flagPos).checkedState.flaggedCount; i++) {
                        int currentIndex = flagPos + i;
                        RecentItem item = getItemAt(currentIndex);
                        if ((item.itemType == 1 || item.itemType == 3) &&
                                styleMap.get(selectType).matches(item, selectType)) {
                            if (selectAll) {
                                // The flag is checked first so that counters change only for rows
                                // whose state actually flips, which keeps repeated group toggles
                                // from double counting.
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
                            notifyItemChanged(currentIndex);
                        }
                    }
                    notifySelectionChanged();
                } else {
                    nowItem.selected = !nowItem.selected;
                    notifyItemChanged(position);
                    ReportFacade.addItem(80084);//“最近删除”相册，点击选择/取消选择的任意图片的次数
                    if (styleMap.get(selectType).matches(nowItem, selectType)) {
                        GalleryItem sectionItem = nowItem.parent;
                        if (nowItem.selected) {
                            addSelected(nowItem);
                            sectionItem.checkedState.selectedCount++;
                            defaults.selectedCount++;
                            notifySelectionChanged();
                            // The header shows as selected once its selected count plus the key
                            // count reaches its flagged count. Deselecting any member always
                            // unmarks the header, and its position is found through sortOrder.
                            if (sectionItem.checkedState.selectedCount + sectionItem.checkedState.getCountForKey(selectType) == sectionItem.checkedState.flaggedCount) {
                                sectionItem.selected = true;
                                notifyItemChanged(((RecentItem) sectionItem).sortOrder);
                            }
                        } else {
                            removeSelected(nowItem);
                            sectionItem.checkedState.selectedCount--;
                            defaults.selectedCount--;
                            notifySelectionChanged();
                            sectionItem.selected = false;
                            notifyItemChanged(((RecentItem) sectionItem).sortOrder);
                        }
                    }
                }
                final String tag = "nowItem.mSectionRefer" + nowItem.parent.checkedState.flaggedCount + ":" + nowItem.parent.checkedState.selectedCount + ":" + nowItem.parent.checkedState.getCountForKey(selectType);
            }
        }
    }

    @Override
    public int getItemCount() {
        return displayList != null ? displayList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An invalid position or a null row falls back to type 0, the header type.
        if (GalleryActionUtils.isValidIndex(position, displayList)) {
            RecentItem item = displayList.get(position);
            if (item != null) {
                return item.itemType;
            }
        }

        return 0;
    }

    @Override
    public List<RecentItem> getPreloadItems(int position) {
        return Collections.singletonList(displayList.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (GalleryActionUtils.isValidIndex(position, displayList)) {
            RecentItem nowItem = displayList.get(position);
            if (nowItem != null) {
                View itemView = holder.itemView;
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // Headers span the full width and keep their inflated height, type 4 rows use the
                // banner height, and all other rows use the fixed thumbnail size.
                if (holder.getItemViewType() == 0 && nowItem.itemType == 0) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (holder.getItemViewType() == 4) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = bannerHeight;
                } else {
                    params.width = itemWidth;
                    params.height = itemHeight;
                }

                itemView.setLayoutParams(params);

                // Only types 0 and 1 are bound. The header tip is passed only to the row at
                // position 0.
                if (holder.getItemViewType() == 0) {
                    ((ExpiringItemViewHolder) holder).bind(nowItem, selectMode, position == 0 ? showHeaderTip : false, selectType, styleMap.get(selectType));
                } else if (holder.getItemViewType() == 1) {
                    ((CloudPhotoHolder) holder).bind(nowItem, imageLoader, selectMode, loadThumb, selectType, styleMap.get(selectType));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // 类型 0 为分组标题，其余为图片项
        if (type == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_section_view, parent, false);
            return new ExpiringItemViewHolder(view, sectionListener, null, showCheckbox);
        }

        // Every type other than 0, including 3 and 4, gets a CloudPhotoHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_item_view, parent, false);
        return new CloudPhotoHolder(view, sectionListener, itemListener);
    }

    //region +++++++++++++++++++++++++++++++ 核心业务逻辑 +++++++++++++++++++++++++++++++

    /**
     * 加载数据
     *
     * @param item     String type, Object args
     */
    @Override
    synchronized ItemTag runTask(ItemTag item, ProgressListener listener) {
        // Both processors share this monitor because they are synchronized too. They read and
        // write pendingList and sectionMap, and the tag's title picks the path.
        String operation = item.title;
        String tag = "onProcessingData:" + operation;
        if ("delete".equals(operation)) {
            return processDelete(item);
        }
        return processCommon(item, listener);
    }

    @Override
    void onTaskFinished(ItemTag item) {
        if (item != null) {
            final String tag = "onProcessDataFinish:" + item.title;
        }

        // The finished tag carries its row list in extra, and pushDataToUI applies it to the
        // adapter.
        pushDataToUI(item);
    }

    @Override
    protected void onTaskProgress(ItemTag tag) {
        super.onTaskProgress(tag);
        // pushDataToUI ignores a tag whose extra is not an ArrayList, so a progress call made
        // before a result is attached changes nothing.
        pushDataToUI(tag);
    }

    /**
     * Builds the full row list in extra from pendingList and/or the tag's image list. args.title
     * must be non-null, and every image must be a RecentDeleteInfo because of the casts below.
     */
    private synchronized ItemTag processCommon(ItemTag args, ProgressListener listener) {
        long startTime = System.currentTimeMillis();
        long startTime2 = System.currentTimeMillis();
        // 数据格式处理，按剩余天数分组
        List<RecentItem> resultList = new ArrayList<>(500);
        List<RecentItem> mapList = new ArrayList<>(500);
        if (args == null) {
            return null;
        }
        String type = args.title;
        ArrayList<AbsImageInfo> addList = null;
        Object tagValue = args.tag;
        if (tagValue instanceof ArrayList) {
            addList = (ArrayList<AbsImageInfo>) tagValue;
        }
        // Global counters are rebuilt from scratch as the items are regrouped below.
        defaults.reset();

        // "init" with new images starts over from them alone, "add" merges them with the previous
        // items, and "refresh_coord_info" regroups the previous items only. Any other case leaves
        // mapList empty, which produces an empty result and clears the display.
        if ("init".equals(type) && pendingList.size() > 0 && addList != null && addList.size() > 0) {
            pendingList.clear();
        } else if ("add".equals(type) && pendingList.size() > 0 && addList != null && addList.size() > 0) {
            mapList.addAll(pendingList);
        } else if (type.equals("refresh_coord_info") && pendingList.size() > 0) {
            mapList.addAll(pendingList);
        }

        TimelineDateUtil dateUtil = new TimelineDateUtil();
        if (type.equals("init") || type.equals("add")) {
            if (addList != null && addList.size() > 0) {
                for (AbsImageInfo img : addList) {
                    String mTag = "rowan:processCommon:" + img.path;
                    // The delete time becomes the item's timestamp, and TimeComparator sorts on
                    // it.
                    long time = ((RecentDeleteInfo) img).deleteTime;
                    String group = time / 86400000L + "";
                    String label = dateUtil.formatWeekLabel(context, time);
                    RecentItem item = new RecentItem(img, 1, null);
                    item.timestamp = time;
                    item.setSubtitle(group);
                    item.setFootnote(label);

                    // On "init" in select mode, a new wrapper comes back selected only if
                    // selectedSet already holds an equal item.
                    if (type.equals("init") && isSelectMode()) {
                        if (selectedSet != null && selectedSet.size() > 0 && selectedSet.contains(item)) {
                            item.selected = true;
                        }
                    }

                    mapList.add(item);
                }
            }

        }
        // Sorting by ascending delete time puts items with equal remaining days next to each
        // other, which the single-pass grouping below depends on.
        Collections.sort(mapList, new TimeComparator());

        int batchCount = 0;
        String lastGroup = "";
        SelectionCounter counter = new SelectionCounter();
        RecentItem sectionRefer = null;
        for (int i = 0; i < mapList.size(); i++) {
            RecentItem item = mapList.get(i);
            long time = ((RecentDeleteInfo) item.imageInfo).deleteTime;

            // Remaining days is deleteTime plus 691200000 ms (8 days) minus now, divided by whole
            // days. For a delete 3.5 days ago: 4.5 days remain, giving group "4". Anything not
            // positive becomes group "1", and less than one day left becomes "0".
            long day = time + 691200000L - System.currentTimeMillis();
            day = day > 0 ? day / 86400000L : 1;

            String group = String.valueOf(day);
            String label = dateUtil.formatSlashDate(time);
            String footnote = dateUtil.formatWeekLabel(context, time);

            // A new group closes the previous section. Its counter is copied onto that section
            // through the last row's parent and then reset for the next section.
            if (!lastGroup.equals(group)) {
                if (resultList.size() > 0) {
                    resultList.get(resultList.size() - 1).parent.checkedState = new SelectionCounter(counter);
                    counter.reset();
                }

                // Progress is reported only at a group boundary, once more than 200 items have
                // been added since the last report.
                if (batchCount > 200) {
                    if (listener != null) {
                        listener.onProgress(args);
                    }
                    batchCount = 0;
                }

                // A section header with the same group is reused from sectionMap so its identity
                // survives rebuilds; new headers take their dates from the first item of the
                // group.
                RecentItem section = findSection(group);
                if (section != null) {
                    section.parent = section;
                    resultList.add(section);
                } else {
                    section = new RecentItem(null, 0, group);
                    section.setSubtitle(label);
                    section.setFootnote(footnote);
                    section.timestamp = time;
                    section.parent = section;
                    resultList.add(section);
                    sectionMap.put(group, section);
                }
                sectionRefer = resultList.get(resultList.size() - 1);
                lastGroup = group;
            }

            // Counts the item into both the whole-list totals (defaults) and the current section's
            // counter, according to styleMap and selectType.
            SelectionCounter.addItemToBothHelpers(item, styleMap, defaults, counter, selectType);

            item.parent = sectionRefer;
            resultList.add(item);
            batchCount++;
        }

        // 最后一组分组情况
        if (resultList.size() > 0) {
            resultList.get(resultList.size() - 1).parent.checkedState = new SelectionCounter(counter);
        }

        // When caching is on, the whole row list, headers included, is handed to
        // CoordinatorManager.assignLocations.
        if (saveToCache) {
            CoordinatorManager.getInstance().assignLocations(resultList);
        }


        // Scan statistics are reported at most once every 43200000 ms (12 hours), using the time
        // stored in PrefStore.
        if (startTime2 - PrefStore.getInstance().getLong("I_C_U_L_TIME", 0L) >= 43200000L) {
            PrefStore.getInstance().putLongValue("I_C_U_L_TIME", startTime2);
            long scanTime = System.currentTimeMillis() - startTime2;
            BeaconReporter.reportScanPhotos(3, resultList.size(), scanTime);
        }

        // The sorted flat item list, without headers, becomes the base for the next "add" or
        // "refresh_coord_info".
        pendingList.clear();
        pendingList.addAll(mapList);
        args.extra = resultList;
        String mTag = "processCommon resultList size = " + resultList.size() + ", time = " + (System.currentTimeMillis() - startTime);
        return args;
    }

    /**
     * Orders by ascending timestamp, then by descending taken date. For equal timestamps, a photo
     * taken at 200 comes before one taken at 100.
     */
    public static class TimeComparator implements Comparator<RecentItem>, Serializable {
        @Override
        public int compare(RecentItem left, RecentItem right) {
            long diff = left.timestamp - right.timestamp;
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            }

            diff = ImageInfoUtils.getTakenDate(right.imageInfo) - ImageInfoUtils.getTakenDate(left.imageInfo);
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            }

            return 0;
        }
    }

    private RecentItem findSection(String group) {
        if (!TextUtils.isEmpty(group) && sectionMap != null && sectionMap.containsKey(group)) {
            return sectionMap.get(group);
        }
        return null;
    }


    /**
     * Needs an ArrayList in tag, a non-empty pendingList and non-empty title and subtitle,
     * otherwise it returns null. It starts from a copy of displayList and removes rows from that
     * copy, so the display changes only when the result is pushed.
     */
    private synchronized ItemTag processDelete(ItemTag args) {
        if (args == null || !(args.tag instanceof ArrayList) || pendingList.size() <= 0 || TextUtils.isEmpty(args.title) || TextUtils.isEmpty(args.subtitle)) {
            return null;
        }

        String subType = args.subtitle;
        long startTime = System.currentTimeMillis();
        List<RecentItem> resultList = new ArrayList<>(0);
        // "image_info" matches rows by image key, ignoring case, and every row with a matching key
        // is removed. "list_item" removes the given row objects directly. Any other subtitle
        // yields an empty list, which clears the display.
        if ("image_info".equals(subType)) {
            ArrayList<AbsImageInfo> imageList = (ArrayList<AbsImageInfo>) args.tag;
            ArrayList<AbsImageInfo> delList = new ArrayList<>();

            delList.addAll(imageList);
            ArrayList<RecentItem> indexList = new ArrayList<>();
            if (delList.size() > 0) {
                resultList.addAll(displayList);
                for (AbsImageInfo info : delList) {
                    for (RecentItem temp : resultList) {
                        if (temp != null && temp.imageInfo != null &&
                                temp.imageInfo.getKey().equalsIgnoreCase(info.getKey())) {
                            indexList.add(temp);
                        }
                    }
                }

                // Matches are collected first and removed afterwards, so resultList is not changed
                // while it is being iterated.
                for (RecentItem item : indexList) {
                    resultList.remove(item);
                    removeItem(item, resultList);
                }
                delList.clear();
            }
        } else if ("list_item".equals(subType)) {
            ArrayList<RecentItem> itemList = (ArrayList<RecentItem>) args.tag;
            ArrayList<RecentItem> delList = new ArrayList<>();

            delList.addAll(itemList);
            if (delList.size() > 0) {
                resultList.addAll(displayList);
                for (RecentItem item : delList) {
                    resultList.remove(item);
                    removeItem(item, resultList);
                }
                delList.clear();
            }
        }

        args.extra = resultList;
        String mTag = "rowan:RecentDelete:processDelete:" + (System.currentTimeMillis() - startTime);
        return args;
    }

    // RecyclerView.Adapter加载显示信息
    private boolean pushDataToUI(ItemTag args) {
        // Returns false and leaves the adapter untouched when the tag carries no ArrayList result.
        if (args == null || !(args.extra instanceof ArrayList)) {
            return false;
        }
        long startTime = System.currentTimeMillis();
        ArrayList<RecentItem> resultList = (ArrayList<RecentItem>) args.extra;

        if (resultList.size() > 0) {
            if (safeRangeListener != null) {
                safeRangeListener.onRangeReset();
            }

            displayList.clear();
            displayList.addAll(resultList);
            indexMap.clear();
            // Each row's sortOrder is set to its index, which toggleItem and getPositionByPath use
            // as its adapter position. Only photo rows are indexed by key.
            for (int i = 0; i < displayList.size(); i++) {
                RecentItem item = displayList.get(i);
                if (item != null) {
                    item.sortOrder = i;
                    if (item.itemType == 1) {
                        indexMap.put(item.imageInfo.getKey(), item);
                    }
                }
            }

            // The preloader is registered again for the new list before the redraw.
            imageLoader.preloadAdapter(this);
            notifyDataSetChanged();
            notifySelectionChanged();
            String mTag = "pushDataToUI end 1!!! time = " + (System.currentTimeMillis() - startTime);
        } else if (resultList.size() == 0) {

            if (safeRangeListener != null) {
                safeRangeListener.onRangeReset();
            }

            displayList.clear();
            indexMap.clear();

            notifyDataSetChanged();
            notifySelectionChanged();

            String mTag = "pushDataToUI end 2!!! time = " + (System.currentTimeMillis() - startTime);
        }

        return true;
    }

    /**
     * Takes the item out of both counters. A section whose flagged count drops below 1 is removed
     * from the result and from sectionMap, and its group key is then free for a new header. The
     * item is also removed from selectedSet and, for photo rows, from pendingList, so later
     * rebuilds do not bring it back.
     */
    private void removeItem(RecentItem item, List<RecentItem> resultList) {
        GalleryItem sectionRefer = item.parent;
        if (sectionRefer != null) {
            SelectionCounter.removeItemFromBothHelpers(item, styleMap, defaults, sectionRefer.checkedState, selectType);
            if (sectionRefer.checkedState.flaggedCount < 1 && sectionRefer instanceof RecentItem) {
                if (resultList.contains(sectionRefer)) {
                    resultList.remove(sectionRefer);
                }
                if (sectionMap.containsKey(((RecentItem) sectionRefer).groupKey)) {
                    sectionMap.remove(((RecentItem) sectionRefer).groupKey);
                }
            }
        }

        if (selectedSet != null && selectedSet.contains(item)) {
            selectedSet.remove(item);
        }

        if (item.itemType == 1) {
            if (pendingList != null && pendingList.contains(item)) {
                pendingList.remove(item);
            }
        }
    }

    /**
     * Reports whether the global totals are balanced for selectType, together with the number of
     * items in selectedSet.
     */
    private void notifySelectionChanged() {
        final String tag = defaults.getCountForKey(selectType) + ";" + defaults.selectedCount + ";" + defaults.flaggedCount;
        boolean isAll = defaults.isBalancedFor(selectType);
        if (stateListener != null) {
            stateListener.onStateChanged(isAll, selectedSet.size());
        }
    }
    //endregion
}
