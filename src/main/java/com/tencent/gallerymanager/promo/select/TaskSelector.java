/*
 * Picks the next task to show from a candidate list, using one instance per process. selectTask
 * walks the list in order and returns the first task that passes time checks against the last show
 * and against the task's stored click time. If none passes, it picks at random among the fallback
 * ids collected along the way. markShown moves the last-show time that these checks use.
 */
package com.tencent.gallerymanager.promo.select;

import com.tencent.gallerymanager.promo.db.TaskDao;
import com.tencent.gallerymanager.promo.model.TaskResult;
import com.tencent.gallerymanager.promo.model.TaskStats;
import com.tencent.gallerymanager.util.TimeUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskSelector {

    /**
     * Two hours, 7,200,000 ms, measured from the task's stored click_time.
     */
    private long showIntervalMillis = 2 * 60 * 60 * 1000L; // 点击后再次展示的间隔时间，两小时
    /**
     * One minute, 60,000 ms, measured from lastShowTime.
     */
    private long minIntervalMillis = 1 * 60 * 1000L; // 最小间隔时间
    /**
     * Starts at 0 and is moved only by markShown.
     */
    private long lastShowTime = 0L;


    private TaskSelector() {
    }

    private TaskResult pickRandom(List<TaskResult> tasks) {
        if (tasks == null || tasks.isEmpty()) return null;
        // Shuffles the local fallback list in place, so the caller's list keeps its order.
        if (tasks.size() > 1) Collections.shuffle(tasks);
        return tasks.get(0);
    }


    private volatile static TaskSelector instance;

    public static TaskSelector getInstance() {
        if (instance == null) {
            synchronized (TaskSelector.class) {
                if (instance == null) {
                    instance = new TaskSelector();
                }
            }
        }
        return instance;
    }


    /* --------------- 间隔配置 ---------------*/

    private long getShowInterval() {
        return showIntervalMillis;
    }

    private long getMinInterval() {
        return minIntervalMillis;
    }


    /* --------------- 使用方法 ---------------*/

    public TaskResult selectTask(List<TaskResult> tasks) {

        List<TaskResult> needTasks = new ArrayList<>(); // 兜底随机展示的任务列表
        if (tasks != null && !tasks.isEmpty()) {
            for (TaskResult task : tasks) {
                // Task 8001 joins the fallback before any time check, so it stays available even
                // when every other task is held back.
                if (task.taskId == 8001) {
                    needTasks.add(task);
                }
                // 距上次展示不足最小间隔
                if (!TimeUtils.isIntervalPassed(lastShowTime, getMinInterval())) {
                    continue;
                }
                // 6001 and 6002 join the fallback only once the minimum-interval check has passed.
                if (task.taskId == 6002 || task.taskId == 6001) {
                    needTasks.add(task);
                }
                // 已点击过
                if (task.isClicked()) {
                    continue;
                }
                // Reads task_record on each loop step. With no row, taskStats is null and the
                // click-time check below is skipped.
                TaskStats taskStats = TaskDao.getInstance(AppContextHolder.appContext).queryTask(task.taskId);
                // 距上次点击不足展示间隔
                if (taskStats != null && !TimeUtils.isIntervalPassed(taskStats.clickTime, getShowInterval())) {
                    continue;
                }
                return task;
            }
        }
        // Null when the list is null or empty and nothing was collected for the fallback.
        return pickRandom(needTasks);
    }


    /**
     * 记录弹框展示时间
     */
    public void markShown(int taskId) {
        // Showing 8001 leaves lastShowTime unchanged, so it does not delay other tasks.
        if (taskId == 8001) {
            return;
        }
        lastShowTime = System.currentTimeMillis();
    }
}
