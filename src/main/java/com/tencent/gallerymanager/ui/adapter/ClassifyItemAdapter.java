/*
 * Turns a list of ClassifyGroup objects into a flat list of MediaItem cells for a RecyclerView
 * grid. loadData receives a reason string: "init" builds new items from each group's summaries,
 * "refresh" copies the items now shown, and anything else gives an empty list. onDataLoaded
 * replaces the items list with a built list and redraws. getItemCount, getItemViewType, getItem,
 * findIndexByType and the bind methods all read that one list. Each item's itemType picks its
 * layout in onCreateViewHolder and its sizing branch in onBindViewHolder.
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
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.MediaItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGroup;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.ClassifyItemHolder;
import com.tencent.gallerymanager.ui.holder.QuadraViewHolder;
import com.tencent.gallerymanager.ui.holder.SectionHeaderHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

//聚合汇总adapter
public class ClassifyItemAdapter extends DataLoadAdapter<ArrayList<ClassifyGroup>, MediaItem> {

    /**
     * Shared filler used by padToTenCells; the same instance can fill several slots in one list,
     * so a change to it shows in every padded slot.
     */
    private MediaItem emptyItem = new MediaItem(-1, null);
    /**
     * The list on screen: onDataLoaded replaces its contents in place, and copyItems copies it
     * while holding the adapter's monitor.
     */
    private ArrayList<MediaItem> items;
    /**
     * Handed to each holder when the holder is created, so holders made before a later
     * setItemClickListener call keep the old value.
     */
    private ViewClickCallback listener;
    private int cellWidth;
    private int cellHeight;

    public ClassifyItemAdapter(Context context, GlideImageLoader imageLoader) {
        super(imageLoader);
        items = new ArrayList<>();
        int sidePadding = ThumbLayoutConfig.getInstance(context).getSidePaddingHalf();
        // Width for type-3 cells is half the side padding from ThumbLayoutConfig minus 15dp; e.g.
        // a half padding of 180px, with 15dp equal to 30px, gives 150px.
        cellWidth = sidePadding - GalleryActionUtils.dpToPxNoActivity(15f);
        // Base height for type-3 cells; onBindViewHolder adds 53dp to it.
        cellHeight = ThumbLayoutConfig.getInstance(context).getThumbWidthSmall();
    }



    /**
     * Returns a snapshot of items for the "refresh" path and null for any other reason; a null
     * result makes onDataLoaded keep the current list.
     */
    private synchronized List<MediaItem> copyItems(String reason) {
        if (items == null || !"refresh".equals(reason)) {
            return null;
        }
        return new ArrayList<>(items);
    }

    /**
     * 扩充矩阵的数据个数
     * 多于5个且小于10个时，把其扩充成10个，再重新排列前10个
     */
    private void padToTenCells(List<MediaItem> datas) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        // Lists of five or fewer are left as they are; in longer lists only the first ten are
        // reordered, and anything past index 9 stays in place.
        if (datas.size() > 5) {
            //这里需要做一个重新排列的效果
            // 将index = 0...4 排列成 index = 0,2,4,6,8，将index = 5...9 排列成index = 1,3,5,7,9，刚好组成10个
            if (datas.size() < 10) {
                // e.g. 7 items get 3 more references to emptyItem, giving exactly 10.
                int num = 10 - datas.size();
                for (int i = 0; i < num; i++) {
                    datas.add(emptyItem);
                }
            }

            // Snapshot of the first ten, needed because the loop below overwrites positions it
            // still has to read from.
            HashMap<Integer, MediaItem> map = new HashMap<>(10);
            //首先存入十个
            for (int i = 0; i < 10; i++) {
                map.put(i, datas.get(i));
            }
            //交换位置
            //[0 1 2 3 4 5 6 7 8 9]-> [0,2,4,6,8,1,3,5,7,9]
            for (int i = 0; i < 10; i++) {
                // Even slots take items 0 to 4 in order and odd slots take items 5 to 9, so
                // A,B,C,D,E,F,G padded with filler X becomes [A,F,B,G,C,X,D,X,E,X].
                if (i % 2 == 0) {
                    datas.set(i, map.get(i / 2));
                } else {
                    // floor(i/2)+5 maps the odd slots 1,3,5,7,9 to source indexes 5,6,7,8,9.
                    datas.set(i, map.get((int) Math.floor((double) i / 2) + 5));
                }
            }
            map.clear();
            String debugText = "datas5 = " + Arrays.toString(datas.toArray());
        }
    }

    /**
     * 根据时间降序，时间从新到旧排序
     */
    private void sortByTimeDesc(ArrayList<MediaItem> data) {
        // Orders by imageInfo.createTime, newest first; a pair where either item lacks imageInfo
        // compares as equal. Collections.sort is stable, so equal items keep their build order.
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


    /**
     * Matches on rowIndex, not itemType. rowIndex holds summary.id for normal summaries, the group
     * id for type-2 summaries and 0 for the group-0 title item. Returns the first match, or -1
     * when there is none or the list is empty.
     */
    public int findIndexByType(int type) {
        if (null == items || items.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).rowIndex == type) {
                return i;
            }
        }
        return -1;
    }

    public MediaItem getItem(int position) {
        if (null != items && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    protected List<MediaItem> loadData(ArrayList<ClassifyGroup> data, String reason, ProgressCallback<MediaItem> progressCallback) {
        ArrayList<MediaItem> buildData = new ArrayList<>();
        // A null or empty reason returns an empty list, not null, so onDataLoaded applies it and
        // the grid is cleared.
        if (TextUtils.isEmpty(reason)) {
            return buildData;
        }
        if ("init".equals(reason)) {

            // On "init", data must be non-null because it is iterated directly; groups whose
            // summaries are null are skipped.
            for (ClassifyGroup group : data) {
                if (group.summaries != null) {
                    String groupName = group.groupName;
                    MediaItem lastItem = null;
                    for (ClassifySummary summary : group.summaries) {
                        // Each type-2 summary becomes its own MediaItem(7, null) that carries the
                        // group's id and name instead of the summary's, with groupIndex 10.
                        if (summary.type == 2) {
                            MediaItem item = new MediaItem(7, null);
                            item.rowIndex = group.groupId;
                            item.subtitle = group.groupName;
                            item.groupIndex = 10;
                            item.spanCount = summary.position;
                            ArrayList<ImageInfo> faceImages = summary.images;
                            buildData.add(item);
                        } else {
                            MediaItem item = new MediaItem(2, summary.cover);
                            item.rowIndex = summary.id;
                            // Summary id 1000 shows the string stored in PrefStore under
                            // "CLSI_BBN" when one is saved, and falls back to summary.name
                            // otherwise.
                            if (item.rowIndex == 1000) {
                                String saveTitle = PrefStore.getInstance().getString("CLSI_BBN", "");
                                if (!TextUtils.isEmpty(saveTitle)) {
                                    item.subtitle = saveTitle;
                                } else {
                                    item.subtitle = summary.name;
                                }
                            } else {
                                item.subtitle = summary.name;
                            }
                            String coverPath = summary.coverPath;
                            // Group id 0 gives groupIndex 1, 1 gives 3, 2 gives 4 (or 11 when the
                            // summary id is 8), and 3 gives 5; other group ids keep whatever
                            // groupIndex the constructor set.
                            switch (group.groupId) {
                                case 0:
                                    item.groupIndex = 1;
                                    break;
                                case 2:
                                    item.groupIndex = 4;
                                    if (item.rowIndex == 8) {
                                        item.groupIndex = 11;
                                    }
                                    break;
                                case 1:
                                    item.groupIndex = 3;
                                    break;
                                case 3:
                                    item.groupIndex = 5;
                                    break;
                            }
                            item.spanCount = summary.position;
                            //第一组中无名称且有封面的项作为标题项，放到本组最后
                            if (group.groupId == 0) {
                                // A named summary, or one without a cover, stays a normal cell. An
                                // unnamed one with a cover becomes the type-3 title cell, and if
                                // several qualify only the last is kept, because lastItem is
                                // overwritten.
                                if (!TextUtils.isEmpty(summary.name) || summary.cover == null) {
                                    buildData.add(item);
                                } else {
                                    item.itemType = 3;
                                    item.groupIndex = 2;
                                    item.rowIndex = 0;
                                    item.spanCount = summary.position;
                                    lastItem = item;
                                }
                            } else {
                                buildData.add(item);
                            }
                        }
                    }

                    // Added after the group's other items, so before the sort it sits at the end
                    // of this group's run.
                    if (null != lastItem) {
                        buildData.add(lastItem);
                    }
                    // Both calls run on the whole buildData list built so far, once for each group
                    // with non-null summaries, not on this group's items alone.
                    sortByTimeDesc(buildData);
                    padToTenCells(buildData);
                }
            }
        } else if ("refresh".equals(reason)) {
            // Hands back a copy of the shown items, so onDataLoaded puts the same items back and
            // redraws; the result is null only when items is null.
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
        // Positions out of range report view type 2.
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
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // Only types 1, 2 and 3 are bound here; holders of any other type, such as the
        // QuadraViewHolder made for type 7, get no bind call.
        switch (holder.getItemViewType()) {
            case 1:   //title
                // Headers are stretched to full width; the params are set back on the view either
                // way.
                if (item.isHeader()) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                view.setLayoutParams(params);
                ((SectionHeaderHolder) holder).bind(item);
                break;
            case 2:
                if (holder instanceof ClassifyItemHolder) {
                    ((ClassifyItemHolder) holder).bind(item, imageLoader);
                }
                break;
            case 3:
                // A type-3 title cell is cellWidth wide and cellHeight plus 53dp tall; e.g. a
                // cellHeight of 200px, with 53dp equal to 106px, gives 306px.
                params.width = cellWidth;
                params.height = cellHeight + GalleryActionUtils.dpToPxNoActivity(53f);
                view.setLayoutParams(params);

                if (holder instanceof ClassifyItemHolder) {
                    ((ClassifyItemHolder) holder).bind(item, imageLoader);
                }
                break;
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View headerview =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_section_view, parent, false);
                holder = new SectionHeaderHolder(headerview);
                break;
            // default catches every type that has no case of its own, including 2; its position
            // before cases 3 and 7 does not change which case matches.
            default:
                View view =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_item_view, parent, false);
                holder = new ClassifyItemHolder(view, listener);
                break;
            case 3: {
                View extendView =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_item_extend_view, parent, false);
                holder = new ClassifyItemHolder(extendView, listener);
                break;
            }
            case 7: {
                View faceView =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_classify_face_item_view, parent, false);
                holder = new QuadraViewHolder(faceView, listener);
                break;
            }
        }

        return holder;
    }


    @Override
    protected void onDataLoaded(List<MediaItem> buildItems, String token) {
        // A null list, which comes from copyItems, leaves the current items untouched.
        if (null == buildItems) {
            return;
        }

        // The safe-range listener is told before the items change.
        if (null != safeRangeListener) {
            safeRangeListener.onSafeRangeChanged();
        }

        // Contents are replaced in place, so the items reference that copyItems reads stays the
        // same object.
        items.clear();
        items.addAll(buildItems);
        notifyDataSetChanged();
    }

    public boolean canLoadMore() {
        // Reports that there is never more to load.
        return false;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {


    }

}
