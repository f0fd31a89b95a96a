/*
 * Adapts the app's util.cache ThreadPoolManager to the Taiji SDK's ITaijiThreadPoolManager through
 * one lazily created instance. Each task call maps onto a submit, query or cancel method of that
 * pool. The weak variants pass their extra object as a tag, which removeWeakTaskOfObject later
 * uses to cancel by tag. Running-task data is converted into the SDK's TaskInfo type. Caller
 * tracking is not supported, and every looper request returns the pool's single host looper.
 */
package com.tencent.gallerymanager.permission;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import pelmelix.common.module.pgsdk.manager.ITaijiThreadPoolManager;

class ThreadPoolManager implements ITaijiThreadPoolManager {

  /**
   * Fetched once in the constructor; every method delegates to it.
   */
  private com.tencent.gallerymanager.util.cache.ThreadPoolManager taskManager;

  private static final class InstanceHolder {
    private static ThreadPoolManager INSTANCE = new ThreadPoolManager();
  }

  public static ThreadPoolManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private ThreadPoolManager() {
    this.taskManager = com.tencent.gallerymanager.util.cache.ThreadPoolManager.getInstance();
  }

  @Override
  public void addCostTimeTask(Runnable runnable, String threadName) {
    // Cost-time tasks go to submitDirect, plain tasks to submitCommon, prioritized tasks to
    // submitWithPriority and urgent ones to submitBackground; the tagged forms below mirror these.
    this.taskManager.submitDirect(runnable, threadName);
  }

  @Override
  public void addTask(Runnable runnable, String threadName) {
    this.taskManager.submitCommon(runnable, threadName);
  }

  @Override
  public void addTask(int priority, Runnable runnable, String threadName) {
    this.taskManager.submitWithPriority(priority, runnable, threadName);
  }

  @Override
  public void addUrgentTask(Runnable runnable, String threadName) {
    this.taskManager.submitBackground(runnable, threadName);
  }

  @Override
  public void addUrgentWeakTask(Runnable runnable, String threadName, Object object) {
    this.taskManager.submitBackgroundTagged(runnable, threadName, object);
  }

  @Override
  public void addWeakTask(Runnable runnable, String threadName, Object object) {
    this.taskManager.submitCommonTagged(runnable, threadName, object);
  }

  @Override
  public void addWeakTask(int priority, Runnable runnable, String threadName, Object object) {
    this.taskManager.submitWithPriorityTagged(priority, runnable, threadName, object);
  }

  @Override
  public boolean containsTask(Runnable runnable) {
    return this.taskManager.isPendingOrRunning(runnable);
  }

  @Override
  public boolean containsTaskOfCaller(long callerId) {
    // Not supported
    return false;
  }

  @Override
  public Looper getHandlerThreadLooper(String threadName) {
    // threadName is ignored, so all callers share the same looper and its thread.
    return this.taskManager.getHostLooper();
  }

  @Override
  public List<ITaijiThreadPoolManager.TaskInfo> getRunningTasks() {
    List<ITaijiThreadPoolManager.TaskInfo> ret = new ArrayList<>();
    List<com.tencent.gallerymanager.util.cache.TaskInfo> taskList = this.taskManager.getRunningTasks();
    // A null or empty result from the pool yields an empty list, never null.
    if (taskList == null || taskList.isEmpty()) {
      return ret;
    }
    for (com.tencent.gallerymanager.util.cache.TaskInfo task : taskList) {
      ITaijiThreadPoolManager.TaskInfo info = new ITaijiThreadPoolManager.TaskInfo();
      // Fields are copied across, with ident fixed at 0: addTime from submitTime, cpuTime from
      // cpuStartTime, usedTime from startTime, isWeakTask from flagged, owner from tag and
      // taskType from state.
      info.addTime = task.submitTime;
      info.cpuTime = task.cpuStartTime;
      info.ident = 0;
      info.isWeakTask = task.flagged;
      info.name = task.name;
      info.owner = task.tag;
      info.priority = task.priority;
      info.taskType = task.state;
      info.trueTask = task.task;
      info.usedTime = task.startTime;
      ret.add(info);
    }
    return ret;
  }

  @Override
  public void interruptTask(Runnable runnable) {
    this.taskManager.cancel(runnable);
  }

  @Override
  public boolean isTaskAwaiting(Runnable runnable) {
    return this.taskManager.isQueued(runnable);
  }

  @Override
  public boolean isTaskRunning(Runnable runnable) {
    return this.taskManager.isRunning(runnable);
  }

  @Override
  public HandlerThread newFreeHandlerThread(String name, int priority) {
    return this.taskManager.newHandlerThreadWithPriority(name, priority);
  }

  @Override
  public HandlerThread newFreeHandlerThread(String name) {
    return this.taskManager.newHandlerThread(name);
  }

  @Override
  public Thread newFreeThread(Runnable runnable, String name) {
    return this.taskManager.newThread(runnable, name);
  }

  @Override
  public boolean removeTask(Runnable runnable) {
    // removeTask and removeWeakTask both drop only queued entries; removeWeakTask discards the
    // boolean result.
    return this.taskManager.removeQueued(runnable);
  }

  @Override
  public void removeWeakTask(Runnable runnable) {
    this.taskManager.removeQueued(runnable);
  }

  @Override
  public void removeWeakTaskOfObject(Object object) {
    this.taskManager.cancelByTag(object);
  }
}
