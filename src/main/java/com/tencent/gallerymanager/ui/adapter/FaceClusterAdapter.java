/*
 * Shows face clusters as a grid of album tiles, turning ClusterItem input into CloudImageItem rows
 * through the loadData and onDataLoaded pair of DataLoadAdapter. loadData picks the work by action
 * string: "init" and "add_one" build rows from clusters, "delete" drops rows whose image path
 * matches a cluster cover, and "refresh_section_count" returns a copy of the current rows.
 * onDataLoaded then swaps the result into items and redraws. cachedItems keeps the last built rows
 * in build order so "add_one" can append, while selectedItems and selectionState track selection
 * across toggles, select-all and rebuilds. Row sizes are forced through SpannableGridLayoutManager
 * params, and Glide preloading is fed from the same rows.
 */
package com.tencent.gallerymanager.ui.adapter;

import BELVELIA.RelationResult;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.CloudImageItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.holder.AdPhotoHolder;
import com.tencent.gallerymanager.ui.holder.AlbumItemHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyBannerAdHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyDetailHolder;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ListUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FaceClusterAdapter extends DataLoadAdapter<ArrayList<ClusterItem>, CloudImageItem> implements com.bumptech.glide.ListPreloader.PreloadSizeProvider<CloudImageItem>, com.bumptech.glide.ListPreloader.PreloadModelProvider<CloudImageItem> {
    /**
     * Loader shared by tile binding and by both preload callbacks.
     */
    private GlideImageLoader<CloudImageItem> glideLoader;
    /**
     * Rows the user has picked, kept free of nulls and repeated entries by addSelected; an "init"
     * in edit mode swaps in the new row objects for matching cover paths.
     */
    private ArrayList<CloudImageItem> selectedItems;
    /**
     * Rows currently shown; replaced only in onDataLoaded, and every position-based method indexes
     * into it.
     */
    private List<CloudImageItem> items;
    /**
     * Last built rows in build order, before sorting; "add_one" starts from them, "init" discards
     * them, and deleteItems prunes removed rows from them.
     */
    private List<CloudImageItem> cachedItems;
    private final static String TAG = ClassifyAdapter3.class.getSimpleName();
    private boolean editMode = false;
    /**
     * Public selection key passed to itemStates and to the selectionState counts, so changing it
     * alters which rows matches() accepts on the next toggle or select-all.
     */
    public OptionType selectMode = OptionType.NONE;
    private int itemWidth;
    private int itemHeight;
    private int stickerHeight;
    private int bannerHeight;

    public FaceClusterAdapter(Context context, GlideImageLoader<CloudImageItem> photoLoader) {
        super(photoLoader);
        this.glideLoader = photoLoader;
        this.cachedItems = new ArrayList();
        ArrayList<CloudImageItem> arrayList = new ArrayList<CloudImageItem>();
        this.items = new ArrayList<CloudImageItem>();
        ArrayList<Integer> categoryCodeList = new ArrayList<Integer>();
        arrayList = new ArrayList<>();
        this.selectedItems = new ArrayList<>();
        new TimelineDateUtil();
        // Fixed heights for header and banner rows, applied in onBindViewHolder.
        this.stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
        this.bannerHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_common_banner_height);
        PrefStore.getInstance().getString("CLSI_BBN", "");
        PrefStore.getInstance().getLong("CLSI_BT", 0L);
        // Three columns across the screen less 50dp of gaps, e.g. a 1080px screen at density 3
        // gives (1080 - 150) / 3 = 310px; itemHeight takes the same value so the thumbnail is
        // square.
        this.itemWidth = (ScreenUtils.getScreenWidth(context) - GalleryActionUtils.dpToPxNoActivity(50.0f)) / 3;
        this.itemHeight = this.itemWidth;
    }

    /**
     * Works on a copy of items because onDataLoaded clears items before adding the result. Each
     * cluster removes at most one row, the first whose image path equals its cover path, and that
     * row also leaves the selection and the cache. With null or empty input, or an action other
     * than "delete", the result is an empty list.
     */
    private List<CloudImageItem> deleteItems(ArrayList<ClusterItem> clusterItems, String action) {
        List<CloudImageItem> mList = new ArrayList<CloudImageItem>(0);
        if (clusterItems != null && clusterItems.size() > 0) {
            ArrayList<ClusterItem> list = new ArrayList<ClusterItem>(0);
            // Iterates a private copy, so the clear below leaves the caller's list intact.
            list.addAll(clusterItems);
            if (!TextUtils.isEmpty(action) && action.equals("delete")) {
                mList.addAll(this.items);
                for (ClusterItem clusterItem : list) {
                    int position = indexOfFace(mList, clusterItem);
                    if (position >= 0) {
                        CloudImageItem model = mList.get(position);
                        if (model != null) {
                            mList.remove(model);
                            if (this.selectedItems != null && this.selectedItems.contains(model)) {
                                this.selectedItems.remove(model);
                            }
                            if (!(this.cachedItems == null || !this.cachedItems.contains(model))) {
                                this.cachedItems.remove(model);
                            }
                        }
                    }
                }
            }
            list.clear();
        }
        // The remaining rows go through the same sortItems call as built rows, so their order
        // stays consistent.
        sortItems(mList);
        return mList;
    }

    @Override
    public List<CloudImageItem> getPreloadItems(int adapterPosition) {
        // One model per adapter position; the position must lie inside items, since ArrayList.get
        // throws otherwise.
        return Collections.singletonList(this.items.get(adapterPosition));
    }

    /**
     * Ignores both arguments and returns a fresh copy of items. The copy matters because
     * onDataLoaded clears items and then adds the returned list, which would empty the rows if
     * items itself came back.
     */
    private synchronized List<CloudImageItem> refreshSectionCount(ArrayList<ClusterItem> clusterItems, String action) {
        List<CloudImageItem> mList;
        mList = new ArrayList<CloudImageItem>();
        mList.addAll(this.items);
        return mList;
    }

    /**
     * Linear search by path: returns the first position whose imageInfo.path equals the cluster's
     * coverPath, or -1 for a null list or no match. Each entry needs a non-null imageInfo and
     * path, since both are dereferenced.
     */
    public int indexOfFace(List<CloudImageItem> list, ClusterItem clusterItem) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            CloudImageItem model = list.get(i);
            if (model.imageInfo.path.equals(clusterItem.coverPath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for any position outside items instead of throwing.
     */
    public CloudImageItem getItem(int i) {
        if (i < 0 || this.items == null || i >= this.items.size()) {
            return null;
        }
        return this.items.get(i);
    }

    /**
     * Sorts in place through ListUtils.arrange with argument 1; null and empty lists are left
     * untouched.
     */
    private void sortItems(List<CloudImageItem> list) {
        if (list == null) {
        } else if (list.size() > 0) {
            ListUtils.arrange(list, 1);
        }
    }

    @Override
    protected void onDataLoaded(List<CloudImageItem> list, String action) {
        if (!(list == null || this.items == null)) {
            if (this.safeRangeListener != null) {
                this.safeRangeListener.onSafeRangeChanged();
            }
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
            notifySelectChanged();
            list.clear();
        }
    }

    @Override
    protected List<CloudImageItem> loadData(ArrayList<ClusterItem> clusterItems, String action, DataLoadAdapter.ProgressCallback<CloudImageItem> progressCallback) {
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("delete")) {
                return deleteItems(clusterItems, action);
            } else if (action.equals("refresh_section_count")) {
                return refreshSectionCount(clusterItems, action);
            } else if (!"delete_banner_ad".equals(action)) {
                if (!"delete_item_ad".equals(action)) {
                    return buildItems(clusterItems, action);
                }
                return null;
            }
            return null;
        }
        return null;
    }

    @Override
    public void addTask(TaggedValue<ArrayList<ClusterItem>> classifyAdapter3Tagged) {
        super.addTask(classifyAdapter3Tagged);
    }

    /**
     * True when selected rows plus rows counted under the current mode key reach flaggedCount,
     * e.g. 5 selected + 2 under the key with 7 flagged.
     */
    public boolean isAllSelected() {
        return this.selectionState.selectedCount + this.selectionState.getCountForKey(this.selectMode) == getTotalCount();
    }

    /**
     * Reads flaggedCount from selectionState rather than the number of rows.
     */
    public int getTotalCount() {
        return this.selectionState.flaggedCount;
    }

    /**
     * Only "init" and "add_one" build rows. Any other action, a null input or an empty "add_one"
     * gives null; an empty "init" gives an empty list, which clears the rows. "init" starts from
     * nothing, while "add_one" appends the new clusters after the cached rows.
     */
    List<CloudImageItem> buildItems(ArrayList<ClusterItem> clusterItems, String action) {
        if ((!action.equals("init") && !action.equals("add_one")) || clusterItems == null || (clusterItems.size() <= 0 && !action.equals("init"))) {
            return null;
        }
        List<CloudImageItem> list2 = new ArrayList<CloudImageItem>();
        List<CloudImageItem> items = new ArrayList<CloudImageItem>();
        // Selection counts are reset on every build, while selectedItems itself is kept;
        // notifySelectChanged later reports its size.
        this.selectionState.reset();
        String sizeInfo = this.cachedItems.size() + ";" + clusterItems.size();
        // "init" drops the cache, while "add_one" seeds the new list with it so the new clusters
        // land after the existing rows before the sort below.
        if (action.equals("init") && this.cachedItems.size() > 0) {
            this.cachedItems.clear();
        } else if (action.equals("add_one") && this.cachedItems.size() > 0) {
            items.addAll(this.cachedItems);
        }
        for (ClusterItem clusterItem : clusterItems) {
            ImageInfo ii = new ImageInfo();
            // Clusters that are null or lack a cover path get no row.
            if (clusterItem != null && !TextUtils.isEmpty(clusterItem.coverPath)) {
                ii.path = clusterItem.coverPath;
                ImageInfoUtils.loadMetadata(ii, false);
                // Type 1 is the photo row type: getItemViewType reports it, onCreateViewHolder
                // gives it an album tile holder, and only this type is preloaded.
                CloudImageItem item = new CloudImageItem(1, ii);
                // Cluster data is carried in CloudImageItem fields: mediaType2 holds the cluster
                // id, duration the face count, localPath the name (left unset when blank),
                // remotePath the relation label and isFavorite whether status is 2.
                item.mediaType2 = clusterItem.itemId;
                item.duration = clusterItem.faceCount;
                if (!TextUtils.isEmpty(clusterItem.name)) {
                    item.localPath = clusterItem.name;
                }
                // Without an own relation flag, fall back to the stored relation results
                int relationType = clusterItem.flag;
                // A positive flag is used as is. Otherwise stored results are consulted only when
                // the manager has neither typed nor named clusters, and every other case gives 0;
                // e.g. flag 0, no typed or named clusters and a stored result for this itemId
                // means that result's relationType is used.
                if (relationType <= 0) {
                    if (!RelationGroupManager.getInstance().hasTypedCluster() && !RelationGroupManager.getInstance().hasNamedCluster()) {
                        HashMap<Integer, RelationResult> relations = RelationReporter.loadRelationResults();
                        if (relations != null && relations.size() > 0 && relations.get(clusterItem.itemId) != null) {
                            relationType = relations.get(clusterItem.itemId).relationType;
                        } else {
                            relationType = 0;
                        }
                    } else {
                        relationType = 0;
                    }
                }
                item.remotePath = RelationLabels.getLabelName(relationType);
                item.isFavorite = clusterItem.status == 2;
                // On "init" in edit mode, a row whose cover path matches a selected entry starts
                // selected, and that entry in selectedItems is replaced by the new row object so
                // the selection list points at rows actually shown.
                int selectedPosition = this.selectedItems != null ? indexOfFace(this.selectedItems, clusterItem) : -1;
                if (action.equals("init") && isEditMode() && this.selectedItems != null && this.selectedItems.size() > 0 && selectedPosition >= 0) {
                    item.selected = true;
                    this.selectedItems.set(selectedPosition, item);
                }
                items.add(item);
            }
        }
        // The returned list is sorted while the cache keeps build order, so a later "add_one"
        // appends to the unsorted order and sorts again.
        list2.addAll(items);
        sortItems(list2);
        this.cachedItems.clear();
        this.cachedItems.addAll(items);
        return list2;
    }

    private void notifySelectChanged() {
        String selectionInfo = this.selectionState.getCountForKey(this.selectMode) + ";" + this.selectionState.selectedCount + ";" + this.selectionState.flaggedCount;
        // Same test as isAllSelected; the listener receives it along with the size of
        // selectedItems, and nothing happens without a listener.
        boolean isSelectAll = this.selectionState.getCountForKey(this.selectMode) + this.selectionState.selectedCount == this.selectionState.flaggedCount;
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(isSelectAll, this.selectedItems.size());
        }
    }

    /**
     * Out-of-range positions are ignored. The row's selected flag flips and redraws either way,
     * but only rows accepted by the current mode's state join or leave the selection and the
     * counts.
     */
    public void toggleItemSelect(int i) {
        if (this.items != null && this.items.size() > 0 && i > -1 && i < this.items.size()) {
            CloudImageItem item = getItem(i);
            item.selected = !item.selected;
            refreshItem(i);
            boolean isTargetSelected = item.selected;
            // A section header (type 0) pushes its new state onto the next flaggedCount rows, e.g.
            // a header at 4 with flaggedCount 3 visits 5, 6 and 7. Header and global counts change
            // only for rows whose state actually flips, so repeated toggles don't count a row
            // twice.
            if (item.itemType == 0) {
                int index = 1;
                while (index <= this.items.get(i).checkedState.flaggedCount) {
                    int position = i + index;
                    CloudImageItem target = getItem(position);
                    if (this.itemStates.get(this.selectMode).matches(target, this.selectMode)) {
                        if (isTargetSelected) {
                            if (!target.selected) {
                                target.selected = true;
                                addSelected(target);
                                ++item.checkedState.selectedCount;
                                ++this.selectionState.selectedCount;
                            }
                        } else if (target.selected) {
                            target.selected = false;
                            removeSelected(target);
                            --item.checkedState.selectedCount;
                            --this.selectionState.selectedCount;
                        }
                        refreshItem(position);
                    }
                    index++;
                }
                notifySelectChanged();
            } else if (this.itemStates.get(this.selectMode).matches(item, this.selectMode)) {
                if (isTargetSelected) {
                    addSelected(item);
                    ++this.selectionState.selectedCount;
                    notifySelectChanged();
                    return;
                }
                removeSelected(item);
                --this.selectionState.selectedCount;
                notifySelectChanged();
            }
        }
    }

    private void addSelected(CloudImageItem item) {
        // Ignores null and entries already present, so this path never adds the same entry twice.
        if (!(item == null || this.selectedItems.contains(item))) {
            this.selectedItems.add(item);
        }
    }

    private void removeSelected(CloudImageItem item) {
        // Removes only entries already present; null is ignored.
        if (!(item == null || !this.selectedItems.contains(item))) {
            this.selectedItems.remove(item);
        }
    }

    public int getSelectedSize() {
        if (this.selectedItems != null) {
            return this.selectedItems.size();
        }
        return 0;
    }

    /**
     * Returns the live list, so callers that change it change the adapter's selection;
     * getSelectedItemsCopy gives a snapshot instead.
     */
    public ArrayList<CloudImageItem> getSelectedItems() {
        return this.selectedItems;
    }

    public ArrayList<CloudImageItem> getSelectedItemsCopy() {
        return new ArrayList<>(this.selectedItems);
    }

    /**
     * Resets every row, every header count and the global count, empties selectedItems and redraws
     * everything, but does not notify the state listener; selectAll(false) does that right after.
     */
    public void clearSelection() {
        if (!(this.items == null || this.items.size() <= 0)) {
            for (CloudImageItem model : this.items) {
                if (!(model == null || model.checkedState == null)) {
                    model.checkedState.selectedCount = 0;
                }
                if (model != null) {
                    model.selected = false;
                }
            }
        }
        this.selectionState.selectedCount = 0;
        if (this.selectedItems != null) {
            this.selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Selecting marks and adds every row the mode's state accepts. Each header's selectedCount
     * becomes flaggedCount minus its rows under the mode key, and the global count becomes the sum
     * over headers, e.g. headers with 5 and 3 flagged and 1 and 0 under the key give 4 + 3 = 7.
     * With no rows only the listener is told.
     */
    public void selectAll(boolean isSelect) {
        int sum = 0;
        if (!isSelect) {
            clearSelection();
        } else if (!(this.items == null || this.items.size() <= 0)) {
            for (CloudImageItem groupModel : this.items) {
                if (groupModel != null) {
                    if (this.itemStates.get(this.selectMode).matches(groupModel, this.selectMode)) {
                        addSelected(groupModel);
                        groupModel.selected = isSelect;
                    }
                    if (groupModel.itemType == 0) {
                        groupModel.checkedState.selectedCount = groupModel.checkedState.flaggedCount - groupModel.checkedState.getCountForKey(this.selectMode);
                        sum += groupModel.checkedState.selectedCount;
                        groupModel.selected = isSelect;
                    }
                    // Assigned on every pass, so after the loop it holds the full sum over
                    // headers.
                    this.selectionState.selectedCount = sum;
                }
            }
            notifyDataSetChanged();
        }
        notifySelectChanged();
    }

    public void setSelectMode(OptionType option) {
        // Only stores the key; rows show the new mode after their next rebind.
        this.selectMode = option;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        GalleryItem model;
        // Invalid positions and null rows report type 1, so they get the album tile holder.
        if (position < 0 || this.items == null || position >= this.items.size() || (model = this.items.get(position)) == null) {
            return 1;
        }
        return model.itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 gets a section header holder, 4 a banner ad, 3 an ad photo tile, and every other
        // type the face cluster album tile.
        if (viewType == 0) {
            holder = new ClassifyDetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_common_section_view, parent, false), this.itemClickListener, this.itemLongClickListener);
        } else if (viewType == 4) {
            holder = new ClassifyBannerAdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_banner_ad_view, parent, false), this.itemClickListener);
        } else if (viewType == 3) {
            holder = new AdPhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_common_ad_item_view, parent, false), this.itemClickListener);
        } else {
            holder = new AlbumItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_face_cluster_album_item_view, parent, false), this.itemClickListener, this.itemLongClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips invalid positions and null rows. The item view's params are cast to
        // SpannableGridLayoutManager.LayoutParams without a check, so the grid must use that
        // layout manager.
        if (GalleryActionUtils.isValidIndex(position, this.items)) {
            CloudImageItem item = this.items.get(position);
            if (item != null) {
                View itemView = holder.itemView;
                SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();
                // Headers and banners force only their height, while tiles force width and height;
                // the tile height is the square thumbnail plus 59dp, e.g. 310px + 177px = 487px at
                // density 3.
                if (item.isHeader()) {
                    lp.setRowCol(item.getSubCategoryCode(), item.getCategoryCode());
                    lp.setForceHeightSize(this.stickerHeight);
                } else if (item.isBanner()) {
                    lp.setRowCol(item.getSubCategoryCode(), item.getCategoryCode());
                    lp.setForceHeightSize(this.bannerHeight);
                } else {
                    lp.setRowCol(item.getSubCategoryCode(), item.getCategoryCode());
                    lp.forceWidthSize = this.itemWidth;
                    lp.forceHeightSize = this.itemHeight + GalleryActionUtils.dpToPxNoActivity(59.0f);
                    lp.isForceWidthSize = true;
                    lp.isForceHeightSize = true;
                }
                // Binding goes through AlbumItemHolder with the current edit mode, select mode and
                // the state object for that mode.
                itemView.setLayoutParams(lp);
                ((AlbumItemHolder) holder).bind(item, this.glideLoader, this.editMode, this.selectMode, this.itemStates.get(this.selectMode));
            }
        }
    }

    @Override
    public com.bumptech.glide.RequestBuilder getPreloadRequestBuilder(CloudImageItem photoImageInfo2) {
        // Only photo rows (type 1) with image info get a thumbnail request; every other row
        // returns null.
        if (!(photoImageInfo2 == null || photoImageInfo2.itemType != 1 || photoImageInfo2.imageInfo == null)) {
            return this.glideLoader.loadThumbnail(photoImageInfo2.imageInfo);
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(CloudImageItem photoImageInfo2, int width, int height) {
        // The size comes from the same loader as the request above, so the preload matches the
        // thumbnail that binding later asks for.
        if (!(photoImageInfo2 == null || photoImageInfo2.itemType != 1 || photoImageInfo2.imageInfo == null)) {
            return this.glideLoader.getThumbnailSize(photoImageInfo2.imageInfo);
        }
        return null;
    }
}
