/*
 * Identifies a task by id, name and model id. Equality and hashing use all three, so two tasks
 * with the same id but different names are not equal.
 */
package com.tencent.gallerymanager.promo.model;

import java.util.Objects;

/**
 * =====================================================================================
 *
 *         Description : 模型数据类
 * =====================================================================================
 */
public class TaskInfo {

    public int taskId;
    public String taskName;
    public int modelId;


    public TaskInfo(int taskId, String taskName, int modelId) {
        this.taskId = taskId;
        this.taskName = taskName;
        this.modelId = modelId;
    }


    /* --------------- 重写方法 ---------------*/


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaskInfo taskInfo = (TaskInfo) o;
        // taskName may be null on either side; Objects.equals treats two nulls as equal.
        return taskId == taskInfo.taskId && modelId == taskInfo.modelId
                && Objects.equals(taskName, taskInfo.taskName);
    }


    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal objects get equal hash codes.
        return Objects.hash(taskId, taskName, modelId);
    }


    @Override
    public String toString() {
        return "TaskInfo{" +
                "taskId=" + taskId +
                ", taskName='" + taskName + '\'' +
                ", modleId=" + modelId +
                '}';
    }


}
