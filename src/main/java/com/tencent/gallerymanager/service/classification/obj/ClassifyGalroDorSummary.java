/*
 * Serializable holder for one classification item: an id that is -1 until set, a name, and a
 * minimum count defaulting to 0.
 */
package com.tencent.gallerymanager.service.classification.obj;

import java.io.Serializable;

/**
 * 索引云菜单信息项
 *
 */
public class ClassifyGalroDorSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mClassifyId = -1;

    public String mClassifyName = null;

    public int mMinCount = 0;

    public ClassifyGalroDorSummary() {
        //do nothing
    }
}
