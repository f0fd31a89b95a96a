/*
 * Runs adapter work one task at a time on a background thread and hands each result back to a
 * subclass on the main thread. enqueue either starts a tag at once or parks it in taskQueue.
 * processTask wraps runTask in an AsyncTask on a single-thread executor. When that task ends,
 * onPostExecute or onCancelled clears processing and startNextTask polls the next tag, so tasks
 * chain without a loop. cancelAll empties the queue and cancels the running task. Subclasses read
 * the shared listeners and styleMap when building and binding rows.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseTaskAdapter<LIST_ITEM> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tags wait here while another task runs; startNextTask takes them one at a time, oldest
     * first.
     */
    LinkedBlockingQueue<ItemTag> taskQueue;
    TaskCallbacks callbacks;
    ViewClickCallback clickListener;
    ViewLongClickCallback longClickListener;
    SafeRangeListener safeRangeListener;
    StateListener stateListener;
    DataListener<LIST_ITEM> dataListener;
    SelectionCounter defaults = new SelectionCounter();
    /**
     * Filled by putStyle with one matcher per OptionType; putting the same type again replaces the
     * earlier matcher.
     */
    HashMap<OptionType, SelectionMatcher> styleMap = new HashMap<>();
    /**
     * True from processTask until the task's onPostExecute or onCancelled; enqueue reads it to
     * choose between running a tag now and queuing it.
     */
    private boolean processing = false;
    /**
     * Set by cancelAll and cleared for each new task; onPostExecute drops the result when either
     * this flag or the AsyncTask's own cancel state is set.
     */
    private boolean cancelled = false;
    private AsyncTask currentTask;
    /**
     * One worker thread, so runTask calls never overlap and run in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    {
        taskQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Called on the main thread after a task that was not cancelled, with whatever runTask
     * returned, which may be null.
     */
    abstract void onTaskFinished(ItemTag tag);

    /**
     * Runs on the executor thread; each listener.onProgress call is passed through publishProgress
     * and reaches onTaskProgress on the main thread.
     */
    abstract ItemTag runTask(ItemTag tag, final ProgressListener listener);

    /**
     * No-op by default; it is skipped for cancelled tasks and null progress values.
     */
    protected void onTaskProgress(ItemTag tag) {
    }

    /**
     * Marks the adapter busy before the task starts. processing is cleared only when the task ends
     * (onPostExecute or onCancelled), so tasks enqueued in the meantime wait in taskQueue.
     */
    private synchronized void processTask(final ItemTag item) {
        String message = "startProcessData Option :" + item.title;
        final String title = item.title;
        if (callbacks != null) {
            // onTaskStart fires on the calling thread before submission, while onTaskRunning fires
            // later on the worker thread.
            callbacks.onTaskStart(title);
        }
        processing = true;
        cancelled = false;
        currentTask = new AsyncTask<ItemTag, ItemTag, ItemTag>() {

            @Override
            protected ItemTag doInBackground(ItemTag... param) {
                if (callbacks != null) {
                    callbacks.onTaskRunning(title);
                }
                ItemTag result = runTask(item, new ProgressListener() {
                    @Override
                    public void onProgress(ItemTag tag) {
                        publishProgress(tag);
                    }
                });
                if (isCancelled()) {
                    // A cancelled AsyncTask delivers this to onCancelled instead of onPostExecute,
                    // where it is ignored.
                    return null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(ItemTag result) {
                super.onPostExecute(result);
                // In this path onTaskFinished and onTaskComplete are skipped, but the chain still
                // advances so queued tags are not stranded.
                if (isCancelled() || cancelled) {
                    processing = false;
                    startNextTask();
                    return;
                }
                processing = false;
                onTaskFinished(result);
                if (callbacks != null) {
                    callbacks.onTaskComplete(title);
                }
                // Runs after onTaskFinished, so the finished result is applied before the next
                // queued task starts.
                startNextTask();
            }

            @Override
            protected void onCancelled(ItemTag result) {
                super.onCancelled(result);
                processing = false;
                startNextTask();
            }

            @Override
            protected void onProgressUpdate(ItemTag... values) {
                super.onProgressUpdate(values);
                if (isCancelled())
                    return;
                if (values == null || values[0] == null)
                    return;
                onTaskProgress(values[0]);
            }
        };
        // No parameters are passed, because the task reads item from the enclosing method.
        currentTask.executeOnExecutor(executor, new ItemTag[0]);
    }

    /**
     * An empty queue ends the chain and leaves processing false, so the next enqueue starts
     * immediately.
     */
    private void startNextTask() {
        if (taskQueue != null) {
            ItemTag next = taskQueue.poll();
            if (next == null)
                return;
            String message = "workNextTask  poll : TASK:" + next.title;
            processTask(next);
        }
    }

    public void setClickListener(ViewClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ViewLongClickCallback longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setSafeRangeListener(SafeRangeListener safeRangeListener) {
        this.safeRangeListener = safeRangeListener;
    }

    /**
     * A tag starts at once only when nothing is queued and no task is running; otherwise it goes
     * to the back of the queue. The later !processing check restarts the chain if tags sit queued
     * while no task is running. Null tags are ignored.
     */
    public void enqueue(ItemTag tag) {
        if (tag == null || taskQueue == null) {
            return;
        }
        if (taskQueue.size() == 0 && !processing) {
            cancelled = false;
            String message = "START TASK IMM: TASK :" + tag.title;
            processTask(tag);
        } else {
            try {
                String message = "START TASK PUT : TASK:" + tag.title;
                taskQueue.put(tag);
                if (!processing) {
                    startNextTask();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelAll() {
        // The flag is set before cancelling, so a task that completes anyway has its result
        // dropped; its completion callback then polls an empty queue and stops.
        cancelled = true;
        if (taskQueue != null) {
            taskQueue.clear();
        }
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(true);
        }
    }

    public void putStyle(OptionType type, SelectionMatcher matcher) {
        styleMap.put(type, matcher);
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * Negative positions are ignored. A SafeRangeListener must be set, or this throws. Any
     * position it rejects causes a full rebind instead of a single-row update.
     */
    public void refreshItem(int position) {
        if (position <= -1) {
            return;
        }
        if (safeRangeListener == null) {
            throw new IllegalArgumentException("No ItemSafeRangeListener, so you crash!");
        }
        if (safeRangeListener.isSafeIndex(position)) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setCallbacks(TaskCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * 是否是普通类型
     *
     * @param itemType RecyclerView的item类型
     * @return true，普通类型；false：非普通类型
     */
    public static boolean isNormalType(int itemType) {
        // For example, types 1 and 3 count as normal, while 0, 2, 4 and 5 do not.
        return itemType != 0 && itemType != 2 && itemType != 4 && itemType != 5;
    }

    public interface TaskCallbacks {
        void onTaskStart(String op);

        void onTaskRunning(String op);

        void onTaskComplete(String op);
    }

    public interface StateListener {
        void onStateChanged(boolean selectable, int selectedAmount);
    }

    public interface SafeRangeListener {
        /**
         * Consulted by refreshItem to choose between a single-row update and a full rebind.
         */
        boolean isSafeIndex(int position);

        void onRangeReset();
    }

    public interface DataListener<DL> {
        void onDataLoaded(List<DL> data);
    }

    /**
     * Handed to runTask so that background work can report intermediate tags.
     */
    public interface ProgressListener {
        void onProgress(ItemTag tag);
    }

}
