/*
 * Turns flat lists of images into the rows of a dated timeline for a RecyclerView laid out by
 * SpannableGridLayoutManager, and keeps the selection state of those rows. Changes arrive as
 * ItemTag tasks. runTask picks the work by tag.title: "delete", "update", or anything else for
 * init/add. It puts the rebuilt row list in tag.extra, and onTaskFinished copies that list into
 * displayItems and notifies the view. Row itemType is also the view type: 5 is the pinned tag row,
 * 0 a day header, 1 an image and 2 the footer. Each header's checkedState counts the images under
 * it, the inherited defaults counter holds the totals, and the selection methods keep both in step
 * with selectedItems.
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
import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyAgeLabeler;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageGroupItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.holder.BabyAlbumTagViewHolder;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.holder.OptionHolder;
import com.tencent.gallerymanager.ui.holder.PhotoItemHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ListUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupedPhotoAdapter extends BaseTaskAdapter<ImageGroupItem>
        implements ListPreloader.PreloadModelProvider<ImageGroupItem>, ListPreloader.PreloadSizeProvider<ImageGroupItem> {

    private final String tagName = AlbumDetailAdapter.class.getSimpleName();
    /**
     * Searched by findItemByTag for a header whose group key equals a day title, so the header can
     * be reused on rebuild; processDeletedData drops headers that become empty.
     */
    private final List<ImageGroupItem> sourceItems;
    /**
     * Image rows (type 1) from the last init or add, sorted newest first; an "add" merges new
     * images into these so the whole timeline is rebuilt from old and new together.
     */
    private final List<ImageGroupItem> sectionItems;
    /**
     * The rows the RecyclerView shows; list index equals adapter position, and every accessor
     * below reads this list.
     */
    private final List<ImageGroupItem> displayItems;
    private final Context context;
    private boolean hasFooter = false;
    private GlideImageLoader<ImageGroupItem> imageLoader;
    private OptionType selectMode = OptionType.NONE;
    /**
     * Selected rows, matched by ImageGroupItem equality; on "init" with the footer shown, rebuilt
     * rows equal to members are marked selected again.
     */
    private Set<ImageGroupItem> selectedItems;
    /**
     * Day title to the header row created for it during processAddedData.
     */
    private Map<String, ImageGroupItem> tagToItem;
    private String headerTag;
    /**
     * Forced height in pixels of the pinned type-5 row, fixed at 100 dp.
     */
    private int stickerHeight;
    private int sectionHeight;
    /**
     * Each of these two flags lets its report in onBindViewHolder fire at most once per adapter
     * instance.
     */
    private boolean hasShownFaceTip = false;
    private boolean hasShownClusterTip = false;


    public GroupedPhotoAdapter(GlideImageLoader<ImageGroupItem> imageLoader, Context context) {
        this.context = context;
        this.imageLoader = imageLoader;
        sourceItems = new ArrayList<>();
        sectionItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        tagToItem = new HashMap<>();
        selectedItems = new HashSet<>();
        stickerHeight = GalleryActionUtils.dpToPxNoActivity(100.0f);
        sectionHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
    }


    /**
     * The set would ignore a duplicate anyway; null items are skipped.
     */
    private void addSelected(ImageGroupItem item) {
        if (item != null && !selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    /**
     * Linear search over sourceItems that returns the first row whose group key equals tag, or
     * null for an empty tag or no match.
     */
    private ImageGroupItem findItemByTag(String tag) {
        ImageGroupItem groupItem = null;
        if (!TextUtils.isEmpty(tag) && sourceItems != null) {
            for (ImageGroupItem item : sourceItems) {
                if (item.getGroupKey().equals(tag)) {
                    groupItem = item;
                    break;
                }
            }
        }
        return groupItem;
    }

    /**
     * Bounds-checked read that returns null outside 0..size-1, so callers can walk past the end of
     * a list without an exception.
     */
    private ImageGroupItem getItemAt(List<ImageGroupItem> list, int pos) {
        ImageGroupItem item = null;
        if (pos >= 0 && list != null && pos < list.size()) {
            Object element = list.get(pos);
            if (element instanceof ImageGroupItem) item = (ImageGroupItem) element;
        }
        return item;
    }

    private boolean hasLoadMoreItem() {
        // The footer is a type-2 row kept at the end of displayItems, so only the last row needs
        // checking.
        if (displayItems.size() > 0 && displayItems.get(displayItems.size() - 1).itemType == 2) {
            return true;
        }
        return false;
    }

    private void onFooterChanged(boolean needTop) {
    }

    private void notifySelectionChanged() {
        // Everything counts as selected when the mode's count plus the selected count equals the
        // flagged total: for example, 10 flagged with 3 counted for the mode and 7 selected gives
        // true. The listener gets the size of selectedItems, not defaults.selectedCount.
        int count = defaults.getCountForKey(selectMode);
        boolean isAllselected = count + defaults.selectedCount == defaults.flaggedCount;//是否是全选
        if (stateListener != null) {
            stateListener.onStateChanged(isAllselected, selectedItems.size());
        }
    }


    /**
     * 处理初始化或者添加进来的数据
     */
    private ItemTag processAddedData(ItemTag tag, String command) {
        // Returns null unless tag.tag is an ArrayList. The copy keeps later changes to that list
        // out of the build.
        if (tag == null || (!(tag.tag instanceof ArrayList))) return null;
        List<AbsImageInfo> items = new ArrayList<>((ArrayList) tag.tag);
        // Only "init" and "add" with at least one image build rows; any other command returns
        // null.
        if ((command.equals("init") || command.equals("add")) && (items.size() > 0)) {
            List<ImageGroupItem> sortedItems = new ArrayList<>();//已经排序好的的数据
            List<ImageGroupItem> newData = new ArrayList<>();//新添加的数据
            // The totals are reset because the whole timeline is recounted below.
            defaults.reset();
            // "init" throws away the previous images, while "add" starts from them, so the merged
            // list holds the old and the new images.
            if (command.equals("init") && sectionItems.size() > 0) { //初始化
                sectionItems.clear();
            } else if ("add".equals(command) && sectionItems.size() > 0) { //添加
                newData.addAll(sectionItems);
            }
            for (AbsImageInfo item : items) {
                ImageGroupItem groupItem = new ImageGroupItem(1, item);
                // Carries selection over a rebuild, but only on "init" while the footer is shown.
                if (command.equals("init") && isFooterShown() && selectedItems != null && selectedItems.size() > 0) {
                    if (selectedItems.contains(groupItem)) groupItem.selected = true;
                }
                newData.add(groupItem);
            }
            // DateComparator(true) puts the newest taken date first, which the grouping loop below
            // depends on.
            Collections.sort(newData, new DateComparator(true));

            // Summaries get an age label only while there is a current baby account; without one
            // they stay empty.
            BabyAccount account = BabyAlbumManager.getInstance().getCurrentAccount();
            BabyAgeLabeler ageLabeler = null;
            if (account != null) {
                ageLabeler = new BabyAgeLabeler();
                ageLabeler.setBirthday(account.babyBirthday, account.babyBirthdayType);
            }

            TimelineDateUtil timelineDateUtil = new TimelineDateUtil();
            SelectionCounter tempCounter = new SelectionCounter();
            String newDetailTitle = "", newDetailSummary = "";
            GalleryItem currentParent = null;
            // Starting at Long.MAX_VALUE makes the first image always open a header. Because
            // images run newest first, a new header opens whenever an image is older than midnight
            // of the current group's day. For example, with a group starting at midnight of some
            // day, an image at 23:00 the day before is smaller, so it opens a new group.
            long currentStartTime = (long) Long.MAX_VALUE;
            GregorianCalendar tmpCalendar = new GregorianCalendar();
            for (int i = 0; i < newData.size(); i++) {
                ImageGroupItem item = newData.get(i);
                long image_time = ImageInfoUtils.getTakenDate(item.imageInfo);
                //开启新标题
                if (currentStartTime > image_time) {
                    //重置当日0时
                    tmpCalendar.setTimeInMillis(image_time);
                    // Truncates the taken time to 00:00 of its day, so later images from the same
                    // day stay in this group.
                    tmpCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    tmpCalendar.set(Calendar.SECOND, 0);
                    tmpCalendar.set(Calendar.MINUTE, 0);
                    currentStartTime = tmpCalendar.getTimeInMillis();

                    newDetailTitle = timelineDateUtil.formatTimelineLabel(context, image_time);
                    newDetailSummary = timelineDateUtil.formatSlashDate(image_time);
                    newDetailSummary = timelineDateUtil.formatWeekLabel(context, image_time);
                    if (ageLabeler != null) {
                        newDetailSummary = ageLabeler.getAgeLabel(image_time);
                    } else {
                        newDetailSummary = "";
                    }
                    // Before a new header opens, the counts gathered in tempCounter belong to the
                    // previous group. The last row's parent is that group's header, so its counter
                    // takes them, and tempCounter restarts at zero.
                    if (sortedItems.size() > 0) {
                        ImageGroupItem lastHeader = sortedItems.get(sortedItems.size() - 1);
                        lastHeader.parent.checkedState.copyFrom(tempCounter);
                        tempCounter.reset();
                    }

                    // A header already present in sourceItems under this title is reused with a
                    // fresh summary; otherwise a new header is created, is its own parent and is
                    // registered in tagToItem.
                    ImageGroupItem existed = findItemByTag(newDetailTitle);
                    if (existed != null) {
                        // 已有该分组头时复用
                        existed.parent = existed;
                        existed.summary = newDetailSummary;
                        sortedItems.add(existed);
                    } else {
                        ImageGroupItem groupHeader = new ImageGroupItem(0, null);
                        groupHeader.checkedState = new SelectionCounter();
                        groupHeader.summary = newDetailSummary;
                        groupHeader.detail = newDetailTitle;
                        groupHeader.parent = groupHeader;
                        sortedItems.add(groupHeader);
                        tagToItem.put(newDetailTitle, groupHeader);
                    }
                    currentParent = sortedItems.get(sortedItems.size() - 1);
                }
                // Counts the image against both the global defaults and the current group's
                // tempCounter, for the active selectMode and its styleMap entry.
                SelectionCounter.addItemToBothHelpers(item, styleMap, defaults, tempCounter, selectMode);

                // Each image points at its day header; the selection and delete code reaches the
                // header's counter through this link.
                item.parent = currentParent;
                sortedItems.add(item);
            }

            // The loop only flushes counts when a new header opens, so the last group's counts are
            // stored here.
            if (sortedItems.size() > 0) {
                ImageGroupItem lastHeader = sortedItems.get(sortedItems.size() - 1);
                lastHeader.parent.checkedState.copyFrom(tempCounter);
            }
            sortListItems(sortedItems);
            // The pinned row is inserted after arranging, so it always sits at index 0, with
            // headerTag as its remark.
            ImageGroupItem pinHeader = new ImageGroupItem(5, null);
            pinHeader.setRemark(headerTag);
            sortedItems.add(0, pinHeader);
            // sectionItems now holds the merged, sorted images that the next "add" will start
            // from.
            sectionItems.clear();
            sectionItems.addAll(newData);
            tag.extra = sortedItems;
            return tag;
        }
        return null;
    }

    private void sortListItems(List<ImageGroupItem> data) {
        if (data != null && data.size() > 0) {
            ListUtils.arrange(data, 2);
        }
    }

    private synchronized ItemTag processDeletedData(ItemTag tag, String command) {
        // Same guard as for adds: null unless tag.tag is an ArrayList.
        if (tag == null || (!(tag.tag instanceof ArrayList))) return null;
        List<AbsImageInfo> paths = new ArrayList<>((ArrayList) tag.tag);
        List<ImageGroupItem> list = new ArrayList<>(0);
        // Only a "delete" with images removes rows; otherwise list stays empty, and that empty
        // list is what goes into tag.extra.
        if (paths.size() > 0 && !TextUtils.isEmpty(command) && command.equals("delete")) {
            List<AbsImageInfo> pathsClone = new ArrayList<>(0);
            pathsClone.addAll(paths);
            // Works on a copy so displayItems is not changed until onTaskFinished swaps the result
            // in.
            list.addAll(displayItems);
            for (AbsImageInfo p : pathsClone) {
                // indexOfImage matches keys case-insensitively and copies the incoming status onto
                // the matched row.
                int pos = indexOfImage(list, p);
                if (pos >= 0) {
                    ImageGroupItem item = list.get(pos);
                    if (item != null) {
                        GalleryItem parent = item.parent;
                        if (parent != null) {
                            // The image is taken out of the global and group counters before the
                            // row is removed, while its parent is still known.
                            SelectionCounter.removeItemFromBothHelpers(item, styleMap, defaults, parent.checkedState, selectMode);

                            list.remove(item);
                            if (selectedItems != null && selectedItems.contains(item)) {
                                selectedItems.remove(item);
                            }
                            if (sectionItems != null && sectionItems.contains(item)) {
                                sectionItems.remove(item);
                            }
                            // flaggedCount is the number of images under a header, so a header
                            // below 1 has none left and is removed from the rows and from
                            // sourceItems.
                            if (parent.checkedState.flaggedCount < 1 && parent instanceof ImageGroupItem) {
                                if (list.contains(parent)) list.remove(parent);
                                if (sourceItems.contains(parent)) sourceItems.remove(parent);
                            }
                        }
                    }
                }
            }
            pathsClone.clear();
        }
        // The remaining rows are arranged again before being handed back in tag.extra.
        sortListItems(list);
        tag.extra = list;
        return tag;
    }

    /**
     * Recounts the header counters for the dates the updated images fall on. tag.extra receives
     * the rows, as for the other tasks, so the recounted headers are rebound with them.
     */
    private synchronized ItemTag processUpdatedData(ItemTag tag) {
        // Same ArrayList guard as the other tasks.
        if (tag == null || (!(tag.tag instanceof ArrayList))) return null;
        ArrayList<AbsImageInfo> paths = new ArrayList<>((ArrayList) tag.tag);
        ArrayList<ImageGroupItem> items = new ArrayList<>();
        // The copy holds the same row objects as displayItems, so the recounted counters land on
        // the headers that are shown.
        items.addAll(displayItems);
        ArrayList<Integer> changedPositions = new ArrayList<>();

        // 按时间排序
        Collections.sort(paths, new ImageManager.AbsImageInfoDateComparator());

        TimelineDateUtil timelineDateUtil = new TimelineDateUtil();

        // 获取更新的数据涉及的日期
        Set<String> dates = new HashSet<>();
        // Collects distinct day titles; several images from one day give one title, so each header
        // is recounted once.
        for (AbsImageInfo p : paths) {
            String date = timelineDateUtil.formatTimelineLabel(context, ImageInfoUtils.getTakenDate(p));
            dates.add(date);
        }


        // 从已有的分类列表查询包含这些日期的分类位置
        for (String date : dates) {
            // Finds the first header whose detail equals the day title; pos stays -1 when no such
            // header exists, and that date is skipped.
            int pos = -1;
            for (int i = 0; i < items.size(); i++) {
                ImageGroupItem item = getItemAt(items, i);
                if (item != null && item.isHeader()) {
                    String newTitle = date + ";" + item.detail;
                    if (date.equals(item.detail)) {
                        pos = i;
                        break;
                    }
                }
            }
            String msg = "" + pos;
            if (pos >= 0) {
                // 更新这些位置的数据
                GalleryItem header = getItemAt(items, pos); // 找到分组头
                // Removes this header's share from each global per-style count before the recount
                // adds it back. For example, a global count of 5 with 2 from this header becomes
                // 3. Styles that defaults does not hold yet start at 0.
                Set<OptionType> styles = styleMap.keySet();
                for (OptionType style : styles) {
                    if (defaults.keyCounts.containsKey(style)) {
                        int value = defaults.getCountForKey(style) - header.checkedState.getCountForKey(style);
                        defaults.keyCounts.put(style, value);
                    } else {
                        defaults.keyCounts.put(style, 0);
                    }
                }
                header.checkedState.keyCounts.clear();
                SelectionCounter tempCounter = new SelectionCounter();
                // A header's images follow it directly, flaggedCount rows long, so rows pos+1 to
                // pos+flaggedCount are recounted; getItemAt gives null past the end.
                for (int i = 1; i <= header.checkedState.flaggedCount; i++) {
                    ImageGroupItem item = getItemAt(items, pos + i);
                    SelectionCounter.addItemPreferSecond(item, styleMap, defaults, tempCounter, selectMode);
                }
                // The header's old counter is replaced by the fresh one built from its images.
                header.checkedState = tempCounter;

                String msg3 = header.checkedState.flaggedCount + ";" + header.checkedState.selectedCount + ";"
                        + header.checkedState.getCountForKey(selectMode);
                changedPositions.add(pos);
            }
        }

        String msg = "";
        for (int i = 0; i < items.size(); i++) {
            ImageGroupItem item = getItemAt(items, i);
            msg += ((item == null ? "null" : item.itemType + "") + ", ");
        }

        tag.extra = items;
        return tag;
    }

    public void clearSelection() {
        // Clears the flag on every row and the selected count on every header, then the global
        // count and the set, and rebinds all rows.
        if (displayItems != null && displayItems.size() > 0) {
            for (ImageGroupItem groupItem : displayItems) {
                groupItem.selected = false;
                if (groupItem.checkedState != null) {
                    groupItem.checkedState.selectedCount = 0;
                }
            }
        }
        defaults.selectedCount = 0;
        if (selectedItems != null) selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Collects the imageInfo of each type-1 row in display order.
     */
    public ArrayList<AbsImageInfo> getSelectedImages() {
        ArrayList<AbsImageInfo> selected = new ArrayList<>();
        if (displayItems != null) {
            for (ImageGroupItem i : displayItems) {
                if (i.itemType == 1) selected.add(i.imageInfo);
            }
        }
        return selected;
    }

    public int getSelectableCount() {
        // The flagged total from defaults, the same figure used to decide whether everything is
        // selected.
        return defaults.flaggedCount;
    }

    /**
     * Bounds-checked; returns null rather than throwing for a bad position.
     */
    public ImageGroupItem getItemAtPosition(int position) {
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            return displayItems.get(position);
        }
        return null;
    }

    /**
     * Returns the first image row whose key equals image's key, ignoring case, or -1. As a side
     * effect the matched row takes image's status.
     */
    public int indexOfImage(List<ImageGroupItem> items, AbsImageInfo image) {
        if (items != null) {
            for (int index = 0; index < items.size(); index++) {
                ImageGroupItem item = items.get(index);
                if (item.itemType == 1 && item.imageInfo != null) {
                    if (item.imageInfo.getKey() != null && item.imageInfo.getKey().equalsIgnoreCase(image.getKey())) {
                        item.imageInfo.status = image.status;
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The live list, not a copy, so changes made by a caller show in the adapter.
     */
    public List<ImageGroupItem> getItems() {
        return displayItems;
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(ImageGroupItem item) {
        if (item != null && 1 == item.itemType && item.imageInfo != null) {
            return imageLoader.loadThumbnail(item.imageInfo);
        } else {
            return null;
        }
    }

    @Override
    public int[] getPreloadSize(ImageGroupItem item, int hPadding, int maxHeight) {
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.getThumbnailSize(item.imageInfo);
        } else {
            return null;
        }
    }


    public int getSelectedCount() {
        return selectedItems != null ? selectedItems.size() : 0;
    }

    public List<ImageGroupItem> getSelectedItems() {
        // A copy, so callers can change it without affecting selectedItems.
        return new ArrayList<>(selectedItems);
    }

    public boolean isFooterShown() {
        return hasFooter;
    }

    public boolean isAllSelected() {
        // Same test as notifySelectionChanged: the mode's count plus the selected count must equal
        // the flagged total.
        int selectCount = defaults.selectedCount + defaults.getCountForKey(selectMode);
        return selectCount == getSelectableCount();
    }

    public void setSelectMode(OptionType selectMode) {
        this.selectMode = selectMode;
    }

    public void updateFooter(boolean isShow) {
        // Keeps at most one footer row at the end; it does not notify the view.
        if (isShow && !hasLoadMoreItem()) {
            displayItems.add(new ImageGroupItem(2, null));
        } else if (!isShow && hasLoadMoreItem()) {
            displayItems.remove(displayItems.size() - 1);
        }
    }

    public void setHasFooter(boolean hasLoadMore) {
        // Records the flag and adds or removes the footer row to match.
        this.hasFooter = hasLoadMore;
        updateFooter(hasLoadMore);
    }

    @Override
    public int getItemCount() {
        return displayItems != null ? displayItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A row's itemType is its view type; positions out of range fall back to the base class.
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            return displayItems.get(position).itemType;
        } else {
            return super.getItemViewType(position);
        }
    }


    /**
     * 全选
     */
    public void selectAll(boolean select) {
        // false delegates to clearSelection. true marks every row that the mode's style accepts
        // and sets each header's selected count to its image count minus the mode's count, for
        // example 8 images with 2 counted for the mode gives 6; selCount adds these up into the
        // global count.
        int selCount = 0;
        if (!select) {
            clearSelection();
        } else if (displayItems != null && displayItems.size() > 0) {
            for (ImageGroupItem item : displayItems) {
                if (item == null) {
                    continue;
                }
                // 如果item可以select的话，就添加
                if (styleMap.get(selectMode).matches(item, selectMode)) {
                    // Only rows the current mode's style accepts enter the selected set.
                    addSelected(item);
                    item.selected = select;
                }

                if (item.itemType == 0) {
                    item.checkedState.selectedCount = item.checkedState.flaggedCount - item.checkedState.getCountForKey(selectMode);
                    selCount += item.checkedState.selectedCount;
                    item.selected = select;
                }
                defaults.selectedCount = selCount;
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }


    /**
     * 切换一个item的选中状态
     */
    public void toggleSelection(int position) {
        // For a header, the new state is pushed to each of the flaggedCount image rows after it
        // that the mode accepts, and counts change only for images whose flag actually changes.
        // For an image, its header is checked once its selected count plus the mode's count
        // reaches flaggedCount: with 5 images and 1 counted, the 4th selection checks it.
        // Unselecting any image always unchecks the header.
        if (displayItems != null && displayItems.size() > 0 && position > -1 && position < displayItems.size()) {
            ImageGroupItem item = getItemAtPosition(position);
            item.selected = !item.selected;
            boolean isSelected = item.selected;
            refreshItem(position);
            if (item.itemType == 0) {
                for (int i = 1; i <= displayItems.get(position).checkedState.flaggedCount; i++) {
                    ImageGroupItem child = getItemAtPosition(position + i);
                    if (child.itemType == 1) {
                        if (styleMap.get(selectMode).matches(child, selectMode)) {
                            if (isSelected) {
                                if (!child.selected) {
                                    child.selected = true;
                                    addSelected(child);
                                    item.checkedState.selectedCount++;
                                    defaults.selectedCount++;
                                }
                            } else {
                                if (child.selected) {
                                    child.selected = false;
                                    removeSelected(child);
                                    item.checkedState.selectedCount--;
                                    defaults.selectedCount--;
                                }
                            }
                        }
                        refreshItem(position + i);
                    }
                }
                notifySelectionChanged();
            } else if (item.itemType == 1) {
                if (styleMap.get(selectMode).matches(item, selectMode)) {
                    ImageGroupItem header = (ImageGroupItem) item.parent;
                    if (isSelected) {
                        addSelected(item);
                        header.checkedState.selectedCount++;
                        defaults.selectedCount++;
                        notifySelectionChanged();
                        if (header.checkedState.selectedCount + header.checkedState.getCountForKey(selectMode)
                                == header.checkedState.flaggedCount) {
                            header.selected = true;
                            refreshItem(displayItems.indexOf(header));
                        }
                    } else {
                        removeSelected(item);
                        header.checkedState.selectedCount--;
                        defaults.selectedCount--;
                        notifySelectionChanged();
                        header.selected = false;
                        refreshItem(displayItems.indexOf(header));
                    }
                }
            }
        }
    }

    private void removeSelected(ImageGroupItem item) {
        // Mirror of addSelected; absent and null items are ignored.
        if (item != null && selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
    }


    @Override
    public List<ImageGroupItem> getPreloadItems(int position) {
        // One preload model per position; position must be within displayItems.
        return Collections.singletonList(displayItems.get(position));
    }

    public void setHeaderTag(String headerTag, int min) {
        // The stored tag becomes the remark of the pinned row the next time an init or add builds
        // rows.
        this.headerTag = headerTag;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (displayItems != null && displayItems.size() >= 0) {
            ImageGroupItem item = displayItems.get(position);
            String what;

            if (item.checkedState == null) {
                what = position + ";" + item.itemType + ";null";
            } else {
                what = position + ";" + item.itemType + ";" + item.checkedState.flaggedCount + ";" + item.checkedState.selectedCount + ";" + item.checkedState.getCountForKey(selectMode);
            }
            // The pinned row and headers use setRowCol(1, 6) with a forced height; image rows take
            // their spans from the item's subcategory and category codes, and the footer is reset
            // to 1, 6 with the tab-bar height.
            SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            if (holder.getItemViewType() == 5) {
                lp.setRowCol(1, 6);
                lp.setForceHeightSize(stickerHeight);
            } else if (holder.getItemViewType() == 0) {
                // A header with face count 2 or 1 reports its event only the first time one is
                // bound, as set by the two flags.
                if (item.getFaceCount() == 2 && !hasShownFaceTip) {
                    hasShownFaceTip = true;

                    ReportFacade.addItem(82334);
                } else if (item.getFaceCount() == 1 && !hasShownClusterTip) {
                    hasShownClusterTip = true;

                    ReportFacade.addItem(82328);
                }
                lp.setRowCol(1, 6);
                lp.setForceHeightSize(sectionHeight);
            } else {
                lp.setRowCol(item.getSubCategoryCode(), item.getCategoryCode());
            }

            if (holder.getItemViewType() == 2) {
                lp.setRowCol(1, 6);
                lp.setForceHeightSize(holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.main_tab_height));
            }
            holder.itemView.setLayoutParams(lp);

            // Each view type gets the holder created for it in onCreateViewHolder; the footer's
            // holder has nothing to bind.
            if (holder.getItemViewType() == 5) {
                BabyAlbumTagViewHolder optionHolder = (BabyAlbumTagViewHolder) holder;
                optionHolder.bind(item, imageLoader, hasFooter, selectMode, styleMap.get(selectMode));
            } else if (holder.getItemViewType() == 0) {
                OptionHolder optionHolder = (OptionHolder) holder;
                optionHolder.bindOption(item, imageLoader, hasFooter, selectMode, styleMap.get(selectMode));
            } else if (holder.getItemViewType() == 1) {
                PhotoItemHolder photoItemHolder = (PhotoItemHolder) holder;
                photoItemHolder.bind(item, imageLoader, hasFooter, selectMode, styleMap.get(selectMode));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 5: 标签头, 0: 分组头, 1: 图片, 其他: 底部
        if (viewType == 5) {
            // Every holder except the footer's receives the shared click and long-click listeners.
            View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.baby_album_tag_head_item, parent, false);
            return new BabyAlbumTagViewHolder(context, sectionView, clickListener, longClickListener);
        } else if (viewType == 0) {
            View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_face_cluster_section_view, parent, false);
            return new OptionHolder(sectionView, clickListener, longClickListener);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_face_cluster_detail_item, parent, false);
            return new PhotoItemHolder(view, clickListener, longClickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent, false);
            return new BlankViewHolder(view);
        }
    }

    @Override
    public void enqueue(ItemTag tag) {
        super.enqueue(tag);
    }

    @Override
    void onTaskFinished(ItemTag tag) {
        // Only a tag whose extra is an ArrayList changes the rows; the data listener is told in
        // every case.
        if (tag != null && tag.extra instanceof ArrayList) {
            if (displayItems != null) {
                if (safeRangeListener != null) {
                    safeRangeListener.onRangeReset();
                }
                ArrayList<ImageGroupItem> newData = (ArrayList<ImageGroupItem>) tag.extra;
                // An "add" while the first row is hidden keeps that existing pinned row at index
                // 0, replaces the rest and notifies only from position 1 on; every other case
                // replaces all rows and rebinds everything.
                if (tag.title.equals("add") && displayItems.size() != 0 && displayItems.get(0).isHidden()) {
                    ImageGroupItem pinTag = displayItems.get(0);
                    displayItems.clear();
                    displayItems.addAll(newData);
                    displayItems.set(0, pinTag);
                    notifyItemRangeChanged(1, displayItems.size() - 1);
                    onFooterChanged(false);
                } else {
                    displayItems.clear();
                    displayItems.addAll(newData);
                    notifyDataSetChanged();
                    onFooterChanged(true);
                }
                // The built list is emptied once its rows are copied; displayItems keeps its own
                // references.
                newData.clear();
            }
            notifySelectionChanged();
        }

        if (dataListener != null) {
            // The listener receives the live displayItems list.
            dataListener.onDataLoaded(displayItems);
        }
    }

    @Override
    ItemTag runTask(ItemTag tag, ProgressListener listener) {
        // title must be non-null here. Anything other than "delete" or "update" goes to
        // processAddedData, which builds rows only for "init" and "add".
        String command = tag.title;
        String msg = "onProcessingData:" + command;
        if (command.equals("delete")) {
            return processDeletedData(tag, command);
        } else if ("update".equals(command)) {
            return processUpdatedData(tag);
        } else {
            return processAddedData(tag, command);
        }
    }

    public static class DateComparator implements Comparator<ImageGroupItem>, Serializable {

        /**
         * true sorts the newest taken date first; false sorts the oldest first.
         */
        private boolean isInvertedOrder = true;

        public DateComparator(boolean invertedOrder) {
            isInvertedOrder = invertedOrder;
        }

        @Override
        public int compare(ImageGroupItem lhs, ImageGroupItem rhs) {
            long lhsValue = 0;
            long rhsValue = 0;

            if (isInvertedOrder) {
                lhsValue = ImageInfoUtils.getTakenDate(lhs.imageInfo);
                rhsValue = ImageInfoUtils.getTakenDate(rhs.imageInfo);
            } else {
                lhsValue = ImageInfoUtils.getTakenDate(rhs.imageInfo);
                rhsValue = ImageInfoUtils.getTakenDate(lhs.imageInfo);
            }
            long temp = lhsValue - rhsValue;
            if (temp > 0) {
                return -1;
            } else if (temp < 0) {
                return 1;
            }

            return 0;
        }
    }

}
