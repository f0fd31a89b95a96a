/*
 * Contract a scheduler uses to decide when, on which thread and in what order a task runs.
 */
package com.tencent.gallerymanager.starter.task;

public interface Task {
    /**
     * 返回是否要在main thread中执行这个任务
     */
    boolean isMainThread();
    /**
     * 返回任务的所有条件是否都已满足
     */
    boolean isMet();
    /**
     * 返回该任务的优先级
     */
    int getPriority();
    /**
     * 执行任务
     */
    void run();
}
