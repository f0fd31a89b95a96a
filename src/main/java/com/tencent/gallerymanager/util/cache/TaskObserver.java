/*
 * Receives ThreadPoolManager's dispatch, start and finish events, each delivered on its scheduler
 * thread.
 */
package com.tencent.gallerymanager.util.cache;

public interface TaskObserver {
    void onActiveCountChanged(TaskInfo taskInfo, int i);

    void onFinish(TaskInfo taskInfo);

    void onStart(TaskInfo taskInfo);
}
