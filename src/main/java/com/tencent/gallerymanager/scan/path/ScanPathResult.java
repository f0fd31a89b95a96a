/*
 * Serializable holder of the scan path list; its transient TaskState is never written to the cache
 * file.
 */
package com.tencent.gallerymanager.scan.path;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.io.Serializable;
import java.util.List;

public class ScanPathResult implements Serializable {

    public transient TaskState mBaseResult;
    public List<ScanPathItem> mScanPathList;
}
