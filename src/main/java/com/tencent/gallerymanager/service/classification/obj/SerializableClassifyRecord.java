/*
 * Java-serializable classification record of an id, a name and a minimum count, with -1, null and
 * 0 as defaults.
 */
package com.tencent.gallerymanager.service.classification.obj;

import java.io.Serializable;

/**
 * 分类记录对象
 */
public class SerializableClassifyRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    // 分类ID
    public int    mClassifyId   = -1;
    // 分类名称
    public String mClassifyName = null;
    // 最小数量
    public int    mMinCount     = 0;
}
