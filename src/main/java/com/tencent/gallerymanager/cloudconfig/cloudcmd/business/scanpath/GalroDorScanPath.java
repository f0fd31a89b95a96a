/*
 * Wraps a list of ScanPath items with a transient task state that Java serialization leaves out.
 */
package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanpath;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.io.Serializable;
import java.util.List;

public class GalroDorScanPath implements Serializable {

    public List<ScanPath> mScanPathList;

    /**
     * 返回结果
     */
    public transient TaskState mBaseResult;
}
