/*
 * Turns stored story records into cards for a RecyclerView and binds them, and gives Glide's list
 * preloader the first-image thumbnail of each card. loadData filters and orders the records, and
 * onDataLoaded installs the result into storyCards. Every other method reads storyCards: the item
 * count, the view types, the bindings and the preload lookups. Card holders are created as
 * StoryViewHolder and bound only when their view type matches cardViewType.
 */
package com.tencent.gallerymanager.ui.main.story.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageSection;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.ModifiedTimeDescComparator;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.StoryViewHolder;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class StoryCardAdapter extends DataLoadAdapter<ArrayList<StoryDbItem>, ImageSection>
implements ListPreloader.PreloadSizeProvider<ImageSection>, ListPreloader.PreloadModelProvider<ImageSection> {
    /**
     * Backing list for count, view types, binding and preloading; it is replaced wholesale only in
     * onDataLoaded.
     */
    private final ArrayList<ImageSection> storyCards = new ArrayList<>();
    /**
     * Fixed to 1 by the constructor. It is compared against each section's limit to pick cards
     * that are bound and preloaded.
     */
    private final int cardViewType;

    public StoryCardAdapter(Context context,  GlideImageLoader<ImageSection> loader) {
        super(loader);
        cardViewType = 1;
    }

    /**
     * Bounds-checked lookup. It returns null for a negative or too-large index instead of
     * throwing, and onBindViewHolder relies on that.
     */
    public ImageSection getStoryCard(int index) {
        return index >= 0 && index < storyCards.size() ? storyCards.get(index) : null;
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(ImageSection storyCardItem) {
        // A preload request is built only for a card-type section with at least one image, using
        // its first image. Anything else returns null, so no preload request is made for it.
        if (storyCardItem.limit == cardViewType) {
            List<ImageInfo> images = storyCardItem.images;
            if (images != null && images.size() > 0) {
                return imageLoader.loadThumbnail(storyCardItem.images.get(0));
            }
        }

        return null;
    }

    @Override
    public int[] getPreloadSize(ImageSection storyCardItem, int adapterPosition, int perItemPosition) {
        // Uses the same test as getPreloadRequestBuilder, so the preload size always describes the
        // same first image that request loads.
        if (storyCardItem.limit == cardViewType) {
            List<ImageInfo> images = storyCardItem.images;
            if (images != null && images.size() > 0) {
                return imageLoader.getThumbnailSize(storyCardItem.images.get(0));
            }
        }

        return null;
    }

    @Override
    protected List<ImageSection> loadData(ArrayList<StoryDbItem> data, String userId, DataLoadAdapter.ProgressCallback<ImageSection> callback) {
        ArrayList result = new ArrayList();
        // Keeps only records with stage 1, a non-empty title and a non-empty image list. A null or
        // empty input gives an empty list.
        if (data != null && data.size() > 0) {
            Iterator<StoryDbItem> iterator = data.iterator();

            while(iterator.hasNext()) {
                StoryDbItem item = iterator.next();
                if (item.stage == 1 && !TextUtils.isEmpty(item.title)) {
                    ArrayList<ImageInfo> itemImages = item.images;
                    if (itemImages != null && itemImages.size() > 0) {
                        // Copies the images before sorting, so the record's own list keeps its
                        // order.
                        ArrayList images = new ArrayList(item.images);
                        Collections.sort(images, new ImageManager.AbsImageInfoDateComparator());
                        // cardViewType is passed as the third argument. The storyId is reused as
                        // sortOrder, and the parsed createTime becomes lastUpdate.
                        ImageSection storyCardItem = new ImageSection(item.title, images, cardViewType, item.storyId);
                        storyCardItem.sortOrder = item.storyId;
                        storyCardItem.name = item.subtitle;
                        storyCardItem.title = item.title;
                        storyCardItem.lastUpdate = TimelineDateUtil.parseDate(item.createTime);
                        result.add(storyCardItem);
                    }
                }
            }
        }
        Collections.sort(result, new ModifiedTimeDescComparator());
        return result;
    }

    @Override
    public int getItemCount() {
        return storyCards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In range, a card's view type is its limit field. Out of range, it falls back to the
        // superclass.
        return position >= 0 && position < storyCards.size() ? storyCards.get(position).limit : super.getItemViewType(position);
    }

    @Override
    public List<ImageSection> getPreloadItems(int i) {
        // Each adapter position maps to exactly one preload model, the card at that position.
        ImageSection card = this.storyCards.get(i);
        List<ImageSection> cards = Collections.singletonList(card);
        return cards;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageSection card = this.getStoryCard(position);
        // A holder is bound only if the card exists and its view type is cardViewType; otherwise
        // its views are left as they were.
        if(card != null && holder.getItemViewType() == cardViewType) {
            ((StoryViewHolder)holder).bindStory(card, imageLoader, false, OptionType.NONE,null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if(viewType == cardViewType) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_story, parent, false);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_story,parent,false);
        }
        // Every holder gets the adapter's click and long-click listeners.
        return new StoryViewHolder(v, itemClickListener, itemLongClickListener);
    }

    @Override
    protected void onDataLoaded(List<ImageSection> storyCardsData,
                                String userId) {
        // A null result leaves the current cards shown. A non-null list, even an empty one,
        // replaces them all and refreshes the whole list.
        if(storyCardsData != null) {
            this.storyCards.clear();
            this.storyCards.addAll(storyCardsData);
            this.notifyDataSetChanged();
        }
    }
}
