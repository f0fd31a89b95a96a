/*
 * Java-serializable group of classification records, holding an id, a name and the record list,
 * each starting unset.
 */
package com.tencent.gallerymanager.service.classification.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类记录组对象
 */
public class SerializableClassifyGroup implements Serializable {
    /**
     * Changing this value stops earlier serialized streams from being read.
     */
    private static final long serialVersionUID = 1L;
    // 组ID
    public int                            mGroupId     = -1;
    // 组名称
    public String                         mGroupName   = null;
    // 组中分类记录属性列表
    public ArrayList<SerializableClassifyRecord> mSummaryList = null;
}
