/*
 * Holds a list of classification entries and a task state; the state is transient, so Java
 * serialization stores only the list under the fixed serialVersionUID.
 */
package com.tencent.gallerymanager.cloudconfig.cloudcmd.business.classify;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.service.classification.obj.ClassifyGalroDorEntry;

import java.io.Serializable;
import java.util.ArrayList;

public class GalroDorClassifyEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<ClassifyGalroDorEntry> mClassifyEntryList;

    /**
     * 返回结果
     */
    public transient TaskState mBaseResult;
}
