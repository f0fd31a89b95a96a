/*
 * Turns a list of image records into a flat RecyclerView list for a photo picker, made of date
 * headers, photo cells and one trailing blank footer. When the key is "init", loadData builds the
 * items from a copy of the caller's data. onDataLoaded then swaps them into mList, which the
 * count, view type, bind and preload calls read. While building, a SelectionCounter gathers each
 * section's photos, and its state is stored on that section's header when the next header starts
 * or the list ends. The class also feeds Glide's ListPreloader with thumbnail requests and sizes
 * for photo cells.
 */
package com.tencent.gallerymanager.ui.main.moment.imagecut;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 条目类型: 0 时间分组头, 1 图片, 2 底部空白
public final class ImageCutAdapter extends DataLoadAdapter<ArrayList<AbsImageInfo>, TextItem>
        implements ListPreloader.PreloadModelProvider<TextItem>, ListPreloader.PreloadSizeProvider<TextItem> {
    private boolean showGif;
    private boolean showVideo;
    /**
     * Selection mode handed to the counter helpers, and the key used to look up itemStates when
     * binding.
     */
    private OptionType mAdapterSelection;
    /**
     * Items currently shown. They are replaced only in onDataLoaded and read by item count, view
     * type, binding and preloading.
     */
    private ArrayList<TextItem> mList = new ArrayList<>();
    private int mItemWidth;
    private int mItemHeight;
    private OffsetConverter<?> mFastScroller;
    private Context mContext;

    public boolean canSelect() {
        return true;
    }

    /**
     * Appends items in the order of photos and skips GIFs. A header is added whenever the timeline
     * label differs from the previous photo's, so only adjacent photos are grouped: dates A, A, B
     * give header A, photo, photo, header B, photo, then the footer.
     */
    private void buildSections(ArrayList<TextItem> allSections, ArrayList<AbsImageInfo> photos) {
        SelectionCounter counter = new SelectionCounter();

        TimelineDateUtil timeUtils = new TimelineDateUtil();
        String strPreHeaderDate = "";
        GalleryItem panentGalleryItem = null;
        long time;
        String strHeaderDate;
        String strHeaderDate2;
        String strHeaderDate3;

        for (AbsImageInfo photoInfo : photos) {
            if (ImageInfoUtils.isGif(photoInfo)) {
                continue;
            }

            time = ImageInfoUtils.getTakenDate(photoInfo);
            strHeaderDate = timeUtils.formatTimelineLabel(mContext, time);
            strHeaderDate2 = timeUtils.formatSlashDate(time);
            strHeaderDate3 = timeUtils.formatWeekLabel(mContext, time);
            // On a label change, the open section is closed first. The last item's parent is its
            // header, which gets the counter's totals and its selected flag before the counter is
            // reset for the new section.
            if (!strPreHeaderDate.equals(strHeaderDate)) {
                // There is nothing to close before the first header.
                if (allSections.size() > 0) {
                    GalleryItem prevHeader = allSections.get(allSections.size() - 1).parent;
                    prevHeader.checkedState = new SelectionCounter(counter);
                    prevHeader.selected = counter.isBalancedFor(mAdapterSelection);
                    counter.reset();
                }

                // add header,  keep reference to header
                TextItem headerSection = new TextItem(0, null);
                // A header is its own parent, so the parent lookup on the last item works whether
                // that item is a header or a photo.
                headerSection.parent = headerSection;
                headerSection.title2 = strHeaderDate2;
                headerSection.subtitle = strHeaderDate3;
                allSections.add(headerSection);
                panentGalleryItem = allSections.get(allSections.size() - 1);

                strPreHeaderDate = strHeaderDate;

            }

            TextItem photoItem = new TextItem(1, photoInfo);
            // Each photo points at the most recent header, which the section close-out relies on.
            photoItem.parent = panentGalleryItem;
            photoItem.title2 = strHeaderDate2;
            photoItem.subtitle = strHeaderDate3;

            // Called before the photo joins the list, with the per-section counter whose state its
            // header later receives.
            SelectionCounter.addItemToBothHelpers(photoItem, itemStates, selectionState, counter, mAdapterSelection);
            allSections.add(photoItem);
        }

        // 最后一个
        if (allSections.size() > 0) {
            // Closes the last section, which no later label change would reach.
            GalleryItem prevHeader = allSections.get(allSections.size() - 1).parent;
            prevHeader.selected = counter.isBalancedFor(mAdapterSelection);
            prevHeader.checkedState = new SelectionCounter(counter);
        }

        //最后添加一个空的item
        allSections.add(new TextItem(2, null));
    }

    /**
     * Empty input gives an empty list with no footer, because buildSections is skipped. The list
     * passed in is cleared afterwards; loadData hands over a copy, so the caller's data is kept.
     */
    private ArrayList<TextItem> buildItems(final ArrayList<AbsImageInfo> photos) {
        ArrayList<TextItem> data = new ArrayList<>();
        if (null != photos && photos.size() > 0) {
            buildSections(data, photos);
        }
        photos.clear();
        return data;
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(TextItem item) {
        // Only photo cells with an image are preloaded; headers and the footer return null.
        if (item.itemType == 1) {
            if (item.imageInfo != null){
                return imageLoader.loadThumbnail(item.imageInfo);
            }
        }
        return null;
    }

    @Override
    public int[] getPreloadSize(TextItem item, int adapterPosition, int perItemPosition) {
        if (item.itemType == 1) {
            if (item.imageInfo!= null){
                return imageLoader.getThumbnailSize(item.imageInfo);
            }
        }
        return null;
    }

    public final OffsetConverter<?>getFastScroller(){
        return mFastScroller;
    }

    @Override
    protected ArrayList<TextItem> loadData(ArrayList<AbsImageInfo> data, String key, DataLoadAdapter.ProgressCallback<TextItem> callback) {
        // Only the "init" key builds items. Any other key, an empty key or null data yields null,
        // which onDataLoaded ignores, leaving mList unchanged.
        if (data != null && !TextUtils.isEmpty(key)) {
            if (TextUtils.equals(key, "init")) {
                return buildItems(new ArrayList<AbsImageInfo>(data));
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside mList fall back to the superclass type.
        return (position < 0 || position >= mList.size()) ? super.getItemViewType(position) : mList.get(position).itemType;
    }

    @Override
    public List<TextItem> getPreloadItems(int position) {
        // One preload model per adapter position.
        return Arrays.asList(mList.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Guards against an empty list. Headers are stretched to full width and photo cells get
        // the fixed cell size, while the footer keeps its inflated layout.
        if (mList.size() > 0) {
            TextItem item = mList.get(position);
            final View itemView = viewHolder.itemView;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (viewHolder.getItemViewType() == 0) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(params);
                ImageCutSectionHolder holder = (ImageCutSectionHolder) viewHolder;
                holder.bindSection(item, null, canSelect(), mAdapterSelection, itemStates.get(mAdapterSelection));
            } else if (viewHolder.getItemViewType() == 1) {
                params.width = mItemWidth;
                params.height = mItemHeight;
                itemView.setLayoutParams(params);
                ImageCutPhotoHolder holder = (ImageCutPhotoHolder) viewHolder;
                holder.bindPhoto(item, imageLoader, canSelect(), mAdapterSelection, itemStates.get(mAdapterSelection));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        View view = null;
        // Types 0 and 1 get their own holders; the footer type 2 and any other value fall through
        // to a blank holder.
        switch (itemViewType) {
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_gif_select_section_view, viewGroup, false);
                return new ImageCutSectionHolder(view, itemClickListener, itemLongClickListener);
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_select_template_photo_item_view, viewGroup, false);
                return new ImageCutPhotoHolder(view, itemClickListener, itemLongClickListener, showGif, showVideo);
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_main_footer, viewGroup, false);
                return new BlankViewHolder(view);
        }
    }

    @Override
    protected void onDataLoaded(List<TextItem> data, String key) {
        // A null result keeps the current items; otherwise the list is replaced wholesale.
        if (data != null) {
            mList.clear();
            mList.addAll(data);
        }
    }

    protected ImageCutAdapter() {
        super(null);
    }
}
