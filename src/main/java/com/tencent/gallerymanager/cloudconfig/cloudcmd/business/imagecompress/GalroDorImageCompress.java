/*
 * Carries width, height and rate integers plus a transient task state that Java serialization
 * leaves out.
 */
package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.imagecompress;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.io.Serializable;

public class GalroDorImageCompress implements Serializable {

    public int mWidth;

    public int mHeight;

    public int mRate;


    /**
     * 返回结果
     */
    public transient TaskState mBaseResult;
}
