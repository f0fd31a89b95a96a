/*
 * Wraps a list of ScanApp items with a transient task state that Java serialization leaves out.
 */
package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.scanapp;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;

import java.io.Serializable;
import java.util.List;

public class GalroDorScanApp implements Serializable {

    public List<ScanApp> mScanAppList;

    /**
     * 返回结果
     */
    public transient TaskState mBaseResult;
}
