/*
 * Carries the four parsed thumbnail values; the defaults 20, 3 and 3 match the fallbacks
 * ThumbSettingReader uses when reading them back.
 */
package com.tencent.gallerymanager.thumbconfig;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

public class ThumbData {
    public String thumbnailData = "";
    public int imageDelay = 20;
    public int oldFilePeriodDays = 3;
    public int newFilePeriodDays = 3;
    public TaskState config;
}
