/*
 * Runs task recommendation on its own HandlerThread and decides which task is currently shown.
 * Public methods and EventBus handlers, which run on the main thread, only wrap requests in
 * Messages for workHandler. The handler dispatches these in order to methods that update
 * TaskManager and TaskSelector and then call refreshTask, which picks a task, makes it current and
 * posts a TaskEntry. start4 must run first: before it, and after stop has been processed,
 * workHandler is null and every post is dropped. The INIT_TASK message registers the tasks and the
 * EventBus subscription, and RELEASE undoes both.
 */
package com.tencent.gallerymanager.ai.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.gallerymanager.promo.db.TaskDao;
import com.tencent.gallerymanager.recommend.task.BaseTask;
import com.tencent.gallerymanager.recommend.task.TaskListListener;
import com.tencent.gallerymanager.recommend.task.TaskManager;
import com.tencent.gallerymanager.backup.task.AlbumCacheCleanTask;
import com.tencent.gallerymanager.backup.task.AlmanacSignTask;
import com.tencent.gallerymanager.backup.task.BigEventStoryTask;
import com.tencent.gallerymanager.backup.task.DefaultTask;
import com.tencent.gallerymanager.backup.task.FestivalTask;
import com.tencent.gallerymanager.backup.task.GatheringStoryTask;
import com.tencent.gallerymanager.backup.task.HolidayStoryTask;
import com.tencent.gallerymanager.backup.task.MemoryTodayTask;
import com.tencent.gallerymanager.backup.task.NewPlaceTask;
import com.tencent.gallerymanager.backup.task.NewStoryTask;
import com.tencent.gallerymanager.backup.task.NewUserBackupTask;
import com.tencent.gallerymanager.backup.task.OldUserBackupTask;
import com.tencent.gallerymanager.backup.task.ScreenshotCleanTask;
import com.tencent.gallerymanager.backup.task.ShareRecommendTask;
import com.tencent.gallerymanager.backup.task.SimilarPhotoCleanTask;
import com.tencent.gallerymanager.backup.task.TodayUnbackedTask;
import com.tencent.gallerymanager.backup.task.TravelStoryTask;
import com.tencent.gallerymanager.backup.task.UnencryptedIdPhotoTask;
import com.tencent.gallerymanager.recommend.model.TaskEntry;
import com.tencent.gallerymanager.promo.model.TaskInfo;
import com.tencent.gallerymanager.promo.model.TaskResult;
import com.tencent.gallerymanager.promo.select.TaskSelector;
import com.tencent.gallerymanager.recommend.sort.RecommendSorter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.event2.ResultEvent;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AI任务管理器，在工作线程中注册、刷新并展示任务
 */
public class AiTaskManager {
    public static final String TAG = "a";
    private static volatile AiTaskManager instance;
    /**
     * started, workThread and workHandler are the lifecycle state that start4 and stop check and
     * the RELEASE message clears.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    private HandlerThread workThread;
    private Handler workHandler;

    private AiTaskManager() {
    }

    /**
     * If the selector returns null, showTask falls back to TaskManager's own show task.
     */
    private void refreshTask() {
        assertWorkThread();
        TaskResult taskResult = TaskSelector.getInstance().selectTask(TaskManager.getInstance().getCurrentTaskList());
        showTask(taskResult);
    }

    public void requestCheck() {
        if (workHandler != null) {
            workHandler.sendEmptyMessage(CHECK_TASKS);
        }
    }

    /**
     * The varargs array travels as msg.obj, and the REMOVE_TASKS case casts it back to int[]. All
     * ids are finished in one pass with a single refresh.
     */
    public void postTaskIds(int... ids) {
        if (workHandler != null) {
            Message msg = Message.obtain();
            msg.what = REMOVE_TASKS;
            msg.obj = ids;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * The changed task is recorded as shown, removed from the list and marked with the selector
     * before refreshing, so the next pick is a different task.
     */
    private void onTaskChanged(TaskInfo taskInfo) {
        assertWorkThread();
        String message = "taskChanged taskId=" + taskInfo.taskName;
        TaskManager.getInstance().removeTask(taskInfo.taskId);
        TaskDao.getInstance(AppContextHolder.context).recordShow(taskInfo);
        TaskSelector.getInstance().markShown(taskInfo.taskId);
        refreshTask();
    }

    /**
     * Only the current task is removed. If 3001 is shown, postTaskRemoved(3002) changes nothing
     * and triggers no refresh.
     */
    private void onTaskRemoved(int taskId) {
        assertWorkThread();
        String message = "taskRemoved taskId=" + taskId;
        TaskInfo currentTask = TaskManager.getInstance().getCurrentTask();
        if (currentTask != null && taskId == currentTask.taskId) {
            TaskManager.getInstance().removeTask(taskId);
            TaskSelector.getInstance().markShown(taskId);
            refreshTask();
        }
    }

    /**
     * Compares thread ids; a null workThread counts as a mismatch.
     */
    private void assertWorkThread() {
        long tId = Thread.currentThread().getId();
        if (workThread == null || tId != workThread.getId()) {
            new Throwable("not invoke method in WorkThread !!!");
        }
    }

    /**
     * Runs on the main thread and only forwards entries with taskId 200 to the worker, where
     * onTaskChanged handles them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TaskEntry entry) {
        if (entry != null && entry.taskId == 200) {
            postTaskChanged(entry.task);
        }
    }

    private void postTaskChanged(TaskInfo taskInfo) {
        if (workHandler != null) {
            Message msg = Message.obtain();
            msg.what = TASK_CHANGED;
            msg.obj = taskInfo;
            workHandler.sendMessage(msg);
        }
    }

    public void postTaskRemoved(int taskId) {
        if (workHandler != null) {
            Message msg = Message.obtain();
            msg.what = TASK_REMOVED;
            msg.arg1 = taskId;
            workHandler.sendMessage(msg);
        }
    }

    /**
     * The task currently shown is done: it is removed like postTaskRemoved(its id). Nothing
     * happens while no task is shown.
     */
    public void finishCurrentTask() {
        TaskInfo currentTask = TaskManager.getInstance().getCurrentTask();
        if (currentTask != null) {
            postTaskRemoved(currentTask.taskId);
        }
    }

    /**
     * Wraps one id in an array so the delayed message goes through the same REMOVE_TASKS path as
     * postTaskIds. The delay is in milliseconds.
     */
    private void postDelayedRemove(int taskId, long delay) {
        if (workHandler != null) {
            Message msg = Message.obtain();
            msg.what = REMOVE_TASKS;
            msg.obj = new int[]{taskId};
            workHandler.sendMessageDelayed(msg, delay);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassifyEvent classifyEvent) {
        if (classifyEvent != null && classifyEvent.eventId == 1) {
            String info = "ClassifyEvent = " + classifyEvent.toString();
            // Removes task 2005 three seconds (3 * 1000 ms) after the event. If RELEASE runs
            // first, quitting the thread drops this pending message.
            postDelayedRemove(2005, 3 * 1000);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultEvent resultEvent) {
        if (resultEvent != null && resultEvent.eventId == 1) {
            // Seven ids go in one message, so they are finished together with one refresh rather
            // than seven.
            postTaskIds(5001, 3001, 3002, 3003, 3004, 3005,
                    3006);
        }
    }

    /**
     * Message codes dispatched by workHandler.handleMessage; a post after RELEASE is dropped
     * because workHandler is then null.
     */
    private static final int CHECK_TASKS = 10002;
    private static final int TASK_CHANGED = 10003;
    private static final int REMOVE_TASKS = 10004;
    private static final int REFRESH_TASK = 10005;
    private static final int TASK_REMOVED = 10006;
    private static final int INIT_TASK = 10000;
    private static final int RELEASE = 10001;

    private void ensureTasks() {//确保任务列表已加载，再刷新当前任务
        assertWorkThread();
        if (!TaskManager.getInstance().hasTaskList()) {
            TaskManager.getInstance().refreshTaskList();
        }
        refreshTask();
    }

    private void removeTasks(int[] ids) {//移除任务
        assertWorkThread();
        TaskManager.getInstance().finishTasks(ids);
        refreshTask();
    }

    /**
     * If both the selector result and the fallback are null, the current task stays as it was and
     * no TaskEntry is posted.
     */
    private void showTask(TaskResult taskResult) {
        assertWorkThread();
        if (taskResult == null) {
            taskResult = TaskManager.getInstance().getShowTask();
        }
        if (taskResult != null) {
            String message = "final show Task=" + taskResult.taskName;
            TaskDao.getInstance(AppContextHolder.context).recordClick(taskResult);
            TaskManager.getInstance().setCurrentTask(taskResult);
            // The event is posted from the worker thread; subscribers choose their own thread
            // mode.
            EventBus.getDefault().post(new TaskEntry(100, taskResult));
        }
    }

    /**
     * The isRegistered check keeps a second INIT_TASK from registering this object twice on the
     * EventBus. The listener is set after the tasks are added.
     */
    private void registerTasks() {
        assertWorkThread();
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        ArrayList<BaseTask> list = new ArrayList<>();
        list.add(new NewUserBackupTask());
        list.add(new OldUserBackupTask());
        list.add(new UnencryptedIdPhotoTask());
        list.add(new SimilarPhotoCleanTask());
        list.add(new ScreenshotCleanTask());
        list.add(new TodayUnbackedTask());
        list.add(new NewStoryTask());
        list.add(new AlbumCacheCleanTask());
        list.add(new ShareRecommendTask());
        list.add(new AlmanacSignTask());
        list.add(new FestivalTask());
        list.add(new NewPlaceTask());
        list.add(new HolidayStoryTask());
        list.add(new TravelStoryTask());
        list.add(new GatheringStoryTask());
        list.add(new BigEventStoryTask());
        list.add(new MemoryTodayTask());
        list.add(new DefaultTask());
        TaskManager.getInstance().addTasks(list);
        TaskManager.getInstance().setListener(taskListener);
    }


    /**
     * When TaskManager reports a ready task list, it is handed to RecommendSorter for ranking.
     */
    private TaskListListener taskListener = new TaskListListener() {
        @Override
        public void onTaskListReady(ArrayList<TaskResult> taskList) {
            RecommendSorter.getInstance().rankTasks(taskList);
        }
    };


    /**
     * The handler is bound to workThread's looper, so every case below runs serially on that
     * thread. workThread must already be started, which start4 does before calling this.
     */
    private void initHandler() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECK_TASKS:
                        ensureTasks();
                        break;
                    case TASK_CHANGED:
                        if (msg.obj != null && msg.obj instanceof TaskInfo) {
                            onTaskChanged((TaskInfo) msg.obj);
                        }
                        break;
                    case REMOVE_TASKS:
                        int[] ids = (int[]) msg.obj;
                        removeTasks(ids);
                        break;
                    case REFRESH_TASK:
                        refreshTask();
                        break;
                    case TASK_REMOVED:
                        onTaskRemoved(msg.arg1);
                        break;
                    case INIT_TASK:
                        initTasks();
                        break;
                    // RELEASE is queued behind earlier messages, so those run first. Quitting the
                    // looper then discards still-delayed messages, and the null fields make later
                    // posts no-ops.
                    case RELEASE:
                        workThread.quit();
                        workThread = null;
                        workHandler = null;
                        unregisterEvents();
                        break;
                    default:
                        break;
                }
            }
        };

    }

    private void unregisterEvents() {
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    private void initTasks() {
        registerTasks();
    }

    /**
     * The thread is started before initHandler needs its looper, and INIT_TASK is queued so task
     * registration happens on the worker. A stored value of 0 or 1 picks which start item is
     * reported; the default -1 reports nothing.
     */
    public void start4() {
        if (workThread == null && !started.get()) {
            workThread = new HandlerThread("AI_TASK");
            workThread.start();
            started.set(true);
            initHandler();
            if (workHandler != null) {
                workHandler.sendEmptyMessage(INIT_TASK);
            }
            int type = PrefStore.getInstance().getInt("A_AI_T_T", -1);
            if (type == 0) {
                ReportFacade.addItem(85124);
            } else if (type == 1) {
                ReportFacade.addItem(85125);
            }
        }
    }


    /**
     * started is cleared at once, but the teardown itself runs later on the worker via RELEASE.
     * Only if no handler exists is the thread quit directly.
     */
    public void stop() {
        if (workThread != null && started.get()) {
            started.set(false);
            if (workHandler != null) {
                workHandler.sendEmptyMessage(RELEASE);
            } else {
                workThread.quit();
                workThread = null;
            }
        }
    }

    public void reportStart() {
        ReportFacade.addItem(85123);
    }

    /**
     * Double-checked locking on the volatile field creates one shared instance even when several
     * threads call this together.
     */
    public static AiTaskManager getInstance() {
        if (instance == null) {
            synchronized (AiTaskManager.class) {
                if (instance == null) {
                    instance = new AiTaskManager();
                }
            }
        }
        return instance;
    }
}
