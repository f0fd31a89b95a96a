/*
 * Pairs a task id with its TaskResult; the constructor's modelId argument is stored as taskId.
 */
package com.tencent.gallerymanager.recommend.model;

import com.tencent.gallerymanager.promo.model.TaskResult;

public class TaskEntry {
    public int taskId;
    public TaskResult task;

    public TaskEntry(int modelId, TaskResult task) {
        this.taskId = modelId;
        this.task = task;
    }
}
