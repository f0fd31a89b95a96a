/*
 * Serializable holder for one classification entry: an id that is -1 until set, a name, and a
 * priority defaulting to 0.
 */
package com.tencent.gallerymanager.service.classification.obj;

import java.io.Serializable;

/**
 * 索引云菜单类型
 *
 */
public class ClassifyGalroDorEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public int mClassifyId = -1;

    public String mClassifyName = null;

    public int mPriority = 0;

    public ClassifyGalroDorEntry() {
    }
}
