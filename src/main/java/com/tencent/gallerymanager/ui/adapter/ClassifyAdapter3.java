/*
 * Builds and shows a grid of photos grouped under date or baby-age section headers, with banner
 * and inline ads mixed in, for a RecyclerView laid out by SpannableGridLayoutManager. Work arrives
 * through addTask as tagged image lists. The loadData override picks a builder or remover by tag,
 * and onDataLoaded copies the finished AdItem list into displayItems and refreshes the view. Rows
 * are headers (type 0), photos (type 1), inline ads (type 3) and banners (type 4). Selection is
 * tracked in four places that must stay in step: each row's selected flag, each header's
 * checkedState, the adapter-wide selectionState, and the selectedImages set. previousItems keeps
 * the last build's photo rows so "add_one" can merge new photos into them.
 */
package com.tencent.gallerymanager.ui.adapter;

import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;

import android.content.Context;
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
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyItemAd;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.AdItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.holder.AdPhotoHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyBannerAdHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyDetailHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyPhotoViewHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ListUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 用于SpannableGridLayoutManager
 */
public class ClassifyAdapter3 extends DataLoadAdapter<ArrayList<AbsImageInfo>, AdItem> implements ListPreloader.PreloadModelProvider<AdItem>, ListPreloader.PreloadSizeProvider<AdItem> {

    // 上下文
    private final Context context;
    // 是否选择模式
    private boolean selectMode = false;
    /**
     * Current filter mode. It is the key into itemStates and into the per-key counts of every
     * SelectionCounter, so changing it changes which rows count as selectable.
     */
    public OptionType viewMode = OptionType.NONE;

    /**
     * Same loader passed to the superclass, kept here with its AdItem type for thumbnail
     * preloading and holder binding.
     */
    private GlideImageLoader<AdItem> imageLoader3;
    // 上一次的数据
    private List<AdItem> previousItems;
    // section header缓存队列
    private List<AdItem> sectionHeaders;
    // 内部列表
    private List<AdItem> displayItems;

    //广告数据集
    private ArrayList<ClassifyItemAd> itemAds;
    /**
     * Banner and inline ad lists are replaced by reference in setAds and pruned in
     * removeDeletedAds, so ads already deleted are not put back by a later rebuild.
     */
    private ArrayList<ClassifyBannerAd> bannerAds;

    // 选中队列
    private Set<AbsImageInfo> selectedImages;
    // 时间帮助类
    private TimelineDateUtil dateHelper;

    // 布局类型
    private int layoutType;
    // 页面类型
    private int pageType;
    // 标签布局高度
    private int stickerHeight;
    // banner高度
    private int bannerHeight;
    /**
     * Baby name and birth time are loaded from PrefStore at construction. Only when the name is
     * non-empty and the time is positive does getSectionTitle produce age-based titles.
     */
    private String babyBirthName;
    private long babyBirthTime;

    /**
     * Sets up empty working lists and reads the fixed pixel heights that onBindViewHolder forces
     * onto header and banner rows.
     */
    public ClassifyAdapter3(Context context, int pageType, int layoutType, GlideImageLoader<AdItem> imageLoader) {
        super(imageLoader);
        this.context = context;
        this.imageLoader3 = imageLoader;
        previousItems = new ArrayList<>();
        sectionHeaders = new ArrayList<>();
        displayItems = new ArrayList<>();
        itemAds = new ArrayList<>();
        bannerAds = new ArrayList<>();
        selectedImages = new HashSet<>();
        dateHelper = new TimelineDateUtil();

        this.layoutType = layoutType;
        this.pageType = pageType;
        stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);

        babyBirthName = PrefStore.getInstance().getString("CLSI_BBN", "");
        babyBirthTime = PrefStore.getInstance().getLong("CLSI_BT", 0L);
    }

    /**
     * Only forwards to the superclass; refreshData and callers queue work through it.
     */
    @Override
    public void addTask(TaggedValue<ArrayList<AbsImageInfo>> argument) {
        super.addTask(argument);
    }

    /**
     * 清除所有选择队列
     */
    public void clearSelection() {
        // 刷新所有数据
        if (null != displayItems && displayItems.size() > 0) {
            // Clears every row's flag and every header's selected count, so that the headers'
            // checkboxes and counters reset along with the images.
            for (AdItem item : displayItems) {
                if (item != null) {
                    if (item.checkedState != null) {
                        item.checkedState.selectedCount = 0;
                    }
                    item.selected = false;
                }
            }
        }
        // The adapter-wide count is zeroed separately because it is not derived from the headers.
        selectionState.selectedCount = 0;
        if (selectedImages != null) {
            selectedImages.clear();
        }
        // Redraws every row because any of them may have shown a selected state.
        notifyDataSetChanged();
    }

    /**
     * 获取列表中所有图片条目对应的图片
     *
     * @return 图片队列
     */
    public ArrayList<AbsImageInfo> getSelectedImages() {
        // Collects the image of every photo row (type 1), whether it is selected or not. Headers
        // and both kinds of ad row are skipped.
        ArrayList<AbsImageInfo> result = new ArrayList<>();
        //遍历Item项列表，遍历图片集合
        if (displayItems != null) {
            for (AdItem item : displayItems) {
                if (item.itemType == 1) {
                    result.add(item.imageInfo);
                }
            }
        }
        return result;
    }

    /**
     * 添加选中数据
     */
    private void selectImage(AbsImageInfo image) {
        // A null image is ignored. A repeat add leaves the set unchanged.
        if (image != null && (!selectedImages.contains(image))) {
            selectedImages.add(image);
        }
    }

    /**
     * 找到缓存的标签
     *
     * @param sticker 标签名
     * @return 标签Item
     */
    private AdItem findSectionHeader(String sticker) {
        // Header rows are reused across rebuilds so that their state survives reloading. Lookup is
        // an exact match on groupKey, and an empty title always yields null.
        if (!TextUtils.isEmpty(sticker) && null != sectionHeaders) {
            for (AdItem item : sectionHeaders) {
                if (item.groupKey.equals(sticker)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 获取有宝宝存在的时间标题文案
     */
    private String getSectionTitle(long takenDate) {
        // Turns a taken date into a section title. Plain year-month-day is used when there is no
        // baby info or when the photo predates the birth. Otherwise the title is age-based: for
        // example, 10 days after birth gives "10" plus the day text, day 29 gives the full-moon
        // text, and day 179 gives the half-year text.
        String dateTimeStr;
        if (!TextUtils.isEmpty(babyBirthName) && babyBirthTime > 0) {
            // 宝贝出生时间
            String babyBirthDate = context.getString(R.string.str_time_baby_birth);
            // 宝贝x天
            String babyXDayFormat = context.getString(R.string.str_time_baby_x_day);
            // 宝贝x个满月
            String babyXMonthFormat = context.getString(R.string.str_time_baby_x_full_moon);
            // 宝贝x个月
            String babyXMonthFormat2 = context.getString(R.string.str_time_baby_x_month);
            // 宝贝半岁
            String babyHalfYear = context.getString(R.string.str_time_baby_half_year);
            //宝贝x岁生日
            String babyXYearBirth = context.getString(R.string.str_time_baby_birth_year);
            // 宝贝x岁第x个生日
            String babyXYearXBirth = context.getString(R.string.str_time_baby_birthday_year);
            // 宝贝x岁半
            String babyXYearHalfYear = context.getString(R.string.str_time_baby_x_year_half_year);

            // Year and month differences come as a pair from the date helper. The day count is
            // computed separately, because the day-based branches below need total days rather
            // than calendar parts.
            long[] yearMonthDiff = dateHelper.getYearMonthDiff(babyBirthTime, takenDate);
            long yearDiff = yearMonthDiff[0];
            long monthDiff = yearMonthDiff[1];
            long dayDiff = dateHelper.getDayDiff(babyBirthTime, takenDate);
            boolean isSameDayOfMonth = dateHelper.isSameMonthDay(babyBirthTime, takenDate);
            if (takenDate < babyBirthTime) {
                dateTimeStr = dateHelper.formatYearMonthDay(context, takenDate);
            } else if (yearDiff < 1) {
                if (isSameDayOfMonth) {
                    dateTimeStr = babyBirthName + babyBirthDate;
                } else {
                    // The order of these tests matters: 29 must be tested before "< 30", or the
                    // full-moon title would never appear.
                    if (dayDiff == 29) {
                        dateTimeStr = babyBirthName + babyXMonthFormat;
                    } else if (dayDiff < 30) {
                        dateTimeStr = dayDiff + babyXDayFormat;
                    } else if (dayDiff == 179) {
                        dateTimeStr = babyBirthName + babyHalfYear;
                    } else {
                        dateTimeStr = monthDiff + babyXMonthFormat2;
                    }
                }
            } else {
                if (isSameDayOfMonth) {
                    dateTimeStr = babyBirthName + yearDiff + babyXYearBirth;
                } else {
                    // Half-year after the first year is found from the day count minus whole years
                    // of 365 days. For example, 1 year with dayDiff 544 gives |544 - 365| = 179,
                    // which selects the "x and a half years" title.
                    if (Math.abs(dayDiff - yearDiff * 365) == 179) {
                        dateTimeStr = babyBirthName + yearDiff + babyXYearHalfYear;
                    } else {
                        // Other cases join years and months, for example 2 plus the birthday-year
                        // text plus 3 plus the month text.
                        dateTimeStr = yearDiff + babyXYearXBirth + monthDiff + babyXMonthFormat2;
                    }
                }
            }
        } else {
            dateTimeStr = dateHelper.formatYearMonthDay(context, takenDate);
        }
        return dateTimeStr;
    }

    /**
     * 找到并返回banner
     */
    private AdItem buildBannerItem(int date) {
        // The parameter is the number of sections already emitted, not a date. The first banner
        // whose firstPos equals that count becomes a type-4 row placed before the next header.
        if (bannerAds != null && bannerAds.size() > 0) {
            for (ClassifyBannerAd bannerAd : bannerAds) {
                if (bannerAd != null && bannerAd.firstPos == date) {
                    AdItem bannerAd2 = new AdItem(4, bannerAd);
                    return bannerAd2;
                }
            }
        }
        return null;
    }

    /**
     * 去除已删除的数据
     *
     * @param passData 删除的数据
     */
    private List<AdItem> removeDeletedImages(ArrayList<AbsImageInfo> passData, String type) {
        // Runs only for the "delete" tag. It works on a copy of displayItems and returns the
        // pruned copy for onDataLoaded to swap in. An empty or null passData gives back an empty
        // list.
        List<AdItem> removeList = new ArrayList<>(0);
        // 遍历过滤掉需要删除的对象
        if (null != passData && passData.size() > 0) {
            List<AbsImageInfo> deleteList = new ArrayList<>(0);
            deleteList.addAll(passData);
            // Deleted images are processed in date order. The copy is sorted so that the caller's
            // list is left untouched.
            Collections.sort(deleteList, new ImageManager.AbsImageInfoDateComparator());
            if (!TextUtils.isEmpty(type) && type.equals("delete")) {
                removeList.addAll(displayItems);
                // 比较删除的数据
                for (AbsImageInfo item : deleteList) {
                    // Photos are matched by key ignoring case. Images no longer shown get index -1
                    // and are skipped.
                    int index = indexOfPath(removeList, item.getKey());
                    if (index >= 0) {
                        AdItem deleteItem = removeList.get(index);
                        if (deleteItem != null) {
                            GalleryItem headerItem = deleteItem.parent;
                            // 更新统计
                            SelectionCounter.removeItemFromBothHelpers(deleteItem, itemStates,
                                    selectionState, headerItem.checkedState, viewMode);
                            removeList.remove(deleteItem);
                            if (selectedImages != null && selectedImages.contains(deleteItem.imageInfo)) {
                                selectedImages.remove(deleteItem.imageInfo);
                            }
                            // Also drops the row from previousItems, so a later "add_one" merge
                            // does not bring the deleted photo back.
                            if (previousItems != null && previousItems.contains(deleteItem)) {
                                previousItems.remove(deleteItem);
                            }
                            // A header whose section has no flagged rows left is removed from the
                            // list and from the header cache, so a later rebuild creates a new one
                            // instead of reusing it.
                            if (headerItem.checkedState.flaggedCount < 1 && headerItem instanceof AdItem) {
                                if (removeList.contains(headerItem)) {
                                    removeList.remove(headerItem);
                                }
                                if (sectionHeaders.contains(headerItem)) {
                                    sectionHeaders.remove(headerItem);
                                }
                            }
                        }
                    }
                }
            }
            deleteList.clear();
        }
        // Spans are recomputed because positions after every removed row have shifted.
        applyLayoutSpans(removeList);
        return removeList;
    }

    /**
     * 移除删除了的广告
     */
    private synchronized List<AdItem> removeDeletedAds(ArrayList<AbsImageInfo> passData, String type) {
        // Deletes ad rows whose ad id equals the sourceId of an entry in passData; those entries
        // carry only the id. It works on a copy of displayItems, and for any other tag it returns
        // that copy with spans reapplied.
        List<AdItem> removeList = new ArrayList<>(1);
        removeList.addAll(displayItems);
        if (passData != null && passData.size() > 0 && (type.equals("delete_banner_ad") || type.equals("delete_item_ad"))) {
            for (AbsImageInfo absImageInfo : passData) {
                // An explicit iterator is used so rows can be removed while the copy is being
                // walked without a ConcurrentModificationException.
                Iterator<AdItem> iterator = removeList.iterator();
                while (iterator.hasNext()) {
                    AdItem nextItem = iterator.next();
                    if (type.equals("delete_banner_ad")) {
                        // Banner rows never belong to a section's counters, so they are only
                        // dropped from the list and from bannerAds.
                        if (nextItem != null && nextItem.bannerAd != null && nextItem.bannerAd.adId == absImageInfo.sourceId) {
                            iterator.remove();
                            if (bannerAds.contains(nextItem.bannerAd)) {
                                bannerAds.remove(nextItem.bannerAd);
                            }
                        }
                    } else {
                        // Inline ads were counted into their section in insertItemAds, so they are
                        // counted back out of the section and the adapter before the row is
                        // removed.
                        if (nextItem != null && nextItem.itemAd != null && nextItem.itemAd.adId == absImageInfo.sourceId) {
                            if (nextItem.parent != null) {
                                SelectionCounter.removeItemFromBothHelpers(nextItem, itemStates, selectionState, nextItem.parent.checkedState, viewMode);
                            }
                            iterator.remove();
                            if (itemAds.contains(nextItem.itemAd)) {
                                itemAds.remove(nextItem.itemAd);
                            }
                        }
                    }
                }
            }
        }
        applyLayoutSpans(removeList);
        return removeList;
    }

    /**
     * 更新section计数
     */
    private synchronized List<AdItem> refreshSectionCounts(ArrayList<AbsImageInfo> passData, String type) {
        // Recomputes the counters of every section touched by passData. The sort reorders the
        // caller's list in place.
        List<AdItem> itemList = new ArrayList<>();
        itemList.addAll(displayItems);
        Collections.sort(passData, new ImageManager.AbsImageInfoDateComparator());
        TimelineDateUtil timelineDateUtil = new TimelineDateUtil();
        HashSet<String> labels = new HashSet<>();
        for (AbsImageInfo absImageInfo : passData) {
            long currentDateTaken = ImageInfoUtils.getTakenDate(absImageInfo);
            String label = null;
            // Labels must be built the same way the list was built, with baby-age titles for
            // layout 1000 and timeline labels otherwise, or no header will match.
            if (layoutType == 1000) {
                label = getSectionTitle(currentDateTaken);
            } else {
                label = timelineDateUtil.formatTimelineLabel(context, currentDateTaken);
            }
            labels.add(label);
        }
        for (String label : labels) {
            int index = -1;
            // Finds the first header row whose groupKey equals the label. Unmatched labels leave
            // index at -1 and are skipped.
            for (int i = 0; i < itemList.size(); i++) {
                AdItem item = safeGet(itemList, i);
                if (item != null && item.isHeader()) {
                    String key = label + ";" + item.groupKey;
                    if (label.equals(item.groupKey)) {
                        index = i;
                        break;
                    }
                }

            }
            String indexString =
                    index + "";
            if (index >= 0) {
                AdItem headerItem = safeGet(itemList, index);
                // Takes this header's old per-key counts out of the adapter-wide counts before
                // recounting. Keys missing from selectionState are started at 0.
                for (OptionType mOptionType : itemStates.keySet()) {
                    if (selectionState.keyCounts.containsKey(mOptionType)) {
                        selectionState.keyCounts.put(mOptionType, selectionState.getCountForKey(mOptionType) - headerItem.checkedState.getCountForKey(mOptionType));
                    } else {
                        selectionState.keyCounts.put(mOptionType, 0);
                    }
                }
                headerItem.checkedState.keyCounts.clear();
                SelectionCounter counter = new SelectionCounter();

                // Walks the header's old flaggedCount rows that follow it, relying on each
                // section's members sitting directly after their header. Positions past the end
                // yield null through safeGet.
                for (int i = 1; i <= headerItem.checkedState.flaggedCount; i++) {
                    AdItem itemAt = safeGet(itemList, index + i);
                    SelectionCounter.addItemPreferSecond(itemAt, itemStates, selectionState, counter, viewMode);
                }
                // The new counter replaces the header's old one rather than being merged into it.
                headerItem.checkedState = counter;

                int headerDest = headerItem.checkedState.flaggedCount;
                String title =
                        headerDest + ";" + headerItem.checkedState.selectedCount + ";" + headerItem.checkedState.getCountForKey(viewMode);
            }
        }
        return itemList;
    }


    /**
     * 取消选择图片
     */
    private void unselectImage(AbsImageInfo info) {
        // Images not in the set are ignored, so a repeated deselect is harmless.
        if (info != null && selectedImages.contains(info)) {
            selectedImages.remove(info);
        }
    }

    /**
     * 广告数据添加
     */
    private void insertItemAds(List<AdItem> itemList) {
        // For each inline ad, finds the header whose zero-based order equals firstPos and inserts
        // the ad innerPos rows into that section, capped at the section's end. For example, with
        // the header at row 5 holding 10 photos and innerPos 2, the ad goes to row 8; with only 1
        // photo, it goes to row 7.
        if (itemAds != null && itemAds.size() > 0) {
            for (ClassifyItemAd itemAd : itemAds) {
                if (itemAd != null) {
                    int itemCounter = 0;//已遍历的条目个数
                    int flagedCounter = 0;//已遍历的标签个数
                    for (AdItem photoToInsert : itemList) {
                        if (photoToInsert.isHeader()) {
                            // itemCounter counts every row passed, including banners, so index is
                            // an absolute position in itemList.
                            if (itemAd.firstPos == flagedCounter) {
                                SelectionCounter counter = photoToInsert.checkedState;
                                int index = -1;
                                if (counter.flaggedCount < itemAd.innerPos) {
                                    index = itemCounter + counter.flaggedCount + 1;
                                } else {
                                    index = itemCounter + itemAd.innerPos + 1;
                                }
                                AdItem adItem2 = new AdItem(3, itemAd);
                                adItem2.parent = photoToInsert;

                                // The ad is counted into the section and the adapter before it is
                                // placed, and its parent is set, so removeDeletedAds can count it
                                // back out later.
                                SelectionCounter.addItemToBothHelpers(adItem2, itemStates, selectionState, counter, viewMode);
                                itemList.add(index, adItem2);
                                // The break is required: itemList was just changed inside its own
                                // for-each loop, and continuing would throw
                                // ConcurrentModificationException. If no header matches firstPos,
                                // the ad is never inserted.
                                break;
                            } else {
                                flagedCounter++;
                            }
                        }
                        itemCounter++;
                    }
                }
            }
        }
    }

    /**
     * 设置布局
     */
    private void applyLayoutSpans(List<AdItem> items) {
        // Page types 1 and 5 use arrangement mode 1, and all others use mode 2. Null or empty
        // lists are left alone.
        if (items != null && items.size() > 0) {
            if (pageType == 1 || pageType == 5) {
                ListUtils.arrange(items, 1);
            } else {
                ListUtils.arrange(items, 2);
            }
        }
    }

    /**
     * 全选或清除所有选中的对象
     */
    public void setAllSelected(boolean sel) {
        // Deselecting everything goes through clearSelection. Selecting everything marks each row
        // that passes the viewMode filter and sets each header's count to its selectable rows.
        if (!sel) {
            clearSelection();
            notifySelectionChanged();
        } else {
            if (null != displayItems && displayItems.size() > 0) {
                int totalCount = 0;
                for (AdItem item : displayItems) {
                    if (item == null) {
                        continue;
                    }
                    if (itemStates.get(viewMode).matches(item, viewMode)) {
                        selectImage(item.imageInfo);
                        item.selected = sel;
                    }

                    if (item.itemType == 0) {
                        SelectionCounter counter1 = item.checkedState;
                        // A header's selected count is its flagged rows minus those counted under
                        // viewMode. For example, 10 flagged with 2 counted under the mode gives 8.
                        counter1.selectedCount = counter1.flaggedCount - counter1.getCountForKey(viewMode);
                        totalCount += item.checkedState.selectedCount;
                        item.selected = sel;
                    }
                    // The total is reassigned on every row, so after the loop it holds the sum
                    // over all headers.
                    selectionState.selectedCount = totalCount;
                }
                notifyDataSetChanged();
            }
            notifySelectionChanged();
        }
    }

    /**
     * 选中数据修改
     */
    private void notifySelectionChanged() {

        boolean isAllSelected = false;
        String title =
                selectionState.getCountForKey(viewMode) + ";" + selectionState.selectedCount + ";" + selectionState.flaggedCount;


        // The list counts as fully selected when the viewMode count plus the selected count equals
        // all flagged rows; with 10 flagged, 2 under the mode and 8 selected, it is full. The
        // listener receives the size of the image set.
        if (selectionState.getCountForKey(viewMode) + selectionState.selectedCount == selectionState.flaggedCount) {
            isAllSelected = true;
        }
        if (stateListener != null) {
            stateListener.onStateChanged(isAllSelected, selectedImages.size());
        }
    }

    /**
     * Only stores the mode. Counters and rows are not refreshed until the next load or redraw.
     */
    public void setViewMode(OptionType mode) {
        viewMode = mode;
    }

    /**
     * 获取已选图片的数量
     *
     * @return 图片的个数
     */
    public int getSelectedSize() {
        // Counts distinct selected images, not selected rows.
        return selectedImages != null ? selectedImages.size() : 0;
    }

    /**
     * 设置是否为选择模式
     *
     * @param isSelectMode 是否为选择模式
     */
    public void setSelectMode(boolean isSelectMode) {
        this.selectMode = isSelectMode;
    }

    /**
     * 选择选中或取消选中对象
     *
     * @param pos 选中位置
     */
    public void toggleSelection(int pos) {

        // Out-of-range positions and an empty list are ignored. The tapped row's flag flips first,
        // and then its section or its header is updated to match.
        if (null != displayItems && displayItems.size() > 0 && pos > -1 && pos < displayItems.size()) {
            AdItem nowItem = getItemAt(pos);
            if (nowItem == null) {
                return;
            }
            boolean selected = !nowItem.selected;

            nowItem.selected = selected;
            refreshItem(pos);

            // 真正的设置图片选中或删除
            if (nowItem.itemType == 0) {
                for (int i = 1; i <= displayItems.get(pos).checkedState.flaggedCount; i++) {

                    int destpos = pos + i;
                    AdItem selectedItem = getItemAt(destpos);
                    if (selectedItem == null) {
                        continue;
                    }
                    if (!itemStates.get(viewMode).matches(selectedItem, viewMode)) {
                        continue;
                    }
                    if (selected) {
                        if (!selectedItem.selected) {
                            selectedItem.selected = true;
                            selectImage(selectedItem.imageInfo);
                            nowItem.checkedState.selectedCount += 1;
                            selectionState.selectedCount += 1;
                        }
                    } else {
                        if (selectedItem.selected) {
                            selectedItem.selected = false;
                            unselectImage(selectedItem.imageInfo);
                            nowItem.checkedState.selectedCount -= 1;
                            selectionState.selectedCount -= 1;
                        }
                    }
                    refreshItem(destpos);
                }

                notifySelectionChanged();
            } else if (itemStates.get(viewMode).matches(nowItem, viewMode)) {
                // 先找到Section，再判断，向section的关联列表中添加
                GalleryItem section = nowItem.parent;
                if (selected) {
                    selectImage(nowItem.imageInfo);
                    section.checkedState.selectedCount += 1;
                    selectionState.selectedCount += 1;
                    notifySelectionChanged();

                    if (section.checkedState.selectedCount + section.checkedState.getCountForKey(viewMode) == section.checkedState.flaggedCount) {
                        section.selected = true;
                        refreshItem(displayItems.indexOf(section));
                    }

                } else {
                    unselectImage(nowItem.imageInfo);
                    section.checkedState.selectedCount -= 1;
                    selectionState.selectedCount -= 1;
                    notifySelectionChanged();

                    section.selected = false;
                    refreshItem(displayItems.indexOf(section));
                }
            }
            String title =
                    "nowItem.mSectionRefer" + nowItem.parent.checkedState.flaggedCount + ":" + nowItem.parent.checkedState.selectedCount + ":" + nowItem.parent.checkedState.getCountForKey(viewMode);
        }
    }

    /**
     * Returns the live backing list. Changes to it affect what the adapter shows.
     */
    public List<AdItem> getItems() {
        return displayItems;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Glide preloading uses one model per adapter position.
     */
    @Override
    public List<AdItem> getPreloadItems(int position) {
        return Collections.singletonList(displayItems.get(position));
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(AdItem item) {
        // Only photo rows with an image have a thumbnail request. Headers and ads return null, so
        // nothing is preloaded for them.
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader3.loadThumbnail(item.imageInfo);
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(AdItem item, int adapterPosition, int perItemPosition) {
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader3.getThumbnailSize(item.imageInfo);
        }
        return null;
    }

    /**
     * @return 选中的图片队列
     */
    public ArrayList<AbsImageInfo> getSelectedImageList() {
        // A new list each call, so callers may change it freely.
        return new ArrayList<>(selectedImages);
    }

    /**
     * The live set itself; changes made by callers change the adapter's selection.
     */
    public Set<AbsImageInfo> getSelectedSet() {
        return this.selectedImages;
    }

    /**
     * Uses the same rule as notifySelectionChanged, with the total taken from
     * selectionState.flaggedCount.
     */
    public boolean isAllSelected() {
        return selectionState.selectedCount + selectionState.getCountForKey(viewMode) == getTotalCount();
    }

    /**
     * Routes each tag to its worker. "init", "add_one" and any other tag not listed go to a
     * builder, which returns null for tags it does not know. An empty tag also gives null, which
     * onDataLoaded ignores.
     */
    @Override
    protected List<AdItem> loadData(ArrayList<AbsImageInfo> passData, String type, ProgressCallback<AdItem> progressCallback) {
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("delete")) {
                return removeDeletedImages(passData, type);
            } else if (type.equals("refresh_section_count")) {
                return refreshSectionCounts(passData, type);
            } else if ("delete_banner_ad".equals(type) || "delete_item_ad".equals(type)) {
                return removeDeletedAds(passData, type);
            } else {
                // 根据类型构造图片列表
                if (layoutType != 1000) {
                    return buildSectionsByDate(passData, type);
                } else {
                    return buildSectionsByTime(passData, type);
                }
            }
        }
        return null;
    }

    /**
     * Total flagged rows across all sections, as built by the last load.
     */
    public int getTotalCount() {
        return selectionState.flaggedCount;
    }

    /**
     * Bounds-checked lookup on the shown list; out-of-range positions give null.
     */
    public AdItem getItemAt(int pos) {
        if (pos >= 0 && displayItems != null && pos < displayItems.size()) {
            return displayItems.get(pos);
        }
        return null;
    }


    /**
     * Same bounds check as getItemAt but for any list, used while working on copies that are not
     * yet shown.
     */
    public AdItem safeGet(List<AdItem> list, int index) {
        if (index >= 0 && list != null && index < list.size()) {
            return list.get(index);
        }
        return null;
    }


    /**
     * Exact, case-sensitive key match over photo rows. Headers and rows without an image are
     * skipped; the first match wins, or null is returned.
     */
    public AdItem findItemByPath(String id) {
        for (int i = 0; i < getItemCount(); i++) {
            if (null == displayItems) {
                return null;
            }
            if (displayItems.get(i).itemType == 0 || displayItems.get(i).imageInfo == null) {
                continue;
            }
            if (id.equals(displayItems.get(i).imageInfo.getKey())) {
                return displayItems.get(i);
            }
        }
        return null;
    }

    /**
     * Case-insensitive key match, skipping null rows, headers and rows without an image. An empty
     * path never matches.
     */
    public int indexOfPath(List<AdItem> target, String filePath) {
        if (target == null) {
            return -1;
        }
        for (int i = 0; i < target.size(); i++) {
            AdItem item = target.get(i);
            if (item != null && !item.isHeader()) {
                if (item.imageInfo != null) {
                    if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(item.imageInfo.getKey()) && filePath.equalsIgnoreCase(item.imageInfo.getKey())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Stores the lists by reference. The new ads appear only when the next build calls
     * buildBannerItem and insertItemAds.
     */
    public void setAds(ArrayList<ClassifyBannerAd> bannerAds, ArrayList<ClassifyItemAd> itemAds) {
        this.bannerAds = bannerAds;
        this.itemAds = itemAds;
    }

    /**
     * 按getSectionTitle生成的标题构造section并插入到列表中
     */
    synchronized List<AdItem> buildSectionsByTime(ArrayList<AbsImageInfo> passData, String type) {
        // Builds the baby-age timeline for layout 1000. Only "init" and "add_one" with a non-empty
        // passData are handled; everything else returns null. Counters are rebuilt from scratch on
        // every call.
        if ((!type.equals("init") && !type.equals("add_one")) || passData == null || passData.size() <= 0) {
            return null;
        }
        //先清掉再处理缓存
        selectionState.reset();

        String title =
                previousItems.size() + ";" + passData.size();

        List<AdItem> itemList = new ArrayList<>();
        List<AdItem> items = new ArrayList<>();
        // "init" starts over, while "add_one" merges the new photos with those kept from the last
        // build.
        if (type.equals("init")) {
            if (previousItems.size() > 0) {
                previousItems.clear();
            }
        } else if ("add_one".equals(type)) {
            if (previousItems.size() > 0) {
                items.addAll(previousItems);
            }
        }

        //把图片数据重新构造成List<AdItem>
        AbsImageInfo absImageInfo;
        AdItem headerItem;
        String sectionTitle;
        long takenDate;
        // The loop's update clause appends each photo row built in the body to items.
        for (Iterator<AbsImageInfo> iterator = passData.iterator(); iterator
                .hasNext(); items.add(headerItem)) {
            absImageInfo = iterator.next();
            takenDate = ImageInfoUtils.getTakenDate(absImageInfo);
            sectionTitle = dateHelper.formatYearMonthDay(context, takenDate);
            headerItem = new AdItem(1, sectionTitle, absImageInfo);
            // On "init" in select mode, rows whose image is already in the selected set are shown
            // as selected.
            if (type.equals("init") && isSelectMode() && selectedImages != null && selectedImages.size() > 0) {
                if (selectedImages.contains(absImageInfo)) {
                    headerItem.selected = true;
                }
            }
        }
        //item排序
        SelectionCounter counter = new SelectionCounter();
        // Sorted newest first, so equal titles sit next to each other and one pass can group them.
        Collections.sort(items, new DateOrderComparator(true));
        String groupKey = "";
        AdItem parent = null;
        int position = 0;
        for (Iterator<AdItem> iterator1 =
                items.iterator(); iterator1
                .hasNext(); ) {
            AdItem headerItem1;
            AdItem adItem1 = iterator1.next();
            takenDate = ImageInfoUtils.getTakenDate(adItem1.imageInfo);
            // Sections are keyed by the age-based title, not by the date string used when the rows
            // were created.
            sectionTitle = getSectionTitle(takenDate);
            if (!groupKey.equals(sectionTitle)) {
                // When the title changes, the finished section's counter is copied to its header
                // through the last row's parent. A copy is needed because counter is reset and
                // reused for the next section.
                if (itemList.size() > 0) {
                    AdItem absItem = itemList.get(itemList.size() - 1);
                    absItem.parent.checkedState = new SelectionCounter(counter);
                    counter.reset();
                }
                //选择添加banner
                AdItem bannerAd = buildBannerItem(position);
                if (bannerAd != null) {
                    itemList.add(bannerAd);
                }
                headerItem1 = findSectionHeader(sectionTitle);
                if (headerItem1 != null) {
                    // Headers are their own parent so code that reads parent.checkedState works on
                    // header rows too.
                    headerItem1.parent = headerItem1;
                    itemList.add(headerItem1);
                } else {
                    headerItem1 = new AdItem(0, sectionTitle, null);
                    headerItem1.parent = headerItem1;
                    headerItem1.groupKey = sectionTitle;
                    itemList.add(headerItem1);
                    sectionHeaders.add(headerItem1);
                }
                position++;
                parent = itemList.get(itemList.size() - 1);
                groupKey = sectionTitle;
            }
            SelectionCounter.addItemToBothHelpers(adItem1, itemStates, selectionState, counter, viewMode);
            adItem1.parent = parent;
            itemList.add(adItem1);
        }

        // The loop only saves a counter when a new section starts, so the last section is saved
        // here.
        if (itemList.size() > 0) {
            AdItem absItem = itemList.get(itemList.size() - 1);
            absItem.parent.checkedState = new SelectionCounter(counter);
        }

        //广告加入
        insertItemAds(itemList);

        //布局设置
        applyLayoutSpans(itemList);

        //重置item
        previousItems.clear();
        // Only photo rows are kept, not headers or ads, so the next "add_one" merge starts from
        // plain photos.
        previousItems.addAll(items);
        return itemList;
    }

    /**
     * 重新整理排序列表，构造section并插入到列表中
     */
    List<AdItem> buildSectionsByDate(ArrayList<AbsImageInfo> passData, String type) {
        // Same grouping as buildSectionsByTime, but sections are keyed by the timeline date label,
        // and each photo's groupKey is set to that label.
        if ((!type.equals("init") && !type.equals("add_one")) || passData == null || passData.size() <= 0) {
            return null;
        }
        TimelineDateUtil timelineDateUtil = new TimelineDateUtil();
        List<AdItem> itemList = new ArrayList<>();
        List<AdItem> items = new ArrayList<>();

        //先清掉再处理缓存
        selectionState.reset();
        String title =
                previousItems.size() + ";" + passData.size();

        if (type.equals("init")) {
            if (previousItems.size() > 0) {
                previousItems.clear();
            }
        } else if (type.equals("add_one")) {
            if (previousItems.size() > 0) {
                items.addAll(previousItems);
            }
        }
        //把图片数据重新构造成List<AdItem>
        AbsImageInfo absImageInfo;
        AdItem headerItem;
        String sectionTitle;
        long takenDate;
        // The update clause adds each new photo row to items after the body runs.
        for (Iterator<AbsImageInfo> iterator = passData.iterator(); iterator
                .hasNext(); items.add(headerItem)) {
            absImageInfo = iterator.next();
            takenDate = ImageInfoUtils.getTakenDate(absImageInfo);
            sectionTitle = timelineDateUtil.formatTimelineLabel(context, takenDate);
            headerItem = new AdItem(1, sectionTitle, absImageInfo);
            headerItem.groupKey = sectionTitle;
            // Restores the selected flag on "init" in select mode, as in the time-based builder.
            if (type.equals("init") && isSelectMode() && selectedImages != null && selectedImages.size() > 0) {
                if (selectedImages.contains(absImageInfo)) {
                    headerItem.selected = true;
                }
            }
        }
        //item排序
        Collections.sort(items, new DateOrderComparator(true));
        //顺序遍历，只要日期相等就放置在一个section下
        SelectionCounter counter = new SelectionCounter();
        String groupKey = "";
        AdItem parent = null;
        int position = 0;
        // Rows arrive newest first, so a change of label marks a section boundary.
        for (int i = 0; i < items.size(); i++) {
            AdItem item = items.get(i);
            AdItem headerItem1;
            //取出临时对象
            takenDate = ImageInfoUtils.getTakenDate(item.imageInfo);
            sectionTitle = timelineDateUtil.formatTimelineLabel(context, takenDate);
            //日期标题变化时，生成新的section
            if (!groupKey.equals(sectionTitle)) {
                // Saves the finished section's counter to its header before the counter is reused.
                if (itemList.size() > 1) {
                    AdItem lastItem = itemList.get(itemList.size() - 1);
                    lastItem.parent.checkedState = new SelectionCounter(counter);
                    counter.reset();
                }
                //选择添加banner
                AdItem bannerAd = buildBannerItem(position);
                if (bannerAd != null) {
                    itemList.add(bannerAd);
                }

                // A cached header with the same title is reused, so it keeps its state; otherwise
                // a new header is cached.
                headerItem1 = findSectionHeader(sectionTitle);
                if (headerItem1 != null) {
                    headerItem1.parent = headerItem1;
                    itemList.add(headerItem1);
                } else {
                    headerItem1 = new AdItem(0, sectionTitle, null);
                    headerItem1.groupKey = sectionTitle;
                    headerItem1.parent = headerItem1;
                    itemList.add(headerItem1);
                    sectionHeaders.add(headerItem1);
                }
                position++;
                parent = itemList.get(itemList.size() - 1);
                groupKey = sectionTitle;
            }
            SelectionCounter.addItemToBothHelpers(item, itemStates, selectionState, counter, viewMode);
            item.parent = parent;
            itemList.add(item);
        }
        // The last section's counter is saved after the loop.
        if (itemList.size() > 0) {
            AdItem lastItem = itemList.get(itemList.size() - 1);
            lastItem.parent.checkedState = new SelectionCounter(counter);
        }

        //广告加入
        insertItemAds(itemList);

        //布局样式设置
        applyLayoutSpans(itemList);

        //重置item
        previousItems.clear();
        // previousItems now holds the merged, sorted photo rows for the next "add_one".
        previousItems.addAll(items);
        return itemList;
    }

    /**
     * Updates only the fields. Titles change on the next build or recount.
     */
    public void setBabyInfo(String babyBirthName, long babyBirthTime) {
        this.babyBirthName = babyBirthName;
        this.babyBirthTime = babyBirthTime;
    }

    /**
     * Queues a recount of the sections whose labels appear in passData. The list is sorted in
     * place later by refreshSectionCounts.
     */
    public void refreshData(ArrayList<AbsImageInfo> passData) {
        addTask(new TaggedValue<>(passData, "refresh_section_count"));
    }

    @Override
    protected void onDataLoaded(List<AdItem> result, String type) {
        // A null result, as returned for tags that are not handled, leaves the shown list
        // unchanged.
        if (result == null || displayItems == null) {
            return;
        }
        // 在这里确定变化范围
        if (safeRangeListener != null) {
            // The range listener is told before the backing list is replaced.
            safeRangeListener.onSafeRangeChanged();
        }

        displayItems.clear();
        displayItems.addAll(result);
        notifyDataSetChanged();
        notifySelectionChanged();
        // The result's contents were already copied into displayItems, so clearing it does not
        // empty what is shown.
        result.clear();
    }

    /**
     * 获取条目个数
     *
     * @return 条目个数
     */
    @Override
    public int getItemCount() {
        return displayItems != null ? displayItems.size() : 0;
    }

    /**
     * 获取条目绘制类型
     *
     * @param position 当前位置坐标
     * @return 条目类型
     */
    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null rows report type 1, the photo type.
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            AdItem item = displayItems.get(position);
            if (item != null) {
                return item.itemType;
            }
        }
        return 1;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent   此ViewHolder待这入的容器
     * @param viewType 条目类型，根据需要创建不同布局的ViewHolder
     * @return ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 builds a header holder, 4 a banner holder and 3 an inline ad holder. Every other
        // type falls through to the photo holder.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_common_section_view, parent, false);
            return new ClassifyDetailHolder(itemView, itemClickListener, itemLongClickListener);
        } else if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_banner_ad_view, parent, false);
            return new ClassifyBannerAdHolder(itemView, itemClickListener);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_ad_item_view, parent, false);
            return new AdPhotoHolder(itemView, itemClickListener);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_common_item_view, parent, false);
        return new ClassifyPhotoViewHolder(itemView, itemClickListener, itemLongClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Invalid positions and null rows are skipped without binding.
        if (!GalleryActionUtils.isValidIndex(position, displayItems)) {
            return;
        }
        AdItem item = displayItems.get(position);
        if (item == null) {
            return;
        }
        android.view.View itemView = holder.itemView;
        // The cast requires the view to be laid out by SpannableGridLayoutManager. Headers and
        // banners also get a fixed height from the dimensions read in the constructor.
        SpannableGridLayoutManager.LayoutParams params = (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        if (item.isHeader()) {
            params.setRowCol(item.getSubCategoryCode(), item.getCategoryCode());
            params.setForceHeightSize(stickerHeight);
        } else if (item.isBanner()) {
            params.setRowCol(item.getSubCategoryCode(), item.getCategoryCode());
            params.setForceHeightSize(bannerHeight);
        } else {
            params.setRowCol(item.getSubCategoryCode(), item.getCategoryCode());
        }
        itemView.setLayoutParams(params);
        int viewType = holder.getItemViewType();

        if (viewType == 0) {
            ClassifyDetailHolder mHolder = (ClassifyDetailHolder) holder;
            mHolder.bindItem(item, imageLoader3, selectMode, viewMode, itemStates.get(viewMode));
        } else if (viewType == 4) {
            ClassifyBannerAdHolder bannerHolder = (ClassifyBannerAdHolder) holder;
            bannerHolder.bindItem(item.bannerAd, imageLoader3);
            if (null != item.bannerAd) {
                // An ad report event is recorded every time this row is bound, so scrolling the
                // row back into view records it again.
                ReportFacade.addItem(80229);
                ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(item.bannerAd.adType, item.bannerAd.adId, 1));
            }
        } else if (viewType == 3) {
            AdPhotoHolder mHolder = (AdPhotoHolder) holder;
            mHolder.bindItem(item.itemAd, imageLoader3);
            if (null != item.itemAd) {
                ReportFacade.addItem(80229);
                ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(item.itemAd.adType, item.itemAd.adId, 1));
            }
        } else {
            ClassifyPhotoViewHolder mHolder = (ClassifyPhotoViewHolder) holder;
            mHolder.bind(item, imageLoader3, selectMode, viewMode, itemStates.get(viewMode));
        }
    }

    /**
     * Orders rows by taken date: true puts the newest first, false the oldest first. It returns
     * only the sign of the long difference, so large gaps cannot overflow an int. For example,
     * with true, dates 200 and 100 give 100 > 0, so -1 and the 200 row comes first.
     */
    public static class DateOrderComparator implements Comparator<AdItem>, Serializable {

        private boolean isInvertedOrder = true;

        public DateOrderComparator(boolean isInvertedOrder) {
            this.isInvertedOrder = isInvertedOrder;
        }

        @Override
        public int compare(AdItem item1, AdItem item2) {
            long time = 0;
            if (isInvertedOrder) {
                time = ImageInfoUtils.getTakenDate(item1.imageInfo) - ImageInfoUtils.getTakenDate(item2.imageInfo);
            } else {
                time = ImageInfoUtils.getTakenDate(item2.imageInfo) - ImageInfoUtils.getTakenDate(item1.imageInfo);
            }
            if (time > 0) {
                return -1;
            } else if (time < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
