/*
 * Holds one parsed cloud-config number, frequency, which is 0 until set, plus the request's task
 * state.
 */
package com.tencent.gallerymanager.frequencyconfig;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public class FrequencyData {
    public int frequency = 0;
    public TaskState config;
}
