/*
 * Callbacks for when a task's result is shown or clicked in an activity.
 */
package com.tencent.gallerymanager.recommend.task;

import android.app.Activity;

public interface TaskClickListener<T> {
    void onTaskShow(Activity activity, Object ret);
    void onTaskClick(Activity activity, T t, Object ret);
}
