/*
 * Receives the result list that TaskManager builds in refreshTaskList and finishTasks.
 */
package com.tencent.gallerymanager.recommend.task;

import com.tencent.gallerymanager.promo.model.TaskResult;

import java.util.ArrayList;

public interface TaskListListener {
    void onTaskListReady(ArrayList<TaskResult> taskList);
}
