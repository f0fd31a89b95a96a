/*
 * Per-task record that ThreadPoolManager fills at submit, start and finish; startTime and
 * cpuStartTime become durations once the task ends.
 */
package com.tencent.gallerymanager.util.cache;

public class TaskInfo {
    public long cpuStartTime;
    public boolean flagged;
    public String name;
    public int priority;
    public long startTime;
    public int state;
    public Runnable task;
    public Object tag;
    public long threadId;
    public long submitTime;
}
