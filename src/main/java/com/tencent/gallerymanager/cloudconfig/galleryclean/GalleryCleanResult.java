package com.tencent.gallerymanager.cloudconfig.galleryclean;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

/**
 * The ten values of the gallery clean cloud command, in payload order, and the command's state.
 */
public class GalleryCleanResult {
    public int cleanCount;
    public int filterTime;
    public int similarPixel;
    public int photoQuality;
    public int maxCleanCount;
    public int similarThreshold;
    public int scanBeginTime;
    public int scanEndTime;
    public int batchMaxCount;
    public int autoCleanCount;

    public TaskState config;
}
