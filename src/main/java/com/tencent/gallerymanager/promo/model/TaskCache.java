/*
 * Keeps a list of task results together with the time it was last filled. It counts as valid only
 * while the list is non-empty and at most one minute old. setTasks replaces the content and
 * restarts the clock; removeTask drops single entries without touching the clock.
 */
package com.tencent.gallerymanager.promo.model;

import java.util.ArrayList;
import java.util.List;

public class TaskCache {

    private long lastUpdateTime;
    /**
     * One minute, 60,000 ms.
     */
    private long expireMillis = 60 * 1000;
    private List<TaskResult> tasks = new ArrayList<>();


    /* --------------- 构造方法 ---------------*/

    public TaskCache(List<TaskResult> tasks) {
        setTasks(tasks);
    }


    /* --------------- 内部逻辑 ---------------*/


    //  缓存是否仍在有效期内
    private boolean isWithinExpiry() {
        // The bound is inclusive: filled at time 0, the cache is still valid at 60,000 ms and
        // expired at 60,001.
        return System.currentTimeMillis() - lastUpdateTime
                <= expireMillis;
    }


    /* --------------- 使用方法 ---------------*/


    /**
     * 获取 TaskCache 的任务列表
     */
    public List<TaskResult> getTasks() {
        // Returns the internal list itself, so changes made through it change the cache.
        return tasks;
    }


    /**
     * 获取 TaskCache 是否包含任务
     */
    public boolean hasTasks() {
        return tasks != null && !tasks.isEmpty();
    }


    /**
     * 获取 TaskCache 是否有效
     */
    public boolean isValid() {
        return hasTasks() && isWithinExpiry();
    }


    /**
     * 删除某个任务
     */
    public int removeTask(int taskId) {
        // These three ids are kept and return -1, the same value as an id that is not found.
        if (taskId == 8001 || taskId == 6001 || taskId == 6002) {
            // 本地任务不删除
            return -1;
        }
        int pos = -1;
        if (tasks != null && !tasks.isEmpty()) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).taskId == taskId) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                tasks.remove(pos);
            }
        }
        // Returns the index the entry had before removal. For example, ids [5, 7, 9] and
        // removeTask(7) return 1 and leave [5, 9].
        return pos;
    }


    /**
     * 设置 TaskCache 的任务列表
     */
    public void setTasks(List<TaskResult> tasks) {
        // Null or empty input still restarts the clock, but isValid stays false because hasTasks
        // fails.
        if (tasks == null || tasks.isEmpty()) {
            this.tasks.clear();
            this.lastUpdateTime = System.currentTimeMillis();
            return;
        }
        this.tasks.clear();
        // Copies the entries, so later changes to the caller's list do not reach the cache.
        this.tasks.addAll(tasks);
        this.lastUpdateTime = System.currentTimeMillis();
    }


}
