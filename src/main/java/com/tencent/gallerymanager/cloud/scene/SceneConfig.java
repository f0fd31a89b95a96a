/*
 * Three integer scene settings from cloud config, 0 until parsed, plus the delivering command's
 * TaskState.
 */
package com.tencent.gallerymanager.cloud.scene;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public class SceneConfig {
    public int videoDuration;
    public int sceneSwitchTime;
    public int intervalHours;
    /**
     * 基础返回数据
     */
    public TaskState baseResult;
}
