/*
 * Shows images in a RecyclerView grid grouped into date sections, each opened by a header row,
 * with banner ads placed before chosen sections and item ads placed inside them, and tracks a
 * multi-selection. Changes are queued through addTask as a list plus a mode string; loadData sends
 * each mode to a build, delete, ad-removal or recount routine, which works on a copy of
 * displayItems and returns the new rows. onDataLoaded then copies those rows into displayItems.
 * Selection state lives in four places that must move together: each row's selected flag, each
 * header's checkedState counter, the adapter-wide selectionState, and the selectedImages set. The
 * two ad lists are read and changed only while holding lock.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.holder.AdPhotoHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyBannerAdHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyDetailHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyPhotoViewHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 还原设计图的分类筛选界面
 *
 */

@SuppressWarnings("ALL")
public class ClassifyAdapter extends DataLoadAdapter<ArrayList<AbsImageInfo>, AdItem>
        implements ListPreloader.PreloadModelProvider<AdItem>, ListPreloader.PreloadSizeProvider<AdItem> {
    private static final String TAG = ClassifyAdapter3.class.getSimpleName();
    //**********************************common*****************************************
    private Context context;
    /**
     * A value of 13 puts every image into one section titled with a fixed string and orders them
     * by modifyTime, newest first; every other value groups by date label.
     */
    private int listType;
    private GlideImageLoader<AdItem> imageLoader2;
    /**
     * Read when an "init" build marks rows found in selectedImages as selected, and passed to the
     * holders on every bind.
     */
    private boolean selectionMode = false;
    /**
     * Key used to fetch the row matcher from itemStates and the per-key counts; selection totals
     * treat flaggedCount as selectedCount plus the count under this key, as isAllSelected and
     * selectAll show.
     */
    public OptionType sectionMode = OptionType.NONE;
    /**
     * Guards bannerAds and itemAds, which setAdData may replace while the build and ad-removal
     * routines read or trim them.
     */
    private final Object lock = new Object();// 为防止操作同一个BaseAd而设计的锁

    //**********************************data*****************************************
    private List<AdItem> lastItems;// 被添加过分区的items
    /**
     * Headers kept across rebuilds and looked up by groupKey, so a section keeps the same header
     * object, and its selected flag, when the list is rebuilt.
     */
    private List<AdItem> sectionList;// 用于比对是否含有分区
    /**
     * The rows the adapter binds; onDataLoaded refills this same instance rather than replacing
     * it.
     */
    private List<AdItem> displayItems;// 显示的数据
    private ArrayList<ClassifyItemAd> itemAds;// 分类列表中的item广告
    private ArrayList<ClassifyBannerAd> bannerAds;// 通栏广告
    /**
     * Set of images currently selected; its size is what the state listener receives.
     */
    private Set<AbsImageInfo> selectedImages;// 选中的item记录列表

    /**
     * Held only so callers can fetch it again with getScroller; nothing in this adapter uses it.
     */
    private OffsetConverter scroller;
    /**
     * Height in pixels of header rows, read once from resources in the constructor.
     */
    private int stickerHeight;
    /**
     * Height in pixels of banner ad rows, also fixed at construction.
     */
    private int bannerHeight;
    /**
     * Width and height of each square photo and item-ad row, taken from the timeline layout
     * config.
     */
    private int itemSize;

    /**
     * Sets up empty data lists and reads the row sizes once, so later changes to resources or
     * layout config do not affect an existing adapter.
     */
    public ClassifyAdapter(Context context, int listType, int scene, GlideImageLoader<AdItem> imageLoader2) {
        super(imageLoader2);
        this.context = context;
        this.imageLoader2 = imageLoader2;
        lastItems = new ArrayList<>();
        sectionList = new ArrayList<>();
        displayItems = new ArrayList<>();
        itemAds = new ArrayList<>();
        bannerAds = new ArrayList<>();
        selectedImages = new HashSet<>();
        TimelineDateUtil dateUtil = new TimelineDateUtil();
        this.listType = listType;
        stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);
        itemSize = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
    }

    /**
     * Only forwards to the base class, which later calls loadData with the task's list and mode.
     */
    @Override
    public void addTask(TaggedValue<ArrayList<AbsImageInfo>> taggedValue) {
        super.addTask(taggedValue);
    }

    /**
     * Null images are ignored; an image already in the set is left as it is.
     */
    private void addSelectedImage(AbsImageInfo imageInfo) {
        if ((null != imageInfo) && !selectedImages.contains(imageInfo)) {
            selectedImages.add(imageInfo);
        }
    }

    /**
     * Returns the first stored header whose groupKey equals the key, or null for an empty key or
     * no match; every stored header must have a non-null groupKey for the comparison.
     */
    private AdItem findSectionByKey(String keyName) {
        if (!TextUtils.isEmpty(keyName) && sectionList != null) {
            for (AdItem adItem : sectionList) {
                if (adItem.groupKey.equals(keyName)) {
                    return adItem;
                }
            }
        }
        return null;
    }

    // 根据位置寻找通栏广告
    private AdItem findBannerAdItem(int index) {
        // Matches a banner ad's firstPos against the section ordinal, so firstPos 0 puts the
        // banner before the first section; the first match wins, and each call wraps it in a new
        // type-4 row.
        synchronized (lock) {
            if ((bannerAds != null) && (bannerAds.size() > 0)) {
                for (ClassifyBannerAd ad : bannerAds) {
                    if (ad != null && ad.firstPos == index) {
                        return new AdItem(4, ad);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The listener's flag is true when this mode's key count plus the selected count equals the
     * total, e.g. 2 + 8 == 10; the number passed with it is the size of selectedImages.
     */
    private void notifySelectionChanged() {
        String debugText = selectionState.getCountForKey(sectionMode) + ";" + selectionState.selectedCount + ";"
                + selectionState.flaggedCount;
        boolean isComSelect = (selectionState.getCountForKey(sectionMode) + selectionState.selectedCount)
                == selectionState.flaggedCount;
        if (stateListener != null) {
            stateListener.onStateChanged(isComSelect, selectedImages.size());
        }
    }

    /**
     * Used only for mode "delete"; for any other mode it returns an empty list, which would leave
     * the display empty. An empty or null input also returns an empty list.
     */
    private List<AdItem> removeDeletedItems(ArrayList<AbsImageInfo> imageInfos, String mode) {
        List<AdItem> result = new ArrayList<>(0);
        if ((imageInfos != null) && (imageInfos.size() > 0)) {
            List<AbsImageInfo> delImages = new ArrayList<>(0);
            delImages.addAll(imageInfos);
            // Sorting a copy by date leaves the caller's list order untouched.
            Collections.sort(delImages, new ImageManager.AbsImageInfoDateComparator());
            if (!TextUtils.isEmpty(mode) && mode.equals("delete")) {
                result.addAll(displayItems);
                for (AbsImageInfo imageInfo : delImages) {
                    // Images are matched by key without regard to case; images not on screen are
                    // skipped.
                    int index = indexOfImagePath(result, imageInfo.getKey());
                    if (index >= 0) {
                        AdItem removeItem = result.get(index);
                        if (removeItem != null) {
                            GalleryItem header = removeItem.parent;
                            // Counters are lowered through the row's header before the row leaves
                            // the list, so header, global and per-key totals stay equal to the
                            // rows left.
                            SelectionCounter.removeItemFromBothHelpers(removeItem, itemStates, selectionState, header.checkedState, sectionMode);
                            result.remove(removeItem);
                            // Keeps selectedImages in step so a deleted image no longer counts
                            // toward the selected size.
                            if (selectedImages != null && selectedImages.contains(removeItem.imageInfo)) {
                                selectedImages.remove(removeItem.imageInfo);
                            }

                            // lastItems must lose the row too, otherwise a later "add_one" build
                            // would bring the deleted image back.
                            if (lastItems != null) {
                                if (lastItems.contains(removeItem)) {
                                    lastItems.remove(removeItem);
                                }
                            }

                            // Once a section has no counted rows left, its header is removed from
                            // the result and from sectionList, so a later rebuild makes a new
                            // header for that date.
                            if (header.checkedState.flaggedCount < 1 &&
                                    header instanceof AdItem) {
                                if (result.contains(header)) {
                                    result.remove(header);
                                }

                                if (sectionList.contains(header)) {
                                    sectionList.remove(header);
                                }
                            }
                        }
                    }
                }
            }
            delImages.clear();
        }
        return result;
    }

    /**
     * Handles "delete_banner_ad" and "delete_item_ad"; each input's sourceId is matched to an ad's
     * adId, and every matching row is removed from the copy of displayItems.
     */
    private List<AdItem> removeDeletedAds(ArrayList<AbsImageInfo> mAdData, String mode) {
        List<AdItem> result = new ArrayList<>(1);
        result.addAll(displayItems);
        if ((mAdData != null) &&
                (mAdData.size() > 0) &&
                (mode.equals("delete_banner_ad") || mode.equals("delete_item_ad"))) {
            for (AbsImageInfo absImageInfo : mAdData) {
                Iterator<AdItem> iterator = result.iterator();
                while (iterator.hasNext()) {
                    AdItem adItem = iterator.next();
                    if (mode.equals("delete_banner_ad")) {
                        if ((adItem != null) && (adItem.bannerAd != null) && (adItem.bannerAd.adId == absImageInfo.sourceId)) {
                            iterator.remove();
                            synchronized (lock) {
                                // Dropping the ad from bannerAds as well stops the next build from
                                // putting it back before its section.
                                if (bannerAds.contains(adItem.bannerAd)) {
                                    bannerAds.remove(adItem.bannerAd);
                                }
                            }
                        }
                    } else {
                        if ((adItem != null) && (adItem.itemAd != null) && (adItem.itemAd.adId == absImageInfo.sourceId)) {
                            // Item ads were counted into their section when inserted, so they must
                            // be subtracted before removal or the header totals would include a
                            // missing row.
                            if (adItem.parent != null) {
                                SelectionCounter.removeItemFromBothHelpers(adItem, itemStates, selectionState, adItem.parent.checkedState, sectionMode);
                            }
                            iterator.remove();
                            synchronized (lock) {
                                // Removing it from itemAds keeps insertItemAds from inserting it
                                // again on the next build.
                                if (itemAds.contains(adItem.itemAd)) {
                                    itemAds.remove(adItem.itemAd);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Recounts only the sections whose date labels appear in the given images; the caller's list
     * is sorted in place first.
     */
    private synchronized List<AdItem> refreshSectionCounts(ArrayList<AbsImageInfo> imageInfos, String mode) {
        List<AdItem> result = new ArrayList<>();
        result.addAll(displayItems);
        // 按时间排序，并收集涉及到的日期分区
        Collections.sort(imageInfos, new ImageManager.AbsImageInfoDateComparator());
        // Each image is mapped to the same timeline label that buildSectionList uses as a header's
        // groupKey, so labels can be compared directly with headers.
        TimelineDateUtil dateUtil = new TimelineDateUtil();
        HashSet<String> datePairs = new HashSet<>();
        for (AbsImageInfo info : imageInfos) {
            long date = ImageInfoUtils.getTakenDate(info);
            String dateStart = dateUtil.formatTimelineLabel(context, date);
            datePairs.add(dateStart);
        }

        // Finds the first header whose groupKey equals the label; labels with no header on screen
        // are skipped.
        for (String dateFormat : datePairs) {
            int headerIndex = -1;
            for (int j = 0; j < result.size(); j++) {
                AdItem item = getItemFromList(result, j);
                if (item != null && item.isHeader()) {
                    String debugKey = dateFormat + ";" + item.groupKey;
                    if (dateFormat.equals(item.groupKey)) {
                        headerIndex = j;
                        break;
                    }
                }
            }

            String debugIndex = headerIndex + "";
            if (headerIndex >= 0) {
                AdItem nowHeader = getItemFromList(result, headerIndex);
                // 从总计数中减去该分区原有的各模式计数
                SelectionCounter nowCounter = this.selectionState;
                // The header's old count under every key is taken out of the global counter first,
                // so adding back the recount does not count those rows twice; keys missing from
                // the global counter start at 0.
                for (OptionType key : itemStates.keySet()) {
                    if (nowCounter.keyCounts.containsKey(key)) {
                        nowCounter.keyCounts.put(key, nowCounter.getCountForKey(key) - (nowHeader.checkedState.getCountForKey(key)));
                    } else {
                        nowCounter.keyCounts.put(key, 0);
                    }
                }

                nowHeader.checkedState.keyCounts.clear();
                // 重新计算更新区抬头
                SelectionCounter updatedCounter = new SelectionCounter();
                // Loops over the header's old flaggedCount, still on the old counter here, so it
                // covers the rows right after the header: header at 5 with flaggedCount 3 rechecks
                // rows 6, 7 and 8.
                for (int i = 1; i <= nowHeader.checkedState.flaggedCount; i++) {
                    AdItem nowItem = getItemFromList(result, headerIndex + i);
                    SelectionCounter.addItemPreferSecond(nowItem, itemStates, selectionState, updatedCounter, sectionMode);
                }
                // The fresh counter replaces the header's old one only after every row has been
                // counted.
                nowHeader.checkedState = updatedCounter;
                String debugCounts = nowHeader.checkedState.flaggedCount + ";" + nowHeader.checkedState.selectedCount + ";" + nowHeader.checkedState.getCountForKey(sectionMode);
            }
        }
        return result;
    }

    /**
     * Null images and images not in the set are ignored.
     */
    private void removeSelectedImage(AbsImageInfo imageInfo) {
        if ((null != imageInfo) && selectedImages.contains(imageInfo)) {
            selectedImages.remove(imageInfo);
        }
    }

    // 添加广告数据
    private void insertItemAds(List<AdItem> result) {
        // For each item ad, walks the rows counting headers; at the header whose ordinal equals
        // firstPos it inserts the ad at listIndex + min(innerPos, flaggedCount) + 1. A header at
        // 10 with flaggedCount 4 and innerPos 2 gives 13, after the second photo; innerPos 9 gives
        // 15, after the last.
        synchronized (lock) {
            if ((itemAds != null) && (itemAds.size() > 0)) {
                for (ClassifyItemAd itemAd : itemAds) {
                    if (itemAd != null) {
                        int headerIndex = 0;
                        int listIndex = 0;
                        for (AdItem item : result) {
                            if (item.isHeader()) {
                                if (itemAd.firstPos == headerIndex) {
                                    SelectionCounter parent = item.checkedState;
                                    int insertIndex = (parent.flaggedCount < itemAd.innerPos) ? (parent.flaggedCount + 1) : (itemAd.innerPos + 1);
                                    AdItem adItem = new AdItem(3, itemAd);
                                    adItem.parent = item;
                                    // The ad is counted into its header and into the global
                                    // counters, so section totals include it, and a later ad
                                    // delete must subtract it.
                                    SelectionCounter.addItemToBothHelpers(adItem, itemStates, selectionState, parent, sectionMode);
                                    result.add(listIndex + insertIndex, adItem);
                                    // Leaving the loop right after the insert matters: going on
                                    // with the for-each over a list just changed would throw
                                    // ConcurrentModificationException.
                                    break;
                                } else {
                                    headerIndex = headerIndex + 1;
                                }
                            }
                            listIndex = listIndex + 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets selected counts to zero on each row and globally and empties the set, but leaves
     * per-key and flagged counts as they are; it redraws all rows without telling the state
     * listener.
     */
    public void clearSelection() {
        if (displayItems != null && displayItems.size() > 0) {
            for (AdItem item : displayItems) {
                if (item != null) {
                    if (item.checkedState != null) {
                        item.checkedState.selectedCount = 0;
                    }
                    item.selected = false;
                }
            }
        }
        selectionState.selectedCount = 0;
        if (selectedImages != null) {
            selectedImages.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the image of every photo row (type 1) in display order, whatever its selected flag;
     * ads and headers are left out.
     */
    public ArrayList<AbsImageInfo> getSelectedImages() {
        ArrayList<AbsImageInfo> uriList = new ArrayList<>();
        if (displayItems != null) {
            Iterator<AdItem> it = displayItems.iterator();
            while (it.hasNext()) {
                AdItem next = it.next();
                if (next.itemType == 1) {
                    uriList.add(next.imageInfo);
                }
            }
        }
        return uriList;
    }

    /**
     * Total number of counted rows, read from the global counter rebuilt by each load.
     */
    public int getTotalCount() {
        return selectionState.flaggedCount;
    }

    /**
     * Returns null for a position outside displayItems.
     */
    public AdItem getItemAt(int position) {
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            return displayItems.get(position);
        }
        return null;
    }

    /**
     * The same bounds check as getItemAt, applied to any list, so the loading routines can probe a
     * working copy without range errors.
     */
    public AdItem getItemFromList(List<AdItem> result, int position) {
        if (position >= 0 && result != null && position < result.size()) {
            return result.get(position);
        }
        return null;
    }

    /**
     * Compares keys exactly, unlike indexOfImagePath, and skips header rows; path must not be
     * null.
     */
    public AdItem findItemByPath(String path) {
        for (int i = 0; i < getItemCount(); i++) {
            if (displayItems != null && displayItems.get(i).itemType != 0 && displayItems.get(i).imageInfo != null
                    && path.equals(displayItems.get(i).imageInfo.getKey())) {
                return displayItems.get(i);
            }
        }
        return null;
    }

    /**
     * Compares keys without regard to case and skips headers, rows without an image and empty
     * keys; returns -1 when nothing matches.
     */
    public int indexOfImagePath(List<AdItem> list, String path) {
        if (list != null) {
            for (int index = 0; index < list.size(); index++) {
                AdItem item = list.get(index);
                if (item != null && !item.isHeader()) {
                    if (item.imageInfo != null) {
                        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(item.imageInfo.getKey()) && path.equalsIgnoreCase(item.imageInfo.getKey())) {
                            return index;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the live list, which onDataLoaded refills in place.
     */
    public List<AdItem> getDisplayItems() {
        return displayItems;
    }

    @Nullable
    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(AdItem item) {
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader2.loadThumbnail(item.imageInfo);
        }
        return null;
    }

    @Nullable
    @Override
    public int[] getPreloadSize(AdItem item, int adapterPosition, int perItemPosition) {
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader2.getThumbnailSize(item.imageInfo);
        }
        return null;
    }

    public OffsetConverter getScroller() {
        return scroller;
    }

    /**
     * Zero when the set is null, otherwise its size.
     */
    public int getSelectedCount() {
        return (selectedImages != null) ? selectedImages.size() : 0;
    }

    // 返回选择的数据集合
    public Set<AbsImageInfo> getSelectedSet() {
        // Returns the live set, so changes made by the caller change the selection.
        return selectedImages;
    }

    public Set<AbsImageInfo> getSelectedSetView() {
        // Same live set as getSelectedSet.
        return selectedImages;
    }

    /**
     * Stores the caller's lists themselves, and ad removal later trims them; they take effect on
     * the next build.
     */
    public void setAdData(ArrayList<ClassifyBannerAd> bannerAds, ArrayList<ClassifyItemAd> itemAds) {
        synchronized (lock) {
            this.bannerAds = bannerAds;
            this.itemAds = itemAds;
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isAllSelected() {
        // With no rows both sides are 0, so an empty list counts as fully selected.
        int choiceItem = selectionState.selectedCount + selectionState.getCountForKey(sectionMode);
        return ((choiceItem) == getTotalCount());
    }

    /**
     * Mode picks the routine; a null or empty mode returns null, which onDataLoaded ignores. Modes
     * other than the named ones go to buildSectionList, which builds only for "init" and
     * "add_one".
     */
    @Override
    protected List<AdItem> loadData(ArrayList<AbsImageInfo> mAdData, String
            mode, ProgressCallback<AdItem> callback) {
        if (!TextUtils.isEmpty(mode)) {
            if (mode.equals("delete")) {
                return removeDeletedItems(mAdData, mode);
            } else if (mode.equals("refresh_section_count")) {
                return refreshSectionCounts(mAdData, mode);
            } else if ("delete_banner_ad".equals(mode) || "delete_item_ad".equals(mode)) {
                return removeDeletedAds(mAdData, mode);
            } else {
                return buildSectionList(mAdData, mode);
            }
        }
        return null;
    }

    /**
     * Builds the full row list: photo rows sorted, a header wherever the section label changes, a
     * banner ad before a section whose ordinal matches, then item ads inside sections, with every
     * counter rebuilt from zero.
     */
    List<AdItem> buildSectionList(ArrayList<AbsImageInfo> imageInfos, String mode) {
        if (mode.equals("init") || mode.equals("add_one")) {
            // A null or empty input returns null, so the current display stays.
            if ((imageInfos == null) || (imageInfos.size() <= 0))
                return null;
            TimelineDateUtil dateUtil = new TimelineDateUtil();
            List<AdItem> result = new ArrayList<>();
            List<AdItem> modifiedItems = new ArrayList<>();
            // The global counter is reset because every row is counted again below.
            selectionState.reset();
            String text = this.lastItems.size() + ";" + imageInfos.size();
            // "init" drops the previous photo rows; "add_one" keeps them and adds the new ones, so
            // the whole set is regrouped and recounted together.
            if (mode.equals("init") && lastItems.size() > 0) {
                this.lastItems.clear();
            } else if (mode.equals("add_one") && lastItems.size() > 0) {
                modifiedItems.addAll(lastItems);
            }
            for (AbsImageInfo info : imageInfos) {
                long date = ImageInfoUtils.getTakenDate(info);
                String MMDDyy = dateUtil.formatSlashDate(date);
                String dayOfWeek = dateUtil.formatWeekLabel(context, date);
                String dateStart = dateUtil.formatTimelineLabel(context, date);
                AdItem item = new AdItem(1, dateStart, info);
                item.setCaption(MMDDyy);//抬头年月日
                item.setFootnote(dayOfWeek);
                item.groupKey = dateStart;
                if (mode.equals("init") && isSelectionMode()) {
                    // 只有初始状态并且是选择模式才会主动标记选择状态
                    if (selectedImages != null && selectedImages.size() > 0 && selectedImages.contains(info)) {
                        // Only an "init" build in selection mode marks rows from selectedImages;
                        // rows kept by "add_one" keep their own flags.
                        item.selected = true;
                    }
                }
                modifiedItems.add(item);
            }
            if (listType == 13) {
                Collections.sort(modifiedItems, new Comparator<AdItem>() {
                    @Override
                    public int compare(AdItem o1, AdItem o2) {
                        // Rows without an image sort last; otherwise larger modifyTime comes
                        // first: 200 against 100 gives c = 100, returns -1, and 200 is placed
                        // first.
                        if (o1.imageInfo == null && o2.imageInfo == null) {
                            return 0;
                        }

                        if (o1.imageInfo == null) {
                            return 1;
                        }

                        if (o2.imageInfo == null) {
                            return -1;
                        }
                        long c = o1.imageInfo.modifyTime - o2.imageInfo.modifyTime;
                        // 倒序
                        if (c < 0) {
                            return 1;
                        } else if (c > 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else {
                // 日期顺序排序
                Collections.sort(modifiedItems, new ClassifyAdapter3.DateOrderComparator(true));
            }

            // Running count for the section being filled; copied into that section's header when
            // the next section starts and again after the loop for the last one.
            SelectionCounter mSectionRefer = new SelectionCounter();

            String lastSections = "";
            int groupCount = 0;
            AdItem parent = null;
            String footNote = "";
            for (int i = 0; i < modifiedItems.size(); i++) {
                AdItem nowItem = modifiedItems.get(i);
                long nowDate = ImageInfoUtils.getTakenDate(nowItem.imageInfo);
                String dateStart = dateUtil.formatTimelineLabel(context, nowDate);
                String MMDD = dateUtil.formatSlashDate(nowDate);
                String Day = dateUtil.formatWeekLabel(context, nowDate);

                // For list type 13 every row gets the same label, so only one section is made.
                if (listType == 13) {
                    dateStart = GalleryActionUtils.getStringRes(R.string.lately_added_date_title);
                }
                // A new section starts each time the label differs from the previous row's, which
                // relies on the sort keeping equal labels together.
                if (!lastSections.equals(dateStart)) {
                    if (result.size() > 1) {
                        // 取pre数量，给pre
                        result.get(result.size() - 1).parent.checkedState = new SelectionCounter(mSectionRefer);
                        // 下一组，流水数归零
                        mSectionRefer.reset();
                    }
                    // 填入banner广告
                    AdItem bannerItem = findBannerAdItem(groupCount);
                    // Banner ads are placed before their section's header, keyed by groupCount,
                    // the number of sections already made.
                    if (bannerItem != null) {
                        result.add(bannerItem);
                    }
                    // 判断是否填入分区
                    AdItem sectionAd = findSectionByKey(dateStart);
                    // An existing header for this label is reused, keeping its identity and
                    // selected flag; its parent points to itself, as new headers do.
                    if (null != sectionAd) {
                        parent = sectionAd;
                        parent.parent = parent;
                        result.add(parent);
                    } else {
                        // New headers are added to sectionList so later builds and deletes can
                        // find them by key.
                        parent = new AdItem(0, dateStart, null);
                        parent.groupKey = dateStart;
                        parent.parent = parent;
                        if (listType == 13) {
                            footNote = GalleryActionUtils.getStringRes(R.string.lately_added_date_title);
                            parent.setCaption(footNote);
                            parent.setFootnote(footNote);
                        } else {
                            // Headers carry the slash date and weekday label as caption and
                            // footnote, the same values set on their photo rows.
                            parent.setCaption(MMDD);
                            parent.setFootnote(Day);
                        }
                        result.add(parent);
                        sectionList.add(parent);
                    }
                    // Advanced only when a section starts, so it is the ordinal that banner and
                    // item ads match on.
                    groupCount++;
                    lastSections = dateStart;
                }
                // Each photo row is counted both into the running section counter and into the
                // global one.
                SelectionCounter.addItemToBothHelpers(nowItem, itemStates, selectionState, mSectionRefer, sectionMode);
                nowItem.parent = parent;
                result.add(nowItem);
            }
            if (result.size() > 0) {
                // 填入最后一组
                result.get(result.size() - 1).parent.checkedState = new SelectionCounter(mSectionRefer);
            }
            // Item ads go in after all header counts are set, because their position uses each
            // header's flaggedCount.
            insertItemAds(result);
            // lastItems keeps only the sorted photo rows, without headers or ads, ready for the
            // next "add_one".
            this.lastItems.clear();
            this.lastItems.addAll(modifiedItems);
            return result;
        }
        return null;
    }

    /**
     * Zero when displayItems is null.
     */
    @Override
    public int getItemCount() {
        int result = 0;
        if (displayItems != null) {
            result = displayItems.size();
        }
        return result;
    }

    /**
     * A row's itemType is its view type: 0 header, 1 photo, 3 item ad, 4 banner ad; out-of-range
     * or null rows fall back to 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            AdItem item = displayItems.get(position);
            if (item != null) {
                return item.itemType;
            }
        }
        return 1;
    }

    /**
     * Selecting adds every row the mode's matcher accepts and sets each header's selected count to
     * its total minus its key count; the global count is the sum. Headers with 5 and 3 rows and
     * key counts 1 and 0 give 4 + 3 = 7. Deselecting clears it all.
     */
    public void selectAll(boolean selected) {
        if (!selected) {
            clearSelection();
        } else {
            if (displayItems != null && displayItems.size() > 0) {
                Iterator<AdItem> iterable = displayItems.iterator();
                SelectionCounter nowRefer = null;
                int selectedItem = 0;
                while (iterable.hasNext()) {
                    AdItem item = iterable.next();
                    if (item == null)
                        continue;
                    // itemStates must hold a matcher for the current sectionMode, or this lookup
                    // fails.
                    if (itemStates.get(sectionMode).matches(item, sectionMode)) {
                        addSelectedImage(item.imageInfo);
                        item.selected = selected;
                    }
                    if (item.itemType == 0) {
                        nowRefer = item.checkedState;
                        nowRefer.selectedCount = nowRefer.flaggedCount - nowRefer.getCountForKey(sectionMode);
                        selectedItem += nowRefer.selectedCount;
                        item.selected = selected;
                    }
                    selectionState.selectedCount = selectedItem;
                }
                notifyDataSetChanged();
            }
        }
        // Runs after both branches, because clearSelection redraws rows but does not tell the
        // state listener.
        notifySelectionChanged();
    }

    @NonNull
    @Override
    public List<AdItem> getPreloadItems(int position) {
        return Collections.singletonList(displayItems.get(position));
    }

    /**
     * Neither rebuilds nor redraws; counts made under the previous mode stay until the next load.
     */
    public void setSectionMode(OptionType typeChecked) {
        this.sectionMode = typeChecked;
    }

    public void setSelectionMode(boolean isSelectionMode) {
        this.selectionMode = isSelectionMode;
    }

    public void setScroller(OffsetConverter scroller) {
        this.scroller = scroller;
    }

    /**
     * Flips the selected flag of the row at the position and updates counters to match; positions
     * outside the list are ignored.
     */
    public void toggleSelection(int position) {
        if (displayItems != null && displayItems.size() > 0) {
            if (position > -1 && position < displayItems.size()) {
                AdItem nowItem = getItemAt(position);
                boolean selected = !nowItem.selected;
                nowItem.selected = selected;
                refreshItem(position);

                if (nowItem.itemType == 0) {
                    // 点击的是section
                    int sectionSize = displayItems.get(position).checkedState.flaggedCount;
                    for (int i = 1; i <= sectionSize; i++) {
                        AdItem item = getItemAt(position + i);
                        if (itemStates.get(sectionMode).matches(item, sectionMode)) {
                            if (selected) {
                                if (!item.selected) {
                                    item.selected = true;
                                    addSelectedImage(item.imageInfo);
                                    nowItem.checkedState.selectedCount++;
                                    selectionState.selectedCount++;
                                }
                            } else {
                                if (item.selected) {
                                    item.selected = false;
                                    removeSelectedImage(item.imageInfo);
                                    nowItem.checkedState.selectedCount--;
                                    selectionState.selectedCount--;
                                }
                            }
                            refreshItem(position + i);
                        }
                    }
                    notifySelectionChanged();
                } else {
                    // 点击的并不是section
                    if (itemStates.get(sectionMode).matches(nowItem, sectionMode)) {
                        GalleryItem mParent = nowItem.parent;
                        if (selected) {
                            addSelectedImage(nowItem.imageInfo);
                            mParent.checkedState.selectedCount++;
                            selectionState.selectedCount++;
                            notifySelectionChanged();
                            // The header becomes selected once selected plus key count reaches its
                            // total: 4 rows, key count 1, selected rising from 2 to 3 selects it.
                            // Deselecting any row always clears the header.
                            if ((mParent.checkedState.selectedCount + mParent.checkedState.getCountForKey(sectionMode)) == mParent.checkedState.flaggedCount) {
                                ((AdItem) mParent).selected = true;
                                refreshItem(displayItems.indexOf(mParent));
                            }
                        } else {
                            removeSelectedImage(nowItem.imageInfo);
                            mParent.checkedState.selectedCount--;
                            selectionState.selectedCount--;
                            notifySelectionChanged();
                            ((AdItem) mParent).selected = false;
                            refreshItem(displayItems.indexOf(mParent));
                        }
                    }
                }
                String debugText = "nowItem.mSectionRefer" + nowItem.parent.checkedState.flaggedCount + ":" +
                        nowItem.parent.checkedState.selectedCount + ":" + nowItem.parent.checkedState
                        .getCountForKey(sectionMode);
            }
        }
    }

    /**
     * Queues a recount task; the given list is sorted in place when the task runs.
     */
    public void refreshSectionCount(ArrayList<AbsImageInfo> imageInfos) {
        addTask(new TaggedValue<>(imageInfos, "refresh_section_count"));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row size follows its kind: headers and banners fill the width at their fixed heights,
        // photos and item ads are squares of itemSize.
        if (GalleryActionUtils.isValidIndex(position, displayItems)) {
            AdItem item = displayItems.get(position);
            if (item == null) {
                return;
            }
            View v = holder.itemView;
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (item.isHeader()) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = stickerHeight;
            } else if (item.isBanner()) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = bannerHeight;
            } else {
                params.width = itemSize;
                params.height = itemSize;
            }
            v.setLayoutParams(params);
            switch (holder.getItemViewType()) {
                case 0:
                    ClassifyDetailHolder detailHolder = (ClassifyDetailHolder) holder;
                    detailHolder.bindItem(item, imageLoader2, selectionMode, sectionMode, itemStates.get(sectionMode));
                    break;
                case 4:
                    ClassifyBannerAdHolder bannerAdHolder = (ClassifyBannerAdHolder) holder;
                    bannerAdHolder.bindItem(item.bannerAd, imageLoader2);
                    if (item.bannerAd != null) {
                        // Report events with the ad's type and id are recorded on every bind, so
                        // scrolling an ad back into view records it again.
                        ReportFacade.addItem(80229);
                        ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(item.bannerAd.adType, item.bannerAd.adId, 1));
                    }
                    break;
                case 3:
                    AdPhotoHolder adPhotoHolder = (AdPhotoHolder) holder;
                    adPhotoHolder.bindItem(item.itemAd, imageLoader2);
                    if (item.itemAd != null) {
                        ReportFacade.addItem(80229);
                        ReportFacade.addParamValues(80233, ReportKeys.buildIdsKey(item.itemAd.adType, item.itemAd.adId, 1));
                    }
                    break;
                default:
                    ClassifyPhotoViewHolder photoViewHolder = (ClassifyPhotoViewHolder) holder;
                    photoViewHolder.bind(item, imageLoader2, selectionMode, sectionMode, itemStates.get(sectionMode));
                    break;
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and photo holders get both click and long-click listeners; ad holders get only
        // the click listener.
        if (viewType == 0) {// 分区抬头
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_common_section_view, parent, false);
            return new ClassifyDetailHolder(view, itemClickListener, itemLongClickListener);
        } else if (viewType == 4) {// 通栏广告
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_banner_ad_view, parent, false);
            return new ClassifyBannerAdHolder(view, itemClickListener);
        } else if (viewType == 3) {// 广告item
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_ad_item_view, parent, false);
            return new AdPhotoHolder(view, itemClickListener);
        }
        // 普通item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_common_item_view, parent, false);
        return new ClassifyPhotoViewHolder(view, itemClickListener, itemLongClickListener);
    }

    @Override
    protected void onDataLoaded(List<AdItem> result, String mode) {
        // A null result leaves the screen as it was; delete routines return an empty list instead,
        // which does replace it.
        if ((result == null) || (displayItems == null)) return;
        // The safe-range listener is told before the rows are swapped.
        if (safeRangeListener != null) {
            safeRangeListener.onSafeRangeChanged();
        }
        displayItems.clear();
        displayItems.addAll(result);
        notifyDataSetChanged();
        // The state listener is called after the redraw, once the load has rebuilt the counters.
        notifySelectionChanged();
        // The list returned by loadData is emptied after its entries are copied, so it must
        // not be kept elsewhere. displayItems stays the same instance that getDisplayItems hands
        // out.
        result.clear();
    }
}
