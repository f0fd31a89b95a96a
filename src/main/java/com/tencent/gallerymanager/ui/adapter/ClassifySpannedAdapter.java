/*
 * Builds and shows a sectioned grid of one album category's images on a RecyclerView, mixing image
 * rows, date or baby-age section headers, banner ads and single-image ads into one flat list.
 * buildItems routes each incoming image list by its flag string: a full or incremental build
 * (loadItems when classifyId is 1000, otherwise buildItemsByDate), a delete, a section recount or
 * an ad removal, each producing a new list that replaceItems copies into displayItems. The build
 * paths keep three pieces of shared state: cachedItems holds the last build's sorted image rows so
 * "add_one" can merge into them, sectionItems keeps header objects found by their title string,
 * and selectedImages plus the base class's selectState hold the selection. Every header is its own
 * section, and its selectCount holds the total, selected and unselectable counts for the rows that
 * follow it. toggleSelection, selectAll and the delete paths keep those header counts and the
 * global counts in step.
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
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyBannerAd;
import com.tencent.gallerymanager.business.advertisement.ads.ClassifyItemAd;
import com.tencent.gallerymanager.business.imagescanner.ImageMgr;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.datareport.featureupload.FeatureUploadManager;
import com.tencent.gallerymanager.datareport.featureupload.realize.FUsageTextBuilder;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ClassifyListItem;
import com.tencent.gallerymanager.model.DataWrapper;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ItemSection;
import com.tencent.gallerymanager.ui.adapter.select.SelectCountHelper;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.holder.ClassifyBannerAdHolder;
import com.tencent.gallerymanager.ui.viewholder.ImageViewHolder;
import com.tencent.gallerymanager.ui.holder.AdPhotoHolder;
import com.tencent.gallerymanager.ui.viewholder.SectionViewHolder;
import com.tencent.gallerymanager.util.DateFormatHelper;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.ListSortHelper;
import com.tencent.gallerymanager.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 相册分类详情数据源适配器
 */

public class ClassifySpannedAdapter extends BaseSectionAdapter<ArrayList<AbsImageInfo>, ClassifyListItem> implements ListPreloader.PreloadModelProvider<ClassifyListItem>, ListPreloader.PreloadSizeProvider<ClassifyListItem>

{
    private static final String logTag = ClassifySpannedAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Sorted image rows from the last build, without headers or ads; "init" discards them,
     * "add_one" appends new data to them, and deleteItems removes rows from them.
     */
    private List<ClassifyListItem> cachedItems;
    /**
     * Rows currently shown; indexes here are adapter positions, and the list is only swapped out
     * as a whole by replaceItems.
     */
    private List<ClassifyListItem> displayItems;
    private GlideImageLoader<ClassifyListItem> imageLoader;
    private boolean isEditorMode = false;
    /**
     * Picks which edit-mode helper from editModeHelpers decides selectability and which
     * unselectable count is read.
     */
    public EditModeType editModeType = EditModeType.NONE;

    /**
     * Header rows remembered by their title string, so a later build can reuse the same header
     * object; deleteItems drops a header here once its section is empty.
     */
    private List<ClassifyListItem> sectionItems; //关于Section的列表
    /**
     * Single-image ads, each placed by sectionIndex and itemIndex in insertItemAds.
     */
    private ArrayList<ClassifyItemAd> itemAdList;
    /**
     * Banner ads, each placed before the header whose zero-based position equals its sectionIndex.
     */
    private ArrayList<ClassifyBannerAd> bannerAdList;
    /**
     * Images chosen in edit mode; its size is what selectionListener receives as the selected
     * count.
     */
    private Set<AbsImageInfo> selectedImages; // 选中对象
    private DateFormatHelper dateFormatter;
    /**
     * 1000 selects baby-age section titles through loadItems; any other value groups by day in
     * buildItemsByDate.
     */
    private int classifyId;
    /**
     * 1 or 5 makes applySpanSizes pass 1 to ListSortHelper.applyLayout; any other value passes 2.
     */
    private int itemType;

    /**
     * Pixel height forced onto banner ad rows in bindHolder.
     */
    private int bannerHeight;
    /**
     * Pixel height forced onto section header rows in bindHolder.
     */
    private int stickerHeight;
    /**
     * Baby-age titles are used only while this is non-empty and babyBirthTime is above zero.
     */
    private String babyName;
    private long babyBirthTime;


    /**
     * Reads both forced row heights from dimension resources and the baby name and birth time from
     * PrefStore; the defaults of an empty name and 0 leave formatSectionDate on plain dates.
     */
    public ClassifySpannedAdapter(Context context, int itemType, int classifyId, GlideImageLoader<ClassifyListItem> glideImageLoader) {
        super(glideImageLoader);

        this.context = context;
        this.imageLoader = glideImageLoader;
        cachedItems = new ArrayList<>();
        sectionItems = new ArrayList<>();
        displayItems = new ArrayList<>();

        itemAdList = new ArrayList<>();
        bannerAdList = new ArrayList<>();
        selectedImages = new HashSet<>();
        dateFormatter = new DateFormatHelper();
        this.classifyId = classifyId;
        this.itemType = itemType;

        stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);
        babyName = PrefStore.getInstance().getString("CLSI_BBN", "");
        babyBirthTime = PrefStore.getInstance().getLong("CLSI_BT", 0L);
    }

    /**
     * Keeps both lists by reference, so deleteAds removes entries from the caller's lists; a new
     * set of ads shows only after the next build.
     */
    public void setAdList(ArrayList<ClassifyBannerAd> bannerAdList, ArrayList<ClassifyItemAd> itemAdList) {
        this.bannerAdList = bannerAdList;
        this.itemAdList = itemAdList;
    }

    /**
     * Linear search returning the first remembered header whose date equals the title; an empty
     * title returns null without searching.
     */
    private ClassifyListItem findSectionByDate(String sectionDate) {
        if (TextUtils.isEmpty(sectionDate) || sectionItems == null) {
            return null;
        }
        for (ClassifyListItem item : sectionItems) {
            if (item.date.equals(sectionDate)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void loadData(DataWrapper<ArrayList<AbsImageInfo>> dataWrapper) {
        super.loadData(dataWrapper);
    }

    /**
     * An empty flag returns null; "delete", "refresh_section_count" and the two ad-removal flags
     * edit the current rows, and any other flag goes to a build method, which returns null unless
     * the flag is "init" or "add_one".
     */
    @Override
    List<ClassifyListItem> buildItems(ArrayList<AbsImageInfo> data, String flag, BaseSectionAdapter.DataListener<ClassifyListItem> listener) {
        List<ClassifyListItem> result = null;
        if (!TextUtils.isEmpty(flag)) {
            if (flag.equals("delete")) {
                result = deleteItems(data, flag);
            } else if (flag.equals("refresh_section_count")) {
                result = refreshSectionCount(data, flag);
            } else if ("delete_banner_ad".equals(flag) || "delete_item_ad".equals(flag)) {
                result = deleteAds(data, flag);
            } else {
                switch (classifyId) {
                    case 1000:
                        result = loadItems(data, flag);
                        break;
                    default:
                        result = buildItemsByDate(data, flag);
                        break;
                }
            }

        }
        return result;
    }

    /**
     * 刷新Section的数量
     */
    private synchronized List<ClassifyListItem> refreshSectionCount(ArrayList<AbsImageInfo> data, String flag) {
        List<ClassifyListItem> result = new ArrayList<>();
        result.addAll(displayItems);

        // Sorts the caller's list in place.
        Collections.sort(data, new ImageMgr.ImageComparator());
        final DateFormatHelper dateUtil = new DateFormatHelper();
        String strHandleDate;
        HashSet<String> sectionDateSet = new HashSet<>();
        long dateMs;
        for (AbsImageInfo info : data) {
            dateMs = ImageInfoUtils.getTime(info);
            if (classifyId == 1000) {
                strHandleDate = formatSectionDate(dateMs);
            } else {
                strHandleDate = dateUtil.formatDay(context, dateMs);
            }
            sectionDateSet.add(strHandleDate);
        }
        // Each distinct title is looked up once; a title with no header row in the current list is
        // skipped.
        for (String sectionDate : sectionDateSet) {
            int pos = -1;
            for (int i = 0; i < result.size(); i++) {
                ClassifyListItem sectionItem = getItemAt(result, i);
                if (sectionItem != null && sectionItem.isSection()) {
                    LogUtil.debug(logTag, sectionDate + ";" + sectionItem.date);
                    if (sectionDate.equals(sectionItem.date)) {
                        pos = i;
                        break;
                    }
                }
            }

            LogUtil.debug("binarySearch:pos:", pos + "");
            if (pos >= 0) {
                ClassifyListItem sectionItem = getItemAt(result, pos);
                // reset edit count
                EditModeType type;
                // Takes this header's old unselectable counts out of the global counts before
                // recounting; an edit mode the global map lacks gets 0.
                for (Iterator iterator = editModeHelpers.keySet().iterator(); iterator.hasNext(); ) {
                    type = (EditModeType) iterator.next();
                    if (selectState.unselectableCounts.containsKey(type)) {
                        selectState.unselectableCounts.put(type, selectState.getUnselectableCount(type) - sectionItem.selectCount.getUnselectableCount(type));
                    } else {
                        selectState.unselectableCounts.put(type, 0);
                    }
                }

                // The old counts are cleared and the rows are counted into a fresh helper, which
                // then replaces the header's selectCount.
                sectionItem.selectCount.unselectableCounts.clear(); // 清空各编辑模式下的计数
                SelectCountHelper sectionRefer = new SelectCountHelper();
                ClassifyListItem listItem;
                // Relies on the header being followed directly by its old totalCount rows: a
                // header at position 5 with totalCount 3 recounts rows 6, 7 and 8.
                for (int j = 1; j <= sectionItem.selectCount.totalCount; j++) {
                    listItem = getItemAt(result, pos + j);
                    SelectCountHelper.recountItem(listItem, editModeHelpers, selectState, sectionRefer, editModeType);
                }
                sectionItem.selectCount = sectionRefer;
                LogUtil.debug(logTag, sectionItem.selectCount.totalCount + ";" + sectionItem.selectCount.selectedCount + ";" + sectionItem.selectCount.getUnselectableCount(editModeType));
            }
        }
        return result;
    }

    /**
     * Returns null unless the flag is "init" or "add_one" and data is non-empty. Builds image
     * rows, restores their selection on "init", sorts newest first, then emits a banner ad and a
     * header each time the baby-age title changes, counting rows into the running section counter.
     */
    synchronized List<ClassifyListItem> loadItems(ArrayList<AbsImageInfo> data, String flag) {
        List<ClassifyListItem> result = null;
        if ((flag.equals("init") || flag.equals("add_one")) && data != null && data.size() > 0) {
            // Global counts restart because every row is counted again below.
            selectState.reset();
            LogUtil.debug(logTag, cachedItems.size() + ";" + data.size());
            result = new ArrayList<>();

            // display item
            List<ClassifyListItem> temp = new ArrayList<>();
            if (flag.equals("init") && cachedItems.size() > 0) {
                cachedItems.clear();
            } else if ("add_one".equals(flag) && cachedItems.size() > 0) {
                // "add_one" merges the new images into the previous rows; an image already cached
                // is added again as a second row, since nothing here removes duplicates.
                temp.addAll(cachedItems);
            }
            String section;
            for (AbsImageInfo info : data) {
                long dateMs = ImageInfoUtils.getTime(info);
                section = dateFormatter.formatDate(context, dateMs);
                ClassifyListItem item = new ClassifyListItem(1, section, info);
                //处理编辑状态
                if (flag.equals("init") && isEditorMode() && selectedImages != null && selectedImages.size() > 0 && selectedImages.contains(info)) {
                    item.isSelected = true;
                }
                temp.add(item);
            }

            SelectCountHelper sectionRefer = new SelectCountHelper();
            String flagName = "";
            ItemSection curSection = null;

            // Newest first, so rows sharing a title are next to each other and each title change
            // starts a new section.
            Collections.sort(temp, new TimeClassifyImageComparator(true));
            int sectionPos = 0;
            for (final ClassifyListItem item : temp) {
                long dateMs = ImageInfoUtils.getTime(item.imageInfo);
                section = formatSectionDate(dateMs);
                // The first row always starts a section because flagName starts empty.
                if (!flagName.equals(section)) {
                    // The last row belongs to the section just finished, so its section gets a
                    // copy of the running counts before the counter resets for the new section.
                    if (result.size() > 0) {
                        final ItemSection lastSection = result.get(result.size() - 1).section;
                        lastSection.selectCount = new SelectCountHelper(sectionRefer);
                        sectionRefer.reset();
                    }
                    //添加广告
                    ClassifyListItem bannerItem = getBannerAdItem(sectionPos);
                    if (bannerItem != null) {
                        result.add(bannerItem);
                    }
                    //添加虚拟section
                    ClassifyListItem sectionItem;
                    // An existing header with the same date is reused unless it is already in
                    // this build, so its object and state carry over between rebuilds. New
                    // headers with an unknown date are recorded in sectionItems for later lookups.
                    sectionItem = findSectionByDate(section);
                    if (sectionItem != null && !result.contains(sectionItem)) {
                        // A header is its own section, so rows that point at it update its
                        // selectCount directly.
                        sectionItem.section = sectionItem;
                        result.add(sectionItem);
                    } else {
                        boolean knownDate = sectionItem != null;
                        sectionItem = new ClassifyListItem(0, section, null);
                        sectionItem.section = sectionItem;
                        sectionItem.date = section;
                        result.add(sectionItem);
                        if (!knownDate) {
                            sectionItems.add(sectionItem);
                        }
                    }

                    sectionPos++;

                    // The header just added is the last row, whichever branch above ran.
                    curSection = result.get(result.size() - 1);

                    flagName = section;
                }
                // Counts the row into both the running section counter and the global selectState.
                SelectCountHelper.countItem(item, editModeHelpers, selectState, sectionRefer, editModeType);
                item.section = curSection;

                result.add(item);
            }

            // Closes the final section; data was non-empty, so the last row is an image row whose
            // section is the last header.
            if (result.size() > 0) {
                final ItemSection lastSection = result.get(result.size() - 1).section;
                lastSection.selectCount = new SelectCountHelper(sectionRefer);
            }
            //添加单图广告
            insertItemAds(result);
            // 处理大图
            applySpanSizes(result);
            // Only image rows are cached; headers and ads are rebuilt on every build.
            cachedItems.clear();
            cachedItems.addAll(temp);
        }
        return result;
    }

    /**
     * Turns a photo time into a section title, counted from babyBirthTime when baby info is set,
     * else a plain formatted date. Photos taken before the birth also get a plain date. In the
     * first year the checks run in order: the birthday, day 29 for the full-month title, days
     * under 30 as a day count, day 179 for the half-year title, then a month count.
     */
    private String formatSectionDate(long dateMs) {
        final String section;
        if (!TextUtils.isEmpty(babyName) && babyBirthTime > 0) {

            String birthDay = context.getString(R.string.str_time_baby_birth);
            String birthDayXDay = context.getString(R.string.str_time_baby_x_day);
            String birthDayXFullMoon = context.getString(R.string.str_time_baby_x_full_moon);
            String birthDayXMonth = context.getString(R.string.str_time_baby_x_month);
            String birthDayHalfYear = context.getString(R.string.str_time_baby_half_year);
            String xYearBirthday = context.getString(R.string.str_time_baby_birth_year);
            String birthdayXYear = context.getString(R.string.str_time_baby_birthday_year);
            String xYearHalfYear = context.getString(R.string.str_time_baby_x_year_half_year);
            // Element 0 is the whole years and element 1 the months between birth and the photo,
            // as used below.
            long[] deltaTime = dateFormatter.getDeltaYearMonth(babyBirthTime, dateMs);
            long deltaYear = deltaTime[0];
            long deltaMonth = deltaTime[1];
            long deltaDay = dateFormatter.getDeltaDays(babyBirthTime, dateMs);
            boolean isBirthDay = dateFormatter.isBirthday(babyBirthTime, dateMs);
            if (dateMs < babyBirthTime) {
                // 出生前的时间按普通日期显示
                section = dateFormatter.formatDate(context, dateMs);
            } else if (deltaYear < 1) {
                // 小于一周岁
                if (isBirthDay) {
                    section = babyName + birthDay;
                } else if (deltaDay == 29) {
                    section = babyName + birthDayXFullMoon;
                } else if (deltaDay < 30) {
                    // For example, a photo taken 10 days after birth that is neither the birthday
                    // nor day 29 gets "10" followed by the day-count string.
                    section = deltaDay + birthDayXDay;
                } else if (deltaDay == 179) {
                    section = babyName + birthDayHalfYear;
                } else {
                    section = deltaMonth + birthDayXMonth;
                }
            } else {
                // 满一周岁及以上
                if (isBirthDay) {
                    section = babyName + deltaYear + xYearBirthday;
                } else if (Math.abs(deltaDay - 365 * deltaYear) == 179) {
                    section = babyName + deltaYear + xYearHalfYear;
                } else {
                    // Otherwise the title joins the year count and month count, each followed by
                    // its unit string.
                    section = deltaYear + birthdayXYear + deltaMonth + birthDayXMonth;
                }
            }
        } else {
            section = dateFormatter.formatDate(context, dateMs);
        }
        return section;
    }

    /**
     * Same build as loadItems, but titles are day strings from formatDay, each row's date is set
     * to its title, and the method is not synchronized. Returns null unless the flag is "init" or
     * "add_one" and data is non-empty.
     */
    List<ClassifyListItem> buildItemsByDate(ArrayList<AbsImageInfo> data, String flag) {
        List<ClassifyListItem> result = null;
        if ((flag.equals("init") || flag.equals("add_one")) && data != null && data.size() > 0) {
            final DateFormatHelper dateUtil = new DateFormatHelper();
            result = new ArrayList<>();

            // display item
            List<ClassifyListItem> temp = new ArrayList<>();
            selectState.reset();
            LogUtil.debug(logTag, cachedItems.size() + ";" + data.size());
            if (flag.equals("init") && cachedItems.size() > 0) {
                cachedItems.clear();
            } else if (flag.equals("add_one") && cachedItems.size() > 0) {
                temp.addAll(cachedItems);
            }
            String section;
            for (AbsImageInfo info : data) {
                long dateMs = ImageInfoUtils.getTime(info);
                section = dateUtil.formatDay(context, dateMs);
                ClassifyListItem item = new ClassifyListItem(1, section, info);
                item.date = section;
                //处理编辑状态
                if (flag.equals("init") && isEditorMode() && selectedImages != null && selectedImages.size() > 0 && selectedImages.contains(info)) {
                    item.isSelected = true;
                }
                temp.add(item);
            }

            Collections.sort(temp, new TimeClassifyImageComparator(true));
            String flagName = "";

            SelectCountHelper sectionRefer = new SelectCountHelper();
            ItemSection curSection = null;
            int sectionPos = 0;
            for (int i = 0; i < temp.size(); i++) {
                ClassifyListItem item = temp.get(i);
                long dateMs = ImageInfoUtils.getTime(item.imageInfo);
                section = dateUtil.formatDay(context, dateMs);
                if (!flagName.equals(section)) {
                    // Closes the previous section only once the list holds more than one row,
                    // which is already true whenever a second title arrives.
                    if (result.size() > 1) {
                        final ItemSection lastSection = result.get(result.size() - 1).section;
                        lastSection.selectCount = new SelectCountHelper(sectionRefer);
                        sectionRefer.reset();
                    }
                    //添加广告
                    ClassifyListItem bannerItem = getBannerAdItem(sectionPos);
                    if (bannerItem != null) {
                        result.add(bannerItem);
                    }
                    //添加section
                    ClassifyListItem sectionItem;
                    sectionItem = findSectionByDate(section);
                    // A header remembered from an earlier build is always reused here, and only
                    // new headers are added to sectionItems.
                    if (sectionItem != null) {
                        sectionItem.section = sectionItem;
                        result.add(sectionItem);
                    } else {
                        sectionItem = new ClassifyListItem(0, section, null);
                        sectionItem.date = section;
                        sectionItem.section = sectionItem;
                        result.add(sectionItem);
                        sectionItems.add(sectionItem);
                    }

                    sectionPos++;

                    curSection = result.get(result.size() - 1);

                    flagName = section;
                }

                SelectCountHelper.countItem(item, editModeHelpers, selectState, sectionRefer, editModeType);
                item.section = curSection;

                result.add(item);
            }

            if (result.size() > 0) {
                final ItemSection lastSection = result.get(result.size() - 1).section;
                lastSection.selectCount = new SelectCountHelper(sectionRefer);
            }
            //添加单图广告
            insertItemAds(result);
            // 处理大图
            applySpanSizes(result);
            cachedItems.clear();
            cachedItems.addAll(temp);
        }
        return result;
    }

    /**
     * 删除指定广告
     */
    private synchronized List<ClassifyListItem> deleteAds(ArrayList<AbsImageInfo> data, String flag) {
        List<ClassifyListItem> result = new ArrayList<ClassifyListItem>(1);
        result.addAll(displayItems);

        if (data != null && data.size() > 0 && (flag.equals("delete_banner_ad") || flag.equals("delete_item_ad"))) {
            for (AbsImageInfo absImageInfo : data) {
                Iterator<ClassifyListItem> iterator = result.iterator();
                // Removal goes through the iterator so the list can shrink while it is walked.
                while (iterator.hasNext()) {
                    ClassifyListItem item = iterator.next();
                    if (flag.equals("delete_banner_ad")) {
                        if (item != null && item.bannerAd != null && item.bannerAd.adId == absImageInfo.recordId) {
                            iterator.remove();
                            if (bannerAdList.contains(item.bannerAd)) {
                                bannerAdList.remove(item.bannerAd);
                            }
                        }
                    } else {
                        if (item != null && item.itemAd != null && item.itemAd.adId == absImageInfo.recordId) {
                            if (item.section != null) { // 更新section
                                // A single-image ad was counted into its section when inserted, so
                                // it is uncounted before removal to keep the header totals right.
                                SelectCountHelper.uncountItem(item, editModeHelpers, selectState, item.section.selectCount);
                            }
                            iterator.remove();
                            if (itemAdList.contains(item.itemAd)) {
                                itemAdList.remove(item.itemAd);
                            }
                        }
                    }
                }
            }
        }

        // Spans are reapplied because removing rows shifts the grid.
        applySpanSizes(result);
        return result;
    }

    /**
     * Removes the given images from a copy of the current rows, uncounting each one from its
     * section and dropping it from selectedImages and cachedItems. A header whose totalCount falls
     * below 1 is removed as well. Null or empty data gives an empty list.
     */
    private List<ClassifyListItem> deleteItems(ArrayList<AbsImageInfo> data, String flag) {
        List<ClassifyListItem> result = new ArrayList<>(0);
        if (data != null && data.size() > 0) {

            List<AbsImageInfo> delList = new ArrayList<>(0);
            delList.addAll(data);

            Collections.sort(delList, new ImageMgr.ImageComparator());

            if (!TextUtils.isEmpty(flag) && flag.equals("delete")) {
                result.addAll(displayItems);
                for (AbsImageInfo info : delList) {
                    // Rows are matched by image id ignoring case; an image not shown is skipped.
                    final int absoluteAdapterPos = indexOfItem(result, info.getImageId());
                    if (absoluteAdapterPos >= 0) {
                        ClassifyListItem item = result.get(absoluteAdapterPos);
                        if (item != null) {
                            ItemSection section = item.section;
                            // Assumes every image row has a section, which the build methods
                            // always set.
                            SelectCountHelper.uncountItem(item, editModeHelpers, selectState, section.selectCount);
                            result.remove(item);
                            if (selectedImages != null && selectedImages.contains(item.imageInfo)) {
                                selectedImages.remove(item.imageInfo);
                            }
                            if (cachedItems != null && cachedItems.contains(item)) {
                                cachedItems.remove(item);
                            }
                            // Only a header is removed here, and only once its last counted row is
                            // gone, so the next build creates a fresh header for that title.
                            if (section.selectCount.totalCount < 1 && section instanceof ClassifyListItem) {
                                if (result.contains(section)) {
                                    result.remove(section);
                                }
                                if (sectionItems.contains(section)) {
                                    sectionItems.remove(section);
                                }
                            }
                        }
                    }
                }
            }
            delList.clear();
        }
        applySpanSizes(result);
        LogUtil.debug(logTag, "processDelete finish");
        return result;
    }

    /**
     * An empty or null list is left untouched.
     */
    private void applySpanSizes(List<ClassifyListItem> result) {
        if (result == null || result.size() <= 0) {
            return;
        }

        if (itemType == 1
                || itemType == 5) {
            ListSortHelper.applyLayout(result, 1);
        } else {
            ListSortHelper.applyLayout(result, 2);
        }
    }

    @Override
    void replaceItems(List<ClassifyListItem> newItems, String flag) {
        if (newItems != null && displayItems != null) {
            if (listener != null) {
                listener.onDataChanged();
            }
            displayItems.clear();
            displayItems.addAll(newItems);

            refreshAll();
            updateSelectionState();
            newItems.clear();
        }
    }

    /**
     * Resets the selected counts on every row that has them, along with each flag, the global
     * selected count and the set. Unselectable counts are left as they are.
     */
    public void clearSelection() {
        if (displayItems != null && displayItems.size() > 0) {
            for (ClassifyListItem item : displayItems) {
                if (item != null) {
                    if (item.selectCount != null) {
                        item.selectCount.selectedCount = 0;
                    }
                    item.isSelected = false;
                }
            }
        }
        selectState.selectedCount = 0;
        if (selectedImages != null) {
            selectedImages.clear();
        }
        refreshAll();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_common_section_view, parent, false);
            viewHolder = new SectionViewHolder(v, clickListener, longClickListener);
        } else if (viewType == 4) {//广告位
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_banner_ad_view, parent, false);
            viewHolder = new ClassifyBannerAdHolder(v, clickListener);
        } else if (viewType == 3) {//单图广告
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_ad_item_view, parent, false);
            viewHolder = new AdPhotoHolder(v, clickListener);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_common_item_view, parent, false);
            viewHolder = new ImageViewHolder(v, clickListener, longClickListener);
        }
        return viewHolder;
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (UIUtil.isValidPosition(position, displayItems)) {
            ClassifyListItem item = displayItems.get(position);
            if (item != null) {
                View convertView = viewHolder.itemView;

                SpannableGridLayoutManager.LayoutParams layoutParams = (SpannableGridLayoutManager.LayoutParams) convertView.getLayoutParams();
                if (item.isSection()) {
                    layoutParams.setRowCol(item.getRowSpan(), item.getColSpan());
                    layoutParams.setForceHeightSize(stickerHeight);
                } else if (item.isBannerAd()) {
                    layoutParams.setRowCol(item.getRowSpan(), item.getColSpan());
                    layoutParams.setForceHeightSize(bannerHeight);
                } else {
                    layoutParams.setRowCol(item.getRowSpan(), item.getColSpan());
                }
                convertView.setLayoutParams(layoutParams);

                int viewType = viewHolder.getItemViewType();
                if (viewType == 0) {
                    ((SectionViewHolder) viewHolder).bind(item, imageLoader, isEditorMode, editModeType, editModeHelpers.get(editModeType));
                } else if (viewType == 4) {
                    ((ClassifyBannerAdHolder) viewHolder).bindItem(item.bannerAd, imageLoader);
                    // Two usage events are reported on every bind of an ad row, so a row scrolled
                    // back into view reports again.
                    if (item.bannerAd != null) {
                        FeatureUploadManager.report(80229);
                        //上报广告展示统计
                        FeatureUploadManager.report(80233, FUsageTextBuilder.build(item.bannerAd.positionId, item.bannerAd.adId, 1));
                    }
                } else if (viewType == 3) {
                    ((AdPhotoHolder) viewHolder).bindItem(item.itemAd, imageLoader);
                    if (item.itemAd != null) {
                        FeatureUploadManager.report(80229);
                        //上报广告展示统计
                        FeatureUploadManager.report(80233, FUsageTextBuilder.build(item.itemAd.positionId, item.itemAd.adId, 1));
                    }
                } else {
                    ((ImageViewHolder) viewHolder).bind(item, imageLoader, isEditorMode, editModeType, editModeHelpers.get(editModeType));
                }

            }
        }
    }

    /**
     * Returns null for a position outside displayItems instead of throwing.
     */
    public ClassifyListItem getItem(int position) {
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            return displayItems.get(position);
        }
        return null;
    }

    public ClassifyListItem getItemAt(List<ClassifyListItem> items, int position) {
        if (position >= 0 && items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            ClassifyListItem item = displayItems.get(position);
            if (item != null) {
                type = item.type;
            }
        }
        return type;
    }

    public boolean isEditorMode() {
        return isEditorMode;
    }

    public void setEditorMode(boolean editorMode) {
        isEditorMode = editorMode;
    }

    public void setEditModeType(EditModeType editModeType) {
        this.editModeType = editModeType;
    }

    /**
     * Toggles a row in edit mode. For a header, every selectable row among the totalCount rows
     * after it follows the header's new state, with section and global counts moved one by one.
     * For an image row, its header's count changes, and the header is marked selected once
     * selected plus unselectable rows equal the total. For example, a total of 4 with 1
     * unselectable marks the header when its selected count goes from 2 to 3.
     */
    public void toggleSelection(int position) {
        if (!(displayItems == null || displayItems.size() <= 0 || position <= -1 || position >= displayItems.size())) {
            ClassifyListItem temp = getItem(position);
            boolean select = temp.isSelected ? false : true;
            temp.isSelected = select;
            refreshItem(position);
            if (temp.type == 0) {
                final int pos = position;
                ClassifyListItem imageChildItem;
                for (int i = 1; i <= displayItems.get(pos).selectCount.totalCount; i++) {
                    imageChildItem = getItem(pos + i);
                    if (editModeHelpers.get(editModeType).canSelect(imageChildItem, editModeType)) {
                        if (select) {
                            if (!imageChildItem.isSelected) {
                                imageChildItem.isSelected = true;
                                addSelected(imageChildItem.imageInfo);
                                temp.selectCount.selectedCount = temp.selectCount.selectedCount + 1;
                                selectState.selectedCount++;
                            }
                        } else if (imageChildItem.isSelected) {
                            imageChildItem.isSelected = false;
                            removeSelected(imageChildItem.imageInfo);
                            temp.selectCount.selectedCount--;
                            selectState.selectedCount--;
                        }

                        refreshItem(pos + i);
                    }
                }
                updateSelectionState();
            } else if (editModeHelpers.get(editModeType).canSelect(temp, editModeType)) {
                ItemSection sectionItem = temp.section;
                if (select) {
                    addSelected(temp.imageInfo);
                    sectionItem.selectCount.selectedCount++;
                    selectState.selectedCount++;
                    updateSelectionState();
                    if (sectionItem.selectCount.selectedCount + sectionItem.selectCount.getUnselectableCount(editModeType) == sectionItem.selectCount.totalCount) {
                        ((ClassifyListItem) sectionItem).isSelected = true;
                        refreshItem(displayItems.indexOf(sectionItem));
                    }
                } else {
                    removeSelected(temp.imageInfo);
                    sectionItem.selectCount.selectedCount--;
                    selectState.selectedCount--;
                    updateSelectionState();
                    ((ClassifyListItem) sectionItem).isSelected = false;
                    refreshItem(displayItems.indexOf(sectionItem));
                }
            }
            LogUtil.debug(logTag, "nowItem.mSectionRefer" + temp.section.selectCount.totalCount + ":" + temp.section.selectCount.selectedCount + ":" + temp.section.selectCount.getUnselectableCount(editModeType));
        }
    }

    private void addSelected(AbsImageInfo info) {
        if (info != null && !selectedImages.contains(info)) {
            selectedImages.add(info);
        }
    }

    /**
     * Select-all counts as reached when selected plus unselectable rows equal the global total.
     */
    private void updateSelectionState() {
        LogUtil.debug(logTag, selectState.getUnselectableCount(editModeType) + ";" + selectState.selectedCount + ";" + selectState.totalCount);
        boolean enableSelectAll = selectState.getUnselectableCount(editModeType) + selectState.selectedCount == selectState.totalCount;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(enableSelectAll, selectedImages.size());
        }
    }

    private void removeSelected(AbsImageInfo info) {
        if (info != null && selectedImages.contains(info)) {
            selectedImages.remove(info);
        }
    }

    public int getSelectedCount() {
        return selectedImages != null ? selectedImages.size() : 0;
    }


    /**
     * Returns a new list, so later selection changes do not affect it.
     */
    public ArrayList<AbsImageInfo> getSelectedList() {
        return new ArrayList<AbsImageInfo>(selectedImages);
    }

    /**
     * Returns the live set, so changes made by the caller change the adapter's selection.
     */
    public Set<AbsImageInfo> getSelectedSet() {
        return selectedImages;
    }

    /**
     * 返回列表中所有图片项的图片信息
     *
     * @return 图片信息列表
     */
    public ArrayList<AbsImageInfo> getSelectedImages() {
        ArrayList<AbsImageInfo> result = new ArrayList<>();
        if (displayItems != null) {
            for (ClassifyListItem item : displayItems) {
                if (item.type == 1) {
                    result.add(item.imageInfo);
                }
            }
        }
        return result;
    }

    public List<ClassifyListItem> getItems() {
        return displayItems;
    }


    /**
     * Exact, case-sensitive id match that skips headers and rows without an image, unlike
     * indexOfItem, which ignores case.
     */
    public ClassifyListItem findItemById(String id) {
        for (int i = 0; i < getItemCount(); i++) {
            if ((displayItems != null) && (displayItems.get(i).type != 0) && (displayItems.get(i).imageInfo != null)) {
                if (id.equals(displayItems.get(i).imageInfo.getImageId())) {
                    return displayItems.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Skips headers and rows with an empty id, and returns -1 when nothing matches.
     */
    public int indexOfItem(List<ClassifyListItem> items, String id) {
        if (items == null)
            return -1;
        for (int i = 0; i < items.size(); i++) {
            ClassifyListItem item = items.get(i);
            if (item != null && !item.isSection() && item.imageInfo != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(item.imageInfo.getImageId())) {
                if (id.equalsIgnoreCase(item.imageInfo.getImageId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return displayItems != null ? displayItems.size() : 0;
    }

    @Override
    public List<ClassifyListItem> getPreloadItems(int position) {
        // Gives one row per position and does no bounds check, so the position must be a valid
        // index into displayItems.
        return Collections.singletonList(displayItems.get(position));
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(ClassifyListItem photoClassifyListItem) {
        // Only image rows get a thumbnail request; headers and ads return null.
        if (photoClassifyListItem != null && photoClassifyListItem.type == 1 && photoClassifyListItem.imageInfo != null) {
            return imageLoader.loadThumbnail(photoClassifyListItem.imageInfo);
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(ClassifyListItem photoClassifyListItem, int maxWidth, int maxHeight) {
        if (photoClassifyListItem != null && photoClassifyListItem.type == 1 && photoClassifyListItem.imageInfo != null) {
            return imageLoader.getThumbnailSize(photoClassifyListItem.imageInfo);
        }
        return null;
    }

    /**
     * The flag makes buildItems send the data to refreshSectionCount.
     */
    public void refreshSections(ArrayList<AbsImageInfo> data) {
        DataWrapper dataListWrapper = new DataWrapper(data, "refresh_section_count");
        loadData(dataListWrapper);
    }

    public int getTotalCount() {
        return selectState.totalCount;
    }

    public boolean isAllSelected() {
        return selectState.selectedCount + selectState.getUnselectableCount(editModeType) == getTotalCount();
    }

    /**
     * Selecting marks every row the current helper allows and sets each header to its total minus
     * its unselectable rows. The global count becomes the sum over headers: totals 5 and 3 with 1
     * unselectable in the second give 5 + 2 = 7. Deselecting delegates to clearSelection.
     */
    public void selectAll(boolean select) {
        if (!select) {
            clearSelection();
        } else if (displayItems != null && displayItems.size() > 0) {
            int count = 0;
            for (ClassifyListItem item : displayItems) {
                if (item != null) {
                    if (editModeHelpers.get(editModeType).canSelect(item, editModeType)) {
                        // Headers carry no image, and addSelected ignores null.
                        addSelected(item.imageInfo);
                        item.isSelected = select;
                    }
                    if (item.type == 0) {
                        item.selectCount.selectedCount = item.selectCount.totalCount - item.selectCount.getUnselectableCount(editModeType);
                        count += item.selectCount.selectedCount;
                        item.isSelected = select;
                    }
                    selectState.selectedCount = count;
                }
            }
            refreshAll();
        }
        updateSelectionState();
    }

    /**
     * Only updates the fields; titles already built keep their text until the next build.
     */
    public void setBabyInfo(String name, long birthDay) {
        babyName = name;
        babyBirthTime = birthDay;
    }


    /**
     * Returns a new banner row for the first ad whose sectionIndex equals the header count so far,
     * so at most one banner goes before each header.
     */
    private ClassifyListItem getBannerAdItem(int numSection) {
        if (bannerAdList != null && bannerAdList.size() > 0) {
            for (ClassifyBannerAd bannerAd : bannerAdList) {
                if (bannerAd != null) {
                    int sectionNum = bannerAd.sectionIndex;
                    if (sectionNum == numSection) {//插到对应序号的section之前
                        return new ClassifyListItem(4, bannerAd);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 插入单图广告
     */
    private void insertItemAds(List<ClassifyListItem> result) {
        if (itemAdList != null && itemAdList.size() > 0) {
            int posAdd = 0;
            int numSec = 0;
            for (ClassifyItemAd item : itemAdList) {
                if (item != null) {
                    numSec = 0;
                    posAdd = 0;
                    for (ClassifyListItem section : result) {
                        if (section.isSection()) {
                            if (item.sectionIndex == numSec) {//找到当前section的节点
                                int realItemPos;
                                // Clamps to the section's end: a header at index 4 with 6 rows and
                                // itemIndex 10 gives 6 + 4 + 1 = 11, just after its last row,
                                // while itemIndex 2 gives 7.
                                if (section.selectCount.totalCount < item.itemIndex) {
                                    realItemPos = section.selectCount.totalCount + posAdd + 1;// 数量不足时插到section尾部
                                } else {
                                    realItemPos = item.itemIndex + posAdd + 1;
                                }
                                ClassifyListItem itemAd = new ClassifyListItem(3, item);
                                itemAd.section = section;
                                // The ad is counted into its section, so later totals and deletes
                                // account for it.
                                SelectCountHelper.countItem(itemAd, editModeHelpers, selectState, section.selectCount, editModeType);
                                result.add(realItemPos, itemAd);
                                // Stops the walk right after inserting, because the for-each loop
                                // would fail if it went on over the list it just changed.
                                break;
                            }
                            numSec++;
                        }
                        posAdd++;
                    }
                }
            }
        }
    }


    /**
     * 获取时光相册比较器
     */
    public static class TimeClassifyImageComparator implements Serializable, Comparator<ClassifyListItem> {
        private boolean isInvertedOrder = true;//是否倒序
        /**
         * Constructor
         *
         * @param isInvertedOrder true means to make the order inverted ,false means ascending
         */
        public TimeClassifyImageComparator(boolean isInvertedOrder) {
            this.isInvertedOrder = isInvertedOrder;
        }

        @Override
        public int compare(ClassifyListItem image1, ClassifyListItem image2) {
            long ret = 0;
            if (isInvertedOrder) {//默认倒序
                ret = ImageInfoUtils.getTime(image1.imageInfo) - ImageInfoUtils.getTime(image2.imageInfo);
            } else {
                ret = ImageInfoUtils.getTime(image2.imageInfo) - ImageInfoUtils.getTime(image1.imageInfo);
            }
            // The sign is taken from the long difference rather than casting it to int, so large
            // time gaps cannot overflow; with inverted order, times 200 and 100 give 100 > 0, so
            // -1 puts the newer row first.
            return ret > 0 ? -1 : ret < 0 ? 1 : 0;
        }

    }

}
