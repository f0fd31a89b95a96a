/*
 * Builds the rows of an image-selection grid from an image list, then tracks which images the user
 * has selected. loadData chooses a builder by query key: date-sectioned rows, plain image rows, or
 * local images that are not already in the given list. onDataLoaded then swaps the result into
 * items. Rows are TextItems typed 0 (date header), 1 (image), 2 (footer), and toggleSelection also
 * handles type 5 rows. Each selection method keeps every item's selected flag in step with the
 * selectedImages list, which callers read through getSelectedImages. The adapter also supplies
 * Glide preload models and sizes for image rows.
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
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoBackupHolder;
import com.tencent.gallerymanager.ui.holder.SectionOptionHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter that lists images for selection, optionally grouped under date section headers.
 */
public class SelectableMediaAdapter extends DataLoadAdapter<ArrayList<AbsImageInfo>, TextItem>
        implements ListPreloader.PreloadModelProvider<TextItem>,
        ListPreloader.PreloadSizeProvider<TextItem> {
    /**
     * Current rows. Its contents are replaced in onDataLoaded, but the list object itself stays
     * the same.
     */
    private ArrayList<TextItem> items;
    /**
     * The live selection list. getSelectedImages hands out this same object, so callers see later
     * changes to it.
     */
    private final ArrayList<AbsImageInfo> selectedImages;
    private final Context context;
    private final int thumbWidth;
    private final int thumbHeight;
    /**
     * Never reassigned here, so binding always looks up itemStates with NONE.
     */
    private OptionType selectMode = OptionType.NONE;
    /**
     * Passed to holders only when they are created, so a later change through setSelectMode
     * affects only new holders. toggleSelection reads it directly.
     */
    private int optionType;

    public SelectableMediaAdapter(Context context, GlideImageLoader<TextItem> imageLoader, int optionType) {
        super(imageLoader);
        this.context = context;
        this.items = new ArrayList<TextItem>();
        this.selectedImages = new ArrayList<AbsImageInfo>();
        // Thumbnail dimensions are read once at construction and applied to every image row in
        // onBindViewHolder.
        this.thumbWidth = ThumbLayoutConfig.getInstance(context).getTimelineItemWidth();
        this.thumbHeight = ThumbLayoutConfig.getInstance(context).getAlbumItemWidth();
        this.optionType = optionType;
    }

    /**
     * A header (type 0, label in title2) is added whenever an image's timeline label differs from
     * the previous image's, and one footer (type 2) ends the list. For example, labels A, A, B
     * give header A, image, image, header B, image, footer. Images with the same label are grouped
     * only if they are next to each other in the input.
     */
    private void appendSectionedItems(ArrayList<TextItem> target, ArrayList<AbsImageInfo> images) {
        TimelineDateUtil dateUtil = new TimelineDateUtil();
        String lastLabel = "";
        for (AbsImageInfo info : images) {
            long takenDate = ImageInfoUtils.getTakenDate(info);
            String currentLabel = dateUtil.formatTimelineLabel(context, takenDate);
            if (!lastLabel.equals(currentLabel)) {
                TextItem header = new TextItem(0, null);
                header.title2 = currentLabel;
                target.add(header);
                lastLabel = currentLabel;
            }
            target.add(new TextItem(1, info));
        }
        target.add(new TextItem(2, null));
    }

    private List<TextItem> buildCleanUpItems(ArrayList<AbsImageInfo> images) {
        // An empty or null input gives null rather than an empty list, so onDataLoaded keeps the
        // previous rows.
        if (images != null && images.size() > 0) {
            ArrayList<TextItem> cleanUpItems = new ArrayList<TextItem>();
            for (int i = 0; i < images.size(); i++) {
                AbsImageInfo imageInfo = images.get(i);
                cleanUpItems.add(new TextItem(1, imageInfo));
            }
            return cleanUpItems;
        }
        return null;
    }

    /**
     * Unlike the clean-up builder, empty input returns an empty list, which clears the rows once
     * loaded.
     */
    private List<TextItem> buildCommonItems(ArrayList<AbsImageInfo> images) {
        ArrayList<TextItem> textItemArrayList = new ArrayList<TextItem>();
        if (images != null && images.size() > 0) {
            appendSectionedItems(textItemArrayList, images);
        }
        return textItemArrayList;
    }

    /**
     * Returns the local images fetched for the option key, minus any whose path equals the path of
     * an image in the given list, sectioned by date. An unknown option key, or no local images,
     * yields an empty list.
     */
    private List<TextItem> buildClassifyItems(String optionName, ArrayList<AbsImageInfo> images) {
        ArrayList<AbsImageInfo> xx_media_type_timeline_photo = new ArrayList<AbsImageInfo>(images);
        ArrayList<TextItem> textItemArrayList = new ArrayList<TextItem>();
        ArrayList<AbsImageInfo> asciiImageInfos = new ArrayList<AbsImageInfo>();
        if (optionName.equals("option_classify_add_with_screen_shot")) {
            asciiImageInfos.addAll(ImageManager.getInstance().getLocalImages("xx_media_type_timeline_photo"));
        } else if (optionName.equals("option_classify_add")) {
            asciiImageInfos.addAll(ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot"));
        }
        if (asciiImageInfos.size() > 0) {
            ArrayList<AbsImageInfo> already_in_classify = new ArrayList<AbsImageInfo>();
            // Nested scan by path, so the cost is the size of the given list times the number of
            // local images. Matches are collected first and removed afterwards, so the list being
            // scanned is never changed during iteration.
            for (AbsImageInfo it : xx_media_type_timeline_photo) {
                for (AbsImageInfo ascii_family : asciiImageInfos) {
                    if (ascii_family.path.equals(it.path)) {
                        already_in_classify.add(ascii_family);
                        break;
                    }
                }
            }

            for (AbsImageInfo it : already_in_classify) {
                asciiImageInfos.remove(it);
            }

            appendSectionedItems(textItemArrayList, asciiImageInfos);
        }
        return textItemArrayList;
    }


    /**
     * Clears the flag on every row, headers included. Images in selectedImages that are not
     * currently in items stay selected. The notify runs even when there are no rows.
     */
    public void clearSelection() {
        if (this.items != null && this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); i++) {
                TextItem item = this.items.get(i);
                item.selected = false;
                if (item.itemType == 1) {
                    if (selectedImages.contains(item.imageInfo)) {
                        selectedImages.remove(item.imageInfo);
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * There is no bounds check, so the position must be valid.
     */
    public TextItem getItem(int position) {
        if (items != null)
            return items.get(position);
        return null;
    }

    /**
     * Only image rows are compared, case-insensitively, against imageInfo.getKey(). An empty path
     * always gives -1.
     */
    public int findPositionByPath(String path) {
        if (items != null) {
            for (int i = 0; i < getItemCount(); i++) {
                TextItem item = items.get(i);
                if (item != null && item.itemType == 1 && !TextUtils.isEmpty(path)
                        && item.imageInfo != null && !TextUtils.isEmpty(item.imageInfo.getKey())
                        && path.equalsIgnoreCase(item.imageInfo.getKey())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(TextItem g) {
        if (g != null && g.itemType == 1 && g.imageInfo != null) {
            return imageLoader.loadThumbnail(g.imageInfo);
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(TextItem g, int adapterPosition, int perItemPosition) {
        if (g.itemType == 1 && g.imageInfo != null) {
            return imageLoader.getThumbnailSize(g.imageInfo);
        }
        return null;
    }

    /**
     * Sets the select source the holders get (SelectActivity's fromSource, e.g. 26 for the privacy
     * space), the same value the constructor takes as optionType.
     */
    public void setSelectMode(int optionType) {
        this.optionType = optionType;
    }

    /**
     * The list is final and set in the constructor, so the zero fallback is not reached.
     */
    public int getSelectedCount() {
        if (selectedImages != null) {
            return selectedImages.size();
        }
        return 0;
    }

    public ArrayList<AbsImageInfo> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Compares counts only: true when the number of selected images equals the number of image
     * rows. With no image rows and nothing selected it returns true.
     */
    public boolean isAllSelected() {
        if (items != null) {
            int count = 0;
            for (TextItem item : items) {
                if (item.itemType == 1) {
                    count++;
                }
            }

            if (selectedImages != null) {
                return selectedImages.size() == count;
            }
        }
        return false;
    }

    /**
     * Always true, so holders are always bound with selection enabled.
     */
    public boolean isSelectionEnabled() {
        return true;
    }


    @Override
    protected List<TextItem> loadData(ArrayList<AbsImageInfo> data, String queryKey, ProgressCallback<TextItem> progressCallback) {
        if (data != null && !TextUtils.isEmpty(queryKey)) {
            if (queryKey.equals("option_classify_add") || queryKey.equals("option_classify_add_with_screen_shot")) {
                return buildClassifyItems(queryKey, data);
            } else if (queryKey.equals("option_clean_up")) {
                return buildCleanUpItems(data);
            } else if (queryKey.equals("option_common_init")) {
                return buildCommonItems(new ArrayList<AbsImageInfo>(data));
            }
        }
        return null;
    }

    @Override
    protected void onDataLoaded(List<TextItem> data, String queryKey) {
        // Copies into the existing list rather than replacing the reference.
        if (data != null) {
            this.items.clear();
            this.items.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Only image rows change; header flags are left as they are. The contains checks keep
     * selectedImages free of duplicates in both directions.
     */
    public void selectAll(boolean flag) {
        if (items != null && items.size() > 0) {
            for (TextItem item : items) {
                if (item.itemType == 1) {
                    item.selected = flag;
                    if (!selectedImages.contains(item.imageInfo)) {
                        if (flag) {
                            selectedImages.add(item.imageInfo);
                        }
                    } else {
                        if (!flag) {
                            selectedImages.remove(item.imageInfo);
                        }
                    }
                }
            }
            this.notifyDataSetChanged();
        }
    }

    public void toggleSelection(int position) {
        if (this.items == null || this.items.size() <= 0)
            return;

        // Out-of-range positions are ignored rather than throwing.
        if (position <= -1 || position >= this.items.size())
            return;

        TextItem item = getItem(position);
        boolean toSelected = !item.selected;

        // A type 5 row acts on the run of image rows directly after it, stopping at the first row
        // that is not an image.
        if (item.itemType == 5) {
            boolean newSelected = toSelected;
            boolean stoptSelect = false;
            for (int i = position + 1; i < this.items.size(); i++) {
                TextItem it = getItem(i);
                if (it.itemType != 1) {
                    break;
                }

                if (newSelected) {
                    // In option type 26 only images whose status is -1 or 2 may be selected
                    if (this.optionType == 26 && it != null && it.imageInfo != null) {
                        int status = it.imageInfo.status;
                        if (status != -1 && status != 2) {
                            // The skipped image is left as it is, and the flag keeps the type 5
                            // row itself from being marked selected, because not every image in
                            // its run was selected.
                            stoptSelect = true;
                            continue;
                        }
                    }
                    it.selected = true;
                    if (!selectedImages.contains(it.imageInfo)) {
                        selectedImages.add(it.imageInfo);
                    }
                } else {
                    it.selected = false;
                    selectedImages.remove(it.imageInfo);
                }
                // Each image in the run is refreshed individually, including ones that were
                // skipped.
                notifyItemChanged(i);
            }

            if (!stoptSelect) {
                item.selected = toSelected;
                this.notifyItemChanged(position);
            }
        } else if (item.itemType == 1) {
            // The row's own flag is set before the scans below, so the row counts itself as
            // selected.
            item.selected = toSelected;
            this.notifyItemChanged(position);
            if (toSelected) {
                if (!selectedImages.contains(item.imageInfo)) {
                    selectedImages.add(item.imageInfo);
                }

                int footPosition = 0;
                // 向前
                boolean footIsSelected = true;
                // Walks back to the nearest row that is not an image and records it as the group
                // head. Any unselected image on the way clears footIsSelected. If no such row
                // exists, footPosition stays 0.
                for (int i = position; i > -1; i--) {
                    TextItem it = getItem(i);
                    if (it.itemType == 1) {
                        if (!it.selected) {
                            footIsSelected = false;
                        }
                    } else {
                        footPosition = i;
                        break;
                    }
                }

                // Walks forward to the end of the same image run. For example, with header 0,
                // images 1 and 2, footer 3, selecting image 2 while image 1 is already selected
                // leaves footIsSelected true and marks row 0.
                for (int i = position; i < this.items.size(); i++) {
                    TextItem it = getItem(i);
                    if (it.itemType == 1) {
                        if (!it.selected) {
                            footIsSelected = false;
                        }
                    } else {
                        break;
                    }
                }

                if (footIsSelected) {
                    item = getItem(footPosition);
                    item.selected = toSelected;
                    this.notifyItemChanged(footPosition);
                }
            } else {
                selectedImages.remove(item.imageInfo);

                // Deselecting clears every type 5 row above this position, not only the nearest
                // one.
                for (int i = position; i > -1; i--) {
                    TextItem it = getItem(i);
                    if (it.itemType == 5) {
                        it.selected = toSelected;
                        this.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the base class's view type instead of throwing.
        if (position < 0 || items == null || position >= items.size()) {
            return super.getItemViewType(position);
        }

        TextItem textItem = items.get(position);
        return textItem.itemType;
    }

    @Override
    public List<TextItem> getPreloadItems(int position) {
        // One preload model per adapter position.
        return Collections.singletonList(items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items != null && items.size() > 0) {
            TextItem item = items.get(position);
            View itemView = holder.itemView;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Headers stretch to full width, and image rows get the fixed thumbnail size. Footers
            // and other types are not bound, so their layout is left as inflated.
            if (holder.getItemViewType() == 0) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(params);

                SectionOptionHolder optionHolder = (SectionOptionHolder) holder;
                optionHolder.bind(item, imageLoader, isSelectionEnabled(), selectMode, itemStates.get(selectMode));
            } else if (holder.getItemViewType() == 1) {
                params.width = thumbWidth;
                params.height = thumbHeight;
                itemView.setLayoutParams(params);

                PhotoBackupHolder photoBackupHolder = (PhotoBackupHolder) holder;
                photoBackupHolder.bind(item, imageLoader, isSelectionEnabled(), selectMode, itemStates.get(selectMode));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets a section header holder and type 1 a photo holder. Every other type,
        // including footer 2, gets the blank footer view. Both selectable holders receive
        // optionType as it is at creation.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_select_section_view, parent, false);
            return new SectionOptionHolder(view, itemClickListener, itemLongClickListener, optionType);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_select_item_view, parent, false);
            return new PhotoBackupHolder(view, itemClickListener, itemLongClickListener, optionType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_main_footer, parent, false);
        return new BlankViewHolder(view);
    }

    /**
     * Empty body: calling this changes nothing.
     */
    public void onSelectionChanged(int count) {
    }
}
