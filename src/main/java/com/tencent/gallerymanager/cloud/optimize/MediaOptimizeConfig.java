/*
 * Two integer thresholds from cloud config, both 0 unless parsed, plus the command's TaskState.
 */
package com.tencent.gallerymanager.cloud.optimize;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

/**
 * 记录媒体优化配置
 */
public class MediaOptimizeConfig {
    public int srThreshold = 0;
    public int spThreshold = 0;
    public TaskState baseResult;
}
