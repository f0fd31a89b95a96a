/*
 * Serializable holder for a group: an id that is -1 until set, a name, and a list of
 * ClassifyGalroDorSummary that starts null and must be created before use.
 */
package com.tencent.gallerymanager.service.classification.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 索引云菜单分组
 *
 */
public class ClassifyGalroDorGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mGroupId = -1;

    public String mGroupName = null;

    public ArrayList<ClassifyGalroDorSummary> mSummaryList = null;

    public ClassifyGalroDorGroup() {
        //do nothing
    }
}
