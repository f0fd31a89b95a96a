/*
 * Turns a map of story lists keyed by month into the flat row list a RecyclerView grid shows, then
 * creates and binds the matching view holders. loadData builds the rows: an optional pinned card
 * from the "latest" entry, then for each numeric key in descending order a year header whenever
 * the year changes, followed by one card per story. onDataLoaded swaps those rows into the shared
 * items list and refreshes the view. getItemCount, getItemViewType and onBindViewHolder all read
 * from that list. The view type chosen in loadData decides which holder onCreateViewHolder
 * inflates.
 */
package com.tencent.gallerymanager.ui.main.story.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoryAdapter extends DataLoadAdapter<HashMap<String, CopyOnWriteArrayList<StoryDbItem>>, StoryAdapterItem> {
    /**
     * Rows now on screen; onDataLoaded replaces the whole list, and the count, view-type and bind
     * methods read it by position.
     */
    private CopyOnWriteArrayList<StoryAdapterItem> items = new CopyOnWriteArrayList<StoryAdapterItem>();
    /**
     * Pinned row from the most recent load. loadData only ever assigns it and never resets it, so
     * a load that pins nothing leaves the previous value in place.
     */
    private StoryAdapterItem latestItem = null;
    private ViewClickCallback clickListener;
    /**
     * Only stored and returned here; nothing in this class reads it while binding.
     */
    private boolean editMode = false;

    public StoryAdapter(GlideImageLoader<StoryAdapterItem> imageLoader, ViewClickCallback clickListener) {
        super(imageLoader);
        this.clickListener = clickListener;
    }

    public StoryAdapterItem getLatestItem() {
        return latestItem;
    }

    public StoryAdapterItem getItem(int i) {
        return items.get(i);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Returns null when the map is null or empty, and otherwise the ordered row list. It removes
     * null or image-less entries from the caller's lists as a side effect.
     */
    @Override
    protected List<StoryAdapterItem> loadData(HashMap<String, CopyOnWriteArrayList<StoryDbItem>> param, String relativePath, ProgressCallback<StoryAdapterItem> callback) {
        CopyOnWriteArrayList<StoryDbItem> latestItemList;
        if (param == null || param.isEmpty()) {
            return null;
        }

        List<StoryAdapterItem> result = new ArrayList<>();

        latestItemList = param.get("latest");

        // Removing from a CopyOnWriteArrayList during a for-each does not throw
        // ConcurrentModificationException, because the iterator walks a snapshot taken before the
        // loop.
        if (latestItemList != null && !latestItemList.isEmpty()) {
            for (StoryDbItem dbItem : latestItemList) {
                if (dbItem == null || dbItem.images == null) {
                    latestItemList.remove(dbItem);
                }
            }

            if (!latestItemList.isEmpty()) {
                // Only the first surviving entry becomes the latest card. Its image list is
                // copied, so later edits to the database item do not reach the row.
                StoryDbItem dbItem = latestItemList.get(0);
                StoryAdapterItem item = new StoryAdapterItem();

                item.viewType = 1;
                item.monthKey = dbItem.remoteKey;
                item.dateText = dbItem.subtitle;
                item.title = dbItem.title;
                item.imageCount = dbItem.storyId;
                item.images = new ArrayList<>(dbItem.images);
                item.extraText = dbItem.createTime;
                item.placeText = dbItem.modifyTime;
                item.pinned = true;
                latestItem = item;
                result.add(item);
            }
        }

        Set<String> keySet = param.keySet();
        if (keySet == null || keySet.isEmpty())
            return result;


        // newest month first
        List<String> sortKeyList = new ArrayList<>(keySet);
        // Sorts keys numerically from largest to smallest, so "202403" comes before "202312"
        // (202312 - 202403 is negative). If o1 does not parse, both values stay 0 and the pair
        // counts as equal. If only o2 fails, it is treated as 0 and sorts last.
        Collections.sort(sortKeyList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int int1 = 0;
                int int2 = 0;
                try {
                    int1 = Integer.valueOf(o1);
                    int2 = Integer.valueOf(o2);
                } catch (NumberFormatException e) {
                    // do nothing
                }
                return int2 - int1;
            }
        });

        String lastYear = "";

        for (String key : sortKeyList) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Keys that do not parse, such as "latest", end up as 0 and are skipped by the check
            // below, so the latest list is not repeated as a month.
            int keyvalue = 0;
            try {
                keyvalue = Integer.valueOf(key);
            } catch (NumberFormatException e) {
                // do nothing
            }

            if (keyvalue <= 0) {
                continue;
            }


            // The first four characters are taken as the year. Because keys arrive in descending
            // order, each year gets one header: keys 202403, 202401 and 202312 give header 2024
            // (monthKey 202403), two months of cards, then header 2023. The header is added before
            // the month list is checked, so a year whose lists are empty still shows a header.
            String year = key.substring(0, 4);
            if (!TextUtils.isEmpty(year) && !TextUtils.equals(lastYear, year)) {
                lastYear = year;

                StoryAdapterItem yearItem = new StoryAdapterItem();
                yearItem.viewType = 5;
                yearItem.monthKey = key;
                result.add(yearItem);
            }

            CopyOnWriteArrayList<StoryDbItem> monthList = param.get(key);

            if (monthList == null || monthList.isEmpty())
                continue;

            // 此处过滤0条
            for (StoryDbItem dbitem : monthList) {
                if (dbitem == null || dbitem.images == null || dbitem.images.isEmpty()) {
                    monthList.remove(dbitem);
                }
            }

            // The size is read after filtering, so the span rule below counts only the cards
            // actually added.
            int size = monthList.size();
            for (int i = 0; i < size; i++) {
                StoryDbItem dbitem = monthList.get(i);
                StoryAdapterItem item = new StoryAdapterItem();

                item.viewType = 3;
                item.monthKey = key;
                item.dateText = dbitem.subtitle;
                item.placeText = dbitem.modifyTime;
                item.extraText = dbitem.createTime;
                item.title = dbitem.title;
                item.imageCount = dbitem.storyId;
                item.images = new ArrayList<>();
                // A month card shows a single cover image, unlike the latest card, which keeps the
                // full list.
                item.images.add(dbitem.images.get(0));

                // This is true only for the first card when no latest card was added. The result
                // then holds just the year header (size 1). With a latest card present, that card
                // plus a header already make size 2, so no month card is pinned.
                if (result.size() <= 1) {
                    item.pinned = true;
                    latestItem = item;
                }

                // With an odd number of stories, the last card takes span 1 and the rest take 2.
                // For example, 3 stories give spans 2, 2, 1.
                if (size % 2 == 1 && i == size - 1) {
                    item.spanSize = 1;
                } else {
                    item.spanSize = 2;
                }
                result.add(item);
            }
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // The null check is defensive, since the field is initialised at declaration.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        StoryAdapterItem item = getItem(position);
        // -1 is returned for a null row. onCreateViewHolder treats any type other than 5 as a
        // story card.
        return item != null ? item.viewType : -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Year headers show only the first four characters of their monthKey. Every other holder
        // type is bound as a story card.
        if (holder instanceof YearTitleViewHolder) {
            StoryAdapterItem item = getItem(position);
            if (item == null || TextUtils.isEmpty(item.monthKey)) return;
            String year = item.monthKey.substring(0, 4);
            ((YearTitleViewHolder) holder).bindTitle(year);
        } else if (holder instanceof StoryCardViewHolder){
            ((StoryCardViewHolder) holder).bindViewHolder(getItem(position), imageLoader);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 5 is the year header built in loadData. Types 1 and 3 both fall through to the
        // story card layout.
        if (viewType == 5) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_moment_tab_story_year_title, null);
            return new YearTitleViewHolder(root);
        } else {

            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_moment_tab_story_video_item, null);
            StoryCardViewHolder holder = new StoryCardViewHolder(root, clickListener);
            holder.setParentFragment(this);
            return holder;
        }
    }

    @Override
    protected void onDataLoaded(List<StoryAdapterItem> result, String mD5) {
        // Clearing and refilling under a lock on the list makes concurrent readers that also lock
        // it see the old rows or the new ones, not a half-built list. A null or empty result
        // leaves the adapter empty.
        synchronized (items) {
            items.clear();
            if (result != null && !result.isEmpty()) {
                items.addAll(result);
            }
        }
        notifyDataSetChanged();
    }
}
