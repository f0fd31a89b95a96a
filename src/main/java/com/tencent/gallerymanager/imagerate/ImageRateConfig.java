/*
 * Holds a rate plus width and height that ImageRateHandler parses and stores. mBaseResult is
 * excluded from serialization.
 */
package com.tencent.gallerymanager.imagerate;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.io.Serializable;

public class ImageRateConfig implements Serializable {
    public int mHeight;
    public int mRate;
    public int mWidth;
    public transient TaskState mBaseResult;
}
