/*
 * Turns a list of images into the rows of a photo-picking grid and keeps the user's choices in
 * step with the shared SelectPhotoManager state. loadData copies the input only for the
 * "option_common_init" callback. prepareItems sorts the copy by date, and buildSections filters it
 * by the picker config and splits it into date sections: header rows (type 0), photo rows (type 1)
 * and one trailing footer (type 2). onDataLoaded then swaps the result into mCopyDatas.
 * toggleSelect and setAllSelected change row flags, each header's checkedState counter, the
 * adapter-wide selectionState and the static selectedImages list together, within the maxSelect
 * limit and the upload checks. Binding sizes each row by type, and the Glide preload hooks fetch
 * thumbnails for photo rows ahead of scrolling.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.transmitcore.TransmitStateManager;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.PhotoThumbHolder;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.SectionOptionHolder;
import com.tencent.gallerymanager.ui.main.selectphoto.tabs.SelectTimelineFragment;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The two Glide interfaces let a ListPreloader ask this adapter which row to prefetch for a
 * position and at what size.
 */
public class SelectPhotoGridAdapter extends DataLoadAdapter<ArrayList<AbsImageInfo>, TextItem> implements com.bumptech.glide.ListPreloader.PreloadModelProvider<TextItem>, com.bumptech.glide.ListPreloader.PreloadSizeProvider<TextItem> {
    private Activity activity;
    /**
     * This is the flat row list behind every position: headers, photos and the footer, in display
     * order.
     */
    private ArrayList<TextItem> mCopyDatas;
    private int mHeight;
    private OffsetConverter mScroller;
    private int mWidth;
    /**
     * This is the key into itemStates and the mode passed to the counters and holders. No code in
     * the class assigns it, so it stays NONE.
     */
    private OptionType selectMode = OptionType.NONE;
    private boolean showBadge = false;
    private boolean showTime = false;

    public SelectPhotoGridAdapter(Activity activity, GlideImageLoader<TextItem> glide, boolean withBadge, boolean showTime) {
        super(glide);
        this.activity = activity;
        this.mCopyDatas = new ArrayList<>();
        this.mWidth = ThumbLayoutConfig.getInstance(activity).getTimelineItemWidth();
        this.mHeight = ThumbLayoutConfig.getInstance(activity).getAlbumItemWidth();
        this.showBadge = withBadge;
        this.showTime = showTime;
    }

    /**
     * Expects the input sorted by date. It walks the images once, skipping filtered ones, and
     * opens a new header whenever the timeline label changes. For example, three kept images
     * labelled Today, Today and Yesterday give header, photo, photo, header, photo, then the
     * footer: six rows.
     */
    private void buildSections(ArrayList<TextItem> out, ArrayList<AbsImageInfo> in) {
        this.selectionState.reset();
        SelectionCounter current = new SelectionCounter();
        GalleryItem parent = null;
        String header = "";
        TimelineDateUtil dateHelper = new TimelineDateUtil();
        // This is decided once before the loop. When the config carries a selectedKeys set, images
        // whose key is already in it are left out of the grid.
        boolean exclude = SelectPhotoManager.getInstance().config != null && SelectPhotoManager.getInstance().config.selectedKeys != null;
        for (AbsImageInfo ii : in) {
            SelectPhotoManager manager = SelectPhotoManager.getInstance();
            if (manager != null) {
                SelectPhotoManager.SelectConfig config = manager.config;
                if (config != null) {
                    if (exclude && config.selectedKeys != null && config.selectedKeys.contains(new SelectPhotoManager.ItemKey(ii))) {
                        continue;
                    } else if ((!manager.config.showEdit && ImageInfoUtils.isVideo(ii)) || (!manager.config.showCheckAll && ImageInfoUtils.isGif(ii))) {
                        continue;
                    } else if ((!config.showGif && ImageInfoUtils.isGif(ii)) || (!config.showScreenshot && ImageInfoUtils.isScreenshot(ii))
                            || (!config.showPrivacy && ii.encrypted)) {
                        continue;
                    } else if ((config.autoDismiss && ImageInfoUtils.isSmallerThan(ii, config.sortMode, config.viewMode)) || TransmitStateManager.getInstance().isCloudUploadActive(ii.path)) {
                        continue;
                    } else {
                        long takenDate = ImageInfoUtils.getTakenDate(ii);
                        String newHeader = dateHelper.formatTimelineLabel(this.activity, takenDate);
                        String sub = dateHelper.formatSlashDate(takenDate);
                        String subSub = dateHelper.formatWeekLabel(this.activity, takenDate);
                        // A section closes whenever the label differs from the previous kept
                        // image's label. If a label reappears after a different one, it gets a
                        // second section.
                        if (!header.equals(newHeader)) {
                            if (out.size() > 0) {
                                // The last row's parent is always the open header. The header
                                // receives a snapshot of the running counter and is marked
                                // selected only if the counter is balanced for the current mode.
                                parent = out.get(out.size() - 1).parent;
                                parent.checkedState = new SelectionCounter(current);
                                if (current.isBalancedFor(this.selectMode)) {
                                    parent.selected = true;
                                } else {
                                    parent.selected = false;
                                }
                                // The running counter starts fresh for the next section.
                                current.reset();
                            }
                            TextItem itemSec = new TextItem(0, null);
                            // A header is its own parent, so both headers and photos can be
                            // handled through the parent field.
                            itemSec.parent = itemSec;
                            itemSec.title2 = sub;
                            itemSec.subtitle = subSub;
                            out.add(itemSec);
                            parent = out.get(out.size() - 1);
                            header = newHeader;
                        }
                        TextItem itemData = new TextItem(1, ii);
                        itemData.parent = parent;
                        // Images already in the shared selection come back pre-checked when the
                        // grid is rebuilt.
                        if (SelectPhotoManager.selectedImages != null && SelectPhotoManager.selectedImages.contains(ii)) {
                            itemData.selected = true;
                        }
                        itemData.title2 = sub;
                        itemData.subtitle = subSub;
                        // This feeds the row into itemStates, the adapter-wide selectionState and
                        // the section's running counter in one call.
                        SelectionCounter.addItemToBothHelpers(itemData, this.itemStates, this.selectionState, current, this.selectMode);
                        out.add(itemData);
                    }
                }
            }
        }
        // Closes the final section the same way the loop closes earlier ones, because no label
        // change follows it.
        if (out.size() > 0) {
            GalleryItem parent2 = out.get(out.size() - 1).parent;
            if (current.isBalancedFor(this.selectMode)) {
                parent2.selected = true;
            } else {
                parent2.selected = false;
            }
            parent2.checkedState = new SelectionCounter(current);
        }
        // The footer is added even if every image was filtered out, which leaves a list holding
        // only the footer.
        out.add(new TextItem(2, null));
    }

    private List<TextItem> prepareItems(ArrayList<AbsImageInfo> ins) {
        Collections.sort(ins, new ImageManager.AbsImageInfoDateComparator());
        ArrayList<TextItem> items = new ArrayList<>();
        // An empty input skips buildSections entirely, so no footer is produced and the result is
        // an empty list.
        if (ins != null && ins.size() > 0) {
            buildSections(items, ins);
        }
        // The list is emptied after use. loadData passes in a fresh copy, so the caller's list is
        // not touched.
        ins.clear();
        return items;
    }

    @Override
    protected List<TextItem> loadData(ArrayList<AbsImageInfo> items, String callback, DataLoadAdapter.ProgressCallback<TextItem> progressCallback) {
        // Any other callback yields null. Given null, onDataLoaded keeps the current rows.
        if (items == null || TextUtils.isEmpty(callback) || !callback.equals("option_common_init")) {
            return null;
        }
        return prepareItems(new ArrayList<>(items));
    }

    public void clearItems() {
        if (this.mCopyDatas != null && this.mCopyDatas.size() > 0) {
            this.mCopyDatas.clear();
            notifyDataSetChanged();
        }
    }

    public boolean isSelectable() {
        return true;
    }

    @Override
    protected void onDataLoaded(List<TextItem> items, String callback) {
        if (items != null) {
            this.mCopyDatas.clear();
            this.mCopyDatas.addAll(items);
            notifyDataSetChanged();
        }
        // The listener is called even when no new rows arrived, and it receives the live row list.
        if (this.dataListener != null) {
            this.dataListener.onResult(this.mCopyDatas);
        }
    }

    /**
     * Collects the image of every photo row whether or not it is checked. getSelectedList reads
     * the shared selection instead.
     */
    public ArrayList<AbsImageInfo> getSelectedImages() {
        ArrayList<AbsImageInfo> images = new ArrayList<>();
        if (this.mCopyDatas != null) {
            Iterator<TextItem> it = this.mCopyDatas.iterator();
            while (it.hasNext()) {
                TextItem item = it.next();
                if (item.itemType == 1) {
                    images.add(item.imageInfo);
                }
            }
        }
        return images;
    }

    public TextItem getItemAt(int position) {
        // Out-of-range positions give null rather than throwing.
        if (this.mCopyDatas == null || this.mCopyDatas.size() <= position || position < 0) {
            return null;
        }
        return this.mCopyDatas.get(position);
    }

    public int findPosition(String id) {
        if (this.mCopyDatas == null) {
            return -1;
        }
        for (int i = 0; i < getItemCount(); i++) {
            TextItem info = this.mCopyDatas.get(i);
            // Returns the first photo row whose image key matches the given id, ignoring case. An
            // empty id never matches, so the method returns -1.
            if (info != null && info.itemType == 1 && !TextUtils.isEmpty(id) && info.imageInfo != null && !TextUtils.isEmpty(info.imageInfo.getKey()) && id.equalsIgnoreCase(info.imageInfo.getKey())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public com.bumptech.glide.RequestBuilder getPreloadRequestBuilder(TextItem textItem) {
        // Headers, the footer and rows without an image give null, so only photo rows are
        // preloaded.
        if (textItem == null || textItem.itemType != 1 || textItem.imageInfo == null) {
            return null;
        }
        return this.imageLoader.loadThumbnail(textItem.imageInfo);
    }

    @Override
    public int[] getPreloadSize(TextItem t, int a, int p) {
        if (t == null || t.itemType != 1 || t.imageInfo == null) {
            return null;
        }
        return this.imageLoader.getThumbnailSize(t.imageInfo);
    }

    public OffsetConverter getFastScroller() {
        return this.mScroller;
    }

    /**
     * Counts from the row flags in this adapter, not from the shared selectedImages list.
     */
    public int getSelectedCount() {
        int count = 0;
        if (this.mCopyDatas == null) {
            return 0;
        }
        Iterator<TextItem> it = this.mCopyDatas.iterator();
        while (it.hasNext()) {
            TextItem item = it.next();
            if (item.itemType == 1 && item.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns a copy, so callers can change the result without altering the shared selection.
     */
    public ArrayList<AbsImageInfo> getSelectedList() {
        ArrayList<AbsImageInfo> images = new ArrayList<>();
        images.addAll(SelectPhotoManager.selectedImages);
        return images;
    }

    // 0: a selectable item is unselected, 1: all selectable items are selected, 2: nothing selectable
    public int getSelectAllState() {
        // This always uses the NONE matcher, whatever selectMode is. For example, a checked
        // matching photo plus an unchecked photo the matcher rejects gives 1.
        if (this.mCopyDatas == null) {
            return 2;
        }
        boolean noneSelectable = true;
        Iterator<TextItem> it = this.mCopyDatas.iterator();
        while (it.hasNext()) {
            TextItem item = it.next();
            if (item.itemType == 1) {
                HashMap<OptionType, SelectionMatcher> itemStates = this.itemStates;
                OptionType mode = OptionType.NONE;
                if (itemStates.get(mode).matches(item, mode)) {
                    if (!item.selected) {
                        return 0;
                    }
                    noneSelectable = false;
                }
            }
        }
        if (noneSelectable) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        if (this.mCopyDatas != null) {
            return this.mCopyDatas.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || this.mCopyDatas == null || position >= this.mCopyDatas.size()) {
            return super.getItemViewType(position);
        }
        return this.mCopyDatas.get(position).itemType;
    }

    public void setFastScroller(OffsetConverter scroller) {
        this.mScroller = scroller;
    }

    /**
     * Runs in two passes. The first pass may abort the whole call before any row changes. The
     * second pass applies the new state row by row.
     */
    public void setAllSelected(boolean selected) {
        if (this.mCopyDatas != null && this.mCopyDatas.size() > 0) {
            int totalSize = 0;
            for (TextItem item : this.mCopyDatas) {
                if (item != null) {
                    boolean isVideo = ImageInfoUtils.isVideo(item.imageInfo);
                    // A video row aborts the call, even when deselecting, if the bottom bar is
                    // shown and checkMemberOrPromptUpgrade returns true.
                    if (!isVideo || !SelectPhotoManager.getInstance().config.showBottomBar || !SelectTimelineFragment.checkMemberOrPromptUpgrade(this.activity)) {
                        if (isVideo) {
                            // Video sizes add up across the rows visited so far. The sum is cast
                            // back to int, so totals beyond int range wrap.
                            totalSize = (int) (((long) totalSize) + item.imageInfo.size);
                        }
                        // When selecting, a true result from checkAlbumUploadAllowedForSelection
                        // for the running total stops the call before anything is changed.
                        if (selected && item.imageInfo != null && SelectTimelineFragment.checkAlbumUploadAllowedForSelection(this.activity, totalSize, isVideo)) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
            for (TextItem item2 : this.mCopyDatas) {
                if (item2 != null) {
                    // The limit is tested before every row when selecting. Reaching maxSelect
                    // stops the call partway, and rows already handled keep their new state.
                    if (selected && SelectPhotoManager.getInstance().config.maxSelectSet && SelectPhotoManager.selectedImages.size() >= SelectPhotoManager.getInstance().config.maxSelect) {
                        if (SelectPhotoManager.getInstance().getCallback() != null) {
                            SelectPhotoManager.getInstance().getCallback().onLimitReached(this.activity);
                        }
                        notifyDataSetChanged();
                        return;
                    }
                    if (item2.itemType == 0) {
                        item2.selected = selected;
                        if (selected) {
                            // Example: with flaggedCount 5 and getCountForKey giving 1, a checked
                            // header records selectedCount 4.
                            item2.checkedState.selectedCount = item2.checkedState.flaggedCount - item2.checkedState.getCountForKey(this.selectMode);
                        } else {
                            item2.checkedState.selectedCount = 0;
                        }
                    }
                    if (item2.itemType == 1) {
                        // Only photo rows the current matcher accepts change. Adding skips images
                        // already in the shared list, so repeats never create duplicates.
                        if (this.itemStates.get(this.selectMode).matches(item2, this.selectMode)) {
                            item2.selected = selected;
                            if (!SelectPhotoManager.selectedImages.contains(item2.imageInfo)) {
                                if (selected) {
                                    SelectPhotoManager.selectedImages.add(item2.imageInfo);
                                }
                            } else if (!selected) {
                                SelectPhotoManager.selectedImages.remove(item2.imageInfo);
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public void toggleSelect(int position) {
        // Positions outside the rows are ignored.
        if (this.mCopyDatas != null && this.mCopyDatas.size() > 0 && position > -1 && position < this.mCopyDatas.size()) {
            TextItem currentItem = getItemAt(position);
            boolean selected = !currentItem.selected;
            // The callback fires before any limit or upload check, so it can report a change that
            // is then blocked.
            if (SelectPhotoManager.getInstance().getCallback() != null) {
                if (selected) {
                    SelectPhotoManager.getInstance().getCallback().onItemSelected(currentItem.imageInfo);
                } else {
                    SelectPhotoManager.getInstance().getCallback().onItemDeselected(currentItem.imageInfo);
                }
            }
            if (currentItem.itemType == 0) {
                int totalSize = 0;
                // The loop visits the flaggedCount rows after the header. For example, a header at
                // 10 with flaggedCount 3 visits rows 11 to 13, skipping any that are not normal
                // photo rows.
                for (int items = 1; items <= this.mCopyDatas.get(position).checkedState.flaggedCount; items++) {
                    int index = position + items;
                    TextItem next = getItemAt(index);
                    if (!DataLoadAdapter.isNormalViewType(next.itemType)) {
                        continue;
                    }
                    if (selected && next.imageInfo != null) {
                        boolean isVideo = ImageInfoUtils.isVideo(next.imageInfo);
                        // Breaking here stops at the current row, but the header below is still
                        // marked with the new state.
                        if (isVideo && SelectPhotoManager.getInstance().config.showBottomBar && SelectTimelineFragment.checkMemberOrPromptUpgrade(this.activity)) {
                            break;
                        }
                        if (isVideo) {
                            totalSize = (int) (((long) totalSize) + next.imageInfo.size);
                        }
                        if (SelectTimelineFragment.checkAlbumUploadAllowedForSelection(this.activity, totalSize, isVideo)) {
                            break;
                        }
                    }
                    if (this.itemStates.get(this.selectMode).matches(next, this.selectMode)) {
                        if (selected) {
                            if (SelectPhotoManager.getInstance().config.maxSelectSet && SelectPhotoManager.selectedImages.size() >= SelectPhotoManager.getInstance().config.maxSelect) {
                                if (SelectPhotoManager.getInstance().getCallback() != null) {
                                    SelectPhotoManager.getInstance().getCallback().onLimitReached(this.activity);
                                }
                                // Hitting the limit returns straight away. The header flag is left
                                // unchanged and the header is not redrawn.
                                return;
                            }
                            // Counters move only when a row's flag actually flips, so checking an
                            // already-checked row does not count it twice.
                            if (!next.selected) {
                                next.selected = true;
                                currentItem.checkedState.selectedCount++;
                                this.selectionState.selectedCount++;
                            }
                            if (!SelectPhotoManager.selectedImages.contains(next.imageInfo)) {
                                SelectPhotoManager.selectedImages.add(next.imageInfo);
                            }
                        } else {
                            if (next.selected) {
                                next.selected = false;
                                currentItem.checkedState.selectedCount--;
                                this.selectionState.selectedCount--;
                            }
                            SelectPhotoManager.selectedImages.remove(next.imageInfo);
                        }
                        notifyItemChanged(index);
                    }
                }
                currentItem.selected = selected;
                notifyItemChanged(position);
            } else if (currentItem.itemType == 1 && this.itemStates.get(this.selectMode).matches(currentItem, this.selectMode)) {
                GalleryItem parent = currentItem.parent;
                if (selected) {
                    // At the limit the row stays unchecked, whether or not a callback is
                    // registered.
                    if (SelectPhotoManager.getInstance().config.maxSelectSet && SelectPhotoManager.selectedImages.size() >= SelectPhotoManager.getInstance().config.maxSelect) {
                        if (SelectPhotoManager.getInstance().getCallback() != null) {
                            SelectPhotoManager.getInstance().getCallback().onLimitReached(this.activity);
                            return;
                        }
                        return;
                    }
                    currentItem.selected = selected;
                    notifyItemChanged(position);
                    if (!SelectPhotoManager.selectedImages.contains(currentItem.imageInfo)) {
                        SelectPhotoManager.selectedImages.add(currentItem.imageInfo);
                    }
                    parent.checkedState.selectedCount++;
                    this.selectionState.selectedCount++;
                    // Example: with flaggedCount 4 and getCountForKey giving 1, raising
                    // selectedCount from 2 to 3 makes 3 + 1 = 4, so the header becomes checked.
                    if (parent.checkedState.selectedCount + parent.checkedState.getCountForKey(this.selectMode) == parent.checkedState.flaggedCount) {
                        parent.selected = true;
                        notifyItemChanged(this.mCopyDatas.indexOf(parent));
                    }
                } else {
                    currentItem.selected = selected;
                    notifyItemChanged(position);
                    SelectPhotoManager.selectedImages.remove(currentItem.imageInfo);
                    parent.checkedState.selectedCount--;
                    this.selectionState.selectedCount--;
                    // Removing any one photo always unchecks its header, and indexOf finds the
                    // header's position so it can be redrawn.
                    parent.selected = false;
                    notifyItemChanged(this.mCopyDatas.indexOf(parent));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.mCopyDatas != null && this.mCopyDatas.size() > 0) {
            // There is no range check here; position must lie within the rows.
            TextItem item = this.mCopyDatas.get(position);
            if (item.checkedState == null) {
                String key = this.selectMode + ";" + item.itemType + ";" + "null";
            } else {
                String key2 = this.selectMode + ";" + item.itemType + ";" + item.checkedState.flaggedCount + ";" + item.checkedState.selectedCount + ";" + item.checkedState.getCountForKey(this.selectMode);
            }
            View itemView = holder.itemView;
            ViewGroup.LayoutParams itemLayoutParam = itemView.getLayoutParams();
            // The branch follows the holder's view type. Headers span the full width, photos get
            // the fixed cell size, and the footer keeps its layout size.
            if (holder.getItemViewType() == 0) {
                itemLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(itemLayoutParam);
                ((SectionOptionHolder) holder).bind(item, this.imageLoader, isSelectable(), this.selectMode, this.itemStates.get(this.selectMode));
            } else if (holder.getItemViewType() == 1) {
                itemLayoutParam.width = this.mWidth;
                itemLayoutParam.height = this.mHeight;
                itemView.setLayoutParams(itemLayoutParam);
                ((PhotoThumbHolder) holder).bind(item, this.imageLoader, isSelectable(), this.selectMode, this.itemStates.get(this.selectMode));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets a section header holder and type 1 a photo holder. Any other type, including
        // the footer and the default type used for out-of-range positions, gets the blank footer
        // holder.
        if (viewType == 0) {
            return new SectionOptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_select_section_view, parent, false), this.itemClickListener, this.itemLongClickListener);
        }
        if (viewType == 1) {
            return new PhotoThumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_select_item_view, parent, false), this.itemClickListener, this.itemLongClickListener, this.showBadge, this.showTime);
        }
        return new BlankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent, false));
    }

    @Override
    public List<TextItem> getPreloadItems(int position) {
        // One row per position. For non-photo rows both preload providers return null, so they are
        // not fetched.
        return Collections.singletonList(this.mCopyDatas.get(position));
    }
}
