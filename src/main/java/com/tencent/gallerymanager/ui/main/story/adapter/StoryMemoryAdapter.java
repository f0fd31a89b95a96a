/*
 * Turns a map of month keys to story entries into one flat row list (title header, month headers,
 * memory entries), which onDataLoaded then copies into items. Rows are bound to holders chosen by
 * view type: 0 header, 2 month, 4 ad, anything else memory. setAdData stores ad models, and
 * insertAd later splices the first one into items after the first memory row. onDataLoaded
 * replaces items wholesale, so any inserted ad is dropped and insertAd has to run again after each
 * load. Writers lock on this, on items or on both.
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
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class StoryMemoryAdapter extends DataLoadAdapter<HashMap<String, CopyOnWriteArrayList<StoryDbItem>>, StoryAdapterItem> {
    private final Object itemsLock = new Object();
    /**
     * Rows currently shown, indexed by adapter position.
     */
    private ArrayList<StoryAdapterItem> items = new ArrayList<>();
    /**
     * Ads from setAdData; insertAd takes element 0 and removeItem drops the model of a removed ad
     * row.
     */
    private ArrayList<AdDisplayModel> adModels = new ArrayList<>();
    private com.tencent.qqpim.discovery.AdSlot adCallback;

    public StoryMemoryAdapter(GlideImageLoader<StoryAdapterItem> loader) {
        super(loader);
    }

    public StoryAdapterItem getItem(int position) {
        // Out-of-range positions give null, which getSpanSize turns into 0 and getItemViewType
        // into -1.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getSpanSize(int position) {
        StoryAdapterItem item = getItem(position);
        return item != null ? item.spanSize : 0;
    }

    public boolean isAdEnabled() {
        return false;
    }

    public void setAdData(com.tencent.qqpim.discovery.AdSlot provider, ArrayList<AdDisplayModel> ad) {
        synchronized (this) {
            // A null or empty list leaves the previously stored provider and ads untouched;
            // otherwise both are replaced together under the same monitor as insertAd and
            // removeItem.
            if (ad != null && ad.size() > 0) {
                adModels.clear();
                adCallback = provider;
                adModels.addAll(ad);
            }
        }
    }

    @Override
    protected List<StoryAdapterItem> loadData(HashMap<String, CopyOnWriteArrayList<StoryDbItem>> dataMap, String query, ProgressCallback<StoryAdapterItem> callback) {
        // Returns null, not an empty list, for a missing or empty map; onDataLoaded then clears
        // items.
        if (dataMap == null || dataMap.isEmpty()) return null;
        List<StoryAdapterItem> list = new ArrayList<>();
        Set<String> set = dataMap.keySet();
        if (set == null || set.isEmpty()) return list;
        List<String> keys = new ArrayList<>(set);
        // Month keys in descending numeric order
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int left = 0, right = 0;
                try {
                    left = Integer.valueOf(lhs);
                    right = Integer.valueOf(rhs);
                } catch (NumberFormatException e) {
                }
                // Larger number first, e.g. "202306" sorts before "202305".
                return right - left;
            }
        });
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) continue;
            int month = 0;
            try {
                month = Integer.valueOf(key);
            } catch (NumberFormatException e) {
            }
            // Empty keys, keys that fail to parse (month stays 0) and keys not above zero get no
            // rows at all.
            if (month <= 0) continue;
            // The month row is added before its stories are checked, so a month with no usable
            // stories still shows a header.
            StoryAdapterItem item = new StoryAdapterItem();
            item.viewType = 2;
            item.monthKey = key;
            item.spanSize = 1;
            list.add(item);
            CopyOnWriteArrayList<StoryDbItem> storyItems = dataMap.get(key);
            if (storyItems == null || storyItems.isEmpty()) continue;
            // Removing while iterating works because a CopyOnWriteArrayList iterator walks a
            // snapshot; entries with no images are removed from the caller's map list as well.
            for (StoryDbItem storyItem : storyItems) {
                if (storyItem == null || storyItem.images == null || storyItem.images.isEmpty()) {
                    storyItems.remove(storyItem);
                }
            }
            int count = storyItems.size();
            if (count > 1073741823) {
                count = 1073741823;
            }
            for (int i = 0; i < count; i++) {
                StoryDbItem storyItem = storyItems.get(i);
                item = new StoryAdapterItem();
                item.viewType = 3;
                item.monthKey = key;
                item.dateText = storyItem.subtitle;
                item.title = storyItem.title;
                item.imageCount = storyItem.storyId;
                item.images = new ArrayList<>();
                // Only the first image is kept as the row's cover; the loop above guarantees the
                // list is non-empty.
                item.images.add(storyItem.images.get(0));
                // With an odd count the last story gets span 1 and the rest 2, e.g. 3 stories give
                // 2, 2, 1 and 4 give 2, 2, 2, 2.
                if (count % 2 == 1 && i == count - 1) {
                    item.spanSize = 1;
                } else {
                    item.spanSize = 2;
                }
                list.add(item);
            }
        }
        // The title header goes in only if some month survived, and index 0 puts it ahead of the
        // first month row.
        if (!list.isEmpty()) {
            StoryAdapterItem header = new StoryAdapterItem();
            header.viewType = 0;
            header.title = GalleryActionUtils.getStringRes(R.string.my_memory);
            header.spanSize = 1;
            list.add(0, header);
        }
        return list;
    }

    // Puts the first ad after the first memory item and recomputes the span sizes of that run
    public synchronized void insertAd() {
        // Nothing to insert into before onDataLoaded has filled items.
        if (items == null || items.isEmpty()) return;
        // Needs both an ad model and its provider from setAdData.
        if (adModels != null && adModels.size() > 0 && adCallback != null) {
            AdDisplayModel adData = adModels.get(0);
            if (adData == null) return;
            // Locks items too, the monitor onDataLoaded uses, while working on a copy.
            synchronized (items) {
                ArrayList<StoryAdapterItem> tempItems = new ArrayList<>(items);
                // insertPos ends at the index of the first memory row; if none exists it reaches
                // the list size and the method returns.
                int insertPos = 0;
                Iterator<StoryAdapterItem> itor = tempItems.iterator();
                while (itor.hasNext()) {
                    StoryAdapterItem item = itor.next();
                    if (item != null && item.viewType == 3) {
                        break;
                    } else {
                        insertPos++;
                    }
                }
                if (insertPos >= tempItems.size()) return;
                // Continues the same iterator to count the run of consecutive memory rows that
                // starts at insertPos, the first one already counted.
                int count = 1;
                while (itor.hasNext()) {
                    StoryAdapterItem item = itor.next();
                    if (item != null && item.viewType == 3) {
                        count++;
                    } else {
                        break;
                    }
                }
                StoryAdapterItem item = new StoryAdapterItem(adCallback, adData);
                if (tempItems.size() <= insertPos) {
                    tempItems.add(item);
                } else {
                    // The ad goes directly after the first memory row, inside that run.
                    tempItems.add(insertPos + 1, item);
                }
                // The run now includes the ad, and spans are redone over it. E.g. header 0, month
                // 1, memories at 2 and 3: insertPos 2, count 2, ad at 3, count 3, so rows 2, 3, 4
                // get spans 2, 2, 1.
                count++;
                for (int i = 0; i < count; i++) {
                    item = tempItems.get(i + insertPos);
                    if (item != null) {
                        if (count % 2 == 1 && i == (count - 1)) {
                            item.spanSize = 1;
                        } else {
                            item.spanSize = 2;
                        }
                    }
                }
                // Copied back into the same list object, so other holders of items see the change.
                items.clear();
                items.addAll(tempItems);
            }
            notifyDataSetChanged();
        }
    }

    public synchronized void removeItem(int pos) {
        if (GalleryActionUtils.isValidIndex(pos, items)) {
            StoryAdapterItem adItem = items.get(pos);
            if (adItem.adModel != null) {
                // Dropping the model means a later insertAd moves on to the next stored ad, if
                // any.
                adModels.remove(adItem.adModel);
            }
            items.remove(pos);
            // Only this position is announced; spans of the remaining rows are left as they were.
            notifyItemRemoved(pos);
        }
    }

    public void setEditMode(boolean edit) {
        if (items != null) {
            for (StoryAdapterItem item : items) {
                // Every row's checked flag follows the edit flag, and the whole list is then
                // redrawn.
                item.checked = edit;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        StoryAdapterItem item = getItem(position);
        return item != null ? item.viewType : -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StoryHeaderHolder) {
            StoryAdapterItem adapterItem = getItem(position);
            // Only the header branch checks for null; other holders receive getItem's result as it
            // is.
            if (adapterItem == null) return;
            String msg = adapterItem.title;
            ((StoryHeaderHolder) holder).bindTitle(msg);
        } else if (holder instanceof StoryMonthHolder) {
            ((StoryMonthHolder) holder).bind(getItem(position));
        } else if (holder instanceof StoryMemoryHolder) {
            ((StoryMemoryHolder) holder).bind(getItem(position), imageLoader);
        } else if (holder instanceof StoryMoneyADHolder) {
            ((StoryMoneyADHolder) holder).bind(getItem(position), imageLoader);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_memory_story_header, null);
            return new StoryHeaderHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_memory_story_month_header, null);
            return new StoryMonthHolder(view);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_story_money_ad_view, null);
            // itemClickListener is the base class field, passed only to ad holders.
            return new StoryMoneyADHolder(view, itemClickListener);
        }
        // Type 3 and any unmatched type, including the -1 from an out-of-range position, fall
        // through to the memory-entry layout.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_memory_story_item, null);
        return new StoryMemoryHolder(view);
    }

    @Override
    protected void onDataLoaded(List<StoryAdapterItem> data, String query) {
        // Locks only items, not this, so it can run alongside setAdData; null or empty data leaves
        // items empty.
        synchronized (items) {
            items.clear();
            if (data != null && !data.isEmpty()) {
                items.addAll(data);
            }
        }
        notifyDataSetChanged();
    }
}
