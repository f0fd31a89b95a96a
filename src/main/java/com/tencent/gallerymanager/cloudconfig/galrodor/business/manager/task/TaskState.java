/*
 * Plain public fields holding a state, retry counters and a TaskInfo.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task;

public class TaskState {

    public int state;
    public int maxRetry;
    public int retryCount;
    public TaskInfo task;

}
