/*
 * Backs a RecyclerView for picking photos grouped by date. A background task (runTask, then
 * onTaskFinished) turns an ItemTag holding lists of ImageInfo into a flat list of ToggleItem rows:
 * type 0 is a section header, type 1 a photo and type 2 a single trailing footer. Each photo
 * points to its header through parent, and each header keeps a SelectionCounter in checkedState
 * that the selection methods keep in step with the rows. Chosen images are mirrored into the
 * static SelectPhotoManager.selectedImages set, which later builds read back once needRebuild is
 * false. Whether a photo may be selected is decided by styleMap.get(optionType).matches.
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
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ToggleItem;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.BestPhotoHolder;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.CloudSectionHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * 选择相册用的List GridList
 */
public class SelectableImageAdapter extends BaseTaskAdapter<ToggleItem> implements ListPreloader.PreloadSizeProvider<ToggleItem>, ListPreloader.PreloadModelProvider<ToggleItem> {

    /**
     * True until the first section build finishes. While true, photos are preselected from the
     * style match and optionEnabled; afterwards their state is restored from
     * SelectPhotoManager.selectedImages.
     */
    boolean needRebuild = true;
    /**
     * When false, no photo is preselected on the first build.
     */
    boolean optionEnabled;
    private Context context;

    /**
     * Key passed to styleMap.get and SelectionCounter.getCountForKey to decide which photos count
     * as selectable.
     */
    private OptionType optionType = OptionType.NONE;
    /**
     * Both flags are handed to each BestPhotoHolder when it is created.
     */
    private boolean allowSelect = false;
    private boolean allowPreview = false;

    private GlideImageLoader<ToggleItem> imageLoader;
    private ArrayList<ToggleItem> items;
    /**
     * Photo cell size applied in onBindViewHolder; the height comes from the album item width of
     * ThumbLayoutConfig.
     */
    private int itemWidth, itemHeight;

    public SelectableImageAdapter(Context context, GlideImageLoader<ToggleItem> loader, boolean allowSelect, boolean allowPreview) {
        this.context = context;
        items = new ArrayList<>();
        itemWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        itemHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        imageLoader = loader;
        this.allowSelect = allowSelect;
        this.allowPreview = allowPreview;
        // A missing preference falls back to true, so preselection is on unless the stored value
        // turns it off.
        optionEnabled = PrefStore.getInstance().getBoolean("S_C_N_S_C", true);
    }


    /**
     * Runs inside runTask. It sorts each date group with ImageManager.ImageInfoDateComparator,
     * orders the groups newest first by their first photo, then emits header, photos and a final
     * footer into tag.extra. Example for groups [a,b,c] and [d]: header1, a, b, c, header2, d,
     * footer. Here c and d are the last photos of their groups, so they take the three-argument
     * constructor with true. Returns the same tag, and extra is left untouched when tag.tag is
     * null.
     */
    @SuppressWarnings("unchecked")
    private ItemTag buildSectionList(ItemTag tag, ProgressListener progressListener) {
        if (tag.tag != null) {
            ArrayList<GalleryItem> sectionList = new ArrayList<>();
            ArrayList<ArrayList<ImageInfo>> tmpList = (ArrayList<ArrayList<ImageInfo>>) tag.tag;
            if (tmpList.size() > 0) {
                for (int index = 0; index < tmpList.size(); index++) {
                    ArrayList<ImageInfo> list = tmpList.get(index);
                    Collections.sort(list, new ImageManager.ImageInfoDateComparator());
                }
                Collections.sort(tmpList, new TimeDescComparator());
            }

            // The inherited defaults counter is cleared because every photo is re-added to it
            // below through addItemToBothHelpers.
            defaults.reset();
            TimelineDateUtil util = new TimelineDateUtil();
            for (ArrayList<ImageInfo> list : tmpList) {
                // Empty groups are skipped, so every emitted header is followed by at least one
                // photo.
                int size = list != null ? list.size() : 0;
                if (list != null && size > 0) {
                    // The label uses the taken date of the group's first photo after sorting.
                    long date = ImageInfoUtils.getTakenDate(list.get(0));
                    //检测头部
                    String sectionStr = util.formatTimelineLabel(context, date);
                    //插入头
                    ToggleItem sectionItem = new ToggleItem(0, null);
                    // A header is its own parent, so reading parent on a header row gives the
                    // header back.
                    sectionItem.parent = sectionItem;
                    sectionItem.label = sectionStr;
                    sectionItem.checkedState = new SelectionCounter();
                    sectionList.add(sectionItem);

                    //相片标记位置
                    int sectionFlagAt = size - 1;
                    //插入相片
                    for (int i = 0; i < size; i++) {
                        ImageInfo info = list.get(i);
                        GalleryItem photoItem;
                        // All but the last photo of the group.
                        if (i < sectionFlagAt) {
                            photoItem = new ToggleItem(1, info);
                            photoItem.parent = sectionItem;
                            if (needRebuild) {
                                // First build: preselect when the photo matches the current style
                                // and the preference allows it, and record it in the shared set.
                                boolean selected = styleMap.get(optionType).matches(photoItem, optionType) && optionEnabled;
                                photoItem.selected = selected;
                                if (selected) {
                                    SelectPhotoManager.selectedImages.add(info);
                                }
                            } else {
                                // Later builds restore selection purely from membership in the
                                // shared set.
                                Set<AbsImageInfo> dataSet = SelectPhotoManager.selectedImages;
                                if (dataSet != null && dataSet.contains(info)) {
                                    photoItem.selected = true;
                                } else {
                                    photoItem.selected = false;
                                }
                            }
                        } else {
                            photoItem = new ToggleItem(1, info, true);
                            photoItem.parent = sectionItem;
                            if (needRebuild) {
                                // On a first build the last photo of a group is never preselected,
                                // even when it matches.
                                photoItem.selected = false;
                            } else {
                                Set<AbsImageInfo> dataSet = SelectPhotoManager.selectedImages;
                                if (dataSet != null && dataSet.contains(info)) {
                                    photoItem.selected = true;
                                } else {
                                    photoItem.selected = false;
                                }
                            }
                        }
                        //累加
                        SelectionCounter.addItemToBothHelpers(photoItem, styleMap, defaults, sectionItem.checkedState, optionType);
                        // Once the last photo is added, the header counter is complete. The header
                        // is checked when selected photos plus those counted under optionType
                        // equal flaggedCount. Example: flaggedCount 4, key count 1 and
                        // selectedCount 3 sum to 4, so the header is selected.
                        if (i == sectionFlagAt && (sectionItem.checkedState.selectedCount + sectionItem.checkedState.getCountForKey(optionType) == sectionItem.checkedState.flaggedCount)) {
                            sectionItem.selected = true;
                        }
                        sectionList.add(photoItem);
                    }
                }
            }


            // The footer row is always appended, even when no group produced rows.
            sectionList.add(new ToggleItem(2, null));
            tag.extra = sectionList;
            // From now on builds restore state from SelectPhotoManager instead of preselecting.
            needRebuild = false;
        }
        return tag;
    }


    /**
     * Collects the image of every photo row (type 1); the selected flag is not consulted here.
     */
    public List<? extends AbsImageInfo> getSelectedImages() {
        List<AbsImageInfo> imageList = new ArrayList<>();
        if (items != null) {
            for (GalleryItem item : items) {
                if (item.itemType == 1) {
                    imageList.add(item.imageInfo);
                }
            }
        }
        return imageList;
    }

    /**
     * Returns null only when items is null; an out-of-range index throws from ArrayList.get.
     */
    public ToggleItem getItem(int index) {
        if (items != null) {
            return items.get(index);
        }
        return null;
    }

    /**
     * Thumbnail request for Glide's ListPreloader. Headers, the footer and photos without an image
     * yield null.
     */
    @Override
    public RequestBuilder getPreloadRequestBuilder(ToggleItem item) {
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.loadThumbnail(item.imageInfo);
        }
        return null;
    }

    /**
     * Reports the thumbnail size the loader gives for the image, and null for non-photo rows.
     */
    @Override
    public int[] getPreloadSize(ToggleItem item, int adapterPosition, int perItemPosition) {
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.getThumbnailSize(item.imageInfo);
        }
        return null;
    }

    /**
     * Checks only photos that match the NONE style, regardless of optionType. Returns 0 as soon as
     * one of them is unselected, 1 when at least one matches and all of those are selected, and 2
     * when none match or items is null. Example: two matching photos, both selected, gives 1; no
     * matching photo gives 2.
     */
    public int getSelectAllState() {
        if (items != null) {
            boolean notAll = false;
            for (GalleryItem galleryItem : items) {
                if (galleryItem.itemType == 1 && styleMap.get(OptionType.NONE).matches(galleryItem, OptionType.NONE)) {
                    if (!galleryItem.selected) {
                        return 0;
                    }
                    notAll = true;
                }
            }
            if (notAll) {
                return 1;
            }
            return 2;
        }
        return 2;
    }

    /**
     * True only when every photo matching the current style has selected different from marked,
     * meaning unmarked photos are selected and marked ones are not. A null or empty list gives
     * false, while a list with no matching photo gives true.
     */
    public boolean isAllSelected() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ToggleItem item = items.get(i);
                if (item != null && item.itemType == 1 && styleMap.get(optionType).matches(item, optionType)) {
                    //有不全选中的地方
                    if (item.selected == item.marked) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Flips the row at position; an empty list or an out-of-range position is ignored. On a
     * header, the new state is pushed to the header's photos. On a photo, the header counter and
     * header flag follow the change.
     */
    public void toggleSelect(int position) {
        if (items != null && items.size() > 0 && position > -1 && position < items.size()) {
            GalleryItem galleryItem = getItem(position);

            boolean selected = !galleryItem.selected;
            galleryItem.selected = selected;
            notifyItemChanged(position);
            if (galleryItem.itemType == 0) {

                // Relies on a header's photos directly following it, so positions position+1
                // through position+flaggedCount are its rows. Rows rejected by isNormalType are
                // skipped.
                for (int i = 1; i <= items.get(position).checkedState.flaggedCount; i++) {
                    int clickIndex = position + i;
                    GalleryItem item = getItem(clickIndex);
                    if (!BaseTaskAdapter.isNormalType(item.itemType)) {
                        continue;
                    }
                    if (styleMap.get(optionType).matches(item, optionType)) {
                        // Counters move only when a photo's state actually changes, so toggling a
                        // header twice in the same direction does not double-count. Shared-set
                        // membership is still checked for every matching row.
                        if (selected) {
                            //选中所有
                            if (!item.selected) {
                                item.selected = true;
                                galleryItem.checkedState.selectedCount += 1;
                                this.defaults.selectedCount += 1;
                            }
                            if (!SelectPhotoManager.selectedImages.contains(item.imageInfo)) {
                                SelectPhotoManager.selectedImages.add(item.imageInfo);
                            }
                        } else {
                            //不选中所有
                            if (item.selected) {
                                item.selected = false;
                                galleryItem.checkedState.selectedCount -= 1;
                                this.defaults.selectedCount -= 1;
                            }
                            SelectPhotoManager.selectedImages.remove(item.imageInfo);
                        }
                        notifyItemChanged(clickIndex);
                    }
                }

            } else if (galleryItem.itemType == 1) {
                if (styleMap.get(optionType).matches(galleryItem, optionType)) {
                    GalleryItem parentItem = galleryItem.parent;

                    // Counters are adjusted unconditionally here because the photo's own flag
                    // always flipped above.
                    if (selected) {
                        //没选到
                        if (!SelectPhotoManager.selectedImages.contains(galleryItem.imageInfo)) {
                            SelectPhotoManager.selectedImages.add(galleryItem.imageInfo);
                        }
                        parentItem.checkedState.selectedCount += 1;
                        this.defaults.selectedCount += 1;
                        // The header becomes checked once this photo completes the group, by the
                        // same rule as in buildSectionList.
                        if (parentItem.checkedState.selectedCount + parentItem.checkedState.getCountForKey(optionType) == parentItem.checkedState.flaggedCount) {
                            parentItem.selected = true;
                            notifyItemChanged(items.indexOf(parentItem));
                        }
                    } else {
                        SelectPhotoManager.selectedImages.remove(galleryItem.imageInfo);
                        parentItem.checkedState.selectedCount -= 1;
                        this.defaults.selectedCount -= 1;
                        // Any deselection leaves the group incomplete, so the header is cleared
                        // without checking counts.
                        parentItem.selected = false;
                        notifyItemChanged(items.indexOf(parentItem));
                    }
                }
            }
        }
    }

    /**
     * Sets every header and every style-matching photo to selectAll and updates the shared set.
     * Walks from the end of the list. When selecting, a header gets selectedCount = flaggedCount
     * minus the optionType key count, otherwise 0. Example: flaggedCount 5 with 2 under the key
     * gives 3.
     */
    public void selectAll(boolean selectAll) {

        if (items != null && items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                ToggleItem item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (item.itemType == 0) {
                    item.selected = selectAll;
                    if (selectAll) {
                        item.checkedState.selectedCount = item.checkedState.flaggedCount - item.checkedState.getCountForKey(optionType);
                    } else {
                        item.checkedState.selectedCount = 0;
                    }
                }
                if (item.itemType == 1) {
                    if (styleMap.get(optionType).matches(item, optionType)) {
                        item.selected = selectAll;
                        if (SelectPhotoManager.selectedImages != null) {
                            if (!SelectPhotoManager.selectedImages.contains(item.imageInfo)) {
                                if (selectAll) {
                                    SelectPhotoManager.selectedImages.add(item.imageInfo);
                                }
                            } else {
                                if (!selectAll) {
                                    SelectPhotoManager.selectedImages.remove(item.imageInfo);
                                }
                            }
                        }
                    }
                }
            }

            // One full refresh replaces per-row notifications.
            notifyDataSetChanged();
        }

    }

    /**
     * Smart choice for groups of similar photos: in every section the first photo is kept and all
     * the others that match the current style are selected; everything else is cleared first.
     */
    public void smartSelect() {
        // Clearing first resets every header counter to 0, so the increments below count only this
        // pass.
        selectAll(false);
        if (items == null || items.isEmpty()) {
            return;
        }
        ToggleItem header = null;
        boolean firstKept = false;
        for (ToggleItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.itemType == 0) {
                header = item;
                firstKept = false;
            } else if (item.itemType == 1) {
                // The first photo after each header is left unselected, whether or not it matches.
                // Example: header, p1, p2, p3, all matching, selects p2 and p3 and leaves the
                // header count at 2.
                if (!firstKept) {
                    firstKept = true;
                    continue;
                }
                if (styleMap.get(optionType).matches(item, optionType)) {
                    item.selected = true;
                    if (header != null && header.checkedState != null) {
                        header.checkedState.selectedCount += 1;
                    }
                    if (SelectPhotoManager.selectedImages != null && !SelectPhotoManager.selectedImages.contains(item.imageInfo)) {
                        SelectPhotoManager.selectedImages.add(item.imageInfo);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Needs more than one row. Sets each style-matching photo to the inverse of marked, and syncs
     * the shared set and counters only where membership disagrees. Each header flag is recomputed
     * once its whole group has been processed.
     */
    public void refreshSelectionState() {
        if (items != null && items.size() > 1) {
            for (int i = 0; i < items.size(); i++) {
                ToggleItem item = items.get(i);
                if (item != null) {
                    if (item.itemType == 0) {
                        if (i != 0) {
                            // When the next header is reached, row i-1 is the last photo of the
                            // previous group, so its parent is that group's header and its counts
                            // are final.
                            GalleryItem sectionItem = items.get(i - 1).parent;
                            if (sectionItem.checkedState.selectedCount + sectionItem.checkedState.getCountForKey(optionType) == sectionItem.checkedState.flaggedCount) {
                                sectionItem.selected = true;
                            } else {
                                sectionItem.selected = false;
                            }
                        }
                    } else if (item.itemType == 1) {
                        if (styleMap.get(optionType).matches(item, optionType)) {
                            item.selected = item.marked ? false : true;
                            if (SelectPhotoManager.selectedImages != null) {
                                if (!SelectPhotoManager.selectedImages.contains(item.imageInfo) && item.selected) {
                                    SelectPhotoManager.selectedImages.add(item.imageInfo);
                                    item.parent.checkedState.selectedCount += 1;
                                    this.defaults.selectedCount += 1;
                                } else if (SelectPhotoManager.selectedImages.contains(item.imageInfo) && !item.selected) {
                                    SelectPhotoManager.selectedImages.remove(item.imageInfo);
                                    item.parent.checkedState.selectedCount -= 1;
                                    this.defaults.selectedCount -= 1;
                                }
                            }
                        }
                    }
                }

            }
            // The last group has no following header. Index size-2 is its last photo because the
            // footer is the final row.
            GalleryItem sectionItem = items.get(items.size() - 2).parent;
            if (sectionItem.checkedState.selectedCount + sectionItem.checkedState.getCountForKey(optionType) == sectionItem.checkedState.flaggedCount) {
                sectionItem.selected = true;
            } else {
                sectionItem.selected = false;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Out-of-range positions fall back to the base class; otherwise the stored type (0, 1 or 2)
     * picks the holder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || items == null || position >= items.size()) {
            return super.getItemViewType(position);
        }
        return items.get(position).itemType;
    }

    /**
     * One model per adapter position.
     */
    @Override
    public List<ToggleItem> getPreloadItems(int position) {
        return Collections.singletonList(items.get(position));
    }

    /**
     * Headers span the full width and photos get the fixed cell size; footer rows are left as
     * inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && items.size() > 0) {
            ToggleItem item = items.get(position);
            View itemView = holder.itemView;
            ViewGroup.LayoutParams iLayoutPrams = itemView.getLayoutParams();
            if (holder.getItemViewType() == 0) {
                iLayoutPrams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(iLayoutPrams);
                CloudSectionHolder sectionHolder = (CloudSectionHolder) holder;
                sectionHolder.bind(item, imageLoader, canSelect(), optionType, styleMap.get(optionType));
            } else if (holder.getItemViewType() == 1) {
                iLayoutPrams.width = itemWidth;
                iLayoutPrams.height = itemHeight;
                itemView.setLayoutParams(iLayoutPrams);
                BestPhotoHolder bestPhotoHolder = (BestPhotoHolder) holder;
                bestPhotoHolder.bind(item, imageLoader, canSelect(), optionType, styleMap.get(optionType));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 为分组头，1 为图片，其余为底部
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_select_section_view, parent, false);
            return new CloudSectionHolder(itemView, clickListener, longClickListener);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_select_item_view2, parent, false);
            return new BestPhotoHolder(itemView, clickListener, longClickListener, allowSelect, allowPreview);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent, false);
            return new BlankViewHolder(itemView);
        }
    }

    /**
     * Always true; it is handed to both holder types on bind.
     */
    public boolean canSelect() {
        return true;
    }

    /**
     * Replaces the rows only when extra was filled, which happens when buildSectionList ran with a
     * non-null tag.tag.
     */
    @SuppressWarnings("unchecked")
    @Override
    void onTaskFinished(ItemTag data) {
        if (data.extra != null) {
            items.clear();
            items.addAll((ArrayList<ToggleItem>) data.extra);
            notifyDataSetChanged();
        }
    }

    /**
     * Only the "option_common_init" title builds sections; any other title, or an empty one,
     * returns null. The build fills the passed tag in place.
     */
    @Override
    ItemTag runTask(ItemTag data, ProgressListener progressListener) {
        if (!TextUtils.isEmpty(data.title) && data.title.equals("option_common_init")) {
            buildSectionList(data, progressListener);
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Orders groups newest first by the taken date of each group's first photo, so every group
     * must be non-empty. Example: for groups dated 100 and 200, compare(g100, g200) gets 200 - 100
     * = 100 > 0 and returns 1, so g200 sorts first. Reducing the long difference to -1, 0 or 1
     * avoids cutting it to an int.
     */
    public static class TimeDescComparator implements Comparator<ArrayList<ImageInfo>>, Serializable {
        @Override
        public int compare(ArrayList<ImageInfo> object1, ArrayList<ImageInfo> object2) {
            long data1 = ImageInfoUtils.getTakenDate(object2.get(0));
            long data2 = ImageInfoUtils.getTakenDate(object1.get(0));
            long diff = data1 - data2;
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            }
            return 0;
        }
    }
}
