/*
 * Serializable holder of parsed classify groups, stored in and read from a private file.
 */
package com.tencent.gallerymanager.cloud.classify;

import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task.TaskState;
import com.tencent.gallerymanager.service.classification.obj.SerializableClassifyGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassifyGroupResult implements Serializable {
    /**
     * Files saved under this value load only while it stays 1L; changing it makes
     * loadClassifyGroups return null for them.
     */
    private static final long serialVersionUID = 1L;

    public ArrayList<SerializableClassifyGroup> mClassifyGroupList;
    /**
     * Transient, so it is never written to the file and is null in any loaded result.
     */
    public transient TaskState mBaseResult;
}
