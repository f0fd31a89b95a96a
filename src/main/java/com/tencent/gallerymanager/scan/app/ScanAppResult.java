/*
 * Serializable holder of the app scan list; its transient TaskState is never written to the cache
 * file.
 */
package com.tencent.gallerymanager.scan.app;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.io.Serializable;
import java.util.List;

public class ScanAppResult implements Serializable {

    public transient TaskState mBaseResult;
    public List<ScanAppItem> mScanAppList;
}
