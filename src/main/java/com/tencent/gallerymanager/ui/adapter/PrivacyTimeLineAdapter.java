/*
 * Builds and serves the flat item list behind the privacy-space photo timeline: date headers
 * (itemType 0), thumbnails (itemType 1) and one closing footer (itemType 2), which feed a
 * RecyclerView and a Glide ListPreloader. processData takes each incoming image list with an
 * option string and either rebuilds everything (processCommon), removes items from the shown list
 * (processDelete) or recounts the affected headers (refreshSectionCount); finished and partial
 * results then replace dataItems in handleDataList. Selection lives in four places that the
 * selection methods update together before calling notifySelectionChanged: each item's chosen
 * flag, each header's selectCounts, the adapter-wide selectState, and the selectedImages set.
 * cachedItems and sectionItems carry thumbnails and header objects from one rebuild to the next.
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
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.datareport.report.DataReporter;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.DataWrapper;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ItemSection;
import com.tencent.gallerymanager.model.PrivacyImageInfo;
import com.tencent.gallerymanager.model.PrivacyThumbListItem;
import com.tencent.gallerymanager.ui.adapter.selection.SelectCountHelper;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.viewholder.SectionViewHolder;
import com.tencent.gallerymanager.ui.viewholder.ThumbViewHolder;
import com.tencent.gallerymanager.util.DateFormatHelper;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 隐私空间相册时间线适配器
 */

public class PrivacyTimeLineAdapter extends BaseSectionAdapter<ArrayList<PrivacyImageInfo>
        , PrivacyThumbListItem> implements ListPreloader.PreloadModelProvider<PrivacyThumbListItem>,
        ListPreloader.PreloadSizeProvider<PrivacyThumbListItem> {
    private static final String TAG = PrivacyTimeLineAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Thumbnail width and height come from two different layout values, the timeline item width
     * and the album item width; onBindViewHolder applies both to every non-header, non-footer
     * cell.
     */
    private int thumbWidth;
    private int thumbHeight;

    /**
     * Images currently selected; being a HashSet, membership relies on PrivacyImageInfo equality,
     * and getSelectedCount reports its size rather than selectState.selectedCount.
     */
    private Set<PrivacyImageInfo> selectedImages;

    /**
     * Thumbnail items from the last processCommon run, sorted newest first; "add" and
     * "refresh_head" rebuild from these, and processDelete drops deleted items from it.
     */
    private List<PrivacyThumbListItem> cachedItems;
    /**
     * Every header created by processCommon; findSectionItem reuses one by headerDate so a date
     * keeps the same header object across rebuilds, and processDelete drops headers whose section
     * becomes empty.
     */
    private List<PrivacyThumbListItem> sectionItems;
    /**
     * The list actually displayed; its indexes are the adapter positions used by getItem,
     * onBindViewHolder and toggleItemSelection.
     */
    private List<PrivacyThumbListItem> dataItems;

    /**
     * Turning this off through setEditorMode clears the whole selection.
     */
    private boolean editMode = false;

    //当前正在处于的操作
    public EditModeType editModeType = EditModeType.NONE;

    public PrivacyTimeLineAdapter(Context context, GlideImageLoader<PrivacyThumbListItem>
            imageLoader) {
        super(imageLoader);

        this.context = context;
        this.imageLoader = imageLoader;

        // Reads both sizes once at construction, so later layout changes are not picked up by this
        // adapter.
        thumbWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        thumbHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();

        cachedItems = new ArrayList<>();
        sectionItems = new ArrayList<>();
        dataItems = new ArrayList<>();

        selectedImages = new HashSet<>();
    }


    // 设置编辑模式
    public void setEditModeType(EditModeType type) {
        // Changing the mode changes which items the handlers treat as editable and the per-mode
        // count used for "all selected", so the listener is told again even though no item
        // changed.
        editModeType = type;
        notifySelectionChanged();
    }

    /**
     * 是否全选模式
     */
    public boolean isAllSelected() {
        // Items the current mode leaves unselectable are counted as if selected: with 10 images in
        // total, 2 counted for the mode and 8 selected, 8 + 2 == 10 and the result is true.
        return selectState.selectedCount + selectState.getCount(editModeType) == getTotalCount();
    }


    /**
     * 切换全选模式
     */
    public void toggleSelectAll() {
        // Acts as a switch: a full selection is cleared, anything less becomes a full selection.
        if (isAllSelected()) {
            clearSelection();
        } else {//当前非全选，选中所有图片
            int selectCount = 0;
            if (dataItems != null && dataItems.size() > 0) {
                boolean hasMoving = false;
                // Thumbnails that pass the mode's isEditable check are chosen and added; any that
                // fail set hasMoving, which later shows an orange tip instead of blocking the
                // rest.
                for (int i = 0; i < dataItems.size(); i++) {
                    PrivacyThumbListItem item = dataItems.get(i);
                    if (item != null) {
                        if (editHandlers.get(editModeType).isEditable(item, editModeType)) {
                            // Header items reach this too, but their imageInfo is null, so
                            // addSelected ignores them.
                            addSelected(item.imageInfo);
                            item.setChosen(true);
                        } else {
                            hasMoving = true;
                        }

                        // Each header's selected count is set to its total minus the mode's
                        // unselectable count, e.g. 5 items with 1 unselectable gives 4, and the
                        // adapter-wide count is the sum of these per-section values.
                        if (item.itemType == 0) {
                            item.selectCounts.selectedCount = item.selectCounts.totalCount - item
                                    .selectCounts.getModeCount(editModeType);
                            selectCount += item.selectCounts.selectedCount;
                            item.setChosen(true);
                        }
                    }
                }
                // Overwrites rather than adds, so the adapter-wide count matches exactly the
                // per-header values just written.
                selectState.selectedCount = selectCount;
                if (hasMoving) {
                    ToastUtil.showShortTipMessage(context.getString(R.string
                            .can_not_unlck_because_enctypting), ToastUtil.TipType
                            .TYPE_ORANGE);
                }
            }
            // Every checkmark may have changed, so the whole list is rebound.
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }


    /**
     * 清除所有选择
     */
    public void clearSelection() {
        // Unchecks headers as well as thumbnails and zeroes each header's selected count; the
        // per-mode counts in selectState are left as they are.
        for (PrivacyThumbListItem item : dataItems) {
            item.setChosen(false);
            if (item.selectCounts != null) {
                item.selectCounts.selectedCount = 0;
            }
        }
        selectState.selectedCount = 0;
        if (selectedImages != null) {
            selectedImages.clear();
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public int getTotalCount() {
        // Filled while processCommon counts items after resetting selectState, so it reflects the
        // last full rebuild.
        return selectState.totalCount;
    }

    @Override
    List<PrivacyThumbListItem> processData(ArrayList<PrivacyImageInfo> dataList, String option, PartialResultListener<PrivacyThumbListItem> listener) {
        // Any option other than these two, including "init", "add" and "refresh_head", goes
        // through the full rebuild.
        if ("delete".equals(option)) {  // delete操作直接在adapter当前的list直接进行比较删除, 不重新穷举所有图片
            return processDelete(dataList, option);
        } else if ("refresh_section_count".equals(option)) {
            return refreshSectionCount(dataList, option);
        } else {
            return processCommon(dataList, option, listener);
        }
    }

    /**
     * 刷新时间线头部数量
     */
    private synchronized List<PrivacyThumbListItem> refreshSectionCount(ArrayList<PrivacyImageInfo> list, String option) {
        // Works on a copy of the shown list and returns the same items, only with fresh counts on
        // the headers whose dates appear in the incoming list.
        List<PrivacyThumbListItem> resultList = new ArrayList<>();
        resultList.addAll(dataItems);
        // Sorts the caller's list in place.
        Collections.sort(list, new ImageMgr.ImageComparator());
        DateFormatHelper dateUtil = new DateFormatHelper();
        // A set, so several images from the same day trigger only one recount of that header.
        Set<String> sectionDates = new HashSet<>();
        for (PrivacyImageInfo imageInfo : list) {
            long dateMs = ImageInfoUtils.getDateMillis(imageInfo);
            String strHandleDate = dateUtil.formatDate(dateMs);
            sectionDates.add(strHandleDate);
        }
        for (String date : sectionDates) {
            int targetIndex = -1;
            // Linear search for the header whose dateText equals the image's formatted date; a
            // date without a shown header is skipped.
            for (int i = 0; i < resultList.size(); i++) {
                PrivacyThumbListItem temp = getItemAt(resultList, i);
                if (temp != null && temp.isSection()) {
                    LogUtil.debug(TAG, date + ";" + temp.dateText);
                    if (date.equals(temp.dateText)) {
                        targetIndex = i;
                        break;
                    }
                }
            }
            LogUtil.debug("binarySearch:pos:", targetIndex + "");
            if (targetIndex >= 0) {
                PrivacyThumbListItem sectionItem = getItemAt(resultList, targetIndex);//头部元素
                //从总数中扣除该头部的各模式数量
                for (EditModeType mode : editHandlers.keySet()) {
                    if (selectState.countsByMode.containsKey(mode)) {
                        selectState.countsByMode.put(mode,
                                selectState.getCount(mode) - sectionItem.selectCounts.getModeCount(mode));
                        continue;
                    }
                    selectState.countsByMode.put(mode, 0);
                }
                sectionItem.selectCounts.selectedItems.clear();
                SelectCountHelper selectCounts = new SelectCountHelper();
                // A section's items sit directly after its header, totalCount of them, so a header
                // at index 4 with totalCount 3 is recounted from indexes 5, 6 and 7; getItemAt
                // returns null past the end.
                for (int i = 1; i <= sectionItem.selectCounts.totalCount; i++) {
                    PrivacyThumbListItem item = getItemAt(resultList, targetIndex + i);
                    SelectCountHelper.countSectionItem(item, editHandlers, selectState, selectCounts, editModeType);
                }
                // The header gets a new counter object instead of having the old one edited.
                sectionItem.selectCounts = selectCounts;
                LogUtil.debug(TAG, sectionItem.selectCounts.totalCount + ";" + sectionItem.selectCounts.selectedCount + ";" + sectionItem.selectCounts.getModeCount(editModeType));
            }
        }
        return resultList;
    }

    @Override
    void onProcessDataFinish(List<PrivacyThumbListItem> dataList, String option) {
        LogUtil.debug(TAG, "onProcessDataFinish:" + dataList.size());

        // Shares handleDataList with partial updates, so final and intermediate lists replace the
        // shown list the same way.
        handleDataList(dataList);
    }

    @Override
    protected void onProcessUpdate(List<PrivacyThumbListItem> dataList) {
        super.onProcessUpdate(dataList);

        LogUtil.debug(TAG, "onProcessUpdate:" + dataList.size());
        // Lists delivered before processing ends are shown at once, letting a long timeline fill
        // in stages.
        handleDataList(dataList);
    }

    public void updateData(ArrayList<PrivacyImageInfo> list) {
        // The list passed here is the set of images whose date sections need recounting, not a
        // replacement for the shown data.
        DataWrapper<ArrayList<PrivacyImageInfo>> dataListWrapper = new DataWrapper<>(list, "refresh_section_count");
        submitData(dataListWrapper);
    }

    /**
     * A null list only reaches dataListener and changes nothing, returning false; an empty list
     * clears the grid and returns true.
     */
    private boolean handleDataList(List<PrivacyThumbListItem> dataList) {
        boolean hasData = false;

        if (null != dataListener) {
            dataListener.onDataReceived(dataList);
        }

        if (dataList != null && dataList.size() > 0) {
            // resetListener is told before dataItems is replaced, for both non-empty and empty
            // lists.
            if (null != resetListener) {
                resetListener.onReset();
            }
            hasData = true;
            dataItems.clear();
            dataItems.addAll(dataList);

            notifyDataSetChanged();
            notifySelectionChanged();
            LogUtil.debug(TAG, "onProcessDataFinish all!!!");
        } else if (dataList != null && dataList.size() == 0) {
            if (null != resetListener) {
                resetListener.onReset();
            }
            hasData = true;
            dataItems.clear();

            notifyDataSetChanged();
            notifySelectionChanged();
            LogUtil.debug(TAG, "onProcessDataFinish all!!");
        }
        return hasData;
    }


    // 数据处理，处理删除素材
    private synchronized List<PrivacyThumbListItem> processDelete(ArrayList<PrivacyImageInfo> dataList, String option) {
        LogUtil.debug(TAG, "processDelete start");
        // A null or empty deletion list yields an empty result, which handleDataList then shows as
        // an empty grid.
        List<PrivacyThumbListItem> resultList = new ArrayList<>(0);
        if (dataList != null && dataList.size() > 0) {
            List<AbsImageInfo> delList = new ArrayList<>(0);
            delList.addAll(dataList);
            // Sorted copy, so the caller's list keeps its order.
            Collections.sort(delList, new ImageMgr.ImageComparator());
            if (!TextUtils.isEmpty(option) && option.equals("delete")) {
                resultList.addAll(dataItems);
                for (AbsImageInfo info : delList) {
                    // Lookup by image id, case-insensitive, scanning the list once per deleted
                    // image.
                    int pos = indexOfItem(resultList, info.getImageId());
                    if (pos >= 0) {
                        PrivacyThumbListItem delItem = resultList.get(pos);
                        if (delItem != null) {
                            ItemSection itemSection = delItem.parentSection;
                            // Counts are updated from the item's own section before it leaves the
                            // list, while parentSection still points at the header.
                            SelectCountHelper.removeItem(delItem, editHandlers, selectState, itemSection.selectCounts);
                            resultList.remove(delItem);
                            //删除选中集合
                            if (selectedImages != null && selectedImages.contains(delItem.imageInfo)) {
                                selectedImages.remove(delItem.imageInfo);
                            }

                            if (cachedItems != null && cachedItems.contains(delItem)) {
                                cachedItems.remove(delItem);
                            }
                            //section
                            if (itemSection.selectCounts.totalCount < 1 && itemSection instanceof PrivacyThumbListItem) {
                                if (resultList.contains(itemSection)) {
                                    resultList.remove(itemSection);
                                }
                                if (sectionItems.contains(itemSection)) {
                                    sectionItems.remove(itemSection);
                                }
                            }
                        }
                    }
                }
            }

            delList.clear();
        }
        // When only the footer is left, e.g. the last three photos of the only section were
        // deleted, the list is emptied so nothing is shown.
        if (resultList.size() == 1 && resultList.get(0).itemType == 2) {
            resultList.clear();
        }
        LogUtil.debug(TAG, "processDelete finissh");
        return resultList;
    }


    private synchronized List<PrivacyThumbListItem> processCommon(ArrayList<PrivacyImageInfo> dataList, String option, PartialResultListener<PrivacyThumbListItem> listener) {
        long begin = System.currentTimeMillis();
        List<PrivacyThumbListItem> resultList = new ArrayList<>(500);
        List<PrivacyThumbListItem> tempImageList = new ArrayList<>(500);
        // All adapter-wide counts are rebuilt from zero in the counting loop below.
        selectState.reset();
        // "init" starts from nothing, "add" and "refresh_head" start from the cached thumbnails,
        // and any other option starts from an empty list.
        if ("init".equals(option)) {
            if (cachedItems.size() > 0) {
                cachedItems.clear();
            }

        } else if ("add".equals(option)) {
            if (cachedItems.size() > 0) {
                tempImageList.addAll(cachedItems);
            }
        } else if ("refresh_head".equals(option)) {//刷新头部
            if (cachedItems.size() > 0) {
                tempImageList.addAll(cachedItems);
            }
        }

        DateFormatHelper dateUtil = new DateFormatHelper();
        //cachedItems已经存在数据，则再次新增数据
        if (dataList != null && dataList.size() > 0 && ("init".equals(option) || "add".equals
                (option))) {
            for (PrivacyImageInfo imageInfo : dataList) {
                long dateMs = ImageInfoUtils.getDateMillis(imageInfo);
                LogUtil.debug("GUN_DEBUG", "processCommon dateMs:" + dateMs);
                String strHandleDate = dateUtil.formatDate(dateMs);
                String strHandleSubDate = dateUtil.formatSubDate(context, dateMs);
                PrivacyThumbListItem newItem = new PrivacyThumbListItem(imageInfo, 1, null);
                newItem.setDateText(strHandleDate);
                newItem.setSubDateText(strHandleSubDate);
                //已选中图片，重新初始化时恢复选中状态
                if (option.equals("init") && isEditorMode() && selectedImages != null && selectedImages.size() > 0 && selectedImages.contains(imageInfo)) {
                    newItem.chosen = true;
                }
                tempImageList.add(newItem);
            }
        }
        // Newest first, so images sharing a header date sit next to each other under one header.
        Collections.sort(tempImageList, new PrivacyThumbListItemComparator());
        ItemSection itemSection = null;//section对象,section item存在需要引用该对象
        String prevDate = "";

        SelectCountHelper selectCounts = new SelectCountHelper();
        int gCount = 0;
        for (PrivacyThumbListItem item : tempImageList) {
            long dateMs = ImageInfoUtils.getDateMillis(item.imageInfo);
            String strHeaderDate = dateUtil.formatHeaderDate(context, dateMs);
            String strHandleDate = dateUtil.formatDate(dateMs);
            String strHandleSubDate = dateUtil.formatSubDate(context, dateMs);
            // A new section starts whenever the formatted header date changes from the previous
            // item's.
            if (!prevDate.equals(strHeaderDate)) {//section,头部判断是要是否相同
                // Closes the previous section: its running counts are copied onto the header
                // reached through the last added item, then reset for the next section.
                if (resultList.size() > 0) {//上一个集合的decorate数据设置好
                    ItemSection decorate = resultList.get(resultList.size() - 1).parentSection;
                    decorate.selectCounts = new SelectCountHelper(selectCounts);//拷贝数据
                    selectCounts.reset();
                }
                // Partial results are only sent at section boundaries and only after more than 200
                // items since the last one; a copy is sent so later additions do not change it.
                if (gCount > 200 && listener != null) {
                    listener.onPartialResult(new ArrayList<>(resultList));
                    gCount = 0;
                }
                // An existing header for this date is reused with its old date texts; only a new
                // header takes the texts of this item.
                PrivacyThumbListItem privacyThumbSectionInfo = findSectionItem(strHeaderDate);
                if (privacyThumbSectionInfo != null) {
                    privacyThumbSectionInfo.parentSection = privacyThumbSectionInfo;
                    resultList.add(privacyThumbSectionInfo);
                } else {
                    PrivacyThumbListItem decorate = new PrivacyThumbListItem(null, 0, strHeaderDate);
                    decorate.setDateText(strHandleDate);
                    decorate.setSubDateText(strHandleSubDate);
                    // Headers point to themselves, so parentSection.selectCounts works the same
                    // for headers and thumbnails.
                    decorate.parentSection = decorate;//section自己就引用自己
                    resultList.add(decorate);
                    sectionItems.add(decorate);
                }
                itemSection = resultList.get(resultList.size() - 1);
                prevDate = strHeaderDate;
            }
            // Adds the item to both the current section's running counts and the adapter-wide
            // selectState.
            SelectCountHelper.countItem(item, editHandlers, selectState, selectCounts, editModeType);
            item.parentSection = itemSection;//图片引用
            resultList.add(item);
            gCount++;
        }
        // The last section has no following date change, so it is closed here.
        if (resultList.size() > 0) {//上一个集合的decorate数据设置好
            ItemSection decorate = resultList.get(resultList.size() - 1).parentSection;
            decorate.selectCounts = new SelectCountHelper(selectCounts);//拷贝数据
        }
        // The footer is added only when there is at least one image and takes the date texts of
        // the oldest image.
        if (tempImageList.size() > 0) {//footer view
            PrivacyThumbListItem footer = new PrivacyThumbListItem(null, 2, "");
            PrivacyThumbListItem lastItem = tempImageList.get(tempImageList.size() - 1);
            footer.setDateText(lastItem.dateText);
            footer.setSubDateText(lastItem.subDateText);
            resultList.add(footer);
        }
        long lastTime = PrefStore.getInstance().getLong("I_C_U_L_TIME", 0L);
        // Load timing is reported at most once per 12 hours (3600 × 1000 × 12 = 43,200,000 ms),
        // measured from the start of this run.
        if (begin - lastTime >= 3600L * 1000 * 12) {//统计加载速度 12小时上报一次
            PrefStore.getInstance().setLong("I_C_U_L_TIME", begin);
            long time = System.currentTimeMillis() - begin;
            DataReporter.reportLoad(3, resultList.size(), time);
        }
        // The cache becomes the sorted thumbnails of this run, ready for the next "add" or
        // "refresh_head".
        cachedItems.clear();
        cachedItems.addAll(tempImageList);
        return resultList;
    }


    /**
     * Headers and items without an image id are skipped; the match ignores case, and -1 means not
     * found or an empty id.
     */
    public int indexOfItem(List<PrivacyThumbListItem> list, String id) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PrivacyThumbListItem imageMsgInfo = list.get(i);
                if (imageMsgInfo != null && !imageMsgInfo.isSection()) {
                    if (imageMsgInfo.imageInfo != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(imageMsgInfo.imageInfo.getImageId())) {
                        if (id.equalsIgnoreCase(imageMsgInfo.imageInfo.getImageId())) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Same search as indexOfItem, but falls back to 0, so a missing id cannot be told apart from a
     * match at the first position.
     */
    public int indexOfItemOrFirst(List<PrivacyThumbListItem> list, String id) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PrivacyThumbListItem imageMsgInfo = list.get(i);
                if (imageMsgInfo != null && !imageMsgInfo.isSection()) {
                    if (imageMsgInfo.imageInfo != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(imageMsgInfo.imageInfo.getImageId())) {
                        if (id.equalsIgnoreCase(imageMsgInfo.imageInfo.getImageId())) {
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Linear match on headerDate; an empty date returns null without searching.
     */
    private PrivacyThumbListItem findSectionItem(String headerDate) {
        if (!TextUtils.isEmpty(headerDate) && sectionItems != null) {
            for (PrivacyThumbListItem section : sectionItems) {
                if (section.headerDate.equals(headerDate)) {
                    return section;
                }
            }
        }
        return null;
    }


    // 获取item
    public PrivacyThumbListItem getItem(int index) {
        // Out-of-range positions give null instead of throwing.
        if (index < 0 || dataItems == null || index >= dataItems.size()) {
            return null;
        }
        return dataItems.get(index);
    }

    // 获取item
    public PrivacyThumbListItem getItemAt(List<PrivacyThumbListItem> dataItems, int index) {
        // The parameter shadows the dataItems field, so this works on whatever list is passed in.
        if (index < 0 || dataItems == null || index >= dataItems.size()) {
            return null;
        }
        return dataItems.get(index);
    }


    public List<PrivacyThumbListItem> getDataItems() {
        // Returns the adapter's own list, so callers' changes alter what is displayed.
        return dataItems;
    }

    // 是否编辑模式
    public boolean isEditorMode() {
        return editMode;
    }


    // 设置是否编辑模式
    public void setEditorMode(boolean isEditorMode) {
        // Leaving edit mode drops the selection; the full rebind then updates checkboxes, which
        // depend on editMode.
        this.editMode = isEditorMode;
        if (!this.editMode) {
            clearSelection();
        }

        notifyDataSetChanged();
    }


    /**
     * 切换item选择状态
     */
    public void toggleItemSelection(int pos) {
        if (dataItems == null || dataItems.size() <= 0 || pos <= -1 || pos >= dataItems.size()) {
            return;
        }
        PrivacyThumbListItem nowItem = getItem(pos);
        // The new chosen value is applied first and drives everything below.
        boolean currState = nowItem.chosen = !nowItem.chosen;
        nowItem.chosen = currState;
        notifyItemChanged(pos);

        // A header spreads its new state to the totalCount items that follow it.
        if (nowItem.itemType == 0) {
            //处理section状态，选择/取消组内所有item
            int basePos = pos;
            for (int i = 1; i <= dataItems.get(pos).selectCounts.totalCount; i++) {
                PrivacyThumbListItem item = getItem(basePos + i);
                // Only types 1 and 3 can be selected; anything else in range is skipped.
                if (item.itemType != 1 && item.itemType != 3) {
                    continue;
                }
                if (editHandlers.get(editModeType).isEditable(item, editModeType)) {
                    // Counts change only for items whose state actually flips, so selecting an
                    // already half-checked section does not count its checked items twice.
                    if (currState) {//选中状态，选择/取消所有状态
                        if (!item.chosen) {
                            item.chosen = true;
                            addSelected(item.imageInfo);
                            nowItem.selectCounts.selectedCount++;
                            selectState.selectedCount += 1;
                        }
                    } else {
                        if (item.chosen) {
                            item.chosen = false;
                            removeSelected(item.imageInfo);
                            nowItem.selectCounts.selectedCount -= 1;
                            selectState.selectedCount -= 1;
                        }
                    }
                    notifyItemChanged(basePos + i);
                }
            }
            notifySelectionChanged();
        } else {
            // For a thumbnail, counts and the selected set change only when the current mode
            // allows editing it.
            if (editHandlers.get(editModeType).isEditable(nowItem, editModeType)) {
                ItemSection itemSection = nowItem.parentSection;
                if (currState) {
                    addSelected(nowItem.imageInfo);
                    itemSection.selectCounts.selectedCount++;
                    selectState.selectedCount += 1;
                    notifySelectionChanged();

                    // The header becomes checked once selected plus unselectable items cover the
                    // section, e.g. total 4, 1 unselectable, 3 selected.
                    if (itemSection.selectCounts.selectedCount + itemSection.selectCounts.getModeCount(editModeType) == itemSection.selectCounts.totalCount) {
                        itemSection.chosen = true;
                        notifyItemChanged(dataItems.indexOf(itemSection));
                    }
                } else {
                    removeSelected(nowItem.imageInfo);
                    itemSection.selectCounts.selectedCount--;
                    selectState.selectedCount -= 1;
                    notifySelectionChanged();


                    // Any deselection leaves the section incomplete, so the header is always
                    // unchecked.
                    itemSection.chosen = false;
                    notifyItemChanged(dataItems.indexOf(itemSection));
                }
            }
        }
        LogUtil.debug(TAG, "nowItem.mSectionRefer" + nowItem.parentSection.selectCounts.totalCount + ":" + nowItem.parentSection.selectCounts.selectedCount + ":" + nowItem.parentSection.selectCounts.getModeCount(editModeType));

    }

    /**
     * Null images, such as those of headers, are ignored.
     */
    private void addSelected(PrivacyImageInfo image) {
        if (image == null) {
            return;
        }

        if (!selectedImages.contains(image)) {
            selectedImages.add(image);
        }
    }

    private void notifySelectionChanged() {
        // The "all" flag comes from selectState, while the count sent is the size of
        // selectedImages.
        boolean isAll = selectState.isAllSelected(editModeType);
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(isAll, selectedImages.size());
        }
    }

    private void removeSelected(AbsImageInfo image) {
        if (image == null) {
            return;
        }

        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        }
    }

    public int getSelectedCount() {
        return selectedImages != null ? selectedImages.size() : 0;
    }

    public Set<PrivacyImageInfo> getSelectedImages() {
        // Returns the live set, not a copy.
        return selectedImages;
    }


    /**
     * 获取所有图片项对应的图片
     */
    public ArrayList<PrivacyImageInfo> getPhotoList() {
        // Collects only thumbnails (type 1), in display order, newest first.
        ArrayList<PrivacyImageInfo> list = null;
        if (dataItems != null) {
            list = new ArrayList<>();
            for (PrivacyThumbListItem thumb : dataItems) {
                if (thumb.itemType == 1) {
                    list.add(thumb.imageInfo);
                }
            }
        }
        return list;
    }


    public List<PrivacyThumbListItem> getItems() {
        return dataItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 gets a header holder, type 1 a thumbnail holder, and every other type, footer
        // included, a blank holder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_section_view, parent, false);
            holder = new SectionViewHolder(view, clickListener, null, false);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_timeline_item_view2, parent, false);
            holder = new ThumbViewHolder(view, clickListener, checkListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent, false);
            holder = new BlankViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside dataItems and null entries are left unbound.
        if (!UIUtil.isValidPosition(position, dataItems)) {
            return;
        }

        PrivacyThumbListItem info = dataItems.get(position);
        if (info == null) {
            return;
        }

        View view = holder.itemView;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Headers and the footer span the full row width; other cells take the fixed thumbnail
        // size.
        if (holder.getItemViewType() == 0 && info.itemType == 0) {//section item
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        } else if (holder.getItemViewType() == 2) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = thumbWidth;
            layoutParams.height = thumbHeight;
        }
        view.setLayoutParams(layoutParams);

        // Only header and thumbnail holders receive data; the blank holder has nothing to bind.
        if (holder.getItemViewType() == 0) {
            ((SectionViewHolder) holder).bind(info, editMode, false, editModeType, editHandlers.get(editModeType));
        } else if (holder.getItemViewType() == 1) {
            ((ThumbViewHolder) holder).bind(info, imageLoader, editMode, false, true, editModeType, editHandlers.get(editModeType));
        }
    }

    @Override
    public int getItemCount() {
        return dataItems != null ? dataItems.size() : 0;
    }

    @Override
    public List<PrivacyThumbListItem> getPreloadItems(int i) {
        // One preload item per adapter position.
        return Collections.singletonList(dataItems.get(i));
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(PrivacyThumbListItem item) {
        // Returning null makes the preloader skip headers, the footer and items without an image.
        return item != null && item.itemType == 1 && item.imageInfo != null ? imageLoader.loadThumbnail(item.imageInfo) : null;
    }

    @Override
    public int[] getPreloadSize(PrivacyThumbListItem item, int adapterPosition, int perItemPosition) {
        // Headers, the footer and items without an image give null, so no preload size is reported
        // for them.
        if (item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.getThumbnailSize(item.imageInfo);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null entries are reported as headers (type 0).
        if (position < 0 || dataItems == null || position >= dataItems.size()) {
            return 0;
        }
        PrivacyThumbListItem info = dataItems.get(position);
        if (info != null) {
            return info.itemType;
        }
        return 0;
    }

    /**
     * thumb list comparator
     */
    public static class PrivacyThumbListItemComparator implements Serializable, Comparator<PrivacyThumbListItem> {
        @Override
        public int compare(PrivacyThumbListItem lhs, PrivacyThumbListItem rhs) {
            // Compares rhs to lhs so newer dates sort first; the long difference is reduced to its
            // sign, e.g. lhs 1000 and rhs 2000 give 1000, returned as 1, placing lhs after rhs.
            long result = (ImageInfoUtils.getDateMillis(rhs.imageInfo) - ImageInfoUtils.getDateMillis(lhs.imageInfo));
            return result > 0 ? 1 : (result < 0 ? -1 : 0);
        }
    }
}
