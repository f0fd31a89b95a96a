/*
 * Feeds a RecyclerView grid of photos grouped by date, where each group becomes a header row
 * followed by its photo rows, and one footer row closes the list. Raw groups arrive through
 * handleData, which builds the rows with buildItems, and applyData then swaps those rows into
 * items. Selection state lives in three places that the selection methods update together: each
 * row's selected flag, the per-group and overall counters, and the shared
 * SelectPhotoData.selectedImages collection, which also carries selections across rebuilds. The
 * adapter also serves Glide's list preloader with thumbnail requests and sizes for photo rows.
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
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.BaseListItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ItemSection;
import com.tencent.gallerymanager.model.ListItem;
import com.tencent.gallerymanager.ui.adapter.data.DataPack;
import com.tencent.gallerymanager.ui.adapter.data.SelectCountHelper;
import com.tencent.gallerymanager.ui.components.grid.ItemSizeHelper;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectItemViewHolder;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoData;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectSectionViewHolder;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.util.DateFormatHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Row types are encoded in ListItem.type: 0 for a date header, 1 for a photo and 2 for the footer;
 * the same numbers are returned as RecyclerView view types.
 */
public class GroupSelectPhotoAdapter extends AsyncDataAdapter<ListItem> implements
        ListPreloader.PreloadModelProvider<ListItem>, ListPreloader.PreloadSizeProvider<ListItem> {
    /**
     * Flat row list in display order, replaced as a whole by applyData and indexed directly by
     * adapter position.
     */
    private ArrayList<ListItem> items;
    /**
     * Photo cell dimensions, read once from ItemSizeHelper at construction and applied to photo
     * rows in onBindViewHolder.
     */
    private int itemWidth, itemHeight;
    private Context context;
    private GlideImageLoader<ListItem> imageLoader;
    /**
     * Picks which checker from selectCheckers decides selectability, and is passed to the counters
     * and view holders.
     */
    private EditModeType editMode = EditModeType.NONE;
    /**
     * Forwarded to each SelectItemViewHolder when it is created.
     */
    private boolean uploadedCanSelect = false, uploadingCanSelect = false;
    /**
     * isFirstLoad decides whether buildItems applies default selection or restores it from
     * SelectPhotoData.selectedImages; it becomes false after the first build with data.
     * defaultSelect comes from preferences, defaults to true, and gates the initial
     * auto-selection.
     */
    boolean isFirstLoad = true, defaultSelect;

    public GroupSelectPhotoAdapter(Context context, GlideImageLoader<ListItem> imageLoader, boolean canSelectUploaded, boolean canSelectUploading) {
        this.context = context;
        items = new ArrayList<>();
        itemWidth = ItemSizeHelper.getInstance(context).getWidth();
        itemHeight = ItemSizeHelper.getInstance(context).getHeight();
        this.imageLoader = imageLoader;
        uploadedCanSelect = canSelectUploaded;
        uploadingCanSelect = canSelectUploading;
        defaultSelect = PrefStore.getInstance().getBoolean("S_C_N_S_C", true);
    }

    @Override
    public List<ListItem> getPreloadItems(int position) {
        // Each adapter position maps to exactly one row, so the returned list holds just that row.
        return Collections.singletonList(items.get(position));
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(ListItem listItem) {
        // Only photo rows with image info have a thumbnail; headers and the footer return null, so
        // no request is offered for them.
        if (listItem != null && listItem.type == 1 && listItem.imageInfo != null) {
            return imageLoader.loadThumbnail(listItem.imageInfo);
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(ListItem listItem, int adapterPosition, int itemPosition) {
        // Uses the same check as the request builder, so a size is given only for rows that also
        // get a request.
        if (listItem != null && listItem.type == 1 && listItem.imageInfo != null) {
            return imageLoader.getThumbnailSize(listItem.imageInfo);
        }
        return null;
    }

    @Override
    DataPack handleData(DataPack pack, ItemListener listener) {
        // Only the common-init option builds rows; any other option yields null.
        if (!TextUtils.isEmpty(pack.option) && pack.option.equals("option_common_init")) {
            return buildItems(pack, listener);
        }
        return null;
    }

    /**
     * Turns pack.data, a list of image groups, into header, photo and footer rows stored in
     * pack.result. When pack.data is null the pack is returned with result untouched.
     */
    private DataPack buildItems(DataPack pack, ItemListener listener) {
        if (pack.data != null) {
            ArrayList<ListItem> list = new ArrayList<>();
            ArrayList<ArrayList<ImageInfo>> imageInfoList = (ArrayList<ArrayList<ImageInfo>>) pack.data;
            if (imageInfoList.size() > 0) {
                for (ArrayList<ImageInfo> groupItems : imageInfoList) {
                    // Each group is ordered with ImageComparatorOldToNew first, so the element the
                    // group comparator and the header date read at index 0 is the one this
                    // ordering puts first.
                    Collections.sort(groupItems, new ImageMgr.ImageComparatorOldToNew());
                }
                // Groups are then ordered by ImageGroupComparator, which puts the group whose
                // first image has the later time first.
                Collections.sort(imageInfoList, new ImageGroupComparator());
            }

            // The overall counter starts from zero because every row is rebuilt and counted again
            // by SelectCountHelper.update.
            selectCount.reset();
            DateFormatHelper dateFormatHelper = new DateFormatHelper();
            for (ArrayList<ImageInfo> itemList : imageInfoList) {
                if (itemList != null && itemList.size() > 0) {
                    // The header date comes from the first image of the sorted group; a null or
                    // empty group gets no header and no rows.
                    long addtime = ImageInfoUtils.getImageTime((AbsImageInfo) itemList.get(0));
                    String imageTime = dateFormatHelper.formatDate(context, addtime);

                    // A header row is its own section, so code that reads item.section works for
                    // headers and photos alike; its new countInfo collects this group's totals.
                    ListItem sectionItem = new ListItem(0, null);
                    sectionItem.section = sectionItem;
                    sectionItem.dateText = imageTime;
                    sectionItem.countInfo = new SelectCountHelper();
                    list.add(sectionItem);

                    for (int j = 0; j < itemList.size(); j++) {
                        ImageInfo imageInfo = itemList.get(j);
                        ListItem item;
                        // On first load every photo except the group's last is auto-selected when
                        // the active checker allows it and the preference is on, and its image is
                        // added to the shared selection.
                        if (j < itemList.size() - 1) {// 普通项
                            item = new ListItem(1, imageInfo);
                            item.section = sectionItem;
                            if (isFirstLoad) {
                                item.selected = selectCheckers.get(editMode).canSelect(item, editMode) && defaultSelect;
                                if (item.selected) {
                                    SelectPhotoData.selectedImages.add(imageInfo);
                                }
                            } else {
                                if (SelectPhotoData.selectedImages == null || !SelectPhotoData.selectedImages.contains(imageInfo)) {
                                    item.selected = false;
                                } else {
                                    item.selected = true;
                                }
                            }

                        } else {// 分组的最后一项
                            // The last photo is built with the extra flag set and is never
                            // auto-selected on first load; on later loads it takes its state from
                            // the shared selection, as the others do.
                            item = new ListItem(1, imageInfo, true);
                            item.section = sectionItem;
                            if (isFirstLoad) {
                                item.selected = false;
                            } else {
                                if (SelectPhotoData.selectedImages == null || !SelectPhotoData.selectedImages.contains(imageInfo)) {
                                    item.selected = false;
                                } else {
                                    item.selected = true;
                                }
                            }
                        }

                        // 刷新该分组下的数量状态
                        SelectCountHelper.update(item, selectCheckers, selectCount, sectionItem.countInfo, editMode);

                        // The header state can be decided only once the whole group has been
                        // counted. The header is selected when the selected and unselectable
                        // photos cover the total: total 5 with 3 selected and 2 unselectable gives
                        // 5, so the header is selected.
                        if (j == itemList.size() - 1) {// 一个分组的最后一项，看情况要不要刷新分组状态
                            if (sectionItem.countInfo.selectedCount + sectionItem.countInfo.getUnselectableCount(editMode) == sectionItem.countInfo.total) {
                                sectionItem.selected = true;
                            }
                        }
                        list.add(item);
                    }
                }
            }
            // The footer is appended even when there are no groups, so the list holds at least one
            // row after a build.
            ListItem footItem = new ListItem(2, null);
            list.add(footItem);
            pack.result = list;
            // Later builds restore selection from SelectPhotoData.selectedImages instead of
            // applying defaults.
            isFirstLoad = false;
        }

        return pack;
    }

    @Override
    void applyData(DataPack pack) {
        // A pack without a result leaves the displayed rows unchanged; otherwise the whole list is
        // replaced and fully redrawn.
        if (pack.result != null) {
            items.clear();
            items.addAll((Collection<? extends ListItem>) pack.result);
            notifyDataSetChanged();
        }
    }

    public boolean isGroupEnabled() {
        return true;
    }

    /**
     * No bounds check is made; position must lie within items.
     */
    public ListItem getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Collects the image info of every photo row (type 1) in display order; headers and the footer
     * are skipped.
     */
    public List<? extends AbsImageInfo> getSelectedImages() {
        ArrayList<AbsImageInfo> list = new ArrayList<>();
        if (items != null) {
            for (BaseListItem item : items) {
                if (item.type == 1) {
                    list.add(item.imageInfo);
                }
            }
        }
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // View types match ListItem.type: 0 inflates a header, 1 a photo cell, and anything else
        // the footer.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_select_section_view, parent, false);
            viewHolder = new SelectSectionViewHolder(view, itemClickListener, itemLongClickListener);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_select_item_view2, parent, false);
            viewHolder = new SelectItemViewHolder(view, itemClickListener, itemLongClickListener, uploadedCanSelect, uploadingCanSelect);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent, false);
            viewHolder = new BlankViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped while the list is empty, and footer rows get no binding.
        if (items != null && items.size() > 0) {
            ListItem item = items.get(position);
            View view = holder.itemView;
            ViewGroup.LayoutParams params = view.getLayoutParams();

            if (holder.getItemViewType() == 0) {
                // Headers span the full width; photo cells get the fixed size cached at
                // construction.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(params);
                ((SelectSectionViewHolder) holder).bind(item, imageLoader, isGroupEnabled(), editMode, selectCheckers.get(editMode));
            } else if (holder.getItemViewType() == 1) {
                params.width = itemWidth;
                params.height = itemHeight;
                view.setLayoutParams(params);
                ((SelectItemViewHolder) holder).bind(item, imageLoader, isGroupEnabled(), editMode, selectCheckers.get(editMode));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to the base class view type.
        if (position >= 0) {
            if (items != null && position < items.size()) {
                return items.get(position).type;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Sets every header and every selectable photo to the given state and mirrors it in
     * SelectPhotoData.selectedImages. A selected header's count becomes total minus unselectable
     * photos (total 6 with 1 unselectable gives 5), and deselection sets it to 0. Photos the
     * checker rejects keep their state.
     */
    public void selectAll(boolean select) {
        if (items != null && items.size() > 0) {
            for (BaseListItem item : items) {
                if (item == null) {
                    continue;
                }

                if (item.type == 0) {
                    item.selected = select;
                    if (select) {
                        item.countInfo.selectedCount = item.countInfo.total - item.countInfo.getUnselectableCount(editMode);
                    } else {
                        item.countInfo.selectedCount = 0;
                    }
                }

                if (item.type == 1 && selectCheckers.get(editMode).canSelect(item, editMode)) {
                    item.selected = select;
                    // The contains check keeps this path from adding an image that is already in
                    // the shared collection.
                    if (!SelectPhotoData.selectedImages.contains(item.imageInfo)) {
                        if (select) {
                            SelectPhotoData.selectedImages.add(item.imageInfo);
                        }
                    } else {
                        if (!select) {
                            SelectPhotoData.selectedImages.remove(item.imageInfo);
                        }
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 当前状态：0未全选中，1全选中，2没有可选的照片
     */
    public int getSelectState() {
        // Always judged with the NONE mode's checker, whatever editMode holds. Returns 0 at the
        // first selectable photo that is not selected, 1 when every selectable photo is selected,
        // and 2 when no photo is selectable; headers and the footer are ignored.
        if (items != null) {
            boolean noneCanSelect = true;
            for (BaseListItem item : items) {
                if (item.type == 1) {
                    if (selectCheckers.get(EditModeType.NONE).canSelect(item, EditModeType.NONE)) {
                        noneCanSelect = false;
                        if (!item.selected) {
                            return 0;
                        }
                    }
                }
            }
            return noneCanSelect ? 2 : 1;
        }
        return 2;// 因为data为空的话，全选按钮是禁用状态，所以必须为2
    }

    /**
     * Flips the row at pos and carries the change into its group, the counters and the shared
     * collection; out-of-range positions are ignored.
     */
    public void toggleItem(int pos) {
        if (items == null || items.size() <= 0 || pos <= -1 || pos >= items.size()) {
            return;
        }
        BaseListItem nowItem = getItem(pos);
        // The new state is kept in isSelect and drives every dependent update below.
        boolean isSelect = nowItem.selected = !nowItem.selected;
        c(pos);

        if (nowItem.type == 0) {// 点击日期分组
            // A header's photos are the countInfo.total rows directly after it, so a header at
            // position 4 with total 3 covers positions 5, 6 and 7. Rows of other types and photos
            // the checker rejects are skipped.
            int index = pos;
            ListItem hitItem = items.get(index);
            for (int i = 1; i <= hitItem.countInfo.total; i++) {
                BaseListItem groupItem = getItem(index + i);
                if (!isItemType(groupItem.type)) {
                    continue;
                }
                if (selectCheckers.get(editMode).canSelect(groupItem, editMode)) {
                    // Counters change only when a photo's flag actually changes, so toggling a
                    // partly selected group does not count a photo twice; the shared collection is
                    // still synced for each photo.
                    if (isSelect) {
                        if (!groupItem.selected) {
                            groupItem.selected = true;
                            nowItem.countInfo.selectedCount++;
                            selectCount.selectedCount++;
                        }
                        if (!SelectPhotoData.selectedImages.contains(groupItem.imageInfo)) {
                            SelectPhotoData.selectedImages.add(groupItem.imageInfo);
                        }
                    } else {
                        if (groupItem.selected) {
                            groupItem.selected = false;
                            nowItem.countInfo.selectedCount--;
                            selectCount.selectedCount--;
                        }
                        SelectPhotoData.selectedImages.remove(groupItem.imageInfo);
                    }
                    c(index + i);
                }
            }
        } else if (nowItem.type == 1) {// 点击照片项
            // Selecting a photo raises both counters and marks the header selected once the
            // selected and unselectable photos reach the group total. Deselecting lowers both
            // counters and always clears the header, since the group can no longer be complete.
            if (selectCheckers.get(editMode).canSelect(nowItem, editMode)) {
                ItemSection sectionItem = nowItem.section;
                if (isSelect) {
                    if (!SelectPhotoData.selectedImages.contains(nowItem.imageInfo)) {
                        SelectPhotoData.selectedImages.add(nowItem.imageInfo);
                    }
                    sectionItem.countInfo.selectedCount++;
                    selectCount.selectedCount++;

                    if (sectionItem.countInfo.selectedCount + sectionItem.countInfo.getUnselectableCount(editMode) == sectionItem.countInfo.total) {
                        sectionItem.selected = true;
                        c(items.indexOf(sectionItem));
                    }
                } else {
                    SelectPhotoData.selectedImages.remove(nowItem.imageInfo);
                    sectionItem.countInfo.selectedCount--;
                    selectCount.selectedCount--;

                    sectionItem.selected = false;
                    c(items.indexOf(sectionItem));
                }
            }
        }
    }

    /**
     * Sets every selectable photo to the opposite of its lastSelected flag, then syncs the shared
     * collection and counters and recomputes each header. For example, a photo with lastSelected
     * true becomes unselected; if its image was in SelectPhotoData.selectedImages, it is removed
     * and both counters drop by one. Needs at least two rows.
     */
    public void updateSectionStates() {
        if (items != null && items.size() > 1) {
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if (item != null) {
                    if (item.type == 0) {
                        if (i != 0) {// 日期分组
                            // When the loop reaches a header, the row just before it is the
                            // previous group's last photo, and its section is the header to
                            // recompute. The first header has no predecessor, so it is skipped.
                            ItemSection preSectionItem = items.get(i - 1).section;
                            if (preSectionItem.countInfo.selectedCount + preSectionItem.countInfo.getUnselectableCount(editMode) == preSectionItem.countInfo.total) {
                                preSectionItem.selected = true;
                            } else {
                                preSectionItem.selected = false;
                            }
                        }
                    } else if (item.type == 1) {// 遍历到普通数据
                        if (selectCheckers.get(editMode).canSelect(item, editMode)) {
                            item.selected = !item.lastSelected;
                            // Counters move only when the shared collection changes, so an image
                            // already in the right state is not counted again.
                            if (!SelectPhotoData.selectedImages.contains(item.imageInfo) && item.selected) {
                                SelectPhotoData.selectedImages.add(item.imageInfo);
                                item.section.countInfo.selectedCount++;
                                selectCount.selectedCount++;
                            } else if (SelectPhotoData.selectedImages.contains(item.imageInfo) && !item.selected) {
                                SelectPhotoData.selectedImages.remove(item.imageInfo);
                                item.section.countInfo.selectedCount--;
                                selectCount.selectedCount--;
                            }

                        }
                    }
                }
            }

            // 循环中只在遇到下一个分组时刷新上一个分组，最后一个分组需要在此处单独刷新
            ItemSection lastSectionItem = items.get(items.size() - 2).section;
            // The row at size minus two is the last photo, because buildItems always puts the
            // footer at the end.
            if (lastSectionItem.countInfo.selectedCount + lastSectionItem.countInfo.getUnselectableCount(editMode) == lastSectionItem.countInfo.total) {
                lastSectionItem.selected = true;
            } else {
                lastSectionItem.selected = false;
            }

            notifyDataSetChanged();
        }
    }

    /**
     * 是否已经全选或者全取消了全部 true表示全选或者全取消了 之前的状态已经被修改了
     */
    public boolean isAllChecked() {
        // Returns true only when every selectable photo differs from its lastSelected flag, so a
        // single unchanged photo gives false. Null rows are skipped, a list with no selectable
        // photos gives true, and an empty list gives false.
        if (items != null && items.size() > 0) {
            for (ListItem item : items) {
                if (item == null) {
                    continue;
                }

                if (item.type == 1 && selectCheckers.get(editMode).canSelect(item, editMode)) {
                    if (item.selected == item.lastSelected) {
                        return false;
                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Orders image groups by the time of each group's first image, later times first. With lhs at
     * 100 and rhs at 200 the difference is 100 and the result is 1, so lhs sorts after rhs. Each
     * group must be non-empty, since index 0 is read.
     */
    public static class ImageGroupComparator implements Serializable, Comparator<ArrayList<ImageInfo>> {
        @Override
        public int compare(ArrayList<ImageInfo> lhs, ArrayList<ImageInfo> rhs) {
            long subResult = ImageInfoUtils.getImageTime((AbsImageInfo) rhs.get(0)) - ImageInfoUtils.getImageTime((AbsImageInfo) lhs.get(0));
            // Returning only the sign of the long difference avoids the truncation that a cast to
            // int could cause.
            if (subResult > 0) {
                return 1;
            } else if (subResult < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
