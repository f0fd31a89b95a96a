/*
 * Mirrors one task_record row: id, module, type, four counters and two timestamps. TaskDao fills
 * it from a cursor and turns it back into column values.
 */
package com.tencent.gallerymanager.promo.model;

/**
 * 用于存储任务统计信息的类
 */
public class TaskStats {

    public int taskId;
    public int moduleId;
    public int taskType = 0;

    public int showNum; // 展示次数
    public int acceptNum; // 接受次数
    public int refuseNum; // 拒绝次数
    public int clickNum; // 点击次数


    public long showTime; // 上次展示时间
    public long clickTime; // 上次点击时间

    /**
     * Copies modelId into moduleId; the type and all counters start at zero.
     */
    public TaskStats(TaskInfo task) {
        this.taskId = task.taskId;
        this.moduleId = task.modelId;
        this.taskType = 0;
    }


    public TaskStats(int taskId, int moduleId, int taskType) {
        this.taskId = taskId;
        this.moduleId = moduleId;
        this.taskType = taskType;
    }

}
