/*
 * Builds and maintains a download queue list with two sections. The pending section is headed by a
 * type-3 row, and the done section by a type-4 row whose title carries the done count. An initial
 * build runs through runTask, which sorts the DownloadPhotoInfo list and lays out headers and
 * rows; onTaskFinished then copies the result into displayItems. After that, moveTaskToDone and
 * removeItem edit displayItems in place, keeping header indexes and section counts in step with
 * the rows and sending item-level RecyclerView notifications. Rows with downloadState 2 belong to
 * the done section and all others to the pending one.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransQueueItem;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransQueueItemViewHolder;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransQueueSectionViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TransmitQueueAdapter extends BaseTaskAdapter<TransQueueItem> {
    private Context mContext;
    /**
     * Rows as shown, headers included; edited in place after the initial build.
     */
    private List<TransQueueItem> displayItems = new ArrayList<>();
    /**
     * Only the info rows from the last build, without headers; moveTaskToDone and removeItem never
     * update it.
     */
    private List<TransQueueItem> allItems = new ArrayList<>();
    /**
     * Set to 0 when a build creates the pending header, and to -1 when a later edit removes that
     * header.
     */
    private AtomicInteger taskSectionPos;
    /**
     * Index of the done header, or -1 when there is none.
     */
    private AtomicInteger doneSectionPos;
    /**
     * Pending and done counts cover info rows only, never headers.
     */
    private AtomicInteger taskCount;
    private AtomicInteger doneCount;
    private GlideImageLoader<TransQueueItem> imageLoader;
    /**
     * Set once onTaskFinished applies an initial-list result.
     */
    private boolean initialized;
    private SelectionMatcher actionListener;
    private OptionType optionType;

    public TransmitQueueAdapter(Context context, GlideImageLoader<TransQueueItem> glideImageLoader) {
        imageLoader = glideImageLoader;
        mContext = context;
        taskSectionPos = new AtomicInteger();
        doneSectionPos = new AtomicInteger();
        taskCount = new AtomicInteger();
        doneCount = new AtomicInteger();
    }

    /**
     * With add, inserts a new done header at donePos showing doneNum; otherwise rewrites the title
     * of the header already at donePos with the new count. Callers keep doneSectionPos pointing at
     * that header.
     */
    private void updateDoneSection(int donePos, int doneNum, boolean add) {
        TransQueueItem v, item;
        if (add) {
            v = new TransQueueItem(4);
            v.displayName = mContext.getString(R.string.transmit_section_downloaded, String.valueOf(doneNum));
            v.subtitle = mContext.getString(R.string.transmit_section_clear_all);
            displayItems.add(donePos, v);
            notifyItemInserted(donePos);
            notifyItemChanged(donePos);
        } else {
            item = displayItems.get(donePos);
            if (item != null) {
                item.displayName = mContext.getString(R.string.transmit_section_downloaded, String.valueOf(doneNum));
                notifyItemChanged(donePos);
            }
        }
    }

    /**
     * 构建显示列表：下载任务区在前，已下载区在后。
     */
    private synchronized ItemTag buildItems(ItemTag tag) {
        // Builds only a tag whose payload is a list. The list is sorted in place, and the result
        // goes back on the same tag as extra. The sort's order between sections does not survive,
        // because the two passes below split rows by downloadState; only the order within each
        // section is kept.
        if (tag == null || !(tag.tag instanceof List<?>)) {
            return null;
        }
        List<TransQueueItem> disList = new ArrayList<>();
        List<TransQueueItem> itemList = new ArrayList<>();
        List<DownloadPhotoInfo> infoList = (ArrayList) tag.tag;
        // 1、排序：正在下载的按创建时间正序，已下载的按修改时间倒序
        Collections.sort(infoList, new DownloadPhotoInfoComparator());
        //  2、 创建表头“表头：<下载任务>、<取消全部>，设置标记，若有则记录表头index
        int taskNum = 0;
        TransQueueItem item;
        for (DownloadPhotoInfo info : infoList) {
            // downloadState 2 marks a downloaded row; this pass takes only the others. Null entries
            // are dropped in both passes, so each non-null info lands in exactly one section.
            if (info == null || info.downloadState == 2) {
                continue;
            }
            item = new TransQueueItem(info);
            disList.add(item);
            itemList.add(item);
            taskNum++;
        }
        taskCount.set(taskNum);
        if (taskNum > 0) {
            item = new TransQueueItem(3);
            item.displayName = mContext.getString(R.string.transmit_section_download_tasks);
            item.subtitle = mContext.getString(R.string.transmit_section_cancel_all);
            disList.add(0, item);
            taskSectionPos.set(0);
        }
        //  3、 创建表头“表头：<已下载>、<一键清空>”，设置标记，若有则记录表头index
        int doneNum = 0;
        for (DownloadPhotoInfo info : infoList) {
            if (info == null || info.downloadState != 2) {
                continue;
            }
            item = new TransQueueItem(info);
            disList.add(item);
            itemList.add(item);
            doneNum++;
        }
        doneCount.set(doneNum);
        if (doneNum > 0) {
            item = new TransQueueItem(4);
            item.displayName = mContext.getString(R.string.transmit_section_downloaded, String.valueOf(doneNum));
            item.subtitle = mContext.getString(R.string.transmit_section_clear_all);
            // Counts back from the end to the first done row. With 3 pending rows plus their
            // header the list holds 4 entries, and 2 done rows make 6, so the header goes in at 6
            // - 2 = 4, giving T, p, p, p, D, d, d. With no pending rows it lands at 0.
            doneSectionPos.set(disList.size() - doneNum);
            disList.add(doneSectionPos.get(), item);
        } else {
            doneSectionPos.set(-1);
        }
        // 生成全部条目集合
        allItems.clear();
        // allItems is refilled here during the build, while displayItems changes only later in
        // onTaskFinished.
        allItems.addAll(itemList);
        tag.extra = disList;
        return tag;
    }

    /**
     * Only an initial-list result replaces displayItems and marks the adapter initialized, but
     * every finished task triggers a full notifyDataSetChanged.
     */
    @Override
    void onTaskFinished(ItemTag tag) {
        if (tag != null && tag.extra instanceof ArrayList<?> && "OPTION_INIT_DOWNLOAD_LIST".equals(tag.title)) {
            ArrayList<TransQueueItem> tmpList = (ArrayList) tag.extra;
            displayItems.clear();
            displayItems.addAll(tmpList);
            initialized = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Builds only for tags titled OPTION_INIT_DOWNLOAD_LIST; any other tag yields null.
     */
    @Override
    ItemTag runTask(ItemTag tag, ProgressListener l) {
        if (tag == null || !"OPTION_INIT_DOWNLOAD_LIST".equals(tag.title)) {
            return null;
        }
        return buildItems(tag);
    }

    /**
     * 根据判断条件，获取已在显示列表内的指定实例。
     *
     * @param info       下载条目实例
     * @param isStateJoin 两个实例是否需要比较状态
     * @return 实例所在下标
     */
    public int indexOfItem(DownloadPhotoInfo info, boolean isStateJoin) {
        // Scans linearly and returns the index of the first match, or -1 when info is null or
        // nothing matches. The size is re-checked on every pass, so the loop stops early if the
        // list shrinks during the scan.
        int index = -1;
        if (info != null) {
            final int s = displayItems.size();
            TransQueueItem item;
            DownloadPhotoInfo bean;
            for (int j = 0; j < s; j++) {
                if (j >= displayItems.size()) {
                    break;
                }
                item = displayItems.get(j);
                if (item == null) {
                    continue;
                }
                bean = item.downloadInfo;
                // Rows without downloadInfo are skipped and never match.
                if (bean == null) {
                    continue;
                }
                // The first matching row wins. With isStateJoin, the row's downloadState must also
                // equal info's.
                if (info.equals(bean)) {
                    // 如果是有状态判断的条件
                    if (isStateJoin) {
                        if (item.downloadInfo != null && (item.downloadInfo.downloadState == info.downloadState)) {
                            return j;
                        }
                    } else {
                        return j;
                    }
                }
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        if (displayItems != null && displayItems.size() > position) {
            // The row's status code becomes the view type, so headers report 3 or 4 and
            // onCreateViewHolder picks the section layout for them.
            type = displayItems.get(position).getStatusCode();
        }
        return type;
    }

    public TransQueueItem getItemAt(int position) {
        TransQueueItem result = null;
        if (position >= 0 && displayItems != null && position < displayItems.size()) {
            result = displayItems.get(position);
        }
        return result;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        String m = "onBindViewHolder crash viewType:" + viewType;
        RecyclerView.ViewHolder holder;
        View view;
        // Types 3 and 4 get a section holder, and every other type gets an item holder.
        if (viewType == 4 || viewType == 3) {
            String msg = "onBindViewHolder create TransQueueSectionHolder" + viewType;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_trans_queue_section, parent, false);
            holder = new TransQueueSectionViewHolder(view, clickListener, longClickListener);
        } else {
            String msg = "onBindViewHolder create TransQueueItemHolder" + viewType;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_trans_queue_item, parent, false);
            holder = new TransQueueItemViewHolder(view, clickListener, longClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (displayItems != null) {
            String m = "onBindViewHolder crash pos:" + position;
            TransQueueItem item = displayItems.get(position);
            // The cast relies on isActive() being true for exactly the rows whose view type is 3
            // or 4, because that type decided which holder class was created.
            if (item.isActive()) {
                ((TransQueueSectionViewHolder) holder).bind(item, null, isSelectionMode(), optionType, actionListener);
            } else {
                ((TransQueueItemViewHolder) holder).bind(item, imageLoader, isSelectionMode(), optionType, actionListener);
            }
        }
    }

    /**
     * Always false, so every bind runs in non-selection mode.
     */
    public boolean isSelectionMode() {
        return false;
    }

    /**
     * 将下载项从正在下载状态设置到已下载状态中。
     *
     * @param info 下载条目实例
     */
    public synchronized void moveTaskToDone(DownloadPhotoInfo info) {
        // Matches by equals alone, without comparing downloadState.
        int i = indexOfItem(info, false);
        // With no match, i is -1 and getItemAt returns null, so nothing changes. When neither
        // branch below applies, for instance with no pending rows counted, the row also stays
        // where it is.
        TransQueueItem item = getItemAt(i);
        if (i > -1 && item != null) {
            // 均存在加更新
            if (taskSectionPos.get() > -1 && doneSectionPos.get() > -1 && taskCount.get() > 0) {
                taskCount.decrementAndGet();
                doneCount.incrementAndGet();
                int j;
                displayItems.remove(i);
                // 已下载标题同步前移
                doneSectionPos.decrementAndGet();
                // 插入到已下载区最近处
                j = doneSectionPos.get() + 1;
                displayItems.add(j, item);
                notifyItemMoved(i, j);
                notifyItemChanged(i);
                notifyItemChanged(j);
                // 任务全部完成
                if (taskCount.get() < 1) {
                    // 移除下载任务标题
                    displayItems.remove(0);
                    notifyItemRemoved(0);
                    taskSectionPos.set(-1);
                    doneSectionPos.decrementAndGet();
                }
                // 已下载全部取消
                if (doneCount.get() < 1) {
                    displayItems.remove(doneSectionPos.get());
                    notifyItemRemoved(doneSectionPos.get());
                } else {
                    updateDoneSection(doneSectionPos.get(), doneCount.get(), false);
                }
            } else if (taskSectionPos.get() > -1 && doneSectionPos.get() < 0 && taskCount.get() > 0) {
                // 任务下标存在，任务总数大于0，完成项标题不存在
                taskCount.decrementAndGet();
                doneCount.incrementAndGet();
                displayItems.remove(i);
                // 完成项标题下标位于任务项后
                doneSectionPos.set(taskCount.get() + 1);
                updateDoneSection(doneSectionPos.get(), doneCount.get(), true);
                // 任务完成项前插
                int j = doneSectionPos.get() + 1;
                displayItems.add(j, item);
                notifyItemMoved(i, j);
                notifyItemChanged(i);
                notifyItemChanged(j);
                if (taskCount.get() < 1) {
                    // 删除下载项标题
                    displayItems.remove(0);
                    notifyItemRemoved(0);
                    taskSectionPos.set(-1);
                    doneSectionPos.decrementAndGet();
                }
            }
        }
    }

    /**
     * 将任务从显示列表内移除
     */
    public synchronized void removeItem(DownloadPhotoInfo info) {
        // Matching on state as well means the branch chosen from info.downloadState agrees with the
        // row being removed.
        int index = indexOfItem(info, true);
        // Only a match on both info and state is removed. A match whose section count is already 0
        // is left in place, since neither branch applies.
        if (index > -1) {
            // 正在下载状态
            if (info.downloadState != 2 && taskCount.get() > 0) {
                if (index < displayItems.size()) {
                    displayItems.remove(index);
                    notifyItemRemoved(index);
                }
                taskCount.decrementAndGet();
                // Only a done header that sits after the removed pending row moves up; -1 means
                // there is no such header.
                if (doneSectionPos.get() > 0) {
                    // 已下载标题前移
                    doneSectionPos.decrementAndGet();
                }
                // 正在下载项全部删除
                if (taskCount.get() < 1) {
                    if (taskSectionPos.get() > -1) {
                        displayItems.remove(taskSectionPos.get());
                        notifyItemRemoved(taskSectionPos.get());
                        taskSectionPos.set(-1);
                        if (doneSectionPos.get() > 0) {
                            // 已下载标题前移
                            doneSectionPos.decrementAndGet();
                        }
                    }
                    // Called whenever the pending count drops below 1 here, whether or not a
                    // pending header was present.
                    TransmitTipsManager.getInstance().removeTasksByType(4);
                }
            } else if (info.downloadState == 2 && doneCount.get() > 0) {
                // 已下载全部删除时，隐藏“已下载”标题栏
                if (index < displayItems.size()) {
                    displayItems.remove(index);
                    notifyItemRemoved(index);
                }
                doneCount.decrementAndGet();
                // Example: T, a, D, x, y. Removing x leaves one done row, and the header at 2
                // shows 1. Removing y as well leaves T, a, D, so the empty header at 2 is removed
                // and doneSectionPos becomes -1.
                if (doneCount.get() < 1 && doneSectionPos.get() > -1 && doneSectionPos.get() < displayItems.size()) {
                    displayItems.remove(doneSectionPos.get());
                    notifyItemRemoved(doneSectionPos.get());
                    doneSectionPos.set(-1);
                }
                int itemNum = displayItems.size();
                // The header title is refreshed only while done rows remain and the header index
                // lies inside the list.
                if (doneCount.get() > 0 && (doneCount.get() < itemNum) && doneSectionPos.get() > -1 && doneSectionPos.get() < itemNum) {
                    TransQueueItem item = displayItems.get(doneSectionPos.get());
                    if (item != null) {
                        item.displayName = mContext.getString(R.string.transmit_section_downloaded, String.valueOf(doneCount.get()));
                        notifyItemChanged(doneSectionPos.get());
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TransQueueItem> getDisplayItems() {
        return displayItems;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void enqueue(ItemTag tag) {
        super.enqueue(tag);
    }

    /**
     * Counts from allItems, so the result reflects the last full build and not later moves or
     * removals.
     */
    public int countPendingTasks() {
        int result = 0;
        if (allItems != null) {
            for (TransQueueItem item : allItems) {
                if (item != null && item.downloadInfo.downloadState != 2) {
                    result++;
                }
            }
        }
        return result;
    }

    /***************************************************************************
     * Sorts downloaded items by modify time, newest first, and pending items
     * by create time, oldest first; downloaded items come before pending ones.
     **************************************************************************/
    public static class DownloadPhotoInfoComparator implements Comparator<DownloadPhotoInfo>,
            Serializable {

        @Override
        public int compare(DownloadPhotoInfo image1, DownloadPhotoInfo image2) {
            // Null sorts after any non-null info, and two nulls compare equal.
            if (image1 == null || image2 == null) {
                return image1 == image2 ? 0 : (image1 == null ? 1 : -1);
            }
            long diff;
            if (image1.downloadState == 2 && image2.downloadState == 2) {
                // Example: modifyTime 200 against 100 gives diff -100 and a result of -1, so the
                // newer info sorts first. Returning only the sign avoids narrowing the long
                // difference to an int.
                diff = image2.modifyTime - image1.modifyTime;
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            } else if (image1.downloadState == 2 || image2.downloadState == 2) {
                if (image1.downloadState == 2 && image2.downloadState != 2) {
                    return -1;
                } else {
                    return 1;
                }

            } else {
                // Example: createTime 100 against 200 gives diff 100 and a result of -1, so the
                // older info sorts first.
                diff = image2.createTime - image1.createTime;
                if (diff > 0) {
                    return -1;
                } else if (diff < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }
}
