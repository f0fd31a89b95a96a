/*
 * Builds one flat list of cards from ClassifyGroup summaries and shows each one in an
 * AlbumViewHolder. loadData makes a new list on "init" or copies the shown one on "refresh".
 * onDataLoaded then replaces items with the result and redraws, and the read methods all work on
 * that list. There are no headers, padding or per-type layouts here: every item is built as
 * MediaItem(2, cover), and every view type gets the same layout.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.MediaItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.AlbumViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//聚合汇总adapter
public class ClassifyLocationAdapter extends DataLoadAdapter<ArrayList<ClassifyGroup>, MediaItem> {

    /**
     * Only onDataLoaded changes this list; the read methods and copyItems read it.
     */
    private ArrayList<MediaItem> items;
    private ViewClickCallback listener;

    public ClassifyLocationAdapter(Context context, GlideImageLoader imageLoader) {
        super(imageLoader);
        items = new ArrayList<>();
    }

    /**
     * Snapshot for "refresh"; any other reason gives null, which makes onDataLoaded keep the
     * current list.
     */
    private synchronized List<MediaItem> copyItems(String reason) {
        if (items == null || !"refresh".equals(reason)) {
            return null;
        }
        return new ArrayList<>(items);
    }


    /**
     * 根据时间降序，时间从新到旧排序
     */
    private void sortByTimeDesc(ArrayList<MediaItem> data) {
        // Newest createTime comes first; items lacking imageInfo compare as equal, and the stable
        // sort keeps their order.
        Collections.sort(data, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                if (o1.imageInfo == null || o2.imageInfo == null) {
                    return 0;
                }
                if (o1.imageInfo.createTime > o2.imageInfo.createTime) {
                    return -1;
                } else if (o1.imageInfo.createTime < o2.imageInfo.createTime) {
                    return 1;
                }
                return 0;
            }
        });
    }


    @Override
    public void setItemClickListener(ViewClickCallback callback) {
        this.listener = callback;
    }


    @Override
    public void addTask(TaggedValue<ArrayList<ClassifyGroup>> task) {
        super.addTask(task);
    }

    public MediaItem getItem(int position) {
        if (null != items && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * An empty or null reason gives an empty list, not null, so onDataLoaded still clears what is
     * shown. Only "init" builds new items, one type-2 item per summary; "refresh" hands back the
     * items shown.
     */
    @Override
    protected List<MediaItem> loadData(ArrayList<ClassifyGroup> data, String reason, ProgressCallback<MediaItem> progressCallback) {
        ArrayList<MediaItem> buildData = new ArrayList<>();
        if (TextUtils.isEmpty(reason)) {
            return buildData;
        }
        if ("init".equals(reason)) {
            // data must be non-null on "init"; groups whose summaries are null are skipped.
            for (ClassifyGroup group : data) {
                if (group.summaries != null) {
                    for (ClassifySummary summary : group.summaries) {
                        MediaItem item = new MediaItem(2, summary.cover);
                        item.rowIndex = summary.id;
                        item.subtitle = summary.name;
                        String coverPath = summary.coverPath;
                        // Only group 1 sets groupIndex, to 3; items from other groups keep the
                        // constructor's value.
                        if (group.groupId == 1) {
                            item.groupIndex = 3;
                        }
                        item.spanCount = summary.position;
                        buildData.add(item);
                    }
                }
            }
            // Sorted once, after all groups are added, so items from different groups are mixed by
            // time.
            sortByTimeDesc(buildData);
        } else if ("refresh".equals(reason)) {
            return copyItems(reason);
        }
        return buildData;
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions out of range report type 2; onCreateViewHolder ignores the view type in any
        // case.
        return items != null && position > -1 && position < items.size()
                ? items.get(position).itemType
                : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (null == items || items.size() <= 0) {
            return;
        }

        MediaItem item = items.get(position);
        View view = holder.itemView;

        // Binding only happens for AlbumViewHolder, which is the only holder type
        // onCreateViewHolder makes.
        if (holder instanceof AlbumViewHolder) {
            ((AlbumViewHolder) holder).bind(item, imageLoader);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is passed in at creation, so holders made before a later
        // setItemClickListener call keep the old one.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_item_loc, parent, false);
        RecyclerView.ViewHolder holder = new AlbumViewHolder(view, listener);

        return holder;
    }


    @Override
    protected void onDataLoaded(List<MediaItem> buildItems, String token) {
        // A null list keeps the current items on screen.
        if (null == buildItems) {
            return;
        }

        // The listener is notified before the list changes.
        if (null != safeRangeListener) {
            safeRangeListener.onSafeRangeChanged();
        }

        items.clear();
        items.addAll(buildItems);
        notifyDataSetChanged();
    }

    /**
     * No detach handling; super is not called.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {


    }

}
