/*
 * Runs a queue of background data-loading jobs for a RecyclerView adapter, one at a time, and
 * hands each result to the subclass. addTask either starts a job at once or puts it in the queue.
 * executeTask wraps the job in an AsyncTask on a single-thread executor and calls loadData off the
 * main thread, passing partial lists to updateProgress and the final list to onDataLoaded. It then
 * pulls the next queued job through startNextTask. The loading flag and taskQueue are shared by
 * these steps, and cancelTasks resets both and stops the running job.
 */
package com.tencent.gallerymanager.ui.adapter;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class DataLoadAdapter<DL, LI>  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface StateListener {
        void onStateChanged(boolean isEmpty, int errorCode);

    }

    /**
     * 数据接收回调
     * @param <DL>
     */
    public interface DataCallback<DL> {
        void onResult(List<DL> dlList);
    }


    public interface ProgressCallback<LI> {
        void onProgress(List<LI> liList);
    }


    /**
     * Each job reports its option string up to three times: prepare on the thread that starts it,
     * running on the executor thread, and finished on the main thread after onDataLoaded. A
     * cancelled job never reports finished.
     */
    public interface TaskListener{
        void onTaskPrepare(String taskOption);

        void onTaskRunning(String taskOption);

        void onTaskFinished(String taskOption);
    }

    /**
     * Consulted by refreshItem: isItemSafe decides whether one row is updated in place or every
     * item is rebound.
     */
    public interface SafeRangeListener{
        boolean isItemSafe(int position);
        void onSafeRangeChanged();
    }

    protected ViewClickCallback itemClickListener;
    protected ViewLongClickCallback itemLongClickListener;
    protected StateListener stateListener;
    protected DataCallback dataListener;
    protected TaskListener taskListener;
    protected SafeRangeListener  safeRangeListener;

    protected SelectionCounter selectionState = new SelectionCounter();
    /**
     * One selection matcher per OptionType, filled by putItemState; a second put with the same
     * type replaces the first.
     */
    protected HashMap<OptionType, SelectionMatcher> itemStates = new HashMap<>();
    protected GlideImageLoader<LI> imageLoader;
    /**
     * Jobs waiting behind the running one, each holding its input value and its option tag. The
     * queue is created without a capacity, so put does not wait for space until Integer.MAX_VALUE
     * jobs are queued.
     */
    protected LinkedBlockingQueue<TaggedValue<DL>> taskQueue;

    /**
     * True from the moment a job is built until its onPostExecute completes or cancelTasks runs.
     * addTask reads it to choose between running a job now and queueing it.
     */
    private boolean loading = false;
    /**
     * Set by cancelTasks and cleared only when addTask starts a job immediately. While it is set,
     * a finishing job drops its result and does not start the next one.
     */
    private boolean cancelled = false;
    /**
     * Single worker thread, so at most one loadData call runs at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private AsyncTask loadTask;



    public DataLoadAdapter(GlideImageLoader<LI> imageLoader){
        super();
        this.imageLoader = imageLoader;
        this.taskQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Synchronized so that two callers cannot replace loadTask at the same moment. onTaskPrepare
     * runs on the caller's thread, before the job is submitted.
     */
    private synchronized void executeTask(final DL data, final String option){
        String message = "startProcessData Option :" + option;
        if(null != taskListener){
            taskListener.onTaskPrepare(option);
        }
        loading = true;
        loadTask = new AsyncTask<String, List<LI>, List<LI>>() {
            @Override
            protected List<LI> doInBackground(String... strings) {
                if(null != taskListener){
                    taskListener.onTaskRunning(option);
                }
                List<LI> liList = loadData(data, option,new ProgressCallback<LI>() {
                    @Override
                    public void onProgress(List<LI> liList1) {
                        publishProgress(liList1);
                    }
                });

                // A job cancelled while loadData was running returns null instead of its list.
                return isCancelled() ? null : liList;
            }

            @Override
            protected void onProgressUpdate(List<LI>... values) {
                super.onProgressUpdate(values);
                // Progress arriving after cancellation is dropped, and so is a null partial list.
                if(isCancelled()){
                    return;
                }
                if(null != values && null != values[0]){
                    updateProgress(values[0]);
                }
            }

            @Override
            protected void onPostExecute(List<LI> liList) {
                super.onPostExecute(liList);
                // Either flag ends the chain here: onDataLoaded, onTaskFinished and startNextTask
                // are all skipped, so queued work resumes only through a later addTask.
                if(isCancelled() || cancelled){
                    return;
                }
                onDataLoaded(liList,option);

                if(null != taskListener){
                    taskListener.onTaskFinished(option);
                }
                // Cleared before startNextTask so that, when the queue is empty, the next addTask
                // runs its job at once.
                loading = false;
                startNextTask();
            }
        }.executeOnExecutor(executor);
    }



    /**
     * Takes the oldest queued job, if any, and runs it; an empty queue ends the chain.
     */
    private void startNextTask(){
        if(null != taskQueue){
        TaggedValue<DL> taggedValue = taskQueue.poll();
        if (null != taggedValue) {
            String message = "workNextTask  poll : TASK:" + taggedValue.tag;
            executeTask(taggedValue.value, taggedValue.tag);
        }
        }
    }

    /**
     * 加载数据
     * @param processData 将要处理的数据
     * @param option 处理数据的操作类型
     * @return 处理得到的数据集合
     */
    protected abstract List<LI> loadData(DL processData, String option,DataLoadAdapter.ProgressCallback<LI> progressCallback);

    /**
     * 加载完数据后的回调
     * @param liList 加载的到数据集合
     * @param option 处理数据的操作类型
     */
    protected abstract void onDataLoaded(List<LI> liList, String option) ;

    /**
     * Receives, on the main thread, each partial list that loadData passes to its
     * ProgressCallback; the default does nothing.
     */
    protected void updateProgress(List<LI> liList) {

    }

    public void setItemClickListener(ViewClickCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ViewLongClickCallback itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }



    public void setSafeRangeListener(SafeRangeListener safeRangeListener) {
        this.safeRangeListener = safeRangeListener;
    }


    /**
     * 添加一个处理任务
     */
    public void addTask(TaggedValue<DL> taggedValue){
        // A null value is ignored. Example: with the queue empty and nothing loading, the job runs
        // at once. With A queued and nothing loading, B goes in behind A and startNextTask runs A,
        // which keeps FIFO order.
        if(null != taggedValue && null != taskQueue){
            if(taskQueue.size() == 0 && !loading){
                cancelled = false;
                String message = "START TASK IMM: TASK :" + taggedValue.tag;
                executeTask(taggedValue.value, taggedValue.tag);
            }else {
                try {
                    String message = "START TASK PUT : TASK:" + taggedValue.tag;
                    taskQueue.put(taggedValue);
                    if(!loading) {
                        startNextTask();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * 终止所有任务
     */
    public void cancelTasks(){
        // Clearing loading lets the next addTask start at once, even while the cancelled job's
        // thread may still be inside loadData.
        cancelled = true;
        loading = false;
        if(null != taskQueue){
            taskQueue.clear();
        }
        if(null != loadTask && !loadTask.isCancelled()){
            // Cancelling with interruption makes AsyncTask call onCancelled instead of
            // onPostExecute, so this job delivers no result and no finished event.
            loadTask.cancel(true);
        }
    }


    /**
     * 添加一个选项到state
     */
    public void putItemState(OptionType type , SelectionMatcher sm){
        itemStates.put(type , sm);
    }

    public boolean isLoading(){
        return loading;
    }



    /**
     * 刷新某一个位置的item
     */
    public void refreshItem(int position){
        // Negative positions are ignored. Any other position needs a SafeRangeListener, or an
        // IllegalArgumentException is thrown.
        if (position > -1) {
            if (null == safeRangeListener) {
                throw new IllegalArgumentException("No ItemSafeRangeListener, so you crash!");
            }
            if (safeRangeListener.isItemSafe(position)){
                notifyItemChanged(position);
            }else{
                notifyDataSetChanged();
            }
        }
    }

    public void setDataListener(DataCallback dataListener){
        this.dataListener = dataListener;
    }

    public void setStateListener(StateListener listener){
        this.stateListener = listener;
    }

    public void setTaskListener(TaskListener taskListener){
        this.taskListener = taskListener;
    }


    /**
     * False only for view types 0, 2, 4 and 5; for example, 3 or 6 gives true.
     */
    public static boolean isNormalViewType(int viewType){
        return viewType != 0
                && viewType != 2
                && viewType != 4
                && viewType != 5;
    }

}
