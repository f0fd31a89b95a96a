/*
 * Backs a photo grid where each cell is half the screen wide, with optional multi-selection and
 * Glide preloading of thumbnails. List changes run as BaseTaskAdapter tasks: runTask turns an
 * ItemTag titled "add", "delete" or "init" into a new list stored in tag.extra, leaving the shown
 * list alone except for init, which clears it first, and onTaskFinished swaps that list in and
 * redraws. Selection lives in three places that must stay in step: each item's selected flag, the
 * insertion-ordered selectedItems set and defaults.selectedCount. The toggle methods report
 * changes through notifySelectionChanged to the stateListener.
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
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.SimpleImageItem;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.holder.PhotoChoiceItemHolder;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PhotoChoiceAdapter extends BaseTaskAdapter<SimpleImageItem> implements ListPreloader.PreloadModelProvider<SimpleImageItem>, ListPreloader.PreloadSizeProvider<SimpleImageItem> {
    private ArrayList<SimpleImageItem> items;
    private ViewClickCallback listener;
    private ViewLongClickCallback longClickListener2;
    private int screenWidth, halfWidth;
    public OptionType sortType;
    private GlideImageLoader<SimpleImageItem> requestManager;
    private Set<SimpleImageItem> selectedItems;
    private boolean selectionEnabled;
    private boolean showBorder;
    /**
     * A single-element list reused by getPreloadItems; it starts out holding an item that wraps no
     * image.
     */
    private List<SimpleImageItem> placeholderItems = new ArrayList<>(Collections.singletonList(new SimpleImageItem((ImageInfo) null)));

    public PhotoChoiceAdapter(Context c, GlideImageLoader<SimpleImageItem> rm, boolean border) {
        this.items = new ArrayList<>();
        this.selectedItems = new LinkedHashSet<>();
        this.screenWidth = ScreenUtils.getScreenWidth(c);
        // halfWidth is the cell width used by onBindViewHolder; e.g. a 1080 px wide screen gives
        // 540.
        this.halfWidth = this.screenWidth / 2;
        this.requestManager = rm;
        this.showBorder = border;
    }

    @Override // com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter
    public void setClickListener(ViewClickCallback listener) {
        this.listener = listener;
    }

    @Override // com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter
    public void setLongClickListener(ViewLongClickCallback listener) {
        this.longClickListener2 = listener;
    }

    @Override // com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter
    public void enqueue(ItemTag tag) {
        super.enqueue(tag);
    }

    /**
     * Clears the flag on every selected item before emptying the set and zeroing the count, then
     * redraws all rows. It does not report to the state listener itself; toggleSelectAll does that
     * afterwards.
     */
    public void clearSelection() {
        Set<SimpleImageItem> set = this.selectedItems;
        if (set == null) {
            return;
        }
        for (SimpleImageItem item : set) {
            item.selected = false;
        }
        this.selectedItems.clear();
        this.defaults.selectedCount = 0;
        Set<SimpleImageItem> set2 = this.selectedItems;
        if (set2 != null) {
            set2.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null, not an empty list, when there are no items; otherwise the image infos in list
     * order.
     */
    public ArrayList<AbsImageInfo> getAllImages() {
        ArrayList<SimpleImageItem> arrayList = this.items;
        if (arrayList != null && arrayList.size() > 0) {
            ArrayList<AbsImageInfo> imageInfoList = new ArrayList<>(this.items.size());
            for (SimpleImageItem item : this.items) {
                imageInfoList.add(item.getImageInfo());
            }
            return imageInfoList;
        }
        return null;
    }

    public SimpleImageItem getItem(int position) {
        if (position < 0 || this.items == null || position >= getItemCount()) {
            return null;
        }
        return this.items.get(position);
    }

    /**
     * slotIndex is the item's index within the batch that added it (see addItems), not its list
     * position, so items from different adds can share a value. Returns the first matching key's
     * slot, or -1 for an empty key, a missing list or no match.
     */
    public int getSlotIndex(String key) {
        ArrayList<SimpleImageItem> arrayList;
        if (TextUtils.isEmpty(key) || (arrayList = this.items) == null) {
            return -1;
        }
        for (SimpleImageItem item : arrayList) {
            if (item.getImageInfo().getKey().equals(key)) {
                return item.slotIndex;
            }
        }
        return -1;
    }

    /**
     * Returns the live list; onTaskFinished clears this object when it swaps in a new one, so a
     * held reference can become empty.
     */
    public ArrayList<SimpleImageItem> getItems() {
        return this.items;
    }

    /**
     * Iterates the LinkedHashSet, so images come back in the order they were selected; entries
     * without an image info are skipped.
     */
    public ArrayList<AbsImageInfo> getSelectedImages() {
        Set<SimpleImageItem> set = this.selectedItems;
        if (set != null) {
            ArrayList<AbsImageInfo> arrayList = new ArrayList<>(set.size());
            for (SimpleImageItem item : this.selectedItems) {
                if (item != null) {
                    AbsImageInfo imageInfo = item.imageInfo;
                    if (imageInfo != null) {
                        arrayList.add(imageInfo);
                    }
                }
            }
            return arrayList;
        }
        return null;
    }

    public boolean isAllSelected() {
        // Compares sizes only; with no items and nothing selected this is true, so toggleSelectAll
        // on an empty grid takes the clear branch.
        return this.selectedItems.size() == this.items.size();
    }

    public boolean isSelectionEnabled() {
        return this.selectionEnabled;
    }

    /**
     * Selects every unselected item, keeping set, count and flag in step and notifying the
     * listener per item; each position lookup is a linear scan, so selecting n items costs about n
     * squared comparisons. notifyDataSetChanged redraws everything after the loop, and
     * notifySelectionChanged runs once more after either branch.
     */
    public void toggleSelectAll() {
        if (isAllSelected()) {
            clearSelection();
        } else {
            ArrayList<SimpleImageItem> arrayList = this.items;
            if (arrayList != null && arrayList.size() > 0) {
                for (int i = 0; i < this.items.size(); i++) {
                    SimpleImageItem item = this.items.get(i);
                    if (item != null && !item.selected) {
                        addSelected(item);
                        this.defaults.selectedCount++;
                        notifySelectionChanged();
                        int position = indexOfItem(item);
                        if (position >= 0) {
                            notifyItemChanged(position);
                        }
                        item.selected = true;
                    }
                }
            }
            notifyDataSetChanged();
        }
        notifySelectionChanged();
    }

    public void setSortType(OptionType sortType) {
        this.sortType = sortType;
    }

    @Override // com.bumptech.glide.ListPreloader.PreloadSizeProvider
    @Nullable
    public int[] getPreloadSize(@NonNull SimpleImageItem item, int adapterPosition, int itemPosition) {
        // Items without an image info yield null, so ListPreloader gets no size for them.
        if (item.getImageInfo() != null) {
            return this.requestManager.getThumbnailSize(item.getImageInfo());
        }
        return null;
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
        // Turning selection off also clears any existing selection; turning it on leaves the set
        // as it is.
        if (!enabled) {
            clearSelection();
        }
    }

    public void toggleSelection(int position) {
        SimpleImageItem item = getItem(position);
        if (item != null) {
            // Flips the item's flag, records the event, then adds or removes the item from the set
            // and moves selectedCount by one so the three stay consistent. An out-of-range
            // position gives a null item and nothing happens.
            boolean selected = !item.selected;
            item.selected = selected;
            notifyItemChanged(position);
            ReportFacade.reportEvent(80084);
            if (selected) {
                addSelected(item);
                this.defaults.selectedCount++;
                notifySelectionChanged();
                notifyItemChanged(position);
                return;
            }
            removeSelected(item);
            this.defaults.selectedCount--;
            notifySelectionChanged();
            notifyItemChanged(position);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Every row uses the one PhotoChoiceItemHolder layout.
        return 1;
    }

    private void addSelected(SimpleImageItem item) {
        // Null items are ignored and an item that is already selected is not added again.
        if (item != null && !this.selectedItems.contains(item)) {
            this.selectedItems.add(item);
        }
    }

    private int indexOfItem(SimpleImageItem item) {
        // Matches by reference, not equals, so only the exact object held in items is found;
        // returns -1 when it is absent.
        if (this.items == null || item == null) {
            return -1;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private void notifySelectionChanged() {
        // The all-selected flag sent to the listener comes from defaults.isBalancedFor(sortType),
        // not from isAllSelected, and the count is the set's size rather than selectedCount.
        boolean allSelected = this.defaults.isBalancedFor(this.sortType);
        BaseTaskAdapter.StateListener stateListener = this.stateListener;
        if (stateListener != null) {
            stateListener.onStateChanged(allSelected, this.selectedItems.size());
        }
    }

    private void removeSelected(SimpleImageItem item) {
        if (item != null && this.selectedItems.contains(item)) {
            this.selectedItems.remove(item);
        }
    }

    @Override // com.bumptech.glide.ListPreloader.PreloadModelProvider
    @NonNull
    public List<SimpleImageItem> getPreloadItems(int position) {
        // Overwrites slot 0 of the shared list with the item at position instead of allocating, so
        // the returned list holds that value only until the next call.
        this.placeholderItems.set(0, this.items.get(position));
        return this.placeholderItems;
    }

    @Override // com.bumptech.glide.ListPreloader.PreloadModelProvider
    @Nullable
    public RequestBuilder<?> getPreloadRequestBuilder(@NonNull SimpleImageItem mediaItem) {
        // Items without an image info get no preload request.
        if (mediaItem != null && mediaItem.getImageInfo() != null) {
            return this.requestManager.loadThumbnail(mediaItem.getImageInfo());
        }
        return null;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // Positions outside the list are ignored before the layout params are touched.
        if (!GalleryActionUtils.isValidIndex(position, this.items)) {
            return;
        }
        SimpleImageItem cameraImageItem = this.items.get(position);
        // half the screen width, height scaled to the image's aspect ratio
        ViewGroup.LayoutParams itemLayoutParam = view.getLayoutParams();
        itemLayoutParam.width = this.halfWidth;
        int imageWidth = cameraImageItem.getImageInfo().width;
        // Integer math: with halfWidth 540, a 4000 x 3000 image gets height 540 * 3000 / 4000 =
        // 405. A zero width falls back to a square cell of halfWidth.
        itemLayoutParam.height = imageWidth != 0 ? (this.halfWidth * cameraImageItem.getImageInfo().height) / imageWidth : this.halfWidth;
        view.setLayoutParams(itemLayoutParam);
        PhotoChoiceItemHolder photoItemHolder = (PhotoChoiceItemHolder) holder;
        photoItemHolder.bindPhotoItem(cameraImageItem, this.requestManager, this.selectionEnabled, this.showBorder);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_choice_item_view, parent, false);
        // The listeners are copied into the holder when it is created; holders made before a later
        // setClickListener or setLongClickListener keep the earlier values.
        PhotoChoiceItemHolder photoItemHolder = new PhotoChoiceItemHolder(itemView, this.listener, this.longClickListener2);
        return photoItemHolder;
    }

    private ItemTag addItems(ItemTag tag) {
        if (tag != null && (tag.tag instanceof ArrayList)) {
            // The cast assumes every element is an ImageInfo. New items go after a copy of the
            // current items, and slotIndex counts from 0 within this batch; e.g. adding three
            // images to a list of ten yields thirteen items whose last three have slots 0, 1 and
            // 2. An empty or non-list tag.tag leaves tag.extra untouched.
            ArrayList<ImageInfo> addItems = (ArrayList) tag.tag;
            if (addItems.size() > 0) {
                List<SimpleImageItem> temp = new ArrayList<>(addItems.size());
                temp.addAll(this.items);
                for (int i = 0; i < addItems.size(); i++) {
                    SimpleImageItem item = new SimpleImageItem(addItems.get(i));
                    item.slotIndex = i;
                    temp.add(item);
                }
                tag.extra = temp;
            }
        }
        return tag;
    }

    private ItemTag initItems(ItemTag tag) {
        if (tag != null) {
            ArrayList<SimpleImageItem> arrayList = this.items;
            if (arrayList != null && arrayList.size() > 0) {
                // The shown list is cleared here, before the task finishes, so addItems copies an
                // empty list and tag.extra holds only the new batch. A null tag clears nothing.
                this.items.clear();
            }
        }
        addItems(tag);
        return tag;
    }

    private ItemTag removeItems(ItemTag tag) {
        if (tag != null && (tag.tag instanceof ArrayList)) {
            ArrayList<ImageInfo> delItems = (ArrayList) tag.tag;
            if (delItems.size() > 0) {
                // Works on a copy and drops each item whose key matches any key in delItems,
                // stopping the inner scan at the first match; the cost is items times keys
                // comparisons.
                List<SimpleImageItem> temp = new ArrayList<>(this.items);
                Iterator<SimpleImageItem> iter = temp.iterator();
                while (iter.hasNext()) {
                    SimpleImageItem item = iter.next();
                    Iterator<ImageInfo> iterator = delItems.iterator();
                    while (iterator.hasNext()) {
                        AbsImageInfo delItem = iterator.next();
                        if (item.getImageInfo().getKey().equals(delItem.getKey())) {
                            iter.remove();
                            break;
                        }
                    }
                }
                tag.extra = temp;
            }
        }
        return tag;
    }

    @Override // com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter
    ItemTag runTask(ItemTag tag, BaseTaskAdapter.ProgressListener listener) {
        // Dispatches on tag.title; any other title returns null.
        String title = tag.title;
        if ("delete".equals(title)) {
            removeItems(tag);
            return tag;
        }
        if ("add".equals(title)) {
            addItems(tag);
            return tag;
        }
        if ("init".equals(title)) {
            initItems(tag);
            return tag;
        }
        return null;
    }

    @Override // com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter
    void onTaskFinished(ItemTag tag) {
        Object tempObj = tag.extra;
        if (tempObj != null && (tempObj instanceof ArrayList)) {
            ArrayList<SimpleImageItem> temps = (ArrayList) tempObj;
            // Clears the old list object before replacing the reference, then redraws; a tag whose
            // extra is not a list changes nothing.
            this.items.clear();
            this.items = temps;
            notifyDataSetChanged();
        }
    }
}
