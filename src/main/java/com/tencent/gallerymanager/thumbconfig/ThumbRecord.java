/*
 * Holds the single parsed string from the thumbnail URL push plus the request's task state.
 */
package com.tencent.gallerymanager.thumbconfig;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public class ThumbRecord  {
    public String value;
    public TaskState config;
}
