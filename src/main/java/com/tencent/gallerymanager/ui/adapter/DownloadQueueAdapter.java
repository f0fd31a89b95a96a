/*
 * Shows a download queue as one RecyclerView list of photo rows under up to two header rows: an
 * in-progress group first, then a state-2 (downloaded) group. buildInitPack turns an init pack's
 * photo list into that sorted list with its headers, and applyDownloadList installs it as
 * queueItems, which every other method reads. onDownloadFinished and onTaskRemoved then edit
 * queueItems in place and keep four shared counters in step: the index of each header and the row
 * count of each group. Both edit methods rely on the header indexes recorded at build time, are
 * synchronized on the adapter, and send item-level notifications instead of a full refresh.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.transmitcore.object.DownloadPhotoInfo;
import com.tencent.gallerymanager.ui.adapter.model.DataPack;
import com.tencent.gallerymanager.ui.adapter.model.EditModeConfig;
import com.tencent.gallerymanager.ui.holder.BaseViewHolder;
import com.tencent.gallerymanager.ui.main.transmitqueue.QueueItemHolder;
import com.tencent.gallerymanager.ui.main.transmitqueue.QueueSectionHolder;
import com.tencent.gallerymanager.ui.main.transmitqueue.TransQueueItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载队列适配器
 */

public class DownloadQueueAdapter extends AsyncDataAdapter<TransQueueItem> {


    /**
     * Photo rows only, without headers, in the built list's order; refilled on each build.
     */
    private List<TransQueueItem> imageItems = new ArrayList<>();    // 所有图片条目

    /**
     * The displayed list, headers and photo rows in adapter order; replaced by applyDownloadList
     * and edited in place afterwards.
     */
    private List<TransQueueItem> queueItems = new ArrayList<>();    // 所有Item

    private List<TransQueueItem> pendingItems = new ArrayList<>();

    private GlideImageLoader<TransQueueItem> imageLoader;    // 图片加载器
    /**
     * Set once a built list has been installed; nothing in this class clears it.
     */
    private boolean listLoaded;
    /**
     * Index of the in-progress header, or -1 after that header is removed; built lists place it at
     * 0.
     */
    private AtomicInteger taskSectionPos;          // 下载中分区节点的位置
    /**
     * Index of the downloaded header, or -1 when there is none; it drops by one whenever a row
     * above it is removed.
     */
    private AtomicInteger downloadedSectionPos;    // 已下载分区节点的位置
    /**
     * Counts photo rows only, never headers; these counts decide when a header is added or
     * removed.
     */
    private AtomicInteger taskCount;               // 下载中的数量
    private AtomicInteger downloadedCount;         // 已下载的数量

    private Context context;

    // 编辑模式和编辑管理器
    private EditModeConfig editConfig;
    private EditModeType editMode;

    public DownloadQueueAdapter(Context context, GlideImageLoader<TransQueueItem> imageLoader) {
        super();
        this.imageLoader = imageLoader;
        this.context = context;
        this.taskSectionPos = new AtomicInteger();
        this.downloadedSectionPos = new AtomicInteger();
        this.taskCount = new AtomicInteger();
        this.downloadedCount = new AtomicInteger();
    }

    @Override
    public void applyPack(DataPack inputPack) {
        super.applyPack(inputPack);
    }

    /**
     * Only a pack whose option is "OPTION_INIT_DOWNLOAD_LIST" is built; a null pack or any other
     * option gives null.
     */
    @Override
    DataPack buildInitPack(DataPack initInputPack, ItemListener listener) {
        DataPack pack = null;

        if(null != initInputPack && "OPTION_INIT_DOWNLOAD_LIST".equals(initInputPack.option)) {
            pack = buildDownloadList(initInputPack);
        }

        return pack;
    }

    /**
     * Lays out [in-progress header] + in-progress rows + [downloaded header] + downloaded rows,
     * adding each header only when its group is non-empty. The result goes into the same pack's
     * outputData and that pack is returned; non-List input gives null. Sorting reorders the
     * caller's list in place.
     */
    private synchronized DataPack buildDownloadList(DataPack inputPack) {
        DataPack pack = null;

        if(null != inputPack && null != inputPack.inputData && inputPack.inputData instanceof List) {
            pack = inputPack;

            List<TransQueueItem> packData = new ArrayList<>();
            List<TransQueueItem> imgData = new ArrayList<>();
            // Unchecked cast: the elements are taken to be DownloadPhotoInfo.
            List<DownloadPhotoInfo> photoList = (ArrayList<DownloadPhotoInfo>) inputPack.inputData;

            // 排序,按时间
            Collections.sort(photoList, new TimeItemComparator());

            // 初始化，添加下载中任务；
            int taskAmount = 0;
            {
                // First pass keeps each non-null photo whose state is not 2; because of the sort
                // they come out in ascending taskTime. Null entries are skipped in both passes.
                for(DownloadPhotoInfo photo : photoList) {
                    if(null != photo && photo.state != 2) {
                        TransQueueItem packItem = new TransQueueItem(photo);
                        packData.add(packItem);
                        imgData.add(packItem);
                        ++taskAmount;
                    }
                }

                taskCount.set(taskAmount);

                // The header is put in front after the rows are added, so those rows sit at
                // 1..taskAmount.
                if (taskAmount > 0) {
                    // 插入管理节点
                    TransQueueItem taskSection = new TransQueueItem(3);
                    taskSection.title = context.getString(R.string.transmit_section_download_tasks);
                    taskSection.actionText = context.getString(R.string.transmit_section_cancel_all);
                    packData.add(0, taskSection);
                    taskSectionPos.set(0);
                }
            }

            // 初始化，添加已下载；
            int downloadedAmount = 0;
            {
                // Second pass appends the state-2 rows, newest finishTime first, after the
                // in-progress group.
                for(DownloadPhotoInfo photo : photoList) {
                    if(null != photo && photo.state == 2) {
                        TransQueueItem packItem = new TransQueueItem(photo);
                        packData.add(packItem);
                        imgData.add(packItem);
                        ++downloadedAmount;
                    }
                }

                downloadedCount.set(downloadedAmount);

                if (downloadedAmount > 0) {
                    // 插入管理节点
                    TransQueueItem downloadedSection = new TransQueueItem(4);
                    downloadedSection.title = context.getString(R.string.transmit_section_downloaded, String.valueOf(downloadedAmount));
                    downloadedSection.actionText = context.getString(R.string.transmit_section_clear_all);
                    // Header index is the current size minus its rows; with 3 in-progress and 2
                    // downloaded rows the size is 1+3+2=6, so the header goes at 4 and its rows at
                    // 5 and 6.
                    downloadedSectionPos.set(packData.size() - downloadedAmount);
                    packData.add(downloadedSectionPos.get(), downloadedSection);
                } else {
                    // -1 makes onDownloadFinished create this header when the first row moves
                    // over.
                    downloadedSectionPos.set(-1);
                }
            }

            imageItems.clear();
            imageItems.addAll(imgData);

            inputPack.outputData = packData;
        }

        return pack;
    }

    @Override
    void applyDownloadList(DataPack pack) {
        // Accepts only the init option with an ArrayList output; notifyDataSetChanged runs either
        // way, so a rejected pack still redraws the current list.
        if(null != pack && null != pack.outputData && pack.outputData instanceof ArrayList && "OPTION_INIT_DOWNLOAD_LIST".equals(pack.option)) {
            List<TransQueueItem> infos = (ArrayList<TransQueueItem>)pack.outputData;
            queueItems.clear();
            queueItems.addAll(infos);

            listLoaded = true;
        }

        notifyDataSetChanged();
    }

    public boolean isListLoaded() {
        return listLoaded;
    }

    /**
     * 是否允许编辑
     *
     * @return false：不允许编辑
     */
    public boolean isEditModeEnabled() {
        // Always false, so every holder is bound with edit mode off.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to the base adapter's type.
        return null != queueItems && queueItems.size() > position ? queueItems.get(position).getType() : super.getItemViewType(position);
    }

    public TransQueueItem getItem(int pos) {
        // Out-of-range positions, including -1 from indexOfPhoto, give null.
        return pos >= 0 && null != queueItems && pos < queueItems.size() ? queueItems.get(pos) : null;
    }

    public List<TransQueueItem> getItems() {
        // Returns the live list; changes made through it skip the counters and notifications.
        return queueItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("onBindViewHolder", "onBindViewHolder crash viewType:" + viewType);
        BaseViewHolder<TransQueueItem> viewHolder = null;

        // Types 3 and 4 are the two header types built here and get the section layout; every
        // other type gets the photo row layout.
        switch(viewType) {
            case 3:
            case 4:
                Log.i("onBindViewHolder", "onBindViewHolder create TransQueueSectionHolder" + viewType);
                viewHolder = new QueueSectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_trans_queue_section, parent, false), itemClickListener, itemLongClickListener);
                break;
            default:
                Log.i("onBindViewHolder", "onBindViewHolder create TransQueueItemHolder" + viewType);
                viewHolder = new QueueItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_trans_queue_item, parent, false), itemClickListener, itemLongClickListener);
                break;
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(null != queueItems) {
            Log.i("onBindViewHolder", "onBindViewHolder crash pos:" + position);
            // The casts below assume isSection agrees with the view type chosen in
            // onCreateViewHolder; a mismatch throws ClassCastException.
            TransQueueItem item = queueItems.get(position);

            if(item.isSection()) {
                QueueSectionHolder sectionHolder = (QueueSectionHolder) holder;
                // Headers are bound without an image loader.
                sectionHolder.bind(item, null, isEditModeEnabled(), editMode, editConfig);
            }
            else {
                QueueItemHolder itemHolder = (QueueItemHolder) holder;
                itemHolder.bind(item, imageLoader, isEditModeEnabled(), editMode, editConfig);
            }
        }
    }

    @Override
    public int getItemCount() {
        return queueItems.size();
    }

    // 查找指定的图片的条目位置
    public int indexOfPhoto(DownloadPhotoInfo targetPhoto, boolean checkState) {
        if(null != targetPhoto) {
            int count = queueItems.size();

            for (int i = 0; i < count; ++i) {
                // Size is rechecked on each pass, so a list that shrinks during the scan ends
                // matching instead of throwing.
                if(i < queueItems.size()) {
                    TransQueueItem item = queueItems.get(i);
                    if (null != item && null != item.photoInfo && targetPhoto.equals(item.photoInfo)) {
                        if(!checkState) {
                            return i;
                        }
                        else {    // 检查状态是否相符
                            if(item.photoInfo.state == targetPhoto.state) {
                                return i;
                            }
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Counts rows with non-null photoInfo whose state is not 2.
     */
    public int getUnfinishedCount() {
        int count = 0;

        if(null != queueItems) {
            for(TransQueueItem item : queueItems) {
                if(null != item && null != item.photoInfo && item.photoInfo.state != 2) {
                    ++count;
                }
            }
        }

        return count;
    }

    // 下载结束后，调整条目位置
    public synchronized void onDownloadFinished(DownloadPhotoInfo targetPhoto) {
        int index = indexOfPhoto(targetPhoto, false);
        TransQueueItem cacheItem = getItem(index);

        if(index > -1 && null != cacheItem) {

            if (taskSectionPos.get() > -1 && downloadedSectionPos.get() > -1 && taskCount.get() > 0) {
                // 移除正在下载区、添加到已下载区
                taskCount.decrementAndGet();
                downloadedCount.incrementAndGet();
                queueItems.remove(index);
                // Removing a row above the header pulls it up one; targetPos is then the first
                // downloaded slot. Example: header 0, rows 1-3, downloaded header 4, rows 5-6;
                // finishing row 2 moves the header to 3 and the row to 4.
                downloadedSectionPos.decrementAndGet();
                int targetPos = downloadedSectionPos.get() + 1;
                queueItems.add(targetPos, cacheItem);

                notifyItemMoved(index, targetPos);
                notifyItemChanged(index);
                notifyItemChanged(targetPos);

                // With no in-progress rows left, the header at 0 is removed and the downloaded
                // header moves up once more.
                if (taskCount.get() < 1) {
                    queueItems.remove(0);
                    notifyItemRemoved(0);
                    taskSectionPos.set(-1);
                    downloadedSectionPos.decrementAndGet();
                }

                // Otherwise the downloaded header's title is rewritten with the new count.
                if (downloadedCount.get() < 1) {
                    queueItems.remove(downloadedSectionPos.get());
                    notifyItemRemoved(downloadedSectionPos.get());
                }
                else {
                    updateDownloadedSection(downloadedSectionPos.get(), downloadedCount.get(), false);
                }
            }
            else if (taskSectionPos.get() > -1 && downloadedSectionPos.get() < 0 && taskCount.get() > 0) {
                // 移除正在下载区、添加到已下载区，没有管理节点
                taskCount.decrementAndGet();
                downloadedCount.incrementAndGet();
                queueItems.remove(index);

                // No downloaded header yet, so it goes right after the in-progress header and its
                // remaining rows. Example: header 0, rows 1-2; finishing row 1 leaves taskCount 1,
                // so the new header lands at 2 and the row at 3.
                downloadedSectionPos.set(taskCount.get() + 1);
                updateDownloadedSection(downloadedSectionPos.get(), downloadedCount.get(), true);
                int targetPos = downloadedSectionPos.get() + 1;
                queueItems.add(targetPos, cacheItem);

                notifyItemMoved(index, targetPos);
                notifyItemChanged(index);
                notifyItemChanged(targetPos);

                if (taskCount.get() < 1) {  // 无下载中图片
                    queueItems.remove(0);
                    notifyItemRemoved(0);

                    taskSectionPos.set(-1);
                    downloadedSectionPos.decrementAndGet();
                }
            }
        }

    }

    /**
     * With add, inserts a new downloaded header at pos titled with count; otherwise retitles the
     * row at pos, which must already be the downloaded header.
     */
    private void updateDownloadedSection(int pos, int count, boolean add) {
        if(add) {
            TransQueueItem downloadedSection = new TransQueueItem(4);
            downloadedSection.title = context.getString(R.string.transmit_section_downloaded, String.valueOf(count));
            downloadedSection.actionText = context.getString(R.string.transmit_section_clear_all);
            queueItems.add(pos, downloadedSection);

            notifyItemInserted(pos);
            notifyItemChanged(pos);
        }
        else {
            TransQueueItem section = queueItems.get(pos);
            if(null != section) {
                section.title = context.getString(R.string.transmit_section_downloaded, String.valueOf(count));
                notifyItemChanged(pos);
            }
        }
    }

    // 从队列中移除图片
    public synchronized void onTaskRemoved(DownloadPhotoInfo targetPhoto) {
        int index = indexOfPhoto(targetPhoto, true);

        if(index > -1) {
            if (targetPhoto.state != 2 && taskCount.get() > 0) {
                // 移除正在下载列表
                if(index < queueItems.size()) {
                    queueItems.remove(index);
                    notifyItemRemoved(index);
                }

                taskCount.decrementAndGet();

                // 已下载分区节点前移
                if(downloadedSectionPos.get() > 0) {
                    downloadedSectionPos.decrementAndGet();
                }

                // 移除管理节点
                if (taskCount.get() < 1 && taskSectionPos.get() > -1) {
                    queueItems.remove(taskSectionPos.get());
                    notifyItemRemoved(taskSectionPos.get());
                    taskSectionPos.set(-1);

                    if(downloadedSectionPos.get() > 0) {
                        downloadedSectionPos.decrementAndGet();
                    }
                }
            }
            else if (targetPhoto.state == 2 && downloadedCount.get() > 0) {
                // 移除已下载列表
                if(index < queueItems.size()) {
                    queueItems.remove(index);
                    notifyItemRemoved(index);
                }

                downloadedCount.decrementAndGet();

                // An emptied downloaded group loses its header if the stored index is still inside
                // the list; otherwise the header title is refreshed after the range checks.
                if (downloadedCount.get() < 1 && downloadedSectionPos.get() > -1 && downloadedSectionPos.get() < queueItems.size()) {
                    queueItems.remove(downloadedSectionPos.get());
                    notifyItemRemoved(downloadedSectionPos.get());
                    downloadedSectionPos.set(-1);
                }
                else {
                    int size = queueItems.size();
                    if(downloadedCount.get() > 0 && downloadedCount.get() < size && downloadedSectionPos.get() > -1 && downloadedSectionPos.get() < size) {
                        TransQueueItem section = queueItems.get(downloadedSectionPos.get());
                        if(null != section) {
                            section.title = context.getString(R.string.transmit_section_downloaded, String.valueOf(downloadedCount.get()));
                            notifyItemChanged(downloadedSectionPos.get());
                        }
                    }
                }
            }
        }

    }

    /**
     * Puts nulls last and every state-2 entry before the rest. State-2 entries are sorted by
     * finishTime descending and the others by taskTime ascending. The long difference is mapped to
     * -1, 0 or 1 rather than cast to int.
     */
    public static class TimeItemComparator implements Serializable, Comparator<DownloadPhotoInfo> {

        @Override
        public int compare(DownloadPhotoInfo lhs, DownloadPhotoInfo rhs) {
            if (lhs == null || rhs == null) {
                return lhs == rhs ? 0 : (lhs == null ? 1 : -1);
            }
            if ((lhs.state != 2) && (rhs.state == 2)) {
                return 1;
            }
            if ((lhs.state == 2) && !(rhs.state == 2)) {
                return -1;
            }

            if (lhs.state == 2 && rhs.state == 2) {
                long dl = rhs.finishTime - lhs.finishTime;
                if (dl > 0) {
                    return 1;
                } else if (dl < 0) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                long dl = rhs.taskTime - lhs.taskTime;
                if (dl > 0) {
                    return -1;
                } else if (dl < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }
}
