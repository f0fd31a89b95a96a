/*
 * Turns a list of face clusters into a grid of album items for a RecyclerView. Each cluster's
 * cover, name, relation label and special flag become an AlbumItem2. queryItems picks what to
 * build from an action string: a fresh or appended list, a list with deleted clusters removed, or
 * a copy of what is already shown. setItems then swaps that result into displayItems, which the
 * binding, selection and preload methods all read. lastItems keeps the built list between calls so
 * that "add_one" can append to it, and selectedItems tracks the picked items across rebuilds while
 * editing.
 */
package com.tencent.gallerymanager.ui.adapter;

import BELVELIA.RelationResult;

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
import com.tencent.gallerymanager.business.facecluster.FaceCluster;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.AlbumItem2;
import com.tencent.gallerymanager.model.DataWrapper;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.main.relations.bussiness.AiRelationHelper;
import com.tencent.gallerymanager.ui.main.relations.bussiness.RelationHelper;
import com.tencent.gallerymanager.ui.main.relations.bussiness.RelationMgr;
import com.tencent.gallerymanager.ui.holder.ClassifyBannerAdHolder;
import com.tencent.gallerymanager.ui.viewholder.FaceClusterItemViewHolder;
import com.tencent.gallerymanager.ui.holder.AdPhotoHolder;
import com.tencent.gallerymanager.ui.viewholder.SectionViewHolder;
import com.tencent.gallerymanager.util.DateFormatHelper;
import com.tencent.gallerymanager.util.ListSortHelper;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.gallerymanager.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FaceClusterAlbumAdapter extends BaseSectionAdapter<ArrayList<FaceCluster>, AlbumItem2> implements ListPreloader.PreloadModelProvider<AlbumItem2>, ListPreloader.PreloadSizeProvider<AlbumItem2> {

    private final Context context;
    private static final String TAG = ClassifySpannedAdapter.class.getSimpleName();
    private GlideImageLoader<AlbumItem2> imageLoader;
    /**
     * Items from the last build, kept so that an "add_one" build can start from them and a delete
     * can drop entries from them.
     */
    private List<AlbumItem2> lastItems;//原始数据
    private List<AlbumItem2> pendingItems;
    private List<AlbumItem2> displayItems;//用于展示的数据
    private ArrayList<ClassifyItemAd> itemAds;
    private ArrayList<ClassifyBannerAd> bannerAds;
    /**
     * Selected items in the order they were picked; addSelected skips an item the list already
     * contains.
     */
    private ArrayList<AlbumItem2> selectedItems;
    private boolean editorMode = false;

    public EditModeType editMode = EditModeType.NONE;

    private DateFormatHelper helper;
    private int stickerHeight;
    private int bannerHeight;
    private String bannerConfig;
    private long bannerTime;
    private int itemWidth;
    private int itemHeight;

    public FaceClusterAlbumAdapter(Context context, GlideImageLoader<AlbumItem2> imageLoader) {
        super(imageLoader);
        this.context = context;
        this.imageLoader = imageLoader;
        lastItems = new ArrayList<>();
        pendingItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        itemAds = new ArrayList<>();
        bannerAds = new ArrayList<>();
        selectedItems = new ArrayList<>();
        helper = new DateFormatHelper();
        stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
        bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);

        // Banner settings are read from preferences once, at construction; an unset key gives an
        // empty string or zero.
        bannerConfig = PrefStore.getInstance().getString("CLSI_BBN", "");
        bannerTime = PrefStore.getInstance().getLong("CLSI_BT", 0L);
        // Three equal square cells after 50dp of spacing; with a 1080px screen where 50dp is
        // 150px, each cell is (1080 - 150) / 3 = 310px wide and tall.
        itemWidth = (ScreenUtils.getScreenWidth(context) - UIUtil.dp2px(50.0F)) / 3;
        itemHeight = itemWidth;
    }

    @Override
    public void setData(DataWrapper<ArrayList<FaceCluster>> wrapper) {
        super.setData(wrapper);
    }

    @Override
    List<AlbumItem2> queryItems(ArrayList<FaceCluster> data, String action, BaseSectionAdapter.ResultListener<AlbumItem2> listener) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        if (action.equals("delete")) {
            return removeDeleted(data, action);
        } else if (action.equals("refresh_section_count")) {
            return copyDisplayItems(data, action);
        } else if ("delete_banner_ad".equals(action)) {
            return null;
        } else if ("delete_item_ad".equals(action)) {
            return null;
        }

        return buildItems(data, action);

    }

    /**
     * Returns a new list so the caller can change it without touching displayItems; the data and
     * action arguments are not read.
     */
    private synchronized List<AlbumItem2> copyDisplayItems(ArrayList<FaceCluster> data, String action) {
        List<AlbumItem2> items = new ArrayList<>();
        items.addAll(displayItems);
        return items;
    }

    /**
     * Builds items only for "init" or "add_one" with non-empty data, and returns null in all other
     * cases. With "init" the old lastItems are dropped; with "add_one" the new clusters are added
     * after them. The result is sorted and then stored as the new lastItems.
     */
    List<AlbumItem2> buildItems(ArrayList<FaceCluster> data, String action) {
        List<AlbumItem2> items = null;
        if ((action.equals("init") || action.equals("add_one")) && data != null && data.size() > 0) {

            DateFormatHelper helper = new DateFormatHelper();
            items = new ArrayList<>();
            List<AlbumItem2> imageInfos = new ArrayList<>();

            // The selection counter is reset before every rebuild, so counts from the previous
            // list do not carry over.
            selectionCounter.reset();
            LogUtil.log(TAG, lastItems.size() + ";" + data.size());
            if (action.equals("init") && lastItems.size() > 0) {
                lastItems.clear();
            } else if (action.equals("add_one") && lastItems.size() > 0) {
                imageInfos.addAll(lastItems);
            }
            for (FaceCluster faceCoverItem : data) {

                ImageInfo imageInfo = new ImageInfo();
                // A cluster that is null or has no cover path is skipped and gets no grid item.
                if (faceCoverItem != null && !TextUtils.isEmpty(faceCoverItem.coverPath)) {
                    imageInfo.path = faceCoverItem.coverPath;
                    ImageInfoUtils.fillDateInfo(imageInfo, false);

                    AlbumItem2 albumItem2 = new AlbumItem2(1, imageInfo);
                    albumItem2.faceId = faceCoverItem.faceId;
                    albumItem2.timestamp = faceCoverItem.timestamp;
                    if (!TextUtils.isEmpty(faceCoverItem.name)) {
                        albumItem2.name = faceCoverItem.name;
                    }
                    // A relation type the cluster already carries takes priority. The AI relation
                    // map is used only when the user has not marked any relation and has not named
                    // any face. If neither source applies, relation stays 0.
                    int relation = 0;
                    if (faceCoverItem.relationType > 0) {
                        relation = faceCoverItem.relationType;
                    } else {
                        if (!RelationMgr.getInstance().hasMarkedRelation() && !RelationMgr.getInstance().hasNamedFace()) {
                            HashMap<Integer, RelationResult> map = AiRelationHelper.getFaceClusterMap();
                            if (map != null && map.size() > 0) {
                                RelationResult result = map.get(faceCoverItem.faceId);
                                if (result != null) {
                                    // The map lookup is repeated here; the null check on result
                                    // above keeps it from returning a null entry.
                                    relation = map.get(faceCoverItem.faceId).relationType;
                                }
                            }
                        }
                    }

                    albumItem2.relationText = RelationHelper.getRelationText(relation);
                    albumItem2.isSpecial = faceCoverItem.specialFlag == 2;

                    // Matching is by cover path, so a selected item is found again even though a
                    // new AlbumItem2 is built for it.
                    int selectedPosition = selectedItems != null ? indexOfItem(selectedItems, faceCoverItem) : -1;
                    // On an "init" rebuild in editor mode, a previously selected cluster is marked
                    // selected, and its slot in selectedItems is replaced by the new object. This
                    // way later contains and remove calls act on the item that is shown.
                    if (action.equals("init") && isEditorMode() && selectedItems != null
                            && selectedItems.size() > 0 && selectedPosition >= 0) {
                        albumItem2.selected = true;
                        selectedItems.set(selectedPosition, albumItem2);
                    }
                    imageInfos.add(albumItem2);
                }

            }

            items.addAll(imageInfos);
            // Sorting happens before lastItems is filled, so lastItems keeps the sorted order as
            // well.
            refreshSections(items);

            lastItems.clear();
            lastItems.addAll(imageInfos);


        }
        return items;
    }

    /**
     * Starts from a copy of displayItems and removes each item whose cover path matches a deleted
     * cluster. The same object is also taken out of selectedItems and lastItems. Null or empty
     * data yields an empty list.
     */
    private List<AlbumItem2> removeDeleted(ArrayList<FaceCluster> data, String action) {
        List<AlbumItem2> result = new ArrayList<>(0);
        if (data != null && data.size() > 0) {

            List<FaceCluster> itemsInfos = new ArrayList<>(0);
            itemsInfos.addAll(data);


            if (!TextUtils.isEmpty(action) && action.equals("delete")) {
                result.addAll(displayItems);
                for (FaceCluster imageInfo : itemsInfos) {
                    // Only the first item with a matching path is removed for each cluster, so a
                    // duplicated cover path leaves its later copies in place.
                    int position = indexOfItem(result, imageInfo);
                    if (position >= 0) {
                        AlbumItem2 removeItem = result.get(position);
                        if (null != removeItem) {
                            result.remove(removeItem);

                            if (selectedItems != null && selectedItems.contains(removeItem)) {
                                selectedItems.remove(removeItem);
                            }

                            if (lastItems != null && lastItems.contains(removeItem)) {
                                lastItems.remove(removeItem);
                            }
                        }

                    }
                }
            }

            itemsInfos.clear();
        }

        refreshSections(result);
        LogUtil.log(TAG, "processDelete finish");
        return result;
    }

    /**
     * Despite the name this only sorts, using ListSortHelper mode 1; an empty or null list is left
     * as is.
     */
    private void refreshSections(List<AlbumItem2> items) {
        if (null != items && items.size() > 0) {

            ListSortHelper.sort(items, 1);
        }
    }

    @Override
    void setItems(List<AlbumItem2> playlistInfos, String action) {
        if (playlistInfos == null || displayItems == null) {
            return;
        }
        if (dataListener != null) {
            dataListener.onBeforeUpdate();
        }
        displayItems.clear();
        displayItems.addAll(playlistInfos);
        notifyDataSetChanged();
        notifySelectionChanged();
        playlistInfos.clear();
    }


    /**
     * Resets every per-item and per-section selection flag, the counter and selectedItems, then
     * redraws everything.
     */
    public void clearSelection() {
        if (null != displayItems && displayItems.size() > 0) {
            for (AlbumItem2 item : displayItems) {
                if (null != item) {
                    if (null != item.sectionInfo) {
                        item.sectionInfo.selectedCount = 0;
                    }
                    item.selected = false;
                }
            }
        }

        selectionCounter.selectedCount = 0;
        if (null != selectedItems) {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_common_section_view,
                    parent, false);
            holder = new SectionViewHolder(sectionView, clickListener, longClickListener);

        } else if (viewType == 4) {
            View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_banner_ad_view,
                    parent, false);
            holder = new ClassifyBannerAdHolder(sectionView, clickListener);

        } else if (viewType == 3) {
            View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_ad_item_view,
                    parent, false);
            holder = new AdPhotoHolder(sectionView, clickListener);
        } else {
            View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_face_cluster_album_item_view,
                    parent, false);
            holder = new FaceClusterItemViewHolder(sectionView, clickListener, longClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside displayItems, or null entries, are left unbound.
        if (UIUtil.isValidPosition(position, displayItems)) {
            final AlbumItem2 albumItem = displayItems.get(position);
            if (null != albumItem) {
                final View itemView = holder.itemView;
                SpannableGridLayoutManager.LayoutParams params =
                        (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                // Sticker and banner rows get a fixed height from dimension resources. Face cells
                // are forced to itemWidth wide and itemWidth plus 59dp tall, which leaves room
                // under the square cover.
                if (albumItem.isSticker()) {
                    params.setRowCol(albumItem.getSpanRow(), albumItem.getSpanCol());
                    params.setForceHeightSize(stickerHeight);
                } else if (albumItem.isBanner()) {
                    params.setRowCol(albumItem.getSpanRow(), albumItem.getSpanCol());
                    params.setForceHeightSize(bannerHeight);
                } else {
                    params.setRowCol(albumItem.getSpanRow(), albumItem.getSpanCol());
                    params.forceWidthSize = itemWidth;
                    params.forceHeightSize = itemHeight + UIUtil.dp2px(59.0F);
                    params.isForceWidthSize = true;
                    params.isForceHeightSize = true;
                }
                itemView.setLayoutParams(params);

                ((FaceClusterItemViewHolder) holder).bind(albumItem, imageLoader, editorMode, editMode, editHandlers.get(editMode));

            }
        }
    }

    public AlbumItem2 getItem(int position) {
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            return displayItems.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            AlbumItem2 imageInfo = displayItems.get(position);
            if (null != imageInfo) {
                return imageInfo.itemType;
            }
        }
        return 1;
    }

    public boolean isEditorMode() {
        return editorMode;
    }

    public void setEditorMode(boolean editorMode) {
        this.editorMode = editorMode;
    }

    public void setEditMode(EditModeType editMode) {
        this.editMode = editMode;
    }

    /**
     * Flips one item's selection. On a section header (type 0) the new state is applied to the
     * header's imageCount items right after it, and both the section and the global counters
     * change by one per child that actually changes. A child the current edit handler rejects is
     * skipped. On a single item that the handler rejects, the flag is put back and nothing else
     * changes.
     */
    public void toggleSelection(int position) {
        if (null != displayItems && displayItems.size() > 0 && position > -1 && position < displayItems.size()) {
            AlbumItem2 item = getItem(position);

            boolean isSelect = !item.selected;
            item.selected = isSelect;

            notifyItemChanged(position);
            if (item.itemType == 0) {
                int p = position;
                for (int i = 1; i <= displayItems.get(position).sectionInfo.imageCount; i++) {
                    AlbumItem2 child = getItem(p + i);
                    if (!editHandlers.get(editMode).canSelect(child, editMode)) {
                        continue;
                    }
                    if (isSelect) {
                        if (!child.selected) {
                            child.selected = true;
                            addSelected(child);
                            item.sectionInfo.selectedCount++;
                            selectionCounter.selectedCount++;
                        }
                    } else {
                        if (child.selected) {
                            child.selected = false;
                            removeSelected(child);
                            item.sectionInfo.selectedCount--;
                            selectionCounter.selectedCount--;
                        }
                    }

                    notifyItemChanged(p + i);
                }
                notifySelectionChanged();
            } else {
                if (!editHandlers.get(editMode).canSelect(item, editMode)) {
                    item.selected = !isSelect;
                    return;
                }
                if (isSelect) {
                    addSelected(item);
                    selectionCounter.selectedCount++;
                    notifySelectionChanged();
                } else {
                    removeSelected(item);
                    selectionCounter.selectedCount--;
                    notifySelectionChanged();
                }
            }
        }
    }


    private void addSelected(AlbumItem2 info) {
        if (info != null && !selectedItems.contains(info)) {
            selectedItems.add(info);
        }
    }

    /**
     * Reports select-all when the mode count plus the selected count equals the total. For
     * example, a total of 10 with a mode count of 2 needs 8 selected.
     */
    private void notifySelectionChanged() {
        LogUtil.log(TAG, selectionCounter.getModeCount(editMode) + ";" + selectionCounter.selectedCount + ";" + selectionCounter.totalCount);
        boolean selectAll = selectionCounter.getModeCount(editMode) + selectionCounter.selectedCount == selectionCounter.totalCount;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectAll, selectedItems.size());
        }
    }


    private void removeSelected(AlbumItem2 info) {
        if (info != null && selectedItems.contains(info)) {
            selectedItems.remove(info);
        }
    }

    public int getSelectedCount() {
        return selectedItems != null ? selectedItems.size() : 0;
    }

    public List<? extends AbsImageInfo> getSelectedImageInfos() {
        return null;
    }

    /**
     * A shallow copy, so later selection changes do not affect it; getSelectedItems instead
     * returns the live list.
     */
    public ArrayList<AlbumItem2> getSelectedItemsCopy() {
        return new ArrayList<>(selectedItems);
    }

    public ArrayList<AlbumItem2> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Matches an item's image path against the cluster's cover path and returns the first hit, or
     * -1. An item with a null imageInfo or path would throw here.
     */
    public int indexOfItem(List<AlbumItem2> items, FaceCluster item) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).imageInfo.path.equals(item.coverPath)) {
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
    public List<AlbumItem2> getPreloadItems(int position) {
        // One preload model per adapter position; an out-of-range position throws from the list
        // get.
        return Collections.singletonList(displayItems.get(position));
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(AlbumItem2 data) {
        // Only face cells (type 1) with image info are preloaded; headers and ads return null.
        return data != null && data.itemType == 1 && data.imageInfo != null ? imageLoader.loadThumbnail(data.imageInfo) : null;
    }

    @Override
    public int[] getPreloadSize(AlbumItem2 data, int width, int height) {
        return data != null && data.itemType == 1 && data.imageInfo != null ? imageLoader.getThumbnailSize(data.imageInfo) : null;
    }

    public int getTotalCount() {
        return selectionCounter.totalCount;
    }

    /**
     * Uses the same test as notifySelectionChanged, so both agree on what counts as all selected.
     */
    public boolean isAllSelected() {
        return selectionCounter.selectedCount + selectionCounter.getModeCount(editMode) == getTotalCount();
    }


    /**
     * Passing false clears everything. Passing true marks every item the edit handler accepts and
     * adds it to selectedItems. The global count is then rebuilt only from section headers: each
     * header's selectedCount becomes imageCount minus sectionInfo.getSelectedCount(editMode), and
     * those values are summed. The running sum is written to the counter after each item, so the
     * last write holds the full total.
     */
    public void selectAll(boolean selectAll) {
        if (!selectAll) {
            clearSelection();
        } else {
            int total = 0;
            if (null != displayItems && displayItems.size() > 0) {
                for (AlbumItem2 imageInfo : displayItems) {
                    if (null != imageInfo) {
                        if (editHandlers.get(editMode).canSelect(imageInfo, editMode)) {
                            addSelected(imageInfo);
                            imageInfo.selected = selectAll;
                        }

                        if (imageInfo.itemType == 0) {
                            imageInfo.sectionInfo.selectedCount = imageInfo.sectionInfo.imageCount - imageInfo.sectionInfo.getSelectedCount(editMode);
                            total += imageInfo.sectionInfo.selectedCount;
                            imageInfo.selected = selectAll;
                        }
                        selectionCounter.selectedCount = total;
                    }
                }
                notifyDataSetChanged();
            }
        }
        notifySelectionChanged();
    }

    /**
     * Sorts by date taken. With isInvertedOrder true, later dates come first. For example, dates
     * 200 and 100 give a difference of 100, so compare returns -1 and the 200 item goes first.
     */
    public static class TimeClassifyImageComparator implements Serializable, Comparator<AlbumItem2> {
        private boolean isInvertedOrder = true;

        public TimeClassifyImageComparator(boolean isInvertedOrder) {
            this.isInvertedOrder = isInvertedOrder;
        }

        @Override
        public int compare(AlbumItem2 lObject, AlbumItem2 rObject) {
            long ret = 0;

            if (isInvertedOrder) {
                ret = ImageInfoUtils.getDateTaken(lObject.imageInfo) - ImageInfoUtils.getDateTaken(rObject.imageInfo);
            } else {
                ret = ImageInfoUtils.getDateTaken(rObject.imageInfo) - ImageInfoUtils.getDateTaken(lObject.imageInfo);
            }

            // The long difference is reduced to its sign instead of being cast to int, so large
            // gaps between dates cannot overflow.
            return ret > 0 ? -1 : (ret < 0 ? 1 : 0);
        }
    }
}
