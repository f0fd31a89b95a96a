/*
 * Registers BaseTask instances, turns the ready ones into TaskResult entries and caches that list
 * in a TaskCache. refreshTaskList rebuilds every entry. finishTasks rebuilds only the given ids
 * and puts them ahead of what remains cached, and removeTask drops one entry. Both rebuilds pass
 * the new list to the listener before caching it. The page's current task is remembered so that
 * finishTasks can move it to the front; task id 8001 is exempt from that move and is fetched on
 * its own by getShowTask. Only singleton creation is synchronized.
 */
package com.tencent.gallerymanager.recommend.task;

import com.tencent.gallerymanager.promo.model.TaskCache;
import com.tencent.gallerymanager.promo.model.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {

    private static volatile TaskManager mInstance;
    /**
     * addTask keeps this list free of entries that are equal under BaseTask.equals. Registration
     * order is the order of results in refreshTaskList.
     */
    private ArrayList<BaseTask> tasks = new ArrayList<>();

    private TaskCache taskList; // 缓存
    private TaskResult currentTask; // 当前页面正在显示的任务

    private TaskListListener listener;

    private TaskManager() {
        super();
    }

    public static TaskManager getInstance() {
        if (mInstance == null) {
            synchronized (TaskManager.class) {
                if (mInstance == null) {
                    mInstance = new TaskManager();
                }
            }
        }
        return mInstance;
    }

    // 获取需要显示的数据
    private TaskResult fetchTaskResult(BaseTask task) {
        // preprocess runs before each readiness check, so a task can update its state first. A
        // null or not-ready task yields null.
        if (task != null) {
            task.preprocess();
            if (task.isReady()) {
                return task.buildTask();
            }
        }
        return null;
    }

    // 根据任务id获取任务对象
    private BaseTask findTaskById(int taskId) {
        // Linear scan that returns the first registered task with this id, or null.
        if(tasks != null && !tasks.isEmpty()) {
            for(BaseTask task : tasks) {
                if(task.taskId == taskId) {
                    return task;
                }
            }
        }
        return null;
    }

    private void updateTaskList(List<TaskResult> tasks) {
        // Reuses the existing cache object when there is one, so its validity rules stay inside
        // TaskCache.
        if (taskList == null) {
            taskList = new TaskCache(tasks);
        } else {
            taskList.setTasks(tasks);
        }
    }

    // 已经缓存了就返回
    private List<TaskResult> getTaskList() {
        // Returns null when nothing is cached or when TaskCache reports the cache as not valid, so
        // callers must handle null even right after refreshTaskList.
        if (taskList != null && taskList.isValid()) {
            return taskList.getTasks();
        }
        return null;
    }

    // 当前任务始终放在第一位
    private void keepCurrentTaskFirst(ArrayList<TaskResult> taskRetArray) {
        // Task 8001 is never moved. If the current task appears more than once, the last
        // occurrence goes to index 0, because the loop keeps overwriting curIndex. Example: ids
        // [5, 7, 9] with current task 9 become [9, 5, 7].
        if (currentTask != null && taskRetArray != null && currentTask.taskId != 8001) {
            int curIndex = -1;
            for (int i = 0; i < taskRetArray.size(); ++i) {
                if (taskRetArray.get(i).taskId == currentTask.taskId) {
                    curIndex = i;
                }
            }
            if (curIndex != -1) {
                TaskResult curRet = taskRetArray.get(curIndex);
                taskRetArray.remove(curIndex);
                taskRetArray.add(0, curRet);
            }
        }
    }

    /**
     * Returns false only for a null task. An already registered equal task returns true without
     * adding a second copy.
     */
    public boolean addTask(BaseTask task) {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }

        if (task == null) {
            return false;
        }

        if (!tasks.contains(task)) {
            boolean isSuc = tasks.add(task);
            return isSuc;
        }

        return true;
    }

    public void addTasks(ArrayList<BaseTask> list) {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        for (BaseTask task : list) {
            addTask(task);
        }
    }

    // 刷新任务列表
    public List<TaskResult> refreshTaskList() {
        // If no task is ready, an empty list still replaces the cache and still reaches the
        // listener.
        ArrayList<TaskResult> retList = new ArrayList<>();
        if(tasks != null && !tasks.isEmpty()) {

            for (BaseTask task : tasks) {
                TaskResult taskRet = fetchTaskResult(task);
                if (taskRet == null) {
                    continue;
                }
                retList.add(taskRet);
            }
        }
        // The listener runs before the list is cached.
        if (listener != null) {
            listener.onTaskListReady(retList);
        }
        updateTaskList(retList);

        return getTaskList();
    }

    // 获取缓存的任务列表
    public List<TaskResult> getCurrentTaskList() {
        return getTaskList();
    }

    public TaskResult getCurrentTask() {
        return currentTask;
    }

    /**
     * Builds the 8001 result on demand; returns null if that task is not registered or not ready.
     */
    public TaskResult getShowTask() {
        BaseTask task = findTaskById(8001);
        if (task != null) {
            return fetchTaskResult(task);
        }
        return null;
    }

    public boolean hasTaskList() {
        if (taskList != null && taskList.isValid()) {
            return true;
        }
        return false;
    }

    /**
     * For each known id, a fresh result is built if the task is ready, and the id is removed from
     * a valid cache. Rebuilt results come first, followed by what remains cached. Unknown ids are
     * skipped. The method returns true for any non-empty id array, even when no id matched.
     */
    public boolean finishTasks(int[] taskIds) {
        boolean isSuc = false;
        if (taskIds != null && taskIds.length > 0) {
            ArrayList<TaskResult> taskResults = new ArrayList<>();
            for(int taskId : taskIds) {
                BaseTask task = findTaskById(taskId);
                if(task == null) {
                    continue;
                }

                TaskResult tr = fetchTaskResult(task);
                if(tr != null) {
                    taskResults.add(tr);
                }

                if (hasTaskList()) {
                    taskList.removeTask(taskId);
                }
            }


            if (hasTaskList()) {
                List<TaskResult> allTasks = getTaskList();
                if(allTasks != null && !allTasks.isEmpty()) {
                    taskResults.addAll(allTasks);
                }
            }

            // The listener is called only when there are at least two results, unlike
            // refreshTaskList, which always calls it.
            if (listener != null && taskResults.size() > 1) {
                listener.onTaskListReady(taskResults);
            }
            // Runs after the listener, so the listener sees the order before the current task is
            // moved to the front.
            keepCurrentTaskFirst(taskResults);

            updateTaskList(taskResults);

            isSuc = true;
        }

        return isSuc;
    }

    // 删除某个任务
    public int removeTask(int taskId) {
        // Clearing currentTask stops keepCurrentTaskFirst from promoting a removed task. The
        // method returns what TaskCache.removeTask returns, or -1 when there is no valid cache.
        if (currentTask != null && currentTask.taskId == taskId) {
            currentTask = null;
        }

        if (hasTaskList()) {
            return taskList.removeTask(taskId);
        }
        return -1;
    }

    public void setCurrentTask(TaskResult currentShow) {
        this.currentTask = currentShow;
    }

    public void setListener(TaskListListener listener) {
        this.listener = listener;
    }
}
