/*
 * Builds and keeps the upload queue list for a RecyclerView, and keeps it in step as uploads
 * change state. A full load goes through the base task queue: for a tag titled
 * OPTION_INIT_UPLOAD_LIST, buildSectionedList sorts and splits the UploadPhotoInfo list on the
 * worker thread, and onTaskFinished swaps the result into displayItems on the main thread. After
 * that, updateItemStatus and removeUploadedItem edit displayItems in place. They move or remove
 * single rows and keep the shared header indexes and section counts consistent with targeted
 * notify calls. View types come from each row's status code and choose between the section and
 * item layouts.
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
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;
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

/**
 * Shows the upload queue as two sections in one list. A task header comes first, followed by
 * waiting entries. A second header follows, with the entries whose uploadState is 2 under it.
 * taskHeaderIndex and uploadHeaderIndex hold the two headers' positions in displayItems, or -1
 * when a header is absent. waitingCount and finishedCount hold the number of entries under each
 * header.
 */
public class UploadQueueAdapter extends BaseTaskAdapter<TransQueueItem> {

    /**
     * Set only by onTaskFinished, after an init-list result has been copied into displayItems.
     */
    private boolean initialized;
    /**
     * Rebuilt by buildSectionedList with every entry row, without the headers, in display order.
     */
    private List<TransQueueItem> allItems = new ArrayList<>();
    private List<TransQueueItem> displayItems = new ArrayList<>();
    private Context context;
    private GlideImageLoader<TransQueueItem> itemLoader;
    /**
     * Shared by updateItemStatus, removeUploadedItem and buildSectionedList; every row move or
     * removal above a header must shift these by one.
     */
    private AtomicInteger taskHeaderIndex, uploadHeaderIndex;
    private AtomicInteger waitingCount, finishedCount;
    private OptionType mode;
    /**
     * Passed unchanged to every holder's bind, together with mode.
     */
    private SelectionMatcher sectionStyle;

    public UploadQueueAdapter(Context context, GlideImageLoader<TransQueueItem> imageLoader) {
        new ArrayList<>();
        this.itemLoader = imageLoader;
        this.context = context;
        this.taskHeaderIndex = new AtomicInteger();
        this.uploadHeaderIndex = new AtomicInteger();
        this.waitingCount = new AtomicInteger();
        this.finishedCount = new AtomicInteger();
    }

    /**
     * With add set, a new header built with code 2 is inserted at index and its title carries
     * count; otherwise the existing row at index only has its title rewritten. For example, count
     * 3 gives a title formatted with "3".
     */
    private void updateSectionHeader(int index, int count, boolean add) {
        if (add) {
            TransQueueItem sectionItem = new TransQueueItem(2);
            sectionItem.displayName = context.getString(R.string.transmit_section_upload,
                    String.valueOf(count));
            sectionItem.subtitle = context.getString(R.string.transmit_section_clear_all);
            displayItems.add(index, sectionItem);
            notifyItemInserted(index);
            notifyItemChanged(index);
        } else {
            TransQueueItem old = displayItems.get(index);
            if (old != null) {
                old.displayName = context.getString(R.string.transmit_section_upload, String.valueOf(count));
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public void enqueue(ItemTag tag) {
        super.enqueue(tag);
    }

    public List<TransQueueItem> getDisplayItems() {
        return displayItems;
    }

    /**
     * Returns null for any out-of-range position, including the -1 that indexOfItem reports, so
     * lookup results can be passed straight in.
     */
    public TransQueueItem getItemAt(int position) {
        if (position < 0 || displayItems == null || position >= displayItems.size()) {
            return null;
        }
        return displayItems.get(position);
    }

    /**
     * Returns the first position whose entry has the same path and cloudAlbumId as target, or -1.
     * An empty path on either side never matches. With sizeCareful, uploadState must match too,
     * which tells the same file in the waiting and second sections apart.
     */
    public int indexOfItem(UploadPhotoInfo target, boolean sizeCareful) {
        if (target == null) {
            return -1;
        }
        int size = displayItems.size();
        for (int i = 0; i < size; i++) {
            // The size is read once, so this guard keeps get in range if displayItems shrinks
            // during the loop.
            if (i >= displayItems.size())
                continue;
            TransQueueItem item = displayItems.get(i);
            // Rows with no uploadInfo can never match.
            if (item == null || item.uploadInfo == null)
                continue;
            String path = target.path;
            String path2 = item.uploadInfo.path;
            int albumId = target.cloudAlbumId;
            int albumId2 = item.uploadInfo.cloudAlbumId;
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(path2)) {
                continue;
            }
            if (path.equals(path2) && albumId == albumId2) {
                if (sizeCareful && item.uploadInfo.uploadState != target.uploadState) {
                    continue;
                }
                return i;
            }
        }
        return -1;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Status 1, 4 or 6 moves the entry from the waiting section to the top of the second section.
     * Status 2 drops a waiting entry outright. Other statuses, and entries not found, change nothing.
     */
    public synchronized void updateItemStatus(UploadPhotoInfo info) {
        int index = indexOfItem(info, false);
        TransQueueItem old = getItemAt(index);
        if ((info.status == 1 || info.status == 4 || info.status == 6) && index > -1 &&
                old != null) {
            // Both sections exist and the row is in the waiting section. Example: with [T, w1, w2,
            // U, f1], w1 at 1 finishes, the list becomes [T, w2, U, f1], the header index drops
            // from 3 to 2, and w1 goes back in at 3, giving [T, w2, U, w1, f1] with the waiting
            // count 1 and the finished count 2.
            if (taskHeaderIndex.get() > -1 && uploadHeaderIndex.get() > -1 && waitingCount.get() > 0
                    && index < uploadHeaderIndex.get()) {
                waitingCount.decrementAndGet();
                finishedCount.incrementAndGet();
                displayItems.remove(index);
                uploadHeaderIndex.decrementAndGet();
                int nextIndex = uploadHeaderIndex.get() + 1;
                displayItems.add(nextIndex, old);
                notifyItemMoved(index, nextIndex);
                notifyItemChanged(index);
                notifyItemChanged(nextIndex);
                // The last waiting row left, so the task header at 0 goes too and the second
                // header moves up one. Example: [T, U, w1, f1] becomes [U, w1, f1] with the header
                // at 0.
                if (waitingCount.get() < 1) {
                    displayItems.remove(0);
                    notifyItemRemoved(0);
                    taskHeaderIndex.set(-1);
                    uploadHeaderIndex.decrementAndGet();
                }
                if (finishedCount.get() < 1) {
                    // remove upload header
                    displayItems.remove(uploadHeaderIndex.get());
                    notifyItemRemoved(uploadHeaderIndex.get());
                } else {
                    // Refreshes the second header's title with the new finished count.
                    updateSectionHeader(uploadHeaderIndex.get(), finishedCount.get(), false);
                }
            } else if (taskHeaderIndex.get() > -1 && uploadHeaderIndex.get() < 0 && waitingCount.get()
                    > 0) {
                waitingCount.decrementAndGet();
                finishedCount.incrementAndGet();
                displayItems.remove(index);
                // The header goes right after the task header and the rows still waiting.
                uploadHeaderIndex.set(waitingCount.get() + 1);
                updateSectionHeader(uploadHeaderIndex.get(), finishedCount.get(), true);
                int nextIndex = uploadHeaderIndex.get() + 1;
                displayItems.add(nextIndex, old);
                notifyItemMoved(index, nextIndex);
                notifyItemChanged(index);
                notifyItemChanged(nextIndex);
                if (waitingCount.get() < 1) {
                    displayItems.remove(0);
                    notifyItemRemoved(0);
                    taskHeaderIndex.set(-1);
                    uploadHeaderIndex.decrementAndGet();
                }
            }
        } else if (info.status == 2 && index > -1 && old != null && taskHeaderIndex.get() > -1
                && (uploadHeaderIndex.get() < 0 || index < uploadHeaderIndex.get())) {
            if (waitingCount.get() > 0) {
                waitingCount.decrementAndGet();
            }
            if (uploadHeaderIndex.get() > 0) {
                uploadHeaderIndex.decrementAndGet();
            }
            displayItems.remove(index);
            notifyItemRemoved(index);
            // Once no waiting rows remain, the task header, which sits at 0, is removed as well.
            if (waitingCount.get() < 1) {
                displayItems.remove(0);
                notifyItemRemoved(0);
                taskHeaderIndex.set(-1);
                if (uploadHeaderIndex.get() > 0) {
                    uploadHeaderIndex.decrementAndGet();
                }
            }
        }
    }

    /**
     * Called from runTask on the worker thread. Results go back through tag.extra, and null is
     * returned when tag.tag is not a List. Example: sorted input [f1, f2, a, b], where only f1 and
     * f2 have uploadState 2, gives [T, a, b] after the first pass, then [T, a, b, f1, f2]. The
     * second header goes at 5 - 2 = 3, giving [T, a, b, U, f1, f2].
     */
    public synchronized ItemTag buildSectionedList(ItemTag tag) {
        if (tag == null || !(tag.tag instanceof List)) {
            return null;
        }
        List<TransQueueItem> displays = new ArrayList<>();
        List<TransQueueItem> caches = new ArrayList<>();
        TransQueueItem temp;
        int waiting = 0;
        int finished = 0;
        List<UploadPhotoInfo> originalData = (ArrayList) tag.tag;
        // Sorts the caller's list in place.
        Collections.sort(originalData, new UploadInfoComparator());
        for (UploadPhotoInfo info : originalData) {
            // Two passes over the sorted list: entries whose uploadState is not 2 first, then those
            // with 2. This keeps each section contiguous whatever the sort did. Null entries are
            // skipped.
            if (info == null || info.uploadState == 2) {
                continue;
            }
            temp = new TransQueueItem(info);
            displays.add(temp);
            caches.add(temp);
            waiting++;
        }
        // upload tasks section
        waitingCount.set(waiting);
        if (waiting > 0) {
            temp = new TransQueueItem(1);
            temp.displayName = context.getString(R.string.transmit_section_upload_tasks);
            temp.subtitle = context.getString(R.string.transmit_section_cancel_all);
            taskHeaderIndex.set(0);
            displays.add(taskHeaderIndex.get(), temp);
        }
        int followIndex = 0;
        for (UploadPhotoInfo info : originalData) {
            if (info == null || info.uploadState != 2) {
                continue;
            }
            temp = new TransQueueItem(info);
            displays.add(temp);
            caches.add(temp);
            followIndex++;
        }
        // upload finished section
        finished = followIndex;
        finishedCount.set(finished);
        if (finished > 0) {
            temp = new TransQueueItem(2);
            temp.displayName = context.getString(R.string.transmit_section_upload,
                    String.valueOf(finished));
            temp.subtitle = context.getString(R.string.transmit_section_clear_all);
            // Size minus the finished count is the position just before the finished rows, since
            // they were appended last.
            uploadHeaderIndex.set(displays.size() - finished);
            displays.add(uploadHeaderIndex.get(), temp);
        } else {
            // Marks the second header as absent; the other methods test for this -1.
            uploadHeaderIndex.set(-1);
        }
        allItems.clear();
        allItems.addAll(caches);
        // displayItems is untouched here; onTaskFinished copies this list in on the main thread.
        tag.extra = displays;
        return tag;
    }

    /**
     * Removes one entry matched on path, album and uploadState. It keeps both counters and header
     * positions in step and drops a header once its section is empty.
     */
    public synchronized void removeUploadedItem(UploadPhotoInfo info) {
        // sizeCareful is on, so a waiting row and a finished row for the same file are told apart
        // by uploadState.
        int index = indexOfItem(info, true);
        if (index <= -1) {
            return;
        }
        if (info.uploadState != 2 && waitingCount.get() > 0) {
            if (index < displayItems.size()) {
                displayItems.remove(index);
                notifyItemRemoved(index);
            }
            waitingCount.decrementAndGet();
            // A row above the second header left, so the header moves up one.
            if (uploadHeaderIndex.get() > 0) {
                uploadHeaderIndex.decrementAndGet();
            }
            if (waitingCount.get() < 1) {
                if (taskHeaderIndex.get() > -1) {
                    displayItems.remove(taskHeaderIndex.get());
                    notifyItemRemoved(taskHeaderIndex.get());
                    taskHeaderIndex.set(-1);
                    if (uploadHeaderIndex.get() > 0) {
                        uploadHeaderIndex.decrementAndGet();
                    }
                }
                // Once nothing waits, tasks of type 2 are also dropped from TransmitTipsManager.
                TransmitTipsManager.getInstance().removeTasksByType(2);
            }
        } else if (info.uploadState == 2 && finishedCount.get() > 0) {
            if (index < displayItems.size()) {
                displayItems.remove(index);
                notifyItemRemoved(index);
            }
            finishedCount.decrementAndGet();
            // The last finished row is gone, so its header is removed and marked absent.
            if (finishedCount.get() < 1 && uploadHeaderIndex.get() > -1 && uploadHeaderIndex.get()
                    < displayItems.size()) {
                displayItems.remove(uploadHeaderIndex.get());
                notifyItemRemoved(uploadHeaderIndex.get());
                uploadHeaderIndex.set(-1);
            }
            int size = displayItems.size();
            // Rows remain in the section, so the header's title is updated in place; for example,
            // after removing one of 3, it shows 2.
            if (finishedCount.get() > 0 && finishedCount.get() < size && uploadHeaderIndex.get() >
                    -1 && uploadHeaderIndex.get() < size) {
                TransQueueItem header = displayItems.get(uploadHeaderIndex.get());
                if (header != null) {
                    header.displayName = context.getString(R.string.transmit_section_upload,
                            String.valueOf(finishedCount.get()));
                    notifyItemChanged(uploadHeaderIndex.get());
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row's status code is the view type; positions past the end fall back to the base
        // adapter's default of 0.
        if (displayItems != null && displayItems.size() > position) {
            return displayItems.get(position).getStatusCode();
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (displayItems == null) {
            return;
        }
        TransQueueItem item = displayItems.get(position);
        // Active rows bind only to a section holder and the rest only to an item holder; a holder
        // of the other kind binds nothing.
        if (item.isActive()) {
            if (holder instanceof TransQueueSectionViewHolder) {
                TransQueueSectionViewHolder vh = (TransQueueSectionViewHolder) holder;
                vh.bind(item, itemLoader, isSelectionEnabled(), mode, sectionStyle);
            }
        } else {
            if (holder instanceof TransQueueItemViewHolder) {
                TransQueueItemViewHolder vh = (TransQueueItemViewHolder) holder;
                vh.bind(item, itemLoader, isSelectionEnabled(), mode, sectionStyle);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Types 1 and 2, the codes the two header rows are built with, get the section layout;
        // every other type gets the entry layout.
        if (viewType == 1 || viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_trans_queue_section,
                    parent, false);
            return new TransQueueSectionViewHolder(v, clickListener, longClickListener);
        }
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_trans_queue_item,
                parent, false);
        return new TransQueueItemViewHolder(v, clickListener, longClickListener);
    }

    @Override
    void onTaskFinished(ItemTag tag) {
        // Only init-list results replace displayItems, but the full refresh below runs for every
        // result.
        if (tag != null && tag.extra instanceof ArrayList && "OPTION_INIT_UPLOAD_LIST".equals(
                tag.title)) {
            ArrayList<TransQueueItem> data = (ArrayList<TransQueueItem>) tag
                    .extra;
            displayItems.clear();
            displayItems.addAll(data);
            initialized = true;
        }
        notifyDataSetChanged();
    }

    @Override
    ItemTag runTask(ItemTag tag, ProgressListener listener) {
        // Other titles produce null, which onTaskFinished turns into a plain refresh.
        if (tag != null && "OPTION_INIT_UPLOAD_LIST".equals(tag.title)) {
            // do sort
            return buildSectionedList(tag);
        }
        return null;
    }

    public boolean isSelectionEnabled() {
        // Always off, so holders bind without selection state.
        return false;
    }

    public static class UploadInfoComparator implements Comparator<UploadPhotoInfo>, Serializable {

        /**
         * Entries with uploadState 2 sort first, with the newest finishTime first. The rest follow
         * by addTime, ascending. The long difference is reduced to its sign rather than cast to
         * int, because the cast could truncate and flip the order.
         */
        @Override
        public int compare(UploadPhotoInfo o1, UploadPhotoInfo o2) {
            if (o1.uploadState == 2 && o2.uploadState == 2) {
                // desc order
                long c = o2.finishTime - o1.finishTime;
                // Example: finishTime 100 against 200 gives c = 100 > 0 and returns 1, so the
                // later-finished entry comes first.
                if (c > 0) {
                    return 1;
                } else if (c < 0) {
                    return -1;
                } else {
                    return 0;
                }
            } else if (o1.uploadState == 2 || o2.uploadState == 2) {
                // When exactly one side has uploadState 2, that side sorts first.
                if (o1.uploadState == 2 && o2.uploadState != 2) {
                    return -1;
                }
                return 1;
            } else {
                // asc order
                long c = o2.addTime - o1.addTime;
                // Example: addTime 10 against 20 gives c = 10 > 0 and returns -1, so the entry
                // added earlier comes first.
                if (c > 0) {
                    return -1;
                } else if (c < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }


}
